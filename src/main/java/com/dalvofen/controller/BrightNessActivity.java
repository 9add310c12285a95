/*
 * Reads and sets a display's brightness, red, green and blue levels and its width and height on a
 * device reached by the IP address passed in the Intent. initView starts a read task that fetches
 * the current values over a socket and loads them into the seek bars, labels and size fields.
 * bt_yes collects those values, checks them and starts a send task, whose result is shown as a
 * toast. Both jobs run in ScreenBrightnessAsyncTask, which fixes its mode from num when it is
 * built, so num must be set before each new task. The static flags are cleared after every task.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.fragment.FragmentScreenOp;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;

import java.net.Socket;

/**
 * 设置亮度界面
 * 
 */
public class BrightNessActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	// 彩屏
	private LinearLayout lin_rgb;
	// 三色屏
	private LinearLayout lin_xy;

	private ImageView iv_back_fanhui;

	/**
	 * Overwritten in initView by the "RGB" extra, which defaults to false; true shows lin_rgb and
	 * hides lin_xy.
	 */
	private boolean rgb = true;

	private EditText et_x;
	private EditText et_y;
	private TextView last_tv_brightness;
	private TextView last_tv_r;
	private TextView last_tv_g;
	private TextView last_tv_b;
	private Button bt_yes;
	private SeekBar sb_r;
	private SeekBar sb_g;
	private SeekBar sb_b;
	private SeekBar sb_brightness;

	private TextView tv_brightness;
	private TextView tv_b;
	private TextView tv_g;
	private TextView tv_r;
	private Intent it;

	private String ip;
	private String ansyType;

	private ScreenBrightnessAsyncTask screenBrightnessAsyncTask;

	/**
	 * Set while a send is pending so repeated taps on bt_yes start only one task; every early
	 * return in onClick and the send task's onPostExecute clear it.
	 */
	private boolean isFinish = false;

	/**
	 * Selects what the shared task does: 1 reads the current settings from the device, 2 sends new
	 * ones. Each task keeps the value num holds when the task is created.
	 */
	private int num = 0;

	private ScreenBrightnessAsyncTask brightness;
	
	/**
	 * Static, so it is shared by every instance; while true the read task skips the device query,
	 * and each task's onPostExecute sets it back to false.
	 */
	public static boolean isflag = false;
	  /** Called when the activity is first created. */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  // Window flags and requestWindowFeature have to come before setContentView, because a
		  // window feature cannot be requested once content has been added.
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
	     
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.bringht_ness_activitty);
		initView();
	  }
	
		private void initView() {

			it = getIntent();
			ip = it.getStringExtra("IP");
			rgb = it.getBooleanExtra("RGB", false);
			
			iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);//返回
			iv_back_fanhui.setOnClickListener(this);
			
			// num must be 1 before the constructor runs so the task's mode field picks read mode.
			// The task starts before the views below are found, but onPostExecute runs on the main
			// thread only after initView has returned, so the views exist by then.
			num = 1;
			brightness = new ScreenBrightnessAsyncTask();
			
			brightness.execute();

			lin_xy = (LinearLayout) findViewById(R.id.lin_xy);
			lin_rgb = (LinearLayout) findViewById(R.id.lin_rgb);

			if (rgb) {
				lin_xy.setVisibility(View.GONE);
				lin_rgb.setVisibility(View.VISIBLE);
			} else {
				lin_xy.setVisibility(View.VISIBLE);
				lin_rgb.setVisibility(View.GONE);
			}

			tv_brightness = (TextView) findViewById(R.id.set_tv_brightness);
			tv_r = (TextView) findViewById(R.id.set_tv_r);
			tv_g = (TextView) findViewById(R.id.set_tv_g);
			tv_b = (TextView) findViewById(R.id.set_tv_b);
			
			et_x = (EditText) findViewById(R.id.set_et_width);
			
			et_x.setMaxLines(1);
			et_y = (EditText) findViewById(R.id.set_et_height);
			et_y.setMaxLines(1);
			last_tv_brightness = (TextView) findViewById(R.id.lastset_tv_brightness);
			last_tv_brightness.setText("0");
			last_tv_r = (TextView) findViewById(R.id.lastset_tv_r);
			last_tv_r.setText("0");
			last_tv_g = (TextView) findViewById(R.id.lastset_tv_g);
			last_tv_g.setText("0");
			last_tv_b = (TextView) findViewById(R.id.lastset_tv_b);
			last_tv_b.setText("0");

			sb_brightness = (SeekBar) findViewById(R.id.sb_brightness);
			sb_r = (SeekBar) findViewById(R.id.sb_r);
			sb_g = (SeekBar) findViewById(R.id.sb_g);
			sb_b = (SeekBar) findViewById(R.id.sb_b);

			// 0–255 matches the component range of Color.rgb and the values sent in data[0] to
			// data[3].
			sb_brightness.setMax(255);
			sb_r.setMax(255);
			sb_g.setMax(255);
			sb_b.setMax(255);
			
			sb_brightness.setOnSeekBarChangeListener(this);
			sb_r.setOnSeekBarChangeListener(this);
			sb_g.setOnSeekBarChangeListener(this);
			sb_b.setOnSeekBarChangeListener(this);
			bt_yes = (Button) findViewById(R.id.bt_yes);
			bt_yes.setOnClickListener(this);
		}

		/**
		 * 设置屏幕亮度 实现类
		 * 
		 */
		public class ScreenBrightnessAsyncTask extends AsyncTask<int[], Void, int[]> {

			/**
			 * Set when the task is constructed, so changing num later does not affect a task that
			 * already exists.
			 */
			private final int mode = num;

			
			@Override
			protected int[] doInBackground(int[]... params) {
				Socket socket = null;
				int[] returnResult = null;
				switch (mode) {
				case 1:
					try {
						int count = 4000;
						socket = PlaySocketService.getSocket(ip);
						Log.d("as", "ip地址 ：" + socket);
						// If the socket is null or unconnected, or isflag is set, returnResult
						// stays null and onPostExecute only logs that no data came back.
						if (socket != null && socket.isConnected()&& !isflag) {
							PlayIOThread iOThread = PlaySocketService.getIOThread(socket);
							returnResult = PlayOptionsService.getScreenBrightness(iOThread);
							while (count > 0) {
								if (returnResult != null) {
									Log.d("as","LocalProject : " + returnResult[0]);
									if(returnResult.length>=2){
										Log.d("as","LocalProject : "+returnResult[0]+" "+returnResult[1]);
									}
									break;
								} else {
									count--;
									Thread.sleep(10L);
								}
							}
						} 
					} catch (Exception e) {
						Logger.d("zsq", e.toString());
						break;
					}
					
					break;
				case 2:
					// Send result: 1 means success and 2 means failure. If an exception is thrown
					// before either is stored, the element stays 0, and onPostExecute also shows
					// the failure toast for it.
					returnResult = new int[1];

					try {
						int[] data = params[0];
						socket = PlaySocketService.getSocket(ip);
						if (socket != null && socket.isConnected()) {
							PlayIOThread iOThread = PlaySocketService
									.getIOThread(socket);

							boolean result = PlayOptionsService
									.setScreenBrightness(iOThread, data);

							if (result) {
								returnResult[0] = 1; // SET_SUCCESS;
							} else {
								returnResult[0] = 2; // SET_FAIL;
							}
						} else {

							returnResult[0] = 2; // SET_FAIL;
						}
					} catch (Exception e) {
						Logger.d("zs", e.toString());
					}
					break;
				}

				return returnResult;

			}

			@Override
			protected void onPostExecute(int[] result) {
				Log.d("as", "onPostExecute");
				super.onPostExecute(result);
				// reading needs all six values, setting returns a single status
				if (result != null && (mode != 1 || result.length >= 6)) {
					if (mode == 1) {

						// The read result follows the same order as the data built in onClick: [0]
						// brightness, [1]–[3] red, green and blue, [4] width, [5] height.
						tv_brightness.setText(result[0] + "");
						sb_brightness.setProgress(result[0]);
						// The brightness bar's background previews the colour made from the red,
						// green and blue values just read.
						sb_brightness
								.setBackgroundColor(Color.rgb(result[1], result[2], result[3]));
						tv_r.setText(result[1]+"");
						sb_r.setProgress(result[1]);
						tv_g.setText(result[2]+"");
						sb_g.setProgress(result[2]);
						tv_b.setText(result[3]+"");
						sb_b.setProgress(result[3]);
						et_x.setText(result[4] + "");
						et_y.setText(result[5] + "");
					} else {
						if (result[0] == 1) {
							Toast.makeText(
									BrightNessActivity.this,
									getResources().getString(
											R.string.setscreenbrightnesssuccess),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									BrightNessActivity.this,
									getResources().getString(
											R.string.setscreenbrightnessfail),
									Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					Log.d("bo", "没有数据返回");
				}
				isflag = false;
				FragmentScreenOp.isflag = false; // set by PlayOptionsService's read: else the screen list's next read is skipped
				// Only the send task clears isFinish, which unlocks bt_yes again; the read task
				// never set it.
				if (mode == 2) {
					isFinish = false;
				}
			}
		}

	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.iv_back_fanhui:
				finish();
				break;
			case R.id.bt_yes:
				if (!isFinish) {
					isFinish = true;
					// Layout sent to setScreenBrightness: seek bar values in [0]–[3], then width
					// and height from the two text fields.
					int[] data = new int[6];
					data[0] = sb_brightness.getProgress();
					data[1] = sb_r.getProgress();
					data[2] = sb_g.getProgress();
					data[3] = sb_b.getProgress();
					String width = et_x.getText().toString();
					// An empty field returns without a toast. A field holding only spaces becomes
					// empty after the replace calls below and shows the checkwedth message
					// instead.
					if (width == null || width.equals("")) {
						isFinish = false;
						return;
					}
					width = width.replaceAll(" ", "").replaceAll(" ", "");
					if (width.equals("")) {
						Toast.makeText(this,
								getResources().getString(R.string.checkwedth),
								Toast.LENGTH_SHORT).show();
						isFinish = false;
						return;
					}
					data[4] = Integer.parseInt(width);
					String height = et_y.getText().toString();
					if (height == null || height.equals("")) {
						isFinish = false;
						return;
					}
					height = height.replaceAll(" ", "").replaceAll(" ", "");
					if (height.equals("")) {
						Toast.makeText(this,
								getResources().getString(R.string.checkheight),
								Toast.LENGTH_SHORT).show();
						isFinish = false;
						return;
					}
					data[5] = Integer.parseInt(height);

					// Sizes above 1024 by 768 are refused. For example, width 1280 shows
					// checksetlenght and clears isFinish, while 1024 by 768 is sent.
					if (data[4] > 1024 || data[5] > 768) {
						isFinish = false;
						Toast.makeText(
								this,
								getResources().getString(
										R.string.checksetlenght),
								Toast.LENGTH_SHORT).show();
					} else {
						if (BuildConfig.DEBUG) {
							Log.d("bo", "screenBrightnessAsyncTask.execute :"
									+ isFinish);
						}

						// Switches the next task into send mode before it is constructed, because
						// mode is read from num at that moment.
						num = 2;
						screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
						screenBrightnessAsyncTask.execute(data);
					}

				}
				break;
			}
		}

		/**
		 * Keeps each label equal to its seek bar's value. This applies to user drags and to
		 * setProgress calls from the read task, and onStopTrackingTouch parses these labels.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.sb_brightness:
				tv_brightness.setText(progress + ""); // 亮度

				break;
			case R.id.sb_r:
				tv_r.setText(progress + "");

				break;
			case R.id.sb_g:
				tv_g.setText(progress + "");
				
				break;
			case R.id.sb_b:
				tv_b.setText(progress + "");
				
				break;
			}
		}

		/**
		 * Before a drag, copies the value currently shown into the matching "last" label so the
		 * old setting stays visible.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.sb_brightness:
				last_tv_brightness.setText(tv_brightness.getText());

				break;
			case R.id.sb_r:
				last_tv_r.setText(tv_r.getText());
				
				break;
			case R.id.sb_g:
				last_tv_g.setText(tv_g.getText());

				break;
			case R.id.sb_b:
				last_tv_b.setText(tv_b.getText());
				
				break;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Builds the preview colour from the three labels rather than the seek bars. For
			// example, labels 255, 0 and 0 paint the brightness bar red after any bar is released.
			int color_R = Integer.parseInt(tv_r.getText().toString());
			int color_G = Integer.parseInt(tv_g.getText().toString());
			int color_B = Integer.parseInt(tv_b.getText().toString());
			sb_brightness.setBackgroundColor(Color.rgb(color_R, color_G, color_B));

			
		}

	}
