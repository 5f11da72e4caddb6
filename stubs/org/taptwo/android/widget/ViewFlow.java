// Replacement (stand-in) for the ViewFlow widget (org.taptwo.android.widget.ViewFlow): own code, only what the app calls.
// Shows one adapter item at full size; a horizontal fling or the auto-flow timer moves on, wrapping at the ends.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private static final long FLOW_DELAY = 3000;

	private Adapter adapter;
	private View child;
	private int position;
	private int flingStep;
	private ViewSwitchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GestureDetector detector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			show(position, false);
		}

		@Override
		public void onInvalidated() {
			show(position, false);
		}
	};

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (adapter != null && adapter.getCount() > 0) {
				show(position + 1, true);
			}
			handler.postDelayed(this, FLOW_DELAY);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				flingStep = velocityX < 0 ? 1 : -1;
				return true;
			}
		});
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		child = null;
		show(0, false);
	}

	@Override
	public View getSelectedView() {
		return child;
	}

	@Override
	public int getSelectedItemPosition() {
		return position;
	}

	@Override
	public void setSelection(int position) {
		show(position, true);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.listener = listener;
	}

	public void startAutoFlowTimer() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, FLOW_DELAY);
	}

	public void stopAutoFlowTimer() {
		handler.removeCallbacks(tick);
	}

	/**
	 * Replaces the single child at once with no scroll animation and holds no neighbouring views,
	 * unlike ViewFlow, which scrolls between screens and keeps a buffer of views on each side.
	 */
	private void show(int target, boolean notify) {
		int count = adapter == null ? 0 : adapter.getCount();
		View old = child;
		removeAllViewsInLayout();
		child = null;
		position = target < 0 ? Math.max(count - 1, 0) : target >= count ? 0 : target;
		if (count > 0) {
			child = adapter.getView(position, old, this);
			addViewInLayout(child, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
		if (notify && child != null && listener != null) {
			listener.onSwitched(child, position);
		}
	}

	/**
	 * Only a fling changes the item; the shown view does not follow a drag, unlike ViewFlow, which
	 * scrolls with the finger and snaps to the nearest screen when it is released.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flung = detector.onTouchEvent(ev);
		if (flung) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		super.dispatchTouchEvent(ev);
		if (flung) {
			show(position + flingStep, true);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (child != null) {
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (child != null) {
			child.layout(0, 0, right - left, bottom - top);
		}
	}
}
