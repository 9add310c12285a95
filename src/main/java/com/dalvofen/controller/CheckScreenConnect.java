/*
 * Checks whether the screen at the given IP is connected and, when asked, applies the current
 * settings, showing upload counts for the 1U and 6U units. A first request with Type 13 starts the
 * check. An "ok" reply starts a Timer that polls a status page every 4 s and moves a progress bar
 * one step per poll. All replies come back through the shared Handler, where arg1 picks the
 * parser; a poll reporting stat "1" stops the timer and fills the two horizontal lists. Submitting
 * sends Type 22 and, on "ok", restarts polling every 6 s, while the isClick and isRefresh flags
 * gate the submit button, the refresh icon and leaving the screen.
 */
package com.dalvofen.controller;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.CheckScreenAdapter;
import com.dalvofen.controller.bean.CheckLinkBean;
import com.dalvofen.controller.bean.CheckLinkJson;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.Dialog.AlertView;
import com.dalvofen.controller.weight.Dialog.OnItemClickListener;
import com.dalvofen.controller.weight.myprogress.NumberProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于检查屏连接状态
 */
@SuppressLint("NewApi")
public class CheckScreenConnect extends BaseActivity implements View.OnClickListener, OnItemClickListener {

	private TextView tv_check;
	/**
	 * Polling task paired with timer; loopRequest rebuilds both together whenever either is null.
	 */
	private TimerTask task;
	private Timer timer;
	// 屏IP地址
	private String Ip = "";
	private Toast mToast;
	private ImageView iv_back_fanhui, img_refresh, img_u1, img_u6;
	private Button btn_submit;
	private RecyclerView id_recyclerview_plan1, id_recyclerview_plan6;
	private CheckScreenAdapter adapter1, adapter2;
	private LinearLayout linear_content, linear_progress;
	// 解析网络返回数据
	private Gson gson;
	// 1U屏已传数
	private int screen1;
	// 6U屏已传数
	private int screen6;
	private int nowu1;
	private int planu1;
	private int planu2;
	private int nowu2 = 0;
	// 计时器
	private int count = 0;
	/**
	 * Copy of count that the UI-thread runnable reads to set the progress bar, so the Timer thread
	 * never touches the view itself.
	 */
	private int pro = 0;
	// 进度条
	private NumberProgressBar number_progress_bar;
	// 点击
	private boolean isClick = true;
	// 刷新
	private boolean isRefresh = true;

