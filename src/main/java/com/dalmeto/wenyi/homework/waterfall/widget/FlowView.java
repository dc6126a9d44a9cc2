package com.dalmeto.wenyi.homework.waterfall.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture cell of the waterfall. It keeps the bitmap it shows in bitmap (null once recycled, so
 * the waterfall knows to reload it from get_url()), and is as high as its picture at its width.
 */
public class FlowView extends ImageView {

	public Bitmap bitmap;
	private String _url;
	private String fileName;
	private int columnIndex;
	/** Width and height of the last picture shown, which keep the cell's height once it is recycled. */
	private int picWidth, picHeight;

	public FlowView(Context context) {
		super(context);
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		if (bm != null) {
			picWidth = bm.getWidth();
			picHeight = bm.getHeight();
			requestLayout();
		}
		super.setImageBitmap(bm);
	}

	/** Lets the picture go; the cell keeps its height until it is loaded again. */
	public void recycle() {
		bitmap = null;
		super.setImageBitmap(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (picWidth > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, width * picHeight / picWidth);
		}
	}

	public String get_url() {
		return _url;
	}

	public void set_url(String _url) {
		this._url = _url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
}
