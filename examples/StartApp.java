/*
 * Starts the app's launcher activity the way the home screen would: it asks the package manager
 * for the launch intent and builds that activity class with Robolectric. It then prints the
 * started class, the newest dialog's title and every visible text field in that dialog's window.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as the launcher would, from the manifest, and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, and its component names the
        // activity class to build.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup();
        // Takes the newest dialog shown so far, which here is the one the activity opened during
        // setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(app.getClass().getSimpleName() + " started " + launch.getComponent().getShortClassName());
        System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        print(dialog.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Walks view groups depth first and prints only text views that are shown, with their hint
        // in brackets; EditText is a TextView, so input fields print too.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + " [" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
