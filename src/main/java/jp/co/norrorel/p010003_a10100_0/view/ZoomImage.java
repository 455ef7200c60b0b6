/*
 * Displays a bitmap scaled to fit the view and lets it be zoomed and panned. The source, decoded
 * from one resource or joined side by side from several, is kept in LoadedBitmap. A copy scaled to
 * fit the view times zoomRatio is kept in ViewBitmap and drawn at paintPicLeft, paintPicTop. The
 * fit needs the view size, which onSizeChanged records only after layout, so before then
 * getImageFitScreen sets bReloadBitmap and returns null, and onDraw redoes the fit while the flag
 * is set. setScaleRatio and handleView use the same flag to rebuild lazily, while a double tap
 * rebuilds at once around the tapped point.
 */
package jp.co.norrorel.p010003_a10100_0.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImage extends ImageView {
	
	private Paint ViewPaint;//画笔
	private Context mContext;
	private GestureDetector gestureDetector;//手势识别类
	
	private Bitmap ViewBitmap;//当前显示图片
	private Bitmap LoadedBitmap;
	private float paintPicLeft;//图片的左边距
	private float paintPicTop;//同上，上边距
	private int IMAGE_WIDTH;//原始图像的尺寸，宽度
	private int IMAGE_HEIGHT;//同上，高度
	private int SCREEN_WIDTH;//屏幕尺寸，宽度
	private int SCREEN_HEIGHT;//同上，高度
	private float scale;	
	private int scrollX;
	private int scrollY;
	private int lastX;
	private int lastY;
	private float zoomRatio;//缩放比例
	private boolean bReloadBitmap;//控制是否重新装入图片
	private int modifierValue;
	private int imageResourceId;

	private long lastUpdate = -1;
	private boolean isFirstClik;
	
	public final int ZOOM_IN = 1;
	public final int ZOOM_OUT = 2;	

	public ZoomImage(Context context) {
		this(context,null);
		gestureDetector = new GestureDetector(new MyGestureListener());
		mContext = context;

	}

	public ZoomImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
		gestureDetector = new GestureDetector(new MyGestureListener());

	}

	public ZoomImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		zoomRatio = 1.0f;
		paintPicLeft = 0.0f;
		paintPicTop = 0.0f;
		bReloadBitmap = true;
		lastUpdate=-1;
		isFirstClik = true;
		
		mContext = context;
		ViewPaint = new Paint();
		gestureDetector = new GestureDetector(new MyGestureListener());

	}

	/**
	 * The screen size is known only after layout. An image set before this runs is fitted by
	 * onDraw.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		SCREEN_WIDTH = w;
		SCREEN_HEIGHT = h; 
	}

	/**
	 * Hands every touch to the gesture detector, so that a double tap zooms, and takes the touch so
	 * that the rest of the gesture arrives.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * ImageView keeps the drawable given to super, but this view draws its own decoded copy; the
	 * zoom goes back to 1 for each new image.
	 */
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		 
        System.gc();
		LoadedBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				resId);
		IMAGE_WIDTH = LoadedBitmap.getWidth();
		IMAGE_HEIGHT = LoadedBitmap.getHeight();
		imageResourceId = resId;
		bReloadBitmap = false;
		zoomRatio=1.0f;
		ViewBitmap = getImageFitScreen(zoomRatio);
	}

	public void setImageResourceL(Integer[] resID) {
        System.gc();
		LoadedBitmap = appendImages(resID);
		IMAGE_WIDTH = LoadedBitmap.getWidth();
		IMAGE_HEIGHT = LoadedBitmap.getHeight();
        System.gc();
		bReloadBitmap = false;
		zoomRatio=1.0f;
		ViewBitmap = getImageFitScreen(zoomRatio);
	}		

	protected void onDraw(Canvas canvas) {
		canvas.scale(1, 1);
		// A fit is deferred to draw time after setScaleRatio, because rescaling the bitmap is
		// costly, and before layout. Without an image nothing is drawn.
		if(bReloadBitmap==true && LoadedBitmap != null){
			bReloadBitmap = false;
			ViewBitmap = getImageFitScreen(zoomRatio);
		}
		if (ViewBitmap != null)
			canvas.drawBitmap(ViewBitmap, paintPicLeft, paintPicTop, ViewPaint);							
	}

	private Bitmap getImageFitScreen(float scaleratio) {
        System.gc();
        int fitImageWidth,fitImageHeight;
		// Before layout the size is 0, so the fit is left to onDraw.
		if (SCREEN_WIDTH == 0 || SCREEN_HEIGHT == 0) {
			bReloadBitmap = true;
			return null;
		}
		// Compares height-to-width ratios to find the limiting side; a larger image is shrunk to
		// that side and a smaller one keeps its size. For an 800 x 1200 image on a 480 x 800 view,
		// 1.5 is not above 1.67, so the width limits and the fit is 480 x 720.
		if (((float) IMAGE_HEIGHT) / IMAGE_WIDTH > ((float) SCREEN_HEIGHT)
				/ SCREEN_WIDTH) {
			if (IMAGE_HEIGHT > SCREEN_HEIGHT){
				fitImageHeight = SCREEN_HEIGHT;
				fitImageWidth = (int) (IMAGE_WIDTH * ((float)fitImageHeight / IMAGE_HEIGHT));
			} else {
				fitImageHeight = IMAGE_HEIGHT;
				fitImageWidth = IMAGE_WIDTH;
			}
		} else  {
			if (IMAGE_WIDTH > SCREEN_WIDTH){
				fitImageWidth = SCREEN_WIDTH;
				fitImageHeight = (int) (IMAGE_HEIGHT * ((float)fitImageWidth / IMAGE_WIDTH));
			} else {
				fitImageWidth = IMAGE_WIDTH;
				fitImageHeight = IMAGE_HEIGHT;
			}
		}
		// The free space is divided by 1.5: in that example at ratio 1, left is 0 and top is (800
		// - 720) / 1.5 = 53.3; at ratio 2.25, left becomes (480 - 1080) / 1.5 = -400.
		paintPicLeft=(SCREEN_WIDTH-((float)fitImageWidth)*scaleratio)/1.5f;
		paintPicTop=(SCREEN_HEIGHT-((float)fitImageHeight)*scaleratio)/1.5f;
		return resizeImage(LoadedBitmap,
				(int)(((float)fitImageWidth)*scaleratio),(int)(((float)fitImageHeight)*scaleratio));
	}

	/**
	 * ZOOM_IN adds 0.1 while the ratio is at most 1.5, so it stops near 1.6; ZOOM_OUT subtracts
	 * 0.1 while the ratio is above 1. The new bitmap is built in the onDraw that invalidate brings
	 * on.
	 */
	public void handleView(int zoomType) {
		switch (zoomType) {
		case ZOOM_IN:
			if (zoomRatio <= 1.5f) {
				setScaleRatio(zoomRatio + 0.1f);
			}
			break;
		case ZOOM_OUT:
			if (zoomRatio > 1) {
				setScaleRatio(zoomRatio - 0.1f);
			}
			break;
		}
		invalidate();
	}

    /**
     * Moves the image, then returns 1 if its left edge was dragged more than 50 px into the view,
     * 2 if its right edge was dragged more than 50 px in from the view's right edge (2 wins if
     * both), else 0. ViewBitmap must not be null.
     */
    public int handleScroll(float distX, float distY) {
        int tmResult = 0;
        paintPicLeft += distX;
        paintPicTop += distY;

        if (paintPicLeft > 50)
            tmResult = 1;

        if (SCREEN_WIDTH - paintPicLeft > ViewBitmap.getWidth()+50)
            tmResult = 2;

        // The left and top clamps run before the right and bottom ones, so an image narrower than
        // the view ends up aligned to the right edge. A 1080 px wide image on a 480 px view may
        // have left from -600 to 0, so -610 becomes -600.
        if (paintPicLeft > 0) paintPicLeft = 0;
        if (paintPicTop > 0) paintPicTop = 0;

        if (SCREEN_WIDTH - paintPicLeft > ViewBitmap.getWidth())
            paintPicLeft = SCREEN_WIDTH - ViewBitmap.getWidth();
        if (SCREEN_HEIGHT - paintPicTop > ViewBitmap.getHeight())
            paintPicTop = SCREEN_HEIGHT - ViewBitmap.getHeight();
        invalidate();
        return tmResult;
    }

	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		ViewBitmap = null;
		System.gc();
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * 设置缩放比例
	 * 
	 * @param fZoomRatio
	 */
	public void setScaleRatio(float fZoomRatio) {
		// A ratio of zero or less is ignored; otherwise the new bitmap is left to the next onDraw.
		if (fZoomRatio > 0) {
			zoomRatio = fZoomRatio;
			bReloadBitmap = true;
		}
	}
	
	/**
	 * 以指定点为中心缩放图片
	 */
	public void zoomImageByXY(float x,float y, float fZoomRatio){		
		// The old ratio is read before setScaleRatio changes it. Unlike setScaleRatio alone, this
		// rebuilds the bitmap here and clears the flag, so onDraw does not refit and reset the
		// offsets to the fitted ones.
		float oldZoomRatio = zoomRatio;
		setScaleRatio(fZoomRatio);		
		float oldpaintPicLeft=paintPicLeft;
		float oldpaintPicTop=paintPicTop;
		ViewBitmap = getImageFitScreen(zoomRatio);
		bReloadBitmap = false;
		
		// The distance from the touch point to the old offset grows as the image does, so the
		// point stays where it was.
		paintPicLeft= x-(x-oldpaintPicLeft)*zoomRatio/oldZoomRatio;
		// Example: from ratio 1 with left 0, a tap at x = 240 with ratio 2.25 gives 240 - 240 *
		// 2.25 = -300. A second double tap keeps 2.25, so the factor is 1 and the offset stays.
		paintPicTop	= y-(y-oldpaintPicTop)*zoomRatio/oldZoomRatio;
		invalidate();
	}

	/**
	 * Decodes each resource, halves it, and lays the results side by side in array order: the
	 * width is the sum of the widths and the height is that of the tallest. The array must not be
	 * empty, since bt[0] supplies the bitmap config.
	 */
	public Bitmap appendImages(Integer[] id) {
		ViewBitmap = null;
        System.gc();
        System.gc();
		Bitmap[] bt = new Bitmap[id.length];
        IMAGE_WIDTH = 0;
        IMAGE_HEIGHT = 0;
		for (int i = 0; i < id.length; i++) {
            Bitmap tmpBitmap = BitmapFactory.decodeResource(mContext.getResources(), id[i]);
            bt[i] = resizeImage(tmpBitmap, tmpBitmap.getWidth() / 2, tmpBitmap.getHeight() / 2);
            IMAGE_WIDTH +=bt[i].getWidth();
            if (bt[i].getHeight() > IMAGE_HEIGHT)
                IMAGE_HEIGHT = bt[i].getHeight();
		}

		// 下边是拼图的细节,各图按顺序从左到右横向拼接
		int[] pixels = new int[IMAGE_WIDTH * IMAGE_HEIGHT];
		// tmpWidth is the column where the current image starts. Example: halves of 400 x 300 and
		// 600 x 200 give 200 x 150 and 300 x 100, so the result is 500 x 150; the second image
		// starts at column 200, and rows 100 to 149 under it stay 0.
		int tmpWidth = 0;

		// 把各图片的像素点全都放到pixels数组里
		for (int i1 = 0; i1 < bt.length; i1++) {
			 for (int j=0; j<(bt[i1].getWidth()); j++){
             	for(int k=0;k<bt[i1].getHeight(); k++){
					pixels[IMAGE_WIDTH * k + j + tmpWidth] = bt[i1].getPixel(j, k);
             	}				
			 }
            tmpWidth += bt[i1].getWidth();
		}

		// 第一个参数和第二个参数指的是要生成图片的大小,第三个参数指的是位图的配置
		Bitmap new_image = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, bt[0]
				.getConfig());
        bt = null;
		System.gc();
		new_image.setPixels(pixels, 0, IMAGE_WIDTH, 0, 0, IMAGE_WIDTH,
				IMAGE_HEIGHT);

		return new_image;

	}
	
	   /**
	    * Only a double tap acts; it zooms to a fixed ratio of 2.25 around the raw screen point of
	    * the tap.
	    */
	   class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
           private int lastX,lastY;

           @Override
            public boolean onDoubleTap(MotionEvent e) {
               zoomImageByXY(e.getRawX(),e.getRawY(),2.25f);
                return true; 
            }

           @Override
            public boolean onDown(MotionEvent e) {
                return  false;
            }

           @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
               return false;
            }

           @Override
            public void onLongPress(MotionEvent e) {
           }

           @Override
         public boolean onScroll(MotionEvent e1, MotionEvent e2,
                               float distanceX, float distanceY) {
                return false;
            }

           @Override
            public void onShowPress(MotionEvent e) {       
                
            }

           @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        }

}
