package com.dalmeto.wenyi.center;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.util.Util;

/**
 * The centre's settings: feedback, the about pages, the version check, Wenyi food, and logging in
 * or out. Logging out clears the stored user and Util.wenyiUser; the centre shows it on resume.
 */
public class CenterSetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String LOGTAG = "CenterSetActivity";
	private static final String[] ITEMS = { "意见反馈", "关于我们", "关于闻意", "版本检测", "闻意美食" };
	private static final Class<?>[] SCREENS = { CenterIdeaActivity.class, CenterAboutMeActivity.class,
			CenterAboutWenyiActivity.class, CenterVersionCheckActivity.class, CenterWenyiFoodActivity.class };
	private ListView listView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.center_set);
		super.onCreate(savedInstanceState);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this, R.layout.center_set_item, R.id.title);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showItems();
	}

	/** The screens, then a row that logs in or out, whichever the user is now. */
	private void showItems() {
		adapter.clear();
		for (String item : ITEMS) {
			adapter.add(item);
		}
		adapter.add(getString(isLogin ? R.string.user_logout : R.string.user_login));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		if (position < SCREENS.length) {
			intent.setClass(this, SCREENS[position]);
			startActivity(intent);
		} else if (isLogin) {
			Log.d(LOGTAG, "logout " + userGuid);
			Util.saveUserData(this, null);
			isLogin();
			Toast.makeText(this, getText(R.string.user_loginout), Toast.LENGTH_SHORT).show();
			showItems();
		} else {
			intent.setClass(this, CenterLoginActivity.class);
			startActivity(intent);
		}
	}
}
