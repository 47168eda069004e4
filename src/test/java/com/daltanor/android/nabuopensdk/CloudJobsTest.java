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
        assertEquals("onReceiveData", call.await().method());
        Matcher values = Pattern.compile("\"" + field + "\":\"?(\\w+)").matcher((String) call.arg());
        StringBuilder found = new StringBuilder();
        while (values.find()) {
            found.append(found.length() == 0 ? "" : ",").append(values.group(1));
        }
        return found.toString();
    }

    @Test
    public void fitnessSinceATime() throws Exception {
        Call<FitnessListener> call = listener(FitnessListener.class);
        sdk.getFitnessData(app, NOW - 5 * DAY, call.listener);
        assertEquals("200", data(call, "steps"));
    }

    @Test
    public void fitnessBetweenTimesAndDates() throws Exception {
        Call<FitnessListener> call = listener(FitnessListener.class);
        sdk.getFitnessData(app, 0, NOW, "2026-01-01", "2026-01-01", call.listener);
        assertEquals("100", data(call, "steps"));
    }

    @Test
    public void hi5InRange() throws Exception {
        Call<Hi5Listener> call = listener(Hi5Listener.class);
        sdk.getHi5Data(app, 0, 2000, call.listener);
        assertEquals("u2", data(call, "with"));
    }

    @Test
    public void pulseInRange() throws Exception {
        Call<PulseListener> call = listener(PulseListener.class);
        sdk.getPulseData(app, 2000, 3000, call.listener);
        assertEquals("90", data(call, "bpm"));
    }

    @Test
    public void sleepInRange() throws Exception {
        Call<SleepTrackerListener> call = listener(SleepTrackerListener.class);
        sdk.getSleepTrackerData(app, NOW - 11 * DAY, NOW - 9 * DAY, call.listener);
        assertEquals("400", data(call, "minutes"));
    }

    @Test
    public void startAfterEndIsRefused() {
        Call<SleepTrackerListener> call = listener(SleepTrackerListener.class);
        sdk.getSleepTrackerData(app, 2, 1, call.listener);
        assertEquals("INVALID INPUT", call.arg());
    }

    @Test
    public void fitnessHistoryOfLastDays() throws Exception {
        Call<FitnessHistoryListener> call = listener(FitnessHistoryListener.class);
        sdk.getFitnessHistoryData(app, 3, call.listener);
        assertEquals("200", data(call, "steps"));
    }

    @Test
    public void sleepHistoryOfLastDays() throws Exception {
        Call<SleepHistoryListener> call = listener(SleepHistoryListener.class);
        sdk.getSleepHistoryData(app, 30, call.listener);
        assertEquals("400,500", data(call, "minutes"));
    }

    @Test
    public void appAuthorisedForItsScope() throws Exception {
        Call<AuthCheckCallback> call = listener(AuthCheckCallback.class);
        sdk.checkAppAuthorized(app, call.listener);
        call.await(3);
        assertEquals(List.of("onChecking", "onAuthorized", "onSuccess"), call.methods);
        assertEquals("fitness", call.args.get(1)[0]);
    }

    @Test
    public void bandsOfTheUser() throws Exception {
        Call<BandListListener> call = listener(BandListListener.class);
        sdk.getBandList(app, call.listener);
        assertEquals("onReceiveData", call.await().method());
        List<NabuBand> bands = (List<NabuBand>) call.arg();
        assertEquals(1, bands.size());
        assertEquals("Ann's", bands.get(0).name);
        assertEquals(7, bands.get(0).lastUpdated);
    }

    @Test
    public void profileOfTheUser() throws Exception {
        Call<UserProfileListener> call = listener(UserProfileListener.class);
        sdk.getUserProfile(app, call.listener);
        assertEquals("Ann", data(call, "name"));
    }

    @Test
    public void tokenUnknownToTheCloudIsRefused() throws Exception {
        signedIn("forged", 3600);
        Call<UserProfileListener> call = listener(UserProfileListener.class);
        sdk.getUserProfile(app, call.listener);
        assertEquals("onReceiveFailed", call.await().method());
        assertEquals("HTTP 401: {\"error\":\"invalid_token\"}", call.arg());
    }

    private String readMyClipboard() throws InterruptedException {
        Call<ReadClipboardListener> call = listener(ReadClipboardListener.class);
        sdk.readMyClipboard(app, call.listener);
        assertEquals("onReceiveData", call.await().method());
        return (String) call.arg();
    }

    @Test
    public void scopesOfTheCachedToken() {
        Call<ScopeCheckListener> call = listener(ScopeCheckListener.class);
        sdk.getCurrentScopes(app, call.listener);
        assertArrayEquals(new String[]{"fitness"}, (String[]) call.arg());
    }

    @Test
    public void userIdComesFromTheCloud() throws Exception {
        Call<UserIDListener> call = listener(UserIDListener.class);
        sdk.getCurrentUserID(app, call.listener);
        assertEquals("u1", call.await().arg());
    }

    @Test
    public void noTokenIsRefused() {
        TokenCache.getInstance().clear(app);
        Call<ScopeCheckListener> scopes = listener(ScopeCheckListener.class);
        sdk.getCurrentScopes(app, scopes.listener);
        assertEquals("INVALID TOKEN", scopes.arg());
        Call<UserIDListener> userId = listener(UserIDListener.class);
        sdk.getCurrentUserID(app, userId.listener);
        assertEquals("INVALID TOKEN", userId.arg());
    }

    @Test
    public void expiredTokenIsRefreshedFirst() throws Exception {
        signedIn("expired", -1);
        assertFalse(TokenCache.hasValidToken(app));
        assertTrue(TokenChecker.hasValidToken(app));
        Call<UserProfileListener> call = listener(UserProfileListener.class);
        sdk.getUserProfile(app, call.listener);
        assertEquals("{\"name\":\"Ann\"}", call.await().arg());
        assertTrue(TokenCache.hasValidToken(app));
        assertNotEquals("expired", TokenCache.getInstance().load(app).accessToken);
    }

    @Test
    public void refusedRefreshSendsNothing() throws Exception {
        signedIn("expired", -1);
        SdkPreferences.put(app, RefreshTokenCache.KEY, "unknown");
        Call<CreateUpdateClipboardListener> call = listener(CreateUpdateClipboardListener.class);
        sdk.createUpdateClipboard(app, "refused", new byte[]{1}, new byte[]{2}, call.listener);
        assertEquals("onReceiveFailed", call.await().method());
        assertEquals("HTTP 400: {\"error\":\"invalid_grant\"}", call.arg());
        signedIn("A1", 3600);
        assertTrue(readMyClipboard().contains("\"message\":\"m1\""));
    }

    @Test
    public void ownAndOthersClipboards() throws Exception {
        assertEquals("{\"message\":\"m1\",\"private_data\":\"p1\",\"public_data\":\"s1\"}", readMyClipboard());
        Call<ReadClipboardListener> call = listener(ReadClipboardListener.class);
        sdk.readClipboard(app, new String[]{"u2", "nobody"}, call.listener);
        assertEquals("[{\"open_id\":\"u2\",\"public_data\":\"s2\"}]", call.await().arg());
    }

    @Test
    public void clipboardIsStoredAndSentOnceWhileUnchanged() throws Exception {
        Call<CreateUpdateClipboardListener> call = listener(CreateUpdateClipboardListener.class);
        sdk.createUpdateClipboard(app, "hello", new byte[]{1}, new byte[]{2}, call.listener);
        assertEquals("onReceiveData", call.await().method());
        assertEquals("{\"message\":\"hello\",\"private_data\":\"AQ==\\n\",\"public_data\":\"Ag==\\n\"}", readMyClipboard());
        cloud.stop();
        Call<CreateUpdateClipboardListener> again = listener(CreateUpdateClipboardListener.class);
        sdk.createUpdateClipboard(app, "hello", new byte[]{1}, new byte[]{2}, again.listener);
        assertEquals("onReceiveData", again.method());
    }

    @Test
    public void emptyClipboardIsRefused() {
        Call<CreateUpdateClipboardListener> call = listener(CreateUpdateClipboardListener.class);
        sdk.createUpdateClipboard(app, "", new byte[0], new byte[0], call.listener);
        assertEquals("INVALID INPUT", call.arg());
    }

    @Test
    public void clipboardIsDeleted() throws Exception {
        Call<DeleteClipboardListener> call = listener(DeleteClipboardListener.class);
        sdk.deleteMyClipboard(app, call.listener);
        assertEquals("{\"deleted\":true}", call.await().arg());
        assertEquals("null", readMyClipboard());
    }

    @Test
    public void notificationIsStored() throws Exception {
        NabuNotification notification = new NabuNotification();
        notification.title = "Drink";
        notification.message = "250 ml";
        Call<SendNotificationListener> call = listener(SendNotificationListener.class);
        sdk.sendNotification(app, notification, call.listener);
        assertEquals("onSuccess", call.await().method());
        assertEquals("{\"title\":\"Drink\",\"message\":\"250 ml\",\"id\":1,\"open_id\":\"u1\"}", call.arg());
    }
}