	/**
	 * Bound to the thread that creates the activity, so parsing and view changes here run on the
	 * UI thread; what 31 carries a reply, 32 a failed request and 4 the poll timeout sent from the
	 * timer task.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 31:
				// arg1 picks the parser: 0 for the connection-check reply, 1 for the submit reply,
				// 2 for each polled status reply.
				switch (msg.arg1) {
				case 0:// 检查屏连接
					String response = String.valueOf(msg.obj);
					Logger.d("as", "请求屏连接返回值:" + response);
					// 解析返回值
					parseCheckJson(response);
					break;
				case 1:
					// Submit is re-enabled before parsing, so a reply that fails to parse still
					// leaves the button usable.
					isClick = true;
					btn_submit.setBackground(getResources().getDrawable(R.drawable.selector_button));

					Logger.d("as", "使用当前设置:" + msg.obj);
					String submitresponse = String.valueOf(msg.obj);
					parseSubmitJson(submitresponse);
					break;

				case 2:// 循环执行
					Logger.d("as", "循环请求:" + msg.obj);
					String response2 = String.valueOf(msg.obj);
					parseJson(response2);
					break;

				default:
					break;
				}
				break;
			case 32:
				Logger.d("as", "请求屏失败" + msg.obj);
				showsimpleDialog(getResources().getString(R.string.server_erro));
				btn_submit.setBackground(getResources().getDrawable(R.drawable.buttonselect_shape));
				img_refresh.setVisibility(View.VISIBLE);
				img_u1.setVisibility(View.VISIBLE);
				img_u6.setVisibility(View.VISIBLE);
				// A failed check (0) leaves submit disabled, while a failed submit (1) lets the
				// user try again; either way refresh is allowed again.
				switch (msg.arg1) {
				case 0:
					isClick = false;
					isRefresh = true;
					break;

				case 1:
					isClick = true;
					isRefresh = true;
					break;

				default:
					break;
				}
				// 检测完成后计时器已释放
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				linear_content.setVisibility(View.VISIBLE);
				linear_progress.setVisibility(View.GONE);
				break;
			// Sent by the timer task once count passes 100, so polling has given up; the state is
			// reset as for a failed check.
			case 4:
				showsimpleDialog(getResources().getString(R.string.out_of_time));
				isClick = false;
				isRefresh = true;
				cancelTimer();
				img_refresh.setVisibility(View.VISIBLE);
				img_u1.setVisibility(View.VISIBLE);
				img_u6.setVisibility(View.VISIBLE);
				linear_content.setVisibility(View.VISIBLE);
				linear_progress.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkscreen_connect);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Gson instance is created before getData because every reply handler parses with it;
		// each resume re-runs the whole check.
		gson = new Gson();
		getData();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_fanhui:
			// isRefresh is false only while a check or submit is in progress, so leaving then
			// needs confirmation.
			if (isRefresh) {
				finish();
			} else {
				showcacleDialog(getResources().getString(R.string.setting_toexit));
			}
			break;
		case R.id.btn_submit:
			if (isClick) {
				tv_check.setText(getResources().getString(R.string.setting_now));
				submit();
			} else {
				showsimpleDialog(getResources().getString(R.string.not_refresh_request));
			}
			break;
		case R.id.img_refresh:// 刷新
			// Taps during a running check are ignored; getData is re-entered only after isRefresh
			// has been set true again.
			if (isRefresh) {
				isRefresh = false;
				tv_check.setText(getResources().getString(R.string.check_now));
				getData();
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		Ip = getIntent().getStringExtra("Ip");

		tv_check = (TextView) findViewById(R.id.tv_check);
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);

		img_refresh = (ImageView) findViewById(R.id.img_refresh);
		img_refresh.setOnClickListener(this);

		img_u1 = (ImageView) findViewById(R.id.img_u1);
		img_u6 = (ImageView) findViewById(R.id.img_u6);
		img_u1.setVisibility(View.GONE);
		img_u6.setVisibility(View.GONE);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		number_progress_bar = (NumberProgressBar) findViewById(R.id.number_progress_bar);

		// 顶部布局
		id_recyclerview_plan1 = (RecyclerView) findViewById(R.id.id_recyclerview_plan1);
		LinearLayoutManager layoutManager_top = new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false);
		id_recyclerview_plan1.setLayoutManager(layoutManager_top);

		id_recyclerview_plan6 = (RecyclerView) findViewById(R.id.id_recyclerview_plan6);
		LinearLayoutManager layoutManager_bottom = new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false);
		id_recyclerview_plan6.setLayoutManager(layoutManager_bottom);

		linear_content = (LinearLayout) findViewById(R.id.linear_content);
		linear_progress = (LinearLayout) findViewById(R.id.linear_progress);
		// Results stay hidden and the progress panel stays shown until a check finishes, fails or
		// times out.
		linear_content.setVisibility(View.GONE);
		linear_progress.setVisibility(View.VISIBLE);

		// Only builds the timer and task; nothing is scheduled until the check request is answered
		// with "ok".
		loopRequest();
	}

	// 获取数据
	private void getData() {

		// Counters are reset only when no timer/task pair exists, so a refresh after cancelTimer
		// starts the progress from zero.
		if (timer == null || task == null) {
			count = 0;
			pro = 0;
			loopRequest();
		}
		btn_submit.setBackground(getResources().getDrawable(R.drawable.selector_button));
		img_refresh.setVisibility(View.GONE);
		img_u1.setVisibility(View.GONE);
		img_u6.setVisibility(View.GONE);
		linear_content.setVisibility(View.GONE);
		linear_progress.setVisibility(View.VISIBLE);

		String url = "http://" + Ip + "/dalvofen5.2/xwpp/card_dealwith.php";
		Log.d("as", "获取屏地址" + url);
		Map<String, String> map = new HashMap<>();
		// Type 13 asks the screen to start its connection check; the reply goes to parseCheckJson.
		map.put("Type", "13");
		setRequest(url, handler, map, 0, 0);
	}

	// 获取屏数据
	private void getScreenData() {
		String url = "http://" + Ip + "/dalvofen5.2/xwpp/Checke.php";
		// Called from the Timer thread on each poll, not from the UI thread.
		setRequest(url, handler, 2, 2, 2, 2);
	}

	// 提交
	private void submit() {
		// Blocks another submit until the reply or a failure sets isClick again.
		isClick = false;
		String url = "http://" + Ip + "/dalvofen5.2/xwpp/card_dealwith.php";
		Log.d("as", "获取屏地址" + url);
		Map<String, String> map = new HashMap<>();
		map.put("Type", "22");
		setRequest(url, handler, map, 1, 1);
	}

	// 循环请求
	private void loopRequest() {
		// A TimerTask can be scheduled only once, so both are rebuilt when either has been
		// dropped. Callers drop any old timer first and then schedule.
		if (timer == null || task == null) {
			timer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					// Worked example with the 4 s period: the first run at 1 s gives count 1, and
					// the 101st run at 1 + 100 × 4 = 401 s gives count 101, which sends the
					// timeout instead of another poll.
					count++;
					pro = count;
					if (count > 100) {
						handler.sendEmptyMessage(4);
					} else {
						// The progress bar is a view, so it is updated through runOnUiThread while
						// the request itself is started from the Timer thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								number_progress_bar.setProgress(pro);
							}
						});
						getScreenData();
					}

				}
			};
		}
	}

	/**
	 * task is left as it is; loopRequest still rebuilds both because timer becomes null.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	// 每次请求屏返回值
	private void parseCheckJson(String response) {
		// An empty reply only makes refresh available again; nothing is scheduled.
		if (!"".equals(response)) {
			CheckLinkBean bean;
			try {
				bean = gson.fromJson(response, CheckLinkBean.class);
			} catch (Exception e) {
				img_refresh.setVisibility(View.VISIBLE);
				isRefresh = true;
				showsimpleDialog(getResources().getString(R.string.back_erro));
				return;
			}
			String result = bean.getResult();// 屏联网
			String reason = bean.getReason();
			if ("ok".equals(result)) {

				// Marks a check as running, so back asks for confirmation and refresh taps are
				// ignored while polling.
				isRefresh = false;
				cancelTimer();
				// The old timer is cancelled before a fresh pair is built and scheduled, because a
				// TimerTask cannot be scheduled twice.
				loopRequest();
				timer.schedule(task, 1000, 4000);

			} else {
				isClick = false;
				isRefresh = true;
				img_refresh.setVisibility(View.VISIBLE);
				img_u1.setVisibility(View.VISIBLE);
				img_u6.setVisibility(View.VISIBLE);
				btn_submit.setBackground(getResources().getDrawable(R.drawable.buttonselect_shape));
				showsimpleDialog(getResources().getString(R.string.failure) + ":" + reason);
				cancelTimer();
				linear_content.setVisibility(View.VISIBLE);
				linear_progress.setVisibility(View.GONE);
			}
		} else {
			img_refresh.setVisibility(View.VISIBLE);
			isRefresh = true;
		}
	}

	private void parseJson(String response) {
		if (!"".equals(response)) {
			CheckLinkJson check;
			try {
				check = gson.fromJson(response, CheckLinkJson.class);
			} catch (Exception e) {
				Logger.d("as", "返回值无法解析");
				return;
			}
			// stat "1" means the screen has finished checking; any other value leaves the timer
			// polling.
			String state = check.getStat();// 返回状态
			Logger.d("as", "请求状态:" + state);
			if ("1".equals(state)) {
				Logger.d("as", "请求完成");
				img_refresh.setVisibility(View.VISIBLE);
				number_progress_bar.setProgress(100);
				linear_content.setVisibility(View.VISIBLE);
				linear_progress.setVisibility(View.GONE);
				cancelTimer();
				// A finished check without an info object is treated as a failure, and submit
				// stays disabled.
				if (check.getInfo() == null) {
					isRefresh = true;
					isClick = false;
					showsimpleDialog(getResources().getString(R.string.failure));
				} else {
					CheckLinkBean bean = check.getInfo();
					String result = bean.getResult();
					if ("fail".equals(result)) {
						isRefresh = true;
						isClick = false;
						btn_submit.setBackground(getResources().getDrawable(R.drawable.buttonselect_shape));
						img_u1.setVisibility(View.VISIBLE);
						img_u6.setVisibility(View.VISIBLE);
						String reason = bean.getReason();

						String u1 = bean.getUnit1();
						String u6 = bean.getUnit6();

						// 顶部布局
						adapter1 = new CheckScreenAdapter(this, 0);
						id_recyclerview_plan1.setAdapter(adapter1);
						adapter2 = new CheckScreenAdapter(this, 0);
						id_recyclerview_plan6.setAdapter(adapter2);

						// The ":" separator is added only when either unit count is missing;
						// otherwise the reason follows the failure text directly.
						if (u1 == null || u6 == null || "".equals(u1) || "".equals(u6)) {
							showsimpleDialog(getResources().getString(R.string.failure) + ":" + reason);
						} else {
							showsimpleDialog(getResources().getString(R.string.failure) + reason);
						}

					} else {
						isRefresh = true;
						isClick = true;

						String u1 = bean.getUnit1();// u1已传数
						String u6 = bean.getUnit6();// u6已传数
						Logger.d("as", "U1：" + u1);
						Logger.d("as", "U6：" + u6);
						// Counts are shown only when both are present; a non-numeric count shows a
						// parse-error dialog and leaves the previous adapters in place.
						if (u1 != null && u6 != null && !"".equals(u1) && !"".equals(u6)) {
							try {
								screen1 = Integer.parseInt(u1);
								screen6 = Integer.parseInt(u6);
							} catch (NumberFormatException e) {
								showsimpleDialog(getResources().getString(R.string.back_erro));
								return;
							}

							adapter1 = new CheckScreenAdapter(this, screen1);
							id_recyclerview_plan1.setAdapter(adapter1);
							adapter2 = new CheckScreenAdapter(this, screen6);
							id_recyclerview_plan6.setAdapter(adapter2);
						}
					}
				}
			} else {
				// Polling continues until stat becomes "1" or count passes 100.
				Logger.d("as", "还在检测");
			}
		}
	}

	private void parseSubmitJson(String response) {
		if (!"".equals(response)) {
			CheckLinkBean bean = null;
			try {
				bean = gson.fromJson(response, CheckLinkBean.class);
			} catch (Exception e) {
				showsimpleDialog(getResources().getString(R.string.back_erro));
				return;
			}
			String result = bean.getResult();// 屏联网
			// A null or empty result changes nothing, so the progress panel and flags stay as they
			// were.
			if (result != null && !"".equals(result)) {
				Logger.d("as", "result的值:" + result);
				if ("ok".equals(result)) {

					linear_progress.setVisibility(View.VISIBLE);
					linear_content.setVisibility(View.GONE);
					// Counters restart from zero, so the new poll runs again up to 100 times: 1 +
					// 100 × 6 = 601 s before the timeout message.
					pro = 0;
					count = 0;
					cancelTimer();
					loopRequest();
					timer.schedule(task, 1000, 6000);

				} else {
					showsimpleDialog(getResources().getString(R.string.failure));
				}
			}

		}
	}

	/**
	 * Reuses one Toast, so a new call replaces the text on screen rather than queuing another
	 * toast.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public void onItemClick(Object o, int position) {

	}

	@Override
	protected void onDestroy() {
		// The timer is stopped and pending messages are dropped, so no poll or timeout reaches
		// views after the activity is gone.
		cancelTimer();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back icon: exit directly only when no check or submit is running.
		if (isRefresh) {
			finish();
		} else {
			showcacleDialog(getResources().getString(R.string.setting_toexit));
		}
	}

	private void showsimpleDialog(String context) {
		// Shows a notice with a single confirm button and no cancel button.
		new AlertView(getResources().getString(R.string.attenction), context, null,
				new String[] { getResources().getString(R.string.sure) }, null, this, AlertView.Style.Alert,
				this).show();
	}

	private void showcacleDialog(String context) {
		new AlertView(getResources().getString(R.string.attenction), context,
				getResources().getString(R.string.cancle),
				new String[] { getResources().getString(R.string.main_confirm) }, null, this, AlertView.Style.Alert,
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// -1 为取消按钮
						if (position != -1) {
							finish();
						} else {
							Logger.d("as", "点击了取消");
						}
					}
				}).show();
	}
}
