/*
 * Scans the drawable resources by reflection to build an ordered list of full-size picture ids and
 * a matching list of thumbnail ids, then serves the thumbnails to a grid as ImageViews. A string
 * resource chooses whether the thumbnails appear in normal order or with each row of four
 * reversed. A shared static cursor, mCurrentIndex, links the grid to the viewer: swipe methods
 * move it by one picture in portrait or by an even-aligned pair in landscape and return the ids to
 * show. Bookmark methods add or remove the cursor index in a shared list that the grid highlights,
 * and static flags carry screen state between callers. A context must be passed to the
 * three-argument constructor before getCount or getView run.
 */
package jp.co.norrorel.p010003_a10100_0.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.norrorel.p010003_a10100_0.R;

/**
 * 根据传入的图片ID返回与其对应缩略图列表的适配器的类。
 * 
 */
public class PictureListImageAdapter extends BaseAdapter {
	/**
	 * Static, so the context from the most recent three-argument constructor is used by every
	 * instance and by resizeImage's callers through getCount and getView.
	 */
	private static Context mContext;// 上下文
	/**
	 * Only mWidth is read, by both getView variants, to size each grid cell.
	 */
	private int mWidth, mHeight;
	private static int mPicWidth;
	private static int mPicHeight;
	// bookmark,配置列表画面横屏和小说画面缩略图预览用。
	private static int mCurrentIndex = 0;
	/**
	 * Multiplied by the cell width to get the cell height; a width of 112 gives (int)171.9375 =
	 * 171.
	 */
	private static double hwRatio = 1.53515625;
	private static boolean isLoaded = false;
	/**
	 * Filled when the class initializes; the call also fills mThumbnailArrayList, which keeps that
	 * value because its declaration below has no initializer to overwrite it.
	 */
	public static final ArrayList<Integer> mPictureIndex = GetAllPictures();
	/**
	 * Read by the same positions as mPictureIndex, so the grid needs both lists to have the same
	 * length and order.
	 */
	private static ArrayList<Integer> mThumbnailArrayList;
	/**
	 * Holds picture indexes (positions in mPictureIndex), not resource ids.
	 */
	private static ArrayList<Integer> mBookMarkList = new ArrayList<Integer>();
	
	// 小说中切换footer header用。
	private static Boolean isHideFooterHeader = false;
	private static boolean isFirstRun = true;
	private static boolean isBackgroundToForeground = false;
	private static boolean isNoramlResume = false;
	
	public static float touchX=0,touchY=0;

	
	/**
	 *  根据R.drawable中的资源生成对应的图片引索列表和缩略图列表。
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<Integer> GetAllPictures()
	{
		try
		{
			Class clsR = R.drawable.class;
			Field[] fldFields = clsR.getFields();
			ArrayList<Integer> tmpAList = new ArrayList<Integer>();
			PictureListImageAdapter.mThumbnailArrayList = new ArrayList<Integer>();
			// Each R.drawable field is a static int, so get(clsR) returns its boxed id; a failure
			// on one field is printed and the scan goes on. Both lists follow the order getFields
			// returns.
			for(int i=0,len=fldFields.length;i<len;i++)
			{			
				String strResName = fldFields[i].getName();
				try
				{
					// The length checks keep substring from throwing on short names; a name
					// starting with "s_image_" never matches "image_", so each id goes into at
					// most one list.
					if(strResName.length() > 5)
					{
						if(strResName.substring(0, 6).equals("image_"))
						{
							tmpAList.add((Integer) fldFields[i].get(clsR));
						}
					}
					
					if(strResName.length() > 8)
					{
						if(strResName.substring(0, 8).equals("s_image_"))
						{
							mThumbnailArrayList.add((Integer) fldFields[i].get(clsR));
						}
					}
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch(IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
			return tmpAList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 依次的返回当前的图片引索的数组。（数组中有两个元素，横屏的时候，大图是有1个或者2个的。）这个函数一般是在横屏中按钮事件的时候调用。
	 * 
	 * @param swipeDirect, 0:left, 1:right.
	 * @return, 返回下一张或者上一张的图片引索。
	 */
	public static Integer[] getSwipePicResourceIdL(int swipeDirect)
	{
		Integer[] tmpResult = new Integer[2];
		if(swipeDirect == 0)
		{
			// Steps forward two and wraps, then an odd cursor is rounded down so the pair starts
			// on an even index; the cursor itself keeps the odd value. With 13 pictures, index 10
			// becomes 12 and gives (12, 0), and index 12 becomes 1, read as 0, giving (0, 1).
			setmCurrentIndex((getmCurrentIndex() + 2) % mPictureIndex.size());
			int tmpIndex = getmCurrentIndex();
			if(tmpIndex % 2 == 1)
			{
				tmpIndex = tmpIndex - 1;
			}
			tmpResult[0] = mPictureIndex.get(tmpIndex);
			tmpResult[1] = mPictureIndex.get((tmpIndex + 1) % mPictureIndex.size());
		}
		else
		{
			// Adding size() before the modulo keeps the result non-negative. With index 0 and 14
			// pictures, going right gives 12; with 13 it gives 12 too, the last pair (12, 0).
			setmCurrentIndex((getmCurrentIndex() - 2 + mPictureIndex.size()
					+ (getmCurrentIndex() == 0 ? mPictureIndex.size() % 2 : 0)) % mPictureIndex.size());
			int tmpIndex = getmCurrentIndex();
			if(tmpIndex % 2 == 1)
			{
				tmpIndex = tmpIndex - 1;
			}
			tmpResult[0] = mPictureIndex.get(tmpIndex);
			tmpResult[1] = mPictureIndex.get((tmpIndex + 1) % mPictureIndex.size());
		}
		
		return tmpResult;
	}
	
