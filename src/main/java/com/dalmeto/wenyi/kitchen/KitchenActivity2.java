/*
 * Shows the kitchen screen as three category tabs over one gallery. The three adapters are built
 * once as fields. The shared tab click handler swaps which adapter the gallery uses, re-centres
 * the selection, attaches a fresh item listener and redraws the tabs so that only the chosen tab
 * shows its highlighted image and its triangle. Item clicks only print the parent view's class
 * name.
 */
package com.dalmeto.wenyi.kitchen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.dalmeto.wenyi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KitchenActivity2 extends Activity {

	private Gallery selectGallery;
	private ImageSwitcher showGallery;
	private ImageView showImageView;
	private ImageView vegeTable;
	private ImageView meat;
	private ImageView other;
	private ImageView vegeTableTriangle;
	private ImageView meatTriangle;
	private ImageView otherTriangle;

	/**
	 * Field initializers run at construction, before onCreate, and pass the activity as context.
	 * The vegetable adapter only stores that context until getView needs it.
	 */
	private ImageGalleryVetetableAdapter imageGalleryVetetableAdapter = new ImageGalleryVetetableAdapter(
			this);
	private ImageGalleryMeatAdapter imageGalleryMeatAdapter = new ImageGalleryMeatAdapter(
			this);
	private ImageGalleryOtherAdapter imageGalleryOtherAdapter = new ImageGalleryOtherAdapter(
			this);

	List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kitchen);

		selectGallery = (Gallery) findViewById(R.id.selectGallery);
		showGallery = (ImageSwitcher) findViewById(R.id.showGallery);
		showImageView = (ImageView) findViewById(R.id.showImage);
		vegeTable = (ImageView) findViewById(R.id.vegeTable);
		meat = (ImageView) findViewById(R.id.meat);
		other = (ImageView) findViewById(R.id.other);
		vegeTableTriangle = (ImageView) findViewById(R.id.vegeTableTriangle);
		meatTriangle = (ImageView) findViewById(R.id.meatTriangle);
		otherTriangle = (ImageView) findViewById(R.id.otherTriangle);
		// One listener class serves all three tabs and tells them apart by view id.
		vegeTable.setOnClickListener(new OnClickListenerTag());
		meat.setOnClickListener(new OnClickListenerTag());
		other.setOnClickListener(new OnClickListenerTag());
		selectGallery.setAdapter(imageGalleryVetetableAdapter);
		// getCount reads the adapter that was just set, so this line must follow setAdapter. For
		// the 37 vegetable images it selects index 18.
		selectGallery.setSelection(selectGallery.getCount() / 2);
		selectGallery.setOnItemClickListener(new onItemClickListenerImpl());
	}

	private class OnClickListenerTag implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Across the cases, f110/f111, f112/f113 and f114/f115 act as the plain/highlighted
			// images of the vegetable, meat and other tabs. Every branch therefore also resets the
			// two other tabs to their plain image.
			switch (v.getId()) {
			case R.id.vegeTable:
				selectGallery.setAdapter(imageGalleryVetetableAdapter);
				selectGallery.setSelection(selectGallery.getCount() / 2);
				selectGallery.setOnItemClickListener(new onItemClickListenerImpl());
				vegeTable.setImageResource(R.drawable.f111);
				meat.setImageResource(R.drawable.f112);
				other.setImageResource(R.drawable.f114);
				// Exactly one triangle stays visible to mark the active tab. GONE, unlike
				// INVISIBLE, also frees the layout space of the hidden triangles.
				vegeTableTriangle.setVisibility(View.VISIBLE);
				meatTriangle.setVisibility(View.GONE);
				otherTriangle.setVisibility(View.GONE);
				break;
			case R.id.meat:
				selectGallery.setAdapter(imageGalleryMeatAdapter);
				// The meat and other counts come from their own adapters, so the middle index can
				// differ from tab to tab.
				selectGallery.setSelection(selectGallery.getCount() / 2);
				selectGallery.setOnItemClickListener(new onItemClickListenerImpl());
				vegeTable.setImageResource(R.drawable.f110);
				meat.setImageResource(R.drawable.f113);
				other.setImageResource(R.drawable.f114);
				vegeTableTriangle.setVisibility(View.GONE);
				meatTriangle.setVisibility(View.VISIBLE);
				otherTriangle.setVisibility(View.GONE);
				break;
			case R.id.other:
				selectGallery.setAdapter(imageGalleryOtherAdapter);
				selectGallery.setSelection(selectGallery.getCount() / 2);
				selectGallery.setOnItemClickListener(new onItemClickListenerImpl());
				vegeTable.setImageResource(R.drawable.f110);
				meat.setImageResource(R.drawable.f112);
				other.setImageResource(R.drawable.f115);
				vegeTableTriangle.setVisibility(View.GONE);
				meatTriangle.setVisibility(View.GONE);
				otherTriangle.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	private class onItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		// Logs the adapter view's runtime class to standard output. Position, id and the clicked
		// view are not read.
		System.out.println(parent.getClass().getName());
		}
	}
}
