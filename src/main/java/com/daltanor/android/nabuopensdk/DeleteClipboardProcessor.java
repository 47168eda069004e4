package com.daltanor.android.nabuopensdk;

import android.content.Context;

import com.daltanor.android.nabuopensdk.interfaces.DeleteClipboardListener;

/**
 * Deletes the user's clipboard, fetching a token first when none is valid.
 */
public class DeleteClipboardProcessor extends RequestServer{

	protected DeleteClipboardProcessor(Context context) {
		super(context);
	}

	/**
	 * Delete request.
	 *
	 * @param context
	 *            the context
	 * @param listener
	 *            the listener
	 */
	final void deleteRequest(Context context, final DeleteClipboardListener listener) { //NOSONAR
		DeleteClipboardRequest mReq = new DeleteClipboardRequest(context, listener);
		// Runs asynchronously; the result reaches the listener later.
		ContextHolder.getInstance().requestQueue.add(mReq);
	}

	/**
	 * Delete my clipboard.
	 *
	 * @param context
	 *            The context.
	 * @param scope
	 *            The requested scope.
	 * @param listener
	 *            The listener.
	 */
	protected void deleteMyClipboard(final Context context, final String scope,
			final DeleteClipboardListener listener) {

		// Without a valid token the delete waits for the token fetch, and a fetch failure is
		// passed to the listener with nothing deleted.
		if (TokenCache.hasValidToken(context)) {
			deleteRequest(context, listener);
		}else{
			// Invalid access token. update the access token.
			AccessTokenRequester.getUserId(
					context,
					scope,
					new UserIdCallback() {
						@Override
						public final void onSuccess(Atok atok) {
							deleteRequest(context, listener);
						}
						@Override
						public final void onFailure(String error) {
							listener.onReceiveFailed(error);
						}
	
					});
		}

	}
	
}
