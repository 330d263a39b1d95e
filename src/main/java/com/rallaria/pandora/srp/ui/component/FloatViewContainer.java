/*
 * Hosts one content view in a FrameLayout and lets an optional FloatContainerListener see key,
 * touch and configuration events before the normal FrameLayout handling. setContentView replaces
 * any existing children. getWrappedChild treats child 0 as the content, and its bounds decide
 * whether an ACTION_DOWN counts as outside. A down outside sets isOutSide and calls
 * onTouchOutside, and the MOVE, UP and CANCEL events of that gesture are then consumed, so they
 * never reach the children. Without a listener, key and touch events go straight to FrameLayout.
 */
package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class FloatViewContainer extends FrameLayout {

	/**
	 * Callbacks for the container's owner; the two dispatch methods return true to mark an event
	 * consumed, which skips the container's own FrameLayout dispatch.
	 */
	public interface FloatContainerListener {
		void onConfigurationChanged(Configuration newConfig);

		boolean dispatchTouchEvent(MotionEvent ev);

		boolean dispatchKeyEvent(KeyEvent event);

		void onTouchOutside();
	}

	private FloatContainerListener mListener;

	/**
	 * Decided again on every ACTION_DOWN and kept until the next one; while it is true, MOVE, UP
	 * and CANCEL are consumed.
	 */
	private boolean isOutSide = false;

	public FloatViewContainer(Context context) {
		super(context);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// The listener gets the first chance, and normal view dispatch runs only when it returns
		// false.
		boolean consume = false;
		if (mListener != null) {
			consume = mListener.dispatchKeyEvent(event);

		}
		if (consume) {
			return consume;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Tests a point in container coordinates against the first child's box widened by 5 pixels,
	 * with the left and top limits fixed at -5. With no child, nothing counts as outside. Example:
	 * a child at x 0 that is 200 wide gives outside for x < -5 or x > 205.
	 */
	private boolean isOutOfBounds(int x, int y) {
		View window = getWrappedChild();
		if (window == null) {
			return false;
		}
		final int slop = 5;
		return (x < -slop) || (y < -slop)
				|| (x > (window.getX() + window.getWidth() + slop))
				|| (y > (window.getY() + window.getHeight() + slop));
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consume = false;
		if (mListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_OUTSIDE: {
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (isOutSide) {
					consume = true;
					Log.i("FloatViewContainer", "ACTION_MOVE=====");
				}
				break;

			}
			case MotionEvent.ACTION_DOWN: {
				// A press outside consumes the whole gesture. A press inside clears the flag and
				// calls onConfigurationChanged with a null configuration, so listener
				// implementations must accept null there.
				if (isOutOfBounds((int) ev.getX(), (int) ev.getY())) {
					isOutSide = true;
					mListener.onTouchOutside();
					Log.i("FloatViewContainer", "ACTION_DOWN=====");
					consume = true;
				} else {
					isOutSide = false;
					if (mListener != null) {
						mListener.onConfigurationChanged(null);

					}
				}
				break;

			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (isOutSide) {
					consume = true;
					Log.i("FloatViewContainer", "ACTION_UP=====");
				}
				break;
			}
			default: {
				break;
			}

			}

		}

		// The check short-circuits: when the switch already consumed the event, the listener's
		// dispatchTouchEvent is not called for it.
		if (consume || ((mListener!=null)&&mListener.dispatchTouchEvent(ev)))
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Forwards the change after FrameLayout has handled it, then asks for a redraw through
	 * postInvalidate.
	 */
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mListener != null) {
			mListener.onConfigurationChanged(newConfig);
		}
		postInvalidate();
	}

	@Override
	public Resources getResources() {
		return super.getResources();
	}

	public void setContentView(int layoutResID) {
		// Existing children are removed first, so the inflated layout becomes the content that
		// getWrappedChild returns.
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, this);
	}

	public void setContentView(View view) {
		// A view without layout params is made to fill the container; params it already has are
		// passed on unchanged.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		setContentView(view, params);
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Clearing the children first makes the added view child 0, the one used for the
		// outside-touch test.
		removeAllViews();
		addView(view, params);
	}

	public View getWrappedChild() {
		if (getChildCount() <= 0) {
			return null;
		}
		return getChildAt(0);
	}

	public void setFloatContainerListener(FloatContainerListener listener) {
		mListener = listener;
	}
}
