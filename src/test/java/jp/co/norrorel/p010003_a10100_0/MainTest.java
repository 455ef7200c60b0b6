/*
 * Drives Main on Robolectric with native graphics, so ZoomImage really draws, and checks the
 * screen by sampling pixels against each page's drawable. Touches go through the window with a
 * clock the test moves itself, and that clock decides whether two taps pair up as a double tap.
 * The page, the header choice and the bookmarks live in static fields of PictureListImageAdapter,
 * shared by every activity and test, so each test resets them first and a reopened Main sees what
 * an earlier one left.
 */
package jp.co.norrorel.p010003_a10100_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.norrorel.p010003_a10100_0.model.PictureListImageAdapter;
import jp.co.norrorel.p010003_a10100_0.view.ZoomImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The viewer, through Main and its ZoomImage as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	/**
	 * Event time in ms for each MotionEvent; touch adds 10 per event, and tests add 100 between
	 * taps that must pair as a double tap or 1000 between taps that must not.
	 */
	private long time = 1000;

	@Before
	public void resetBook() {
		// Adapter state is static and outlives each activity, so without this reset one test's
		// page, hidden header or bookmark would leak into the next.
		PictureListImageAdapter.setmCurrentIndex(0);
		PictureListImageAdapter.setIsHideFooterHeader(false);
		PictureListImageAdapter.setmBookMarkList(new ArrayList<Integer>());
	}

	@Test
	public void opensAtTheCurrentPageFittedToTheView() {
		PictureListImageAdapter.setmCurrentIndex(4);
		// Index 4 is the fifth page, image_005.
		Bitmap shown = screen(open().get());
		int page = colourOf(R.drawable.image_005);
		assertEquals(page, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		// The top and bottom of the middle column show the page but the left end of the middle row
		// doesn't, so the page is expected to fill the height with margins at the sides.
		assertEquals(page, shown.getPixel(shown.getWidth() / 2, 0));
		assertEquals(page, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 1));
		assertNotEquals(page, shown.getPixel(0, shown.getHeight() / 2));
	}

	@Test
	public void dragPastAnEdgeTurnsThePageAndWraps() {
		Main main = open().get();
		// From page 1, a drag of +60 comes back from handleScroll as 1, which Main turns into the
		// previous page, wrapping to page 14.
		drag(main, 100, 160);
		assertEquals(colourOf(R.drawable.image_014), centre(main));
		// A drag of -70 gives 2, the next page, wrapping from 14 back to 1.
		drag(main, 200, 130);
		assertEquals(colourOf(R.drawable.image_001), centre(main));
		// A drag of +10 stays inside the edges, gives 0 and turns nothing.
		drag(main, 100, 110);
		assertEquals(colourOf(R.drawable.image_001), centre(main));
	}

	@Test
	public void landscapeShowsTwoPagesTurnsByTwoAndKeepsThePageOnTurningTheDevice() {
		// Set before open so that Main reads landscape in onCreate; index 2 then shows the pair of
		// pages 3 and 4.
		RuntimeEnvironment.setQualifiers("+land");
		PictureListImageAdapter.setmCurrentIndex(2);
		ActivityController<Main> controller = open();
		assertPair(controller.get(), R.drawable.image_003, R.drawable.image_004);
		// A drag of -80 turns one pair forward, to pages 5 and 6.
		drag(controller.get(), 300, 220);
		assertPair(controller.get(), R.drawable.image_005, R.drawable.image_006);

		RuntimeEnvironment.setQualifiers("+port");
		// Recreating in portrait reads the static index again, so the single page shown is page 5,
		// the left one of the last pair.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(colourOf(R.drawable.image_005), centre(controller.get()));
	}

	@Test
	public void doubleTapZoomsAndADragInsideTheEdgesMovesTheZoomedPage() throws Exception {
		Main main = open().get();
		ZoomImage zoom = (ZoomImage) main.findViewById(R.id.zoomview);
		int fitted = drawnWidth(zoom);
		// Two taps 100 ms apart are expected to count as a double tap and zoom past twice the
		// fitted width.
		tap(main, 160, 235);
		time += 100;
		tap(main, 160, 235);
		assertTrue(drawnWidth(zoom) > 2 * fitted);

		float left = (Float) field(zoom, "paintPicLeft");
		// A second double tap, a second after the first, is expected to leave the page's left edge
		// where it was.
		time += 1000;
		tap(main, 160, 235);
		time += 100;
		tap(main, 160, 235);
		assertEquals(left, (Float) field(zoom, "paintPicLeft"), 0.01);
		// A drag of +20 on the zoomed page moves it right by 20 and, staying inside the edges,
		// turns no page.
		drag(main, 160, 180);
		assertEquals(left + 20, (Float) field(zoom, "paintPicLeft"), 0.01);
		assertEquals(0, PictureListImageAdapter.getmCurrentIndex());
	}

	@Test
	public void zoomRulesHandleViewSetScaleRatioAndHandleScroll() throws Exception {
		ZoomImage zoom = (ZoomImage) open().get().findViewById(R.id.zoomview);
		int fitted = drawnWidth(zoom);
		// One ZOOM_IN step is expected to scale the width by 1.1, within a pixel of rounding; more
		// steps stop near 1.6 times, and ZOOM_OUT steps stop between about 0.9 times and the
		// fitted width.
		zoom.handleView(zoom.ZOOM_IN);
		assertEquals((int) (fitted * 1.1f), drawnWidth(zoom), 1);
		for (int i = 0; i < 10; i++)
			zoom.handleView(zoom.ZOOM_IN);
		assertTrue(drawnWidth(zoom) <= fitted * 1.6f + 1);
		for (int i = 0; i < 20; i++)
			zoom.handleView(zoom.ZOOM_OUT);
		int smallest = drawnWidth(zoom);
		assertTrue(smallest >= fitted * 0.9f - 1 && smallest <= fitted);

		// Zero and negative ratios are expected to change nothing.
		zoom.setScaleRatio(0);
		zoom.setScaleRatio(-1);
		assertEquals(smallest, drawnWidth(zoom));

		// Deltas of 10, 60 and -70 give 0, 1 and 2; afterwards the page's left sits at the view
		// width minus the page width, so its right side meets the view's right edge.
		assertEquals(0, zoom.handleScroll(10, 0));
		assertEquals(1, zoom.handleScroll(60, 0));
		assertEquals(2, zoom.handleScroll(-70, 0));
		assertEquals(zoom.getWidth() - smallest, (Float) field(zoom, "paintPicLeft"), 0.01);
	}

	@Test
	public void zoomImageDrawsNothingWithoutAPageAndFitsAPageSetBeforeLayout() throws Exception {
		ZoomImage empty = new ZoomImage(RuntimeEnvironment.getApplication());
		empty.layout(0, 0, 256, 600);
		// A view with no page must draw without throwing.
		empty.draw(new Canvas(Bitmap.createBitmap(256, 600, Bitmap.Config.ARGB_8888)));

		// A page set before layout is expected to be fitted once the 256 by 600 layout happens, to
		// the full 256 width.
		ZoomImage zoom = new ZoomImage(RuntimeEnvironment.getApplication());
		zoom.setImageResource(R.drawable.image_001);
		zoom.layout(0, 0, 256, 600);
		assertEquals(256, drawnWidth(zoom));
	}

	@Test
	public void tapHidesAndShowsHeaderAndFooterAndTheChoiceIsKept() {
		Main main = open().get();
		tap(main, 160, 235);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.headerLayoutP).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.footerLayoutP).getVisibility());

		Main reopened = open().get();
		assertEquals(View.INVISIBLE, reopened.findViewById(R.id.headerLayoutP).getVisibility());
		// A second's gap, so this tap isn't paired with the earlier one as a double tap.
		time += 1000;
		tap(reopened, 160, 235);
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.headerLayoutP).getVisibility());
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.footerLayoutP).getVisibility());
	}

	@Test
	public void bookmarkButtonAddsThenRemovesTheCurrentPage() {
		PictureListImageAdapter.setmCurrentIndex(3);
		View bookmark = open().get().findViewById(R.id.ImageButton06);
		bookmark.performClick();
		assertEquals(Arrays.asList(3), PictureListImageAdapter.getmBookMarkList());
		bookmark.performClick();
		assertTrue(PictureListImageAdapter.getmBookMarkList().isEmpty());
	}

	private static ActivityController<Main> open() {
		// setup runs create, start and resume; idling the main looper then runs the Runnable that
		// Main posts to set and show the page after layout.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** What zoomview shows, drawn for real. */
	private static Bitmap screen(Main main) {
		View zoom = main.findViewById(R.id.zoomview);
		Bitmap bitmap = Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888);
		zoom.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int centre(Main main) {
		Bitmap shown = screen(main);
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	private static void assertPair(Main main, int leftPage, int rightPage) {
		Bitmap shown = screen(main);
		// At 30% and 70% of the width the samples fall in the left and right page of a landscape
		// pair.
		assertEquals(colourOf(leftPage), shown.getPixel(shown.getWidth() * 3 / 10, shown.getHeight() / 2));
		assertEquals(colourOf(rightPage), shown.getPixel(shown.getWidth() * 7 / 10, shown.getHeight() / 2));
	}

	private static int colourOf(int page) {
		// The top-left pixel of the drawable, which the tests take as the page's one colour.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), page).getPixel(0, 0);
	}

	/** The width of the page as ZoomImage draws it. */
	private static int drawnWidth(ZoomImage zoom) throws Exception {
		// Drawing builds ViewBitmap, the scaled page, whose width is then read through reflection.
		zoom.draw(new Canvas(Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888)));
		return ((Bitmap) field(zoom, "ViewBitmap")).getWidth();
	}

	private static Object field(ZoomImage zoom, String name) throws Exception {
		Field field = ZoomImage.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(zoom);
	}

	/** A touch on the screen, which reaches zoomview through the window as a finger's does. */
	private void touch(Main main, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		// Dispatching from the decor view hit-tests down to zoomview, so both Main's listener and
		// ZoomImage see the event.
		main.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
		time += 10;
	}

	private void tap(Main main, float x, float y) {
		touch(main, MotionEvent.ACTION_DOWN, x, y);
		touch(main, MotionEvent.ACTION_UP, x, y);
	}

	private void drag(Main main, float fromX, float toX) {
		// A single move step, so Main passes toX minus fromX to handleScroll in one call.
		touch(main, MotionEvent.ACTION_DOWN, fromX, 160);
		touch(main, MotionEvent.ACTION_MOVE, toX, 160);
		touch(main, MotionEvent.ACTION_UP, toX, 160);
	}
}
