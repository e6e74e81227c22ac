/*
 * Stand-in for the wheel widget library's listener, which no package registry serves: told when
 * a touch starts and stops scrolling the wheel.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
