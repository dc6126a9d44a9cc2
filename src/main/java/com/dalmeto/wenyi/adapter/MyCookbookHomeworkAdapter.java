/*
 * Renders recipe homework posts, each row showing a dish picture, a user icon, the time, the
 * nickname, like and comment counts, an optional description and a block of comment lines rebuilt
 * on every bind. Images come from ImageDownLoader: a returned bitmap is drawn at once, otherwise a
 * placeholder is shown, and the load callback draws on the ImageView in listView tagged with that
 * URL. Clicks on the counts, the delete icon and the comment lines go to the registered
 * OnViewClickListener, gated by the useable flag. setCommentList merges replies into an item and
 * triggers a redraw.
 */
package com.dalmeto.wenyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.model.CaiPuHomeWork;
import com.dalmeto.wenyi.model.CaipuComments;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.util.myloader.ImageDownLoader;

import java.util.List;

public class MyCookbookHomeworkAdapter extends BaseAdapter {
    private static final String TAG = "CookbookHomeworkAdapter";
    private Context mContext;
    /**
     * Colors read once in the constructor: black for description text and black_half for the
     * comment line background.
     */
    private int black;
    private int black_half;
    private ImageDownLoader mImageLoader;
    /**
     * When true, getView rebinds only the two images and leaves the text, the listeners and the
     * comment block as the recycled view last had them.
     */
    private boolean mBusy;
    List<CaiPuHomeWork> itemList;
    /**
     * One LayoutParams object is shared by every view added to the comment blocks, and its
     * topMargin is set to 10 before each addView.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private OnViewClickListener onViewClickListener;
    private ListView listView;

    public MyCookbookHomeworkAdapter(Context context,ListView listView ,List<CaiPuHomeWork> itemList) {
        this.mBusy = false;
        this.mContext = context;
        this.itemList = itemList;
        this.listView = listView;
        this.mImageLoader = new ImageDownLoader(context);
        this.black = this.mContext.getResources().getColor(R.color.black);
        this.black_half = this.mContext.getResources().getColor(R.color.cook_book_comments_bg);
    }

    public void setFlagBusy(boolean flag) {
        this.mBusy = flag;
    }

    public ImageDownLoader getImageLoader() {
        return this.mImageLoader;
    }

    public int getCount() {
        if (this.itemList == null || this.itemList.size() <= 0) {
            return 0;
        }
        return this.itemList.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the CaiPuHomeWork; the items themselves are reached
        // through getItemList.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * Row clicks are forwarded only while this is false, so setUseable(true) suppresses every
     * good, comment, delete and reply click until it is set back to false.
     */
    private boolean useable = false;
    public void addListItem(CaiPuHomeWork item) {
        this.itemList.add(item);
    }

