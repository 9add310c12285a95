/*
 * Shows, in a three-column grid, the screens not yet in the screen group whose id arrives in the
 * intent extra Id. The user ticks screens by tapping them, and submit sends the ticked screen
 * numbers to add them to that group. Both requests go through setRequest with the shared handler,
 * and replies come back as message 31. parseJson tells the replies apart by arg1, 0 for the list
 * and 8 for the add, matching the codes passed to setRequest. A list reply is copied into
 * screenList, the same list object the adapter shows, and a successful add closes the activity.
 * Two alert popups with keyboard handling are also prepared at start-up.
 */
package com.dalvofen.controller.netproject;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.BingScreenAdapter;
import com.dalvofen.controller.bean.BingScreenInfo;
import com.dalvofen.controller.bean.JSONbingScreen;
import com.dalvofen.controller.fragment.FragmentNearSetting;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.StrUtils;
import com.dalvofen.controller.weight.Dialog.AlertView;
import com.dalvofen.controller.weight.Dialog.OnDismissListener;
import com.dalvofen.controller.weight.Dialog.OnItemClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加屏活动
 */
public class AddBingScreenActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, OnItemClickListener, OnDismissListener {

    private SwipeRefreshLayout swipe_refresh_widget;
    private RecyclerView recyclerview_group;
    private Button btn_submit;
    private BingScreenAdapter adapter;
    /**
     * Holds BingScreenInfo entries. The adapter is given this same list, so the list is only
     * cleared and refilled in place, followed by notifyDataSetChanged.
     */
    private List<Object> screenList;
    private List<Map<String, Object>> data_list; // 绑屏列表
    private ImageView iv_back_fanhui;
    /**
     * Set from the intent on every onResume and sent with both the list request and the add
     * request.
     */
    private String groupid;

    private Gson gson = null;

    private boolean isCheckMode = false;//是否是选择模式

