/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves and whose ad service is
 * not rebuilt: only the members the app calls. It has no ad to give and never calls back.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Root of the native ad row (layout ad_unified). */
public class UnifiedNativeAdView extends FrameLayout {

	public UnifiedNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNativeAd(UnifiedNativeAd ad) {
	}
}