    public List<CaiPuHomeWork> getItemList() {
        return this.itemList;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        CaiPuHomeWork homework = this.itemList.get(position);
        String url = homework.getImageUrl();
        final String userIcon = homework.getUserImageUrl();
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.my_cookbook_homework_item, null);
            holder = new ViewHolder();
            Log.d("demo_dev123", "position " + position + ", title:" + homework.getRecipeName() + ", url " + url);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.cookbook_homework_pic);
            holder.mTimeTextView = (TextView) convertView.findViewById(R.id.cookbook_homework_time);
            holder.mNickNameTextView = (TextView) convertView.findViewById(R.id.cookbook_homework_nickname);
            holder.mUserIcon = (ImageView) convertView.findViewById(R.id.cookbook_homework_face_icon);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.cookbook_homework_delete);
            holder.mGoodCountView = (TextView) convertView.findViewById(R.id.cookbook_homework_good_count);
            holder.mCommentCountView = (TextView) convertView.findViewById(R.id.cookbook_homework_comment_count);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.cookbook_homework_comments);
            holder.layout = layout;
            // The comment block is tagged with the URL plus "comment" only when the row is
            // inflated, so a recycled row keeps the tag of the item it was created for.
            layout.setTag(url + "comment");
            holder.layout.setTag(url + "comment");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The two image views are retagged on every bind so that load callbacks match only the
        // URLs this row now shows.
        holder.mImageView.setTag(url);
        holder.mUserIcon.setTag(userIcon);
        Bitmap bitmap = this.mImageLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
            public void onImageLoader(Bitmap bitmap, String url) {
                // This callback leaves the tag in place, so any later result for the same URL also
                // lands on this view.
                ImageView imageViewByTag = (ImageView) MyCookbookHomeworkAdapter.this.listView.findViewWithTag(url);
                if (imageViewByTag != null && bitmap != null) {
                    imageViewByTag.setImageBitmap(bitmap);
                }
            }
        });
        Bitmap iconBitmap = this.mImageLoader.downloadImage(userIcon,
                new ImageDownLoader.onImageLoaderListener() {
                    public void onImageLoader(Bitmap bitmap, String url) {
                        ImageView imageViewByTag = (ImageView) MyCookbookHomeworkAdapter.this.listView.findViewWithTag(url);
                        if (imageViewByTag != null && bitmap != null) {
                            imageViewByTag.setImageBitmap(bitmap);
                        }
                    }
                });
        // Placeholders replace the previous picture whenever no bitmap is returned, so a recycled
        // row does not show the old item's images.
        if (bitmap != null) {
            holder.mImageView.setImageBitmap(bitmap);
        } else {
            holder.mImageView.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.welcome));
        }
        if (iconBitmap != null) {
            holder.mUserIcon.setImageBitmap(iconBitmap);
        } else {
            holder.mUserIcon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.icon));
        }
        if (!this.mBusy) {
            holder.mTimeTextView.setText(Util.formatTimeString(homework.getDateCreated()));
            holder.mNickNameTextView.setText(homework.getNickName());
            holder.mGoodCountView.setText("" + homework.getGood());
            holder.mCommentCountView.setText("" + homework.getComment());
            List<CaipuComments> recipeCommentList = homework.getRecipeCommentList();
            // Cleared first because the block is rebuilt from scratch on each non-busy bind;
            // without this, a recycled row would stack the old item's lines above the new ones.
            holder.layout.removeAllViews();
            String description = homework.getDescription();
            // Null and empty descriptions are skipped. The description's id works out to
            // position*12; for example, row 2 gets 24.
            if (!("".equals(description) || description == null)) {
                TextView textView = createTextView();
                textView.setId((position * 11) + position);
                textView.setText(description);
                textView.setTextSize(15.0f);
                textView.setTextColor(this.black);
                this.layoutParams.topMargin = 10;
                holder.layout.addView(textView,this.layoutParams);
            }
            Log.i(TAG, String.valueOf(recipeCommentList == null ? 0 : recipeCommentList.size()));
            // The listeners are recreated on each bind to capture the current position.
            // onViewClickListener must be set before any click, because the handlers call it
            // without a null check.
            holder.mGoodCountView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!useable){
                		useable = false;
                    	Log.d("demo_dev", "onGoodClickListener position " + position);
                        MyCookbookHomeworkAdapter.this.onViewClickListener.onGoodClick(position, (TextView) v);
                    }
                }
            });
            holder.mCommentCountView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	if(!useable){
                		useable = false;
                    	Log.d("demo_dev", "onGoodClickListener position " + position);
                        MyCookbookHomeworkAdapter.this.onViewClickListener.onCommentClick(position, (TextView) v);
                    }
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			if(!useable){
                		useable = false;
                		onViewClickListener.onDeleteClick(position,"");
                	}
        		}
        	});
            
            // Each comment becomes a clickable TextView with id position*10+i; for example, row
            // 2's third comment (i=2) gets 22. Its listener reports the row, the comment index,
            // the view and its parent block.
            if (recipeCommentList != null) {
                int count = recipeCommentList.size();
                for (int i = 0; i < count; i++) {
                    Log.i("demo_dev", "begin setComment " + i);
                    CaipuComments caipuComments = recipeCommentList.get(i);
                    final TextView commentTextView = createTextView();
                    final int commentIndex = i;
                    commentTextView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        	if(!useable){
                        		useable = false;
                        		MyCookbookHomeworkAdapter.this.onViewClickListener.onReplyClick(
                                        position, commentIndex, (TextView) v, (LinearLayout) v.getParent());
                        	}
                        }
                    });
                    commentTextView.setBackgroundColor(this.black_half);
                    commentTextView.setId((position * 10) + i);
                    commentTextView.setTextSize(15.0f);
                    this.layoutParams.topMargin = 10;
                    String nickName = caipuComments.getNickName();
                    String comment = caipuComments.getCommentContent();
                    Log.d("demo_dev", "comment: " + nickName + "," + "content: " + comment);
                    StringBuilder sb = new StringBuilder();
                    // Nickname and content are HTML-escaped before being wrapped in font tags, so
                    // markup in user text shows as plain text, and a null value becomes the string
                    // "null" through String.valueOf.
                    sb.append("<font color='#a8a8a8'>").append(TextUtils.htmlEncode(String.valueOf(nickName))).append(": ").append("</font>");
                    sb.append(" <font color='#000000'>").append(TextUtils.htmlEncode(String.valueOf(comment))).append("</font>\n");
                    commentTextView.setText(Html.fromHtml(sb.toString()));
                    holder.layout.addView(commentTextView, this.layoutParams);
                    Log.d("demo_dev", "end setComment " + i);
                }
                
            }
        }
        return convertView;
    }

    private TextView createTextView() {
        return new TextView(this.mContext);
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    /**
     * Does nothing when the list is null, the position is past the end or replyList is null. When
     * the item has no comment list, replyList itself becomes that list.
     */
    public void setCommentList(int position, List<CaipuComments> replyList, int type) {
        if (this.itemList != null) {
            if (position >= this.itemList.size() || replyList == null) {
                return;
            }
            List<CaipuComments> commentList = this.itemList.get(position).getRecipeCommentList();
            if (commentList == null) {
                this.itemList.get(position).setRecipeCommentList(replyList);
            } else {
                // Type 1 replaces the existing comments and any other type appends; for example, 3
                // existing comments and 2 replies give 2 with type 1 and 5 otherwise.
                if (type == 1) {
                    commentList.clear();
                }
                commentList.addAll(replyList);
                this.itemList.get(position).setRecipeCommentList(commentList);
            }
            notifyDataSetChanged();
        }
    }
    
    public void setUseable(boolean flag){
    	this.useable = flag;
    }

    /**
     * In onReplyClick, commentIndex is the comment index within the row at position. This
     * adapter always passes "" as the guid to onDeleteClick.
     */
    public interface OnViewClickListener {
        void onCommentClick(int position, TextView textView);

        void onDeleteClick(int position,String guid);

        void onGoodClick(int position, TextView textView);

        void onNotify(int position);

        void onReplyClick(int position, int commentIndex, TextView textView, LinearLayout linearLayout);
    }

    /**
     * Child views looked up once at inflation and reused through the row's tag; layout is the
     * container whose comment lines are rebuilt on each bind.
     */
    private final class ViewHolder {
        ImageView deleteView;
        LinearLayout layout;
        TextView mCommentCountView;
        TextView mGoodCountView;
        ImageView mImageView;
        TextView mNickNameTextView;
        TextView mTimeTextView;
        ImageView mUserIcon;
    }
}
