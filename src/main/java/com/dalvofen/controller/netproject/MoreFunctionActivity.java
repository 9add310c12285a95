/*
 * Runs a menu of remote commands for one screen, named by the "num" intent extra: brightness and
 * colour, card recovery, factory reset, and fetching temperature, connection, board-test and
 * disconnect logs. Each command is sent to the server, and replies are parsed when the handler
 * receives message 31, routed by its arg1 through parseJson. An accepted command starts a
 * background polling thread that fetches the screen record again and again. parseBingJson treats a
 * record whose command field is "0" as completion and acts on the type field set when the command
 * was sent. The static isfinish flag, the issame stall flag and handler messages 3 and 4 end that
 * polling; fetched logs are downloaded, shown in the note panel, then deleted.
 */
package com.dalvofen.controller.netproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.BingScreenInfo;
import com.dalvofen.controller.bean.JSONbingScreen;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.Dialog.AlertView;
import com.dalvofen.controller.weight.Dialog.OnDismissListener;
import com.dalvofen.controller.weight.Dialog.OnItemClickListener;
import com.dalvofen.controller.weight.LoadingDialog;
import com.dalvofen.controller.weight.WaterWaveView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多功能
 */

public class MoreFunctionActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnItemClickListener, OnDismissListener {

    private ListView lv_function;
    private ImageView img_back;
    /**
     * Rows for the function list, each holding one string under the "function" key; built once by
     * getDates and never changed afterwards.
     */
    private List<HashMap<String, Object>> Maps;
    private SimpleAdapter adapter;
    private LoadingDialog dialog;
    /**
     * Records from the latest polling reply, rebuilt by parseBingJson when a reply has at least
     * one entry.
     */
    private List<BingScreenInfo> screenList;
    /**
     * Records from the flag-8 reply requested in onResume; ShowDialogBright reads only its first
     * entry. It is cleared only when a reply has entries, so an empty or malformed reply keeps the
     * earlier data.
     */
    private List<BingScreenInfo> infoList;
    private Gson gson;
    /**
     * Screen number from the launching intent, appended to every request URL this activity builds.
     */
    private String num = "";
    /**
     * Set by readCardProgress when card progress stalls; volatile because the polling thread reads
     * it between requests while the UI thread writes it.
     */
    private volatile boolean issame = false;
    private Button bt_yes;
    private Button bt_fuwei;
    private Button bt_no;
    private SeekBar sb_brightness;
    private SeekBar sb_r;
    private SeekBar sb_g;
    private SeekBar sb_b;
    private Dialog dialog_brightNess;
    private ImageView cancle;
    private LinearLayout linear_note, linear_content;
    private TextView tv_note;
    private LinearLayout linear_r;
    private LinearLayout linear_g;
    private LinearLayout linear_b;
    private LinearLayout linear_xy;
    private EditText set_et_height;
    private EditText set_et_width;
    /**
     * Static, so it is shared by every instance of this activity. True tells a running polling
     * thread to stop at its next check; it is set on completion, cancel or the last poll, and
     * cleared by handler message 3 or 4, by clearFinishLater, or when a new poll starts while it
     * is still set.
     */
    private static volatile boolean isfinish = false;
    private AlertView mAlertViewExt;//窗口拓展例子
    private InputMethodManager imm;
    private WaterWaveView mWaterWaveView;
    private RelativeLayout linear_progress;
    private ImageView img_procacle;
    private TextView power;
    /**
     * Card progress readings stored as strings and indexed by i; setCard empties it and resets i
     * before each recovery.
     */
    List<String> proList;
    int i = 0;
    /**
     * Gate that lets parseBingJson act on a completion only once in a two-second window, since
     * several polling replies can report the same finished command.
     */
    private boolean isread = true;
    /**
     * Number of the last command sent: 1 brightness, 2 card recovery, 3 factory reset, 4 to 7 the
     * log fetches. parseBingJson reads it to decide what a completion means; -1 until a command is
     * sent.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉Activity上面的状态栏(全屏)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView adds the content, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_function);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Gson on each resume; both parse methods need it. The flag-8 request that follows
        // fills infoList so the brightness dialog can show the screen's current values.
        gson = new Gson();
        //获取云屏信息
        requestBingScreenInfo(8);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_fanhui://返回键
                finish();
                break;
            case R.id.cancle://返回更多功能
                tv_note.setText("");
                linear_note.setVisibility(View.GONE);
                linear_content.setVisibility(View.VISIBLE);
                break;
            case R.id.img_procacle://取消进度条
                mWaterWaveView.stopWave();
                linear_progress.setVisibility(View.GONE);
                linear_note.setVisibility(View.GONE);
                linear_content.setVisibility(View.VISIBLE);
                // Setting isfinish makes the polling thread stop at its next check and post
                // message 3. Cancelling the "bingscreen" requests and removing queued message 31
                // drop replies still in flight. After 15 seconds the flag is cleared again so a
                // later command can poll.
                isfinish = true;
                Logger.d("as", "IS FINISH 的值：" + isfinish);
                MyApplication.request.cancleAll("bingscreen");
                handler.removeMessages(31);
                clearFinishLater(15000);
                break;
            case R.id.bt_yes:
                submitLight();
                break;
            case R.id.bt_no:
                dialog_brightNess.dismiss();
                break;
            case R.id.bt_fuwei:
                // Default values are brightness 130 and 250 for each of R, G and B; nothing is
                // sent until bt_yes calls submitLight.
                sb_brightness.setProgress(130);
                sb_r.setProgress(250);
                sb_g.setProgress(250);
                sb_b.setProgress(250);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d("as","点击之前的isfinish"+isfinish);
        // Positions follow the order of the function_list string array, so reordering that array
        // changes which command a row sends.
        switch (position) {
            case 0://设置亮度
                setLight();
                break;
            case 1://设置卡
                setCard();
                break;
            case 2://出厂设置
                setRest();
                break;
            case 3://主板温度
                getTemperture();
                break;
            case 4://连屏日志
                getNote();
                break;
            case 5://主板检测日志
                getMsgForScreen();
                break;
            case 6://断网日志
                getOutLineNote();
                break;
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Callback from the AlertView confirmation. The tag set in showClickeDialog tells which
        // request was confirmed, and position -1 sends nothing.
        String mtag = mAlertViewExt.getTag();
        if (o == mAlertViewExt && position != -1 && "refactor".equals(mtag)) {//出厂设置
            dialog.show();
            type = 3;
            requestChangeCommond("3", 3);
        } else if (o == mAlertViewExt && position != -1 && "card".equals(mtag)) {//设置卡
            // Card recovery shows no loading dialog here; once the server accepts it, parseJson
            // shows the wave progress panel instead.
            type = 2;
            requestChangeCommond("4", 2);
        }
    }


    @Override
    public void onDismiss(Object o) {
    }

    @Override
    protected void onDestroy() {
        // Nulling the view is also what handler message 31 checks, so replies that arrive after
        // destruction are ignored.
        mWaterWaveView.stopWave();
        mWaterWaveView = null;
        super.onDestroy();
    }

    /**
     * Sends command "12" as type 7; on completion parseBingJson downloads the file named by the
     * record's disconnect log field.
     */
    private void getOutLineNote() {
        dialog.show();
        Logger.d("as", " 断网日志");
        type = 7;
        requestChangeCommond("12", 7);
    }

