/*
 * Stand-in for the nend native ad SDK, which no registry here serves and whose ad service is not
 * rebuilt: only the members the app calls. It has no ad to give.
 */
package net.nend.android;

import android.view.View;

public class NendAdNativeViewBinder {

	public NendAdNativeViewHolder createViewHolder(View view) {
		return new NendAdNativeViewHolder(view);
	}

	public static class Builder {
		public Builder adImageId(int id) {
			return this;
		}

		public Builder titleId(int id) {
			return this;
		}

		public Builder promotionNameId(int id) {
			return this;
		}

		public Builder prId(int id, NendAdNative.AdvertisingExplicitly explicitly) {
			return this;
		}

		public NendAdNativeViewBinder build() {
			return new NendAdNativeViewBinder();
		}
	}
}
