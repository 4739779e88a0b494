/*
 * A LinearLayout that fills its parent and shows either a solid background color or one image,
 * depending on the resource id given to its constructor.
 */
package com.lanravel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanravel.android.R;

public class WebComeItem extends LinearLayout {

	public WebComeItem(Context context, AttributeSet attrs, int ResourcesId) {
		super(context, attrs);
		init(context, ResourcesId);
	}

	public WebComeItem(Context context, int ResourcesId) {
		super(context);
		init(context, ResourcesId);
	}

	private void init(Context context, int ResourcesId) {

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(params);

		// An id of 0 means no image, so the color resource is used as the background; any other id
		// becomes a CENTER_CROP image that fills the item and crops its edges to keep its
		// proportions.
		if (ResourcesId == 0) {
			setBackgroundColor(context.getResources().getColor(
					R.color.color_FFD600));
		} else {
			ImageView image = new ImageView(context);
			image.setImageResource(ResourcesId);
			LayoutParams imageParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(imageParams);
			addView(image);
		}

	}

}
