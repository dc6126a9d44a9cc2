/*
 * Wraps a PopupWindow holding a ListView that shows the strings in itemList. Items are added
 * through addItems and addItem, which refresh the list; showAsDropDown opens it under a view, and
 * a tapped row first reports its position to the listener and then closes the window.
 */
package com.dalmeto.wenyi.encapsulation;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmeto.wenyi.R;

/** A drop-down list of text items under an anchor; a tapped item reports its index and closes it. */
public class PopMenu {

	public interface OnItemClickListener {
		public void onItemClick(int index);
	}

	private final Context context;
	/**
	 * Only ever appended to here; the adapter reads it directly.
	 */
	private final ArrayList<String> itemList = new ArrayList<String>();
	private final PopupWindow popupWindow;
	private final PopAdapter adapter = new PopAdapter();
	private OnItemClickListener listener;

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemClick(position);
				}
				// Closes after reporting, whether or not a listener is set.
				dismiss();
			}
		});
		// Fixed width from popmenu_width; the height wraps the rows.
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// a background lets a tap outside close it
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xf0ffffff));
		popupWindow.setOutsideTouchable(true);
		// Focusable so the window takes touches and the back key while open.
		popupWindow.setFocusable(true);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void addItems(String[] items) {
		for (String s : items) {
			itemList.add(s);
		}
		adapter.notifyDataSetChanged();
	}

	public void addItem(String item) {
		itemList.add(item);
		adapter.notifyDataSetChanged();
	}

	/** Opens the menu under the anchor. */
	public void showAsDropDown(View parent) {
		// popmenu_yoff moves the menu that many pixels below the anchor.
		popupWindow.showAsDropDown(parent, 0, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused when the list hands one back; only the text is set again.
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.textView)).setText(itemList.get(position));
			return convertView;
		}
	}
}
