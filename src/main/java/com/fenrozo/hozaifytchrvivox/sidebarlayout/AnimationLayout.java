package com.fenrozo.hozaifytchrvivox.sidebarlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenrozo.hozaifytchrvivox.R;

/**
 * Holds a sidebar (R.id.animation_layout_sidebar) and the content
 * (R.id.animation_layout_content). Closed, the content covers the whole layout; opening slides
 * the content to the left and shows the sidebar at the right edge.
 */
public class AnimationLayout extends ViewGroup {

	public static final int DURATION = 300;

	public interface Listener {
		public void onSidebarOpened();

		public void onSidebarClosed();

		/**
		 * Called when the content is touched while the sidebar is open; true consumes the touch.
		 */
		public boolean onContentTouchedWhenOpening();
	}

	private View mSidebar;
	private View mContent;
	private boolean mOpened = false;
	private Listener mListener;

	public AnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSidebar = findViewById(R.id.animation_layout_sidebar);
		mContent = findViewById(R.id.animation_layout_content);
		mSidebar.setVisibility(View.INVISIBLE);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * True while the sidebar is open or opening.
	 */
	public boolean isOpening() {
		return mOpened;
	}

	public void toggleSidebar() {
		if (mOpened) {
			closeSidebar();
		} else {
			mOpened = true;
			mSidebar.setVisibility(View.VISIBLE);
			slideContent(-mSidebar.getWidth());
		}
	}

	public void closeSidebar() {
		if (mOpened) {
			mOpened = false;
			slideContent(0);
		}
	}

	private void slideContent(float x) {
		final boolean opened = mOpened;
		mContent.animate().translationX(x).setDuration(DURATION).withEndAction(new Runnable() {
			public void run() {
				if (!opened) {
					mSidebar.setVisibility(View.INVISIBLE);
				}
				if (mListener != null) {
					if (opened) {
						mListener.onSidebarOpened();
					} else {
						mListener.onSidebarClosed();
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mSidebar.layout(width - mSidebar.getMeasuredWidth(), 0, width, height);
		mContent.layout(0, 0, width, height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// a touch on the part of the content still in view, while the sidebar is open
		if (mOpened && mListener != null && event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getX() < mContent.getRight() + mContent.getTranslationX()) {
			return mListener.onContentTouchedWhenOpening();
		}
		return false;
	}
}
