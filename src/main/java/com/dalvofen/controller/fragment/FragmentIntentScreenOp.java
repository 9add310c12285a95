/*
 * Lets the user view and control the screens bound to an account: it loads a screen list from the
 * server into a three-column pull-to-refresh grid and sends rename, brightness, restart, shutdown
 * and refresh commands for the screens the user selects. Each request goes through setRequest with
 * this fragment's handler, and every reply comes back into parseJson, where arg1 picks the branch.
 * A status reply (one containing "msg") is matched by substring; any other reply is parsed as the
 * screen list. Selection lives in the isCheck flag of each BingScreenInfo in screenList. The
 * long-press dialog, the bottom menu and the AlertView callbacks all read that flag to choose
 * which screens a command targets.
 */
package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ScreenopIntentGridAdapter;
import com.dalvofen.controller.bean.BingScreenInfo;
import com.dalvofen.controller.bean.JSONbingScreen;
import com.dalvofen.controller.netproject.MoreFunctionActivity;
import com.dalvofen.controller.netproject.NetBingScreenContentActivity;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.StrUtils;
import com.dalvofen.controller.weight.Dialog.AlertView;
import com.dalvofen.controller.weight.Dialog.OnDismissListener;
import com.dalvofen.controller.weight.Dialog.OnItemClickListener;
import com.dalvofen.controller.weight.LoadingDialog;
import com.dalvofen.controller.weight.PullToRefreshBase;
import com.dalvofen.controller.weight.PullToRefreshGridView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that takes its hosting activity through a constructor. The lint check for fragments
 * with non-default constructors is suppressed.
 */
@SuppressLint("ValidFragment")
public class FragmentIntentScreenOp extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OnItemClickListener, OnDismissListener {

    /**
     * Set only by the one-argument constructor. The dialogs, toasts, intents and input-method
     * lookups below all use it.
     */
    private DalvofenMainActivity activity;
    private ImageView img_leftMenu;
    private TextView tv_title;
    private Gson gson;
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private ScreenopIntentGridAdapter adapter;
    /**
     * Holds BingScreenInfo objects only, so every read casts. The grid adapter shares this same
     * list instance, which is why each change is followed by notifyDataSetChanged.
     */
    private List<Object> screenList;

    private GridView grid_item;
    private LinearLayout linear_item;
    private List<Map<String, Object>> data_list;
    private Dialog dialog;
    private TextView txt_chose;
    private TextView choose;
    private PopupWindow popw_move;
    private SwipeRefreshLayout swipe_refresh_widget;
    private RecyclerView recyclerview_group;
    /**
     * True while the user is multi-selecting. A grid tap then toggles a screen's check flag
     * instead of opening it, and the bottom menu is visible.
     */
    private boolean isCheckMode = false;
    private boolean isSlect = false;
    private SimpleAdapter simpleAdapter;
    /**
     * Order matters: a tap on position 0, 1 or 2 in the bottom menu grid runs brightness, restart
     * or shutdown respectively.
     */
    private int[] icon = {R.drawable.menu_light, R.drawable.play, R.drawable.menu_close};
    private String groupid;
    /**
     * Confirmation dialog for restart, close and delete. showClickeDialog replaces it each time,
     * and its tag tells onItemClick which action to run.
     */
    private AlertView mAlertViewExt;//窗口拓展例子
    private EditText etName;//拓展View内容
    private EditText yetName;//拓展View内容
    private InputMethodManager imm;
    private InputMethodManager yimm;
    /**
     * Input dialog whose tag is either "name" (rename) or "more" (password for the extra-functions
     * screen). createPswPopWindows rebuilds it, together with yetName, on each use.
     */
    private AlertView yAlertViewExt;
    private Dialog dialog_brightNess;
    private Button bt_yes, bt_fuwei, bt_no;
    private SeekBar sb_brightness;
    private LoadingDialog loadingDialog;

    public FragmentIntentScreenOp() {
        Logger.d("as", "创建 FragmentIntentScreenOp");
    }