    /**
     * Sends command "10" as type 6; on completion the file named by the board test log field is
     * downloaded.
     */
    private void getMsgForScreen() {
        dialog.show();
        Logger.d("as", " 主板检测");
        type = 6;
        requestChangeCommond("10", 6);
    }

    /**
     * Sends command "11" as type 5; on completion the file named by the connect log field is
     * downloaded.
     */
    private void getNote() {
        dialog.show();
        Logger.d("as", " 连屏日志");
        type = 5;
        requestChangeCommond("11", 5);
    }

    /**
     * Sends command "9" as type 4; on completion the file named by the board temperature log field
     * is downloaded.
     */
    private void getTemperture() {
        dialog.show();
        Logger.d("as", "请求主板温度");
        type = 4;
        requestChangeCommond("9", 4);
    }


    private void setRest() {
        showClickeDialog(getResources().getString(R.string.resetfactor_ornot), "refactor");
    }

    private void setCard() {
        //显示回复卡保存原因
        i = 0;
        // Clearing the readings and the index together keeps proList.get(i) in readCardProgress
        // pointing at the newest reading, and the stall check compares only readings from this
        // recovery.
        proList.clear();
        showClickeDialog(getResources().getString(R.string.reset_card_ornot), "card");
    }

    private void setLight() {
        ShowDialogBright();
    }

