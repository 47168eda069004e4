/*
 * Gives each test a new cloud server filled from a JSON template, an SDK made afresh and pointed
 * at that server, and helpers to cache tokens and record listener calls. The template's two record
 * times are filled in from NOW before the server starts. The access and refresh tokens in its
 * single grant are the ones signedIn caches. Listeners are dynamic proxies, and Call polls the
 * main looper, where the SDK's answers arrive, until enough calls are recorded.
 */
package com.daltanor.android.nabuopensdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import cloud.CloudService;

/**
 * Runs each test against a fresh SDK and a cloud stand-in loaded with the data below, where u1 has
 * granted app1 the fitness scope. Times are milliseconds before now.
 */
public abstract class CloudTestBase {

    /**
     * Taken once when the class loads, so all tests in a run share one now and the record times
     * stay fixed relative to it.
     */
    static final long NOW = System.currentTimeMillis();
    static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The %1$d slots get ten days before NOW and the %2$d slots one day before; the hi5 and pulse
     * times are fixed small numbers.
     */
    private static final String DATA = """
            {"users": {
              "u1": {"profile": {"name": "Ann"}, "clipboard": {"message": "m1", "private_data": "p1", "public_data": "s1"}},
              "u2": {"profile": {"name": "Bob"}, "clipboard": {"message": "m2", "private_data": "p2", "public_data": "s2"}}},
             "grants": [{"open_id": "u1", "client_id": "app1", "scope": "fitness", "access_token": "A1", "refresh_token": "R1"}],
             "bands": [{"open_id": "u1", "band_id": "b1", "model": "X", "name": "Ann's", "serial_number": "S1", "last_data_time": 7},
                       {"open_id": "u2", "band_id": "b2", "model": "X", "name": "Bob's", "serial_number": "S2"}],
             "fitness": [{"open_id": "u1", "timestamp": %1$d, "date": "2026-01-01", "steps": 100},
                         {"open_id": "u1", "timestamp": %2$d, "date": "2026-01-02", "steps": 200},
                         {"open_id": "u2", "timestamp": %2$d, "date": "2026-01-02", "steps": 300}],
             "sleep": [{"open_id": "u1", "timestamp": %1$d, "date": "2026-01-01", "minutes": 400},
                       {"open_id": "u1", "timestamp": %2$d, "date": "2026-01-02", "minutes": 500}],
             "hi5": [{"open_id": "u1", "timestamp": 1000, "with": "u2"}, {"open_id": "u1", "timestamp": 3000, "with": "u3"}],
             "pulse": [{"open_id": "u1", "timestamp": 1000, "bpm": 60}, {"open_id": "u1", "timestamp": 3000, "bpm": 90}]}
            """;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app = RuntimeEnvironment.getApplication();
    CloudService cloud;
    NabuOpenSDK sdk;

    @Before
    public void startCloud() throws Exception {
        File data = folder.newFile("cloud.json");
        Files.writeString(data.toPath(), String.format(DATA, NOW - 10 * DAY, NOW - DAY));
        cloud = new CloudService(data, 0);
        SdkPreferences.put(app, SdkPreferences.API_URL, cloud.url());
        // The scope and application id are static, so they are reset here; otherwise one test's
        // sign-in would carry into the next.
        NabuOpenSDK.scope = null;
        NabuOpenSDK.applicationID = "";
        sdk = newSdk();
    }

    /**
     * Forgets the SDK, as a new process would, and makes it again.
     */
    NabuOpenSDK newSdk() throws ReflectiveOperationException {
        Field instance = NabuOpenSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A queue left from an earlier SDK is stopped and dropped, so requests it still holds
        // don't run during the new test.
        if (ContextHolder.getInstance().requestQueue != null) {
            ContextHolder.getInstance().requestQueue.stop();
            ContextHolder.getInstance().requestQueue = null;
        }
        return NabuOpenSDK.getInstance(app);
    }

    @After
    public void stopCloud() {
        ContextHolder.getInstance().requestQueue.stop();
        cloud.stop();
    }

    /**
     * Caches u1's tokens as a sign-in for app1 would, the access token expiring in expiresIn seconds.
     */
    void signedIn(String accessToken, int expiresIn) {
        NabuOpenSDK.applicationID = "app1";
        NabuOpenSDK.scope = "fitness";
        SdkPreferences.put(app, "CLIENT_ID", "app1");
        // The time stamp is now, so an expiresIn of 3600 gives a valid token and -1 an expired
        // one. R1 is the refresh token the grant knows.
        sdk.saveTokenCache(app, new Atok(accessToken, expiresIn, "fitness", System.currentTimeMillis(), "u1"), new Rtok("R1"));
    }

    /**
     * A listener of the given type that keeps its calls.
     */
    static <T> Call<T> listener(Class<T> type) {
        Call<T> call = new Call<>();
        call.listener = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Methods with no parameters get an empty array instead of null, so args never holds
            // null.
            call.args.add(args == null ? new Object[0] : args);
            call.methods.add(method.getName());
            // Returning null suits the listener interfaces here, whose methods are all void.
            return null;
        }));
        return call;
    }

    /**
     * Runs a job with a new listener of the given type.
     */
    static <T> Call<T> call(Class<T> type, Consumer<T> job) {
        Call<T> call = listener(type);
        job.accept(call.listener);
        return call;
    }

    static class Call<T> {
        T listener;
        /**
         * The lists are copy-on-write because the proxy can record calls on another thread while
         * the test reads them.
         */
        final List<String> methods = new CopyOnWriteArrayList<>();
        final List<Object[]> args = new CopyOnWriteArrayList<>();

        /**
         * Runs the main looper, where the cloud's answers arrive, until the listener has had its calls.
         */
        Call<T> await(int calls) throws InterruptedException {
            // At most 1000 rounds, each idling the main looper and then sleeping 10 ms, give
            // answers roughly ten seconds to arrive before the assertion fails.
            for (int i = 0; i < 1000 && methods.size() < calls; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("listener calls: " + methods, methods.size() >= calls);
            return this;
        }

        Call<T> await() throws InterruptedException {
            return await(1);
        }

        String method() {
            // Returns null when no call has happened yet; tests use this to show that the listener
            // was not called.
            return methods.isEmpty() ? null : methods.get(methods.size() - 1);
        }

        Object arg() {
            // Returns the first argument of the latest call; it throws if there was no call or the
            // call had no arguments.
            return args.get(args.size() - 1)[0];
        }
    }
}
