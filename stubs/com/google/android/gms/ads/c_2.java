// Stand-in for the mobile ads service: an ad request that carries nothing.
package com.google.android.gms.ads;

public class c_2 {
    /** Builder of a request. */
    public static class a {
        public a b(String testDevice) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
