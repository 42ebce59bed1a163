/*
 * A vertical picker showing VISIBLE_ITEMS rows around currentItem, each twice TEXT_SIZE high. The
 * row nearest the middle is drawn in the selected style between two lines. Dragging changes
 * scrollingOffset, and doScroll turns each full row of offset into a step of currentItem; justify
 * snaps to the nearest row on release. Every change goes through setCurrentItem, which notifies
 * the listeners, so they hear each row passed during a drag, not only the last.
 */
package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.u6u.merchant.bargain.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：显示适配器的若干项，中间一项为当前选中项。上下拖动改变当前项，
 * 每次改变都通知 OnWheelChangedListener；松手时停在最近的一项上，点击上下的某项则直接选中它。
 */
public class WheelView extends View {

	/** 可见的项数（奇数，中间一项为选中项） */
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小（像素），调用者可按屏幕密度修改 */
	public int TEXT_SIZE;

	private WheelAdapter adapter = null;
	private int currentItem = 0;

	private TextPaint itemPaint;
	private TextPaint valuePaint;
	private Paint linePaint;

	/** 拖动中当前项偏离中间位置的像素 */
	private int scrollingOffset = 0;
	private float lastTouchY;
	private float downTouchY;
	private boolean isScrollingPerformed = false;
	private int touchSlop;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onMeasure and onDraw read TEXT_SIZE each time, so a changed value takes effect on the
		// next layout and draw.
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				context.getResources().getDisplayMetrics());
		touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				context.getResources().getDisplayMetrics());

		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(context.getResources().getColor(R.color.light_font_color));

		valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		valuePaint.setColor(context.getResources().getColor(R.color.green_color));

		linePaint = new Paint();
		linePaint.setColor(context.getResources().getColor(R.color.divider_color));
		linePaint.setStrokeWidth(Math.max(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				context.getResources().getDisplayMetrics())));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Resets the drag offset and asks for layout, because the width depends on the adapter's
		// maximum length; currentItem is left as it was.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；超出适配器范围的位置被忽略，位置有变化时通知监听器
	 */
	public void setCurrentItem(int index) {
		// justify relies on this at the ends: a step before 0 or past the last item is ignored.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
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

	/** 一项的高度：文字大小的两倍 */
	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Allows TEXT_SIZE per character of the longest item (at least 2) plus one TEXT_SIZE of
		// margin. With TEXT_SIZE 30 and length 4 that is 150 px plus padding; the height is 5 rows
		// of 60, 300 px plus padding.
		int maxLength = adapter != null ? Math.max(adapter.getMaximumLength(), 2) : 2;
		int width = maxLength * TEXT_SIZE + getPaddingLeft() + getPaddingRight() + TEXT_SIZE;
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;

		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Negating half of ascent plus descent moves the baseline so the text is centred
		// vertically on y.
		float baselineShift = -(fm.ascent + fm.descent) / 2;

		if (adapter != null) {
			// half is 3 for 5 visible rows, so one extra row on each side is drawn and rows
			// sliding in during a drag are already there. Rows for which the adapter returns null
			// are skipped.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = -half; i <= half; i++) {
				String text = adapter.getItem(currentItem + i);
				if (text == null) {
					continue;
				}
				// The drag offset shifts every row, so the selected style moves to whichever row
				// lies within half a row of the centre.
				float y = centerY + i * itemHeight + scrollingOffset;
				// 离中间最近的一项用选中样式
				boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
				canvas.drawText(text, centerX, y + baselineShift, selected ? valuePaint : itemPaint);
			}
		}

		// 选中区域上下两条分隔线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = downTouchY = event.getY();
			isScrollingPerformed = false;
			if (getParent() != null) {
				// Keeps parents such as a ScrollView from taking over the gesture once the wheel
				// is pressed.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed && Math.abs(event.getY() - downTouchY) > touchSlop) {
				isScrollingPerformed = true;
			}
			if (isScrollingPerformed) {
				doScroll((int) (event.getY() - lastTouchY));
				lastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isScrollingPerformed) {
				justify();
			} else {
				// 点击：选中被点的那一项
				int items = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
				// Counts rows from the centre, rounded: in a 300 px view with 60 px rows, a tap at
				// y 200 gives 50 / 60 ≈ 0.83, so one row down, kept within the list.
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + items)));
			}
			isScrollingPerformed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			justify();
			isScrollingPerformed = false;
			break;
		}
		return true;
	}

	/**
	 * 拖动 delta 像素：每越过一项的高度，当前项前进或后退一项；两端不能再拖过去
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole rows move the item and the
		// remainder stays as offset; a positive offset (finger moving down) moves toward earlier
		// items.
		int count = scrollingOffset / itemHeight;
		// Example with 60 px rows: currentItem 5 and offset 130 give count 2 and pos 3, leaving
		// offset 130 - 120 = 10.
		int pos = currentItem - count;
		int last = adapter.getItemsCount() - 1;
		// At the start: currentItem 1 and offset 130 give count 2 and pos -1. That is clamped to
		// pos 0 with count 1, leaving offset 70, which the check below then sets to zero.
		if (pos < 0) {
			pos = 0;
			count = currentItem;
		} else if (pos > last) {
			pos = last;
			count = currentItem - last;
		}
		scrollingOffset -= count * itemHeight;
		setCurrentItem(pos);
		// 到了两端时不留超出的偏移
		if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == last && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * 松手后停到最近的一项上
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		// More than half a row past the centre selects the neighbour it moved toward; otherwise
		// the wheel returns to the current row.
		if (scrollingOffset > itemHeight / 2) {
			setCurrentItem(currentItem - 1);
		} else if (scrollingOffset < -itemHeight / 2) {
			setCurrentItem(currentItem + 1);
		}
		scrollingOffset = 0;
		invalidate();
	}
}
