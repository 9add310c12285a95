/*
 * Lets the user control the device whose address arrives in the starting intent: turn its screen
 * dark or bright at once, read and set its clock, and book a daily dark period. Immediate and
 * clock commands go over a socket from PlaySocketService inside AsyncTasks, which report success
 * with a toast from onProgressUpdate. A booked period is written to a local set_dark.txt, uploaded
 * by FTP into the device's /config folder, and then announced by a socket order. On start the
 * activity fetches the device clock and downloads any stored set_dark.txt, whose text a Handler
 * uses to restore the booking panel. The fields result, time and isGet are shared between the UI
 * thread and these background tasks.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BookTimeBlackScreenActivity extends Activity implements OnClickListener{

	private String ip;//ip地址
	private Intent it;//启动本页面的intent
	private TextView txt_now_time;//显示当前屏幕时间
	private EditText edittxt_time;//修改时间
	private Button btn_update_screen_time;//修改时间按钮
	private Button btn_ok;//预约时间确定


	private LinearLayout lin_timepicker;//预约黑屏时间的时间选择器
	private Handler handler;
	private static final String  DATABASE_NAME="ledmidea";

	private ImageView iv_back_fanhui;//返回的按钮

	private MyAsyncTask myAsyncTask;//后台任务
	private TimePicker timepicker_start;//时间选择器（开始时间点）
	private TimePicker timepicker_end;//时间选择器(结束时间点)

	private Switch swch_black_screen;//立即黑屏的按钮

	private Switch swch_book_black_screen;//预约黑屏的按钮
	private TextView txt_book_time;//预约黑屏的显示时间
	
	/**
	 * Last booked period in HH:mm-HH:mm form; set only by the OK button and used only for the
	 * on-screen text.
	 */
	private String bookBlackScreenTime;//预约黑屏的数据
	/**
	 * True makes MyGettimeAsyncTask read the device clock; the update button sets it to false so
	 * later tasks write the clock instead, and nothing in this class sets it back to true.
	 */
	private boolean isGet = true;
	private MyGettimeAsyncTask getScreenTimeAsyncTask;
	
	private MyBookTimeBlackScreenAsyncTask blackScreenAsyncTask;
	
	/**
	 * Raw clock reply from PlayOptionsService.getScreenTime, written by the background task and
	 * read in onProgressUpdate; index 2 holds year minus 1900, indices 3 to 7 month, day, hour,
	 * minute and second.
	 */
	byte[] result;
	/**
	 * Six bytes for setScreenTime in the order year minus 1900, month, day, hour, minute, second,
	 * filled by the update button before the write task starts.
	 */
	byte[] time;
	private final String USERNAME="ftpuser";
	private final String PASSWORD="ftpuser";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Both window requests come before setContentView; requestWindowFeature must precede it
		 // or Android throws.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.boot_time_black_screen_activity);
		initView();
	}
	private void initView(){
		
		it = getIntent();
		ip=it.getStringExtra("IP");
		// Created on the UI thread, so the message posted from the FTP thread in CheckBlackTxt is
		// handled where views may be touched.
		handler=new MyHandler();
		
		myAsyncTask=new MyAsyncTask();
		

		lin_timepicker = (LinearLayout) findViewById(R.id.lin_timepicker);
		// The booking controls stay hidden until the booking switch is turned on or a stored
		// booking is found.
		lin_timepicker.setVisibility(View.GONE);

		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);

		txt_book_time = (TextView) findViewById(R.id.txt_book_time);
		txt_book_time.setVisibility(View.GONE);

		txt_now_time = (TextView) findViewById(R.id.txt_now_time);
		btn_update_screen_time = (Button) findViewById(R.id.btn_update_screen_time);
		btn_update_screen_time.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.GONE);
		btn_ok.setOnClickListener(this);
		edittxt_time = (EditText) findViewById(R.id.edittxt_time);
		edittxt_time.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The three spaces between date and time match the fixed offsets the update
					// button parses.
					SimpleDateFormat sDateFormat = new SimpleDateFormat( "yyyy-MM-dd   HH:mm:ss");
					  String  nowTime = sDateFormat.format(new Date());
					  edittxt_time.setText(nowTime);
				}
			}
		});
		timepicker_start = (TimePicker) findViewById(R.id.timepicker_start);
		timepicker_start.setIs24HourView(true);
		timepicker_end = (TimePicker) findViewById(R.id.timepicker_end);
		timepicker_end.setIs24HourView(true);

		swch_black_screen = (Switch) findViewById(R.id.swch_black_screen);
		swch_black_screen.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// A fresh task for every toggle, because an AsyncTask instance can execute
					// only once.
					myAsyncTask=new MyAsyncTask();
					String methodName = "black";
					myAsyncTask.execute(methodName);
				} else {   
					myAsyncTask=new MyAsyncTask();
					String methodName = "bright";
					myAsyncTask.execute(methodName);
				}
			}
		});

		swch_book_black_screen = (Switch) findViewById(R.id.swch_book_black_screen);
		swch_book_black_screen.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					lin_timepicker.setVisibility(View.VISIBLE);
					btn_ok.setVisibility(View.VISIBLE);

					txt_book_time.setVisibility(View.VISIBLE);
				} else {   
					// Turning booking off still uploads the file, holding 00:00:00:00, the value
					// MyHandler treats as no booking.
					lin_timepicker.setVisibility(View.GONE);
					btn_ok.setVisibility(View.GONE);
					txt_book_time.setVisibility(View.GONE);
					
					File file=new File(MyApplication.PLAYLIST_PATH+"set_dark.txt");
					if (file.exists()) {
						file.delete();
					} else {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
						try {
							// Whether or not the file existed above, a FileWriter with append
							// false creates or truncates it, so it ends up holding only this text.
							FileWriter fw1 = new FileWriter(MyApplication.PLAYLIST_PATH+"set_dark.txt", false);
							fw1.write("00:00:00:00");
							fw1.close();
						} catch (Exception e) {
						}
						try {
							UpLoadBlackTxt(MyApplication.PLAYLIST_PATH+"set_dark.txt");
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		});
		
		// isGet is still true here, so this first task reads the device clock into txt_now_time
		// while CheckBlackTxt runs on its own thread in parallel.
		getScreenTimeAsyncTask=new MyGettimeAsyncTask();
		getScreenTimeAsyncTask.execute();
		
		try {
			CheckBlackTxt();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_fanhui:
			finish();
			break;
		case R.id.btn_update_screen_time:
			// Parsed by fixed offsets: 2016-03-05   14:07:09 yields year 2016 at 0-4, month 03 at
			// 5-7, day 05 at 8-10, hour 14 at 13-15, minute 07 at 16-18 and second 09 at 19-21.
			String timeString = edittxt_time.getText().toString().trim();
			if (timeString.length() == 0) {
				Toast.makeText(BookTimeBlackScreenActivity.this, getResources().getString(R.string.Please_enter_setup_time),
						Toast.LENGTH_SHORT).show();
				break;
			}
			time=new byte[6];
			boolean formatIsTrue=true;
			try {
				int year=Integer.valueOf(timeString.substring(0, 4));
				// A bad field only clears formatIsTrue; parsing goes on so every field is checked,
				// and one toast follows at the end.
				if (year<2016) {
					formatIsTrue=false;
				}
				// The signed byte holds year minus 1900 exactly only up to 127, that is through
				// 2027; 2016 is stored as 116.
				time[0]=(byte) (year-1900);
				int month=Integer.valueOf(timeString.substring(5, 7));
				if (month<1||month>12) {
					formatIsTrue=false;
				}
				time[1]=(byte) month;
				int day=Integer.valueOf(timeString.substring(8, 10));
				if (!checkDayisTrue(year, month, day)) {
					formatIsTrue=false;
				}
				time[2]=(byte) day;
				int hour=Integer.valueOf(timeString.substring(13, 15));
				if (hour>23||hour<0) {
					formatIsTrue=false;
				}
				time[3]=(byte) hour;
				int min=Integer.valueOf(timeString.substring(16, 18));
				if (min>59||min<0) {
					formatIsTrue=false;
				}
				time[4]=(byte) min;
				int second=Integer.valueOf(timeString.substring(19, 21));
				if (second>59||second<0) {
					formatIsTrue=false;
				}
				time[5]=(byte) second;
				Log.e("time", year+"-"+month+"-"+day+"   "+hour+":"+min+":"+second);
				if (!formatIsTrue) {
					Toast.makeText(BookTimeBlackScreenActivity.this, getResources().getString(R.string.Input_time_format_is_not_correct),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				Toast.makeText(BookTimeBlackScreenActivity.this, getResources().getString(R.string.Input_time_format_is_not_correct),
						Toast.LENGTH_SHORT).show();
				SimpleDateFormat sDateFormat = new SimpleDateFormat( "yyyy-MM-dd   HH:mm:ss");
				  String  nowTime = sDateFormat.format(new Date());
				  edittxt_time.setText(nowTime);
				break;
			}
			// Puts the shared flag into write mode; the new task sends the time bytes and toasts
			// on success.
			isGet=false;
			getScreenTimeAsyncTask=new MyGettimeAsyncTask();
			getScreenTimeAsyncTask.execute();
			break;

		case R.id.btn_ok:
			String startHourme;
			// In 24-hour view the pickers give hours 0-23 and minutes 0-59; the leading zero keeps
			// two digits, so 8:05 to 22:30 displays as 08:05-22:30.
			if (timepicker_start.getCurrentHour() < 10) {
				startHourme = "0" + timepicker_start.getCurrentHour();
			} else {
				startHourme = "" + timepicker_start.getCurrentHour();
			}
			String startMin;
			if (timepicker_start.getCurrentMinute() < 10) {
				startMin = "0" + timepicker_start.getCurrentMinute();
			} else {
				startMin = "" + timepicker_start.getCurrentMinute();
			}
			String endHourme;
			if (timepicker_end.getCurrentHour() < 10) {
				endHourme = "0" + timepicker_end.getCurrentHour();
			} else {
				endHourme = "" + timepicker_end.getCurrentHour();
			}
			String endtMin;
			if (timepicker_end.getCurrentMinute() < 10) {
				endtMin = "0" + timepicker_end.getCurrentMinute();
			} else {
				endtMin = "" + timepicker_end.getCurrentMinute();
			}
			bookBlackScreenTime = startHourme + ":" + startMin + "-"
					+ endHourme + ":" + endtMin;
			txt_book_time.setText(bookBlackScreenTime);
			File file=new File(MyApplication.PLAYLIST_PATH+"set_dark.txt");
			if (file.exists()) {
				file.delete();
			} else {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				FileWriter fw1 = new FileWriter(MyApplication.PLAYLIST_PATH + "set_dark.txt",
						false);
				// The file gets the four parts joined by colons, 08:05:22:30 in that example, not
				// the dash form shown on screen.
				fw1.write(startHourme + ":" + startMin + ":"
						+ endHourme + ":" + endtMin);
				fw1.close();
			} catch (Exception e) {
			}
			
			try {
			// The upload runs on its own thread and returns at once; the socket order and its
			// toast follow only if every FTP step succeeds.
			UpLoadBlackTxt(MyApplication.PLAYLIST_PATH+"set_dark.txt");
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private boolean checkDayisTrue(int year, int month, int day){
		// Starts from day > 0, so zero or negative days fail; each branch then caps the day by
		// month length, with February using the Gregorian leap rule: 2016 allows 29, 2100 only 28.
		boolean is=day>0;
		if (month==1||month==3||month==5||month==7||month==8||month==10||month==12) {
			if (day<0||day>31) {
				is=false;
			}
		}
		else if (month==4||month==6||month==9||month==11) {
			if (day<0||day>30) {
				is=false;
			}
		}else {
			if ((year%4==0&&year%100!=0)||year%400==0) {
				if (day<0||day>29) {
					is=false;
				}
			}else {
				if (day<0||day>28) {
					is=false;
				}
			}
		}
		return is;
	}

	
	/**
	 * 上传黑屏时间的txt文件
	 * @param path
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void UpLoadBlackTxt(final String path) throws ParserConfigurationException,
			SAXException, IOException 
	{        

		new Thread(){
			public void run() {
				FTPClient client = new FTPClient();
				try {
					client.connect(ip);
					client.login(USERNAME,PASSWORD);
					// File.separator is "/" on Android, so this enters /config on the FTP server;
					// ftp4j upload(File) stores the file there under its own name.
					client.changeDirectory(File.separator+"config"); 
					File txtFile = new File(path); 
					client.upload(txtFile); 
					// The booking order goes out only after the upload returns; an exception in
					// any earlier step skips it and is only logged.
					blackScreenAsyncTask=new MyBookTimeBlackScreenAsyncTask();
					blackScreenAsyncTask.execute();
				} catch (Exception e) {
					Log.e("fs.length.err",e.toString());
				} finally {
					try {
						// Runs whether or not the transfer failed; disconnect(true) sends QUIT to
						// the server before closing.
						if (client.isConnected()) {
							client.disconnect(true);
						}
					} catch (Exception e) {
						Log.e("fs.length.err",e.toString());
					}
				}
			};
		}.start();
	}
	
	/**
	 * 检查设备是否有黑屏时间的txt文件
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void CheckBlackTxt() throws ParserConfigurationException,
			SAXException, IOException {
		new Thread(){
			public void run() {
				FTPFile[] fs ;
				int i;
				FTPClient client = new FTPClient();
				try {
					client.connect(ip);
					client.login(USERNAME,PASSWORD);
					client.changeDirectory(File.separator+"config");
					// Looks for set_dark.txt by exact name; if it is absent nothing is downloaded
					// and no message is sent, so the booking panel stays hidden.
					fs = client.list();
					String txt_nameString="set_dark.txt";
					for ( i = 0; i < fs.length; i++) {
						if (txt_nameString.equals(fs[i].getName())) {
							File downloadxmlFile = new File(MyApplication.PLAYLIST_PATH+txt_nameString);
							downloadxmlFile.createNewFile();
							// The download overwrites the local copy, then message 719 makes
							// MyHandler read it on the UI thread.
							client.download(txt_nameString, downloadxmlFile);
							handler.obtainMessage(719).sendToTarget();
						}
					}
				} catch (Exception e) {
					Log.e("fs.length.err",e.toString());
				} finally {
					try {
						if (client.isConnected()) {
							client.disconnect(true);
						}
					} catch (Exception e) {
						Log.e("fs.length.err",e.toString());
					}
				}
			};
		}.start();
	}
	
	private class MyAsyncTask extends AsyncTask<String,Void,Boolean>{

		String methodName;//需要调用的dao方法
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				methodName =params[0];
				Socket socket;
				//获取设备的socket
				socket = PlaySocketService.getSocket(ip);
				// Without a connected socket the task returns false without sending an order or
				// showing a toast.
				if(socket!=null&&socket.isConnected()){//如果服务器能建立连接
					Logger.d("zsq", "socket != null && socket.isConnected()");
					PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);//获得IO线程
					Logger.d("zsq", "playIOThread");
					// Anything other than "black" sends the bright order.
					boolean result;
					if("black".equals(methodName)){
						Logger.d("zsq", "restart");
						result = PlayOptionsService.getBlackScreenOrder(playIOThread);
						Logger.d("zsq", "result="+result);
						
					}else{//亮屏
						result = PlayOptionsService.getBrightScreenOrder(playIOThread);
						
					}
					// The toast goes through publishProgress because only onProgressUpdate runs on
					// the UI thread. It is shown only when the device accepted the order.
					if (result) {
						publishProgress();
					}
					return true;
				}
				return false;
			} catch (Exception e) {
				Logger.d("zsq", e.toString());
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			Toast.makeText(BookTimeBlackScreenActivity.this, getResources().getString(R.string.Successful_operation), Toast.LENGTH_SHORT).show();
			
			
		}

	}
	private class MyBookTimeBlackScreenAsyncTask extends AsyncTask<String,Void,Boolean>{

		String methodName;
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Log.w("jj", "进来了");
				Socket socket;
				//获取设备的socket
				socket = PlaySocketService.getSocket(ip);
				if(socket!=null&&socket.isConnected()){//如果服务器能建立连接
					Logger.d("zsq", "socket != null && socket.isConnected()");
					PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);//获得IO线程
					Logger.d("zsq", "playIOThread");
					boolean result;
					{
							Logger.d("zsq", "restart");
							result
							= PlayOptionsService.setBookTimeBlackScreen(playIOThread);
							Logger.d("zsq", "result="+result);
						
					}
					if (result) {
						publishProgress();
					}
					return true;
				}
				return false;
			} catch (Exception e) {
				Logger.d("zsq", e.toString());
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			Toast.makeText(BookTimeBlackScreenActivity.this, getResources().getString(R.string.Successful_operation), Toast.LENGTH_SHORT).show();
			// On success the local copy is removed; MyHandler reads the file only after
			// CheckBlackTxt downloads it again.
			File file=new File(MyApplication.PLAYLIST_PATH+"set_dark.txt");
			if (file.exists()) {
				file.delete();
			}
		}

	}
	
	
	private class MyGettimeAsyncTask extends AsyncTask<String,Void,Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Socket socket;
				//获取设备的socket
				socket = PlaySocketService.getSocket(ip);
				// Without a connected socket nothing is sent, yet the task still returns true.
				if(socket!=null&&socket.isConnected()){//如果服务器能建立连接
					Logger.d("zsq", "socket != null && socket.isConnected()");
					PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);//获得IO线程
					if (isGet) {
						Logger.d("zsq", "playIOThread");
						Logger.d("zsq", "restart");
						// Kept in the activity field so onProgressUpdate can format it on the UI
						// thread; a null reply skips publishProgress, so txt_now_time keeps its
						// old text.
						result
						= PlayOptionsService.getScreenTime(playIOThread);
						if (result!=null) {
							publishProgress();
						}
						Logger.d("zsq", "result="+result);
					}else {
						// Sends the six bytes filled by the update button; only a true reply leads
						// to the success toast.
						boolean cc=PlayOptionsService.setScreenTime(playIOThread,time);
						if (cc) {
							publishProgress();
						}
					}
				}
				return true;
			} catch (Exception e) {
				Logger.d("zsq", e.toString());
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			if (isGet) {
				if (result == null) {
					return;
				}
				String screenTime;
				// result[2]+1900 is added as numbers before string joining; with 116,3,5,14,7,9 at
				// indices 2-7 it shows 2016-3-5 14:7:9, without zero padding and with bytes
				// printed as signed values.
				screenTime=result[2]+1900+ "-" + (result[3]) + "-" + result[4]+" "+result[5]+":"+result[6]+":"+result[7];
				txt_now_time.setText(getResources().getString(R.string.Screen_current_time)+ screenTime);
			}else {
				Toast.makeText(BookTimeBlackScreenActivity.this, getResources().getString(R.string.Successful_operation), Toast.LENGTH_SHORT).show();
			}
			
		}

	}

	public class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 719:
				String bookTime="";
				FileInputStream f1;
				try {
					// Each read replaces bookTime instead of appending, so it holds the last chunk
					// read; if opening or reading fails it stays empty.
					f1 = new FileInputStream(MyApplication.PLAYLIST_PATH+"set_dark.txt");
					byte[] buf = new byte[1024];  
					int count = 0;  
					while ((count=f1.read(buf))!= -1)
					{  
						bookTime = new String(buf, 0, count);
					}  
					f1.close();  
				} catch (Exception e) {
				}
				// Any text other than the cleared marker opens the panel, an empty string
				// included; the label shows the file's colon form such as 08:05:22:30, and
				// setChecked fires the switch listener, whose checked branch only shows views.
				if (!bookTime.equals("00:00:00:00")) {
					lin_timepicker.setVisibility(View.VISIBLE);
					btn_ok.setVisibility(View.VISIBLE);

					txt_book_time.setVisibility(View.VISIBLE);
					txt_book_time.setText(bookTime);
					swch_book_black_screen.setChecked(true);
				}
				break;

			default:
				break;
			}
		}
	}
}
