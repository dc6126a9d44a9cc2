/*
 * A list adapter for the user's message center, where each message row can slide open to show a
 * delete area. getView wraps the inflated row in a SlideView, stores the row position and message
 * guid on it, and sets the message content text. The adapter is the slide listener of every row.
 * onClick uses the fields mLastSlideViewWithStatusOn and myClickListener, which this class reads
 * but does not declare, to close the open row and pass its position and guid on for deletion.
 */
package com.dalmeto.wenyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.loadimage.ImageLoader;
import com.dalmeto.wenyi.model.MyMessages;
import com.dalmeto.wenyi.view.SlideView;

import java.util.List;

/**
 * 我的消息中心
 * 
 */
public class MyMessagesCenterAdapter extends MyBaseAdapter implements View.OnClickListener {

	private static final String TAG = "LoaderAdapter";
	List<MyMessages> itemList;
	private Context mContext;
	private boolean mBusy = false;

	// 管理缓存图片
	private ImageLoader mImageLoader;

	/**
	 * The context must be an Activity, as it is cast to one to fill mInflater; any other Context
	 * throws ClassCastException.
	 */
	public MyMessagesCenterAdapter(Context context,
			List<MyMessages> itemList) {
		mContext = context;
		mInflater = ((Activity) context).getLayoutInflater();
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

	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList == null ? 0 : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addListItem(MyMessages message) {
		itemList.add(message);
	}

	public List<MyMessages> getItemList() {
		return itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMessages message = itemList.get(position);
		// The list only hands back views this method returned, which are always SlideViews, so the
		// cast holds.
		SlideView slideView = (SlideView) convertView;
		ViewHolder viewHolder;

		if (convertView == null) {
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.my_message_item, null);
			viewHolder = new ViewHolder();
			slideView = new SlideView(mContext);
			slideView.position = position;
			slideView.id = message.getGuid();
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(this);
			// The holder goes on the SlideView because that is the view recycled as convertView
			// and read back in the else branch.
			slideView.setTag(viewHolder);

			// All rows share this adapter as the delete area's click listener, so onClick decides
			// which row to act on from the remembered open row, not from the clicked view.
			viewHolder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);
			viewHolder.deleteHolder.setOnClickListener(this);

			viewHolder.mContentTextView = ((TextView) itemView
					.findViewById(R.id.message_item_comment_content));

			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// a recycled row now shows another message
			slideView.position = position;
			slideView.id = message.getGuid();
		}

		// Each message keeps the SlideView currently showing it.
		message.slideView = slideView;

		// Only the content text is bound, and it is bound on every call, so a recycled row always
		// shows its new message.
		viewHolder.mContentTextView.setText(message.getOContent());


		return slideView;
	}

	private class ViewHolder {
		TextView mContentTextView;
		TextView mCommentview;
		ViewGroup deleteHolder;
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks from any view other than the delete area, and does nothing when no row is
		// recorded as open. Otherwise it scrolls that row shut and reports its position and guid.
		if (v.getId() == R.id.holder) {
			Log.e(TAG, "onClick v=" + v);
			if (mLastSlideViewWithStatusOn != null) {
				mLastSlideViewWithStatusOn.setScrollX(0);
				myClickListener.deleteItem(
						mLastSlideViewWithStatusOn.position,
						mLastSlideViewWithStatusOn.id);
			}
		}

	}

}
