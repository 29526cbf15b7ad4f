/*
 * Wraps a banner AdView so the host can forward its pause, resume and destroy calls to it, and
 * builds each ad request from the stored "Personalized" preference. ConsentManager writes that
 * preference, so the user's consent answer decides whether loadAd asks for personalized ads. The
 * test-mode flag only adds a fixed test device to either kind of request.
 */
package tender.java_conf.gr.jp.webphotodownloader.Utility;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;

public class AdBannerController {

    private AdView adView = null;

    //trueの場合はテスト端末を指定して広告をリクエストする
    private Boolean testMode = false;

    public AdBannerController(AdView adView){
        this.adView = adView;
    }

    //一時中断
    public void pause(){
        if (adView != null) adView.pause();
    }

    //再開
    public void resume(){
        if (adView != null) adView.resume();
    }

    //破棄
    public void destroy(){
        if (adView != null) adView.destroy();
    }

    //広告をロードする
    public void loadAd(){

        //パーソナライズ広告許可済
        if (MyApplication.getPreferences().getBoolean("Personalized", false)) {
            AdRequest adRequest = null;
            if (!testMode) {
                adRequest = new AdRequest.Builder().build();
            } else {
                adRequest = new AdRequest.Builder()
                        .addTestDevice("3D8D864979BD0EFD5043AACADA65076D")
                        .build();
            }
            adView.loadAd(adRequest);

        } else {
            //パーソナライズ広告不許可
            Bundle extras = new Bundle();
            // A missing "Personalized" preference reads as false, so this non-personalized branch
            // is used until a consent answer is stored. Putting "npa" set to "1" in the AdMob
            // adapter's extras marks the request as non-personalized.
            extras.putString("npa", "1");
            AdRequest adRequest = null;
            if (!testMode) {
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .addTestDevice("3D8D864979BD0EFD5043AACADA65076D")
                        .build();
            }
            adView.loadAd(adRequest);
        }
    }
}
