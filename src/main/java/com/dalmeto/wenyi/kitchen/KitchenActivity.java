/*
 * Sets up the kitchen screen. It looks up the gallery, the switcher and the tab views from the
 * layout, then fills the gallery with the 37 vegetable drawables through an inner adapter and
 * starts with the middle one selected.
 */
package com.dalmeto.wenyi.kitchen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.dalmeto.wenyi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KitchenActivity extends Activity {

	private Gallery selectGallery;
	private ImageSwitcher showGallery;
	private ImageView showImage;
	private ImageView vegeTable;
	private ImageView meat;
	private ImageView other;
	private ImageView vegeTableTriangle;
	private ImageView meatTriangle;
	private ImageView otherTriangle;

	private List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();

	/**
	 * Holds the same 37 ids as the vegetable adapter. The inner adapter reads this array directly,
	 * so its length is the gallery's count.
	 */
	public int[] imgs = { R.drawable.va_1, R.drawable.va_2, R.drawable.va_3,
			R.drawable.va_4, R.drawable.va_5, R.drawable.va_6, R.drawable.va_7,
			R.drawable.va_8, R.drawable.va_9, R.drawable.va_10,
			R.drawable.va_11, R.drawable.va_12, R.drawable.va_13,
			R.drawable.va_14, R.drawable.va_15, R.drawable.va_16,
			R.drawable.va_17, R.drawable.va_18, R.drawable.va_19,
			R.drawable.va_20, R.drawable.va_21, R.drawable.va_22,
			R.drawable.va_23, R.drawable.va_24, R.drawable.va_25,
			R.drawable.va_26, R.drawable.va_27, R.drawable.va_28,
			R.drawable.va_29, R.drawable.va_30, R.drawable.va_31,
			R.drawable.va_32, R.drawable.va_33, R.drawable.va_34,
			R.drawable.va_35, R.drawable.va_36, R.drawable.va_37 };
	private ImgsAdapter imgsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kitchen);

		selectGallery = (Gallery) findViewById(R.id.selectGallery);
		showGallery = (ImageSwitcher) findViewById(R.id.showGallery);
		showImage = (ImageView) findViewById(R.id.showImage);
		vegeTable = (ImageView) findViewById(R.id.vegeTable);
		meat = (ImageView) findViewById(R.id.meat);
		other = (ImageView) findViewById(R.id.other);
		vegeTableTriangle = (ImageView) findViewById(R.id.vegeTableTriangle);
		meatTriangle = (ImageView) findViewById(R.id.meatTriangle);
		otherTriangle = (ImageView) findViewById(R.id.otherTriangle);
		// Runs after the lookups because initImgs reads selectGallery, which is still null before
		// findViewById has filled it.
		initImgs();
	}

	private void initImgs() {
		imgsAdapter = new ImgsAdapter(this);
		selectGallery.setAdapter(imgsAdapter);
		// With 37 entries, 37 / 2 = 18, so the nineteenth image starts centred. The adapter is set
		// on the line above, so this index falls within its range.
		selectGallery.setSelection(imgs.length / 2);
		selectGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * Non-static inner class, so it can read the enclosing activity's imgs array without a copy.
	 */
	private class ImgsAdapter extends BaseAdapter {
		private Context context;

		public ImgsAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			// Unlike the standalone vegetable adapter, the item and the id here are the position
			// itself, not the resource id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new image view on every call, ignoring convertView, with no layout params
			// set.
			ImageView iv = new ImageView(context);
			iv.setImageResource(imgs[position]);
			return iv;
		}

	}
}
