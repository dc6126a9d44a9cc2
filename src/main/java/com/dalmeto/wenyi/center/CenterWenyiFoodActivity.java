/*
 * Shows the static center_food_wenyi layout and adds nothing else to what BaseActivity does.
 */
package com.dalmeto.wenyi.center;

import android.os.Bundle;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;

public class CenterWenyiFoodActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.center_food_wenyi);
		super.onCreate(savedInstanceState);
	}
}
