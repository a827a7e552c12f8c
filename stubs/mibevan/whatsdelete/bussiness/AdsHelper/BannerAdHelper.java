/*
 * Stand-in for the ad network, which can't be had here: it puts one plain "Ad" placeholder into a
 * banner container and shows no interstitial.
 */
package mibevan.whatsdelete.bussiness.AdsHelper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerAdHelper {

    private final Activity activity;
    private int adMode;

    public BannerAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void setAdMode(int adMode) {
        this.adMode = adMode;
    }

    public void loadBannerAd(FrameLayout container) {
        if (container == null) return;
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        container.removeAllViews();
        container.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 120));
    }

    public void showInterstitialAd() {
    }
}
