/*
 * Application subclass that starts ACRA crash reporting when the process starts. Reports use
 * notification mode with the string resources named in the annotation.
 */
package com.jalriza.nabuwatercoach;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation during init, so the settings apply only after onCreate runs.
 */
@ReportsCrashes(
        formKey = "",
        mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.NOTIFICATION,
        resNotifTickerText = R.string.crash_notif_ticker_text,
        resNotifTitle = R.string.crash_notif_title,
        resNotifText = R.string.crash_notif_text,
        resNotifIcon = android.R.drawable.stat_notify_error,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resToastText = R.string.crash_toast_text,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt
)
public class NabuWaterCoachApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Called right after super.onCreate so crash capture begins as early as the process
        // allows.
        ACRA.init(this);
    }
}
