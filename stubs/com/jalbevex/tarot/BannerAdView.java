/*
 * Adds a grey box eight percent of screen height, hidden when noAds is set; offset and alpha calls
 * move or fade it.
 */
package com.jalbevex.tarot;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad banner, which is an outside ad service: a plain grey box at the top of the
 * layout, above the table, where the banner would be. It loads and shows no ad.
 */
public class BannerAdView {

    private TextView box;

    public BannerAdView(MainActivity activity, RelativeLayout layout, boolean noAds) {
        box = new TextView(activity);
        box.setText("AD");
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.DKGRAY);
        box.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TarotUtils.percentOf(AppContext.getInstance().screenHeight, 8));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        box.setVisibility(noAds ? View.GONE : View.VISIBLE);
        layout.addView(box, params);
    }

    public void load() {
    }

    public void setOffset(int offset) {
        box.setTranslationY(offset);
    }

    public void setAlpha(float alpha) {
        box.setAlpha(alpha);
    }

    public void show() {
        box.setAlpha(1f);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        ((RelativeLayout) box.getParent()).removeView(box);
    }
}
