/*
 * Stand-in for the wheel widget library's listener, which no package registry serves: told when
 * the wheel's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
