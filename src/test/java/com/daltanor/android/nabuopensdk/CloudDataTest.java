package com.daltanor.android.nabuopensdk;

import static org.junit.Assert.assertEquals;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity records, bands, profile and the app check, from the cloud's data for u1.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDataTest extends CloudTestBase {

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
}
