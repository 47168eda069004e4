/*
 * Hosts the sign-in fragment over the whole content area, passing on its start intent's extras as
 * the fragment's arguments. It relays the fragment's result to the NabuOpenSDK singleton before
 * closing itself.
 */
package com.daltanor.android.nabuopensdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the sign-in page for the clientId and SCOPE it is started with, hands the outcome to the SDK
 * and closes. Apps declare it in their manifest.
 */
public class ActivityWebView extends Activity implements FragmentWebViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager; adding it again
        // would stack a second page.
        if (savedInstanceState == null) {
            FragmentWebView fragment = FragmentWebView.getFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onAuthSuccess(String accessToken, String refreshToken, int expiresIn, String scope, String openId) {
        NabuOpenSDK.getInstance(this).successAuthentication(accessToken, refreshToken, expiresIn, scope, openId);
        // Finishing after the SDK is told returns the user to the calling app in either outcome.
        finish();
    }

    @Override
    public void onAuthFailed(Exception e) {
        NabuOpenSDK.getInstance(this).failAuthentication(e);
        finish();
    }
}
