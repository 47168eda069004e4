package com.daltanor.android.nabuopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltanor.android.nabuopensdk.interfaces.BandListListener;
import com.daltanor.android.nabuopensdk.interfaces.FitnessHistoryListener;
import com.daltanor.android.nabuopensdk.interfaces.FitnessListener;
import com.daltanor.android.nabuopensdk.interfaces.Hi5Listener;
import com.daltanor.android.nabuopensdk.interfaces.PulseListener;
import com.daltanor.android.nabuopensdk.interfaces.SleepHistoryListener;
import com.daltanor.android.nabuopensdk.interfaces.SleepTrackerListener;
import com.daltanor.android.nabuopensdk.interfaces.UserProfileListener;
import com.daltanor.android.nabuopensdk.models.NabuBand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Activity records, bands, profile and the app check, from the cloud's data for u1.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDataTest extends CloudTestBase {

    @Before
    public void signIn() {
        signedIn("A1", 3600);
    }

    private static String data(Call<?> call) throws InterruptedException {
        assertEquals("onReceiveData", call.await().method());
        return (String) call.arg();
    }

    @Test
    public void fitnessSinceATime() throws Exception {
        Call<FitnessListener> call = listener(FitnessListener.class);
        sdk.getFitnessData(app, NOW - 5 * DAY, call.listener);
        String json = data(call);
        assertTrue(json, json.contains("\"steps\":200"));
        assertFalse(json, json.contains("\"steps\":100") || json.contains("\"steps\":300"));
    }

    @Test
    public void fitnessBetweenTimesAndDates() throws Exception {
        Call<FitnessListener> call = listener(FitnessListener.class);
        sdk.getFitnessData(app, 0, NOW, "2026-01-01", "2026-01-01", call.listener);
        String json = data(call);
        assertTrue(json, json.contains("\"steps\":100"));
        assertFalse(json, json.contains("\"steps\":200"));
    }

    @Test
    public void hi5InRange() throws Exception {
        Call<Hi5Listener> call = listener(Hi5Listener.class);
        sdk.getHi5Data(app, 0, 2000, call.listener);
        assertEquals("[{\"open_id\":\"u1\",\"timestamp\":1000,\"with\":\"u2\"}]", data(call));
    }

    @Test
    public void pulseInRange() throws Exception {
        Call<PulseListener> call = listener(PulseListener.class);
        sdk.getPulseData(app, 2000, 3000, call.listener);
        assertEquals("[{\"open_id\":\"u1\",\"timestamp\":3000,\"bpm\":90}]", data(call));
    }

    @Test
    public void sleepInRange() throws Exception {
        Call<SleepTrackerListener> call = listener(SleepTrackerListener.class);
        sdk.getSleepTrackerData(app, NOW - 11 * DAY, NOW - 9 * DAY, call.listener);
        String json = data(call);
        assertTrue(json, json.contains("\"minutes\":400"));
        assertFalse(json, json.contains("\"minutes\":500"));
    }

    @Test
    public void startAfterEndIsRefused() {
        Call<SleepTrackerListener> sleep = listener(SleepTrackerListener.class);
        sdk.getSleepTrackerData(app, 2, 1, sleep.listener);
        assertEquals("INVALID INPUT", sleep.arg());
        Call<Hi5Listener> hi5 = listener(Hi5Listener.class);
        sdk.getHi5Data(app, 2, 1, hi5.listener);
        assertEquals("INVALID INPUT", hi5.arg());
        Call<PulseListener> pulse = listener(PulseListener.class);
        sdk.getPulseData(app, 2, 1, pulse.listener);
        assertEquals("INVALID INPUT", pulse.arg());
    }

    @Test
    public void fitnessHistoryOfLastDays() throws Exception {
        Call<FitnessHistoryListener> call = listener(FitnessHistoryListener.class);
        sdk.getFitnessHistoryData(app, 3, call.listener);
        String json = data(call);
        assertTrue(json, json.contains("\"steps\":200"));
        assertFalse(json, json.contains("\"steps\":100"));
    }

    @Test
    public void sleepHistoryOfLastDays() throws Exception {
        Call<SleepHistoryListener> call = listener(SleepHistoryListener.class);
        sdk.getSleepHistoryData(app, 30, call.listener);
        String json = data(call);
        assertTrue(json, json.contains("\"minutes\":400") && json.contains("\"minutes\":500"));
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
    public void appNotAuthorisedForAnotherScope() throws Exception {
        NabuOpenSDK.scope = "fitness clipboard";
        Call<AuthCheckCallback> call = listener(AuthCheckCallback.class);
        sdk.checkAppAuthorized(app, call.listener);
        call.await(3);
        assertEquals(List.of("onChecking", "onWrongRequestedScope", "onFailed"), call.methods);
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
        assertEquals("{\"name\":\"Ann\"}", data(call));
    }

    @Test
    public void tokenUnknownToTheCloudIsRefused() throws Exception {
        signedIn("forged", 3600);
        Call<UserProfileListener> call = listener(UserProfileListener.class);
        sdk.getUserProfile(app, call.listener);
        assertEquals("onReceiveFailed", call.await().method());
        assertEquals("HTTP 401: {\"error\":\"invalid_token\"}", call.arg());
    }
}
