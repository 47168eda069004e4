package com.daltanor.android.nabuopensdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.daltanor.android.nabuopensdk.interfaces.CreateUpdateClipboardListener;
import com.daltanor.android.nabuopensdk.interfaces.DeleteClipboardListener;
import com.daltanor.android.nabuopensdk.interfaces.ReadClipboardListener;
import com.daltanor.android.nabuopensdk.interfaces.ScopeCheckListener;
import com.daltanor.android.nabuopensdk.interfaces.SendNotificationListener;
import com.daltanor.android.nabuopensdk.interfaces.UserIDListener;
import com.daltanor.android.nabuopensdk.interfaces.UserProfileListener;
import com.daltanor.android.nabuopensdk.models.NabuNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's id and scopes, clipboards and notifications, and the tokens they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends CloudTestBase {

    private String readMyClipboard() throws InterruptedException {
        Call<ReadClipboardListener> call = listener(ReadClipboardListener.class);
        sdk.readMyClipboard(app, call.listener);
        assertEquals("onReceiveData", call.await().method());
        return (String) call.arg();
    }

    @Test
    public void scopesOfTheCachedToken() {
        signedIn("A1", 3600);
        Call<ScopeCheckListener> call = listener(ScopeCheckListener.class);
        sdk.getCurrentScopes(app, call.listener);
        assertArrayEquals(new String[]{"fitness"}, (String[]) call.arg());
    }

    @Test
    public void userIdComesFromTheCloud() throws Exception {
        signedIn("A1", 3600);
        Call<UserIDListener> call = listener(UserIDListener.class);
        sdk.getCurrentUserID(app, call.listener);
        assertEquals("u1", call.await().arg());
    }

    @Test
    public void noTokenIsRefused() {
        Call<ScopeCheckListener> scopes = listener(ScopeCheckListener.class);
        sdk.getCurrentScopes(app, scopes.listener);
        assertEquals("INVALID TOKEN", scopes.arg());
        Call<UserIDListener> userId = listener(UserIDListener.class);
        sdk.getCurrentUserID(app, userId.listener);
        assertEquals("INVALID TOKEN", userId.arg());
    }

    @Test
    public void expiredTokenIsRefreshedFirst() throws Exception {
        signedIn("expired", -1);
        assertFalse(TokenCache.hasValidToken(app));
        assertTrue(TokenChecker.hasValidToken(app));
        Call<UserProfileListener> call = listener(UserProfileListener.class);
        sdk.getUserProfile(app, call.listener);
        assertEquals("{\"name\":\"Ann\"}", call.await().arg());
        assertTrue(TokenCache.hasValidToken(app));
        assertNotEquals("expired", TokenCache.getInstance().load(app).accessToken);
    }

    @Test
    public void refusedRefreshSendsNothing() throws Exception {
        signedIn("expired", -1);
        SdkPreferences.put(app, RefreshTokenCache.KEY, "unknown");
        Call<CreateUpdateClipboardListener> call = listener(CreateUpdateClipboardListener.class);
        sdk.createUpdateClipboard(app, "refused", new byte[]{1}, new byte[]{2}, call.listener);
        assertEquals("onReceiveFailed", call.await().method());
        assertEquals("HTTP 400: {\"error\":\"invalid_grant\"}", call.arg());
        signedIn("A1", 3600);
        assertTrue(readMyClipboard().contains("\"message\":\"m1\""));
    }

    @Test
    public void ownAndOthersClipboards() throws Exception {
        signedIn("A1", 3600);
        assertEquals("{\"message\":\"m1\",\"private_data\":\"p1\",\"public_data\":\"s1\"}", readMyClipboard());
        Call<ReadClipboardListener> call = listener(ReadClipboardListener.class);
        sdk.readClipboard(app, new String[]{"u2", "nobody"}, call.listener);
        assertEquals("[{\"open_id\":\"u2\",\"public_data\":\"s2\"}]", call.await().arg());
    }

    @Test
    public void clipboardIsStoredAndSentOnceWhileUnchanged() throws Exception {
        signedIn("A1", 3600);
        Call<CreateUpdateClipboardListener> call = listener(CreateUpdateClipboardListener.class);
        sdk.createUpdateClipboard(app, "hello", new byte[]{1}, new byte[]{2}, call.listener);
        assertEquals("onReceiveData", call.await().method());
        assertEquals("{\"message\":\"hello\",\"private_data\":\"AQ==\\n\",\"public_data\":\"Ag==\\n\"}", readMyClipboard());
        cloud.stop();
        Call<CreateUpdateClipboardListener> again = listener(CreateUpdateClipboardListener.class);
        sdk.createUpdateClipboard(app, "hello", new byte[]{1}, new byte[]{2}, again.listener);
        assertEquals("onReceiveData", again.method());
    }

    @Test
    public void emptyClipboardIsRefused() {
        signedIn("A1", 3600);
        Call<CreateUpdateClipboardListener> call = listener(CreateUpdateClipboardListener.class);
        sdk.createUpdateClipboard(app, "", new byte[0], new byte[0], call.listener);
        assertEquals("INVALID INPUT", call.arg());
    }

    @Test
    public void clipboardIsDeleted() throws Exception {
        signedIn("A1", 3600);
        Call<DeleteClipboardListener> call = listener(DeleteClipboardListener.class);
        sdk.deleteMyClipboard(app, call.listener);
        assertEquals("{\"deleted\":true}", call.await().arg());
        assertEquals("null", readMyClipboard());
    }

    @Test
    public void notificationIsStored() throws Exception {
        signedIn("A1", 3600);
        NabuNotification notification = new NabuNotification();
        notification.title = "Drink";
        notification.message = "250 ml";
        Call<SendNotificationListener> call = listener(SendNotificationListener.class);
        sdk.sendNotification(app, notification, call.listener);
        assertEquals("onSuccess", call.await().method());
        assertEquals("{\"title\":\"Drink\",\"message\":\"250 ml\",\"id\":1,\"open_id\":\"u1\"}", call.arg());
    }
}
