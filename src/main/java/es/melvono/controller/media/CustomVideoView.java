package es.melvono.controller.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view of the movies player page; declared in its layout.
 */
public class CustomVideoView extends VideoView {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
