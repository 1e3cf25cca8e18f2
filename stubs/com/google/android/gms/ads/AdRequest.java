// Stand-in for the ad SDK's ad request, which the banner stand-in takes and ignores.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
