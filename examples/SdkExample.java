/*
 * Runs the SDK from start to finish in a JVM test. It starts a local CloudService on the data file
 * and points the SDK's API_URL preference at it. It then starts sign-in through initiate, and
 * builds by hand the activity whose intent initiate handed to Android. Instead of loading the
 * page, it feeds the page's WebView client the redirect for user ann, which is how the tokens
 * reach the SDK. The user id and band calls then go through the Volley queue, and the main looper
 * is pumped until three answers have printed or the loop runs out.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.daltanor.android.nabuopensdk.ActivityWebView;
import com.daltanor.android.nabuopensdk.NabuOpenSDK;
import com.daltanor.android.nabuopensdk.SdkPreferences;
import com.daltanor.android.nabuopensdk.interfaces.BandListListener;
import com.daltanor.android.nabuopensdk.interfaces.NabuAuthListener;
import com.daltanor.android.nabuopensdk.interfaces.UserIDListener;
import com.daltanor.android.nabuopensdk.models.NabuBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

import cloud.CloudService;

/**
 * An app using the SDK under Robolectric, against the cloud stand-in loaded with
 * stubs/cloud-data.json: it signs the user in on the web page, then reads the user's id and bands.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Counts printed answers: one each from sign-in, the user id and the band list, so the wait
     * loop in run stops at three.
     */
    private int answers;

    private void print(String line) {
        System.out.println(line);
        answers++;
    }

    @Test
    public void run() throws Exception {
        CloudService cloud = new CloudService(new File("stubs/cloud-data.json"), 0);
        Application app = RuntimeEnvironment.getApplication();
        // Must be set before any cloud call, since the token request and every CloudRequest build
        // their address from this preference.
        SdkPreferences.put(app, SdkPreferences.API_URL, cloud.url());
        NabuOpenSDK sdk = NabuOpenSDK.getInstance(app);
        sdk.initiate(app, "water-coach", new String[]{"fitness"}, new NabuAuthListener() {
            public void onAuthSuccess(String message) {
                print("Sign-in: " + message);
            }

            public void onAuthFailed(String error) {
                print("Sign-in failed: " + error);
            }
        });

        // The host's part: Android opens the sign-in activity, and the user signs in as ann on its page.
        Activity signIn = Robolectric.buildActivity(ActivityWebView.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // Reaches the page through the first child of the content view and then that child's first
        // child; a change in the sign-in layout breaks these casts.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0);
        ShadowWebView shownPage = shadowOf(page);
        // The page's client receives the redirect that ann's sign-in would produce, so the
        // activity reports the tokens to the SDK without any page loading.
        shownPage.getWebViewClient().shouldOverrideUrlLoading(page, cloud.signInRedirect(shownPage.getLastLoadedUrl(), "ann"));

        sdk.getCurrentUserID(app, new UserIDListener() {
            public void onReceiveData(String userId) {
                print("User id: " + userId);
            }

            public void onReceiveFailed(String error) {
                print("User id failed: " + error);
            }
        });
        sdk.getBandList(app, new BandListListener() {
            public void onReceiveData(List<NabuBand> bands) {
                print("Bands: " + bands);
            }

            public void onReceiveFailed(String error) {
                print("Bands failed: " + error);
            }
        });
        // Volley delivers answers to the main looper, which Robolectric runs only when idled, so
        // each pass runs the queued callbacks and sleeps 10 ms: at most 1000 passes, about ten
        // seconds.
        for (int i = 0; i < 1000 && answers < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        cloud.stop();
    }
}
