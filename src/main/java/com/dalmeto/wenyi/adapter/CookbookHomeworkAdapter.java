/*
 * Binds a list of homework posts to rows that show a photo, an avatar, time, nickname, like and
 * comment counts, an optional description and the post's comments. getView keeps each row's child
 * views in a ViewHolder and asks ImageDownLoader for both images. When a bitmap is not ready, the
 * row shows a placeholder, and the bitmap is set later on whichever view in the ListView still
 * carries that url as its tag. Taps on the counts and on comment rows go to the
 * OnGoodClickListener with the row position. setCommentList merges fetched comments into one item
 * and refreshes the list.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.CaiPuHomeWork;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.List;

public class CookbookHomeworkAdapter extends BaseAdapter {
	private static final String TAG = "CookbookHomeworkAdapter";
	/**
	 * When true, getView still binds both images but leaves the row's texts and comment views as
	 * they were; changed only through setFlagBusy.
	 */
	private boolean mBusy = false;
	private Context mContext;
	List<CaiPuHomeWork> itemList;
	private ImageDownLoader mImageLoader;
	private ListView listView;
	private OnGoodClickListener onGoodClickListener;
	/**
	 * A single LayoutParams object is reused for every TextView added to the comment layout, and
	 * each add sets topMargin to 10, so all added views share the same margins.
	 */
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Read once in the constructor: black colours the description, and black_half is the
	 * background of each comment row.
	 */
	private int black;
	private int black_half;

	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

	public void setOnGoodClickListener(OnGoodClickListener onGoodClickListener) {
		this.onGoodClickListener = onGoodClickListener;
	}

	public ImageDownLoader getImageLoader() {
		return this.mImageLoader;
	}

	public CookbookHomeworkAdapter(Context context, ListView listView,
			List<CaiPuHomeWork> itemList) {
		mContext = context;
		this.itemList = itemList;
		this.listView = listView;
		mImageLoader = new ImageDownLoader(context);
		black = mContext.getResources().getColor(R.color.black);
		black_half = mContext.getResources().getColor(
				R.color.cook_book_comments_bg);
	}

	public int getCount() {
		int count = 0;
		if (null != itemList && itemList.size() > 0) {
			count = itemList.size();
		}
		return count;
	}

	/**
	 * Returns the position itself rather than the homework object; callers that need the data use
	 * getItemList.
	 */
	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Appends to the list the adapter shares with its creator without notifying it, so the caller
	 * must call notifyDataSetChanged for the row to appear.
	 */
	public void addListItem(CaiPuHomeWork homework) {
		itemList.add(homework);
	}

	public List<CaiPuHomeWork> getItemList() {
		return itemList;
	}

	/**
	 * If the item has no comment list yet, the given list becomes its list; otherwise addCount ==
	 * 1 clears first and any other value appends. E.g. 3 existing and 5 fetched give 8 with
	 * addCount 2 and 5 with addCount 1. A null itemList or a position past the end is ignored and
	 * nothing is refreshed.
	 */
	public void setCommentList(int position,
			List<CaipuComments> recipeCommentList, int addCount) {
		if (itemList != null && position < itemList.size()) {
			List<CaipuComments> commentList = itemList.get(position)
					.getRecipeCommentList();
			if (commentList == null) {
				itemList.get(position).setRecipeCommentList(recipeCommentList);
			} else {
				if (addCount == 1) {
					commentList.clear();
				}
				commentList.addAll(recipeCommentList);
				itemList.get(position).setRecipeCommentList(commentList);
			}
			this.notifyDataSetChanged();
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder = null;

			CaiPuHomeWork homework = itemList.get(position);
			String url = homework.getImageUrl();
			String userImageUrl = homework.getUserImageUrl();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.cookbook_homework_item, null);
				viewHolder = new ViewHolder();
				Log.d("adlog123", "position " + position + ", title:"
						+ homework.getRecipeName() + ", url " + url);
				viewHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.cookbook_homework_pic);
				viewHolder.mTimeTextView = (TextView) convertView
						.findViewById(R.id.cookbook_homework_time);
				viewHolder.mNickNameTextView = (TextView) convertView
						.findViewById(R.id.cookbook_homework_nickname);
				viewHolder.mUserIcon = (ImageView) convertView
						.findViewById(R.id.cookbook_homework_face_icon);
				viewHolder.mGoodCountView = (TextView) convertView
						.findViewById(R.id.cookbook_homework_good_count);
				viewHolder.mCommentCountView = (TextView) convertView
						.findViewById(R.id.cookbook_homework_comment_count);
				viewHolder.layout = (LinearLayout) convertView
						.findViewById(R.id.cookbook_homework_comments);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mGoodCountView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.d("adapterlog", "onGoodClickListener position " + position);
							onGoodClickListener.OnGoodClick(position,
									(TextView) v);
						}
					});
			viewHolder.mCommentCountView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.d("adapterlog", "onGoodClickListener position " + position);
							onGoodClickListener.onCommentClick(position,
									(TextView) v);
						}
					});

			// on every bind, so a recycled row acts on and shows its own homework;
			// views are tagged with their image url so async loads can find them
			viewHolder.layout.setTag(url + "comment");
			viewHolder.mImageView.setTag(url);
			viewHolder.mUserIcon.setTag(userImageUrl);
			// downloadImage returns a bitmap when one is ready, else null. The listener later gets
			// the bitmap with its url, which is matched against the tags set just above.
			Bitmap bitmap = mImageLoader.downloadImage(url,
					new ImageDownLoader.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							// findViewWithTag searches the whole ListView, so if this row has
							// since been rebound to another url no view matches and the bitmap is
							// dropped.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(url);
							if (imageViewByTag != null && bitmap != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}
						}
					});
			Bitmap userImageBitmap = mImageLoader.downloadImage(userImageUrl,
					new ImageDownLoader.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(url);
							if (imageViewByTag != null && bitmap != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}
						}
					});

			// The placeholder keeps a recycled row from showing the previous post's picture until
			// the callback delivers.
			if (bitmap != null) {
				viewHolder.mImageView.setImageBitmap(bitmap);
			} else {
				viewHolder.mImageView.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.welcome));
			}
			if (userImageBitmap != null) {
				viewHolder.mUserIcon.setImageBitmap(userImageBitmap);
			} else {
				viewHolder.mUserIcon.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.icon));
			}
			if (!mBusy) {
				viewHolder.mTimeTextView.setText(Util.formatTimeString(homework
						.getDateCreated()));
				viewHolder.mNickNameTextView.setText(homework.getNickName());
				viewHolder.mGoodCountView.setText("" + homework.getGood());
				viewHolder.mCommentCountView.setText("" + homework.getComment());
				List<CaipuComments> recipeCommentList = homework
						.getRecipeCommentList();
				// Drops the description and comment views left from an earlier bind before they
				// are rebuilt.
				viewHolder.layout.removeAllViews();

				String description = homework.getDescription();
				// A description view is added only for non-empty text; its id is position * 12,
				// e.g. 36 for position 3.
				if (!"".equals(description) && null != description) {
					TextView textView_des = createTextView();
					textView_des.setId(position * 11 + position);
					textView_des.setText(description);
					textView_des.setTextSize(15);
					textView_des.setTextColor(black);
					layoutParams.topMargin = 10;
					viewHolder.layout.addView(textView_des, layoutParams);
				}

				Log.i(TAG, (recipeCommentList != null ? recipeCommentList.size() : 0) + "");
				if (recipeCommentList != null) {
					int count = recipeCommentList.size();
					LinearLayout layoutByTag = (LinearLayout) convertView
							.findViewWithTag(url + "comment");
					// Each comment becomes a tappable TextView; a tap passes the row position, the
					// comment index and the layout holding the tapped view.
					for (int i = 0; i < count; i++) {
						Log.i("adapterlog", "begin setComment " + i);
						CaipuComments caipuComments = recipeCommentList.get(i);
						TextView textView = createTextView();
						final int commentIndex = i;
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								onGoodClickListener.onReplyClick(position, commentIndex,
										(TextView) v, (LinearLayout) v
												.getParent());
							}
						});
						textView.setBackgroundColor(black_half);
						// Id is position * 10 + i, e.g. 32 for comment 2 of row 3.
						textView.setId(position * 10 + i);
						textView.setTextSize(15);
						layoutParams.topMargin = 10;
						String nickName = caipuComments.getNickName();
						String comment = caipuComments.getCommentContent();
						Log.d("adapterlog", "comment: " + nickName + ","
								+ "content: " + comment);
						// Html.fromHtml shows the nickname in grey and the content in black.
						textView.setText(Html.fromHtml("<font color='#a8a8a8'>"
								+ nickName + ": </font> "
								+ "<font color='#000000'>" + comment
								+ "</font>" + "\n"));
						viewHolder.layout.addView(textView, layoutParams);
						Log.d("adapterlog", "end setComment " + i);
					}
					return convertView;
				}
			}
		} catch (Resources.NotFoundException e) {
			// A missing resource is only logged, and the row is returned as far as it had been
			// bound.
			e.printStackTrace();
		}
		return convertView;

	}

	private TextView createTextView() {
		return new TextView(mContext);
	}

	/**
	 * Stored as the row's tag, so findViewById runs only when a row is first inflated.
	 */
	private final class ViewHolder {
		RelativeLayout good;
		RelativeLayout comment;
		TextView mTimeTextView;
		TextView mNickNameTextView;
		TextView mCommentCountView;
		TextView mGoodCountView;
		ImageView mImageView;
		ImageView mUserIcon;
		LinearLayout layout;
	}

	/**
	 * position is the row's index in itemList, position_reply the index in that item's comment
	 * list, and linearlayout the comment container of the tapped view.
	 */
	public interface OnGoodClickListener {
		void OnGoodClick(int position, TextView tv);

		void onCommentClick(int position, TextView tv);

		void onReplyClick(int position, int position_reply, TextView tv,
				LinearLayout linearlayout);
	}
}
