/*
 * Shows the connected devices whose controller name contains "server:" as a horizontal list, and
 * checks which local project files a tapped server already holds. A tap records the server IP,
 * collects one non-xml file name per project folder, and posts the names to the server's
 * CheckeFile.php through setRequest. Replies come back through the handler, keyed by the request
 * type in arg1. An "ok" reply opens ActivityServerDetail directly. A "fail" reply marks the
 * matching projects as already present and lists them in a popup, whose buttons decide what the
 * detail screen is opened with.
 */
package com.dalvofen.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvofen.controller.FileDocumentsActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.activitys.ActivityServerDetail;
import com.dalvofen.controller.adapter.AdapterUpdate;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.Msg;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.UpdateMessage;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.Dialog.AlertView;
import com.dalvofen.controller.weight.Dialog.OnItemClickListener;
import com.dalvofen.controller.weight.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Receives taps from three sources: recycler item touches, the project popup's three buttons, and
 * the AlertView's button callback.
 */
public class Fragment_Choose_Server extends BaseFragment implements ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, View.OnClickListener, OnItemClickListener, AdapterView.OnItemClickListener {
    //recyclerview
    RecyclerView recyclerview_image;
    /**
     * Backed by screenInfo, so changes to that vector show in the list after the adapter is
     * notified.
     */
    private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
    /**
     * Request-type codes passed to setRequest and returned in msg.arg1, so a reply can be matched
     * to the request that caused it.
     */
    private static final int GET_SERVER_PROJECT = 0;
    private static final int GET_SERVER_DETAIL = 1;

