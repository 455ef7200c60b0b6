/*
 * Drives the grid screen, PictureListView, and the info screen on Robolectric: opening from Main's
 * list button, the loading dialog and the worker that fills the grid, opening a page by a tap or a
 * shake, the info page and its back button, and how the adapter maps grid cells to pages and
 * frames bookmarks. The grid is filled on a worker thread, so each test waits in loaded until the
 * grid is shown before it looks at it. Index and bookmarks are static and shared with Main, so
 * each test resets them.
 */
package jp.co.norrorel.p010003_a10100_0.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.norrorel.p010003_a10100_0.Main;
import jp.co.norrorel.p010003_a10100_0.R;
import jp.co.norrorel.p010003_a10100_0.model.PictureListImageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The picture grid and the info screen, through PictureListView as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class PictureListViewTest {

	@Before
	public void resetBook() {
		PictureListImageAdapter.setmCurrentIndex(0);
		PictureListImageAdapter.setmBookMarkList(new ArrayList<Integer>());
	}

	@Test
	public void listButtonInMainOpensTheLoadedGrid() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.ImageButton05).performClick();
		// Main finishes itself and starts the grid with an intent, checked here by its target
		// class.
		assertTrue(main.isFinishing());
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PictureListView.class.getName(), started.getComponent().getClassName());

		// Built from the started intent, as Android would launch it.
		ActivityController<PictureListView> grid = Robolectric.buildActivity(PictureListView.class, started).setup();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		// The loading dialog is up right after setup, while the worker runs, and is expected gone
		// once the grid shows.
		assertTrue(loading.isShowing());
		GridView view = loaded(grid);
		assertEquals(14, view.getAdapter().getCount());
		// 14 pages in 4 columns, enabled and visible once loaded.
		assertEquals(4, view.getNumColumns());
		assertTrue(view.isEnabled());
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.VISIBLE, grid.get().findViewById(R.id.footerLayoutP).getVisibility());
		assertFalse(loading.isShowing());
	}

	@Test
	public void tappingAThumbnailOpensMainAtThatPage() throws Exception {
		ActivityController<PictureListView> grid = Robolectric.buildActivity(PictureListView.class).setup();
		// Position 5 sets the static index to 5, finishes the grid and starts Main, which then
		// opens at page 6.
		loaded(grid).performItemClick(null, 5, 5);
		assertEquals(5, PictureListImageAdapter.getmCurrentIndex());
		assertTrue(grid.get().isFinishing());
		assertEquals(Main.class.getName(), shadowOf(grid.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shakeOpensARandomPageAlsoAfterPauseAndResume() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<PictureListView> grid = Robolectric.buildActivity(PictureListView.class).setup();
		loaded(grid);

		// A sample with gravity alone along y is not a shake and starts nothing.
		shake(sensors, accelerometer, 0, 9.8f);
		assertNull(shadowOf(grid.get()).getNextStartedActivity());

		// Pause and resume must leave the listener working, so the next sample, 30 along x, counts
		// as a shake and opens Main.
		grid.pause().resume();
		shake(sensors, accelerometer, 30, 9.8f);
		assertTrue(grid.get().isFinishing());
		assertEquals(Main.class.getName(), shadowOf(grid.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoButtonOpensTheInfoPageAndBackReturns() throws Exception {
		ActivityController<PictureListView> controller = Robolectric.buildActivity(PictureListView.class).setup();
		loaded(controller);
		PictureListView grid = controller.get();
		grid.findViewById(R.id.ImageButton08).performClick();
		Intent started = shadowOf(grid).getNextStartedActivity();
		assertEquals(InfoView.class.getName(), started.getComponent().getClassName());

		InfoView info = Robolectric.buildActivity(InfoView.class, started).setup().get();
		WebView web = (WebView) info.findViewById(R.id.webView);
		assertEquals("file:///android_asset/info.html", shadowOf(web).getLastLoadedUrl());
		// Opening the asset throws if info.html isn't packaged, so this checks that the page the
		// WebView loads exists.
		info.getAssets().open("info.html").close();
		info.findViewById(R.id.ImageButtonBack).performClick();
		assertTrue(info.isFinishing());
		// Back finishes only the info screen; the grid stays open beneath it.
		assertFalse(grid.isFinishing());
	}

	@Test
	public void gridRulesRightMappingAndBookmarkFrame() throws Exception {
		// Bookmarks page 4, index 3, before the grid loads.
		PictureListImageAdapter.setmCurrentIndex(3);
		PictureListImageAdapter.addBookMarkedPic();
		GridView grid = loaded(Robolectric.buildActivity(PictureListView.class).setup());
		PictureListImageAdapter adapter = (PictureListImageAdapter) grid.getAdapter();

		// getViewLeft maps a position straight to its index; a bookmarked page gets a yellow
		// frame, any other a transparent one.
		ImageView marked = (ImageView) adapter.getViewLeft(3, null, grid);
		assertEquals(Color.YELLOW, ((ColorDrawable) marked.getBackground()).getColor());
		ImageView plain = (ImageView) adapter.getViewLeft(2, null, grid);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) plain.getBackground()).getColor());

		// getViewRight covers 16 cells, 14 pages rounded up to full rows of 4, and the expected
		// ids fit rows read right to left: cell 0 is index 3, cell 12 would be index 15 and is
		// blank, and cell 15 is index 12.
		assertEquals(16, adapter.getCountRight());
		ImageView first = (ImageView) adapter.getViewRight(0, null, grid);
		assertEquals(R.drawable.s_image_004, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertEquals(Color.YELLOW, ((ColorDrawable) first.getBackground()).getColor());
		// A blank cell has no image and is disabled.
		ImageView blank = (ImageView) adapter.getViewRight(12, null, grid);
		assertNull(blank.getDrawable());
		assertFalse(blank.isEnabled());
		// Reusing the blank view for a real cell must give it an image and enable it again.
		ImageView last = (ImageView) adapter.getViewRight(15, blank, grid);
		assertEquals(R.drawable.s_image_013, shadowOf(last.getDrawable()).getCreatedFromResId());
		assertTrue(last.isEnabled());
	}

	/**
	 * Waits for the grid's worker, so that none is left to post into a later test; its handler
	 * interrupts this thread, the main one here.
	 */
	private static GridView loaded(ActivityController<PictureListView> grid) throws InterruptedException {
		GridView view = (GridView) grid.get().findViewById(R.id.myGrid);
		// Up to 100 rounds of 20 ms; each first clears the interrupt flag, since sleep throws on
		// an interrupted thread, then idles the looper so the worker's posts run.
		for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
			Thread.interrupted();
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Clears an interrupt that came during the last round, so it can't reach later code.
		Thread.interrupted();
		return view;
	}

	/** The listener takes one sample in 100 ms of the wall clock. */
	private static void shake(SensorManager sensors, Sensor accelerometer, float x, float y) throws InterruptedException {
		Thread.sleep(110);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, 0}).build());
	}
}
