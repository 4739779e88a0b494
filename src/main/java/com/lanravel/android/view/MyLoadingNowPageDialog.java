/*
 * A dialog with no title and a transparent window, showing an image whose background is the
 * loading frame animation. Callers start and stop the animation separately from showing the
 * dialog.
 */
package com.lanravel.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.lanravel.android.R;

/**
 * 加载中对话框（帧动画 loading_anim）
 */
public class MyLoadingNowPageDialog extends Dialog {

	private ImageView img;

	public MyLoadingNowPageDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		img = (ImageView) findViewById(R.id.dialog_loading_img);
		img.setBackgroundResource(R.anim.loading_anim);
	}

	/**
	 * The cast holds only because the constructor set an animation-list resource as the
	 * background.
	 */
	public void startAnimation() {
		((AnimationDrawable) img.getBackground()).start();
	}

	public void stopAnimation() {
		((AnimationDrawable) img.getBackground()).stop();
	}
}
