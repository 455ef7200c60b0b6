/*
 * Checks the static model against the app's real drawables: the ordered page list and its
 * thumbnails, page turning in portrait and landscape, bookmarks and bitmap resizing. The model's
 * state is static, so each test first resets the index and the bookmark list.
 */
package jp.co.norrorel.p010003_a10100_0.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.norrorel.p010003_a10100_0.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the picture list model that every screen rests on, on the app's own 14 pages. */
@RunWith(RobolectricTestRunner.class)
public class PictureListImageAdapterTest {

	@Before
	public void resetBook() {
		PictureListImageAdapter.setmCurrentIndex(0);
		PictureListImageAdapter.setmBookMarkList(new ArrayList<Integer>());
	}

	@Test
	public void scanFindsThe14PagesAndThumbnailsInOrder() {
		assertEquals(Arrays.asList(R.drawable.image_001, R.drawable.image_002, R.drawable.image_003,
				R.drawable.image_004, R.drawable.image_005, R.drawable.image_006, R.drawable.image_007,
				R.drawable.image_008, R.drawable.image_009, R.drawable.image_010, R.drawable.image_011,
				R.drawable.image_012, R.drawable.image_013, R.drawable.image_014),
				PictureListImageAdapter.mPictureIndex);
		PictureListImageAdapter adapter = new PictureListImageAdapter(RuntimeEnvironment.getApplication(), 320, 470);
		for (int i = 0; i < 14; i++) {
			ImageView thumbnail = (ImageView) adapter.getViewLeft(i, null, null);
			// Assumes the thumbnail ids run one after another from s_image_001, so that id plus i
			// is page i's thumbnail.
			assertEquals(R.drawable.s_image_001 + i, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void turningStepsOneInPortraitTwoInLandscapeKeepsPairsAndWraps() {
		// Index 13 is the last page; turning forward wraps to page 1 and sets the index to 0.
		PictureListImageAdapter.setmCurrentIndex(13);
		assertEquals(R.drawable.image_001, PictureListImageAdapter.getSwipePicResourceIdP(0));
		assertEquals(0, PictureListImageAdapter.getmCurrentIndex());

		// In landscape the odd index 3 shows the pair that starts at the even index 2, pages 3 and
		// 4, and the next pair is pages 5 and 6.
		PictureListImageAdapter.setmCurrentIndex(3);
		assertArrayEquals(new Integer[] {R.drawable.image_003, R.drawable.image_004},
				PictureListImageAdapter.getmCurrentPicResIdL());
		assertArrayEquals(new Integer[] {R.drawable.image_005, R.drawable.image_006},
				PictureListImageAdapter.getSwipePicResourceIdL(0));

		// From the last pair, pages 13 and 14, forward wraps to pages 1 and 2, and back from there
		// wraps to 13 and 14 again, leaving the index at 12.
		PictureListImageAdapter.setmCurrentIndex(12);
		assertArrayEquals(new Integer[] {R.drawable.image_001, R.drawable.image_002},
				PictureListImageAdapter.getSwipePicResourceIdL(0));
		assertArrayEquals(new Integer[] {R.drawable.image_013, R.drawable.image_014},
				PictureListImageAdapter.getSwipePicResourceIdL(1));
		assertEquals(12, PictureListImageAdapter.getmCurrentIndex());
	}

	@Test
	public void bookmarksKeepOneEntryAndCompareByValue() {
		// 200 lies past the Integer cache of -128 to 127, so two boxed 200s are distinct objects
		// and only an equals check finds the bookmark; the second add must not make a duplicate.
		PictureListImageAdapter.setmCurrentIndex(200);
		PictureListImageAdapter.addBookMarkedPic();
		PictureListImageAdapter.addBookMarkedPic();
		assertEquals(Arrays.asList(200), PictureListImageAdapter.getmBookMarkList());
		assertTrue(PictureListImageAdapter.isBookMarked(200));
		PictureListImageAdapter.removeBookMarkedPic();
		assertFalse(PictureListImageAdapter.isBookMarked(200));
	}

	@Test
	public void resizeImageScalesAPictureAndTheCurrentPage() {
		Bitmap picture = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		// The picture is scaled to exactly the asked 30 by 45, its aspect not kept.
		Bitmap resized = ((BitmapDrawable) PictureListImageAdapter.resizeImage(picture, 30, 45)).getBitmap();
		assertEquals(30, resized.getWidth());
		assertEquals(45, resized.getHeight());

		Context context = RuntimeEnvironment.getApplication();
		PictureListImageAdapter.setmCurrentIndex(1);
		// Index 1 is image_002, and at a factor of 0.5 it is expected to come out at 256 by 393.
		Bitmap page = ((BitmapDrawable) PictureListImageAdapter.resizeImage(context, 0.5)).getBitmap();
		assertEquals(256, page.getWidth());
		assertEquals(393, page.getHeight());
	}
}
