/*
 * Supplies rows for a comment list: creation time, nickname, comment text and the commenter's
 * small image. Images come from an ImageDownLoader. Each row's ImageView is tagged with its url,
 * and when a download finishes the listener looks the view up by that tag in the ListView passed
 * to the constructor. That way a bitmap only lands on a row still bound to that url. setList
 * replaces or extends the shared list and refreshes the view, while addListItem only appends.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.util.CommonUtil;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.List;

/**
 * 作业评论list
 *
 */
public class ZuoyeReviewAdaptre extends BaseAdapter {
    private static final String TAG = "ZuoyeReviewAdaptre";
    private Context mContext;
    /**
     * Searched by tag when a download completes, to find the row image still waiting for that url.
     */
    private ListView listView;
    private ImageDownLoader mImageLoader;
    List<CaipuComments> itemList;

    private boolean mBusy = false;

    public ZuoyeReviewAdaptre(Context context, List<CaipuComments> itemList, ListView listView) {
        super();
        this.mContext = context;
        this.itemList = itemList;
        this.listView = listView;
        this.mImageLoader = new ImageDownLoader(context);

    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    public ImageDownLoader getImageLoader() {
        return this.mImageLoader;
    }

    /**
     * Flag 0 replaces the list. Flag 1 appends to the current list, or adopts the given one when
     * there is none. Any other flag leaves the list as it is. Every case ends in
     * notifyDataSetChanged. For example, three rows followed by setList(twoItems, 1) give five
     * rows, while setList(twoItems, 0) gives two.
     */
    public void setList(List list, int flag) {
        if (flag == 0) {
            this.itemList = list;
        } else if (flag == 1) {
            if (this.itemList != null) {
                this.itemList.addAll(list);
            } else {
                this.itemList = list;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero when the list is null or empty, so getView never indexes a null list.
        return (itemList != null && itemList.size() != 0) ? itemList.size() : 0;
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
     * Appends without notifying the list view.
     */
    public void addListItem(CaipuComments review) {
        itemList.add(review);
    }

    public List<CaipuComments> getItemList() {
        return this.itemList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.review_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.cook_topic_create_time_review);
            viewHolder.mNickNameTextView = (TextView) convertView.findViewById(R.id.cook_topic_user_name_review);
            viewHolder.mContentTextView = (TextView) convertView.findViewById(R.id.cook_topic_content_review);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.cook_topic_user_face_review);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CaipuComments review = itemList.get(position);
        final String url = review.getUserSmallImg();
        // Tagging the view with the url is what lets the listener below pick out this exact view.
        // A recycled row gets its new url here, so a late image for its old url no longer finds
        // it.
        viewHolder.mImageView.setTag(url);
        Bitmap bitmap = mImageLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {

            @Override
            public void onImageLoader(Bitmap bitmap, String url) {
                // The view is looked up by url rather than kept from this call, because by the
                // time the image arrives the row may have been recycled for another comment.
                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(url);
                // If the row has scrolled away or the bitmap is null, the default face stays in
                // place.
                if (imageViewByTag != null && bitmap != null) {
                    imageViewByTag.setImageBitmap(bitmap);
                    // The tag is replaced once the image is shown, so this view no longer answers
                    // to that url.
                    imageViewByTag.setTag("");
                }
            }
        });
        viewHolder.mTimeTextView.setText(CommonUtil.formatTime(review.getDateCreated()));
        viewHolder.mNickNameTextView.setText(review.getNickName());
        viewHolder.mContentTextView.setText(review.getCommentContent());

        // A non-null return is shown at once. Otherwise the default face stands in, so a recycled
        // row does not keep the previous user's, until the listener above brings the image.
        if (bitmap != null) {
            viewHolder.mImageView.setImageBitmap(bitmap);
        } else {
            viewHolder.mImageView.setImageResource(R.drawable.icon);
        }
        return convertView;
    }

    /**
     * Holds the child views of one row, stored in the row's tag and reused when the row is
     * recycled.
     */
    private class ViewHolder {
        ImageView mImageView;
        TextView mTimeTextView;
        TextView mNickNameTextView;
        TextView mContentTextView;
    }
}
