package com.daltanor.android.nabuopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltanor.android.nabuopensdk.interfaces.BandListListener;
import com.daltanor.android.nabuopensdk.interfaces.LiveDataListener;
import com.daltanor.android.nabuopensdk.models.NabuBand;
import com.daltanor.android.nabuopensdk.models.NabuGoal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import utility.UtilityApp;

@RunWith(RobolectricTestRunner.class)
public class UtilityBroadcastTest extends CloudTestBase {

    UtilityApp utility;
    NabuBand band = new NabuBand();

    @Before
    public void installUtility() {
        // false selects the full utility package rather than the lite one. "u1" is the open id the
        // utility signs in as when asked.
        utility = new UtilityApp(app, false, cloud, "u1");
        band.bandId = "b1";
        band.model = "X";
        signedIn("A1", 3600);
        // pausedAppHearsNothing depends on onPause undoing what resuming here allows. The other
        // tests expect answers to reach listeners while resumed.
        sdk.onResume(app);
    }

    @Test
    public void startServiceReachesUtility() throws Exception {
        assertSame(newSdk(), NabuOpenSDK.getInstance(app));
        // Broadcasts queue on the main looper, so idling it is what delivers START_SERVICE to the
        // utility's receiver and sets started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(utility.started);
    }

    @Test
    public void bandStatusReachesListener() throws Exception {
        Call<LiveDataListener> call = call(LiveDataListener.class, l -> sdk.liveDataCallback = l);
        // With false, b1 is dropped from the utility's list and BAND_STATUS carries its JSON. The
        // SDK is expected to pass that DATA unchanged to onBandStatus.
        utility.setConnected(band, false);
        assertEquals("onBandStatus", call.await().method());
        assertEquals("{\"band_id\":\"b1\",\"connected\":false}", call.arg());
    }

    @Test
    public void goalReachesUtilityAsJson() {
        NabuGoal goal = new NabuGoal();
        goal.steps = 8000;
        goal.sleepMinutes = 420;
        // The goal travels as JSON in the EXTRA_NABU_GOAL extra and the utility parses it back, so
        // these fields must survive the round trip.
        sdk.writeGoalSettings(app, goal);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8000, utility.goal.steps);
        assertEquals(420, utility.goal.sleepMinutes);
    }

    @Test
    public void argumentErrorsReachListeners() {
        // A band with no bandId is refused, and the error text arrives as the listener's argument.
        assertEquals("INVALID BAND ID", call(LiveDataListener.class, l -> sdk.enableFitness(app, new NabuBand(), l)).arg());
        NabuOpenSDK.scope = "";
        assertEquals("INVALID SCOPE", call(BandListListener.class, l -> sdk.getConnectedBandList(app, l)).arg());
    }

    @Test
    public void pausedAppHearsNothing() {
        sdk.onPause(app);
        Call<LiveDataListener> call = call(LiveDataListener.class, l -> sdk.liveDataCallback = l);
        utility.setConnected(band, true);
        shadowOf(Looper.getMainLooper()).idle();
        // A null method means the listener was never called, even after the looper ran.
        assertNull(call.method());
    }

    @Test
    public void enableFitnessAnswerReachesListener() throws Exception {
        // b1 is added to the list directly, not through setConnected, so no BAND_STATUS broadcast
        // comes ahead of the answer.
        utility.connectedBands.add(band);
        Call<LiveDataListener> call = call(LiveDataListener.class, l -> sdk.enableFitness(app, band, l)).await();
        assertEquals("onReceiveData", call.method());
        // fitness_enabled is true only because enabling was asked and b1 is connected. Without b1
        // in the list, both flags would come back false.
        assertEquals("{\"band_id\":\"b1\",\"fitness_enabled\":true,\"connected\":true}", call.arg());
    }

    @Test
    public void connectedBandsReachListener() throws Exception {
        utility.connectedBands.add(band);
        Call<BandListListener> call = call(BandListListener.class, l -> sdk.getConnectedBandList(app, l)).await();
        // The list arrives as the BAND_LIST parcelable extra and is handed to the listener as its
        // argument.
        assertEquals("b1", ((List<NabuBand>) call.arg()).get(0).bandId);
    }
}
