/*
 * Singleton entry point that authenticates the host app and then serves data requests on its
 * behalf. Authentication binds to a service in one of two utility packages, or opens
 * ActivityWebView when neither is installed. The resulting tokens are saved through TokenCache and
 * RefreshTokenCache. Data methods check the token and hand the shared static scope to a fetcher or
 * processor class. Fitness toggling, band listing and goal writing are broadcast to both utility
 * packages, and replies arrive through receivers registered in onResume and removed in onPause.
 * initiate must run first, since it fills the static applicationID and scope that the broadcast
 * methods validate.
 */
package com.daltanor.android.nabuopensdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.daltanor.android.nabuopensdk.exception.InvalidTokenException;
import com.daltanor.android.nabuopensdk.exception.NabuException;
import com.daltanor.android.nabuopensdk.exception.ValidationException;
import com.daltanor.android.nabuopensdk.interfaces.BandListListener;
import com.daltanor.android.nabuopensdk.interfaces.CreateUpdateClipboardListener;
import com.daltanor.android.nabuopensdk.interfaces.DeleteClipboardListener;
import com.daltanor.android.nabuopensdk.interfaces.FitnessHistoryListener;
import com.daltanor.android.nabuopensdk.interfaces.FitnessListener;
import com.daltanor.android.nabuopensdk.interfaces.Hi5Listener;
import com.daltanor.android.nabuopensdk.interfaces.LiveDataListener;
import com.daltanor.android.nabuopensdk.interfaces.NabuAuthListener;
import com.daltanor.android.nabuopensdk.interfaces.PulseListener;
import com.daltanor.android.nabuopensdk.interfaces.ReadClipboardListener;
import com.daltanor.android.nabuopensdk.interfaces.ScopeCheckListener;
import com.daltanor.android.nabuopensdk.interfaces.SendNotificationListener;
import com.daltanor.android.nabuopensdk.interfaces.SleepHistoryListener;
import com.daltanor.android.nabuopensdk.interfaces.SleepTrackerListener;
import com.daltanor.android.nabuopensdk.interfaces.UserIDListener;
import com.daltanor.android.nabuopensdk.interfaces.UserProfileListener;
import com.daltanor.android.nabuopensdk.models.NabuBand;
import com.daltanor.android.nabuopensdk.models.NabuGoal;
import com.daltanor.android.nabuopensdk.models.NabuNotification;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Main class of the SDK.
 * <p/>
 * This class manages all requests and library interface methods,
 * including authentication of the application.
 */
public class NabuOpenSDK {

    /**
     * Bundle and intent extra key for the client id, used both in broadcasts and in the web-login
     * intent.
     */
    protected static final String CLIENT_ID = "clientId";

    protected static final String TYPE = "TYPE";
    /**
     * Intent extra key under which startWebLogin passes the joined scope string.
     */
    protected static final String SCOPE = "SCOPE";
    public static final String VERSION = "0.14.3";

    private static final String TAG = "NabuOpenSDK";
    /**
     * Class name of the authentication service; startNabuLogin pairs it with whichever utility
     * package is chosen.
     */
    private static final String REMOTE_SERVICE_ACTION = "com.razerzone.android.nabuutility.services.NabuAuthenticatorService";
    private static final String REQUEST_SCOPE = "scope";
    /**
     * Extra key under which the current sessionToken travels in outgoing bundles.
     */
    private static final String RAND_STRING = "RAND_STRING";
    static final int CLIENT_AUTH_REQ = 199;
    /**
     * Static and empty until initiate accepts a client id; the broadcast methods report INVALID
     * CLIENT_ID while it is still empty.
     */
    protected static String applicationID = "";
    private static final String NABU_UTIL_PACKAGE_NAME = "com.razerzone.android.nabuutility";
    private static final String NABU_BAND_ID = "NABU_BAND_ID";
    private static final String NABU_MODEL = "NABU_MODEL";

    /**
     * Second utility package. startAuthentication prefers it when both are installed, and
     * sendToUtilities always targets both.
     */
    private static final String NABU_X_UTIL_PACKAGE_NAME = "com.razerzone.android.nabuutilitylite";

