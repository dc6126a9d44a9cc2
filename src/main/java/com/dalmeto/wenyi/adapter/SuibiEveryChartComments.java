/*
 * Feeds a list view with comment rows, each showing a formatted time, a nickname, the comment text
 * and an icon that the adapter's own ImageLoader fetches by url. The caller's list is held by
 * reference, so addListItem, removeAllList and the list returned by getItemList all change that
 * same list. The view only reflects those changes after the caller notifies it. Rows reuse their
 * inflated views through a ViewHolder kept in each row's tag.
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
import com.dalmeto.wenyi.model.SuibiComments;
import com.dalmeto.wenyi.util.Util;

import java.util.List;

public class SuibiEveryChartComments extends BaseAdapter {

    private static final String TAG = "SuibiEveryChartComments";
    private Context mContext;
    private ImageLoader mImageLoader;

    List<SuibiComments> itemList;

    /**
     * Set by the owner through setFlagBusy and read by getView when it requests the icon.
     */
    private boolean mBusy = false;

    public SuibiEveryChartComments(Context context, List<SuibiComments> itemList) {
        super();
        this.mContext = context;
        this.itemList = itemList;
        this.mImageLoader = new ImageLoader(context);
    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }


    @Override
    public int getCount() {
        // A null list and an empty list both give zero, so getView is never asked to index into a
        // null list.
        return (itemList != null && itemList.size() > 0) ? itemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the shared list without notifying, so the caller must call notifyDataSetChanged
     * for the new row to appear.
     */
    public void addListItem(SuibiComments comment) {
        itemList.add(comment);
    }

    public List<SuibiComments> getItemList() {
        return this.itemList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The comment is fetched by position before the row view is prepared, so position must be
        // below getCount.
        SuibiComments comments = itemList.get(position);
        final String url = comments.getImageUrl();
        // A new row is inflated and its four child views are found once. A recycled row takes them
        // back from its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.everyday_chart_comments_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.chart_item_comments_time);
            viewHolder.mNickNameTextView = (TextView) convertView.findViewById(R.id.chart_item_comments_nickname);
            viewHolder.mCommentview = (TextView) convertView.findViewById(R.id.chart_item_comment_content);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.chart_item_comments_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon is reset to the launcher drawable on every bind, so a recycled row drops its
        // previous picture before DisplayImage is asked for this url.
        viewHolder.mImageView.setImageResource(R.drawable.ic_launcher);
        // The three text views are set busy or not, so a recycled row shows its own comment.
        viewHolder.mTimeTextView.setText(Util.formatTimeString2(comments.getTimeLine()));
        viewHolder.mNickNameTextView.setText(comments.getNickName());
        viewHolder.mCommentview.setText(comments.getComment());
        if (!mBusy) {
            //set image and data
            mImageLoader.DisplayImage(url, viewHolder.mImageView, false);

        } else {
            mImageLoader.DisplayImage(url, viewHolder.mImageView, false);
        }
        return convertView;
    }


    /**
     * Holds the child views of one row and is stored in that row view's tag.
     */
    static class ViewHolder {
        ImageView mImageView;
        TextView mTimeTextView;
        TextView mNickNameTextView;
        TextView mCommentview;
    }

    /**
     * Empties the list in place, so every holder of the same reference sees it cleared. The size
     * is read once before the loop, so three items give three removals of the head. The list view
     * is not notified.
     */
    public void removeAllList() {
        if (itemList != null) {
            int len = itemList.size();
            for (int i = 0; i < len; i++) {
                itemList.remove(0);
            }
        }
    }
}
