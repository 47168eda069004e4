/*
 * Robolectric tests of the water-coach app. They cover crash handling by ACRA across app starts,
 * and the launcher activity's add-water dialog. Added amounts are summed per day in shared
 * preferences, under today's formatDate key. Tests type into the dialog's amount field, click Add,
 * and idle the main looper so posted work finishes before toasts and totals are read.
 */
package com.jalriza.nabuwatercoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.jalriza.Constants;
import com.jalriza.Util;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WaterCoachTest {

    private final NabuWaterCoachApplication app = (NabuWaterCoachApplication) RuntimeEnvironment.getApplication();

    /**
     * Starts the app's process again as far as ACRA can tell: it keeps its first Application.
     */
    private void startApp() throws ReflectiveOperationException {
        Field started = ACRA.class.getDeclaredField("mApplication");
        started.setAccessible(true);
        // The field is static, hence the null target. Clearing it is what lets the following
        // onCreate set ACRA up again.
        started.set(null, null);
        app.onCreate();
    }

    @Test
    public void crashPostsNoticeOnNextStart() throws Exception {
        startApp();
        // The exception goes to ACRA's reporter directly instead of being thrown, so the test
        // keeps running.
        ACRA.getErrorReporter().handleException(new IllegalStateException("spilled"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The crash alone posts nothing. The notice is expected only once the app starts again.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        startApp();
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.crash_notif_ticker_text), notice.tickerText.toString());
        assertEquals(app.getString(R.string.crash_notif_title), shadowOf(notice).getContentTitle().toString());
        assertEquals(app.getString(R.string.crash_notif_text), shadowOf(notice).getContentText().toString());
    }

    /**
     * Starts the launcher activity, types the amount into its dialog and presses Add.
     */
    private TransparentWCActivity addWater(String amount) {
        // setup takes the activity through create, start and resume, by which point the dialog is
        // showing, so the latest dialog is this activity's.
        ActivityController<TransparentWCActivity> controller = Robolectric.buildActivity(TransparentWCActivity.class).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amount)).setText(amount);
        dialog.findViewById(R.id.add).performClick();
        // Idling runs the work the click posted, so the toast and the stored total exist before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private int todaysTotal() {
        // Mode 0 is MODE_PRIVATE. A day with no entry reads 0.
        return app.getSharedPreferences(Constants.APPLICATION_TAG, 0).getInt(Util.formatDate(new Date()), 0);
    }

    @Test
    public void addedWaterIsRecordedForToday() {
        // isFinishing being true shows that a valid amount closes the activity once recorded.
        assertTrue(addWater("250").isFinishing());
        assertTrue(addWater("100").isFinishing());
        // Both additions land on the same day's key, so 250 + 100 = 350.
        assertEquals(350, todaysTotal());
        // The time in the middle of the toast varies, so only its start and end are checked. The
        // first argument is the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("100 ml recorded at "));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Today: 350 ml."));
    }

    @Test
    public void rotationKeepsOneDialog() {
        // recreate destroys and rebuilds the activity as a rotation would. Exactly one fragment
        // means the restored dialog was not joined by a second.
        TransparentWCActivity activity = Robolectric.buildActivity(TransparentWCActivity.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void emptyAmountIsRefused() {
        // An empty amount leaves the activity open, shows add_water_empty and stores nothing.
        assertFalse(addWater("").isFinishing());
        assertEquals(app.getString(R.string.add_water_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, todaysTotal());
    }
}
