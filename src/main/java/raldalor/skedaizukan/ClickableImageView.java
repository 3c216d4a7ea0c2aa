/*
 * Makes the image clickable as soon as it is built, so layouts that inflate it need no clickable
 * attribute for it to take taps.
 */
package raldalor.skedaizukan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * メインメニューのタッチできる画像
 */
public class ClickableImageView extends ImageView {

	public ClickableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}
