/*
 * Lists the playlist projects stored on a controller's FTP server and lets the user download,
 * delete or publish them. When the view is created, initview starts downloadthread, which copies
 * the server's project XML files from rec_bmp into the local PLAYLIST_PATH folder and then posts
 * DOWNLOADXML. downloadHandle parses those files into playxmlbeans, fills the list and deletes the
 * local copies. An UPLOADPLAYLIST message supplies the selected positions, which are kept in pList
 * and written to a local playlist.xml by saveGroup. The download, delete and publish buttons each
 * run their FTP work on a new thread and report back to the UI through the static dHandle, using
 * the message codes declared at the top.
 */
package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.DownloadProgressAdapter;
import com.dalvofen.controller.adapter.PlayListAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.DownloadProgressBean;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.Playxmlbean;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.DomXML;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class Fragmen_project_playlist extends Fragment implements View.OnClickListener {
    /**
     * Message codes handled by downloadHandle. DOWNLOADXML is posted when downloadthread ends,
     * whether or not its transfers succeeded.
     */
    private static final int 	DOWNLOADXML=1;
    /**
     * Public, so senders outside this class can use it. The handler casts msg.obj to a List of
     * Integer indices into playxmlbeans.
     */
    public static final int 	UPLOADPLAYLIST=2;
    private static final int 	DOWNLOADMP5=4;
    private static final int 	DELETESUCESS=5;
    private static final int 	PLAYVEDIOSUCESS=6;
    /**
     * START and PROGRESS come from the listener of the video download. START opens the progress
     * dialog over dplist, and PROGRESS refreshes it.
     */
    private static final int    START=7;
    private static final int    PROGRESS=8;
    private TextView            tv_title;
    private Button              bt_back;
    /**
     * Built by saveGroup from the selected projects and serialized to playlist.xml.
     */
    private GroupList			groupList;
    private Button              bt_downloadvedio,bt_playlistvedio,bt_deletevedio,bt_refresh;
    private ListView		    lv_playlist;
    private TextView		    tv_playlist;
    private PlayListAdapter     listAdapter;
    /**
     * playxmlbeans holds one parsed bean per server XML file, in the order the local folder listed
     * them, and list positions index into it. playlist holds the subset chosen by the last
     * UPLOADPLAYLIST message.
     */
    private List<Playxmlbean> 	playxmlbeans=null,playlist=null;
    private Playxmlbean 		pb=null,pb2=null;
    /**
     * Indices into playxmlbeans for the current selection. It stays empty until an UPLOADPLAYLIST
     * message replaces it, so the download and delete buttons act on whatever selection was posted
     * last.
     */
    private List<Integer>       pList=null;
    private ProgressDialog 		progressDialog=null,downloadprogress=null;
    /**
     * Static, so background threads post to whichever handler onCreateView created most recently,
     * including threads started by an earlier instance of this fragment.
     */
    public static	 downloadHandle dHandle;
    /**
     * Parallel lists: entry j of vediostrList, mp4nameList and xmlfileList describes the same
     * selected project (video file, project name, XML file). deletemp4list and deletexmllist pair
     * up the same way.
     */
    private List<String>	    vediostrList,mp4nameList,xmlfileList,deletemp4list,deletexmllist;
    private downloadthread 		Dthread;
    private DownloadProgressAdapter downloadAdapter;
    /**
     * Rows of the download progress dialog. In this code the single db bean is the only thing ever
     * added.
     */
    private List<DownloadProgressBean>   dplist;
    /**
     * One shared progress bean. The download loop sets its total size and name, and the transfer
     * listener adds each chunk's byte count to its current size.
     */
    private DownloadProgressBean  db;
    private ProgressBar         mPbLoad=null;
    /**
     * isFinish blocks a second publish while one is running; it goes back to false when the
     * publish ends.
     */
    private boolean             isRun=true,isFinish=false;
    /**
     * Supplies the server IP for every FTP and socket call and the controller name shown in the
     * header.
     */
    private ConnectionInfo conifo;
    public Fragmen_project_playlist(){
    }
    /**
     * Used by the refresh and delete paths, which pass on the same connection so that the new
     * instance talks to the same controller.
     */
    public Fragmen_project_playlist(ConnectionInfo info){
        this.conifo=info;
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onClick(View v) {
        // The navigation cases swap the fragment inside linearLayout_uploadTo_led.
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state.
        switch (v.getId()) {
            case R.id.bt_back:
                FragmentUploadProject   fragment=new FragmentUploadProject();
                getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).commitAllowingStateLoss();
                break;
            // Refreshing replaces this fragment with a fresh instance, whose onCreateView clears
            // the local folder and fetches the XML list again.
            case R.id.btn_refreshplaylist:
                Fragmen_project_playlist fragen2=new Fragmen_project_playlist(conifo);
                getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led,fragen2).commitAllowingStateLoss();
                break;
            case R.id.btn_downloadvedio:
                // Rebuilds the three parallel lists from pList, so the size check below counts the
                // projects selected now. Only a selection of exactly one passes.
                saveVediolist();
               if(vediostrList.size()>1){
                   Toast.makeText(getActivity(),"只能选择单个项目下载",Toast.LENGTH_LONG).show();
               }else if(vediostrList.size()<1){
                   Toast.makeText(getActivity(),"请选择项目",Toast.LENGTH_LONG).show();
               }else{
                   // Reset before each download. The cancel button of the progress dialog sets
                   // isRun to false, and the next transferred callback then aborts the transfer.
                   isRun=true;
                   Thread thread=new Thread(){
                       @Override
                       public void run() {
                           FTPClient ftpClient=new FTPClient();
                           try {
                               ftpClient.connect(conifo.getIp());
                               // 连接成功后登录
                               ftpClient.login("ftpuser", "ftpuser");
                               ftpClient.setCharset("UTF-8");
                               // 这里是文件目录下的xx/xxx,斜线一定是这个斜线"/"而不是反斜杠
                               ftpClient.changeDirectory(File.separator+"rec_bmp");
                               // The listing is only checked for null. The selected file names
                               // come from the parsed XML, not from this array.
                               FTPFile[] ftpFiles=ftpClient.list();

                               if(ftpFiles!=null){
                                   String vedioname=null,testString;
                                   File downloadmp4File = null;
                                   for(int j=0;j<vediostrList.size();j++){
                                       Log.d("as",""+vediostrList.size());
                                       vedioname=vediostrList.get(j);
                                       // The local folder is named after the video file's text
                                       // before its first dot. For example, "clip.mp4" gives
                                       // XCOLUND_DATA/clip/.
                                       testString=vedioname.split("[.]")[0];
                                       File dataDir=new File(MyApplication.XCOLUND_DATA);
                                       File createFile=new File(MyApplication.XCOLUND_DATA+File.separator+testString);
                                       String mp4name=mp4nameList.get(j);
                                       String xmlname=xmlfileList.get(j);
                                       downloadmp4File=new File(MyApplication.XCOLUND_DATA+File.separator+testString+File.separator+vedioname);
                                       File downloadxmlFile=new File(MyApplication.XCOLUND_DATA+File.separator+testString+File.separator+xmlname);
                                       // Canonical-path checks keep names taken from the server's
                                       // XML inside the data folder. A name that resolves outside
                                       // these folders, or to the project folder itself, stops the
                                       // whole download with an IOException, which the catch below
                                       // swallows.
                                       if(!isInsideDir(dataDir, createFile) || !isInsideDir(createFile, downloadmp4File)
                                               || !isInsideDir(createFile, downloadxmlFile)){
                                           throw new IOException("invalid file name: " + vedioname);
                                       }
                                       if(!createFile.exists()){
                                           createFile.mkdirs();  //建立相关空文件夹
                                       }
                                       // The project's XML is fetched before its video, into the
                                       // same folder.
                                       ftpClient.download(xmlname, downloadxmlFile);
                                       // The size reported by the server becomes the progress
                                       // total. With one selected project, the loop fills db once
                                       // and adds it to dplist once.
                                       long vediosize=ftpClient.fileSize(vedioname);
                                       Log.d("as",mp4name+" : "+vediosize);
                                       db.setTotalsize(vediosize);
                                       db.setCurrentsize(0);
                                       db.setProjectnname(mp4name);
                                       dplist.add(db);

                                   }
                                   // After the loop, vedioname and downloadmp4File still hold the
                                   // last (here the only) selected project. This blocking call
                                   // fetches that single video while the listener reports
                                   // progress.
                                   ftpClient.download(vedioname, downloadmp4File, new FTPDataTransferListener() {
                                       @Override
                                       public void transferred(int arg0) {
                                           Log.d("bs",""+arg0);
                                           // The abort is requested from inside the listener once
                                           // the dialog's cancel button has cleared isRun. The
                                           // chunk that triggered the check is still counted
                                           // below.
                                           if(!isRun){
                                               try {
                                                   ftpClient.abortCurrentDataTransfer(false);
                                               } catch (Exception e) {}
                                           }
                                           // Each callback adds the chunk size, so currentsize
                                           // grows toward the total set above. The handler only
                                           // redraws the adapter.
                                           db.setCurrentsize(db.getCurrentsize()+arg0);
                                           dHandle.obtainMessage(PROGRESS).sendToTarget();
                                       }
                                       @Override
                                       public void started() {
                                           dHandle.obtainMessage(START).sendToTarget();
                                       }
                                       @Override
                                       public void failed() {
                                           // Closing the connection here is best effort. The
                                           // finally block below also disconnects if the client is
                                           // still connected.
                                           Log.d("as","failed");
                                           try {
                                               ftpClient.disconnect(true);
                                           } catch (Exception e) {}//报错也不做什么
                                       }
                                       @Override
                                       public void completed() {
                                       }
                                       @Override
                                       public void aborted() {
                                           Log.d("as","aborte");
                                       }

                                   });
                               }
                           }  catch (Exception e) {} finally {
                               // Whatever happened above, the connection is closed if still open.
                               // disconnect(true) sends the QUIT command before closing.
                               try {
                                   if(ftpClient.isConnected()){
                                       ftpClient.disconnect(true);
                                   }
                               } catch (Exception e) {}
                           }

                           super.run();
                       }

                   };
                   thread.start();
               }
                break;
            case R.id.btn_deletevedio:
                // Builds the delete lists from the current pList. With an empty selection, the
                // loops below delete nothing, but the success message and the reload still happen.
                savexmllist();
                Thread dThread=new Thread(){
                    @Override
                    public void run() {
                        FTPClient ftpClient = new FTPClient();
                        try {
                            ftpClient.connect(conifo.getIp());
                            // 连接成功后登录
                            ftpClient.login("ftpuser", "ftpuser");

                            // 这里是文件目录下的xx/xxx,斜线一定是这个斜线"/"而不是反斜杠
                            ftpClient.changeDirectory(File.separator+"rec_bmp");
                            for(int i=0;i<deletemp4list.size();i++){
                                String mp4name=deletemp4list.get(i);
                                // Files are deleted by absolute path under rec_bmp: all selected
                                // videos first, then their XML files.
                                ftpClient.deleteFile(File.separator+"rec_bmp"+File.separator+mp4name);
                            }
                            for(int i=0;i<deletexmllist.size();i++){
                                String xmlname=deletexmllist.get(i);
                                ftpClient.deleteFile(File.separator+"rec_bmp"+File.separator+xmlname);
                            }
                            // A new instance of this fragment reloads the list from the server
                            // after the deletions, unless the user has left the screen.
                            dHandle.obtainMessage(DELETESUCESS).sendToTarget();
                            Fragmen_project_playlist  fragen=new Fragmen_project_playlist (conifo);
                            Activity host = getActivity();
                            if (host != null) {
                                host.getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led,fragen).commitAllowingStateLoss();
                            }
                        } catch (FTPException e) {
                            // Failures are only printed. No message is posted, so the user sees no
                            // toast and the list is not reloaded.
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (FTPIllegalReplyException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if(ftpClient.isConnected()){
                                    ftpClient.disconnect(true);
                                }
                            } catch (Exception e) {}
                        }

                        super.run();
                    }

                };
                dThread.start();
                break;
            case R.id.btn_playlistvedio:
                // isFinish is true while a publish thread runs, so a second tap only shows a
                // toast.
                if(isFinish){
                    Toast.makeText(getActivity(),"连接中断",Toast.LENGTH_LONG).show();
                }else{
                    isFinish=true;
                    Thread pThread=new Thread(){
                        @Override
                        public void run() {
                            // publishGroup uploads the last saved playlist.xml and sends the
                            // completion command. clearxml then empties the local folder, which
                            // removes that playlist.xml too.
                            publishGroup(conifo.getIp());
                            clearxml();
                            super.run();
                        }
                    };
                    pThread.start();
                }

                break;
        }
    }
    /**
     * Copies the selected beans' fields into the three parallel lists in pList order. Each pList
     * entry must be a valid index into playxmlbeans.
     */
    public void saveVediolist(){
        Playxmlbean mp4test=new Playxmlbean();
        vediostrList=new ArrayList<>();
        mp4nameList=new ArrayList<>();
        xmlfileList=new ArrayList<>();
        for(int i=0;i<pList.size();i++){
            mp4test=playxmlbeans.get(pList.get(i));
            vediostrList.add(mp4test.getVedioname());
            mp4nameList.add(mp4test.getProjectname());
            xmlfileList.add(mp4test.getFilename());
        }
    }
    /**
     * Like saveVediolist, but collects only the video and XML names needed for deletion, again in
     * pList order.
     */
    public void savexmllist(){
        Playxmlbean delettest=new Playxmlbean();
        deletemp4list=new ArrayList<>();
        deletexmllist=new ArrayList<>();
        for(int i=0;i<pList.size();i++){
            delettest=playxmlbeans.get(pList.get(i));
            deletemp4list.add(delettest.getVedioname());
            deletexmllist.add(delettest.getFilename());
        }
    }
    /**
     * Returns true only when target lies strictly below base after "..", "." and symbolic links
     * are resolved. base itself does not count as inside.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling that shares the prefix. With base "/data/app",
        // the path "/data/apple/x.xml" does not start with "/data/app/" and is rejected, while
        // "/data/app/x.xml" is accepted.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return !targetPath.equals(basePath) && targetPath.startsWith(prefix);
    }
    /**
     * Deletes each entry directly inside PLAYLIST_PATH, or creates the folder if it is missing.
     * Names are appended without a separator, so PLAYLIST_PATH must end with one. File.delete does
     * not remove a non-empty subfolder.
     */
    private void clearxml(){
        File clearfile=new File(MyApplication.PLAYLIST_PATH);
        if(clearfile.exists()){
            String[] clearfiles=clearfile.list();
            for(int i=0;i<clearfiles.length;i++){
                File clearf=new File(MyApplication.PLAYLIST_PATH+clearfiles[i]);
                clearf.delete();
            }
        }else{
            clearfile.mkdirs();
        }
    }
    /**
     * Turns the chosen beans into a group named "playlist". Each element carries a zero-based
     * index string and the project's XML file name. For example, beans with files "a.xml" and
     * "b.xml" give the elements ("0","a.xml") and ("1","b.xml"). The group is written to
     * PLAYLIST_PATH/playlist.xml for publishGroup to upload.
     */
    public void saveGroup(List<Playxmlbean> list){
        try {
            String groupName="playlist";
            groupList=new GroupList();
            groupList.setPalyListName(groupName);
            List<PlayListElement> elementList=new ArrayList<PlayListElement>();
            for(int i=0; i<list.size();i++){
                PlayListElement playListElement=new PlayListElement();
                Playxmlbean projectBean=list.get(i);
                String srcString=projectBean.getFilename();
                playListElement.setPlayListIndex(i+"");
                playListElement.setFilePath(srcString);
                elementList.add(playListElement);
            }
            groupList.setElementList(elementList);

            String path=MyApplication.PLAYLIST_PATH+"playlist.xml";
            OutputStream os;
            try {
                File xmlFile = new File(path);
                if(!xmlFile.exists()){
                    xmlFile.createNewFile();
                }
                // FileOutputStream replaces any earlier content, so each UPLOADPLAYLIST message
                // overwrites the previous playlist.
                os=new FileOutputStream(xmlFile);
                PullBuildXMLService PullBuildXMLService1=new PullBuildXMLService();
                PullBuildXMLService1.buildGroupXML(groupList, os);

            } catch (Exception e) {
                // Errors are only printed. publishGroup may then find no playlist.xml and upload
                // nothing.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the publish thread. It uploads the local playlist.xml into manager_xmls on the
     * controller, then sends a completion command over the socket that PlaySocketService holds for
     * this IP. Every path that returns normally or catches an Exception sets isFinish back to
     * false, which lets the publish button start a new run.
     */
    private void publishGroup(String ip){
        Log.d("as","ip是 ："+ip);
        Logger.d("as", "分组项目发布线程running");
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.connect(ip);
            Logger.d("as","connect ");
            ftpClient.login("ftpuser", "ftpuser");

            String path=File.separator+"manager_xmls";			//XML文件要放的目录
            ftpClient.changeDirectory(path);
            path=MyApplication.PLAYLIST_PATH+"playlist.xml";
            Logger.d("as", "path = " + path);
            File file=new File(path);
            // If no playlist was saved, the upload is skipped, but the code still goes on to the
            // completion command.
            if(file.exists() && file.isFile()){
                ftpClient.upload(file);
            }
            /* 发送完成命令 */
            Socket socket= PlaySocketService.getSocketMap().get(ip);
            // With no connected socket, only the FTP session is closed and isFinish is cleared.
            if(socket!=null && socket.isConnected()){
                // A false result from getGroupPublishOver is treated as failure: the socket is
                // closed, FTP disconnects and the method returns early. A true result shows the
                // success toast through dHandle.
                boolean result=PlayOptionsService.getGroupPublishOver(PlaySocketService.getIOThread(socket), (byte) 4);
                if(!result){
                    socket.close();
                    if(ftpClient.isConnected()){
                        ftpClient.disconnect(true);
                    }
                    Logger.d("as", "群组播放完成命令发送失败");
                    isFinish=false;
                    return;
                }else {
                    isFinish=false;
                    dHandle.obtainMessage(PLAYVEDIOSUCESS).sendToTarget();
                    Logger.d("as", "群组播放完成命令发送成功");
                }
            }else{
                if(ftpClient.isConnected()){
                    ftpClient.disconnect(true);
                }
                Logger.d("as", "sokect is closed");
                isFinish=false;
            }

            // Closes the FTP session on the success path. The other branches have already
            // disconnected, so the isConnected check skips them.
            if(ftpClient.isConnected()){
                ftpClient.disconnect(true);
            }
        } catch (Exception e) {
            // On any exception, the session is closed if still open and the publish is marked
            // finished, so the button works again.
            if(ftpClient!=null && ftpClient.isConnected()){
                try {
                    ftpClient.disconnect(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            Logger.d("as", "publishGroup exception 2222: " + e.toString());
            isFinish=false;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Empties the local folder first, so the DOWNLOADXML handler parses only files from this
        // fetch.
        clearxml();
        View view=inflater.inflate(R.layout.project_playlist, null);
        // initview also opens the waiting dialog and starts downloadthread, so the fetch begins
        // during view creation.
        initview(view);
        tv_title.setText("播放列表选择");
        tv_playlist.setText(conifo.getControllerName());

        playxmlbeans=new ArrayList<Playxmlbean>();
        pb2=new Playxmlbean();
        pList=new ArrayList<Integer>();
        pb=new Playxmlbean();
        // A new handler for each view creation. Because the field is static, it replaces the
        // handler of any previous instance.
        dHandle=new downloadHandle();
        dplist=new ArrayList<DownloadProgressBean>();
        db=new DownloadProgressBean();
        return view;
    }
    /**
     * Binds the buttons and views, shows an indeterminate progress dialog that the DOWNLOADXML
     * case dismisses, and starts the XML fetch for the connection's IP.
     */
    private void initview(View view){
        bt_downloadvedio=(Button)view.findViewById(R.id.btn_downloadvedio);
        bt_downloadvedio.setOnClickListener(this);
        bt_playlistvedio=(Button)view.findViewById(R.id.btn_playlistvedio);
        bt_playlistvedio.setOnClickListener(this);
        bt_deletevedio=(Button)view.findViewById(R.id.btn_deletevedio);
        bt_deletevedio.setOnClickListener(this);
        bt_refresh=(Button)view.findViewById(R.id.btn_refreshplaylist);
        bt_refresh.setOnClickListener(this);
        bt_back=(Button)view.findViewById(R.id.bt_back);
        bt_back.setVisibility(View.VISIBLE);
        bt_back.setOnClickListener(this);
        lv_playlist=(ListView)view.findViewById(R.id.lv_project_playlist);
        tv_playlist=(TextView)view.findViewById(R.id.tv_playlist_screenname);
        Logger.e(conifo.getIp());
        tv_title=(TextView)view.findViewById(R.id.title);
        progressDialog=ProgressDialog.show(getActivity(), "请稍等...", "获取数据中...", true);
        Dthread=new downloadthread(conifo.getIp());
        Dthread.start();
    }
    /**
     * Fetches the server's project XML files into PLAYLIST_PATH. It posts DOWNLOADXML at the end
     * even after a failure, so the handler still runs with whatever files arrived.
     */
    public class downloadthread  extends Thread{
        private String ip;

        public downloadthread(String ip){
            this.ip=ip;
        }
        @Override
        public void run() {
            // Removes files left over from an earlier fetch before downloading.
            clearxml();
            FTPClient ftpClient=new FTPClient();
            try {
                ftpClient.connect(ip);   //连接ftp
                // 连接成功后登录
                ftpClient.login("ftpuser", "ftpuser");
                ftpClient.changeDirectory(File.separator+"rec_bmp");
                FTPFile[] ftpFiles=ftpClient.list();
                File createfile=new File(MyApplication.PLAYLIST_PATH);
                if(!createfile.exists()){
                    createfile.mkdirs();
                }
                if(ftpFiles!=null){
                    String xmlname,str,str0;
                    File downloadxmlFile;
                    String[] split;
                    for(int i=0;i<ftpFiles.length;i++){
                        xmlname=ftpFiles[i].getName();
                        // Example: "show.xml" splits into "show" and "xml". A name without a dot
                        // is skipped. "a.b.xml" has "b" as its
                        // second part and is not fetched.
                        split=xmlname.split("[.]");
                        if(split.length<2){
                            continue;
                        }
                        str0=split[0];
                        str=split[1];
                        Logger.e("文件数量"+i);
                        if(str.equals("xml")){
                            // The playlist.xml that the app writes itself is skipped, so only
                            // project files are listed.
                            if(!"playlist".equals(str0)){
                                Logger.e(xmlname);
                                downloadxmlFile=new File(MyApplication.PLAYLIST_PATH+xmlname);
                                // Server-supplied names that would resolve outside PLAYLIST_PATH
                                // are skipped instead of downloaded.
                                if(!isInsideDir(createfile, downloadxmlFile)){
                                    continue;
                                }
                                ftpClient.download(xmlname, downloadxmlFile);
                            }

                        }else{
                            Logger.e("dont need download");
                        }

                    }
                }
            }  catch (Exception e) {

            } finally {
                // Any failure ends the loop silently. Files that were already downloaded stay in
                // place and are parsed.
                try {
                    if(ftpClient.isConnected()){
                        ftpClient.disconnect(true);
                    }
                } catch (Exception e) {}
            }
            dHandle.obtainMessage(DOWNLOADXML).sendToTarget();
            super.run();
        }

    }
    @SuppressLint("HandlerLeak")
    public class downloadHandle extends Handler{
        /**
         * Runs on the thread that created the handler, which is the UI thread in onCreateView, so
         * these cases may touch views and dialogs.
         */
        public void handleMessage(Message msg) {
            Dialog dialog;
            View view;
            AlertDialog.Builder bl;
            switch (msg.what) {
                case DOWNLOADXML:
                    // Parses each .xml file in the local folder except playlist.xml into a bean
                    // and records its file name for later FTP calls. It then shows the list,
                    // closes the waiting dialog and deletes the local copies; the beans keep the
                    // parsed data.
                    DomXML dXml=new DomXML();
                    File file=new File(MyApplication.PLAYLIST_PATH);
                    String[] files=file.list();
                    for(int i=0;i<files.length;i++){
                        File file2 = new File(MyApplication.PLAYLIST_PATH+files[i]);
                        String xmlname = file2.getName();
                        String[] splitStrings=xmlname.split("[.]");
                        // For "show.xml", str is "xml" and str0 is "show".
                        String str=splitStrings[1],str0=splitStrings[0];
                        if(str.equals("xml")&&!"playlist".equals(str0)){
                            Logger.e("开始解析xml");
                            pb = dXml.parseXmlforplaylist(file2.getPath());
                            pb.setFilename(xmlname);
                            String resulttest=pb.getVedioname();
                            Log.d("as","vedioName"+resulttest);
                            playxmlbeans.add(pb);
                        }
                    }
                    listAdapter=new PlayListAdapter(getActivity(), playxmlbeans);
                    lv_playlist.setAdapter(listAdapter);
                    progressDialog.dismiss();
                    Log.d("as", " playxmlbeans : "+playxmlbeans.size());
                    clearxml();
                    break;
                case UPLOADPLAYLIST:
                    // Positions map to playxmlbeans by index, so the list rows must be in the same
                    // order as that list.
                    pList=(List<Integer>)msg.obj;
                    playlist=new ArrayList<Playxmlbean>();
                    Log.d("as","plist:"+pList.size());
                    for(int i=0;i<pList.size();i++){
                        pb2=playxmlbeans.get(pList.get(i));
                        playlist.add(pb2);
                        Log.d("as","filename :"+pb2.getFilename());

                    }
                    // Writes the selection to playlist.xml. The play button later uploads this
                    // file.
                    saveGroup(playlist);
                    break;
                case DELETESUCESS:
                    if (getActivity() != null) { // the user may have left while the delete ran
                        Toast.makeText(getActivity(),"DeleteSucess",Toast.LENGTH_LONG).show();
                    }

                    break;
                case PLAYVEDIOSUCESS:
                    Toast.makeText(getActivity(),"播放成功",Toast.LENGTH_LONG).show();
                    break;
                case START:
                    // Builds a dialog listing dplist that neither the back key nor an outside
                    // touch can close. Both buttons close it and empty dplist; only the cancel
                    // button also stops the transfer, by clearing isRun.
                    bl=new AlertDialog.Builder(getActivity());
                    view=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress,null);
                    ListView listView=(ListView)view.findViewById(R.id.lv_progress);
                    downloadAdapter=new DownloadProgressAdapter(dplist,getActivity());
                    listView.setAdapter(downloadAdapter);
                    bl.setView(view);
                    bl.setNegativeButton(R.string.download_cancle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isRun=false;
                            dialog.dismiss();
                            dplist.clear();
                        }
                    });
                    bl.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dplist.clear();
                        }
                    });
                    dialog= bl.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
                case PROGRESS:
                    // Redraws the rows from db, which the transfer listener updates in place.
                    downloadAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
