/*
 * Stand-in for the wheel widget library's array adapter, which no package registry serves: the
 * items a WheelView shows, as text.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An out-of-range index throws here, but the library returns null.
		return String.valueOf(items[index]);
	}
}
