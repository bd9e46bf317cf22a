// Stand-in for the mobile ads service: the ad listener, which is never called since nothing loads.
package com.google.android.gms.ads;

public class a_2 {
    public void onAdLoaded() {
    }
}
