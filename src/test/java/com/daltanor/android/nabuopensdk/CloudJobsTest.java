/*
 * Runs each cloud job end to end against the base class's data. Every test starts signed in with a
 * valid token, runs a job with a recording listener, waits on the main looper for the answer and
 * compares the listener's method and argument. Record answers go through the data helper, which
 * pulls one field's values out of the JSON text, so a test names the records it expects by a
 * single value. Refusals that need no network are read right after the call, without waiting.
 */
package com.daltanor.android.nabuopensdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.daltanor.android.nabuopensdk.interfaces.BandListListener;
import com.daltanor.android.nabuopensdk.interfaces.CreateUpdateClipboardListener;
import com.daltanor.android.nabuopensdk.interfaces.DeleteClipboardListener;
import com.daltanor.android.nabuopensdk.interfaces.FitnessHistoryListener;
import com.daltanor.android.nabuopensdk.interfaces.FitnessListener;
import com.daltanor.android.nabuopensdk.interfaces.Hi5Listener;
import com.daltanor.android.nabuopensdk.interfaces.PulseListener;
import com.daltanor.android.nabuopensdk.interfaces.ReadClipboardListener;
import com.daltanor.android.nabuopensdk.interfaces.ScopeCheckListener;
import com.daltanor.android.nabuopensdk.interfaces.SendNotificationListener;
import com.daltanor.android.nabuopensdk.interfaces.SleepHistoryListener;
import com.daltanor.android.nabuopensdk.interfaces.SleepTrackerListener;
import com.daltanor.android.nabuopensdk.interfaces.UserIDListener;
import com.daltanor.android.nabuopensdk.interfaces.UserProfileListener;
import com.daltanor.android.nabuopensdk.models.NabuBand;
import com.daltanor.android.nabuopensdk.models.NabuNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The jobs that reach the cloud, signed in as u1 with app1: its records, bands, profile, app check,
 * user id, scopes, clipboards and notifications, and the tokens they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest extends CloudTestBase {

    @Before
    public void signIn() {
        signedIn("A1", 3600);
    }

    /**
     * The values of a field in the records that the listener received, in order.
     */
    private static String data(Call<?> call, String field) throws InterruptedException {
        // The listener must have succeeded before any values are read; a failure shows up here as
        // its method name, not as an empty result.
        assertEquals("onReceiveData", call.await().method());
        // Matches the field's value whether it is quoted or bare, and takes only its word
        // characters.
        Matcher values = Pattern.compile("\"" + field + "\":\"?(\\w+)").matcher((String) call.arg());
        StringBuilder found = new StringBuilder();
        while (values.find()) {
            // Values are joined with commas in reply order, so two sleep records give "400,500"
            // and no records give an empty string.
            found.append(found.length() == 0 ? "" : ",").append(values.group(1));
        }
        return found.toString();
    }

    @Test
    public void fitnessSinceATime() throws Exception {
        // From five days ago to now only the record of one day ago falls in, giving 200; the other
        // user's 300 at the same time is left out.
        assertEquals("200", data(call(FitnessListener.class, l -> sdk.getFitnessData(app, NOW - 5 * DAY, l)), "steps"));
    }

    @Test
    public void fitnessBetweenTimesAndDates() throws Exception {
        // Both records lie between 0 and now, so the two date strings, both equal to the first
        // record's date, pick its 100 steps.
        assertEquals("100", data(call(FitnessListener.class,
                l -> sdk.getFitnessData(app, 0, NOW, "2026-01-01", "2026-01-01", l)), "steps"));
    }

    @Test
    public void hi5InRange() throws Exception {
        // Of the hi5 records at 1000 and 3000, only the first lies between 0 and 2000.
        assertEquals("u2", data(call(Hi5Listener.class, l -> sdk.getHi5Data(app, 0, 2000, l)), "with"));
    }

    @Test
    public void pulseInRange() throws Exception {
        // The range 2000 to 3000 expects the record at 3000, so the end bound counts as inside.
        assertEquals("90", data(call(PulseListener.class, l -> sdk.getPulseData(app, 2000, 3000, l)), "bpm"));
    }

    @Test
    public void sleepInRange() throws Exception {
        // The window from eleven to nine days ago holds only the record of ten days ago.
        assertEquals("400", data(call(SleepTrackerListener.class,
                l -> sdk.getSleepTrackerData(app, NOW - 11 * DAY, NOW - 9 * DAY, l)), "minutes"));
    }

    @Test
    public void startAfterEndIsRefused() {
        // A start of 2 after an end of 1 is refused before any request, so there is nothing to
        // wait for.
        assertEquals("INVALID INPUT", call(SleepTrackerListener.class, l -> sdk.getSleepTrackerData(app, 2, 1, l)).arg());
    }

    @Test
    public void fitnessHistoryOfLastDays() throws Exception {
        // Three days back reaches the record of one day ago but not the one of ten days ago.
        assertEquals("200", data(call(FitnessHistoryListener.class, l -> sdk.getFitnessHistoryData(app, 3, l)), "steps"));
    }

    @Test
    public void sleepHistoryOfLastDays() throws Exception {
        // Thirty days back reaches both sleep records, oldest first.
        assertEquals("400,500", data(call(SleepHistoryListener.class, l -> sdk.getSleepHistoryData(app, 30, l)), "minutes"));
    }

    @Test
    public void appAuthorisedForItsScope() throws Exception {
        Call<AuthCheckCallback> call = call(AuthCheckCallback.class, l -> sdk.checkAppAuthorized(app, l)).await(3);
        // The check reports three steps in order, and the second call's first argument holds the
        // granted scope.
        assertEquals(List.of("onChecking", "onAuthorized", "onSuccess"), call.methods);
        assertEquals("fitness", call.args.get(1)[0]);
    }

    @Test
    public void bandsOfTheUser() throws Exception {
        // Only the signed-in user's band comes back, with the cloud's last_data_time mapped to
        // lastUpdated.
        List<NabuBand> bands = (List<NabuBand>) call(BandListListener.class, l -> sdk.getBandList(app, l)).await().arg();
        assertEquals(1, bands.size());
        assertEquals("Ann's", bands.get(0).name);
        assertEquals(7, bands.get(0).lastUpdated);
    }

    @Test
    public void profileOfTheUser() throws Exception {
        assertEquals("Ann", data(call(UserProfileListener.class, l -> sdk.getUserProfile(app, l)), "name"));
    }

    @Test
    public void tokenUnknownToTheCloudIsRefused() throws Exception {
        // For a token the cloud holds no grant for, the failure text is the HTTP status followed
        // by the body.
        signedIn("forged", 3600);
        Call<UserProfileListener> call = call(UserProfileListener.class, l -> sdk.getUserProfile(app, l)).await();
        assertEquals("onReceiveFailed", call.method());
        assertEquals("HTTP 401: {\"error\":\"invalid_token\"}", call.arg());
    }

    @Test
    public void scopesOfTheCachedToken() {
        // Scopes come from the cached token, so the answer is there without waiting.
        assertArrayEquals(new String[]{"fitness"}, (String[]) call(ScopeCheckListener.class, l -> sdk.getCurrentScopes(app, l)).arg());
    }

    @Test
    public void userIdComesFromTheCloud() throws Exception {
        assertEquals("u1", call(UserIDListener.class, l -> sdk.getCurrentUserID(app, l)).await().arg());
    }

    @Test
    public void noTokenIsRefused() {
        // Clearing also removes the refresh token, so both jobs are refused synchronously.
        TokenCache.getInstance().clear(app);
        assertEquals("INVALID TOKEN", call(ScopeCheckListener.class, l -> sdk.getCurrentScopes(app, l)).arg());
        assertEquals("INVALID TOKEN", call(UserIDListener.class, l -> sdk.getCurrentUserID(app, l)).arg());
    }

    @Test
    public void expiredTokenIsRefreshedFirst() throws Exception {
        // A token that expires at once leaves only the refresh token, which the cloud knows. The
        // job therefore first gets a new access token and caches it.
        signedIn("expired", -1);
        assertFalse(TokenCache.hasValidToken(app));
        assertTrue(TokenChecker.hasValidToken(app));
        assertEquals("Ann", data(call(UserProfileListener.class, l -> sdk.getUserProfile(app, l)), "name"));
        assertTrue(TokenCache.hasValidToken(app));
        assertNotEquals("expired", TokenCache.getInstance().load(app).accessToken);
    }

    @Test
    public void refusedRefreshSendsNothing() throws Exception {
        signedIn("expired", -1);
        // Replaces the refresh token with one the cloud refuses.
        SdkPreferences.put(app, RefreshTokenCache.KEY, "unknown");
        Call<CreateUpdateClipboardListener> call = call(CreateUpdateClipboardListener.class,
                l -> sdk.createUpdateClipboard(app, "refused", new byte[]{1}, new byte[]{2}, l)).await();
        assertEquals("HTTP 400: {\"error\":\"invalid_grant\"}", call.arg());
        // After signing in again the clipboard still holds its first message, which shows the
        // refused job never wrote "refused".
        signedIn("A1", 3600);
        assertEquals("m1", data(call(ReadClipboardListener.class, l -> sdk.readMyClipboard(app, l)), "message"));
    }

    @Test
    public void ownAndOthersClipboards() throws Exception {
        assertEquals("{\"message\":\"m1\",\"private_data\":\"p1\",\"public_data\":\"s1\"}",
                call(ReadClipboardListener.class, l -> sdk.readMyClipboard(app, l)).await().arg());
        // Of the two ids asked for, only the known one comes back, and with its public data alone.
        assertEquals("[{\"open_id\":\"u2\",\"public_data\":\"s2\"}]", call(ReadClipboardListener.class,
                l -> sdk.readClipboard(app, new String[]{"u2", "nobody"}, l)).await().arg());
    }

    @Test
    public void clipboardIsStoredAndSentOnceWhileUnchanged() throws Exception {
        Consumer<CreateUpdateClipboardListener> hello = l -> sdk.createUpdateClipboard(app, "hello", new byte[]{1}, new byte[]{2}, l);
        assertEquals("onReceiveData", call(CreateUpdateClipboardListener.class, hello).await().method());
        // Each byte array is stored Base64 encoded with a trailing newline.
        assertEquals("{\"message\":\"hello\",\"private_data\":\"AQ==\\n\",\"public_data\":\"Ag==\\n\"}",
                call(ReadClipboardListener.class, l -> sdk.readMyClipboard(app, l)).await().arg());
        // With the cloud stopped, the same clipboard still reports success at once, so an
        // unchanged clipboard is not sent again.
        cloud.stop();
        assertEquals("onReceiveData", call(CreateUpdateClipboardListener.class, hello).method());
    }

    @Test
    public void emptyClipboardIsRefused() {
        // An empty message and empty byte arrays are refused before any request.
        assertEquals("INVALID INPUT", call(CreateUpdateClipboardListener.class,
                l -> sdk.createUpdateClipboard(app, "", new byte[0], new byte[0], l)).arg());
    }

    @Test
    public void clipboardIsDeleted() throws Exception {
        assertEquals("{\"deleted\":true}", call(DeleteClipboardListener.class, l -> sdk.deleteMyClipboard(app, l)).await().arg());
        // After deletion, the user's own clipboard reads back as the JSON text null.
        assertEquals("null", call(ReadClipboardListener.class, l -> sdk.readMyClipboard(app, l)).await().arg());
    }

    @Test
    public void notificationIsStored() throws Exception {
        NabuNotification notification = new NabuNotification();
        notification.title = "Drink";
        notification.message = "250 ml";
        Call<SendNotificationListener> call = call(SendNotificationListener.class, l -> sdk.sendNotification(app, notification, l));
        assertEquals("onSuccess", call.await().method());
        // The cloud answers with the stored notification, adding an id and the sender's open id.
        assertEquals("{\"title\":\"Drink\",\"message\":\"250 ml\",\"id\":1,\"open_id\":\"u1\"}", call.arg());
    }
}
