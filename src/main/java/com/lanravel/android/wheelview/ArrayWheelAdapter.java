package com.lanravel.android.wheelview;

import android.content.Context;

/**
 * The items of a wheel, shown with their toString text at a text size in sp.
 */
public class ArrayWheelAdapter<T> {

	private Context context;
	private T[] items;
	private int textSize = 18;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public String getItemText(int index) {
		return index < 0 || index >= getItemsCount() || items[index] == null ? "" : items[index]
				.toString();
	}

	/** The text size in pixels. */
	public float getTextSizePx() {
		return textSize * context.getResources().getDisplayMetrics().scaledDensity;
	}
}
