/*
 * Stand-in for the nend native ad SDK, which no registry here serves and whose ad service is not
 * rebuilt: only the members the app calls. It has no ad to give.
 */
package net.nend.android;

import android.view.View;

public class NendAdNativeViewHolder {

	final View view;

	NendAdNativeViewHolder(View view) {
		this.view = view;
	}
}
