package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dalvofen.controller.R;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.Logger;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

/**
 * 屏幕操作碎片
 */
@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, ActionMode.Callback,
        AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener,
        RadioGroup.OnCheckedChangeListener {
    // 消息处理
    public static MyHandler handler;
    // 分组项目集合
    public static List<Project> projectList;
    // 未分组的项目组
    public static Project project_first;
    public static FTPClient ftpClient;
    // 选中的屏幕ip地址集合
    public static List<ConnectionInfo> conCheckedList;
    private List<Project> groupsList;
    // 外层线程池接口引用
    private ExecutorService threadPool;
    // 发布目标屏的ip地址
    private static String ip;
    // 屏的连接信息保存容器
    private Vector<ConnectionInfo> conInfo;
    // 自定义上下文
    private Context context;
    // 亮度设置进行中标志
    private boolean isFinish;
    // 关机命令的异步任务
    private MyAsyncTask myAsyncTask;
    /**
     * Task started with no data when the brightness dialog opens.
     */
    private ScreenBrightnessAsyncTask brightness;
    // FTP发送是否成功标志
    private boolean sendResult;
    // 设置屏幕亮度子线程的引用
    private ScreenBrightnessAsyncTask screenBrightnessAsyncTask;
    private Intent multicastReceiverService;
    Dialog dialog;
    private LinearLayout ll_brightness;
    private LinearLayout ll_testrgb;
    private List<String> pathList;
    private PopupWindow popw_move;
    private SeekBar sb_b;
    private SeekBar sb_brightness;
    private SeekBar sb_g;
    private SeekBar sb_r;
    private TextView tv_b;
    private TextView tv_brightness;
    private TextView tv_g;
    private TextView tv_r;

    /**
     * 扫描磁盘获取xml文件路径
     */
    private void getData() {
        try {
            List<String> xmlPathlist = getXMLPath();
            Logger.d("FragmentScreenOp", "xmlPathlist.size()=" + xmlPathlist.size());
            // Message 3 carries the path list and is posted only when at least one .xml path was
            // found.
            if (xmlPathlist != null && xmlPathlist.size() > 0) {
                Logger.d("FragmentScreenOp", "handler.sendMessage");
                handler.obtainMessage(3, xmlPathlist).sendToTarget();
            }
        } catch (Exception e) {
            Logger.d("FragmentScreenOp", "handler.sendMessage   =" + e.toString());
        }
    }

    /**
     * 获取项目路径下面的所有.xml的路径
     *
     * @return
     */
    private List<String> getXMLPath() {
        // Scans only one level: each subfolder of projectPath is a project. Files directly in
        // projectPath and deeper folders are ignored. Example: projectPath/p1/a.xml yields
        // "<projectPath>/p1/a.xml".
        Logger.d("FragmentScreenOp", "进入getXMLPath()");
        // Returns null when the path is missing, is not a directory, or is empty. It can return an
        // empty list when no subfolder holds an .xml file.
        pathList = null;
        try {
            File path = new File(MyApplication.projectPath);
            if (path.exists()) {
                if (path.isDirectory()) {
                    if (path.listFiles().length != 0) {
                        pathList = new ArrayList<String>();
                        File[] fileArr = path.listFiles();
                        for (int i = 0; i < fileArr.length; i++) {
                            // 项目以文件夹形式保存

                            if (fileArr[i].isDirectory()) {

                                String dictory = fileArr[i].getAbsolutePath();
                                File folder = new File(dictory);
                                // 获取项目列表
                                File[] projects = folder.listFiles();
                                if (projects.length == 0) {
                                    // Side effect: empty project folders are deleted during the
                                    // scan.
                                    fileArr[i].delete();
                                    continue;
                                }
                                for (int j = 0; j < projects.length; j++) {
                                    if (projects[j].isFile()) {
                                        String fileName = projects[j]
                                                .getName();
                                        if (!fileName.endsWith(".xml")) {
                                            continue;
                                        }
                                        fileName = dictory + File.separator
                                                + fileName;
                                        // Paths already collected are skipped, so the list holds
                                        // no duplicates.
                                        if (!pathList.contains(fileName)) {
                                            pathList.add(fileName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("FragmentScreenOp", e.toString());
            e.printStackTrace();
        }
        Logger.d("FragmentScreenOp", "return pathList");
        return pathList;
    }

    private Button bt_no;
    private Button bt_yes;
    private Button bt_fuwei;

    /**
     * Runs sendResetOrder on the thread pool instead of the UI thread. The reset dialog submits it
     * to threadPool.
     */
    private class ResetThread implements Runnable {

        @Override
        public void run() {
            sendResetOrder();
        }

    }

    /**
     * description: 从本地获取保存在sharedPreferences中的项目组名称&项目名称&项目路径
     */
    private void getFromLocal() {

        // Both lists are cleared first, so calling this again rebuilds them instead of appending
        // duplicates.
        groupsList.clear();
        projectList.clear();
        SharedPreferences sp = context.getSharedPreferences("ledmidea",
                Context.MODE_PRIVATE);
        String srcCombines = sp.getString("groups", null);

        // The "groups" value is a list of group names joined by '@'. Each group name is also a key
        // whose value is child entries joined by '#', each in the form name@src. For example,
        // groups="A@B" gives two groups, and A="p1@/x#p2@/y" gives group A two children.
        String[] groups = srcCombines.split("@");
        for (int i = 0; i < groups.length; i++) {
            Project group = new Project();
            group.setGroup(true);
            group.setOpen(0);
            Logger.d("FragmentScreenOp", "groups[i]=" + groups[i]);
            // Both the Chinese and the English stored name map to the localized label, and that
            // group is also kept in project_first.
            if (groups[i].equals("未分组") || groups[i].equals("Unknow Group")) {
                group.setProname(getResources().getString(R.string.unknow_group));
                project_first=group;
            } else {
                group.setProname(groups[i]);
            }
            // 读取每个组名对应的子项目
            String strChild = sp.getString(groups[i], null);
            List<Project> childList = new ArrayList<Project>();
            if (null != strChild) {
                String[] childs = strChild.split("#");
                for (int j = 0; j < childs.length; j++) {
                    String[] strs = childs[j].split("@");
                    Project pro = new Project();
                    pro.setProname(strs[0]);

                    pro.setProsrc(strs[1]);
                    childList.add(pro);
                }
            }
            group.setDatas(childList);
            groupsList.add(group);
            // Each group is added to both groupsList and projectList.
            projectList.add(group);
        }
    }

    /**
     * 项目组发布
     */
    private void publishGroup() {
        // This does blocking FTP and socket I/O, so it must run off the main thread. Results reach
        // the UI only through handler messages.
        Logger.d("FragmentScreenOp", "分组项目发布线程running");
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(ip);
            Logger.d("FragmentScreenOp", "connect ");
            ftpClient.login("ftpuser", "ftpuser");
            String ftpRootPath = File.separator + "manager_xmls";
            ftpClient.changeDirectory(ftpRootPath);
            String path = MyApplication.GROUP_PATH + "playlist.xml";
            Logger.d("FragmentScreenOp", "path = " + path);
            File file = new File(path);
            if (null != file && file.exists() && file.isFile()) {
                ftpClient.upload(file);
            }
            // sendResult is set true whether or not playlist.xml existed, so the finish command is
            // sent even when no upload happened.
            sendResult = true;
            if (sendResult) {
                Socket socket = PlaySocketService.getSocketMap().get(ip);
                if (null != socket && socket.isConnected()) {
                    // The order byte is passed as given to getGroupPublishOver.
                    byte order = 0x04;
                    boolean result = PlayOptionsService.getGroupPublishOver(PlaySocketService.getIOThread(socket),
                            order);
                    if (!result) {
                        socket.close();
                        sendResult = false;
                        if (ftpClient.isConnected()){
                           ftpClient.disconnect(true); 
                        }                        
                        // Handler codes from this method: 12 means the command was sent, 11 means
                        // the command failed (the socket is closed), and 13 means there was no
                        // live socket or an error.
                        handler.obtainMessage(11).sendToTarget();
                        Logger.d("FragmentScreenOp", "群组播放完成命令发送失败");
                    } else {
                        Logger.d("FragmentScreenOp", "群组播放完成命令发送成功");
                        handler.obtainMessage(12).sendToTarget();
                    }
                } else {
                    sendResult = false;
                    if (ftpClient.isConnected()){
                        ftpClient.disconnect(true);   
                    }                    
                    Logger.d("FragmentScreenOp", "sokect is closed");
                    handler.obtainMessage(13).sendToTarget();
                }
            } else {
                Logger.d("FragmentScreenOp", "发送群组文件,sendResult : " + sendResult);
                if (ftpClient.isConnected()){
                    ftpClient.disconnect(true);    
                }                
                handler.obtainMessage(13).sendToTarget();
            }
        } catch (Exception e) {
            sendResult = false;
            // In the error path, message 13 is posted only if the FTP client was still connected.
            // Otherwise the UI gets no message.
            if (ftpClient!=null&&ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect(true);
                    handler.obtainMessage(13).sendToTarget();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            Logger.d("FragmentScreenOp", "publishGroup exception 2222: " + e.toString());
        }
    }

    /**
     * 动态修改ListView的高度，使其完全显示所有子项
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter the ListView's layout params are left unchanged.
        if (listAdapter == null) {
            return;
        }
        // Height is the sum of the measured child heights plus the dividers between them. For
        // example, 3 items of 40px with 2px dividers give 120 + 2*2 = 124.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            if (null != listItem) {
                // measure(0, 0) measures with UNSPECIFIED in both dimensions, so each item takes
                // its natural size.
                listItem.measure(0, 0);
            }
            // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        Logger.d("FragmentScreenOp", "params.height=" + params.height);
        // 设置ListView的布局参数；
        listView.setLayoutParams(params);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Each bar's progress is mirrored into its label as plain text.
        switch (seekBar.getId()) {
            case R.id.sb_brightness:
                tv_brightness.setText(progress + "");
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
            default:
                break;
        }
    }

    private TextView last_tv_g;
    private TextView last_tv_b;
    private TextView last_tv_r;
    private TextView last_tv_brightness;
    private RadioButton rb_shu192_640;
    private RadioButton rb_shu160_640;
    private RadioButton rb_heng768_160;
    /**
     * Set only by onCheckedChanged, and it stays null until one of the three radio buttons is
     * chosen.
     */
    private byte[] sendData;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The value shown before the drag starts is copied into the matching last_* label.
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
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The r, g and b labels must hold integers, because they are parsed here to preview the
        // color on the brightness bar.
        int r = Integer.parseInt(tv_r.getText().toString());
        int g = Integer.parseInt(tv_g.getText().toString());
        int b = Integer.parseInt(tv_b.getText().toString());
        sb_brightness.setBackgroundColor(Color.rgb(r, g, b));
    }

    public List<ConnectionInfo> getCheckedIp() {
        // Returns a new list holding the checked entries only. Callers treat an empty result as
        // "no screen chosen" and show a toast.
        List<ConnectionInfo> conList = new ArrayList<ConnectionInfo>();
        for (ConnectionInfo cif : conInfo) {
            if (cif.isCheck()) {
                conList.add(cif);
            }
        }
        return conList;
    }

    public void setLayoutGone() {
        ll_testrgb.setVisibility(View.GONE);
        ll_brightness.setVisibility(View.GONE);
    }

    private EditText et_x;
    private EditText et_y;
    /**
     * num is 1 for the task started when the brightness dialog opens and 2 for the task that
     * applies the chosen values.
     */
    private int num;
    private String ansyType;

    private void refreshIpList() throws InterruptedException {

        // At most one message 0 is posted, on the first entry not yet shown. The 50 ms sleep
        // always happens, even when nothing is posted.
        if (conInfo.size() > 0) {
            for (int i = 0; i < conInfo.size(); i++) {
                if (!conInfo.get(i).isShow()) {
                    handler.obtainMessage(0).sendToTarget();
                    break;
                }
            }
        }
        Thread.sleep(50);
    }

    /**
     * Stops and restarts the service with a 2 s wait after each step, blocking the caller for
     * about 4 s. Any exception, including an interrupt, is swallowed.
     */
    private void startMyService() {
        try {
            context.stopService(multicastReceiverService);
            Thread.sleep(2000);
            context.startService(multicastReceiverService);
            Thread.sleep(2000);
        } catch (Exception e) {
        }
    }

    /**
     * description: popuwindow处理事件:亮度,重启,关机
     */
    private void showPopupWindow() {

        View popw_view = LayoutInflater.from(getActivity()).inflate(
                R.layout.popw_screen_chose,
                null);
        LinearLayout lin_bringht = (LinearLayout) popw_view
                .findViewById(R.id.lin_bringht);
        LinearLayout lin_reset = (LinearLayout) popw_view
                .findViewById(R.id.lin_reset);
        LinearLayout lin_shutdown = (LinearLayout) popw_view
                .findViewById(R.id.lin_shutdown);
        lin_bringht.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("as", "wifi断开后重连conifo的大小" + conInfo.size());
                conCheckedList = getCheckedIp();
                if (conCheckedList.size() == 0) {
                    Toast.makeText(getActivity(), R.string.chosescreen,
                            Toast.LENGTH_SHORT).show();

                } else {
                    // Opening the dialog first runs a ScreenBrightnessAsyncTask with no data and
                    // num=1. Applying values later uses num=2.
                    ansyType = "brightness";
                    num = 1;
                    brightness = new ScreenBrightnessAsyncTask();
                    brightness.execute(new int[][]{});

                    AlertDialog.Builder dialogOp = new AlertDialog.Builder(
                            getActivity());
                    View viewOp = LayoutInflater.from(getActivity()).inflate(
                            R.layout.set_brightness_dialog, null);
                    bt_yes = (Button) viewOp.findViewById(R.id.bt_yes);
                    bt_fuwei = (Button) viewOp.findViewById(R.id.bt_fuwei);
                    bt_no = (Button) viewOp.findViewById(R.id.bt_no);

                    sb_brightness = (SeekBar) viewOp
                            .findViewById(R.id.sb_brightness);

                    dialogOp.setPositiveButton(R.id.bt_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }
                    );

                    bt_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // isFinish blocks a second submit while one is in progress. Here it is
                            // cleared again only when the coordinates are rejected.
                            if (!isFinish) {
                                isFinish = true;
                                // data layout: [brightness, r, g, b, x, y]. x must be at most 1024
                                // and y at most 768, or the toast is shown instead.
                                int data[] = new int[6];
                                data[0] = sb_brightness.getProgress();
                                data[1] = sb_r.getProgress();
                                data[2] = sb_g.getProgress();
                                data[3] = sb_b.getProgress();
                                String stringx = et_x.getText().toString();
                                // Text that is not numeric makes parseInt throw
                                // NumberFormatException, and it is not caught here.
                                data[4] = Integer.parseInt(stringx);
                                String stringy = et_y.getText().toString();
                                data[5] = Integer.parseInt(stringy);
                                if (data[4] <= 1024 && data[5] <= 768) {
                                    Log.d("FragmentScreenOp", "screenBrightnessAsyncTask.execute :" + isFinish);
                                    num = 2;
                                    screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
                                    screenBrightnessAsyncTask.execute(new int[][]{data});
                                } else {
                                    isFinish = false;
                                    Toast.makeText(getActivity(), getResources().getString(R.string.checksetlenght), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });


                    bt_fuwei.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Restores the defaults: brightness 130, white (255, 255, 255), x=0
                            // and y=52, with a white preview.
                            sb_brightness.setProgress(130);
                            sb_r.setProgress(255);
                            sb_g.setProgress(255);
                            sb_b.setProgress(255);
                            et_x.setText("0");
                            et_y.setText("52");
                            sb_brightness.setBackgroundColor(Color.rgb(255, 255, 255));
                        }
                    });
                    bt_no.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog_brightNess.dismiss();
                        }
                    });
                    dialogOp.setView(viewOp);
                    dialog_brightNess = dialogOp.create();
                    dialog_brightNess.show();
                }
            }

            // This is a field of the listener so that bt_no's handler can dismiss the dialog. It
            // is assigned before show(), so any click sees it.
            private Dialog dialog_brightNess;


        });

        lin_reset.setOnClickListener(new View.OnClickListener() {

            // The builder is a field of the listener and is reused on every click. Buttons are set
            // again before each create().
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());

            @Override
            public void onClick(View v) {
                // With an empty conInfo a click does nothing, not even the "choose screen" toast.
                if (conInfo.size() > 0) {
                    conCheckedList = getCheckedIp();
                    if (conCheckedList.size() > 0) {
                        builder.setMessage(getResources().getString(R.string.isreset));
                        builder.setPositiveButton(getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // The confirming action is on the negative button, labeled "yes". The
                        // positive button is labeled "no".
                        builder.setNegativeButton(getResources().getString(R.string.yes),

                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        ResetThread resetThread = new ResetThread();
                                        threadPool.execute(resetThread);
                                    }
                                });

                        builder.create().show();
                    } else {
                        Toast.makeText(getActivity(), R.string.chosescreen,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        lin_shutdown.setOnClickListener(new View.OnClickListener() {
            AlertDialog.Builder builderPoweroff = new AlertDialog.Builder(
                    getActivity());

            @Override
            public void onClick(View v) {
                conCheckedList = getCheckedIp();
                if (conCheckedList.size() > 0) {
                    builderPoweroff.setMessage(getResources().getString(R.string.isclose));
                    builderPoweroff.setTitle(getResources().getString(R.string.closetitle));
                    builderPoweroff.setNegativeButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    // After confirmation, shutdown goes through MyAsyncTask with
                                    // the argument "close".
                                    myAsyncTask = new MyAsyncTask();
                                    String str = "close";
                                    myAsyncTask.execute(str);

                                }
                            });
                    builderPoweroff.setPositiveButton(getResources().getString(R.string.no),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    builderPoweroff.create().show();
                } else {
                    Toast.makeText(getActivity(), R.string.chosescreen,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The popup spans the full width, is as tall as its content, and sits at the bottom. A
        // touch outside it dismisses it.
        popw_move = new PopupWindow(popw_view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popw_move.setOutsideTouchable(true);
        popw_move.showAtLocation(popw_view, Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The three choices build 6-byte frames that differ only in byte 1. Any other id leaves
        // sendData unchanged.
        if (checkedId == rb_shu192_640.getId()) {
            sendData = new byte[6];
            sendData[0] = 0x7d;
            sendData[1] = (byte) 0xa7;
            sendData[2] = 0x00;
            sendData[3] = 0x06;
            sendData[4] = 0x00;
            sendData[5] = 0x50;
        } else if (checkedId == rb_shu160_640.getId()) {

            sendData = new byte[6];
            sendData[0] = 0x7d;
            sendData[1] = (byte) 0xa9;
            sendData[2] = 0x00;
            sendData[3] = 0x06;
            sendData[4] = 0x00;
            sendData[5] = 0x50;
        } else if (checkedId == rb_heng768_160.getId()) {
            sendData = new byte[6];
            sendData[0] = 0x7d;
            sendData[1] = (byte) 0xa8;
            sendData[2] = 0x00;
            sendData[3] = 0x06;
            sendData[4] = 0x00;
            sendData[5] = 0x50;
        }
    }
}
