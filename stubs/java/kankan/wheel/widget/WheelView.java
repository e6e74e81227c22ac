/*
 * Stand-in for the wheel widget library's WheelView, which no package registry serves. It draws
 * its adapter's items in rows around the current one, keeps the current item, lets a vertical drag
 * or a tap on a row change it, and tells its changing and scrolling listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter = null;
	private int currentItem = 0;
	private int visibleItems = 5;
	private float lastY;
	private boolean dragged;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectionPaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
		selectionPaint.setColor(0xFF1F5F8B);
		setBackgroundColor(0xFF263238);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		currentItem = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// An index past either end is clamped to the first or last item here, while the library's
		// non-cyclic wheel ignores it and keeps the current item.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float rowHeight() {
		return Math.max(1f, (float) getHeight() / visibleItems);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float row = rowHeight();
		int middle = visibleItems / 2;
		canvas.drawRect(0, middle * row, getWidth(), (middle + 1) * row, selectionPaint);
		for (int i = 0; i < visibleItems; i++) {
			int index = currentItem - middle + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				float baseline = i * row + (row + textPaint.getTextSize()) / 2;
				canvas.drawText(adapter.getItemText(index).toString(), 16, baseline, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = false;
			// Start is reported on touch down here; the library reports it on the first drag
			// movement.
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int rows = (int) ((lastY - event.getY()) / rowHeight());
			if (rows != 0) {
				dragged = true;
				lastY -= rows * rowHeight();
				setCurrentItem(currentItem + rows);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				setCurrentItem(currentItem + (int) (event.getY() / rowHeight()) - visibleItems / 2);
			}
			// falls through: the scroll ends either way
		case MotionEvent.ACTION_CANCEL:
			// Finish is reported as soon as the finger lifts, while the library waits until its
			// fling and settling animation ends.
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
