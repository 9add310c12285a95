/*
 * Lets the user pick connected screens, uploads project files to each one over FTP, and then tells
 * each screen over its play socket that publishing is done. Tapping the upload icon gives every
 * checked connection its project list, builds one progress row per connection, shows a progress
 * dialog and starts sendOrder. sendOrder and sendFile form a chain driven by callbacks: each file
 * upload runs on the thread pool, its completed() callback calls sendFile for the next file, and
 * after the last file a playlist XML is written and uploaded before SendOderRunnable sends the
 * finish command and moves on to the next IP. These threads share sendPosition, filePosition, the
 * ftpClient and playIOThread fields, and the static handler, which carries progress, finish and
 * failure messages back to the UI thread.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.ProgressAdapter;
import com.dalvofen.controller.adapter.ScreenGridAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.ProgressBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.fragment.FragmentMasterMg;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Besides handling the back and upload icons, it receives screen taps from the recycler view, and
 * acts as an ActionMode callback whose mode only clears the adapter selections when it ends.
 */
public class ChoseScreenUpActivity extends Activity implements
        View.OnClickListener,
        ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, ActionMode.Callback {
    /**
     * Screens the user picked, in tap order. onItemClick adds and removes entries, sendOrder walks
     * it through sendPosition, and onDestroy empties it.
     */
    public ArrayList<ConnectionInfo> conCheckedList;
    GridView gridv_chose_screen;
    ImageView img_back, img_up;
    private Intent it;
    /**
     * Read once from the "allProjectUpLoad" extra. It chooses between
     * FragmentMasterMg.gpAllProjectList and FileDocumentsActivity.plist, both when projects are
     * assigned and when Cancel deletes a file.
     */
    private boolean allUpload; //true:点击全部发布、false：点击发布
    private ScreenGridAdapter adapter;
    /**
     * The same Vector object as MyApplication.connectionInfoVector, so the check flags and project
     * lists set here are stored on the shared connection objects.
     */
    private Vector<ConnectionInfo> conInfo;
    /**
     * Login used by every FTP session opened in this class: file uploads, the playlist upload and
     * the deletion after Cancel.
     */
    public static final String PASSWORD = "ftpuser";
    public static final String USERNAME = "ftpuser";
    /**
     * Remote folder for project files. DelUoloadFaildProject builds the same path by joining the
     * separator and folder name itself rather than using this constant.
     */
    public static final String TARGET_DIRECTORY = File.separator + "rec_bmp";
    /**
     * 用于更新进度的Handler
     */
    public static MyHandler handler;
    /**
     * Message codes read by MyHandler. PROCESSING refreshes the progress list, FINISH_UPLOAD
     * closes the dialog, and FAILD_UPLOAD shows the failure toast.
     */
    public static final int FINISH_UPLOAD = 5;
    private static final int PROCESSING = 2;
    /**
     * Cached pool that runs each MyThread upload and each SendOderRunnable. Uploads still go one
     * at a time because each one is queued only from the previous completed() callback.
     */
    private ExecutorService threadPool;
    private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
    RecyclerView recyclerview_image;
    private int item_position = 0;
    private List<ProgressBean> proList;
    private ProgressAdapter progressAdapter;
    /**
     * Byte total of the progress row that onClick is building. It is reset for each connection,
     * and the failed() and aborted() callbacks set it back to zero.
     */
    private int totalSize = 0;
    private Dialog dialog;
    /**
     * Cleared by the Cancel button. While it is false, transferred() closes the FTP session
     * instead of reporting progress. onClick sets it to true before each run.
     */
    private boolean isRun = true;
    /**
     * Client of the file upload in progress. Each MyThread replaces it, and SendOderRunnable
     * closes it when a screen has no live socket.
     */
    private FTPClient ftpClient;
    private static final int FAILD_UPLOAD = 6;
    ActionMode actionMode;
    private PlayIOThread playIOThread;
    private SendOderRunnable sendOderRunnable = null;
    /**
     * Set right after sendFile is started for an IP, so it holds the IP the chain started most
     * recently. Cancel deletes the first project's file on that host.
     */
    private String failedIP;//上传失败的IP
    /**
     * Set to false when an upload thread starts and to true whenever SendOderRunnable finishes its
     * work for an IP.
     */
    private boolean isFinish = true;
    /**
     * Index of the current screen in conCheckedList and of the current file in its file list. Both
     * are -1 between runs and are increased before they are read.
     */
    private int sendPosition = -1;
    private int filePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the no-title feature are set before setContentView, because
        // window features must be requested before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_screen_up_activity);
        initView();
    }

    private void initView() {
        it = getIntent();
        allUpload = it.getBooleanExtra("allProjectUpLoad", false);
        // Each creation stores a new handler in the static field, and worker threads post to
        // whichever instance is there at the time.
        handler = new MyHandler();
        threadPool = Executors.newCachedThreadPool();
        conCheckedList = new ArrayList<ConnectionInfo>();

        img_up = (ImageView) findViewById(R.id.img_up);
        img_back = (ImageView) findViewById(R.id.img_back);
        gridv_chose_screen = (GridView) findViewById(R.id.gridv_chose_screen);
        // 连接的ip集合
        conInfo = MyApplication.connectionInfoVector;
        // Clears every shared connection's check flag, so no screen starts selected and the flags
        // agree with the empty conCheckedList.
        for (int i = 0; i < conInfo.size(); i++) {
            conInfo.get(i).setCheck(false);
        }
        // The grid and the recycler adapters both read conInfo, so a flag flipped in onItemClick
        // shows in both after a refresh.
        adapter = new ScreenGridAdapter(this, conInfo);
        gridv_chose_screen.setAdapter(adapter);
        img_back.setOnClickListener(this);
        img_up.setOnClickListener(this);
        //设置横向的list
        recyclerview_image = (RecyclerView) findViewById(R.id.recyclerview_image);
        LinearLayoutManager imageListManager = new LinearLayoutManager(this);
        imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_image.setLayoutManager(imageListManager);
        recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(this, conInfo);
        recyclerview_image.setAdapter(recycleViewImageAdapter);
        // Routes taps on the horizontal list to onItemClick and onItemLongClick.
        recyclerview_image.addOnItemTouchListener(new ItemTouchListenerAdapter(
                recyclerview_image, this));
        proList = new ArrayList<ProgressBean>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.img_up:
                // With no screen picked, only a toast is shown and nothing is uploaded.
                if (conCheckedList.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.Please_select_screen), 0).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.Start_uploading), 0).show();
                    int i;
                    // The counter i is declared outside the loop and is reused later by the loop
                    // that adds up file sizes.
                    for (i = 0; i < conCheckedList.size(); i++) {
                        if (allUpload) {   //全部项目
                            // Every checked connection gets a reference to the same project list,
                            // not a copy of it.
                            conCheckedList.get(i).setProjects(FragmentMasterMg.gpAllProjectList);
                        } else {        //单工程
                            conCheckedList.get(i).setProjects(
                                    FileDocumentsActivity.plist);
                        }
                    }
                    proList.clear();
                    // Rows are built from every checked connection that has a non-empty project
                    // list. Only the checked ones were just given lists, and the lists are cleared
                    // at the end of each run.
                    for (ConnectionInfo conif : conInfo) {
                        List<Project> listpro = conif.getProjects();
                        if (conif.isCheck() && listpro != null && listpro.size() > 0) {
                            ProgressBean pb = new ProgressBean();
                            pb.setConinfo(conif);
                            // Each connection's row starts from zero. For example, a project whose
                            // folder holds files of 100 and 250 bytes adds 350; subfolders are not
                            // counted.
                            totalSize = 0;
                            for (Project pro : listpro) {
                                // Keeps the path up to and including its last separator, so
                                // "/sd/proj/show.xml" becomes the folder "/sd/proj/".
                                String path = pro.getProsrc().substring(0, pro.getProsrc().lastIndexOf(File.separator) + 1); // 截取工程文件路径path
                                File send_file = new File(path);
                                if (send_file.exists() && send_file.isDirectory()) {
                                    File[] files = send_file.listFiles();
                                    for (i = 0; i < files.length; i++) {
                                        if (files[i].isFile()) {
                                            totalSize = (int) (totalSize + files[i].length());
                                        }
                                    }
                                }
                            }
                            Log.e("项目总长度", "TOTAL SIZE :" + totalSize);
                            pb.setTotalSize(totalSize);
                            pb.setCurrentSize(0);
                            proList.add(pb);
                        }
                    }

                    // The dialog lists one row per connection, backed by the same ProgressBean
                    // objects that transferred() updates from the upload thread.
                    AlertDialog.Builder bl = new AlertDialog.Builder(this);
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.dialog_progress, null);
                    ListView lv_projress = (ListView) view
                            .findViewById(R.id.lv_progress);
                    progressAdapter = new ProgressAdapter(this, proList);
                    lv_projress.setAdapter(progressAdapter);
                    bl.setView(view);

                    /**
                     * 1.Cancel:取消
                     * 2.OK:确定
                     */
                    bl.setNegativeButton(R.string.upload_cancle,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Stops progress reporting, so the running transfer
                                    // disconnects at its next transferred() callback. It also
                                    // posts the failure toast before dismissing the dialog.
                                    isRun = false;
                                    handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
                                    dialog.dismiss();
                                    Log.e("删除", "KK");
                                    //点击取消后，删除上传失败的工程文件
                                    DelUoloadFaildProject((allUpload ? FragmentMasterMg.gpAllProjectList : FileDocumentsActivity.plist).get(0), failedIP);
                                }
                            });

                    // OK only closes the dialog. The upload chain keeps running in the background.
                    bl.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog = bl.create();
                    // The dialog can't be closed by Back or by tapping outside it. Only its two
                    // buttons or a FINISH_UPLOAD message close it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // Reset before sendOrder and sendFile increment them, so the first IP and the
                    // first file sent are index 0.
                    sendPosition = -1;
                    filePosition = -1;
                    // Without this reset, a Cancel from an earlier run would make the first
                    // transferred() callback of this run disconnect.
                    isRun = true;
                    // The first screen's file list is gathered on the UI thread here. Later
                    // screens are reached from pool threads.
                    sendOrder(conCheckedList);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Sends to the checked screens one after another. sendPosition starts at -1 and is advanced
     * before use. The next IP is reached when SendOderRunnable gets a successful publish-over
     * reply or finds no socket. A failed reply stops the chain there, and FINISH_UPLOAD is then
     * not posted.
     */
    private void sendOrder(final List<ConnectionInfo> connectionInfos) {
        Log.d("as", "wifilist size : " + connectionInfos.size());
        // Moves to the next checked screen. On the first call of a run, -1 becomes 0.
        sendPosition++;
        // Past the last screen, the finish message is posted and each checked connection's project
        // list is set to null, so the next run's rows count only the lists assigned again.
        if (sendPosition >= connectionInfos.size()) {
            Log.w("sdsd", connectionInfos.size() + "lian连接数量" + sendPosition);
            handler.obtainMessage(FINISH_UPLOAD).sendToTarget();
            for (int i = 0; i < conCheckedList.size(); i++) {
                conCheckedList.get(i).setProjects(null);
            }
            return;
        }


        // The IP is used both for the FTP uploads and as the key that finds the screen's play
        // socket.
        final String ip = connectionInfos.get(sendPosition).getIp();


        final List<Project> projects = connectionInfos.get(sendPosition).getProjects();

        // 收集每个项目目录下要发送的文件
        final List<String> fileList = new ArrayList<String>();
        // Each project contributes every regular file of its directory, in the order listFiles
        // returns them. So every project directory must exist.
        for (int i = 0; i < projects.size(); i++) {
            Project pb = projects.get(i);
            // Folder of the project file, including its trailing separator. All regular files in
            // that folder are sent, not only the project file.
            String path = pb.getProsrc().substring(0, pb.getProsrc().lastIndexOf(File.separator) + 1);
            File file = new File(path);
            File[] projectFiles = file.listFiles();
            for (File projectFile : projectFiles) {
                if (projectFile.isFile()) {
                    Log.d("as", "File Path : " + projectFile.getPath());
                    fileList.add(projectFile.getPath());
                }
            }
        }
        // sendFile only queues work, so failedIP is set almost at once while the upload itself
        // runs on the pool.
        sendFile(ip, projects, fileList);
        failedIP = ip;
    }

    /**
     * Each call advances filePosition by one before reading it, so the list is walked from index
     * 0. The next call comes only from the previous upload's completed() callback, so files go one
     * at a time even though the pool has several threads. Past the last file, the playlist is
     * published, the finish command is queued and filePosition goes back to -1 for the next IP.
     */
    private void sendFile(final String ip, final List<Project> projects, final List<String> fileList) {
        filePosition++;
        Log.e("filePosition", filePosition + "值" + fileList.size());
        Log.w("as", "FILE SIZE : " + sendPosition);
        if (filePosition >= fileList.size()) {
            Log.e("FV", "进来了" + sendPosition);
            // Runs on the thread that called sendFile, which after the first file is the upload
            // thread inside completed(). The playlist is written and uploaded before the finish
            // command is queued.
            useMethod(projects, ip);
            //发送发布完成的命令给服务端
            sendOderRunnable = new SendOderRunnable(ip, projects);
            threadPool.execute(sendOderRunnable);
            // Reset so that the next screen's list is read from index 0 when sendFile runs again.
            filePosition = -1;
        } else {
            Log.e("FV", "没有进来" + sendPosition);
            // 向服务端发送文件
            myThread = new MyThread(ip, projects, fileList);
            threadPool.execute(myThread);

        }
    }

    /**
     * Holds the most recently queued upload thread.
     */
    private MyThread myThread;

    /**
     * Uploads one file. run() opens a new FTP session, logs in, enters TARGET_DIRECTORY and hands
     * off to sendProject. It extends Thread but is given to the pool, which calls run() on a pool
     * thread.
     */
    public class MyThread extends Thread {
        private String ip;
        private List<String> fileList;
        private List<Project> projeList;
        private ProgressBean pb;

        public MyThread(String ip, List<Project> projeList, List<String> fileList) {
            super();
            this.fileList = fileList;
            this.ip = ip;
            this.projeList = projeList;
            // Picks the progress row whose connection has this IP. If several rows match, the last
            // one wins.
            for (ProgressBean pb : proList) {
                if (pb.getConinfo().getIp().equals(ip)) {
                    this.pb = pb;
                }
            }

        }

        @Override
        public void run() {
            try {
                isFinish = false;
                playIOThread = null;
                // Replaces the shared field, and sendProject gets this same client as a parameter.
                ftpClient = new FTPClient();
                ftpClient.connect(ip);
                ftpClient.login(ChoseScreenUpActivity.USERNAME, ChoseScreenUpActivity.PASSWORD);
                ftpClient.changeDirectory(ChoseScreenUpActivity.TARGET_DIRECTORY);
                sendProject(ip, projeList, pb, ftpClient, fileList);

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // On a connect, login or directory error the session is closed if it is open,
                    // and the failure toast is posted. completed() is never reached, so no further
                    // sendFile call follows from here.
                    if (ftpClient.isConnected()) {
                        ftpClient.disconnect(true);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
            }
        }
    }

    private void sendProject(final String ip, final List<Project> projectList, final ProgressBean pb, final FTPClient ftpClient, final List<String> fileList) {
        // filePosition was increased by sendFile just before this upload was queued, so it points
        // at the file this thread is meant to send.
        String path = fileList.get(filePosition);
        try {
            Logger.d("as", "SEND PROJECT : " + path);
            File send_file = new File(path);
            // ftp4j runs the transfer inside this call on the calling thread, and reports on that
            // thread through the listener.
            ftpClient.upload(send_file, new FTPDataTransferListener() {
                @Override
                public void transferred(int arg0) {
                    Log.e("isexis", "33");
                    if (isRun) {
                        // arg0 is the count of bytes in this chunk. For example, three callbacks
                        // of 1024 bytes move a row from 0 to 3072, and MyHandler redraws the list
                        // after each one.
                        pb.setCurrentSize(pb.getCurrentSize() + arg0);
                        Logger.d("as", "发消息，修改进度" + pb.getCurrentSize());
                        handler.obtainMessage(PROCESSING).sendToTarget();
                    } else {
                        try {
                            // After Cancel, the session is forced closed, which ends the transfer.
                            ftpClient.disconnect(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void started() {

                }

                @Override
                public void failed() {
                    // A failed transfer closes the session and does not call sendFile, so no
                    // further files are sent for this run.
                    totalSize = 0;
                    try {
                        ftpClient.disconnect(true);
                    } catch (Exception e) {
                        Logger.e("zsqddd", "transferred exception : " + e.toString());
                    }
                }

                @Override
                public void completed() {
                    //完成后再发送下一个文件
                    sendFile(ip, projectList, fileList);

                    try {
                        ftpClient.disconnect(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void aborted() {
                    // An aborted transfer resets totalSize, asks ftp4j to abort the data transfer,
                    // and does not go on to the next file.
                    totalSize = 0;
                    try {
                        ftpClient.abortCurrentDataTransfer(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Errors thrown by upload itself, such as a missing local file, post the failure
            // toast.
            handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
        }
    }

    /**
     * 获取当前选中的ip
     */
    public List<ConnectionInfo> getCheckedIp() {
        // Builds a new list from conInfo in Vector order, whereas conCheckedList keeps tap order.
        List<ConnectionInfo> conList = new ArrayList<ConnectionInfo>();
        for (ConnectionInfo cif : conInfo) {
            if (cif.isCheck()) {
                conList.add(cif);
            }
        }
        return conList;
    }

    /**
     * 更新UI
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROCESSING:
                    // The rows hold ProgressBean objects that are changed on the upload thread,
                    // and this redraw reads their current sizes.
                    progressAdapter.notifyDataSetChanged();
                    break;
                case FINISH_UPLOAD:
                    // Closes the progress dialog and puts both indexes back to -1, as onClick does
                    // before a new run.
                    dialog.dismiss();
                    Toast.makeText(ChoseScreenUpActivity.this, getResources().getString(R.string.upload_finish), Toast.LENGTH_SHORT).show();
                    sendPosition = -1;
                    filePosition = -1;
                    break;

                case 30:
                    Toast.makeText(ChoseScreenUpActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    break;
                case FAILD_UPLOAD:              //上传失败
                    Toast.makeText(ChoseScreenUpActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the list is emptied. The check flags on the shared connection objects stay set
        // until initView clears them on the next creation.
        conCheckedList.clear();
    }


    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        // Stores the tapped index.
        item_position = position;
        //如果ActionMode不为空，切换选中状态
        if (actionMode != null) {
            toggleSelection(position);
        }

        // Flips the tapped screen's flag, so a second tap on the same screen unpicks it.
        if (conInfo.get(position).isCheck()) {
            conInfo.get(position).setCheck(false);
        } else {
            conInfo.get(position).setCheck(true);
        }

        // Keeps conCheckedList in step with the flag: a checked screen is added, and an unchecked
        // one is removed by object equality.
        if (conInfo.get(position).isCheck()) {
            conCheckedList.add(conInfo.get(position));
        } else {
            conCheckedList.remove(conInfo.get(position));
        }

        // Redraws the whole list so the flipped flag shows.
        recycleViewImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

    }

    private void toggleSelection(int position) {
        recycleViewImageAdapter.toggleSelection(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        //actionMode成功创建
        mode.getMenuInflater().inflate(R.menu.menu_am, menu);
        // Returning true lets the action mode start with the menu_am menu.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The mode is stored here rather than in onCreateActionMode. Returning false tells the
        // framework the menu was not changed.
        this.actionMode = mode;
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        recycleViewImageAdapter.clearSelections(); // 关闭actionMode后取消所有选中效果
        actionMode = null;
    }


    /*
    * 当上传失败后删除这个IP已经上传失败的工程文件
    * */
    private void DelUoloadFaildProject(final Project pb, final String ip) {
        //开启异步
        new Thread() {
            @Override
            public void run() {
                // Uses its own client, separate from the shared ftpClient field, so it doesn't
                // interfere with an upload thread that may still be running.
                FTPClient ftpClient = new FTPClient();
                try {
                    ftpClient.connect(ip);
                    ftpClient.login(USERNAME, PASSWORD);
                    ftpClient.changeDirectory(TARGET_DIRECTORY);
                    Log.e("进入这里了", "ccProNamelName   " + MD5.getMD5(pb.getProname()) + "xmlname" + pb.getProsrc().substring(pb.getProsrc().lastIndexOf("/") + 1));
                    // Takes the text after the last "/", so "/sd/proj/show.xml" gives "show.xml".
                    // That is the name deleted under rec_bmp.
                    String xmlname = pb.getProsrc().substring(pb.getProsrc().lastIndexOf("/") + 1); // 截取工程文件名
                    //删除已上传的工程文件
                    ftpClient.deleteFile(File.separator + "rec_bmp" + File.separator + xmlname);
                    Log.e("进入这里了", "BBBxmlName   " + xmlname);
                } catch (FTPException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FTPIllegalReplyException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the session after success and after any caught error alike.
                    try {
                        if (ftpClient.isConnected()) {
                            ftpClient.disconnect(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The anonymous Thread was created without a Runnable target, so Thread.run() here
                // does nothing.
                super.run();
            }
        }.start();

    }


    /**
     * Runs after a screen's files and playlist are sent. It sends the image publish-over command
     * on that screen's play socket and decides whether to start the next screen.
     */
    private class SendOderRunnable implements Runnable {
        String ip = null;
        List<Project> projectList = null;

        public SendOderRunnable(String ip, List<Project> projeList) {
            this.ip = ip;
            this.projectList = projeList;
        }

        @Override
        public void run() {

            try {
                // Looks up the play socket that PlaySocketService keeps for this IP. A missing
                // entry is treated like a closed socket.
                final Socket socket = PlaySocketService.getSocketMap().get(ip);
                if (socket != null && socket.isConnected()) {
                    // Stored in the shared field, which MyThread clears when the next upload
                    // starts.
                    playIOThread = PlaySocketService.getIOThread(socket);
                    boolean result = PlayOptionsService
                            .getImagePublishOver(playIOThread, (byte) 0x04);
                    if (!result) {
                        // Closing the socket on a failed reply means a later lookup for this IP
                        // finds a socket that is no longer connected.
                        socket.close();
                        isFinish = true;
                        Logger.d("as", "项目发布完成命令发送失败");
                    } else {
                        isFinish = true;
                        Logger.d("as", "项目发布完成命令发送成功");
                        //发送命令后，再进行下一个IP的发送操作
                        sendOrder(conCheckedList);
                    }
                } else { // 连接失败则将ftp关闭
                    // There is no live socket for this IP. The FTP client from the last file is
                    // closed, and the next IP is started.
                    isFinish = true;
                    // Closes the last file's FTP client if it is still connected, then starts the
                    // next screen.
                    if (ftpClient != null && ftpClient.isConnected()) {
                        ftpClient.disconnect(true);
                    }
                    sendOrder(conCheckedList);
                }

            } catch (Exception e) {
                // Any exception, including one from the socket command, is treated like a missing
                // socket: the next screen is started.
                isFinish = true;
                sendOrder(conCheckedList);
            }
        }

    }

    /**
     * Synchronized on the activity. saveGroup must run first, because publishGroup uploads the
     * playlist.xml that it writes.
     */
    private synchronized void useMethod(List<Project> projeList, String ip) {
        saveGroup(projeList);
        publishGroup(ip);
    }

    private GroupList groupList;

    public void saveGroup(List<Project> list) {
        try {
            // Every screen gets a playlist with this fixed name.
            String groupName = "playlist";
            if (list != null && list.size() > 0) {
                List<String> nameList = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    Project project = (Project) list.get(i).clone();
                    if (project.getGroupName() != null) {
                        nameList.clear();
                        nameList.add(project.getGroupName());
                    } else {
                        Logger.e("zsq", "没有分组项目名字");
                    }
                }

            }
            // A new GroupList is built for each call and replaces the field, so it always reflects
            // the projects of the screen being finished.
            groupList = new GroupList();
            groupList
                    .setPalyListName(groupName);
            List<PlayListElement> elementList = new ArrayList<PlayListElement>();
            // A null list makes this loop throw, and the outer catch swallows the error, so no XML
            // is written for that call.
            for (int i = 0; i < list.size(); i++) {
                PlayListElement playListElement = new PlayListElement();
                Project project = (Project) list.get(i).clone();
                // Entries are numbered "0", "1", … in project order.
                playListElement.setPlayListIndex(i + "");
                String src = project.getProsrc();
                // Only the file name is stored, for example "show.xml" from "/sd/proj/show.xml",
                // since the files were uploaded into one remote folder.
                String srcString = src.substring(
                        src.lastIndexOf(File.separator) + 1, src.length());
                playListElement
                        .setFilePath(srcString);
                elementList.add(playListElement);

            }
            groupList.setElementList(elementList);
            // The same local file is reused for every screen and is rewritten each time.
            String path = MyApplication.GROUP_PATH + "playlist.xml";
            try {
                File xmlFile = new File(path);
                if (!xmlFile.exists()) {
                    xmlFile.createNewFile();
                }
                // FileOutputStream replaces any content already in the file before the new XML is
                // built.
                OutputStream outputStream = new FileOutputStream(xmlFile);
                PullBuildXMLService PullBuildXMLService = new PullBuildXMLService();
                PullBuildXMLService.buildGroupXML(groupList, outputStream);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void publishGroup(String ip) {
        Logger.d("zsq", "分组项目发布线程running");
        // A separate client from the file uploads. It is used only for the playlist upload to
        // manager_xmls.
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.connect(ip);
            Logger.d("zsq", "connect ");
            ftpClient.login(USERNAME, PASSWORD);
            String path = File.separator + "manager_xmls";
            ftpClient.changeDirectory(path);
            String localPath = MyApplication.GROUP_PATH + "playlist.xml";
            Logger.d("zsq", "path = " + localPath);
            File file = new File(localPath);
            // If playlist.xml is missing, the upload is skipped, but the group publish-over
            // command is still sent.
            if (file.exists() && file.isFile()) {
                ftpClient.upload(file);
            }

            final Socket socket = PlaySocketService.getSocketMap().get(ip);
            if (socket != null && socket.isConnected()) {
                final PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);
                // Tells the screen that the group playlist is published, using the same IO thread
                // lookup as SendOderRunnable.
                boolean result = PlayOptionsService.getGroupPublishOver(playIOThread, (byte) 0x04);
                if (!result) {
                    socket.close();
                    if (ftpClient.isConnected()) {
                        ftpClient.disconnect(true);
                    }
                    Logger.d("zsq", "群组播放完成命令发送失败");
                } else {
                    Logger.d("zsq", "群组播放完成命令发送成功");
                }
            } else {
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect(true);
                }
                Logger.d("zsq", "sokect is closed");
            }
            // Closes the session on the success path. disconnect is called only while the client
            // is still connected.
            if (ftpClient.isConnected()) {
                ftpClient.disconnect(true);
            }
        } catch (Exception e) {
            // Any connect, login, upload or socket error is logged, and the session is closed if
            // it is open. The caller goes on to queue SendOderRunnable either way.
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            Logger.d("zsq", "publishGroup exception 2222: " + e.toString());
        }
    }
}
