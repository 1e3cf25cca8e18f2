// Stand-in for the ad SDK's callback, told by MobileAds.initialize that it is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    /**
     * The SDK's callback receives an InitializationStatus; this one takes no argument.
     */
    void onInitializationComplete();
}
