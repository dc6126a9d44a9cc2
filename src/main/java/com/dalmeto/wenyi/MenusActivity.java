/*
 * Builds five tabs, each hosting one screen, and drives them from a custom bar of five buttons
 * instead of the built-in tab strip. Six parallel arrays share one index, so position i is the
 * tab, its button, icon, label, two icon states and name. A tap on a button finds that index and
 * select switches the tab and repaints every button, so exactly one looks selected.
 */
package com.dalmeto.wenyi;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalmeto.wenyi.center.CenterActivity;
import com.dalmeto.wenyi.cookbook.CookBookActivity;
import com.dalmeto.wenyi.homework.WenyiHomeworkList;
import com.dalmeto.wenyi.question.QuestionActivity;
import com.dalmeto.wenyi.welcome.WelcomeActivity;

/** The tab host behind the splash: notes, recipes, questions, the homework plaza and the user centre. */
public class MenusActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Tab order: index i here, in the other arrays and in the addTab calls in onCreate must all
	 * mean the same screen.
	 */
	private static final int[] MENUS = { R.id.menu_1, R.id.menu_2, R.id.menu_3, R.id.menu_4, R.id.menu_5 };
	private static final int[] IMAGES = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
			R.id.imageView5 };
	private static final int[] TEXTS = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4,
			R.id.textView5 };
	private static final int[] DEFAULTS = { R.drawable.menus01_btn_default, R.drawable.menus02_btn_default,
			R.drawable.menus03_btn_default, R.drawable.menus04_btn_default, R.drawable.menus05_btn_default };
	private static final int[] SELECTS = { R.drawable.menus01_btn_select, R.drawable.menus02_btn_select,
			R.drawable.menus03_btn_select, R.drawable.menus04_btn_select, R.drawable.menus05_btn_select };
	/**
	 * Each string gives both the tab's tag and its indicator text.
	 */
	private static final int[] NAMES = { R.string.suibi, R.string.caipu, R.string.tiwen, R.string.guangchang,
			R.string.geren };
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_menu);
		tabHost = getTabHost();
		// The index passed must match the screen's slot in MENUS, or a button would open another
		// button's screen.
		addTab(0, WelcomeActivity.class);
		addTab(1, CookBookActivity.class);
		addTab(2, QuestionActivity.class);
		addTab(3, WenyiHomeworkList.class);
		addTab(4, CenterActivity.class);
		for (int id : MENUS) {
			findViewById(id).setOnClickListener(this);
		}
		// Starts on the first tab and paints its button as selected.
		select(0);
	}

	private void addTab(int index, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(getString(NAMES[index])).setIndicator(getString(NAMES[index]))
				.setContent(new Intent(this, screen)));
	}

	public void onClick(View v) {
		// Compares the view's id with each button id; a view not in MENUS selects nothing.
		for (int i = 0; i < MENUS.length; i++) {
			if (MENUS[i] == v.getId()) {
				select(i);
			}
		}
	}

	private void select(int index) {
		tabHost.setCurrentTab(index);
		// Repaints all five buttons, not just the old and new ones, so no stale highlight can
		// remain.
		for (int i = 0; i < MENUS.length; i++) {
			((ImageView) findViewById(IMAGES[i])).setImageResource(i == index ? SELECTS[i] : DEFAULTS[i]);
			((TextView) findViewById(TEXTS[i])).setTextColor(getResources().getColor(
					i == index ? R.color.menu_select_color : R.color.white));
		}
	}
}
