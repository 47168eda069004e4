package com.daltanor.android.nabuopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.daltanor.android.nabuopensdk.interfaces.NabuAuthListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

import utility.UtilityApp;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends CloudTestBase {

    final Call<NabuAuthListener> call = listener(NabuAuthListener.class);

    /**
     * Opens the activity that initiate started and has the sign-in page answer for openId.
     */
    private ActivityWebView signInOnPage(String openId, boolean sameState) {
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityWebView activity = Robolectric.buildActivity(ActivityWebView.class, started).setup().get();
        FragmentWebView page = (FragmentWebView) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ShadowWebView web = shadowOf(page.webView);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("client_id=app1&state="));
        assertTrue(web.getLastLoadedUrl().endsWith("&scope=fitness&lang=en_US"));
        if (!sameState) {
            page.state = "another";
        }
        web.getWebViewClient().shouldOverrideUrlLoading(page.webView, cloud.signInRedirect(web.getLastLoadedUrl(), openId));
        return activity;
    }

    private void assertSignedInAsU1() {
        assertEquals("onAuthSuccess", call.method());
        Atok token = TokenCache.getInstance().load(app);
        assertTrue(token.isValid());
        assertEquals("fitness", token.scope);
        assertEquals("u1", token.openId);
        assertTrue(RefreshTokenCache.getInstance().hasRefreshToken(app));
    }

    @Test
    public void webSignIn() {
        sdk.initiate(app, "app1", new String[]{"fitness"}, call.listener);
        assertTrue(signInOnPage("u1", true).isFinishing());
        assertSignedInAsU1();
    }

    @Test
    public void webSignInWithAnotherStateFails() {
        sdk.initiate(app, "app1", new String[]{"fitness"}, call.listener);
        signInOnPage("u1", false);
        assertEquals("onAuthFailed", call.method());
        assertEquals("INVALID STATE", call.arg());
        assertNull(TokenCache.getInstance().load(app));
    }

    @Test
    public void utilitySignIn() throws Exception {
        new UtilityApp(app, true, cloud, "u1");
        sdk.initiate(app, "app1", new String[]{"fitness", "fitness"}, call.listener);
        call.await();
        assertSignedInAsU1();
        assertFalse(sdk.mBound);
    }

    @Test
    public void refusedUtilitySignInClearsTokens() throws Exception {
        new UtilityApp(app, false, cloud, null);
        signedIn("A1", -1);
        SdkPreferences.put(app, RefreshTokenCache.KEY, "");
        sdk.initiate(app, "app1", new String[]{"fitness"}, call.listener);
        assertEquals("onAuthFailed", call.await().method());
        assertEquals("access_denied", call.arg());
        assertNull(TokenCache.getInstance().load(app));
    }

    @Test
    public void cachedAuthorisationSkipsLogin() throws Exception {
        signedIn("expired", -1);
        sdk.initiate(app, "app1", new String[]{"fitness"}, call.listener);
        assertEquals("onAuthSuccess", call.await().method());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scopeNotAuthorisedStartsLogin() throws Exception {
        signedIn("A1", 3600);
        sdk.initiate(app, "app1", new String[]{"clipboard"}, call.listener);
        for (int i = 0; i < 1000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(ActivityWebView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(call.method());
    }

    @Test
    public void refusalsBeforeSignIn() {
        sdk.initiate(null, "app1", new String[]{"fitness"}, call.listener);
        assertEquals("INVALID ACTIVITY", call.arg());
        for (String[] args : new String[][]{{"", "fitness", "INVALID CLIENT_ID"}, {"app1", null, "INVALID SCOPE"}}) {
            Call<NabuAuthListener> refused = listener(NabuAuthListener.class);
            sdk.initiate(app, args[0], args[1] == null ? new String[0] : new String[]{args[1]}, refused.listener);
            assertEquals(args[2], refused.arg());
        }
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, ActivityWebView.class));
        Call<NabuAuthListener> undeclared = listener(NabuAuthListener.class);
        sdk.initiate(app, "app1", new String[]{"fitness"}, undeclared.listener);
        assertEquals("onAuthFailed", undeclared.method());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageLanguage() {
        FragmentWebView page = FragmentWebView.getFragment();
        assertEquals("zh_CN", page.getLanguageSettingData(Locale.TRADITIONAL_CHINESE));
        assertEquals("en_US", page.getLanguageSettingData(new Locale("zh", "HK")));
    }
}
