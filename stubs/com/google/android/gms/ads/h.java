// Stand-in for the mobile ads service: no network and no ad, nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    /** Starting the service with an app id does nothing here. */
    public static void a(Context context, String appId) {
    }
}
