package com.daltanor.android.nabuopensdk;

import android.content.Context;
import android.util.Base64;

import com.daltanor.android.nabuopensdk.interfaces.CreateUpdateClipboardListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a clipboard message with private and public data, skipping requests whose data checkCache
 * reports as already sent.
 */
public class CreateUpdateClipboardProcessor extends RequestServer {

	ClipboardCache cache = new ClipboardCache();

	/**
	 * Instantiates a new request server.
	 *
	 * @param context
	 *            the context
	 */
	protected CreateUpdateClipboardProcessor(Context context) {
		super(context);
	}

	/**
	 * Request create update clipboard.
	 *
	 * @param context
	 *            the context
	 * @param message
	 *            the message
	 * @param privateData
	 *            the private data
	 * @param publicData
	 *            the public data
	 * @param listener
	 *            the listener
	 */
	final void createUpdateRequest(Context context, String message, String privateData, String publicData,
			CreateUpdateClipboardListener listener) {

		JSONObject jsonObject = new JSONObject();
		try {
			// String.valueOf turns a null into the text "null" instead of dropping the key.
			jsonObject.put("message", String.valueOf(message));
			jsonObject.put("private_data", String.valueOf(privateData));
			jsonObject.put("public_data", String.valueOf(publicData));
		} catch (JSONException e) {
			listener.onReceiveFailed(e.toString());
			return;
		}

		CreateUpdateClipboardRequest mReq = new CreateUpdateClipboardRequest(context, jsonObject, listener);
		// Queued on the shared queue; the listener hears the outcome later on the request's
		// callback.
		ContextHolder.getInstance().requestQueue.add(mReq);
	}

	/**
	 * Create update clipboard.
	 *
	 * @param context
	 *            The context.
	 * @param scope
	 *            The requested scope.
	 * @param message
	 *            The message.
	 * @param privateData
	 *            The private data.
	 * @param publicData
	 *            The public data.
	 * @param listener
	 *            The listener.
	 */
	protected void createUpdateClipboard(final Context context, final String scope,
			String message, byte[] privateData, byte[] publicData,
			final CreateUpdateClipboardListener listener) {

		// Both arrays must not be null; URL_SAFE swaps '+' and '/' for '-' and '_' but still pads
		// and wraps long output in lines.
		final String privateData_param = Base64.encodeToString(privateData,Base64.URL_SAFE);
		final String publicData_param = Base64.encodeToString(publicData,Base64.URL_SAFE);
		
		// A true result ends with onReceiveData and no network request at all.
		boolean isDataUnchanged = cache.checkCache(message, privateData_param, publicData_param);
		
		if(isDataUnchanged){
			//data same as cache
			listener.onReceiveData();
		}else{
	
			// A valid token sends at once; otherwise the user ID and token are fetched first and
			// the request goes out only from onSuccess.
			if (TokenCache.hasValidToken(context)) {
				createUpdateRequest(context, message, privateData_param, publicData_param,
						listener);
			}else{
				AccessTokenRequester.getUserId(
						context,
						scope,
						new UserIdCallback() {
		
							public final void onSuccess(Atok atok) {
								createUpdateRequest(context, message, privateData_param, publicData_param, listener);
							}
		
							public final void onFailure(String error) {
								// Nothing is sent when the token fetch fails.
								listener.onReceiveFailed(error);
							}
							
						});
			}
		}
	}

}