    /**
     * Builds a new brightness dialog on every call from the first entry of infoList and keeps its
     * widgets in fields, so submitLight and onClick read the latest dialog.
     */
    private void ShowDialogBright() {
        //获取信息列表中亮度对应的值，
        String proStr = "";
        String proR = "";
        String proG = "";
        String proB = "";
        String proX = "";
        String proY = "";
        int pro = 0;
        int pr = 0;
        int pg = 0;
        int pb = 0;
        // With an empty infoList all strings stay empty, and the check below shows the no-data
        // toast instead of a dialog.
        if (infoList.size() > 0) {
            BingScreenInfo info = infoList.get(0);
            proStr = info.getBright();
            proR = info.getR();
            proG = info.getG();
            proB = info.getB();
            proX = info.getX();
            proY = info.getY();
            Logger.d("as", "亮度：" + info.getBrightness());
        }
        if (proStr == null || "".equals(proStr)) {
            Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.no_bright_data), Toast.LENGTH_SHORT).show();
            return;
        }
        //根据里面的信息确定进度。
        try {
            // Parsing stops at the first failure and the exception is swallowed, so later values
            // stay 0. For example, bright "130" with R "x" gives 130 and then 0, 0, 0. X and Y are
            // only checked; their raw text goes into the fields unchanged.
            pro = Integer.parseInt(proStr);
            pr = Integer.parseInt(proR);
            pg = Integer.parseInt(proG);
            pb = Integer.parseInt(proB);
            Integer.parseInt(proX);
            Integer.parseInt(proY);
        } catch (Exception e) {
        }
        AlertDialog.Builder dialogOp = new AlertDialog.Builder(MoreFunctionActivity.this);
        View viewOp = LayoutInflater.from(MoreFunctionActivity.this).inflate(R.layout.set_brightness_dialog, null);
        bt_yes = (Button) viewOp.findViewById(R.id.bt_yes);
        bt_fuwei = (Button) viewOp.findViewById(R.id.bt_fuwei);
        bt_no = (Button) viewOp.findViewById(R.id.bt_no);
        linear_r = (LinearLayout) viewOp.findViewById(R.id.linear_r);
        linear_g = (LinearLayout) viewOp.findViewById(R.id.linear_g);
        linear_b = (LinearLayout) viewOp.findViewById(R.id.linear_b);
        linear_xy = (LinearLayout) viewOp.findViewById(R.id.linear_xy);
        sb_r = (SeekBar) viewOp.findViewById(R.id.sb_r);
        sb_g = (SeekBar) viewOp.findViewById(R.id.sb_g);
        sb_b = (SeekBar) viewOp.findViewById(R.id.sb_b);
        set_et_height = (EditText) viewOp.findViewById(R.id.set_et_height);
        set_et_width = (EditText) viewOp.findViewById(R.id.set_et_width);
        linear_r.setVisibility(View.VISIBLE);
        linear_g.setVisibility(View.VISIBLE);
        linear_b.setVisibility(View.VISIBLE);
        linear_xy.setVisibility(View.VISIBLE);
        sb_r.setVisibility(View.VISIBLE);
        sb_g.setVisibility(View.VISIBLE);
        sb_b.setVisibility(View.VISIBLE);
        sb_brightness = (SeekBar) viewOp.findViewById(R.id.sb_brightness);
        // Brightness range is 0 to 255; the R, G and B bars keep the range set in the layout.
        sb_brightness.setMax(255);
        sb_brightness.setProgress(pro);
        //1:R:G:B:宽度:高度:
        sb_r.setProgress(pr);
        sb_g.setProgress(pg);
        sb_b.setProgress(pb);
        set_et_height.setText(proY);
        set_et_width.setText(proX);
        // All three buttons route through onClick. The dialog is kept in dialog_brightNess so that
        // a later type-1 completion in parseBingJson can dismiss it.
        bt_yes.setOnClickListener(this);
        bt_no.setOnClickListener(this);
        bt_fuwei.setOnClickListener(this);
        dialogOp.setView(viewOp);
        dialog_brightNess = dialogOp.create();
        dialog_brightNess.show();
    }

    /**
     * 提交亮度
     */
    private void submitLight() {
        //获取seekbar中的亮度值；
        int light = sb_brightness.getProgress();
        // Reads the dialog's current values, so the brightness dialog must have been built by
        // ShowDialogBright first.
        int r = sb_r.getProgress();
        int g = sb_g.getProgress();
        int b = sb_b.getProgress();
        String height = set_et_height.getText().toString();
        String width = set_et_width.getText().toString();
        // Example: brightness 130, R, G and B 250, width 64 and height 32 give
        // "130:250:250:250:64:32:". Width comes before height, matching the order getStrs splits
        // back into bright, R, G, B, X and Y.
        String brightness = light + ":" + r + ":" + g + ":" + b + ":" + width + ":" + height + ":";
        Logger.d("as", "提交亮度" + brightness);
        type = 1;
        dialog.show();
        // Command 5 carries the brightness string, appended to the URL exactly as built above.
        String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd" + "&screenNo=" + num + "&command=5" + "&brightness=" + brightness;
        Logger.d("as", "请求地址：" + url);
        // The number 1 matches parseJson's brightness case and the type 1 branch in parseBingJson.
        setRequest(url, handler, 1, -1, 1, -1);
    }

    /**
     * newSimpleAlert and createwaveView run before any request, so mAlertViewExt, the wave view
     * and the loading dialog exist before a reply can reach the handler.
     */
    private void initView() {
        newSimpleAlert();
        createwaveView();
        proList = new ArrayList<>();
        dialog = new LoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        screenList = new ArrayList<>();
        infoList = new ArrayList<>();
        num = getIntent().getStringExtra("num");
        linear_note = (LinearLayout) findViewById(R.id.linear_note);
        linear_content = (LinearLayout) findViewById(R.id.linear_content);
        linear_note.setVisibility(View.GONE);
        linear_content.setVisibility(View.VISIBLE);
        cancle = (ImageView) findViewById(R.id.cancle);
        tv_note = (TextView) findViewById(R.id.tv_note);
        cancle.setOnClickListener(this);
        img_back = (ImageView) findViewById(R.id.iv_back_fanhui);
        img_back.setOnClickListener(this);
        lv_function = (ListView) findViewById(R.id.lv_function);
        Maps = new ArrayList<>();
        // The empty list created just above is replaced by the result of getDates.
        Maps = getDates();
        // Each row binds its "function" value to tv_simpletext in item_simpletext.
        String[] from = {"function",};
        int[] to = {R.id.tv_simpletext};
        adapter = new SimpleAdapter(this, Maps, R.layout.item_simpletext, from, to);
        lv_function.setAdapter(adapter);
        lv_function.setOnItemClickListener(this);
    }

    private void createwaveView() {
        img_procacle = (ImageView) findViewById(R.id.img_procacle);
        img_procacle.setOnClickListener(this);
        linear_progress = (RelativeLayout) findViewById(R.id.linear_progress);
        linear_progress.setVisibility(View.GONE);
        power = (TextView) findViewById(R.id.power);
        mWaterWaveView = (WaterWaveView) findViewById(R.id.wave_view);
        // The wave starts at a 10% level while its panel is still hidden; readCardProgress later
        // sets the level from real progress.
        mWaterWaveView.setmWaterLevel(0.1f);
        mWaterWaveView.startWave();
    }

    /**
     * Wraps each entry of the function_list array in its own map under the "function" key, in
     * array order.
     */
    private List<HashMap<String, Object>> getDates() {
        List<HashMap<String, Object>> maps;
        Map<String, Object> map;
        maps = new ArrayList<>();
        String[] list = getResources().getStringArray(R.array.function_list);
        for (int i = 0; i < list.length; i++) {
            map = new HashMap<>();
            map.put("function", list[i]);
            maps.add((HashMap<String, Object>) map);
        }
        return maps;
    }

    /**
     * @param count 查询几次。
     * @param time  每次查询的间隔
     */
    private void requestScreenInfoMore(final int count, final int time) {
        // Runs on its own thread because it sleeps between requests. It reports to the UI thread
        // only through handler message 3 (isfinish was seen) or message 4 (stall, last attempt, or
        // a start while isfinish was still set).
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If isfinish is still set from an earlier completion or cancel, no request is
                // made: the flag is cleared and message 4 reports a timeout.
                if (!isfinish) {
                    for (int i = 0; i < count; i++) {
                        // A completion seen during the pause ends the polling before another
                        // request, whose reply would be taken as a second completion.
                        if (isfinish) {
                            handler.obtainMessage(3).sendToTarget();
                            return;
                        }
                        Logger.d("as", "请求数据多少次：" + i);
                        requestBingScreenInfo(0);
                        // On the last attempt the thread gives up without waiting for that reply.
                        // With count 10 and 2000 ms that comes after nine pauses, about 18
                        // seconds; for card recovery (30, 10000) it is 29 pauses, about 290
                        // seconds.
                        if (i >= count - 1) {
                            isfinish = true;
                            handler.obtainMessage(4).sendToTarget();
                            return;
                        } else {
                            if (isfinish) {
                                handler.obtainMessage(3).sendToTarget();
                                return;
                            } else {
                                // A stall flagged by readCardProgress ends polling through the
                                // same timeout message.
                                if (issame) {
                                    handler.obtainMessage(4).sendToTarget();
                                    return;
                                } else {
                                    try {
                                        Thread.sleep(time);
                                    } catch (Exception e) {
                                        //解决InterruptedException，重置中断状态。
                                        Thread.currentThread().interrupt();
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when count is 0 or less, because every pass of a positive count
                    // ends in a return or a sleep; no message is posted then.
                    return;
                }
                isfinish = false;
                handler.obtainMessage(4).sendToTarget();
            }
        });
        thread.start();
    }

    private void requestBingScreenInfo(int flag) {
        Logger.d("as", "请求云屏信息");
        String url = Global.TEMP_SERVER + Global.YUNBING_LIST + "handle=byScreenNo" + "&screenNo=" + num;
        // The "bingscreen" tag lets cancleAll drop these requests on completion or cancel. flag
        // goes in two positions; parseJson's fallback switch sends 0 to parseBingJson and 8 to
        // parseFBingJson.
        setTagRequest(url, handler, flag, flag, "bingscreen");
    }

    private void requestChangeCommond(String commond, int global) {
        String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd" + "&screenNo=" + num + "&command=" + commond;
        Logger.d("as", "请求地址：" + url);
        // global goes in two positions and is the requestType that parseJson switches on for the
        // acknowledgement.
        setRequest(url, handler, global, -1, global, -1);
    }

    /**
     * 此处解析多个不同的json进行逻辑处理
     *
     * @param response：json
     * @param requestType：请求类型
     */
    private void parseJson(String response, int requestType) {
        // Null or empty replies return without closing the loading dialog.
        if (response == null || "".equals(response)) {
            return;
        }
        // Replies containing "msg" are treated as command acknowledgements and checked by
        // substring: "0" first, then "1" or "2", then "3", then "4". The first match wins, so a
        // reply containing both "0" and "3" counts as accepted. "1" and "2" take no action and
        // leave the loading dialog shown.
        if (response.contains("msg")) {
            Logger.d("as", "返回json：" + response);
            switch (requestType) {
                case 1://修改亮度
                    if (response.contains("0")) {
                        // Accepted: poll ten times at two-second intervals until the screen
                        // reports completion.
                        requestScreenInfoMore(10, 2000);
                    } else if (response.contains("1") || response.contains("2")) {
                    } else if (response.contains("3")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    } else if (response.contains("4")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2://回复卡
                    // Card recovery swaps the list for the wave panel and polls much longer, 30
                    // times every 10 seconds, while readCardProgress follows its progress.
                    if (response.contains("0")) {
                        mWaterWaveView.startWave();
                        linear_content.setVisibility(View.GONE);
                        linear_note.setVisibility(View.GONE);
                        linear_progress.setVisibility(View.VISIBLE);
                        requestScreenInfoMore(30, 10000);
                    } else if (response.contains("1") || response.contains("2")) {
                    } else if (response.contains("3")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    } else if (response.contains("4")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3://出厂设置
                    if (response.contains("0")) {
                        requestScreenInfoMore(10, 2000);
                    } else if (response.contains("1") || response.contains("2")) {
                    } else if (response.contains("3")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    } else if (response.contains("4")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4://主板温度
                    if (response.contains("0")) {
                        requestScreenInfoMore(10, 2000);
                    } else if (response.contains("1") || response.contains("2")) {
                    } else if (response.contains("3")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    } else if (response.contains("4")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5://连屏日志
                    if (response.contains("0")) {
                        requestScreenInfoMore(10, 2000);
                    } else if (response.contains("1") || response.contains("2")) {
                    } else if (response.contains("3")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    } else if (response.contains("4")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6://主板检测
                    if (response.contains("0")) {
                        requestScreenInfoMore(10, 2000);
                    } else if (response.contains("1") || response.contains("2")) {
                    } else if (response.contains("3")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    } else if (response.contains("4")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7://断网日志
                    if (response.contains("0")) {
                        requestScreenInfoMore(10, 2000);
                    } else if (response.contains("1") || response.contains("2")) {
                    } else if (response.contains("3")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    } else if (response.contains("4")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        } else {
            // Any other reply is read as a screen record list; 0 comes from polling and 8 from
            // onResume, and other types are ignored here.
            switch (requestType) {
                case 0:
                    parseBingJson(response, requestType);
                    break;
                case 8:
                    parseFBingJson(response, requestType);
                    break;
            }
        }
    }

    /**
     * Refreshes infoList from a flag-8 reply. Malformed JSON, a null result, a missing list or an
     * empty list leave it unchanged. Each entry is copied field by field into a new
     * BingScreenInfo, and the brightness string is split into bright, R, G, B, X and Y when it has
     * at least six parts.
     */
    private void parseFBingJson(String response, int requestType) {
        JSONbingScreen jsoNbingScreen;
        try {
            jsoNbingScreen = gson.fromJson(response, new TypeToken<JSONbingScreen>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Logger.d("as", "parseFBingJson: unparsable reply");
            return;
        }
        if (jsoNbingScreen == null) {
            return;
        }
        if (jsoNbingScreen.getScreenList() == null) {
            return;
        }
        if (jsoNbingScreen.getScreenList().size() > 0) {
            screenList.clear();
            infoList.clear();
            for (BingScreenInfo temp : jsoNbingScreen.getScreenList()) {
                BingScreenInfo screenInfo = new BingScreenInfo();
                screenInfo.setAvailable(temp.getAvailable());
                screenInfo.setBoardTemLog(temp.getBoardTemLog());
                screenInfo.setBoardTestLog(temp.getBoardTestLog());
                screenInfo.setBrightness(temp.getBrightness());
                screenInfo.setCardRecProgress(temp.getCardRecProgress());
                screenInfo.setCommand(temp.getCommand());
                screenInfo.setId(temp.getId());
                screenInfo.setManufactureDate(temp.getManufactureDate());
                screenInfo.setName(temp.getName());
                screenInfo.setNote(temp.getNote());
                screenInfo.setNumber(temp.getNumber());
                screenInfo.setNumberConnections(temp.getNumberConnections());
                screenInfo.setOnline(temp.getOnline());
                screenInfo.setRouterName(temp.getRouterName());
                screenInfo.setType(temp.getType());
                screenInfo.setUpgrade(temp.getUpgrade());
                screenInfo.setVersionNumber(temp.getVersionNumber());
                screenInfo.setDisconnectLog(temp.getDisconnectLog());
                screenInfo.setConnectLog(temp.getConnectLog());
                //可以执行分割获得地址与状态
                String[] strs = getStrs(screenInfo.getBrightness());
                // getStrs already returns null for fewer than six parts, so such entries keep
                // their split fields unset.
                if (strs != null && strs.length > 5) {
                    screenInfo.setBright(strs[0]);
                    screenInfo.setR(strs[1]);
                    screenInfo.setG(strs[2]);
                    screenInfo.setB(strs[3]);
                    screenInfo.setX(strs[4]);
                    screenInfo.setY(strs[5]);
                }
                Logger.d("as", "操作位:" + screenInfo.getCommand());
                infoList.add(screenInfo);
            }
            Logger.d("as", "ScreenList Size" + infoList.size());
        }
    }

    /**
     * @param response     json
     * @param requestType：
     */
    private void parseBingJson(String response, final int requestType) {
        // Handles each polling reply. It rebuilds screenList, treats any entry whose command field
        // is "0" as the end of the pending command, and otherwise passes card progress to
        // readCardProgress while a recovery is running.
        JSONbingScreen jsoNbingScreen;
        try {
            jsoNbingScreen = gson.fromJson(response, new TypeToken<JSONbingScreen>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Logger.d("as", "parseBingJson: unparsable reply");
            return;
        }
        if (jsoNbingScreen == null) {
            return;
        }
        if (jsoNbingScreen.getScreenList() == null) {
            return;
        }
        if (jsoNbingScreen.getScreenList().size() > 0) {
            screenList.clear();
            for (BingScreenInfo temp : jsoNbingScreen.getScreenList()) {
                BingScreenInfo screenInfo = new BingScreenInfo();
                screenInfo.setAvailable(temp.getAvailable());
                screenInfo.setBoardTemLog(temp.getBoardTemLog());
                screenInfo.setBoardTestLog(temp.getBoardTestLog());
                screenInfo.setBrightness(temp.getBrightness());
                screenInfo.setCardRecProgress(temp.getCardRecProgress());
                screenInfo.setCommand(temp.getCommand());
                screenInfo.setId(temp.getId());
                screenInfo.setManufactureDate(temp.getManufactureDate());
                screenInfo.setName(temp.getName());
                screenInfo.setNote(temp.getNote());
                screenInfo.setNumber(temp.getNumber());
                screenInfo.setNumberConnections(temp.getNumberConnections());
                screenInfo.setOnline(temp.getOnline());
                screenInfo.setRouterName(temp.getRouterName());
                screenInfo.setType(temp.getType());
                screenInfo.setUpgrade(temp.getUpgrade());
                screenInfo.setVersionNumber(temp.getVersionNumber());
                screenInfo.setDisconnectLog(temp.getDisconnectLog());
                screenInfo.setConnectLog(temp.getConnectLog());
                //可以执行分割获得地址与状态
                String[] strs = getStrs(screenInfo.getBrightness());
                if (strs != null && strs.length > 5) {
                    screenInfo.setBright(strs[0]);
                    screenInfo.setR(strs[1]);
                    screenInfo.setG(strs[2]);
                    screenInfo.setB(strs[3]);
                    screenInfo.setX(strs[4]);
                    screenInfo.setY(strs[5]);
                }
                // An empty progress string counts as 0; any other value must parse as an integer
                // or parseInt throws.
                int cardProgress = 0;
                if (!"".equals(screenInfo.getCardRecProgress())) {
                    cardProgress = Integer.parseInt(screenInfo.getCardRecProgress());
                }
                Logger.d("as", "操作位:" + screenInfo.getCommand());
                // Command "0" counts as completion. isfinish stops the polling thread at its next
                // check, cancelling tagged requests and removing queued message 31 drop later
                // replies, and the flag is cleared after 10 seconds.
                if ("0".equals(screenInfo.getCommand())) {
                    isfinish = true;
                    Logger.d("as", "IS FINISH 的值：" + isfinish);
                    MyApplication.request.cancleAll("bingscreen");
                    handler.removeMessages(31);
                    clearFinishLater(10000);
                    // Only the first completion in a two-second window runs the follow-up below. A
                    // separate thread sleeps 2000 ms and then reopens the gate.
                    if (isread) {
                        isread = false;
                        Thread mthread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                } catch (Exception e) {
                                }
                                isread = true;
                            }
                        });
                        mthread.start();
                        // The type set when the command was sent decides the follow-up; -1 or any
                        // value not listed does nothing.
                        switch (type) {
                            case 1://调整亮度成功
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                dialog_brightNess.dismiss();
                                Logger.d("as", "亮度修改成功");
                                break;
                            case 2://回复卡
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Logger.d("as", "回复卡设置成功");
                                Toast.makeText(MoreFunctionActivity.this, "恢复卡设置成功", Toast.LENGTH_SHORT).show();
                                mWaterWaveView.stopWave();
                                linear_progress.setVisibility(View.GONE);
                                linear_note.setVisibility(View.GONE);
                                linear_content.setVisibility(View.VISIBLE);
                                //回复卡数值为0
                                String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd" + "&screenNo=" + num + "&CardRecProgress=0";
                                // Type 9 resets the stored card progress to 0. No parseJson case
                                // handles 9, so its reply changes nothing here.
                                setRequest(url, handler, 9, -1, 9, -1);
                                break;
                            case 3://出厂设置修改成功
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Logger.d("as", "出厂设置修改成功");
                                break;
                            case 4:
                                // Log types 4 to 7 show the note panel and download the file named
                                // in the matching record field; readtext, run on handler message
                                // 34, later fills tv_note.
                                linear_content.setVisibility(View.GONE);
                                linear_note.setVisibility(View.VISIBLE);
                                linear_progress.setVisibility(View.GONE);
                                //开始下载主板温度
                                String aName = screenInfo.getBoardTemLog();
                                Logger.d("as", "开始下载主板温度" + screenInfo.getBoardTemLog());
                                downloadFile(aName);
                                break;
                            case 5:
                                linear_content.setVisibility(View.GONE);
                                linear_note.setVisibility(View.VISIBLE);
                                linear_progress.setVisibility(View.GONE);
                                //开始下载连屏日志
                                String bName = screenInfo.getConnectLog();
                                Logger.d("as", "开始下载连屏日志" + screenInfo.getConnectLog());
                                downloadFile(bName);
                                break;
                            case 6:
                                linear_content.setVisibility(View.GONE);
                                linear_note.setVisibility(View.VISIBLE);
                                linear_progress.setVisibility(View.GONE);
                                //开始下载主板检测日志
                                String cName = screenInfo.getBoardTestLog();
                                Logger.d("as", "开始下载主板检测日志" + screenInfo.getBoardTestLog());
                                downloadFile(cName);
                                break;
                            case 7:
                                linear_content.setVisibility(View.GONE);
                                linear_note.setVisibility(View.VISIBLE);
                                linear_progress.setVisibility(View.GONE);
                                //开始下载断网日志
                                String dName = screenInfo.getDisconnectLog();
                                Logger.d("as", "开始下载断网日志" + screenInfo.getDisconnectLog());
                                downloadFile(dName);
                                break;
                        }
                    }
                } else {
                    // Not finished: only card recovery tracks progress between polls.
                    if (type == 2) {
                        //读取回复卡值。
                        readCardProgress(cardProgress);
                    }
                }
                // Every entry is added to screenList, whether or not it completed.
                screenList.add(screenInfo);
            }
            Logger.d("as", "ScreenList Size" + screenList.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records one card progress reading, shows it as a percentage and a water level, flags a
     * stall, and at 100 ends the recovery.
     */
    private void readCardProgress(int cardProgress) {
        Logger.d("as", "回复进度：" + cardProgress);
        proList.add(cardProgress + "");
        // proList.get(i) is the reading just added only while i equals the number of earlier
        // readings, which holds because setCard resets both together.
        Logger.d("as", "恢复卡的次数" + i + "progress值：" + proList.get(i));
        power.setText(cardProgress + "%");
        // The stall check starts from the seventh reading (i > 5) and compares the current
        // reading, as a string, with the one four polls earlier. Example: readings 10, 30, 50, 50,
        // 50, 50, 50 give, at i = 6, proList[6] "50" equal to proList[2] "50". issame is set, and
        // the polling thread then reports a timeout.
        if (i > 5) {
            if (proList.get(i).equals(proList.get(i - 4))) {
                issame = true;
            }
        }
        // At 100 the stored progress is reset with a type-9 request, and polling ends the same way
        // as the cancel button, with the flag cleared after 15 seconds.
        if (cardProgress == 100) {
            Toast.makeText(MoreFunctionActivity.this, "恢复卡设置成功", Toast.LENGTH_SHORT).show();
            //回复卡数值为0
            String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd" + "&screenNo=" + num + "&CardRecProgress=0";
            setRequest(url, handler, 9, -1, 9, -1);
            mWaterWaveView.stopWave();
            linear_progress.setVisibility(View.GONE);
            linear_note.setVisibility(View.GONE);
            linear_content.setVisibility(View.VISIBLE);
            isfinish = true;
            Logger.d("as", "IS FINISH 的值：" + isfinish);
            MyApplication.request.cancleAll("bingscreen");
            handler.removeMessages(31);
            clearFinishLater(15000);
        }
        i++;
        // The level is progress over 100, so a reading of 45 gives 0.45.
        mWaterWaveView.setmWaterLevel(cardProgress / 100F);
    }

    /**
     * Posts the reset through the handler, so it runs on the UI thread after delay ms. A later
     * completion or cancel queues another reset and does not replace this one.
     */
    private void clearFinishLater(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isfinish = false;
            }
        }, delay);
    }

    /**
     * 下载文件
     *
     * @param fileName
     */
    private void downloadFile(String fileName) {
        // The file name is appended to the download URL as it stands, and the same name is passed
        // to the download call along with the handler.
        String url = Global.TEMP_SERVER + Global.DOWNLOAD_FILE + fileName;
        MyApplication.request.download(this, url, handler, fileName);
        return;
    }

    /**
     * Created during activity construction on the UI thread, so every message, including those
     * posted by the polling thread, is handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 31:
                    // After onDestroy nulls the wave view, late replies are ignored.
                    if (mWaterWaveView == null) {
                        break;
                    }
                    // String.valueOf turns a null obj into the text "null". That passes
                    // parseJson's empty check, but Gson yields a null result for it, so nothing
                    // happens.
                    String response = String.valueOf(msg.obj);
                    parseJson(response, msg.arg1);
                    break;
                case 32:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                // Posted by the polling thread after it sees isfinish; clears both flags for the
                // next command.
                case 3:
                    Logger.d("as", "修改成功");
                    isfinish = false;
                    issame = false;
                    break;
                // Posted by the polling thread on a stall, the last attempt, or a start with
                // isfinish still set. It restores the list view, clears both flags and shows the
                // timeout toast.
                case 4:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (mWaterWaveView != null) {
                        mWaterWaveView.stopWave();
                    }
                    linear_progress.setVisibility(View.GONE);
                    linear_note.setVisibility(View.GONE);
                    linear_content.setVisibility(View.VISIBLE);
                    Logger.d("as", "请求超时");
                    isfinish = false;
                    issame = false;
                    Toast.makeText(MoreFunctionActivity.this, getResources().getString(R.string.out_of_time), Toast.LENGTH_SHORT).show();
                    break;
                // Reads the downloaded file into the note panel.
                case 34:
                    Logger.d("as", "下载完成");
                    readtext();
                    break;
            }
        }
    };

    /**
     * 读取文本内容
     */
    private void readtext() {
        // Shows the first file listed in PLAYLIST_PATH, then deletes every file there.
        Logger.d("as","开始读取");
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        File files = new File(MyApplication.PLAYLIST_PATH);
        File[] fs = files.listFiles();
        if (fs.length > 0) {
            // The path is built by concatenation, so PLAYLIST_PATH must end with a separator to
            // name the listed file.
            String filename = MyApplication.PLAYLIST_PATH + fs[0].getName();
            StringBuffer sb = new StringBuffer();
            File file = new File(filename);
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined without separators, so a file with lines "a" and "b" shows
                    // as "ab".
                    sb.append(line);
                }
                br.close();
                String obj = sb.toString();
                tv_note.setText(obj);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Deletion runs even when reading failed.
        for (int i = 0; i < fs.length; i++) {
            fs[i].delete();
        }
    }

    /**
     * Splits a brightness string on colons and returns null for null, empty, or fewer than six
     * parts. Example: "130:250:250:250:64:32:" gives six parts, because split drops the trailing
     * empty string; "130:250" gives null.
     */
    private String[] getStrs(String brightness) {
        String[] ss = null;
        if ("".equals(brightness) || (brightness == null)) {
            return ss;
        }
        //1:XX:XX:XX:XX:XX
        ss = brightness.split(":");
        if (ss.length <= 5) {
            ss = null;
        }
        return ss;
    }

    /**
     * Gives mAlertViewExt an initial dialog; showClickeDialog replaces it with a new AlertView
     * each time it runs.
     */
    private void newSimpleAlert() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mAlertViewExt = new AlertView(getResources().getString(R.string.attenction), getResources().getString(R.string.please_enter_name),
                getResources().getString(R.string.cancle), null, new String[]{getResources().getString(R.string.sure)}, this, AlertView.Style.Alert, this);
    }

    /**
     * The tag, "refactor" or "card", is what onItemClick(Object, int) reads to decide which
     * command to send after confirmation.
     */
    private void showClickeDialog(String note, String Tag) {
        //显示提示窗口。
        mAlertViewExt = new AlertView(getResources().getString(R.string.attenction), note,
                getResources().getString(R.string.cancle), new String[]{getResources().getString(R.string.sure)}, null, this, AlertView.Style.Alert, this)
                .setCancelable(true).setOnDismissListener(this);
        mAlertViewExt.setTag(Tag);
        mAlertViewExt.show();
    }
}
