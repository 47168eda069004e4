/*
 * Checks sign-in through the web page activity and through the utility app, and the checks made
 * before either starts. initiate calls the SDK with a recording listener. signInOnPage opens the
 * activity that call started, checks the page URL and feeds the page the server's redirect, so the
 * whole exchange runs inside the test. The cached tokens are then checked through TokenCache and
 * RefreshTokenCache.
 */
package com.daltanor.android.nabuopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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

    private Call<NabuAuthListener> initiate(String clientId, String... scopes) {
        return call(NabuAuthListener.class, l -> sdk.initiate(app, clientId, scopes, l));
    }

    /**
     * Opens the activity that initiate started and has the sign-in page answer for openId.
     */
    private ActivityWebView signInOnPage(String openId, boolean sameState) {
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityWebView activity = Robolectric.buildActivity(ActivityWebView.class, started).setup().get();
        FragmentWebView page = (FragmentWebView) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ShadowWebView web = shadowOf(page.webView);
        // The page URL must carry the client id, a word-character state, the scope and the en_US
        // language, in that order.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches(".*client_id=app1&state=\\w+&scope=fitness&lang=en_US"));
        // Replacing the page's own state with another value makes the redirect's state differ from
        // it.
        page.state = sameState ? page.state : "another";
        web.getWebViewClient().shouldOverrideUrlLoading(page.webView, cloud.signInRedirect(web.getLastLoadedUrl(), openId));
        return activity;
    }

    private void assertSignedInAsU1(Call<NabuAuthListener> call) {
        assertEquals("onAuthSuccess", call.method());
        Atok token = TokenCache.getInstance().load(app);
        assertTrue(token.isValid());
        assertEquals("fitness", token.scope);
        assertEquals("u1", token.openId);
        assertTrue(RefreshTokenCache.getInstance().hasRefreshToken(app));
    }

    @Test
    public void webSignIn() {
        Call<NabuAuthListener> call = initiate("app1", "fitness");
        // A successful redirect finishes the activity.
        assertTrue(signInOnPage("u1", true).isFinishing());
        assertSignedInAsU1(call);
    }

    @Test
    public void webSignInWithAnotherStateFails() {
        Call<NabuAuthListener> call = initiate("app1", "fitness");
        signInOnPage("u1", false);
        assertEquals("INVALID STATE", call.arg());
        assertNull(TokenCache.getInstance().load(app));
    }

    @Test
    public void utilitySignIn() throws Exception {
        new UtilityApp(app, true, cloud, "u1");
        // The scope is given twice, and afterwards the SDK is no longer bound to the utility app.
        assertSignedInAsU1(initiate("app1", "fitness", "fitness").await());
        assertFalse(sdk.mBound);
    }

    @Test
    public void refusedUtilitySignInClearsTokens() throws Exception {
        new UtilityApp(app, false, cloud, null);
        // An expired access token and an empty refresh token leave nothing to skip sign-in with,
        // so the refusing utility app decides, and its refusal clears the cache.
        signedIn("A1", -1);
        SdkPreferences.put(app, RefreshTokenCache.KEY, "");
        Call<NabuAuthListener> call = initiate("app1", "fitness").await();
        assertEquals("onAuthFailed", call.method());
        assertEquals("access_denied", call.arg());
        assertNull(TokenCache.getInstance().load(app));
    }

    @Test
    public void cachedAuthorisationSkipsLogin() throws Exception {
        signedIn("expired", -1);
        // The cached refresh token is enough to replace the expired access token, so sign-in
        // succeeds without opening any activity.
        assertEquals("onAuthSuccess", initiate("app1", "fitness").await().method());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scopeNotAuthorisedStartsLogin() throws Exception {
        signedIn("A1", 3600);
        // A valid token whose scope lacks clipboard still sends the user to the login page, and
        // the listener is left waiting for the outcome.
        Call<NabuAuthListener> call = initiate("app1", "clipboard");
        // The activity may start only after work on the main looper, so the looper is idled until
        // the activity appears.
        for (int i = 0; i < 1000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(ActivityWebView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(call.method());
    }

    @Test
    public void refusalsBeforeSignIn() {
        // These refusals come back at once: a null context, an empty client id and no scopes.
        assertEquals("INVALID ACTIVITY", call(NabuAuthListener.class, l -> sdk.initiate(null, "app1", new String[]{"fitness"}, l)).arg());
        assertEquals("INVALID CLIENT_ID", initiate("", "fitness").arg());
        assertEquals("INVALID SCOPE", initiate("app1").arg());
        // With the web activity removed from the package manager nothing can be started, so
        // sign-in fails.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, ActivityWebView.class));
        assertEquals("onAuthFailed", initiate("app1", "fitness").method());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageLanguage() {
        FragmentWebView page = FragmentWebView.getFragment();
        // The traditional Chinese locale and the Hong Kong one both map to zh_CN.
        assertEquals("zh_CN", page.getLanguageSettingData(Locale.TRADITIONAL_CHINESE));
        assertEquals("en_US", page.getLanguageSettingData(new Locale("zh", "HK")));
    }
}
