package utility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.daltanor.android.nabuopensdk.NabuOpenSDK;
import com.daltanor.android.nabuopensdk.models.NabuBand;
import com.daltanor.android.nabuopensdk.models.NabuGoal;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import cloud.CloudService;

/**
 * Stand-in for the phone's utility app that talks to the band; neither can be had here. Installed
 * into Robolectric as Android would see it: its package in the package manager, its sign-in service
 * bound by component name, and a receiver for the broadcasts that the SDK sends it. It signs in
 * through the cloud stand-in as the user it is given (none: it refuses), and answers with the bands
 * that are connected to it. Package names, actions and extras are the ones NabuOpenSDK declares.
 */
public class UtilityApp {

    private static final ObjectMapper JSON = new ObjectMapper();

    public final ArrayList<NabuBand> connectedBands = new ArrayList<>();
    public boolean started;
    public NabuGoal goal;

    private final Application app;
    private final CloudService cloud;
    private final String openId;
    private final String packageName;

    /**
     * Installs the utility app, or with lite its lighter twin, signed in as openId.
     */
    public UtilityApp(Application app, boolean lite, CloudService cloud, String openId) {
        this.app = app;
        this.cloud = cloud;
        this.openId = openId;
        packageName = sdk(lite ? "NABU_X_UTIL_PACKAGE_NAME" : "NABU_UTIL_PACKAGE_NAME");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), this::signIn));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(packageName, sdk("REMOTE_SERVICE_ACTION")), service.getBinder());
        IntentFilter filter = new IntentFilter(packageName + ".START_SERVICE");
        filter.addAction(sdk("COM_RAZERZONE_ANDROID_NABU_FITNESS_BROADCAST"));
        filter.addAction(sdk("COM_RAZERZONE_ANDROID_NABU_DEVICE_LIST_BROADCAST"));
        filter.addAction(sdk("COM_RAZERZONE_ANDROID_NABU_GOAL_BROADCAST"));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer(intent);
            }
        }, filter);
    }

    /**
     * A band connects to the phone or leaves it; the app hears of it.
     */
    public void setConnected(NabuBand band, boolean connected) {
        connectedBands.removeIf(b -> b.bandId.equals(band.bandId));
        if (connected) {
            connectedBands.add(band);
        }
        app.sendBroadcast(new Intent(sdk("COM_RAZER_ANDROID_NABUOPENSDK_BAND_STATUS"))
                .putExtra("DATA", "{\"band_id\":\"" + band.bandId + "\",\"connected\":" + connected + "}"));
    }

    private boolean signIn(Message request) {
        Bundle asked = request.getData();
        Bundle answer = new Bundle();
        if (openId == null) {
            answer.putString("error", "access_denied");
        } else {
            cloud.signIn(openId, asked.getString("clientId"), asked.getString("scope")).fields()
                    .forEachRemaining(e -> answer.putString(e.getKey(), e.getValue().asText()));
            answer.putInt("expires_in", Integer.parseInt(answer.getString("expires_in")));
        }
        Message reply = Message.obtain();
        reply.setData(answer);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private void answer(Intent intent) {
        String action = intent.getAction();
        if (intent.getPackage() != null && !intent.getPackage().equals(packageName)) {
            return;
        } else if (action.endsWith(".START_SERVICE")) {
            started = true;
        } else if (action.equals(sdk("COM_RAZERZONE_ANDROID_NABU_FITNESS_BROADCAST"))) {
            String bandId = intent.getStringExtra("NABU_BAND_ID");
            boolean enable = intent.getBooleanExtra("ENABLE_FITNESS", false);
            boolean connected = connectedBands.stream().anyMatch(b -> b.bandId.equals(bandId));
            app.sendBroadcast(new Intent(sdk(enable ? "COM_RAZER_ANDROID_NABUOPENSDK_FITNESS_ENABLE"
                    : "COM_RAZER_ANDROID_NABUOPENSDK_FITNESS_DISABLE")).putExtra("DATA", "{\"band_id\":\"" + bandId
                    + "\",\"fitness_enabled\":" + (enable && connected) + ",\"connected\":" + connected + "}"));
        } else if (action.equals(sdk("COM_RAZERZONE_ANDROID_NABU_DEVICE_LIST_BROADCAST"))) {
            app.sendBroadcast(new Intent(sdk("COM_RAZER_ANDROID_NABUOPENSDK_BAND_LIST"))
                    .putParcelableArrayListExtra("BAND_LIST", connectedBands));
        } else {
            try {
                goal = JSON.readValue(intent.getStringExtra(sdk("EXTRA_NABU_GOAL")), NabuGoal.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String sdk(String constant) {
        try {
            Field field = NabuOpenSDK.class.getDeclaredField(constant);
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
