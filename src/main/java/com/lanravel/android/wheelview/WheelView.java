/*
 * Draws a vertical wheel of the adapter's item texts and turns it by touch. The adapter supplies
 * the item count, the texts and the text size, and onMeasure, onDraw and onTouchEvent all derive
 * the item height from that size. onTouchEvent turns drag distance into whole-item steps through
 * setCurrentItem, which clamps the index and calls every registered listener. The field offset
 * carries the leftover part of a drag between move events and is read by onDraw; it is reset on
 * down, up and cancel.
 */
package com.lanravel.android.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of text items with the current one in the middle. A vertical drag turns it by whole
 * items (one item is twice the text size high): dragging up moves to the following items, down to
 * the previous ones. Listeners hear every change of the current item.
 */
public class WheelView extends View {

	/**
	 * Only onMeasure uses this, to size the view; onDraw works out how many items to draw from the
	 * actual height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_TEXT_SIZE = 18;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Y of the previous touch event, so each move adds only the distance since the last one.
	 */
	private float lastY;
	/** How far the items are drawn off their place while dragging, less than half an item. */
	private float offset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Clamps the old index into the new adapter without calling listeners: 7 with 3 items
		// becomes 2, and with no items min gives -1 and max lifts it to 0.
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no items nothing changes and no listener is called.
		if (getItemsCount() == 0)
			return;
		index = Math.max(0, Math.min(index, getItemsCount() - 1));
		// An index that clamps to the current one, such as -5 while at 0, calls no listener.
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		invalidate();
		// Listeners run after the field is set, so getCurrentItem inside onChanged already returns
		// the new index.
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, currentItem);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float getTextSizePx() {
		return adapter != null ? adapter.getTextSizePx() : DEFAULT_TEXT_SIZE
				* getResources().getDisplayMetrics().scaledDensity;
	}

	private int getItemHeight() {
		// Truncated to whole pixels: 18 sp at scaledDensity 2 is 36 px of text and 72 px per item.
		return (int) (getTextSizePx() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(getTextSizePx());
		float width = 0;
		for (int i = 0; i < getItemsCount(); i++)
			width = Math.max(width, paint.measureText(adapter.getItemText(i)));
		int h = getItemHeight();
		// Width is the widest text plus one item height of room plus padding, and height is five
		// items plus padding; resolveSize lets a smaller or exact parent spec win.
		setMeasuredDimension(
				resolveSize((int) width + h + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0)
			return;
		int h = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setTextSize(getTextSizePx());
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);
		// Moves the baseline so the glyphs centre on the given y: with ascent -30 and descent 8 it
		// is -(-22)/2 = 11 px below.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// Half the view in items, plus one for items that offset pushes partly into view: a height
		// of 360 with 72 px items gives 360/72/2+1 = 3 on each side.
		int range = getHeight() / h / 2 + 1;
		for (int i = Math.max(0, currentItem - range); i <= Math.min(count - 1, currentItem + range); i++) {
			paint.setColor(i == currentItem ? 0xFF333333 : 0xFFAAAAAA);
			canvas.drawText(adapter.getItemText(i), centerX,
					centerY + (i - currentItem) * h + offset + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0)
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			offset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			int h = getItemHeight();
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Each whole item of drag is one step, and dragging up goes to higher indexes: with h
			// 72 an offset of -80 rounds -1.11 to -1 and targets the next item.
			int target = Math.max(0, Math.min(currentItem - Math.round(offset / h), getItemsCount() - 1));
			// Takes off the steps just made so drawing starts from the new item, -80 + 72 leaving
			// -8; at an end the target cannot move, so the leftover is held to half an item.
			offset = Math.max(-h / 2f, Math.min(h / 2f, offset + (target - currentItem) * h));
			setCurrentItem(target);
			// Needed even when the item did not change, since setCurrentItem only redraws on a
			// change.
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps back onto the current item, which is the nearest one.
			offset = 0;
			invalidate();
			break;
		}
		// Consumes every event while there are items, so the moves and the up keep arriving.
		return true;
	}
}
