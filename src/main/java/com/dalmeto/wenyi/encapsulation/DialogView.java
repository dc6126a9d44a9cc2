/*
 * Wraps a Dialog styled with maskDialog that holds the dialog_view layout in a bottom-anchored
 * window as wide as screenWidth and a third of screenHigh tall. The constructor builds and sizes
 * everything once; shwo() then shows the dialog, and hide() or the share_cancel button dismisses
 * it. The caller must pass the screen size, since nothing here measures it.
 */
package com.dalmeto.wenyi.encapsulation;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalmeto.wenyi.R;

/**
 * 对dialog进行封装
 * 
 * 
 */
public class DialogView extends Activity {

	private Dialog dialog;
	private Button shareCancel;

	public DialogView(Activity mActivity, int screenHigh, int screenWidth) {

		dialog = new Dialog(mActivity, R.style.maskDialog);
		RelativeLayout popLayout = (RelativeLayout) LayoutInflater
				.from(mActivity).inflate(R.layout.dialog_view, null);
		shareCancel = (Button) popLayout.findViewById(R.id.share_cancel);
		shareCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// hide() dismisses the dialog, so its window leaves with it; shwo() can still open
				// it again.
				hide();
			}
		});
		dialog.setContentView(popLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// Bottom gravity pins the third-height window to the lower edge, screenWidth wide.
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
		lay.width = screenWidth;
		// screenHigh / 3 is integer division, so the value is already rounded down before floor
		// runs: 1920 gives 640, and 1000 gives 333.
		lay.height = (int) Math.floor(screenHigh / 3);
		dialog.getWindow().setAttributes(lay);

	}

	/**
	 * 把下拉框隐藏
	 */
	public void hide() {
		dialog.dismiss();
	}

	/**
	 * 显示下拉框
	 */
	public void shwo() {
		dialog.show();
	}
}