    public FragmentIntentScreenOp(DalvofenMainActivity activity) {
        this.activity = activity;
        Logger.d("as", "创建 FragmentIntentScreenOp");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's own root params are lost. MATCH_PARENT
        // params are therefore set by hand on the next lines.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.show_intent_screen_fragment, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(lp);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in initView. parseBingScreenJson needs it, and the first list
        // request is only sent from onResume, which runs after this callback.
        gson = new Gson();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the screen list every time the fragment comes back into view, so changes made in
        // the content or more-functions screens show up.
        requesetBingScreen();
    }

    private void initView(View view) {
        // Both AlertViews are built before any click can arrive. onItemClick reads the tags of
        // mAlertViewExt and yAlertViewExt unconditionally, so neither may be null by then.
        createPswPopWindows("","");
        createReNamePopWindows();
        if (activity == null) {
            Logger.d("as", "activity==null");
        } else {
            Logger.d("as", "activity!=null");
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        screenList = new ArrayList<>();
        img_leftMenu = (ImageView) view.findViewById(R.id.img_leftMenu);
        img_leftMenu.setOnClickListener(this);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        mGridView = mPullRefreshGridView.getRefreshableView();
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        adapter = new ScreenopIntentGridAdapter(screenList, getActivity());
        // Three columns for the screen grid. The adapter is attached to the inner GridView
        // returned by getRefreshableView, not to the pull-to-refresh wrapper.
        mGridView.setNumColumns(3);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long itemId) {
                // Taps are ignored while the side drawer is open, so a tap that lands on the grid
                // behind the drawer does nothing.
                if (!DalvofenMainActivity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    // Offline screens (online not equal to the string "true") cannot be selected
                    // or opened; only a notice is shown.
                    if (!isCtrl(position)) {
                        showsimpleDialog(getResources().getString(R.string.cant_ctrl));
                    } else {
                        // In check mode a tap flips this screen's flag, for example false to true.
                        // The bottom menu commands then act on every screen whose flag is true.
                        if (isCheckMode) {
                            boolean isflag = ((BingScreenInfo) screenList.get(position)).getIsCheck();
                            if (isflag) {
                                ((BingScreenInfo) screenList.get(position)).setIsCheck(false);
                            } else {
                                ((BingScreenInfo) screenList.get(position)).setIsCheck(true);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            isCheckMode = false;
                            // Outside check mode, the tapped screen's number is handed to
                            // NetBingScreenContentActivity under the extra key "num".
                            BingScreenInfo info = (BingScreenInfo) screenList.get(position);
                            String num = info.getNumber();
                            Intent intent = new Intent(activity, NetBingScreenContentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("num", num);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Long press is handled by onItemLongClick on this fragment, which selects just that
        // screen and opens the per-screen operations dialog.
        mGridView.setOnItemLongClickListener(this);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down sends the same list request as onResume. parseJson ends the refresh
                // animation when any reply arrives.
                requesetBingScreen();
            }

            @Override
            public void onLoading() {
            }
        });
        ///下方MENU
        grid_item = (GridView) view.findViewById(R.id.grid_item);
        data_list = new ArrayList<>();
        // Fills data_list before the SimpleAdapter is built on it. The keys "image" and "text"
        // must match the from array below.
        getData();
        String[] from = {"image", "text"};
        simpleAdapter = new SimpleAdapter(getActivity(), data_list,
                R.layout.item_gridview, from, new int[]{R.id.image, R.id.text});
        grid_item.setAdapter(simpleAdapter);
        grid_item.setNumColumns(3);
        grid_item.setOnItemClickListener(this);
        linear_item = (LinearLayout) view.findViewById(R.id.linear_item);
        choose = (TextView) view.findViewById(R.id.choose);
        // The choose button toggles check mode; its branch in onClick swaps the label and the
        // bottom menu visibility.
        choose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All buttons here and in the dialogs built by showAlertDialog and ShowDialogBright share
        // this listener, so the view id alone picks the action.
        switch (v.getId()) {
            case R.id.tv_title:
                // Server-side refresh. The loading dialog stays up until a failure status or the
                // next list reply closes it (see parseJson case 10).
                loadingDialog.show();
                refreshScreen();
                break;
            case R.id.bt_yes:
                int pro = sb_brightness.getProgress();
                Logger.d("as", "亮度是：" + pro);
                setBrightNess();
                break;
            case R.id.ll_iv_light:
                // Each ll_iv_* entry first closes the long-press dialog held in dialog, then opens
                // the next step for the single screen that long press selected.
                dialog.dismiss();
                ShowDialogBright();
                break;
            case R.id.ll_iv_rename:
                dialog.dismiss();
                // Rebuilds yAlertViewExt with the "name" tag, so its confirm button leads to
                // reName through onItemClick.
                createPswPopWindows(getResources().getString(R.string.please_enter_name),"name");
                yAlertViewExt.show();
                break;
            case R.id.ll_iv_reset:
                dialog.dismiss();
                // The restart and shutdown tags are read back in onItemClick to call
                // restartBingScreen or cloaseBingScreen.
                showClickeDialog(getResources().getString(R.string.restat_ornot),"restart");
                break;
            case R.id.ll_iv_poweroff:
                dialog.dismiss();
                showClickeDialog(getResources().getString(R.string.shutdown_ornot),"close");
                break;
            case R.id.ll_iv_debug:
                dialog.dismiss();
                // The "more" tag makes the confirm button compare the typed text against a fixed
                // password before opening MoreFunctionActivity.
                createPswPopWindows(getResources().getString(R.string.please_enter_psw),"more");
                yAlertViewExt.show();
                break;
            case R.id.choose:
                // Entering check mode shows the bottom menu. Leaving it clears every check flag,
                // so no hidden selection survives into later commands.
                if (!isCheckMode) {
                    choose.setText(getResources().getString(R.string.cancle));
                    isCheckMode = true;
                    linear_item.setVisibility(View.VISIBLE);
                } else {
                    choose.setText(getResources().getString(R.string.chose_ctrl));
                    isCheckMode = false;
                    resetAllScreen();
                    linear_item.setVisibility(View.GONE);
                }
                break;
            case R.id.img_leftMenu:
                DalvofenMainActivity.drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.bt_no:
                dialog_brightNess.dismiss();
                break;
            case R.id.bt_fuwei:
                // The reset button puts the slider at 130 out of its 255 maximum. Nothing is sent
                // until the yes button is pressed.
                sb_brightness.setProgress(130);
                sb_brightness.setBackgroundColor(Color.rgb(255, 255, 255));
                break;
            default:
                break;
        }
    }

    /**
     * Builds one map per icon, pairing icon[i] with the i-th name from screen_menu_less. The
     * string array must have at least as many entries as icon, currently three, or the loop goes
     * out of bounds. Items are appended to the field itself, so calling this twice would double
     * the menu.
     */
    public List<Map<String, Object>> getData() {
        String[] inconames = getResources().getStringArray(R.array.screen_menu_less);
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", icon[i]);
            map.put("text", inconames[i]);
            data_list.add(map);
        }
        return data_list;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for an offline screen leaves the long press unconsumed. Returning true
        // stops it also counting as a normal tap.
        boolean z = true;
        if (!isCtrl(position)) {
            showsimpleDialog(getResources().getString(R.string.cant_ctrl));
            z = false;
        } else {
            showAlertDialog(position);
        }
        return z;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the bottom menu grid is routed here; screen-grid taps use the anonymous listener
        // set in initView.
        switch (parent.getId()) {
            case R.id.grid_item:
                switch (position) {
                    case 0:
                        // Counts the checked screens. With zero checked, a toast asks the user to
                        // pick one and no dialog opens. The same check repeats for the other two
                        // items.
                        int scrennpositon = screenList.size();
                        int j = 0;
                        for (int i = 0; i < scrennpositon; i++) {
                            BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
                            boolean ischeck = temp.getIsCheck();
                            if (ischeck) {
                                j++;
                            }
                        }
                        if (j == 0) {
                            Toast.makeText(activity, getResources().getString(R.string.please_choose_screen), Toast.LENGTH_SHORT).show();
                        } else {
                            ShowDialogBright();
                        }
                        break;
                    case 1:
                        int restartscrennpositon = screenList.size();
                        int k = 0;
                        for (int i = 0; i < restartscrennpositon; i++) {
                            BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
                            boolean ischeck = temp.getIsCheck();
                            if (ischeck) {
                                k++;
                            }
                        }
                        if (k == 0) {
                            Toast.makeText(activity, getResources().getString(R.string.please_choose_screen), Toast.LENGTH_SHORT).show();
                        } else {
                            // The play prompt reuses the "restart" tag, so confirming it calls
                            // restartBingScreen.
                            showClickeDialog(getResources().getString(R.string.play_ornot),"restart");
                        }
                        break;
                    case 2:
                        int closescrennpositon = screenList.size();
                        int l = 0;
                        for (int i = 0; i < closescrennpositon; i++) {
                            BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
                            boolean ischeck = temp.getIsCheck();
                            if (ischeck) {
                                l++;
                            }
                        }
                        if (l == 0) {
                            Toast.makeText(activity, getResources().getString(R.string.please_choose_screen), Toast.LENGTH_SHORT).show();
                        } else {
                            showClickeDialog(getResources().getString(R.string.shutdown_ornot),"close");
                        }
                        break;
                    default:
                        break;
                }

                break;
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Callback from the AlertView dialogs. The object identity says which dialog was used and
        // the tag says which action it was opened for. Dialogs made by showsimpleDialog are
        // neither field, so their clicks match no branch.
        String mtag=mAlertViewExt.getTag();
        String ytag=yAlertViewExt.getTag();
        if (o == mAlertViewExt && position != -1&&"restart".equals(mtag)) {
            restartBingScreen();
        } else if (o == mAlertViewExt && position != -1&&"close".equals(mtag)) {
            cloaseBingScreen();
        } else if (o == mAlertViewExt && position != -1&&"dele".equals(mtag)) {
            Logger.d("as", "点击确定 删除屏");
        } else if (o == mAlertViewExt && position == -1) {
            resetAllScreen();
        } else if (o == yAlertViewExt && position != -1&&"more".equals(ytag)) {
            // Only an exact match of the typed text opens the extra-functions screen. A wrong
            // entry closes with no message.
            if ("zdec".equals(yetName.getText().toString())) {
                Toast.makeText(activity, getResources().getString(R.string.psw_right), Toast.LENGTH_SHORT).show();
                intentToMoreActivity();
            }
        } else if (o == yAlertViewExt && position != -1&&"name".equals(ytag)) {
            reName();
        }
    }

    /**
     * Passes the number of the last checked screen in list order. After a long press that is the
     * single screen selected. If nothing is checked, "num" is an empty string.
     */
    private void intentToMoreActivity() {
        String num = "";
        Intent intent = new Intent(activity, MoreFunctionActivity.class);
        for (int i = 0; i < screenList.size(); i++) {
            BingScreenInfo info = (BingScreenInfo) screenList.get(i);
            if (info.getIsCheck()) {
                num = info.getNumber();
            }
        }
        intent.putExtra("num", num);
        startActivity(intent);
    }

    @Override
    public void onDismiss(Object o) {
    }

    /**
     * Shows the popw_screen_chose layout as a full-width popup at the bottom of the window, with
     * outside touches enabled.
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popw_screen_chose, null);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.lin_bringht);
        LinearLayout layout1 = (LinearLayout) contentView.findViewById(R.id.lin_reset);
        LinearLayout layout2 = (LinearLayout) contentView.findViewById(R.id.lin_shutdown);
        popw_move = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popw_move.setOutsideTouchable(true);
        popw_move.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void requesetBingScreen() {
        // Asks for the online screen list. The reply is handled with arg1 0: a status reply goes
        // through case 0, anything else becomes the grid content.
        String url = Global.TEMP_SERVER + Global.YUNBING_LIST + "handle=online";
        setRequest(url, handler, 0, 0, 0, 0);
    }

    private void parseJson(String response, int arg1) {
        // The pull-to-refresh animation ends on every reply, including empty ones. An empty or
        // null reply changes nothing else, so a visible loading dialog stays open.
        mPullRefreshGridView.onRefreshComplete();
        if (!StrUtils.isNull(response)) {
            // Any reply containing the text "msg" is treated as a status reply, and arg1, the
            // number given to setRequest, picks how to read it. All other replies are parsed as
            // the screen list.
            if (response.contains("msg")) {
                Logger.d("as", "msg:" + response);
                switch (arg1) {
                    case 0:
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Status codes are found with contains() in this order, so a reply
                        // containing both "0" and "2" takes the first branch. Only the "2" branch
                        // clears the grid and reports that there are no screens.
                        if (response.contains("0") || response.contains("1")) {

                        } else if (response.contains("2")) {
                            Toast.makeText(activity, getResources().getString(R.string.no_screen), Toast.LENGTH_SHORT).show();
                            screenList.clear();
                            adapter.notifyDataSetChanged();
                        } else if (response.contains("3")) {

                        }
                        break;
                    // Brightness result. On "0" the slider dialog closes and refresh shows a toast
                    // and reloads the list, so the new values appear on the tiles.
                    case 4:
                        if (response.contains("0")) {
                            dialog_brightNess.dismiss();
                            refresh();
                        } else if (response.contains("1") || response.contains("2")) {

                        } else if (response.contains("3")) {
                            Toast.makeText(activity, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        } else if (response.contains("4")) {
                            Toast.makeText(activity, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Restart result, sent with 5 by restartBingScreen. Success only shows a toast
                    // and the list is not reloaded.
                    case 5:

                        if (response.contains("0")) {
                            Toast.makeText(activity, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                        } else if (response.contains("1") || response.contains("2")) {

                        } else if (response.contains("3")) {
                            Toast.makeText(activity, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        } else if (response.contains("4")) {
                            Toast.makeText(activity, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Shutdown result, sent with 6 by cloaseBingScreen. Success reloads the list
                    // so the tiles pick up the changed state.
                    case 6:

                        if (response.contains("0")) {
                            requesetBingScreen();
                            Toast.makeText(activity, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                        } else if (response.contains("1") || response.contains("2")) {

                        } else if (response.contains("3")) {
                            Toast.makeText(activity, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        } else if (response.contains("4")) {
                            Toast.makeText(activity, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 7:
                        if (response.contains("0")) {
                            requesetBingScreen();
                        } else if (response.contains("1") || response.contains("2")) {

                        } else if (response.contains("3")) {
                            Toast.makeText(activity, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        } else if (response.contains("4")) {
                            Toast.makeText(activity, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Rename result, sent with 9 by reName. Success reloads the list so the new
                    // name shows.
                    case 9:
                        if (response.contains("0")) {
                            requesetBingScreen();
                            Toast.makeText(activity, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                        } else if (response.contains("1") || response.contains("2")) {

                        } else if (response.contains("3")) {
                            Toast.makeText(activity, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        } else if (response.contains("4")) {
                            Toast.makeText(activity, getResources().getString(R.string.other_function), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 10:
                        if (response.contains("0")) {
                            // After a successful refresh command, waits ten seconds on a new
                            // thread before asking for the list again. The list reply that follows
                            // dismisses the loading dialog.
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        Thread.sleep(10 * 1000);
                                    } catch (Exception ex) {
                                    }
                                    requesetBingScreen();

                                }
                            });

                            thread.start();
                        } else if (response.contains("1") || response.contains("2")) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } else if (response.contains("3")) {
                            // The failure status closes the loading dialog here. A success
                            // status leaves it open until a list reply arrives.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(activity, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
            } else {
                // A non-status reply is the list. The loading dialog is closed here whatever the
                // parse result.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Logger.d("as", "response!=null" + response);
                parseBingScreenJson(response);
            }
        }
    }

    /**
     * Replaces screenList only when the reply parses and holds at least one screen. A parse error,
     * a missing list or an empty list leaves the current grid as it was.
     */
    private void parseBingScreenJson(String response) {
        JSONbingScreen jsoNbingScreen;
        try {
            jsoNbingScreen = gson.fromJson(response, new TypeToken<JSONbingScreen>() {
            }.getType());
        } catch (JsonParseException ex) {
            jsoNbingScreen = null;
        }
        if (jsoNbingScreen != null && jsoNbingScreen.getScreenList() != null && jsoNbingScreen.getScreenList().size() > 0) {
            screenList.clear();
            for (BingScreenInfo temp : jsoNbingScreen.getScreenList()) {
                // Each screen is copied field by field into a new object. The check flag is not
                // among the copied fields, so selections made before the reload are not carried
                // over.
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

                // Splits the brightness string into its parts. For example "200:10:20:30:1:2"
                // gives bright 200, R 10, G 20, B 30, X 1, Y 2. If there are fewer than six parts,
                // these fields are left unset.
                String strs[] = getStrs(screenInfo.getBrightness());
                if (strs != null && strs.length > 5) {
                    screenInfo.setBright(strs[0]);
                    screenInfo.setR(strs[1]);
                    screenInfo.setG(strs[2]);
                    screenInfo.setB(strs[3]);
                    screenInfo.setX(strs[4]);
                    screenInfo.setY(strs[5]);

                }
                Logger.d("as", "是否在线:" + screenInfo.getOnline());
                screenList.add(screenInfo);
            }
            Logger.d("as", "ScreenList Size" + screenList.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the colon-separated parts only when there are at least six. Java's split drops
     * trailing empty parts, so "200:1:2:3:4:5:" still gives six. A null or empty input, or fewer
     * parts, returns null.
     */
    private String[] getStrs(String brightness) {
        String ss[] = null;
        if (!"".equals(brightness) && brightness != null) {
            ss = brightness.split(":");
            if (ss.length > 5) {

            } else {
                ss = null;
            }
        }
        return ss;
    }

    /**
     * Creates the first mAlertViewExt with an empty tag so onItemClick can read its tag before any
     * confirmation dialog is shown. showClickeDialog replaces it later.
     */
    private void createReNamePopWindows() {
        imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        mAlertViewExt = new AlertView("提示", "请输入屏组名称", "取消", null, new String[]{"完成"}, activity, AlertView.Style.Alert, this);
        mAlertViewExt.setTag("");
    }

    private void createPswPopWindows(String context,String tag) {
        Logger.d("as", "input_method");
        yimm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        // A new dialog and a new input view are built each call. yetName then points at the field
        // shown in the latest dialog, which reName and the password check read.
        yAlertViewExt = new AlertView(getResources().getString(R.string.attenction), context, getResources().getString(R.string.cancle), null, new String[]{getResources().getString(R.string.sure)}, activity, AlertView.Style.Alert, this);
        // A null or empty tag becomes "", which matches none of the branches in onItemClick.
        if (!"".equals(tag)&&tag!=null){
            yAlertViewExt.setTag(tag);
        }else{
            yAlertViewExt.setTag("");
        }
        ViewGroup extView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.alertext_form, null);
        yetName = (EditText) extView.findViewById(R.id.etName);
        yetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean isOpen = yimm.isActive();
                // isOpen若返回true，则表示输入法打开
                yAlertViewExt.setMarginBottom(isOpen && hasFocus ? 120 : 0);
                System.out.println(isOpen);
            }
        });
        yAlertViewExt.addExtView(extView);
    }

    private void showsimpleDialog(String context) {
        // Plain notice with one confirm button. This dialog is not kept in a field, so onItemClick
        // ignores its clicks.
        AlertView alertView = new AlertView(getResources().getString(R.string.attenction), context, null, new String[]{getResources().getString(R.string.sure)}, null, activity, AlertView.Style.Alert, this);
        alertView.show();
    }
    private void showClickeDialog(String context,String tag){
        // Cancelable, and this fragment is its dismiss listener. The tag set next is what
        // onItemClick checks to pick restart, close or delete.
        mAlertViewExt = new AlertView(getResources().getString(R.string.attenction), context, getResources().getString(R.string.cancle), new String[]{getResources().getString(R.string.sure)}, null, activity, AlertView.Style.Alert, this)
                .setCancelable(true)
                .setOnDismissListener(this);
        mAlertViewExt.setTag(tag);
        mAlertViewExt.show();
    }

    /**
     * Opens the brightness slider preset to the stored value of the last checked screen. A missing
     * value shows a toast and a value that does not parse leaves the slider at 0. The dialog still
     * opens in both cases.
     */
    private void ShowDialogBright() {
        String proStr = "";
        int pro = 0;
        for (int i = 0; i < screenList.size(); i++) {
            BingScreenInfo info = (BingScreenInfo) screenList.get(i);
            if (info.getIsCheck()) {
                proStr = info.getBright();
            }
            Logger.d("as", "亮度：" + info.getBrightness());
        }
        if (proStr != null
                && !"".equals(proStr)) {
            try {
                pro = Integer.parseInt(proStr);
            } catch (Exception ex) {

            }
        } else {
            Toast.makeText(activity, getResources().getString(R.string.no_bright_data), Toast.LENGTH_SHORT).show();
        }

        AlertDialog.Builder dialogOp = new AlertDialog.Builder(activity);
        View viewOp = LayoutInflater.from(activity).inflate(R.layout.set_brightness_dialog, null);
        bt_yes = (Button) viewOp.findViewById(R.id.bt_yes);
        bt_fuwei = (Button) viewOp.findViewById(R.id.bt_fuwei);
        bt_no = (Button) viewOp.findViewById(R.id.bt_no);
        sb_brightness = (SeekBar) viewOp.findViewById(R.id.sb_brightness);
        // 255 is the slider's top. Its progress goes into the brightness command unchanged in
        // setBrightNess.
        sb_brightness.setMax(255);
        sb_brightness.setProgress(pro);
        bt_yes.setOnClickListener(this);
        bt_no.setOnClickListener(this);
        bt_fuwei.setOnClickListener(this);
        dialogOp.setView(viewOp);
        dialog_brightNess = dialogOp.create();
        dialog_brightNess.show();
    }

    /**
     * Checks only the long-pressed screen and clears all others. The rename, brightness, restart,
     * shutdown and debug actions then work on exactly that one screen.
     */
    private void showAlertDialog(int position) {
        for (int i = 0; i < screenList.size(); i++) {
            BingScreenInfo info = (BingScreenInfo) screenList.get(i);
            if (i == position) {
                info.setIsCheck(true);
            } else {
                info.setIsCheck(false);
            }
        }
        adapter.notifyDataSetChanged();
        AlertDialog.Builder builderOp = new AlertDialog.Builder(activity);
        View viewOp = LayoutInflater.from(activity).inflate(R.layout.dialog_bingscreen_op, null);
        builderOp.setView(viewOp);
        LinearLayout ll_iv_light = (LinearLayout) viewOp.findViewById(R.id.ll_iv_light);
        LinearLayout ll_iv_rename = (LinearLayout) viewOp.findViewById(R.id.ll_iv_rename);
        LinearLayout ll_iv_reset = (LinearLayout) viewOp.findViewById(R.id.ll_iv_reset);
        LinearLayout ll_iv_poweroff = (LinearLayout) viewOp.findViewById(R.id.ll_iv_poweroff);
        LinearLayout ll_iv_debug = (LinearLayout) viewOp.findViewById(R.id.ll_iv_debug);
        ll_iv_light.setOnClickListener(this);
        ll_iv_rename.setOnClickListener(this);
        ll_iv_poweroff.setOnClickListener(this);
        ll_iv_reset.setOnClickListener(this);
        ll_iv_debug.setOnClickListener(this);
        // Not cancelable by touch. The key listener still lets the back key close it, and returns
        // true so back goes no further.
        builderOp.setCancelable(false);
        builderOp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog = builderOp.create();
        dialog.show();
    }

    private void setBrightNess() {
        String id = "";
        String bright = "";
        int pro;
        // Joins the numbers of all checked screens with commas, for example screens 11 and 12 give
        // "11,12". The bright string is rebuilt for each checked screen, so its R, G, B, X and Y
        // parts come from the last one in list order.
        for (int i = 0; i < screenList.size(); i++) {
            BingScreenInfo info = (BingScreenInfo) screenList.get(i);
            if (info.getIsCheck()) {
                if (!"".equals(id)) {
                    id += ",";
                }
                id += info.getNumber();
                pro = sb_brightness.getProgress();
                String br = String.valueOf(pro);
                // Same colon layout that getStrs reads back. Slider 180 with R 1, G 2, B 3, X 4, Y
                // 5 gives "180:1:2:3:4:5:".
                bright = br + ":" + info.getR() + ":" + info.getG() + ":" + info.getB() + ":" + info.getX() + ":" + info.getY() + ":";
            }
        }
        String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd" + "&command=5" + "&screenNoList=" + id + "&brightness=" + bright;
        Logger.d("as", "重命名:" + url);
        // Sent with 4, matching the brightness branch in parseJson.
        setRequest(url, handler, 4, -1, 4, -1);
    }

    private void cloaseBingScreen() {
        // "-1" means no screen found yet. The first checked screen replaces it and each later one
        // adds a comma, so with nothing checked the request is skipped and a toast is shown.
        // restartBingScreen uses the same scheme.
        String id = "-1";
        int scrennpositon = screenList.size();
        for (int i = 0; i < scrennpositon; i++) {
            BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
            boolean ischeck = temp.getIsCheck();
            if (ischeck) {
                if ("-1".equals(id)) {
                    id = "";
                } else {
                    id += ",";
                }
                id += temp.getNumber();
            }
        }
        Logger.d("as", "关闭的ID" + id);
        if (!"-1".equals(id)) {
            String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd" + "&command=7" + "&screenNoList=" + id;
            setRequest(url, handler, 6, 1, 6, 1);
        } else {
            Toast.makeText(getActivity(), "关闭失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void restartBingScreen() {
        String id = "-1";
        int scrennpositon = screenList.size();
        for (int i = 0; i < scrennpositon; i++) {
            BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
            boolean ischeck = temp.getIsCheck();
            if (ischeck) {
                if ("-1".equals(id)) {
                    id = "";
                } else {
                    id += ",";
                }
                id += temp.getNumber();
            }
        }
        Logger.d("as", "重启的ID" + id);
        if (!"-1".equals(id)) {
            // Command 8 goes to every checked screen. The reply is handled by parseJson case 5.
            String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd" + "&command=8" + "&screenNoList=" + id;
            setRequest(url, handler, 5, 1, 5, 1);
        } else {
            Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Position must be inside screenList. A screen is controllable only when its online field is
     * exactly "true".
     */
    private boolean isCtrl(int position) {
        BingScreenInfo temp = (BingScreenInfo) screenList.get(position);
        String online = temp.getOnline();
        return "true".equals(online);
    }

    private void refresh() {
        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
        requesetBingScreen();
    }

    /**
     * Clears every selection and redraws. Used when leaving check mode and by onItemClick when the
     * confirmation dialog reports position -1.
     */
    private void resetAllScreen() {
        for (int i = 0; i < screenList.size(); i++) {
            ((BingScreenInfo) screenList.get(i)).setIsCheck(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Renames the last checked screen, which is the long-pressed one when reached from the
     * operations dialog. If nothing is checked the screen number is empty.
     */
    private void reName() {
        String name = yetName.getText().toString();
        String id = "";
        for (int i = 0; i < screenList.size(); i++) {
            BingScreenInfo info = (BingScreenInfo) screenList.get(i);
            if (info.getIsCheck()) {
                id = info.getNumber();
            }
        }
        try {
            // URL-encoded as UTF-8 so spaces and non-ASCII names fit in the query. If encoding
            // throws, the raw text is sent.
            name = URLEncoder.encode(name, "utf-8");
        } catch (Exception ex) {

        }
        String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd" + "&command=1" + "&screenName=" + name + "&screenNo=" + id;
        Logger.d("as", "重命名:" + url);
        setRequest(url, handler, 9, -1, 9, -1);
    }

    private void refreshScreen() {
        String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=refresh";
        // Sent with 10, so the reply goes to parseJson case 10, which schedules the delayed list
        // reload.
        setRequest(url, handler, 10, 0, 10, 0);
    }

    // Receives the server responses of the requests sent through setRequest
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only messages whose what is 31 are handled. Their obj is turned into a string
                // and arg1 carries the request number that parseJson switches on.
                case 31:

                    String response = String.valueOf(msg.obj);
                    Logger.d("as", response);
                    parseJson(response, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

}