	/**
	 * 依次的返回当前的图片引索。（竖屏的时候，大图只有1个。）这个函数一般是在竖屏中按钮事件的时候调用。
	 * 
	 * @param swipeDirect, 0:left, 1:right.
	 * @return, 返回下一张或者上一张的图片引索。
	 */
	public static int getSwipePicResourceIdP(int swipeDirect)
	{
		int intReturn = 0;
		if(swipeDirect == 0)
		{
			// Portrait moves one picture and wraps, so the last picture goes to index 0.
			setmCurrentIndex((getmCurrentIndex() + 1) % mPictureIndex.size());
			intReturn = mPictureIndex.get(getmCurrentIndex());
		}
		else
		{
			// Adding size keeps the result non-negative, so index 0 moves to the last picture.
			setmCurrentIndex((getmCurrentIndex() - 1 + mPictureIndex.size()) % mPictureIndex.size());
			intReturn = mPictureIndex.get(getmCurrentIndex());
		}
		return intReturn;
	}
	
	/**
	 *  缩略图GridView使用的适配器。
	 * @param c
	 * @param width 用于计算缩略图尺寸的宽度。
	 * @param height 高度。
	 */
	public PictureListImageAdapter(Context c, int width, int height) {
		// Replaces the shared static context for all instances.
		mContext = c;
		mHeight = height;
		mWidth = width;

	}
	/**
	 * 只使用静态方法时用的构造函数。
	 */
	public PictureListImageAdapter()
	{
		
	}	

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
        // Any value other than "left" or "right" gives an empty grid.
        String orientation = mContext.getResources().getString(R.string.slide_orientation);
        if (orientation.equals("left"))
        {
        	return getCountLeft();
        }
        else if(orientation.equals("right"))
        {
            // getCountRight pads up to whole rows of four and always adds a row: 14 pictures give
            // 16 cells, and 12 also give 16.
            return getCountRight();
        }
        else
        	return 0;
	}
	/**
	 * 正常返回方向时用
	 */
	public int getCountLeft() {
		return mPictureIndex.size();
	}
	/**
	 * 反方向时返回
	 */
	public int getCountRight() {
		// 由于有nullimage的原因。
		return (mPictureIndex.size()/4 + 1)*4;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// The position serves as both item and id; callers map it through mPictureIndex
		// themselves.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Uses the same orientation switch as getCount and returns null for other values.
		String orientation = mContext.getResources().getString(R.string.slide_orientation);
		if (orientation.equals("left"))
        {
			return getViewLeft(position, convertView, parent);
        }
        else if(orientation.equals("right"))
        {
           return getViewRight(position, convertView, parent);
        }
		else
			return null;
        	
	}

	/**
	 * 普通方向时用
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getViewLeft(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) { // 新生成
			imageView = new ImageView(mContext);
			
			// A cell is a quarter of the width less 8 px, so mWidth 480 gives 112 by 171.
			int iw = mWidth / 4 - 8;
			int ih = (int)(hwRatio*iw);
			imageView.setLayoutParams(new AbsListView.LayoutParams(iw, ih));

			imageView.setAdjustViewBounds(false);

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		} else { // 回用
			imageView = (ImageView) convertView;
		}

		System.gc();
		// The thumbnail is picked directly by position, which only matches the picture at that
		// position while both lists stay aligned.
		imageView.setImageResource(mThumbnailArrayList.get(position));
		// 配置当前位置
		if (isBookMarked(position)) {
			// Two pixels of padding over a yellow background show as a border around bookmarked
			// cells.
			imageView.setPadding(2, 2, 2, 2);
			imageView.setBackgroundColor(Color.YELLOW);
		} else {
			// Reset here because a recycled convertView may still carry the border from a
			// bookmarked cell.
			imageView.setPadding(0, 0, 0, 0);
			imageView.setBackgroundColor(Color.TRANSPARENT);
		}
		System.gc();
		return imageView;
	}
	
	/**
	 * 反方向时用
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getViewRight(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) { // 新生成
			imageView = new ImageView(mContext);
			
			int iw = mWidth / 4 - 8;
			int ih = (int)(hwRatio*iw);
			imageView.setLayoutParams(new AbsListView.LayoutParams(iw, ih));

			imageView.setAdjustViewBounds(false);

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		} else { // 回用
			imageView = (ImageView) convertView;
		}

		// 反序的处理
		int tmpindex = (3 - position%4) + (position/4)*4;
		// Reverses each row of four: positions 0 to 3 map to 3 to 0, and 4 maps to 7. With 14
		// pictures, positions 12 and 13 map to 15 and 14 and stay blank, while positions 14 and 15
		// show pictures 13 and 12.
		System.out.println("position="+position+",bianhhou="+tmpindex);
		if(tmpindex < mPictureIndex.size())
		{
			imageView.setEnabled(true);
			imageView.setImageResource(mThumbnailArrayList.get(tmpindex));
			// 配置当前位置
			if (isBookMarked(tmpindex)) {
				imageView.setPadding(2, 2, 2, 2);
				imageView.setBackgroundColor(Color.YELLOW);
			} else {
				imageView.setPadding(0, 0, 0, 0);
				imageView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		else
		{
			// Padding cells are blanked and disabled; every property is reset because the view may
			// be reused later for a real picture.
			imageView.setBackgroundColor(Color.TRANSPARENT);
			imageView.setImageDrawable(null);
			imageView.setEnabled(false);
			imageView.setPadding(0, 0, 0, 0);
		
		}
		System.gc();
		return imageView;
	}

	/**
	 * No wrapping or bounds check; the getters index mPictureIndex with this value, so callers
	 * must keep it from 0 to size-1.
	 */
	public static void setmCurrentIndex(int mCurrentIndex) {
		PictureListImageAdapter.mCurrentIndex = mCurrentIndex;
	}
