/*
 * A list adapter for daily notes: each row shows an icon, a formatted time, the note text and a
 * label for notes pinned on top. Icons go through ImageLoader.DisplayImage with the row's
 * ImageView. The list can grow at the end or at an index through addListItem, and setItemList
 * either appends a batch or swaps in a new list depending on its state argument. None of these
 * mutators call notifyDataSetChanged, so the caller must refresh the list after using them.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.EveryDayChart;
import com.dalmeto.wenyi.util.Util;

import java.util.List;

public class SuibiAdaptre extends BaseAdapter {

	private static final String TAG = "LoaderAdapter";
	List<EveryDayChart> itemList;
	private Context mContext;
	/**
	 * Changed through setFlagBusy; getView makes the same DisplayImage call in both states.
	 */
	private boolean mBusy = false;

	// 管理缓存图片
	private ImageLoader mImageLoader;

	public SuibiAdaptre(Context context, List<EveryDayChart> itemList
			) {
		mContext = context;
		this.itemList = itemList;
		mImageLoader = new ImageLoader(context);
	}

	/**
	 * 设置状态
	 * 
	 * @param flagBusy
	 */
	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public int getCount() {

		// A null or empty list both give zero rows.
		return itemList != null && itemList.size() > 0 ? itemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addListItem(EveryDayChart chart) {

		itemList.add(chart);

	}
	
	
	/**
	 * Inserts at the given index and shifts later notes down, e.g. index 0 puts a new note first.
	 * List.add throws IndexOutOfBoundsException when index is greater than the list size.
	 */
	public void addListItem(EveryDayChart chart,int index) {

		itemList.add(index,chart);

	}

	public List<EveryDayChart> getItemList() {
		return itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EveryDayChart chart = itemList.get(position);
		String url = chart.getIconUrl();
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chart_list_item_temp, null);
			viewHolder.setOnTop = ((TextView)convertView.findViewById(R.id.set_on_top));
			viewHolder.mTimeTextView = ((TextView) convertView
					.findViewById(R.id.chart_item_time));
			viewHolder.mTitleTextView = ((TextView) convertView
					.findViewById(R.id.chart_item_title));
			viewHolder.mImageView = ((ImageView) convertView
					.findViewById(R.id.chart_item_icon));
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The on-top label and the texts are bound busy or not, so a recycled row shows its own
		// note.
		if(chart.isOnTop()){
			viewHolder.setOnTop.setVisibility(View.VISIBLE);
		}
		else{
			// INVISIBLE keeps the label's space, so pinned and unpinned rows keep the same layout.
			viewHolder.setOnTop.setVisibility(View.INVISIBLE);
		}
		// The timeline value is shown through Util.formatTimeString rather than as stored.
		viewHolder.mTimeTextView.setText(Util.formatTimeString(chart.getTimeLine()));
		viewHolder.mTitleTextView.setText(chart.getNoteContent());
		// 如果为繁忙状态，直接使用加载器的图片
		if (mBusy) {
			mImageLoader.DisplayImage(url, viewHolder.mImageView, false);
		} else {
			mImageLoader.DisplayImage(url, viewHolder.mImageView, false);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView mTimeTextView;
		TextView mTitleTextView;
		TextView setOnTop;
		ImageView mImageView;
	}

	
	/**
	 * With state 0 the notes are appended to the list already held, e.g. 10 held plus 5 given
	 * gives 15. With any other state the list is replaced, giving 5. Appending also changes the
	 * list the caller first passed in, since that is the object held.
	 */
	public void  setItemList(List<EveryDayChart> itemList,int state){
		
		if (state == 0){
			this.itemList.addAll(itemList);
		}
		else{
			this.itemList = itemList;
		}
		
		
	}
	
}
