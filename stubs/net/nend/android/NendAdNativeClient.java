/*
 * Stand-in for the nend native ad SDK, which no registry here serves and whose ad service is not
 * rebuilt: only the members the app calls. It has no ad to give.
 */
package net.nend.android;

import android.content.Context;

public class NendAdNativeClient {

	private NendAdNativeListListener listener;

	public NendAdNativeClient(Context context, int spotId, String apiKey) {
	}

	public void setListener(NendAdNativeListListener listener) {
		this.listener = listener;
	}

	/** Answers every request as the service does when it has no ad for the spot. */
	public void loadAd(NendAdNativeViewHolder holder, int position) {
		if (listener != null) {
			listener.onReceiveAd(null, position, holder.view, NendError.FAILED_AD_REQUEST);
		}
	}

	public enum NendError {
		FAILED_AD_REQUEST("no ad to give"),
		EXCESSIVE_AD_CALLS("too many ad calls");

		private final String message;

		NendError(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
