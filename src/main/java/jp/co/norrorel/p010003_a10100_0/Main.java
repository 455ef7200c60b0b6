package jp.co.norrorel.p010003_a10100_0;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import jp.co.norrorel.p010003_a10100_0.model.PictureListImageAdapter;
import jp.co.norrorel.p010003_a10100_0.view.PictureListView;
import jp.co.norrorel.p010003_a10100_0.view.ZoomImage;

/**
 * Page viewer, the launcher. Shows the adapter's current page (a pair in landscape), turns it on a
 * drag past an edge, and hides or shows header and footer on a tap.
 */
public class Main extends Activity {

	private ZoomImage zoomView;
	private boolean g_isLandScape;		//判断是否为横屏 真为横，假为竖
	private RelativeLayout layoutHeader;
	private RelativeLayout layoutFooter;
	private int swipeResult = 0;
	private boolean isMoved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_portrait);
		g_isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		zoomView = (ZoomImage) findViewById(R.id.zoomview);
		layoutHeader = (RelativeLayout) findViewById(R.id.headerLayoutP);
		layoutFooter = (RelativeLayout) findViewById(R.id.footerLayoutP);
		showFooterHeader();

		findViewById(R.id.ImageButton05).setOnClickListener(new myClickListener());
		findViewById(R.id.ImageButton06).setOnClickListener(new myClickListener());
		zoomView.setOnTouchListener(new myTouchListener());

		// ZoomImage fits its page to its own size, which is known only after layout; it stays
		// invisible, and so takes no touch, until its page is set; onDraw draws nothing without one.
		zoomView.post(new Runnable() {
			public void run() {
				if (g_isLandScape)
					zoomView.setImageResourceL(PictureListImageAdapter.getmCurrentPicResIdL());
				else
					zoomView.setImageResource(PictureListImageAdapter.getmCurrentPicResIdP());
				zoomView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showFooterHeader() {
		int visibility = PictureListImageAdapter.getIsHideFooterHeader() ? View.INVISIBLE : View.VISIBLE;
		layoutHeader.setVisibility(visibility);
		layoutFooter.setVisibility(visibility);
	}

	/**
	 * Turns one page (two in landscape). swipeDirect 0 is the next page, 1 the previous one.
	 */
	private void swipePicture(int swipeDirect) {
		if (g_isLandScape)
			zoomView.setImageResourceL(PictureListImageAdapter.getSwipePicResourceIdL(swipeDirect));
		else
			zoomView.setImageResource(PictureListImageAdapter.getSwipePicResourceIdP(swipeDirect));
		zoomView.invalidate();
	}

	/**
	 * Keeps the last touch point, moves the page by each drag step and turns on lifting when the
	 * drag went past an edge. A tap without a drag hides or shows header and footer. Returns false,
	 * so ZoomImage gets every event too.
	 */
	class myTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isMoved = false;
				swipeResult = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				isMoved = true;
				swipeResult = zoomView.handleScroll(event.getX() - PictureListImageAdapter.touchX,
						event.getY() - PictureListImageAdapter.touchY);
				break;
			case MotionEvent.ACTION_UP:
				if (!isMoved) {
					PictureListImageAdapter.setIsHideFooterHeader(!PictureListImageAdapter.getIsHideFooterHeader());
					showFooterHeader();
				} else if (swipeResult == 1) {
					swipePicture(1);
				} else if (swipeResult == 2) {
					swipePicture(0);
				}
				break;
			}
			PictureListImageAdapter.touchX = event.getX();
			PictureListImageAdapter.touchY = event.getY();
			return false;
		}
	}

	/**
	 * ImageButton05 opens the thumbnail list, ImageButton06 adds or removes the bookmark.
	 */
	class myClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ImageButton05		:
				Main.this.finish();
				startActivity(new Intent(Main.this, PictureListView.class));
				break;
			case R.id.ImageButton06		:
				if (PictureListImageAdapter.isBookMarked(PictureListImageAdapter.getmCurrentIndex()))
					PictureListImageAdapter.removeBookMarkedPic();
				else
					PictureListImageAdapter.addBookMarkedPic();
				break;
			}
		}
	}
}
