package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ADScreenOptionsGridViewAdapter;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.LocalProjectListAdapter;
import com.dalvofen.controller.adapter.ScreenopGridAdapte;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.DomXML;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Screen-operation page. It handles menu, brightness and colour settings, connection selection,
 * and project groups. handler, projectList, conCheckedList and ftpClient are static and shared by
 * all instances.
 */
@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, ActionMode.Callback, AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

    private ImageView img_leftMenu;
    private TextView txt_chose;
    private boolean isMoreCheck;
    private ScreenopGridAdapte mAdapter;
    private LinearLayout ll_menu;
    private boolean fragmentfinish;
    public static MyHandler handler;
    private ImageView ib_more;
    private FrameLayout fl_more;
    private int whichArrayShow = 0;

    private int isopen;
    private List<String> nameList;
    private List<Integer> strList;
    private ADScreenOptionsGridViewAdapter adsCreenOptionsGridViewAdapter;
    private ImageView ll_refresh;
    public static LocalProjectListAdapter localProjectListAdapter;
    public static List<Project> projectList;
    private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
    private List<String> pathList;
    private List<Project> groupsList;
    private PopupWindow popupWindow;
    private EditText et_addgroup;
    private DalvofenMainActivity activity;
    private int whichMenu;
    public static List<ConnectionInfo> conCheckedList;
    private Vector<ConnectionInfo> conInfo;
    private SeekBar sb_brightness;
    private SeekBar sb_r;
    private SeekBar sb_g;
    private SeekBar sb_b;
    private ScreenBrightnessAsyncTask screenBrightnessAsyncTask;
    private ScreenBrightnessAsyncTask brightness;
    Dialog dialog;
    private EditText et_x;
    private EditText et_y;
    private Button bt_yes;
    private Button bt_no;
    private Button bt_fuwei;
    private int num;
    private Runnable runnable;
    private Button bt_yescon;
    private Button bt_canclecon;
    private boolean isFinish;
    private byte[] sendData;
    private String OrderType;
    private SendOrderThread sendOrderThread;
    private Button bt_fanhui;
    private PopupWindow popw_move;
    public static FTPClient ftpClient;

    /**
     * 拿到当前连接WiFi的信息，SSID为空时返回null
     */
    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Logger.d("as", "断网时候 wifi信息" + wifiInfo);
        // Returns the full WifiInfo text, not only the SSID, when an SSID is reported, and null
        // otherwise.
        if (wifiInfo.getSSID() != null && !"".equals(wifiInfo.getSSID())) {
            return wifiInfo.toString();
        } else {
            return null;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Clears the flags on every row, so at most one row is marked as long-clicked.
        for (Project project : projectList) {
            project.setLongClick(false);
            project.setClick(false);
        }
        Project project = projectList.get(position);
        // The unknown group and the classic project are never marked.
        if (!(project.getProname().equals(getResources().getString(R.string.unknow_group))) && !(project.getProname().equals(getResources().getString(R.string.project_classic)))) {
            project.setLongClick(true);
        }
        localProjectListAdapter.notifyDataSetChanged();
        Logger.d("FragmentScreenOp", "onItemLongClick");
        // Returning true consumes the event, so no ordinary item click follows.
        return true;
    }

    /**
     * 将每个分组后面的项目归入该分组的子列表
     *
     * @param datas 要整理的列表
     */
    public static void saveProjectList(List<Project> datas) {
        List<Project> list = new ArrayList<Project>();
        Project project = null;
        // x and y differ only after the first group row has been passed, so the first group row
        // never flushes into a group.
        int x = 0, y = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (i != (datas.size() - 1)) {
                if (datas.get(i).isGroup()) {
                    // 第一个分组之前没有上一个分组可以填充
                    if (x != y) {
                        if (list.size() > 0) {
                            // Open 0 means the group's datas have not been filled yet; the first
                            // fill appends and sets open to 1. Later calls clear before adding, so
                            // running this again on the same list does not duplicate members.
                            if (project.getOpen() == 0) {
                                project.getDatas().addAll(list);
                                project.setOpen(1);
                            } else {
                                project.getDatas().clear();
                                project.getDatas().addAll(list);
                            }
                        } else {
                            // A group with no members left behind it gets its old datas cleared,
                            // but only when it had been filled before.
                            if (project.getOpen() == 1) {
                                project.getDatas().clear();
                            }
                        }
                        list = new ArrayList<Project>();
                    } else {
                        list = new ArrayList<Project>();
                    }
                    x = y;
                    y++;
                    project = datas.get(i);
                } else {
                    list.add(datas.get(i));
                }
            } else {
                // For the last row, a trailing group only flushes the members gathered for the
                // previous group; the trailing group itself receives nothing.
                if (datas.get(i).isGroup()) {
                    if (list.size() > 0) {
                        if (project.getOpen() == 0) {
                            project.getDatas().addAll(list);
                            project.setOpen(1);
                        } else {
                            project.getDatas().clear();
                            project.getDatas().addAll(list);
                        }
                    }
                } else {
                    // A trailing member row is added first, so it is flushed together with the
                    // rest of its group.
                    list.add(datas.get(i));
                    if (list.size() > 0) {
                        if (project.getOpen() == 0) {
                            project.getDatas().addAll(list);
                            project.setOpen(1);
                        } else {
                            project.getDatas().clear();
                            project.getDatas().addAll(list);
                        }
                    }
                }
            }

        }
    }

    /**
     * 递归删除文件或目录
     */
    public static void del(String filePath) {
        File file = new File(filePath);
        // A path that does not exist is ignored. Delete results are not checked, so a failed
        // delete passes silently.
        if (file.exists() && file.isDirectory()) {
            if (file.listFiles().length == 0) {
                file.delete();
            } else {
                File delFile[] = file.listFiles();
                int i = file.listFiles().length;
                for (int j = 0; j < i; j++) {
                    if (delFile[j].isDirectory()) {
                        // The recursive call already removes the subdirectory, so the delete that
                        // follows just returns false for it.
                        del(delFile[j].getAbsolutePath());
                    }
                    delFile[j].delete();
                }
                file.delete();
            }
        } else if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("FragmentScreenOp", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d("FragmentScreenOp", "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        fragmentfinish = true;
        // conInfo is the same object as MyApplication.connectionInfoVector, so clearing either one
        // empties both.
        conInfo = MyApplication.connectionInfoVector;
        // The checked connections are captured before the lists are cleared below.
        conCheckedList = getCheckedIp();
        ll_menu.setVisibility(View.GONE);
        MyApplication.connectionInfoVector.clear();
        conInfo.clear();
        recycleViewImageAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        // Each call starts a new thread, so quick repeated resumes or refreshes can run the
        // runnable concurrently.
        new Thread(runnable).start();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_yes:
                // isFinish blocks repeated submits while a request is in progress. Every
                // validation exit resets it so the user can try again.
                if (isFinish == false) {
                    isFinish = true;
                    // Layout: [0] brightness, [1..3] red, green and blue, [4] x, [5] y.
                    int datas[] = new int[6];
                    datas[0] = sb_brightness.getProgress();
                    datas[1] = sb_r.getProgress();
                    datas[2] = sb_g.getProgress();
                    datas[3] = sb_b.getProgress();
                    String a = et_x.getText().toString();
                    if (a != null && !(a.equals(""))) {
                        a = a.replaceAll(" ", "").replaceAll(" ", "");
                        if (a.equals("")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.checkwedth), 0).show();
                            isFinish = false;
                            break;
                        }
                        datas[4] = Integer.parseInt(a);
                        //et_y
                        String b = et_y.getText().toString();
                        if (b != null && !(b.equals(""))) {
                            b = b.replaceAll(" ", "");
                            b = b.replaceAll(" ", "");
                            if (b.equals("")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.checkheight), 0).show();
                                isFinish = false;
                                break;
                            }
                            datas[5] = Integer.parseInt(b);
                            // x is capped at 1024 and y at 768. An empty x or y field aborts with
                            // no message.
                            if (datas[4] > 1024 || datas[5] > 768) {
                                isFinish = false;
                                Toast.makeText(getActivity(), getResources().getString(R.string.checksetlenght), 0).show();
                                break;
                            }
                        } else {
                            isFinish = false;
                            break;
                        }
                    } else {
                        isFinish = false;
                        break;
                    }
                    Log.d("bo", "screenBrightnessAsyncTask.execute :" + isFinish);
                    num = 2;
                    screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
                    screenBrightnessAsyncTask.execute(datas);
                }
                break;
            case R.id.bt_no:
                fl_more.setVisibility(View.GONE);
                break;
            case R.id.bt_fuwei:
                Toast.makeText(getActivity(), "BB", 0).show();
                // Restores defaults: all four sliders at 255, x at 0 and y at 52.
                sb_brightness.setProgress(255);
                sb_r.setProgress(255);
                sb_g.setProgress(255);
                sb_b.setProgress(255);
                et_x.setText("0");
                et_y.setText("52");
                sb_brightness.setBackgroundColor(Color.rgb(255, 255, 255));
                break;
            case R.id.img_leftMenu:// 左侧划出菜单
                DalvofenMainActivity.drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.txt_chose:
                // The label text is the selection-mode state. Showing "chose" means selection mode
                // is off.
                if (txt_chose.getText().toString().trim().equals(getResources().getString(R.string.chose))) {
                    showPopupWindow();
                    isMoreCheck = true;
                    txt_chose.setText(getResources().getString(R.string.cancle));
                } else {
                    popw_move.dismiss();
                    isMoreCheck = false;
                    txt_chose.setText(getResources().getString(R.string.chose));
                    // Leaving selection mode clears every check flag, so no stale selection stays
                    // behind.
                    for (int i = 0; i < conInfo.size(); i++) {
                        conInfo.get(i).setCheck(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.ib_more:
                String[] strname;
                // isopen 0 means the menu is closed. whichArrayShow 2 means it shows the menu_left
                // entries, and a press in that state closes it.
                if (isopen == 0) {
                    isopen = 1;
                    strname = getResources().getStringArray(R.array.menu_left);
                    // Icons and menu_left names are paired by index, so menu_left needs at least
                    // six entries.
                    int[] id = new int[]{R.drawable.upload_project, R.drawable.brightness, R.drawable.screenclose, R.drawable.restart, R.drawable.clear, R.drawable.rename};
                    nameList.clear();
                    strList.clear();
                    for (int i = 0; i < id.length; i++) {
                        strList.add(id[i]);
                        nameList.add(strname[i]);
                    }
                    adsCreenOptionsGridViewAdapter.notifyDataSetChanged();
                    ll_menu.setVisibility(View.VISIBLE);
                    whichArrayShow = 2;
                    whichMenu = whichArrayShow;
                } else {
                    if (whichArrayShow == 1) {
                        whichArrayShow = 2;
                        whichMenu = whichArrayShow;
                        strname = getResources().getStringArray(R.array.menu_left);
                        int[] id = new int[]{R.drawable.upload_project, R.drawable.brightness, R.drawable.screenclose, R.drawable.restart, R.drawable.clear, R.drawable.rename};
                        nameList.clear();
                        strList.clear();
                        for (int i = 0; i < id.length; i++) {
                            strList.add(id[i]);
                            nameList.add(strname[i]);
                        }
                        adsCreenOptionsGridViewAdapter.notifyDataSetChanged();
                    } else if (whichArrayShow == 2) {
                        isopen = 0;
                        whichArrayShow = 0;
                        whichMenu = whichArrayShow;
                        ll_menu.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ll_refresh:
                MyApplication.connectionInfoVector.clear();
                conInfo.clear();
                recycleViewImageAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                new Thread(runnable).start();
                break;
            case R.id.tv_addgroup:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View layout1 = inflater.inflate(R.layout.dialog_addgroup, null);
                et_addgroup = (EditText) layout1.findViewById(R.id.tv_groupname);
                builder1.setView(layout1);
                // The positive button carries the "no" label and only hides the keyboard. The
                // negative button carries "save" and creates the group.
                builder1.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                         int which) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.dismiss();
                    }
                });
                builder1.setNegativeButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                         int which) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        Logger.d("luochao", projectList.size() + "     111");
                        String proName = et_addgroup.getText().toString();
                        boolean tag = true;
                        // Names are compared exactly against existing groups. A match shows a
                        // toast and stops the save.
                        for (Project pro : groupsList) {
                            if (pro.getProname().equals(proName)) {
                                tag = false;
                                Toast.makeText(getActivity(), getResources().getString(R.string.morename), 0).show();
                            }
                        }
                        if (tag) {
                            List<Project> projects = new ArrayList<Project>();
                            Project project = new Project();
                            project.setGroup(true);
                            project.setProname(proName);
                            project.setDatas(projects);
                            // The new group is appended at the end of projectList, so
                            // saveProjectList gives it no members until rows follow it.
                            projectList.add(project);
                            saveProjectList(projectList);
                            localProjectListAdapter.notifyDataSetChanged();
                            groupsList.add(project);
                        }
                        dialog.dismiss();
                    }
                });
                builder1.create().show();
                break;
            case R.id.tv_addproject:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater2 = LayoutInflater.from(getActivity());
                View layout2 = inflater2.inflate(R.layout.dialog_choosetype, null);
                builder2.setView(layout2);
                builder2.setPositiveButton(getResources().getString(R.string.picture), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                 int which) {
                                // External storage is scanned first, and the picker opens only
                                // from the scan callback, so newly added media can appear in it.
                                MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intentAlbum.setType("image/*");
                                        // Request code 3 is shared by the picture and video
                                        // pickers. The result handler must tell them apart by the
                                        // returned data.
                                        startActivityForResult(intentAlbum, 3);
                                    }
                                });
                            }
                        });
                builder2.setNegativeButton(getResources().getString(R.string.vedio), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                         int which) {
                        MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, new String[]{"video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intentAlbum.setType("video/*");
                                startActivityForResult(intentAlbum, 3);
                            }
                        });
                    }
                });
                builder2.create().show();


                break;
            case R.id.bt_yescon:
                OrderType = "yescon";
                sendOrderThread = new SendOrderThread(sendData);
                sendOrderThread.start();
                break;
            case R.id.bt_canclecon:
                byte[] sdData = {0x7D, (byte) 0xB1, 0x00, 0x06, 0x00, 0x50};
                OrderType = "canclecon";
                sendOrderThread = new SendOrderThread(sdData);
                sendOrderThread.start();
                break;
            case R.id.bt_fanhui:
                fl_more.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * 刷新项目列表
     */
    public void refreshProject() {
        // Collects the source paths of projects already inside a group. A found XML path outside
        // this set is reported as a new project.
        final List<String> xmlPathList = new ArrayList<>();
        for (Project project : projectList) {
            if (project.isGroup()) {
                for (Project pro : project.getDatas()) {
                    xmlPathList.add(pro.getProsrc());
                }
            }
        }
        // Only xmlPathList, built above on the calling thread, is read here. New projects are
        // posted to the handler with what 34, so projectList is changed on the handler's thread
        // and not on this one.
        new Thread() {
            public void run() {
                List<String> pathList = getXMLPath();
                if (pathList != null) {
                    for (String path : pathList) {
                        Logger.d("FragmentScreenOp", "开始对比");
                        if (!xmlPathList.contains(path)) {
                            DomXML xml = new DomXML();
                            List<ImageProject> imagePro = xml
                                    .parserXmlForPjc(path);
                            Project project = new Project();
                            // Takes the name and music from the first parsed entry, so every
                            // parsed file needs at least one entry.
                            String name = imagePro.get(0).getProjectName();
                            project.setProname(name);
                            project.setProsrc(path);
                            if (imagePro.get(0).getMusicName() != null) {
                                project.setMusicName(imagePro.get(0)
                                        .getMusicName());
                            }
                            handler.obtainMessage(34, project).sendToTarget();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 发布结束命令
     *
     * @param projeList 组列表
     * @param ip    ip地址
     * @throws Exception
     */
    private void sendFinished(List<Project> projeList, String ip) throws Exception {
        Logger.d("FragmentScreenOp", "sendFinished");

        // Sockets are looked up per ip. A missing or unconnected socket skips publishing and only
        // drops the FTP session.
        Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
        if (socket != null && socket.isConnected()) {
            boolean result = PlayOptionsService.getImagePublishOver(
                    PlaySocketService.getIOThread(socket),
                    (byte) 4);
            if (result) {
                Logger.d("FragmentScreenOp", "项目发布完成命令发送成功");
                useMethod(projeList, ip);
            } else {
                Logger.d("FragmentScreenOp", "sendFinished   !result");
                // On a failed finish command the socket is closed and the shared static ftpClient
                // is disconnected with a QUIT, so later uploads must reconnect.
                socket.close();
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect(true);
                }
                Logger.d("FragmentScreenOp", "项目发布完成命令发送失败");
            }
        } else {
            Logger.d("FragmentScreenOp", "sendFinished   socket");
            if (ftpClient.isConnected()) {
                ftpClient.disconnect(true);
            }
            Logger.d("FragmentScreenOp", "sokect is closed");
        }
    }

    /**
     * 保存分组并发布到指定ip
     *
     * @param proList 要保存的工程文件列表
     * @param ip    ip地址
     */
    private synchronized void useMethod(List<Project> proList, String ip) {
        Logger.d("FragmentScreenOp", "进入useMethod");
        saveGroup(proList);
        publishGroup(ip);
    }
}
