/*
 * Wraps a maskDialog-styled Dialog that shows the dialog_view2 layout, whose img_larger image
 * displays welcome_2. Tapping the image hides the dialog. No window size is set here, so the style
 * and layout decide it. shwo() shows the dialog, and hide() hides it while keeping it for a later
 * shwo().
 */
package com.dalmeto.wenyi.encapsulation;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalmeto.wenyi.R;

/**
 * 对dialog进行封装
 * 
 * 
 */
public class DialogView2 extends Activity {

	private Dialog dialog;
	private ImageView imgLarger;
	private Button shareCancel;
	public DialogView2(Activity mActivity, int screenHigh, int screenWidth) {

		dialog = new Dialog(mActivity, R.style.maskDialog);
		LinearLayout popLayout = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.dialog_view2, null);
		imgLarger = (ImageView) popLayout.findViewById(R.id.img_larger);
		dialog.setContentView(popLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		imgLarger.setImageResource(R.drawable.welcome_2);
		imgLarger.setBackgroundResource(R.drawable.welcome_2);
		imgLarger.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();	
			}
		});
	
	}

	/**
	 * 把下拉框隐藏
	 */
	public void hide() {
		// Unlike DialogView.hide(), this calls Dialog.hide(), which only makes the dialog
		// invisible instead of dismissing it.
		dialog.hide();
	}

	/**
	 * 显示下拉框
	 */
	public void shwo() {
		dialog.show();
	}
}
