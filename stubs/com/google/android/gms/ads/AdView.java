// Stand-in for the mobile ads service: a banner view that never loads, so it stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad: there is none. */
    public void a(c_2 request) {
    }

    public void setAdListener(a_2 listener) {
    }
}