    /**
     * Actions on this and the next two constants are incoming broadcasts, listened for only
     * between onResume and onPause.
     */
    private static final String COM_RAZER_ANDROID_NABUOPENSDK_BAND_STATUS = "com.daltanor.android.nabuopensdk.band.status";

    private static final String COM_RAZER_ANDROID_NABUOPENSDK_BAND_LIST = "com.daltanor.android.nabuopensdk.band.list";

    private static final String COM_RAZER_ANDROID_NABUOPENSDK_FITNESS_ENABLE = "com.daltanor.android.nabuopensdk.fitness.enable";
    private static final String COM_RAZER_ANDROID_NABUOPENSDK_FITNESS_DISABLE = "com.daltanor.android.nabuopensdk.fitness.disable";

    /**
     * Outgoing actions on this and the device-list constant are sent to the utility packages,
     * never received here.
     */
    private static final String COM_RAZERZONE_ANDROID_NABU_FITNESS_BROADCAST = "com.razerzone.android.nabu.fitness.broadcast";
    private static final String COM_RAZERZONE_ANDROID_NABU_DEVICE_LIST_BROADCAST = "com.razerzone.android.nabu.devicelist.broadcast";

    private static final String ENABLE_FITNESS = "ENABLE_FITNESS";

    /**
     * Outgoing goal action; its payload is the Jackson JSON stored under EXTRA_NABU_GOAL.
     */
    private static final String COM_RAZERZONE_ANDROID_NABU_GOAL_BROADCAST = "com.razerzone.android.nabu.goal.broadcast";
    private static final String EXTRA_NABU_GOAL = "EXTRA_NABU_GOAL";

    /**
     * Space-joined, de-duplicated scope list built by initiate; null before that. It is passed
     * unchanged to every fetcher and broadcast.
     */
    protected static String scope = null;
    /**
     * Created lazily by getInstance and never reset, so the first caller's context is the one
     * given to ContextHolder.
     */
    private static NabuOpenSDK instance = null;
    /**
     * Weak so the SDK does not keep an Activity alive; initiate replaces it with the latest
     * activity, and get() can return null once that activity is collected.
     */
    private WeakReference<Context> mContext = null;
    /**
     * Cleared together with mBound by endConnection.
     */
    WeakReference<Messenger> messenger = null;
    protected NabuAuthListener nabuAuthCallback = null;
    protected LiveDataListener liveDataCallback = null;
    protected BandListListener bandListCallback = null;
    /**
     * Each receiver is a single instance, so the registerReceiver calls in onResume and the
     * unregisterReceiver calls in onPause act on the same objects.
     */
    LiveDataReceiver mLiveDataReceiver = new LiveDataReceiver();
    BandStatusReceiver mBandStatusReceiver = new BandStatusReceiver();
    BandListReceiver mBandListReceiver = new BandListReceiver();
    /**
     * Guards every unbindService call; initiate skips binding entirely while it is true.
     */
    boolean mBound = false;
    /**
     * Replaced by SessionTokenGenerator on each auth or broadcast request.
     */
    private String sessionToken = "";

    /**
     * Created in initiate before binding; the unbind calls elsewhere reuse this same connection
     * object.
     */
    private ServiceConnection sConn = null;

