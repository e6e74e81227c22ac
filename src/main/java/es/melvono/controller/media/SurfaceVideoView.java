package es.melvono.controller.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface the TV player draws its MediaPlayer on; declared in the TV video layout.
 */
public class SurfaceVideoView extends SurfaceView {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
