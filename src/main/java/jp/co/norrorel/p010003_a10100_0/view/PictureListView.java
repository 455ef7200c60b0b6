/*
 * Shows the picture grid and passes the chosen picture index on to Main. onCreate builds the
 * layout, a loading dialog and a disabled grid. onStart then starts a thread that waits 200 ms and
 * posts two messages to myHandler; on the main thread the first sets the adapter from the display
 * size and enables the grid, and the second shows the grid and footer and closes the dialog. A
 * tapped cell, or a strong shake caught by ShakeListener between onResume and onPause, stores an
 * index through PictureListImageAdapter.setmCurrentIndex, finishes this activity and starts Main.
 */
package jp.co.norrorel.p010003_a10100_0.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.norrorel.p010003_a10100_0.Main;
import jp.co.norrorel.p010003_a10100_0.R;
import jp.co.norrorel.p010003_a10100_0.model.PictureListImageAdapter;

public class PictureListView extends Activity {
	
	protected static final int START_LOADPIC = 4368;
    protected static final int PROGRESSING = 4656;
    protected static final int START_SHOWPIC = 4640;
    public Handler myHandler;
	private GridView gridView;//用于显示所有图片地GridView组件
	private ImageButton imInfoButton;
	private boolean g_isLandScape;		//判断是否为横屏 真为横，假为竖
    private RelativeLayout layoutFooter;
    private ShakeListener myShakeListener=new ShakeListener();
    private int counter = 0;
    private AlertDialog dialog;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);			
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		onCreateP(savedInstanceState);
        
		imInfoButton = (ImageButton) findViewById(R.id.ImageButton08);
		layoutFooter = (RelativeLayout) findViewById(R.id.footerLayoutP);			
		
		imInfoButton.setScaleType(ImageView.ScaleType.CENTER);
		
		imInfoButton.setOnClickListener(new myClickListener());

        // Stays on screen until the START_SHOWPIC message dismisses it.
        dialog = new AlertDialog.Builder(this).setTitle("loading,please wait....").create();
        dialog.setIcon(R.drawable.system012);
        dialog.show();

		//根据id从资源文件中获取GridView对象
		gridView = (GridView) findViewById(R.id.myGrid);
        // Taps are ignored until START_LOADPIC has set the adapter and enabled the grid.
        gridView.setEnabled(false);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The slide_orientation string chooses how a cell maps to an index: "left" takes
				// the position as it is, "right" mirrors it within rows of four, and any other
				// value does nothing.
				if(getResources().getString(R.string.slide_orientation).equals("left")) {				
					PictureListView.this.finish();
					System.gc();
					PictureListImageAdapter.setmCurrentIndex(position);
					Intent myIntent = new Intent(PictureListView.this, Main.class);
					startActivity(myIntent);	
					
				} else if(getResources().getString(R.string.slide_orientation).equals("right")) {				
					// 从右向左排列时，将每行4列的位置镜像换算为图片索引
					int tmpindex = 3 - (position % 4) + (position / 4) * 4;
					// Mirroring can point past the end of a short last row: with 6 pictures,
					// position 4 maps to 3 - 0 + 4 = 7 and position 5 maps to 6, neither below 6,
					// so those taps are ignored.
					if(tmpindex < PictureListImageAdapter.mPictureIndex.size()) {
						PictureListView.this.finish();			
						System.gc();
						PictureListImageAdapter.setmCurrentIndex(tmpindex);
						Intent myIntent = new Intent(PictureListView.this, Main.class);
						startActivity(myIntent);
					}
				}
			}
		});	
		
		// Created at the end of onCreate, which runs before onStart, so the thread started in
		// onStart finds it set.
		myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case START_LOADPIC:
                    {
                        Thread.currentThread().interrupt();

                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        gridView.setAdapter(new PictureListImageAdapter(PictureListView.this,dm.widthPixels,dm.heightPixels));
                        gridView.setEnabled(true);
                    }
                    break;

                    case START_SHOWPIC:
                    {
                        Thread.currentThread().interrupt();
                        gridView.setVisibility(View.VISIBLE);
                        layoutFooter.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };											
	}
	
	private void onCreateP(Bundle savedInstanceState){		
		setContentView(R.layout.picturelist_portrait);
	}
	
	private void onCreateL(Bundle savedInstanceState){
	}
	
	@Override
    public void onResume() {
		super.onResume();
		myShakeListener.regist();
    }

	@Override
    public void onPause() {
		myShakeListener.onPause();
    	super.onPause();    	
    }
	
	   
    @Override
	public void onStart() {
		super.onStart();
        // Each onStart, including a return to this activity, repeats the delayed load, so the
        // adapter is set again. Both messages go to the same handler back to back, so the adapter
        // is in place before the grid is shown; if sleep is interrupted, neither is sent.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(200);
                    Message msg = new Message();
                    msg.what = START_LOADPIC;
                    myHandler.sendMessage(msg);

                    Message msg2 = new Message();
                    msg2.what = START_SHOWPIC;
                    myHandler.sendMessage(msg2);
                }catch (Exception e){}
            }
        }).start();
    }							

	/**
	 * Reads the accelerometer through the older SensorListener interface; onResume registers it
	 * and onPause removes it.
	 */
	class ShakeListener implements SensorListener 
	{
		private static final int SHAKE_THRESHOLD = 800;
		private SensorManager sensorMgr;
		private float last_x, last_y, last_z;
		private float x, y, z;
		private long lastUpdate = -1;
		public void regist()
		{
			sensorMgr = (SensorManager) PictureListView.this.getSystemService(Context.SENSOR_SERVICE);
			boolean accelSupported = sensorMgr.registerListener(this,
					SensorManager.SENSOR_ACCELEROMETER
					,SensorManager.SENSOR_DELAY_GAME);
			// When the accelerometer is not available, the registration is undone at once and no
			// readings arrive.
			if (!accelSupported) 
				sensorMgr.unregisterListener(this,SensorManager.SENSOR_ACCELEROMETER);
		}
		public void onPause()
		{
			// sensorMgr is null unless regist ran since the last pause, so a second call does
			// nothing.
			if (sensorMgr != null)
			{
				sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
				sensorMgr = null;
			}
		}
		
		public void onAccuracyChanged(int sensor, int accuracy) {}
		
		public void onSensorChanged(int sensor, float[] values)
		{
			if (sensor != SensorManager.SENSOR_ACCELEROMETER) return;
			long curTime = System.currentTimeMillis();
			// only allow one update every 100ms.
			if ((curTime - lastUpdate) > 100) 
			{
				lastUpdate = curTime;
				x = values[0];
				y = values[1];
				z = values[2];
				// speed is the distance between two readings at least 100 ms apart, not divided by
				// time; for example, from (0, 0, 9.8) to (12, 10, 9.8) it is sqrt(144 + 100) =
				// 15.6, above 15, so it counts as a shake.
				double speed = Math.sqrt(Math.pow(x - last_x, 2) + 
				Math.pow(y - last_y, 2) + Math.pow(z - last_z, 2));
				if (speed > 15) 
				{

					// Math.random is below 1, so the index lies from 0 up to one less than the
					// picture count; with no pictures it is 0.
					int index = (int)Math.floor( Math.random() * PictureListImageAdapter.mPictureIndex.size());
					PictureListImageAdapter.setmCurrentIndex(index);			
					PictureListView.this.finish();
					Intent myIntent = new Intent(PictureListView.this, Main.class);
					startActivity(myIntent);	
				}
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}	
	
	class myClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ImageButton05		:
				listButtonClick();
				break;
			case R.id.ImageButton08		:
				infoButtonClick();
				break;												
			}
		}
		
		private void listButtonClick() {
			PictureListView.this.finish();
			Intent myIntent = new Intent(PictureListView.this, PictureListView.class);
			startActivity(myIntent);	
		}
		
		private void infoButtonClick() {
			Intent myIntent = new Intent(PictureListView.this, InfoView.class);
			startActivity(myIntent);	
		}
	}
}