    /**
     * Besides storing the context, it broadcasts a START_SERVICE action to each utility package,
     * carrying this app's package name. Apps that are not installed simply never receive it.
     */
    private NabuOpenSDK(Context context) {
        mContext = new WeakReference<>(context);
        ContextHolder.getInstance().init(context);

        // Ask both Nabu utility apps to start their services
        Intent vIntent = new Intent();
        vIntent.setAction("com.razerzone.android.nabuutility.START_SERVICE");
        vIntent.putExtra("PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(vIntent);

        Intent vLiteIntent = new Intent();
        vLiteIntent.setAction("com.razerzone.android.nabuutilitylite.START_SERVICE");
        vLiteIntent.putExtra("PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(vLiteIntent);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported through onError. With a
     * null callback nothing can be reported, so the call is just logged and dropped.
     */
    private void enableDisableFitness(Context activity, NabuBand nabuBand, boolean enable, LiveDataListener callback) {
        if (callback == null) {
            Log.e(TAG, "Auth callback is null");
        } else if (activity == null) {
            callback.onError(ErrorConverter.convert(new NabuException("INVALID ACTIVITY")));
        } else if (TextUtils.isEmpty(applicationID)) {
            callback.onError(ErrorConverter.convert(new NabuException("INVALID CLIENT_ID")));
        } else if (TextUtils.isEmpty(scope)) {
            callback.onError(ErrorConverter.convert(new NabuException("INVALID SCOPE")));
        } else if (nabuBand == null) {
            callback.onError(ErrorConverter.convert(new NabuException("INVALID BAND")));
        } else if (TextUtils.isEmpty(nabuBand.bandId)) {
            callback.onError(ErrorConverter.convert(new NabuException("INVALID BAND ID")));
        } else if (TextUtils.isEmpty(nabuBand.model)) {
            callback.onError(ErrorConverter.convert(new NabuException("INVALID MODEL")));
        } else {
            // Replaces any listener from an earlier enable or disable request.
            liveDataCallback = callback;
            try {
                // Drops a live auth-service binding before broadcasting. Any exception from
                // unbinding is printed and ignored, so the broadcast is still sent.
                if (mBound) {
                    mContext.get().unbindService(sConn);
                    endConnection();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // The bundle is filled before the token is regenerated, so it carries the value held
            // on entry, and the fresh one waits for the next request.
            Bundle cBundle = new Bundle();
            cBundle.putString(CLIENT_ID, applicationID);
            cBundle.putString(REQUEST_SCOPE, scope);
            cBundle.putString(RAND_STRING, sessionToken);
            cBundle.putString(NABU_BAND_ID, nabuBand.bandId);
            cBundle.putString(NABU_MODEL, nabuBand.model);
            cBundle.putBoolean(ENABLE_FITNESS, enable);
            sessionToken = SessionTokenGenerator.generate();
            Intent vIntent = new Intent();
            vIntent.setAction(COM_RAZERZONE_ANDROID_NABU_FITNESS_BROADCAST);
            vIntent.putExtras(cBundle);
            sendToUtilities(activity, vIntent);
        }
    }

    /**
     * Each copy is pinned to one package, making every broadcast explicit; the caller's original
     * intent is never sent itself.
     */
    private void sendToUtilities(Context context, Intent intent) {
        for (String pkg : new String[]{NABU_UTIL_PACKAGE_NAME, NABU_X_UTIL_PACKAGE_NAME}) {
            Intent target = new Intent(intent);
            target.setPackage(pkg);
            context.sendBroadcast(target);
        }
    }


    /**
     * Only resets local state; callers call unbindService on sConn before this.
     */
    final void endConnection() {
        mBound = false;
        messenger = null;
    }

    /**
     * Get current instance of this class
     * This is a singleton class
     *
     * @param context
     * @return NabuOpenSDK instance
     */
    public synchronized static NabuOpenSDK getInstance(Context context) {
        // Synchronized on the class, so concurrent first calls still build one instance; the
        // context argument of later calls is ignored.
        if (instance == null) {
            instance = new NabuOpenSDK(context);

        }

        return instance;
    }

    /**
     * Check weather the intent is available to launch or not
     *
     * @param context
     * @param intent  - intent that needed to be checked
     * @return true - if it can be called, otherwise false
     */
    private boolean isCallable(Context context, Intent intent) {
        // Resolves the explicit ActivityWebView intent; the list is empty when the activity is not
        // declared in the host manifest.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Check whether the given package name is exists inside of device
     *
     * @param context
     * @param packageName - The package name that need to be checked
     * @return true - if exists, otherwise false
     */
    private boolean isPackageExisted(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // is mapped to false.
        synchronized (this) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }
    }


    /**
     * Main method to initialize the authentication
     *
     * @param activity    - Current visible Activity
     * @param clientid    - Application ClientID
     * @param arrRequest  - list of the request scopes
     * @param authAction  authentication callback
     */
    public void initiate(Context activity, String clientid, String[] arrRequest, NabuAuthListener authAction) {
        // Reports the first failing validation through onAuthFailed. Once validation passes, it
        // shares state with every other SDK call: callback, scope, context and client id are
        // replaced.
        boolean isUtilExist, isUtilLiteExist;
        synchronized (this) {
            if (authAction == null) {
                Log.e(TAG, "Auth callback is null");
            } else if (activity == null) {
                authAction.onAuthFailed(ErrorConverter.convert(new NabuException("INVALID ACTIVITY")));
            } else if (TextUtils.isEmpty(clientid)) {
                authAction.onAuthFailed(ErrorConverter.convert(new NabuException("INVALID CLIENT_ID")));
            } else if (arrRequest == null || arrRequest.length == 0) {
                authAction.onAuthFailed(ErrorConverter.convert(new NabuException("INVALID SCOPE")));
            } else {
                nabuAuthCallback = authAction;
                // Scopes go through a HashSet, so duplicates disappear and order is not kept. For
                // example {"a","b","a"} becomes "a b" or "b a".
                Set<String> mSet = new HashSet<>();
                for (String request : arrRequest) mSet.add(request);
                arrRequest = mSet.toArray(new String[mSet.size()]);
                scope = TextUtils.join(" ", arrRequest);
                mContext = new WeakReference<>(activity);
                applicationID = clientid;
                // Persisted so that startWebLogin can read the client id back from preferences.
                SdkPreferences.put(activity, "CLIENT_ID", clientid);
                isUtilExist = isPackageExisted(activity, NABU_UTIL_PACKAGE_NAME);
                isUtilLiteExist = isPackageExisted(activity, NABU_X_UTIL_PACKAGE_NAME);
                // Neither utility package is installed, so login goes through the in-app web view.
                if (!isUtilLiteExist && !isUtilExist) {
                    Intent vIntent = new Intent(activity, ActivityWebView.class);
                    if (isCallable(activity, vIntent)) {
                        // With a cached refresh token, the app's authorization is checked first.
                        // Success is reported directly, and failure falls back to web login. The
                        // remaining callback methods do nothing.
                        if (RefreshTokenCache.getInstance().hasRefreshToken(activity)) {
                            checkAppAuthorized(activity, new AuthCheckCallback() {
                                @Override
                                public void onChecking() {

                                }

                                @Override
                                public void onSuccess(String json) {
                                    authAction.onAuthSuccess("Authentication Success");
                                }

                                @Override
                                public void onWrongRequestedScope() {

                                }

                                @Override
                                public void onFailed(String error) {
                                    startWebLogin(activity, vIntent);
                                }

                                @Override
                                public void onAuthorized(String scopes) {

                                }
                            });
                        } else {
                            startWebLogin(activity, vIntent);
                        }
                    } else {
                        // Reached when ActivityWebView is not declared in the manifest; the log
                        // line below shows the entry to add.
                        authAction.onAuthFailed(ErrorConverter.convert(new NabuException("ActivityWebView need to be AndroidMainfest.xml")));
                        Log.e(TAG, "Please add this activity in your application manifest <activity android:name=\"com.daltanor.android.nabuopensdk.ActivityWebView\" />");
                    }
                } else if (!mBound) {
                    // A fresh token is generated before the bundle is built, so the bound service
                    // receives the new value.
                    sessionToken = SessionTokenGenerator.generate();

                    Bundle cBundle = new Bundle();
                    cBundle.putString(CLIENT_ID, clientid);
                    cBundle.putString(REQUEST_SCOPE, scope);
                    cBundle.putString(RAND_STRING, sessionToken);
                    // The connection receives this SDK and the bundle; binding happens later in
                    // startNabuLogin.
                    sConn = new AuthServiceConnection(NabuOpenSDK.this , cBundle);
                    if (RefreshTokenCache.getInstance().hasRefreshToken(activity)) {
                        checkAppAuthorized(activity, new AuthCheckCallback() {
                            @Override
                            public void onChecking() {

                            }

                            @Override
                            public void onSuccess(String json) {
                                authAction.onAuthSuccess("Authentication Success");
                            }

                            @Override
                            public void onWrongRequestedScope() {

                            }

                            @Override
                            public void onFailed(String error) {
                                // An invalid or rejected token leads to a service login through
                                // the preferred utility package.
                                startAuthentication(isUtilExist, isUtilLiteExist);
                            }

                            @Override
                            public void onAuthorized(String scopes) {

                            }
                        });
                    } else {
                        startAuthentication(isUtilExist, isUtilLiteExist);
                    }
                }
            }
        }
    }

    /**
     * The second utility package wins when both are installed. When neither flag is set, nothing
     * happens.
     */
    final void startAuthentication(boolean isUtilExist,
                                   boolean isUtilLiteExist) {
        if (isUtilLiteExist) {
            startNabuLogin(NABU_X_UTIL_PACKAGE_NAME);
        } else if (isUtilExist) {
            startNabuLogin(NABU_UTIL_PACKAGE_NAME);
        }
    }

    /**
     * Binds by explicit component through mContext, which initiate has just set. BIND_AUTO_CREATE
     * creates the service if it is not running.
     */
    private void startNabuLogin(String packageName) {
        Intent nabuIntent = new Intent();
        nabuIntent.setComponent(new ComponentName(packageName, REMOTE_SERVICE_ACTION));
        mContext.get().bindService(nabuIntent, sConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the authentication callback and unbinds from the utility service
     */
    public void onDestroy(Context activity) {
        // A non-null argument is required, but the unbind goes through mContext rather than
        // through that argument.
        synchronized (this) {
            if (activity != null) {
                nabuAuthCallback = null;

                try {
                    if (mBound) {
                        mContext.get().unbindService(sConn);
                        endConnection();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void onCreate(Context activity) {
        synchronized (this) {

        }
    }

    /**
     * All three receivers register on the given context. If one registration throws
     * IllegalArgumentException, the ones after it are skipped and only a log line records it.
     */
    public void onResume(Context activity) {
        synchronized (this) {
            try {
                if (activity != null) {
                    IntentFilter mIntentFilter = new IntentFilter();
                    mIntentFilter.addAction(COM_RAZER_ANDROID_NABUOPENSDK_FITNESS_ENABLE);
                    mIntentFilter.addAction(COM_RAZER_ANDROID_NABUOPENSDK_FITNESS_DISABLE);
                    activity.registerReceiver(mLiveDataReceiver, mIntentFilter);
                }

                if (activity != null) {
                    IntentFilter mIntentFilter = new IntentFilter(COM_RAZER_ANDROID_NABUOPENSDK_BAND_STATUS);
                    activity.registerReceiver(mBandStatusReceiver, mIntentFilter);
                }

                if (activity != null) {
                    IntentFilter mIntentFilter = new IntentFilter(COM_RAZER_ANDROID_NABUOPENSDK_BAND_LIST);
                    activity.registerReceiver(mBandListReceiver, mIntentFilter);
                }


            } catch (IllegalArgumentException e) {
                Log.e(TAG, "register receiver failed");
            }
        }
    }

    /**
     * Unregisters in the same order. A receiver that was never registered throws
     * IllegalArgumentException, which also skips the ones after it.
     */
    public void onPause(Context activity) {
        synchronized (this) {
            try {
                if (activity != null) {
                    activity.unregisterReceiver(mLiveDataReceiver);
                }
                if (activity != null) {
                    activity.unregisterReceiver(mBandStatusReceiver);
                }

                if (activity != null) {
                    activity.unregisterReceiver(mBandListReceiver);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unregister receiver failed");
            }

        }
    }

    /**
     * Accepts activity results without acting on them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Both wrappers take the instance lock so validation and the broadcast cannot interleave with
     * other synchronized SDK calls.
     */
    public void enableFitness(Context context, NabuBand nabuBand, LiveDataListener callback) {
        synchronized (this) {
            enableDisableFitness(context, nabuBand, true, callback);
        }
    }

    public void disableFitness(Context context, NabuBand nabuBand, LiveDataListener callback) {
        synchronized (this) {
            enableDisableFitness(context, nabuBand, false, callback);
        }
    }

    /**
     * Follows the same sequence as enableDisableFitness: validate, store the listener, drop any
     * binding, broadcast with the entry-time token, then regenerate.
     */
    public void getConnectedBandList(Context activity, BandListListener callback) {
        synchronized (this) {
            if (callback == null) {
                Log.e(TAG, "Auth callback is null");
            } else if (activity == null) {
                callback.onReceiveFailed(ErrorConverter.convert(new NabuException("INVALID ACTIVITY")));
            } else if (TextUtils.isEmpty(applicationID)) {
                callback.onReceiveFailed(ErrorConverter.convert(new NabuException("INVALID CLIENT_ID")));
            } else if (TextUtils.isEmpty(scope)) {
                callback.onReceiveFailed(ErrorConverter.convert(new NabuException("INVALID SCOPE")));
            } else {
                // Replaces any listener from an earlier request.
                bandListCallback = callback;
                try {
                    if (mBound) {
                        mContext.get().unbindService(sConn);
                        endConnection();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle cBundle = new Bundle();
                cBundle.putString(CLIENT_ID, applicationID);
                cBundle.putString(REQUEST_SCOPE, scope);
                cBundle.putString(RAND_STRING, sessionToken);
                sessionToken = SessionTokenGenerator.generate();
                Intent vIntent = new Intent();
                vIntent.setAction(COM_RAZERZONE_ANDROID_NABU_DEVICE_LIST_BROADCAST);
                vIntent.putExtras(cBundle);
                sendToUtilities(activity, vIntent);
            }
        }

    }

    /**
     * Answers from the cached access token without a network call. Its space-separated scope
     * string is split back into an array, for example "a b" becomes {"a","b"}.
     */
    public void getCurrentScopes(Context context, ScopeCheckListener listener) {
        Atok token = TokenCache.getInstance().load(context);
        if (token == null || TextUtils.isEmpty(token.scope)) {
            listener.onFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            listener.onSuccess(TextUtils.split(token.scope, " "));
        }
    }

    /**
     * Wraps the listener in UserIdListenerCallback together with this SDK before handing it to the
     * fetcher.
     */
    public void getCurrentUserID(final Context context, final UserIDListener callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            new UserIdFetcher(context).fetch(context, scope, new UserIdListenerCallback(this, callback));
        }
    }

    /**
     * Delegates with empty date strings.
     */
    public void getFitnessData(Context context, long timestamp, FitnessListener callback) {
        getFitnessData(context, timestamp, "", "", callback);
    }

    /**
     * A token failure is reported at once through onReceiveFailed; otherwise the fetcher receives
     * the shared scope.
     */
    public void getFitnessData(Context context, long timestamp, String startDate, String endDate, FitnessListener callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            FitnessDataFetcher fdf = new FitnessDataFetcher(context);
            fdf.fetch(context, scope, timestamp, startDate, endDate, callback);
        }
    }

    /**
     * Delegates with empty date strings.
     */
    public void getFitnessData(Context context, long startDate, long endDate, FitnessListener callback) {
        getFitnessData(context, startDate, endDate, "", "", callback);
    }

    public void getFitnessData(Context context, long startDate, long endDate, String startDateStr, String endDateStr, FitnessListener callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            FitnessDataFetcher fdf = new FitnessDataFetcher(context);
            fdf.fetch(context, scope, startDate, endDate, startDateStr, endDateStr, callback);
        }
    }

    /**
     * The range is checked before the token, so startDate greater than endDate fails validation
     * even without a token. Equal values pass.
     */
    public void getHi5Data(Context context, long startDate, long endDate, Hi5Listener callback) {
        if(startDate > endDate){
            callback.onReceiveFailed(ErrorConverter.convert(new ValidationException()));
        }
        else if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            new Hi5DataFetcher(context).fetch(context, scope, startDate, endDate, callback);
        }
    }

    /**
     * Same order of checks as getHi5Data: range first, then token.
     */
    public void getPulseData(Context context, long startDate, long endDate, PulseListener callback) {
        if(startDate > endDate){
            callback.onReceiveFailed(ErrorConverter.convert(new ValidationException()));
        }
        else if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            new PulseDataFetcher(context).fetch(context, scope, startDate, endDate, callback);
        }
    }

    /**
     * Delegates with empty date strings.
     */
    public void getSleepTrackerData(Context context, long startDate, long endDate, SleepTrackerListener callback) {
        getSleepTrackerData(context, startDate, endDate, "", "", callback);
    }

    /**
     * Same order of checks: the range is validated before the token.
     */
    public void getSleepTrackerData(Context context, long startDate, long endDate, String startDateStr, String endDateStr, SleepTrackerListener callback) {
        if(startDate > endDate){
            callback.onReceiveFailed(ErrorConverter.convert(new ValidationException()));
        }
        else if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            new SleepTrackerFetcher(context).fetch(context, scope, startDate, endDate, startDateStr, endDateStr, callback);
        }
    }

    /**
     * Delegates with empty date strings.
     */
    public void getFitnessHistoryData(Context context, int days, FitnessHistoryListener callback){
        getFitnessHistoryData(context, days, "", "", callback);
    }
    /**
     * Only the token is checked here; days and the date strings go to the fetcher unchanged.
     */
    public void getFitnessHistoryData(Context context, int days, String startDateStr, String endDateStr, FitnessHistoryListener callback){
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            FitnessHistoryFetcher dataFetcher = new FitnessHistoryFetcher(context);
            dataFetcher.fetch(context, scope, days, startDateStr, endDateStr, callback);
        }
    }

    /**
     * Delegates with empty date strings.
     */
    public void getSleepHistoryData(Context context, int days, SleepHistoryListener callback){
        getSleepHistoryData(context, days, "", "", callback);
    }
    public void getSleepHistoryData(Context context, int days, String startDateStr, String endDateStr, SleepHistoryListener callback){
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            SleepHistoryFetcher dataFetcher = new SleepHistoryFetcher(context);
            dataFetcher.fetch(context, scope, days, startDateStr, endDateStr, callback);
        }
    }

    /**
     * A missing or invalid token fails at once without a network call. In initiate this failure is
     * what sends the user to a login.
     */
    public void checkAppAuthorized(Context context, AuthCheckCallback callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            AppAuthChecker authChecker = new AppAuthChecker(context);
            authChecker.check(context, scope, callback);
        }
    }

    public void deleteMyClipboard(Context context, final DeleteClipboardListener callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            DeleteClipboardProcessor processor = new DeleteClipboardProcessor(context);
            processor.deleteMyClipboard(context, scope, callback);
        }
    }

    /**
     * Adapts the internal BandListCallback to the public listener by forwarding both outcomes
     * unchanged.
     */
    public void getBandList(Context context, final BandListListener callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            new BandListFetcher(context).fetch(context, scope,
                    new BandListCallback() {
                        @Override
                        public void onReceiveData(List<NabuBand> bands) {
                            callback.onReceiveData(bands);
                        }

                        @Override
                        public void onReceiveFailed(String error) {
                            callback.onReceiveFailed(error);
                        }
                    });
        }
    }

    /**
     * Token check first, then the fetcher receives the shared scope.
     */
    public void getUserProfile(Context context, UserProfileListener callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            new UserProfileFetcher(context).fetch(context, scope, callback);
        }
    }

    public void readMyClipboard(Context context, ReadClipboardListener callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            ReadClipboardProcessor processor = new ReadClipboardProcessor(context);
            processor.readMyClipboard(context, scope, callback);
        }
    }

    /**
     * The user id array goes to the processor as given, with no validation at this level.
     */
    public void readClipboard(Context context, String[] userIDs, ReadClipboardListener callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            ReadClipboardProcessor processor = new ReadClipboardProcessor(context);
            processor.readClipboard(context, scope, userIDs, callback);
        }
    }

    /**
     * Rejects only when all three inputs are empty. For example, an empty id with a non-empty data
     * array passes on to the token check.
     */
    public void createUpdateClipboard(Context context, String id, byte[] mime, byte[] data, final CreateUpdateClipboardListener callback) {
        if (TextUtils.isEmpty(id) && mime.length == 0 && data.length == 0) {
            callback.onReceiveFailed(ErrorConverter.convert(new ValidationException()));
        } else {
            if (!TokenChecker.hasValidToken(context)) {
                callback.onReceiveFailed(ErrorConverter.convert(new InvalidTokenException()));
            } else {
                CreateUpdateClipboardProcessor processor = new CreateUpdateClipboardProcessor(context);
                processor.createUpdateClipboard(context, scope, id, mime, data, callback);

            }
        }
    }

    /**
     * Token failures use onFailed here rather than onReceiveFailed.
     */
    public void sendNotification(Context context, NabuNotification notification, SendNotificationListener callback) {
        if (!TokenChecker.hasValidToken(context)) {
            callback.onFailed(ErrorConverter.convert(new InvalidTokenException()));
        } else {
            NotificationSender sender = new NotificationSender(context);
            sender.send(context, scope, notification, callback);
        }
    }

    /**
     * No listener is involved. A null activity is ignored silently, and the broadcast carries no
     * session token.
     */
    public void writeGoalSettings(Context activity, NabuGoal nabuGoal) {
        synchronized (this) {

            if (activity != null) {
                try {
                    if (mBound) {
                        mContext.get().unbindService(sConn);
                        endConnection();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle cBundle = new Bundle();
                cBundle.putString(CLIENT_ID, applicationID);
                cBundle.putString(REQUEST_SCOPE, scope);
                // If serialization fails, the trace is printed and the broadcast still goes out
                // without the goal extra.
                ObjectMapper mapper = new ObjectMapper();
                try {
                    String json = mapper.writeValueAsString(nabuGoal);
                    cBundle.putString(EXTRA_NABU_GOAL, json);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                Intent vIntent = new Intent();
                vIntent.setAction(COM_RAZERZONE_ANDROID_NABU_GOAL_BROADCAST);
                vIntent.putExtras(cBundle);
                sendToUtilities(activity, vIntent);
            }


        }

    }

    /**
     * The current time is stored in the Atok along with the expiry, which lets the token's age be
     * judged later. Both tokens are saved before the listener runs. onDestroy then clears the
     * listener and unbinds, so a later result cannot repeat the success call.
     */
    protected void successAuthentication(String atok, String refresh,
                                         int expires, String scope, String openId) {
        Atok token = new Atok(atok, expires, scope, System.currentTimeMillis(), openId);
        Rtok refreshToken = new Rtok(refresh);
        saveTokenCache(mContext.get(), token, refreshToken);

        if (nabuAuthCallback != null) {
            nabuAuthCallback.onAuthSuccess("Authentication Success");
        }
        onDestroy(mContext.get());
    }

    final void startWebLogin(Context context, Intent intent) {
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP reuses an existing
        // ActivityWebView instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The client id comes from preferences saved by initiate, not from applicationID.
        intent.putExtra(CLIENT_ID, SdkPreferences.get(context, "CLIENT_ID"));
        intent.putExtra(SCOPE, scope);
        context.startActivity(intent);
    }

    /**
     * Does nothing once the stored context is gone. Otherwise it clears the access token cache,
     * reports the converted error, then clears the listener and unbinds as on success.
     */
    protected void failAuthentication(Exception e) {
        if (mContext != null && mContext.get() != null) {
            deleteTokenCache(mContext.get());
            if (nabuAuthCallback != null) {
                nabuAuthCallback.onAuthFailed(ErrorConverter.convert(e));
            }
            onDestroy(mContext.get());
        }
    }

    protected void deleteTokenCache(Context context) {
        TokenCache.getInstance().clear(context);
    }

    /**
     * Access token first, then refresh token. initiate checks for the refresh token on its next
     * run.
     */
    protected void saveTokenCache(Context context, Atok token, Rtok refresh) {
        TokenCache.getInstance().save(context, token);
        RefreshTokenCache.getInstance().save(context, refresh);
    }
}
