package com.daltanor.android.nabuopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltanor.android.nabuopensdk.interfaces.FitnessListener;
import com.daltanor.android.nabuopensdk.interfaces.UserIDListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudDataTest extends CloudTestBase {

    @Test
    public void userIdComesFromTheCloud() throws Exception {
        signedIn("A1", 3600);
        Call<UserIDListener> call = listener(UserIDListener.class);
        sdk.getCurrentUserID(app, call.listener);
        assertEquals("onReceiveData", call.await().method);
        assertEquals("u1", call.arg());
    }

    @Test
    public void fitnessSinceATime() throws Exception {
        signedIn("A1", 3600);
        Call<FitnessListener> call = listener(FitnessListener.class);
        sdk.getFitnessData(app, NOW - 5 * DAY, call.listener);
        assertEquals("onReceiveData", call.await().method);
        assertTrue(call.arg().toString(), call.arg().toString().contains("\"steps\":200"));
    }
}
