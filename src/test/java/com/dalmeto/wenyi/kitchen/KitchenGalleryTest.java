/*
 * Checks the kitchen's ingredient galleries: the item count and starting selection in
 * KitchenActivity, and the tabs in KitchenActivity2. Tapping the meat or other tab there swaps the
 * Gallery's adapter, moves its selection, changes the tab's icon and switches which triangle
 * marker is visible.
 */
package com.dalmeto.wenyi.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalmeto.wenyi.AppTest;
import com.dalmeto.wenyi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KitchenGalleryTest extends AppTest {

	@Test
	public void theTabsSwitchTheGallery() throws Exception {
		KitchenActivity kitchen = Robolectric.buildActivity(KitchenActivity.class).setup().get();
		Gallery vegetables = (Gallery) kitchen.findViewById(R.id.selectGallery);
		assertEquals(37, vegetables.getCount());
		// 37 items indexed 0 to 36 put position 18 in the middle, so the gallery opens centred.
		assertEquals(18, vegetables.getSelectedItemPosition());

		KitchenActivity2 kitchen2 = Robolectric.buildActivity(KitchenActivity2.class).setup().get();
		Gallery gallery = (Gallery) kitchen2.findViewById(R.id.selectGallery);
		assertTrue(gallery.getAdapter() instanceof ImageGalleryVetetableAdapter);
		kitchen2.findViewById(R.id.meat).performClick();
		// Lets the click's posted work run before the adapter and selection are read.
		idle(100);
		assertTrue(gallery.getAdapter() instanceof ImageGalleryMeatAdapter);
		assertEquals(8, gallery.getSelectedItemPosition());
		// The selected view is an ImageView, and the resource its drawable was created from
		// identifies which picture sits at the selection.
		assertEquals(R.drawable.me_9, shadowOf(((ImageView) gallery.getSelectedView()).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.f113, shadowOf(((ImageView) kitchen2.findViewById(R.id.meat)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, kitchen2.findViewById(R.id.meatTriangle).getVisibility());
		assertEquals(View.GONE, kitchen2.findViewById(R.id.vegeTableTriangle).getVisibility());
		kitchen2.findViewById(R.id.other).performClick();
		idle(100);
		// The other tab's adapter holds 13 items.
		assertEquals(13, gallery.getCount());
		assertEquals(R.drawable.ot_7, shadowOf(((ImageView) gallery.getSelectedView()).getDrawable()).getCreatedFromResId());
		// Leaving the meat tab hides its triangle again.
		assertEquals(View.GONE, kitchen2.findViewById(R.id.meatTriangle).getVisibility());
	}
}
