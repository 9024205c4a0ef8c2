package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view: a plain grey bar that makes no network call.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    /**
     * Only sets a label, whereas the real AdView requests an ad over the network.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Quảng cáo");
    }
}