    /**
     * One map per entry of R.array.serverarray, each under the key "text".
     */
    private List<Map<String, String>> maps;
    /**
     * Set on every item tap before the server check runs, so intentToActivtyDetail always forwards
     * the IP of the last server tapped.
     */
    private String serverIp = "";
    /**
     * keyboard
     */
    private InputMethodManager yimm;
    private AlertView yAlertViewExt;
    //设置昵称
    private EditText yetName;
    /**
     * Opened elsewhere; the detail reply and the detail failure both dismiss it if it is showing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Lists the names of projects the server reported as already present.
     */
    private PopupWindow popupWindow;
    private PopupWindow serverPopupWindow;
    private SimpleAdapter simpleAdapter;
    public ArrayList<ConnectionInfo> conCheckedList;
    /**
     * Holds only the server entries of conInfo, in their original order; its positions match the
     * recycler positions.
     */
    private Vector<ConnectionInfo> screenInfo;
    /**
     * Refers to the application-wide vector itself, so the check flags reset in initView change
     * the shared objects.
     */
    private Vector<ConnectionInfo> conInfo;
    /**
     * Filled anew on each server tap with the first two file names found in each project folder.
     */
    private List<String> fileNameList;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chooseserver, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getdata();
        gson = new Gson();
        fileNameList = new ArrayList<String>();
        initMessageDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View view) {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        createPopWindow();
        FragmentNearSetting.ipnumber = 1;
        it = getActivity().getIntent();
        // Chooses the project source: FragmentMasterMg.gpAllProjectList when true,
        // FileDocumentsActivity.plist otherwise.
        allUpload = it.getBooleanExtra("allProjectUpLoad", false);
        conCheckedList = new ArrayList<>();
        screenInfo = new Vector<ConnectionInfo>();

        /*得到所有设备的信息*/
        conInfo = MyApplication.connectionInfoVector;

        /*得到主控设备的信息*/
        for (int i = 0; i < conInfo.size(); i++) {

            // Only entries whose controller name contains "server:" are listed; their check flag
            // is cleared so each list starts unselected.
            if (conInfo.get(i).getControllerName().contains("server:")) {
                conInfo.get(i).setCheck(false);
                screenInfo.add(conInfo.get(i));
            }
        }

		/*找到recyclerview组件*/
        recyclerview_image = (RecyclerView) view.findViewById(R.id.recyclerview_image);
        recyclerview_image.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(getActivity(), screenInfo);
        recyclerview_image.setAdapter(recycleViewImageAdapter);
        recyclerview_image.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerview_image,
                this));
    }


    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        // The IP is stored first because both reply paths open the detail screen with this field.
        serverIp = screenInfo.get(position).getIp();
        checkServerProject(position);
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
        screenInfo.get(position).getIp();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_server:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_m1:
                boolean flag = false;
                // The flag turns true as soon as any project is not marked as already on the
                // server.
                for (int i = 0; i < projectList.size(); i++) {
                    if (!projectList.get(i).isExit()) {
                        flag = true;
                    }
                }
                // Both branches open the detail screen with type true; the extra toast appears
                // only when every project was marked as present.
                if (flag) {
                    intentToActivtyDetail(true);
                } else {
                    intentToActivtyDetail(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.nofile_toupload), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.tv_m2:
                // Opens the detail screen with type false; intentToActivtyDetail also closes the
                // popup.
                intentToActivtyDetail(false);
                break;
            case R.id.tv_m3:
                if (popupWindow.isShowing()) popupWindow.dismiss();
                break;
        }

    }

    /**
     * Builds the file list for the tapped server and sends it only if at least one non-xml name
     * was found.
     */
    private void checkServerProject(int position) {
        if (allUpload) {
            projectList = FragmentMasterMg.gpAllProjectList;
        } else {
            projectList = FileDocumentsActivity.plist;
        }
        if (projectList != null) {
            fileNameList.clear();
            for (int i = 0; i < projectList.size(); i++) {
                Project pb = projectList.get(i);
                // Clears the present-on-server mark before the new query, so marks from an earlier
                // server do not carry over.
                pb.setExit(false);
                // Keeps the folder part of prosrc, including the trailing separator; for example,
                // "/a/p1/main" becomes "/a/p1/".
                String path = pb.getProsrc().substring(0,
                        pb.getProsrc().lastIndexOf(File.separator) + 1);
                File file = new File(path);
                File[] allFiles = file.listFiles();

                // Folders with fewer than two entries are skipped, and only the first two entries
                // that listFiles returns are looked at.
                if (allFiles != null && allFiles.length >= 2) {
                    fileNameList.add(allFiles[0].getName());
                    fileNameList.add(allFiles[1].getName());
                    // Picks the name without "xml" as the project's MD5 name; with entries
                    // ["p.xml", "k9"] the project gets "k9", and the name "p.xml" goes to xml only
                    // when the first entry lacks "xml".
                    if (!allFiles[0].getName().contains("xml")) {
                        projectList.get(i).setProMd5Name(allFiles[0].getName());
                    } else {
                        projectList.get(i).setProMd5Name(allFiles[1].getName());
                    }
                }
            }
            String files = "";
            if (fileNameList != null && fileNameList.size() > 0) {
                // Joins the non-xml names with "|"; names "k9", "p.xml" and "m4" give "k9|m4".
                for (int i = 0; i < fileNameList.size(); i++) {
                    if (!fileNameList.get(i).contains("xml")) {
                        if ("".equals(files)) {
                            files = fileNameList.get(i);
                        } else {
                            files = files + "|" + fileNameList.get(i);
                        }

                    }
                }
                if (!"".equals(files)) {
                    // This local shadows the field but reads the same screenInfo entry, so both
                    // hold the tapped server's IP.
                    String serverIp = screenInfo.get(position).getIp();
                    String url = "http://" + serverIp + "/dalvofen5.2/OptScreen/CheckeFile.php";
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("FileList", files);
                    setRequest(url, handler, map, GET_SERVER_PROJECT, 0);
                }

            }
        }
    }

    /**
     * what 31 means success and 32 means failure, and arg1 carries the request type;
     * String.valueOf turns a null obj into the text "null".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String string_data = String.valueOf(msg.obj);
            int requestType = msg.arg1;
            switch (msg.what) {
                case 31:
                    Logger.d("as", String.valueOf(msg.obj));
                    parseSuccessResponse(string_data, requestType);
                    break;
                case 32:
                    parseFaildResponse(string_data, requestType);
                    break;
                default:
                    break;
            }


        }
    };

    private List<Project> projectList;
    /**
     * Handles a check reply by status and handles the detail reply by showing the server popup.
     */
    private void parseSuccessResponse(String response, int requestType) {

        switch (requestType) {

            case GET_SERVER_PROJECT:
                Msg msg;
                try {
                    // A reply Gson cannot parse is logged and dropped, so nothing is shown to the
                    // user.
                    msg = gson.fromJson(response, Msg.class);
                } catch (JsonParseException e) {
                    Logger.d("as", "服务器项目返回值解析失败");
                    return;
                }
                if (msg != null) {
                    String stat = msg.getStat();
                    // "ok" skips the popup and opens the detail screen with type false.
                    if ("ok".equals(stat)) {
                        intentToActivtyDetail(false);
                    } else if ("fail".equals(stat)) {
                        // Cleared in place rather than replaced, because adapterUpdate holds this
                        // same list object.
                        upList.clear();
                        if (msg.getFileList() != null && msg.getFileList().size() > 0) {
                            for (int i = 0; i < msg.getFileList().size(); i++) {
                                for (int j = 0; j < projectList.size(); j++) {
                                    // Compares each returned name against every project; if the
                                    // server returns "k9", the project whose MD5 name is "k9" is
                                    // marked and its name is listed. A name returned twice is
                                    // listed twice.
                                    if (msg.getFileList().get(i).equals(projectList.get(j).getProMd5Name())) {
                                        projectList.get(j).setExit(true);


                                        UpdateMessage updateMessage = new UpdateMessage();
                                        updateMessage.setMsg(projectList.get(j).getProname());
                                        upList.add(updateMessage);


                                    }
                                }
                            }

                            // The popup appears only when the server returned at least one name;
                            // an empty list leaves the screen as it is.
                            if (popupWindow != null) {
                                adapterUpdate.notifyDataSetChanged();
                                popupWindow.showAtLocation(recyclerview_image, Gravity.CENTER, 0, 0);
                            }
                        }
                    }
                }

                break;
            case GET_SERVER_DETAIL:
                // The reply text is only logged; the popup shows the adapter's current data.
                final String detailStr = response;
                Logger.d("as", "服务器详情:" + detailStr);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (serverPopupWindow != null) {
                    simpleAdapter.notifyDataSetChanged();
                    serverPopupWindow.showAtLocation(recyclerview_image, Gravity.CENTER, 0, 0);
                }

                break;


        }
    }

    /**
     * Only failures of the detail request are handled; a failed server check is ignored without
     * any message.
     */
    private void parseFaildResponse(String response, int requestType) {

        switch (requestType) {

            case GET_SERVER_DETAIL:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.failure), Toast.LENGTH_LONG).show();
                break;
        }

    }

    private boolean allUpload;

    /**
     * Runs on each resume and replaces the popup, upList and adapterUpdate, so replies after a
     * resume fill the new list.
     */
    private void initMessageDialog() {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.dialog_exitfile, null, false);
        ListView lv_filename = (ListView) popupWindow_view.findViewById(R.id.lv_filename);
        TextView tv_m1 = (TextView) popupWindow_view.findViewById(R.id.tv_m1);
        tv_m1.setOnClickListener(this);
        TextView tv_m2 = (TextView) popupWindow_view.findViewById(R.id.tv_m2);
        tv_m2.setOnClickListener(this);
        TextView tv_m3 = (TextView) popupWindow_view.findViewById(R.id.tv_m3);
        tv_m3.setOnClickListener(this);

        upList = new ArrayList<UpdateMessage>();
        upList.clear();
        adapterUpdate = new AdapterUpdate(getActivity(), upList);
        lv_filename.setAdapter(adapterUpdate);
        // A fixed 450 by 600 pixel popup; the true flag makes it focusable, so taps go to its
        // buttons.
        popupWindow = new PopupWindow(popupWindow_view, 450, 600, true);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    }

    private AdapterUpdate adapterUpdate;
    private List<UpdateMessage> upList;
    private Intent it;
    /**
     * Closes the popup first so it does not stay over the fragment when the user comes back, then
     * passes the mode, the upload scope and the server IP as extras.
     */
    private void intentToActivtyDetail(Boolean type) {
        if (popupWindow.isShowing()) popupWindow.dismiss();
        Intent intent = new Intent(getActivity(), ActivityServerDetail.class);
        intent.putExtra("type", type);
        intent.putExtra("allProjectUpLoad", allUpload);
        intent.putExtra("Ip", serverIp);
        startActivity(intent);
    }

    /**
     * Creates a new list on each call rather than appending, so repeated resumes do not duplicate
     * rows.
     */
    private void getdata() {
        maps = new ArrayList<Map<String, String>>();
        String[] arr = getResources().getStringArray(R.array.serverarray);
        for (int i = 0; i < arr.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("text", arr[i]);
            maps.add(map);
        }
    }

    /**
     * 创建setting dialog
     */
    private void createPopWindow() {
        String title = getResources().getString(R.string.addgroup);
        String tip = getResources().getString(R.string.attenction);
        String cancle = getResources().getString(R.string.cancle);
        String sure = getResources().getString(R.string.sure);
        // Kept so the focus listener can ask whether the soft keyboard is active.
        yimm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        yAlertViewExt = new AlertView(tip, title, cancle, null, new String[]{sure}, getActivity(), AlertView.Style.Alert, this);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.alertext_form, null);
        yetName = (EditText) extView.findViewById(R.id.etName);
        // The name field is a custom view added to the alert; the listener raises the dialog while
        // the keyboard may cover it.
        yetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean bisOpen = yimm.isActive();
                // The bottom margin is 120 only when the keyboard is active and the field has
                // focus, and 0 in every other case.
                yAlertViewExt.setMarginBottom(bisOpen && hasFocus ? 120 : 0);
                System.out.println(bisOpen);
            }
        });
        yAlertViewExt.addExtView(extView);
    }

    @Override
    public void onItemClick(Object o, int position) {
    }

    private Gson gson;
    private void restarServer() {
    }
    /**
     * Shows the name dialog that createPopWindow built; it does nothing if initView has not run
     * yet.
     */
    private void requestServerName() {
        if (yAlertViewExt != null) {
            yAlertViewExt.show();
        }
    }
    private void requestServerTime() {

    }

}
