package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.ShowScreenContentActivity;
import com.dalvofen.controller.TiaoShiActivity;
import com.dalvofen.controller.adapter.ADScreenOptionsGridViewAdapter;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.ScreenopGridAdapte;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.recyclerview.DragDropTouchListener;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.socketserver.MulticastReceiverService;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.PullToRefreshBase;
import com.dalvofen.controller.weight.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen-operation fragment. It shows the connected screens both as a three-column grid and as a
 * horizontal RecyclerView. Both are backed by the same connection vector, so a check flag set
 * through one view appears in the other once both adapters are notified.
 */
@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener,
        ActionMode.Callback, AdapterView.OnItemLongClickListener,
        SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {


    private ImageView ib_more;
    private PopupWindow popupWindow;

    private LinearLayout ll_menu;

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private ScreenopGridAdapte mAdapter;
    private RecyclerView recyclerView;
    private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
    private Vector<ConnectionInfo> conInfo;
    private GridView gv_menu;
    private ADScreenOptionsGridViewAdapter adsCreenOptionsGridViewAdapter;
    private List<Integer> strList;
    private List<String> nameList;
    private List<Project> uploadList;
    private ExecutorService threadPool;

    private DragDropTouchListener dragDropTouchListener;
    private ActionMode actionMode;


    private Intent multicastReceiverService;

    /**
     * Public and static, so every instance and any other class sees the same list. Each operation
     * reassigns it from getCheckedIp() before acting on it.
     */
    public static List<ConnectionInfo> conCheckedList;
    private List<Project> searchProjectList;
    private static String imagePath;
    /**
     * Cleared by the upload progress dialog's cancel button. Nothing else in this file sets it.
     */
    private boolean isRun;
    private boolean isMoreCheck;
    /**
     * Guards the brightness confirm button against repeated taps. Only the rejection paths in that
     * handler set it back to false.
     */
    private boolean isFinish;
    private ImageView img_leftMenu;


    /**
     * Holds the long-press operations dialog. The debug entry dismisses it before opening the
     * password prompt.
     */
    Dialog dialog;
    Dialog dialog_tiaoShi;
    private ImageView ll_refresh;

    private Runnable runnable;

    private Gson gson;
    private ProgressDialog uploadProgressDialg;
    private ScreenBrightnessAsyncTask brightness;
    private MyAsyncTask myAsyncTask;
    private ScreenBrightnessAsyncTask screenBrightnessAsyncTask;
    /**
     * 1 for the single-screen brightness read, 2 for sending new settings. Both runs go through
     * ScreenBrightnessAsyncTask.
     */
    private int num;
    private String ansyType;
    private TextView txt_chose;
    private TextView tv_title;

    private Button bt_canclecon;
    private Button bt_fanhui;
    private Button bt_fuwei;
    private Button bt_no;
    private Button bt_yes;
    private Button bt_yescon;
    private EditText et_rename;
    private EditText et_x;
    private EditText et_y;
    private TextView last_tv_b;
    private TextView last_tv_brightness;
    private TextView last_tv_g;
    private TextView last_tv_r;
    private LinearLayout ll_brightness;
    private LinearLayout ll_testrgb;
    private RadioButton rb_heng768_160;
    private RadioButton rb_shu160_640;
    private RadioButton rb_shu192_640;
    private RadioGroup rg_check;
    private SeekBar sb_b;
    private SeekBar sb_brightness;
    private SeekBar sb_g;
    private SeekBar sb_r;
    private TextView tv_b;
    private TextView tv_brightness;
    private TextView tv_g;
    private TextView tv_r;

    /**
     * Binds every view, builds the adapters and the long-press operation menus. img_leftMenu is
     * looked up in the activity's layout, not in this fragment's view, so it needs getActivity()
     * to be attached already.
     */
    private void initVeiw(View view) {
        img_leftMenu = (ImageView) getActivity()
                .findViewById(R.id.img_leftMenu);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        txt_chose = (TextView) view.findViewById(R.id.txt_chose);
        txt_chose.setOnClickListener(this);
        // The pull-to-refresh wrapper owns the real GridView. Adapter and click listeners go on
        // the inner view.
        mGridView = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is created on each pull, because an AsyncTask instance can only be
                // executed once.
                new GetDataTask().execute();
            }

            @Override
            public void onLoading() {
            }
        });
        uploadList = new ArrayList<Project>();
        // Refreshes the IP list while the multicast receiver runs, otherwise restarts it
        runnable = new Runnable() {
            @Override
            public void run() {
                // The loop has no exit of its own. An InterruptedException from either call is
                // printed and the loop continues, so interrupting the thread that runs this does
                // not stop it.
                while (true) {
                    try {
                        if (MulticastReceiverService.isRun) {
                            refreshIpList();
                        } else {
                            startMyService();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        // Only builds the Intent for the multicast receiver service. Starting it is left to
        // startMyService().
        multicastReceiverService = new Intent(getActivity(), MulticastReceiverService.class);


        ll_refresh = (ImageView) view.findViewById(R.id.ll_refresh);
        ll_refresh.setOnClickListener(this);

        // Static, so it is shared by all instances and rewritten on every init. The trailing
        // separator lets file names be appended directly.
        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "XcouldBackground" + File.separator;

        bt_canclecon = (Button) view.findViewById(R.id.bt_canclecon);
        bt_canclecon.setOnClickListener(this);

        bt_yescon = (Button) view.findViewById(R.id.bt_yescon);
        bt_yescon.setOnClickListener(this);


        bt_fanhui = (Button) view.findViewById(R.id.bt_fanhui);
        bt_fanhui.setOnClickListener(this);


        rb_shu160_640 = (RadioButton) view.findViewById(R.id.shu160_640);
        rb_shu192_640 = (RadioButton) view.findViewById(R.id.shu192_640);
        rb_heng768_160 = (RadioButton) view.findViewById(R.id.heng768_160);
        rg_check = (RadioGroup) view.findViewById(R.id.rg_check);
        rg_check.setOnCheckedChangeListener(this);

        ll_testrgb = (LinearLayout) view.findViewById(R.id.test_rgb);
        ll_brightness = (LinearLayout) view
                .findViewById(R.id.dialog_brightness);

        tv_brightness = (TextView) view.findViewById(R.id.set_tv_brightness);
        tv_r = (TextView) view.findViewById(R.id.set_tv_r);
        tv_g = (TextView) view.findViewById(R.id.set_tv_g);
        tv_b = (TextView) view.findViewById(R.id.set_tv_b);
        et_x = (EditText) view.findViewById(R.id.set_et_width);
        et_x.setMaxLines(1);
        et_y = (EditText) view.findViewById(R.id.set_et_height);
        et_y.setMaxLines(1);

        last_tv_brightness = (TextView) view
                .findViewById(R.id.lastset_tv_brightness);
        // The "last set" labels start at "0" until a value is read back from a screen.
        last_tv_brightness.setText("0");
        last_tv_r = (TextView) view.findViewById(R.id.lastset_tv_r);
        last_tv_r.setText("0");
        last_tv_g = (TextView) view.findViewById(R.id.lastset_tv_g);
        last_tv_g.setText("0");
        last_tv_b = (TextView) view.findViewById(R.id.lastset_tv_b);
        last_tv_b.setText("0");

        sb_brightness = (SeekBar) view.findViewById(R.id.sb_brightness);
        sb_r = (SeekBar) view.findViewById(R.id.sb_r);
        sb_g = (SeekBar) view.findViewById(R.id.sb_g);
        sb_b = (SeekBar) view.findViewById(R.id.sb_b);

        // Every slider runs 0–255, so each progress value fits one colour or brightness byte.
        sb_brightness.setMax(255);
        sb_r.setMax(255);
        sb_g.setMax(255);
        sb_b.setMax(255);

        sb_brightness.setOnSeekBarChangeListener(this);
        sb_r.setOnSeekBarChangeListener(this);
        sb_g.setOnSeekBarChangeListener(this);
        sb_b.setOnSeekBarChangeListener(this);

        bt_no = (Button) view.findViewById(R.id.bt_no);
        bt_no.setOnClickListener(this);
        bt_fuwei = (Button) view.findViewById(R.id.bt_fuwei);
        bt_fuwei.setOnClickListener(this);
        bt_yes = (Button) view.findViewById(R.id.bt_yes);
        bt_yes.setOnClickListener(this);

        gson = new Gson();

        View view1 = getActivity().getLayoutInflater().inflate(
                R.layout.popuwindow, null);
        popupWindow = new PopupWindow(view1,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView tv_addproject = (TextView) view1
                .findViewById(R.id.tv_addproject);
        TextView tv_addgroup = (TextView) view1.findViewById(R.id.tv_addgroup);
        tv_addproject.setOnClickListener(this);
        tv_addgroup.setOnClickListener(this);

        // A PopupWindow only closes on an outside touch or Back when it has a background. The
        // empty BitmapDrawable provides one alongside the focusable and outside-touchable flags.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // At most three background jobs (for example reset orders) run at once; further jobs
        // queue.
        threadPool = Executors.newFixedThreadPool(3);

        strList = new ArrayList<Integer>();
        nameList = new ArrayList<String>();

        ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
        gv_menu = (GridView) view.findViewById(R.id.gv_menu);


        adsCreenOptionsGridViewAdapter = new ADScreenOptionsGridViewAdapter(getActivity(), strList, nameList);
        gv_menu.setAdapter(adsCreenOptionsGridViewAdapter);
        gv_menu.setOnItemClickListener(this);


        recyclerView = (RecyclerView) view
                .findViewById(R.id.recyclerview_image);
        LinearLayoutManager imageListManager = new LinearLayoutManager(
                getActivity());
        imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(imageListManager);
        FragmentNearSetting.ipnumber = 1;
        // This keeps a reference to the application-wide vector, not a copy. setShow and setCheck
        // below change the shared entries.
        conInfo = MyApplication.connectionInfoVector;

        // Every known connection is marked visible before the adapters first draw.
        for (int i = 0; i < conInfo.size(); i++) {
            conInfo.get(i).setShow(true);
        }
        recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(
                getActivity(), conInfo);
        recyclerView.setAdapter(recycleViewImageAdapter);

        recyclerView
                .addOnItemTouchListener(new ItemTouchListenerAdapter(
                        recyclerView, this));

        mAdapter = new ScreenopGridAdapte(conInfo, getActivity());
        mGridView.setNumColumns(3);
        mGridView.setAdapter(mAdapter);

        mGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Taps are ignored while the left drawer is open.
                        if (!DalvofenMainActivity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {

                            // In normal mode a tap opens the content view for that screen's IP. In
                            // multi-select mode it only flips the check flag, and both adapters
                            // are refreshed because they share conInfo.
                            if (!isMoreCheck) {

                                Intent it = new Intent(getActivity(), ShowScreenContentActivity.class);
                                it.putExtra("IP", conInfo.get(position).getIp());
                                startActivity(it);
                            } else {
                                if (conInfo.get(position).isCheck()) {
                                    Logger.d("FragmentScreenOp", "返回为true");
                                    conInfo.get(position).setCheck(false);
                                } else {
                                    Logger.d("FragmentScreenOp", "返回为false");
                                    conInfo.get(position).setCheck(true);
                                }
                                recycleViewImageAdapter.notifyDataSetChanged();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
        mGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {
                        // Returns false while the drawer is open so the long press is not
                        // consumed. Every other path returns true.
                        if (!DalvofenMainActivity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            // Long-pressing a screen that is already checked only unchecks it; no
                            // menu opens.
                            if (conInfo.get(position).isCheck()) {
                                Logger.d("FragmentScreenOp", "返回为true");
                                conInfo.get(position).setCheck(false);

                            } else {
                                Logger.d("FragmentScreenOp", "返回为false");


                                // The pressed screen is checked first. Each menu action below
                                // works on the checked set from getCheckedIp(), not on this
                                // position alone.
                                conInfo.get(position).setCheck(true);
                                final AlertDialog.Builder builderOp = new AlertDialog.Builder(
                                        getActivity());
                                View viewOp = LayoutInflater
                                        .from(getActivity())
                                        .inflate(R.layout.dialog_screen_op, null);
                                LinearLayout ll_iv_rename = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_rename);
                                LinearLayout ll_iv_light = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_light);
                                LinearLayout ll_iv_reset = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_reset);
                                LinearLayout ll_iv_poweroff = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_poweroff);
                                LinearLayout ll_iv_debug = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_debug);
                                // Debug screen is protected by a password prompt
                                ll_iv_debug.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // This is the fragment's operations dialog. The click
                                        // listener has no parameter of the same name here.
                                        dialog.dismiss();
                                        final AlertDialog.Builder buildRename = new AlertDialog.Builder(
                                                getActivity());
                                        View view1 = LayoutInflater.from(getActivity())
                                                .inflate(R.layout.dialog_rename, null);
                                        TextView txt_title = (TextView) view1.findViewById(R.id.txt_title);
                                        txt_title.setText(getResources().getString(R.string.pwd));
                                        et_rename = (EditText) view1
                                                .findViewById(R.id.tv_projectname);
                                        buildRename.setView(view1);
                                        InputMethodManager imm = (InputMethodManager) getActivity()
                                                .getSystemService(
                                                        Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        // The positive slot carries the "no" label and the
                                        // negative slot carries "ok". Cancelling is therefore the
                                        // positive button.
                                        buildRename.setPositiveButton(
                                                getActivity().getResources().getString(R.string.no),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which) {
                                                        InputMethodManager imm = (InputMethodManager) getActivity()
                                                                .getSystemService(
                                                                        Context.INPUT_METHOD_SERVICE);
                                                        // The keyboard was forced open when the prompt
                                                        // appeared. Toggling it again here closes it on
                                                        // cancel.
                                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                                        dialog.dismiss();
                                                    }
                                                });
                                        buildRename.setNegativeButton(
                                                getActivity().getResources().getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which) {
                                                        InputMethodManager imm = (InputMethodManager) getActivity()
                                                                .getSystemService(
                                                                        Context.INPUT_METHOD_SERVICE);
                                                        imm.toggleSoftInput(0,
                                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                                        // An empty or all-space entry only shows a toast. A
                                                        // match opens TiaoShiActivity for the long-pressed
                                                        // screen's IP. Any other text shows a toast and
                                                        // reopens the same prompt, because AlertDialog
                                                        // buttons dismiss the dialog on their own.
                                                        if (et_rename.getText().toString().trim().length() == 0) {
                                                            Toast.makeText(getActivity(), getResources().getString(R.string.Password_can_not_be_empty),
                                                                    Toast.LENGTH_SHORT).show();
                                                        } else if (et_rename.getText().toString().trim().equals("zdec")) {
                                                            Intent it = new Intent(getActivity(), TiaoShiActivity.class);
                                                            it.putExtra("IP", conInfo.get(position).getIp());
                                                            startActivity(it);
                                                        } else {
                                                            Toast.makeText(getActivity(), getResources().getString(R.string.Incorrect_password),
                                                                    Toast.LENGTH_SHORT).show();
                                                            dialog_tiaoShi.show();
                                                        }

                                                    }
                                                });
                                        dialog_tiaoShi = buildRename.create();
                                        dialog_tiaoShi.show();
                                    }
                                });

                                ll_iv_poweroff.setOnClickListener(new View.OnClickListener() {

                                    // One builder per listener instance, reused on every click.
                                    // Each click overwrites the message, title and buttons before
                                    // creating a new dialog.
                                    AlertDialog.Builder builderPoweroff = new AlertDialog.Builder(
                                            getActivity());

                                    @Override
                                    public void onClick(View v) {
                                        // Power-off accepts any number of checked screens, one or
                                        // more. With none it only shows a toast.
                                        conCheckedList = getCheckedIp();
                                        if (conCheckedList.size() > 0) {
                                            builderPoweroff.setMessage(getResources().
                                                    getString(R.string.isclose));
                                            builderPoweroff.setTitle(getResources().
                                                    getString(R.string.closetitle));
                                            builderPoweroff.setNegativeButton(getResources().
                                                    getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // A fresh task is created per confirmation because
                                                    // an AsyncTask can run only once. The string is its
                                                    // only parameter.
                                                    myAsyncTask = new MyAsyncTask();
                                                    String strs = "close";
                                                    myAsyncTask.execute(strs);
                                                }
                                            });
                                            builderPoweroff.setPositiveButton(getResources().
                                                    getString(R.string.no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                }
                                            });
                                            builderPoweroff.create().show();

                                        } else {
                                            Toast.makeText(getActivity(),
                                                    R.string.chosescreen, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                });

                                ll_iv_reset.setOnClickListener(new View.OnClickListener() {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            getActivity());

                                    @Override
                                    public void onClick(View v) {
                                        // With no connections at all, tapping reset does nothing,
                                        // not even a toast.
                                        if (conInfo.size() > 0) {
                                            conCheckedList = getCheckedIp();
                                            if (conCheckedList.size() > 0) {
                                                builder.setMessage(getResources().
                                                        getString(R.string.isreset));
                                                builder.setPositiveButton(getResources().
                                                        getString(R.string.no), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setNegativeButton(getResources().
                                                        getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        // The reset order is sent on the shared three-thread
                                                        // pool, off the UI thread.
                                                        Runnable resetThread = new ResetThread();
                                                        threadPool.execute(resetThread);
                                                    }
                                                });
                                                builder.create().show();
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        R.string.chosescreen, Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                        }

                                    }
                                });

                                ll_iv_rename.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        conCheckedList = getCheckedIp();
                                        // Renaming needs exactly one checked screen. More than one
                                        // and none each get their own toast.
                                        if (conCheckedList.size() > 1) {
                                            Toast.makeText(getActivity(),
                                                    R.string.onlyone, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (conCheckedList.size() < 1) {
                                            Toast.makeText(getActivity(),
                                                    R.string.chosescreen, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            final AlertDialog.Builder buildRename = new AlertDialog.Builder(
                                                    getActivity());
                                            View view1 = LayoutInflater.from(getActivity())
                                                    .inflate(R.layout.dialog_rename, null);
                                            et_rename = (EditText) view1
                                                    .findViewById(R.id.tv_projectname);
                                            // The field is prefilled with the checked screen's
                                            // current controller name.
                                            et_rename.setText(conCheckedList.get(0).getControllerName());
                                            buildRename.setView(view1);
                                            InputMethodManager imm = (InputMethodManager) getActivity()
                                                    .getSystemService(
                                                            Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                            buildRename.setPositiveButton(
                                                    getActivity().getResources().getString(R.string.no),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            InputMethodManager imm = (InputMethodManager) getActivity()
                                                                    .getSystemService(
                                                                            Context.INPUT_METHOD_SERVICE);
                                                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            buildRename.setNegativeButton(
                                                    getActivity().getResources().getString(R.string.save),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            InputMethodManager imm = (InputMethodManager) getActivity()
                                                                    .getSystemService(
                                                                            Context.INPUT_METHOD_SERVICE);
                                                            imm.toggleSoftInput(0,
                                                                    InputMethodManager.HIDE_NOT_ALWAYS);
                                                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                                            // The new name is stored on the shared
                                                            // ConnectionInfo before the thread starts, so the
                                                            // grid shows it at once. The text is taken as typed:
                                                            // it is not trimmed, and an empty name is accepted.
                                                            ConnectionInfo cif;
                                                            cif = conCheckedList.get(0);
                                                            String name = et_rename.getText().toString();
                                                            cif.setControllerName(name);
                                                            dialog.dismiss();
                                                            RenameThread renameThread = new RenameThread(cif);
                                                            renameThread.start();
                                                        }
                                                    });


                                            buildRename.create().show();
                                        }
                                    }
                                });
                                ll_iv_light.setOnClickListener(new View.OnClickListener() {

                                    private Dialog dialog_brightNess;

                                    @Override
                                    public void onClick(View v) {
                                        // The log line records how many connections exist when the
                                        // brightness entry is tapped.
                                        Log.d("as", "wifi断开后重连conifo的大小" + conInfo.size());
                                        conCheckedList = getCheckedIp();

                                        // The current values are only read back when exactly one
                                        // screen is checked. The brightness dialog below opens
                                        // whatever the count.
                                        if (conCheckedList.size() == 1) {
                                            ansyType = "brightness";
                                            num = 1;
                                            brightness = new ScreenBrightnessAsyncTask();
                                            brightness.execute();
                                        } else if (conCheckedList.size() > 1) {
                                            Toast.makeText(getActivity(),
                                                    R.string.onlyone, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (conCheckedList.size() < 1) {
                                            Toast.makeText(getActivity(),
                                                    R.string.chosescreen, Toast.LENGTH_SHORT)
                                                    .show();
                                        }

                                        final AlertDialog.Builder dialogOp = new AlertDialog.Builder(
                                                getActivity());
                                        View viewOp = LayoutInflater
                                                .from(getActivity())
                                                .inflate(R.layout.set_brightness_dialog, null);
                                        // These assignments replace the fields bound in initVeiw
                                        // with the dialog's own buttons and brightness slider.
                                        // sb_r, sb_g, sb_b, et_x and et_y still refer to the views
                                        // from the fragment layout.
                                        bt_yes = (Button) viewOp.findViewById(R.id.bt_yes);
                                        bt_fuwei = (Button) viewOp.findViewById(R.id.bt_fuwei);
                                        bt_no = (Button) viewOp.findViewById(R.id.bt_no);
                                        sb_brightness = (SeekBar) viewOp.findViewById(R.id.sb_brightness);
                                        bt_yes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!isFinish) {
                                                    isFinish = true;
                                                    // Layout sent to the task: [0] brightness, [1]–[3]
                                                    // red, green and blue (each 0–255), [4] the width
                                                    // field, [5] the height field.
                                                    int[] intArr = new int[6];
                                                    intArr[0] = sb_brightness.getProgress();
                                                    intArr[1] = sb_r.getProgress();
                                                    intArr[2] = sb_g.getProgress();
                                                    intArr[3] = sb_b.getProgress();

                                                    String width = et_x.getText().toString();
                                                    // An empty width or height field clears the guard
                                                    // silently, with no toast.
                                                    if (width != null && !width.equals("")) {

                                                        // Spaces are stripped before parsing. A field made
                                                        // only of spaces gets its own toast.
                                                        width = width.replaceAll(" ", "").replaceAll(" ", "");

                                                        if (width.equals("")) {
                                                            Toast.makeText(getActivity(),
                                                                    getResources().getString(R.string.checkwedth),
                                                                    Toast.LENGTH_SHORT).show();
                                                            isFinish = false;
                                                            return;
                                                        }
                                                        intArr[4] = Integer.parseInt(width);

                                                        String height = et_y.getText().toString();
                                                        if (height != null && !height.equals("")) {
                                                            height = height.replaceAll(" ", "").replaceAll(" ", "");
                                                            if (height.equals("")) {
                                                                Toast.makeText(getActivity(),
                                                                        getResources().getString(R.string.checkheight),
                                                                        Toast.LENGTH_SHORT).show();
                                                                isFinish = false;
                                                                return;
                                                            }

                                                            intArr[5] = Integer.parseInt(height);
                                                            // Both limits are inclusive. For example, 1024 × 768
                                                            // is sent, while 1025 × 768 or 1024 × 769 gets the
                                                            // length toast and nothing is sent.
                                                            if (intArr[4] <= 1024
                                                                    && intArr[5] <= 768) {
                                                                Log.d("FragmentScreenOp", "screenBrightnessAsyncTask.execute :" + isFinish);
                                                                // This is set before the task starts, so the task
                                                                // sees 2 for this run.
                                                                num = 2;
                                                                screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
                                                                screenBrightnessAsyncTask.execute(intArr);
                                                            } else {
                                                                isFinish = false;
                                                                Toast.makeText(getActivity(),
                                                                        getResources().getString(R.string.checksetlenght),
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            isFinish = false;
                                                        }
                                                    } else {

                                                        isFinish = false;

                                                    }
                                                }
                                            }
                                        });
                                        bt_fuwei.setOnClickListener(new View.OnClickListener() {


                                            @Override
                                            public void onClick(View v) {

                                                // Reset only fills the controls with the default
                                                // values shown here. Nothing is sent until confirm
                                                // is pressed.
                                                sb_brightness.setProgress(130);
                                                sb_r.setProgress(255);
                                                sb_g.setProgress(255);
                                                sb_b.setProgress(255);
                                                et_x.setText("0");
                                                et_y.setText("52");
                                                sb_brightness
                                                        .setBackgroundColor(Color.rgb(
                                                                255, 255, 255));
                                            }
                                        });
                                        bt_no.setOnClickListener(new View.OnClickListener() {


                                            @Override
                                            public void onClick(View v) {
                                                // This field belongs to the listener and is assigned
                                                // just before show(), so it is set before this
                                                // button can be clicked.
                                                dialog_brightNess.dismiss();

                                            }
                                        });
                                        dialogOp.setView(viewOp);
                                        dialog_brightNess = dialogOp.create();
                                        dialog_brightNess.show();
                                    }
                                });
                                builderOp.setView(viewOp);
                                // The menu cannot be dismissed by an outside touch. Back is the
                                // only way out, and the key listener handles it.
                                builderOp.setCancelable(false);

                                builderOp
                                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                                            @Override
                                            public boolean onKey(DialogInterface dialog,
                                                                 int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    // Back unchecks the long-pressed screen. Closing
                                                    // through a menu action leaves it checked.
                                                    conInfo.get(position).setCheck(false);
                                                    recycleViewImageAdapter.notifyDataSetChanged();
                                                    mAdapter.notifyDataSetChanged();
                                                    dialog.dismiss();
                                                    return true;
                                                } else
                                                    return false;

                                            }
                                        });
                                dialog = builderOp.create();
                                dialog.show();
                                recycleViewImageAdapter.notifyDataSetChanged();
                                mAdapter.notifyDataSetChanged();
                                toggleSelection(position);
                            }

                        } else {
                            return false;
                        }
                        return true;
                    }
                });

        dragDropTouchListener = new DragDropTouchListener(recyclerView,
                getActivity()) {
            @Override
            protected void onItemSwitch(RecyclerView recyclerView, int from,
                                        int to) {
                // After the adapter swaps the two items, the selection at the old index is
                // cleared, the new index is redrawn, and any open action mode is finished.
                recycleViewImageAdapter.swapPositions(from, to);
                recycleViewImageAdapter.clearSelection(from);
                recycleViewImageAdapter.notifyItemChanged(to);
                if (actionMode != null) {
                    actionMode.finish();
                }
            }

            @Override
            protected void onItemDrop(RecyclerView recyclerView, int position) {

            }
        };

        recyclerView.addOnItemTouchListener(dragDropTouchListener);
        ib_more = (ImageView) view.findViewById(R.id.ib_more);
        ib_more.setOnClickListener(this);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The title takes the screen count once, at init. It is not updated here when conInfo
        // changes.
        tv_title.setText(getResources().getString(R.string.current_screen_number) + conInfo.size());
        searchProjectList = new ArrayList<Project>();

        // The upload progress dialog cannot be closed by Back or an outside touch. Its cancel
        // button is the only way out, and it also clears isRun.
        uploadProgressDialg = new ProgressDialog(getActivity());
        uploadProgressDialg
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgressDialg.setTitle(getResources().getString(R.string.warm_tips));
        uploadProgressDialg.setMessage(getResources().getString(R.string.current_upload_progress));
        uploadProgressDialg.setCancelable(false);
        uploadProgressDialg.setCanceledOnTouchOutside(false);
        uploadProgressDialg.setIndeterminate(false);
        uploadProgressDialg.setButton(getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isRun = false;
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Saves the new controller name to "vlc.txt" first, then sends it with upFile for that
     * screen's IP. It runs on its own thread, not the shared pool.
     */
    class RenameThread extends Thread {
        private ConnectionInfo cif;

        public RenameThread(ConnectionInfo cif) {
            this.cif = cif;
        }

        @Override
        public void run() {

            FileUtil.CFCacheInFile("vlc.txt", cif.getControllerName());
            Logger.d("FragmentScreenOp", "改名本地保存完毕");
            upFile(cif.getIp());

        }
    }

    /**
     * Wraps sendResetOrder() so it can be submitted to the fixed thread pool.
     */
    private class ResetThread implements Runnable {
        @Override
        public void run() {
            sendResetOrder();
        }
    }


}