/**
 * 获得当前的图片引索。
 * @return
 */
	public static int getmCurrentIndex() {
		return mCurrentIndex;
	}

	/**
	 * 得到竖屏的单个图片引索。
	 * 
	 * @return
	 */
	public static Integer getmCurrentPicResIdP() {
		return mPictureIndex.get(getmCurrentIndex());
	}

	/**
	 * 得到横屏大图需要的2个图片引索。
	 * 
	 * @return
	 */
	public static Integer[] getmCurrentPicResIdL() {
		Integer[] tmpResult = new Integer[2];
		// Same even-aligned pair as the landscape swipe but without moving the cursor; index 5
		// gives (4, 5).
		int tmpIndex = getmCurrentIndex();
		if(tmpIndex % 2 == 1)
		{
			tmpIndex = tmpIndex - 1;
		}
		tmpResult[0] = mPictureIndex.get(tmpIndex);
		tmpResult[1] = mPictureIndex.get((tmpIndex + 1) % mPictureIndex.size());
		return tmpResult;
	}
	
	/**
	 * 用来配置当前的书签ArrayList。
	 * @param mBookMarkList
	 */
	public static void setmBookMarkList(ArrayList<Integer> mBookMarkList) {
		// Stores the list reference, so later add and remove calls also change the caller's list.
		PictureListImageAdapter.mBookMarkList = mBookMarkList;
	}

	public static ArrayList<Integer> getmBookMarkList() {
		return mBookMarkList;
	}
	
	/**
	 * 检查指定的图片是否在BookMark中。
	 * @param index
	 * @return
	 */
	public static boolean isBookMarked(int index) {
        for (Integer i : mBookMarkList) {
            // The Integer is unboxed, so this compares values rather than references.
            if (i == index)
                return true;
        }
        return false;
	}

	/**
	 * 检查当前图片是否已经在BookMark中，如果不在，添加到BookMark中
	 */
	public static void addBookMarkedPic() {
        // The cursor index is added only if absent, which keeps every entry unique.
        for (Integer i : mBookMarkList) {
            if (i == getmCurrentIndex())
                return;
        }
        mBookMarkList.add(getmCurrentIndex());
	}

	/**
	 * 把当前图片从BookMark中删除
	 */
	public static void removeBookMarkedPic() {

			for (int i = 0; i < mBookMarkList.size(); i++) {
				if (mBookMarkList.get(i) == getmCurrentIndex()) {
					// remove(int) removes by position i, not by value; one removal is enough
					// because add never stores duplicates.
					mBookMarkList.remove(i);
					break;
				}
			}

	}

	/**
	 * 表示是否已加载的标记。
	 * @param isLoaded
	 */
	public static void setLoaded(boolean isLoaded) {
		PictureListImageAdapter.isLoaded = isLoaded;
	}

	public static boolean isLoaded() {
		return isLoaded;
	}

	/**
	 *  把图片缩放成指定尺寸。
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Drawable resizeImage(Bitmap bitmap, int w, int h) {
		// Scales to exactly w by h without keeping the aspect ratio; 200x100 into 100x100 gives
		// factors 0.5 and 1.0.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		// 创建操作图片用的Matrix对象
		Matrix matrix = new Matrix();
		// 执行图片的缩放
		matrix.postScale(scaleWidth, scaleHeight);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);

		return new BitmapDrawable(resizedBitmap);
	}

	public static Drawable resizeImage(Context contentContext, double ratio) {
		// 按比例缩放当前图片

		InputStream is = contentContext.getResources().openRawResource(
				PictureListImageAdapter.getmCurrentPicResIdP());
		// Decodes the picture at the shared cursor, so the result depends on the last swipe or set
		// call.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Setting inJustDecodeBounds to false decodes the full bitmap, not only its size.
		options.inJustDecodeBounds = false;
		Bitmap BitmapOrg = BitmapFactory.decodeStream(is, null, options);
		try {
			// The bitmap is fully decoded by now, so the stream can be closed before scaling.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		// The sizes are truncated first, so ratio 0.5 on a width of 801 gives 400, a scale of
		// 400/801 rather than exactly 0.5.
		int newWidth = (int) (width * ratio);
		int newHeight = (int) (height * ratio);

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 创建操作图片用的Matrix对象
		Matrix matrix = new Matrix();
		// 执行图片的缩放
		matrix.postScale(scaleWidth, scaleHeight);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);
		return new BitmapDrawable(resizedBitmap);
	}

	/**
	 * 设置表示header和footer要隐藏的标记。
	 * @param isHideFooterHeader
	 */
	public static void setIsHideFooterHeader(Boolean isHideFooterHeader) {
		// This flag and the ones below are only stored and returned here; their meaning is set by
		// the callers that read them.
		PictureListImageAdapter.isHideFooterHeader = isHideFooterHeader;
	}

	public static Boolean getIsHideFooterHeader() {
		return isHideFooterHeader;
	}

	public static void setFirstRun(boolean isFirstRun) {
		PictureListImageAdapter.isFirstRun = isFirstRun;
	}

	public static boolean isFirstRun() {
		return isFirstRun;
	}

	public static void setNoramlResume(boolean isNoramlResume) {
		PictureListImageAdapter.isNoramlResume = isNoramlResume;
	}

	public static boolean isNoramlResume() {
		return isNoramlResume;
	}

	public static void setBackgroundToForeground(boolean isBackgroundToForeground) {
		PictureListImageAdapter.isBackgroundToForeground = isBackgroundToForeground;
	}

	public static boolean isBackgroundToForeground() {
		return isBackgroundToForeground;
	}
		
}
