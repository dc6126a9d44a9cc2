/*
 * Builds a fixed set of eight food category entries, each a TextView labelled from resourceStr. A
 * tap counts only while rela is not visible. It then deselects the entry held in lastButton,
 * selects the tapped one and reports it with its position to the OnLieBieClickListener. The last
 * entry, at position 7, depends on BaseActivity.isNeedUpdate.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;

public class FoodCategoryAdapter extends BaseAdapter {
	private Context context;
	private RelativeLayout rela;
	private OnLieBieClickListener onLieBieClickListener;
	private TextView lastButton;
	private int[] resource = { R.drawable.selector_roulei,
			R.drawable.selector_shucai, R.drawable.selector_shuichan,
			R.drawable.selector_douzhipin, R.drawable.selector_hongpei,
			R.drawable.selector_shuiguo, R.drawable.selector_qita,
			R.drawable.selector_sync };

	private String[] resourceStr = { "肉类 ", "蔬菜", "水产", "豆制品", "烘焙", "水果", "其他",
			"同步食材" };

	public FoodCategoryAdapter(Context context,
			OnLieBieClickListener onLieBieClickListener, RelativeLayout rela) {
		this.context = context;
		this.onLieBieClickListener = onLieBieClickListener;
		this.rela = rela;
	}

	@Override
	public int getCount() {
		// The count comes from resource, which must stay as long as resourceStr because getView
		// indexes resourceStr by position.
		return resource.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		// A new view is inflated on every call and arg1 is never reused, so the selected state
		// lives only in the views and lastButton.
		View view = LayoutInflater.from(context).inflate(R.layout.leibie, null);
		final TextView leibieText = (TextView) view
				.findViewById(R.id.leibieImage);
		leibieText.setText(resourceStr[position]);
		// the sync entry is disabled when no update is needed
		if (position == 7) {
			if (!BaseActivity.isNeedUpdate) {
				leibieText.setSelected(true);
				leibieText.setEnabled(false);
			}
		}

		leibieText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// lastButton spans all entries, so only one entry stays selected after a tap; when
				// rela is visible the tap changes nothing.
				if (lastButton != null && rela != null
						&& rela.getVisibility() != RelativeLayout.VISIBLE) {
					lastButton.setSelected(false);
				}

				if (rela != null
						&& rela.getVisibility() != RelativeLayout.VISIBLE) {
					lastButton = (TextView) v;
					v.setSelected(true);
					if (onLieBieClickListener != null) {
						onLieBieClickListener.showRelative2(
								(TextView) v, position);
					}
				}
			}
		});

		return view;
	}

	public interface OnLieBieClickListener {
		void showRelative2(TextView button, int position);
	}
}
