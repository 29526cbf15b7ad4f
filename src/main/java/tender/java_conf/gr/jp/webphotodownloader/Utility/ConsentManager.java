/*
 * Runs the ad consent flow. requestConsent asks the consent service for the user's status, using
 * the publisher id from resources. When the request location is in the EEA or unknown and no
 * choice is recorded, showConsentForm builds a form that shows itself once loaded. The user's
 * choice is stored under the "Personalized" preference, which AdBannerController reads when
 * loading ads. Outside the EEA that preference is set to true and the passed menu item is hidden,
 * while inEea keeps the latest location answer.
 */
package tender.java_conf.gr.jp.webphotodownloader.Utility;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.MalformedURLException;
import java.net.URL;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.R;

public class ConsentManager {

    private boolean debugGeography = false;      //デバッグ用にEEA地域として扱う

    private ConsentForm consentForm = null;      //ユーザに選択させるフォームを表示
    /**
     * Single-element array because the update request takes an array of publisher ids; it is
     * filled in the constructor, so MyApplication must already exist when this object is created.
     */
    private String[] publisherIds = new String[1];
    private boolean inEea = false;       //EUのEEA地域か否か

    public  ConsentManager(){
        //Set publisher IDs
        publisherIds[0] = MyApplication.getInstance().getResources().getString(R.string.gcpr_id);
    }

    //Show form for gathering consent
    public ConsentForm showConsentForm(Context context) {

        URL privacyPolicyURL = null;
        try{
            privacyPolicyURL = new URL("https://blog.example/2018/05/privacy-policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        //G.Consent SDKにより作成されるフォームをカスタマイズ
        consentForm = new ConsentForm.Builder(context, privacyPolicyURL)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        //ConsentFormが利用者の同意を得るために表示可能になったことを知らせる。これが呼ばれたてから、show()を呼べる。
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        //Consent Formが初めて表示されたことを知らせる。ConsentFormを閉じるにはユーザの操作が必要。
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        //Consent Dialogが閉じられたことを知らせる。
                        switch (consentStatus){
                            case PERSONALIZED:
                                MyApplication.getPreferences().edit().putBoolean("Personalized", true).commit();
                                break;
                            case NON_PERSONALIZED:
                                MyApplication.getPreferences().edit().putBoolean("Personalized", false).commit();
                                break;
                            // Any other status, such as unknown, leaves the stored preference as
                            // it was, so closing the form without a choice keeps the earlier
                            // answer, or false if none was ever stored.
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        //Consent Dialogのロード中や、ロード後で表示される時に、失敗した事を知らせる。
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // The returned form shows nothing until load() is called on it, as requestConsent does;
        // the load callback above then calls show() through the consentForm field.
        return consentForm;
    }

    public void requestConsent(final Activity activity, final MenuItem menuItem){

        // With the debug flag on, the consent service treats the device as in the EEA and the menu
        // item is shown up front; the later callback can still overwrite inEea.
        if(debugGeography){
            ConsentInformation.getInstance(MyApplication.getInstance())
                    .setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
            menuItem.setVisible(true);
            inEea = true;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                //Consent Formが必要かどうか問い合わせ
                ConsentInformation consentInformation = ConsentInformation.getInstance(MyApplication.getInstance());
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {

                    // User is in the EEA or its location is unknown.
                    inEea = true;

                    // A status that is already personalized or non-personalized needs no form; any
                    // other status, such as unknown, loads the form against this activity, and the
                    // form then shows itself.
                    switch (consentStatus){
                        case PERSONALIZED:
                        case NON_PERSONALIZED:
                            break;
                        default:
                            showConsentForm(activity).load();
                            break;
                    }
                } else {
                    //User is not in the EEA.
                    inEea = false;
                    menuItem.setVisible(false);
                    //パーソナライズ広告を常に出す
                    MyApplication.getPreferences().edit().putBoolean("Personalized", true).commit();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // If the consent status cannot be fetched, the hosting activity is closed.
                activity.finish();
            }
        });
    }
}
