// Stand-in for the ad SDK's banner view: the SDK is not served whole and an ad service is not
// rebuilt. It shows as a plain view and loads nothing: no network, no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