    private boolean isSlect = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏设置，隐藏窗口所有装饰
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bingscreen);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = this.getIntent().getExtras();
        // The intent must carry extras with Id; reading it here, right before each list request,
        // means returning to the activity reloads the list.
        groupid = bundle.getString("Id");
        Logger.d("as","屏组ID："+groupid);
        requesetBingScreen();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only message 31 is handled; msg.obj holds the reply text and arg1 the request
                // type that parseJson switches on.
                case 31:
                    String response = String.valueOf(msg.obj);
                    Logger.d("as", response);
                    parseJson(response,msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        // Tapping flips the entry's check flag; submit later collects every flagged entry.
        boolean isflag = ((BingScreenInfo) screenList.get(position)).getIsCheck();
        if (isflag) {
            ((BingScreenInfo) screenList.get(position)).setIsCheck(false);
        } else {
            ((BingScreenInfo) screenList.get(position)).setIsCheck(true);
        }
        // Redraws the whole grid so the tapped cell shows its new state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back_fanhui:
                // The same value is set after a successful add, before finishing.
                FragmentNearSetting.ipnumber=1;
                finish();
                break;

            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /**
     * 确认提交事件
     */
    private void submit(){
        // Builds a comma list with a trailing comma: ticking screens A1 and B2 gives A1,B2, which
        // URL-encodes to A1%2CB2%2C.
        String screenNoList="";
        for(int i=0;i<screenList.size();i++){
            BingScreenInfo temp = (BingScreenInfo)screenList.get(i);
            if(temp.getIsCheck()){
                screenNoList=screenNoList+temp.getNumber()+",";
            }
        }
        Logger.d("as","选择的屏列表:"+screenNoList);
        // With nothing ticked, no request is sent and the screen stays open.
        if(!"".equals(screenNoList)) {
            try {
                // Every Java platform must support UTF-8, so the catch is not expected to run.
                screenNoList= URLEncoder.encode(screenNoList, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = Global.TEMP_SERVER+Global.SCREEN_GROUP_API+"handle=add"+"&groupId="+groupid+"&screenNoList="+screenNoList;
            // Type 8 here is the case parseJson reads as the add result.
            setRequest(url, handler, 8, -1, 8, -1);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
    @Override
    public void onItemClick(Object o, int position) {

    }
    @Override
    public void onDismiss(Object o) {
    }

    @Override
    public void onRefresh() {
        // The spinner started by the pull is stopped in parseJson when the reply arrives.
        requesetBingScreen();
    }

    private void showsimpleDialog(String context) {
        new AlertView("提醒", context, null, new String[]{"确定"}, null, AddBingScreenActivity.this, AlertView.Style.Alert, AddBingScreenActivity.this).show();
    }

    private void showClickeDialog(String context, String tag) {
        // Replaces the popup built in createReNamePopWindows, so later uses of mAlertViewExt, such
        // as closeKeyboard, act on this dialog.
        mAlertViewExt = new AlertView("提醒", context, "取消", new String[]{"确定"}, null, AddBingScreenActivity.this, AlertView.Style.Alert, AddBingScreenActivity.this).setCancelable(true).setOnDismissListener(AddBingScreenActivity.this);
        mAlertViewExt.setTag(tag);
        mAlertViewExt.show();
    }

    private void initView() {
        Logger.d("as", "InitView");
        pullrefreshView();
        createReNamePopWindows();
        createPswPopWindows();
        gson = new Gson();
        // screenList and gson must exist before the adapter below takes the list and before the
        // first reply, which can only come after onResume starts a request.
        screenList = new ArrayList<Object>();
        iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
        iv_back_fanhui.setOnClickListener(this);
        recyclerview_group = (RecyclerView) findViewById(R.id.recyclerview_group);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        // Three screens per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerview_group.setLayoutManager(gridLayoutManager);
        adapter = new BingScreenAdapter(this, screenList, 2);
        recyclerview_group.setAdapter(adapter);
        // Routes taps on grid cells to onItemClick(RecyclerView, View, int), which toggles
        // selection.
        recyclerview_group.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerview_group, this));
    }


    private void pullrefreshView() {
        swipe_refresh_widget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        swipe_refresh_widget.setOnRefreshListener(this);
        // The spinner travels from 0 to 24dp below the top, converted to pixels; at a density of 2
        // that is 48 pixels.
        swipe_refresh_widget.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        swipe_refresh_widget.setColorScheme(R.color.red, R.color.yellow,
                R.color.green);
    }

    /**
     * 请求未添加的屏
     */
    private void requesetBingScreen() {
        // handle=notgroup asks for screens outside this group; request type 0 marks the reply as
        // the list for parseJson.
        String url = Global.TEMP_SERVER + Global.YUNBING_LIST+ "handle=notgroup"+"&groupid="+groupid;
        setRequest(url, handler, 0, 0, 0, 0);
    }

    /**
     * 网络请求解析
     * @param response
     */
    private void parseJson(String response,int type) {
        if (!StrUtils.isNull(response)) {
            // Any reply containing the text msg is treated as a status reply; everything else is
            // parsed as a screen list.
            if(response.contains("msg")){
                Logger.d("as", "msg:" + response);
                switch (type) {
                    case 0:
                        swipe_refresh_widget.setRefreshing(false);
                        // The check is a substring match, so a status reply such as {"msg":"2"},
                        // or any status reply containing the digit 2, empties the grid.
                        if (response.contains("2")) {
                            screenList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 8:
                        // Branches are tried in the order 0, 1, 2, 3 by substring, so the first
                        // digit found wins. {"msg":"0"} shows the success toast and closes the
                        // page, 1 and 2 do nothing, and only 3 reports failure.
                        if (response.contains("0")) {
                            Toast.makeText(this,"添加成功",Toast.LENGTH_SHORT).show();
                            FragmentNearSetting.ipnumber=1;
                            finish();
                        } else if (response.contains("1")) { } else if (response.contains("2")) { } else if (response.contains("3")) {
                            Toast.makeText(this,"添加失败",Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }else{
                // The list reply also stops the pull-to-refresh spinner before parsing.
                swipe_refresh_widget.setRefreshing(false);
                Logger.d("as", "response!=null" + response);
                parseBingScreenJson(response);
            }
        }
    }

    /**
     * Shows a success toast, then reloads the list of screens outside the group.
     */
    private void refresh() {
        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
        requesetBingScreen();
    }

    /**
     * 解析对象
     * @param response
     */
    private void parseBingScreenJson(String response) {
        JSONbingScreen jsoNbingScreen;
        try {
            jsoNbingScreen = gson.fromJson(response,
                    new TypeToken<JSONbingScreen>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            // A reply Gson cannot parse is logged and dropped, leaving the current list untouched.
            Logger.d("as", "parseBingScreenJson: unparsable reply");
            return;
        }
        // A missing list leaves the previous entries on screen. Any returned list, even an empty
        // one, replaces them.
        if (jsoNbingScreen != null && jsoNbingScreen.getScreenList() != null) {
            screenList.clear();
            for (BingScreenInfo temp : jsoNbingScreen.getScreenList()) {
                // Each entry is rebuilt as a new object from the listed fields. The check flag is
                // not copied, so earlier selections do not survive a refresh and each entry starts
                // with a new BingScreenInfo's default.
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
                Logger.d("as","是否在线:"+screenInfo.getOnline());
                screenList.add(screenInfo);
            }
            Logger.d("as","ScreenList Size"+screenList.size());
            // Notified once, after the whole list is rebuilt.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ****************************************************控制弹出窗部分********************************************************
     *
     */

    private EditText etName;
    private EditText yetName;
    private InputMethodManager imm;
    private InputMethodManager yimm;
    private AlertView mAlertViewExt;
    private AlertView yAlertViewExt;


    /**
     * 关闭页面的时候要关闭键盘
     */
    private void closeKeyboard() {

        // Hides the keyboard for both popup input fields and drops both popups back to a zero
        // bottom margin.
        imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
        mAlertViewExt.setMarginBottom(0);
        yimm.hideSoftInputFromWindow(yetName.getWindowToken(), 0);
        yAlertViewExt.setMarginBottom(0);
    }


    /**
     * 屏的重命名窗口
     */
    private void createReNamePopWindows() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The rename popup gets no input view here, unlike the password popup below, which
        // attaches one.
        mAlertViewExt = new AlertView("提示", "请输入屏组名称", "取消", null, new String[]{"完成"}, this, AlertView.Style.Alert, this);
    }

    /**
     * 修改密码窗口
     * //创建带输入框的弹窗
     */
    private void createPswPopWindows() {
        yimm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        yAlertViewExt = new AlertView("提示", "请输入密码", "取消", null, new String[]{"完成"}, this, AlertView.Style.Alert, this);
        // The form layout supplies the etName field that becomes the password input.
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);

        yetName = (EditText) extView.findViewById(R.id.etName);
        yetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isOpen = yimm.isActive();
                // While the keyboard is active and the field has focus, the popup is lifted by a
                // bottom margin of 120; otherwise the margin returns to 0.
                yAlertViewExt.setMarginBottom(isOpen && hasFocus ? 120 : 0);
                System.out.println(isOpen);
            }
        });
        // Attaching the inflated form puts the password field inside the popup.
        yAlertViewExt.addExtView(extView);
    }

}
