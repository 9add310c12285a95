/*
 * Builds the settings screen of a controller app: a menu list whose taps hide every panel and then
 * show one of them, such as the feedback form, the about panel, the contact list, the online check
 * pager or the send-card settings. Background threads fetch contact and download JSON through the
 * shared Volley queue, post feedback as an HTTP form, or query a send card over a socket. Results
 * that change the screen come back through the handler, which rebuilds the contact rows or shows
 * toasts. The online check pager keeps a cursor image under its three tab headers in step with the
 * selected page. initView must run before any listener fires, because every callback reads the
 * views and lists it creates.
 */
package com.dalvofen.controller.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.CheckOnLineAdapter;
import com.dalvofen.controller.adapter.SettingListAdapter;
import com.dalvofen.controller.adapter.SpinnerSimpleAdapter;
import com.dalvofen.controller.adapter.ViewPageAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Country;
import com.dalvofen.controller.bean.CountryJson;
import com.dalvofen.controller.bean.Download;
import com.dalvofen.controller.bean.SUB;
import com.dalvofen.controller.bean.Seter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Acts as its own listener for list taps, button clicks, spinner choices and pager changes. Each
 * callback switches on the id of the view that fired it, so a new control only needs its id added
 * to the matching switch.
 */
public class SettingFragment extends Fragment implements OnItemClickListener,
        OnClickListener,OnItemSelectedListener,OnPageChangeListener {
    /**
     * Message code for a failed contact request, kept apart from the small codes 0 to 4 that the
     * handler also handles.
     */
    private static final int NETERROR = 0x1f9;
    private LinearLayout layout_check_online;
    private LinearLayout layout_about_us;
    private LinearLayout layout_suggestion;
    private LinearLayout layout_contart_me;
    private LinearLayout layout_more;
    /**
     * Top-level menu rows built in initView; row 3 also carries sysmainList as its nested entries.
     */
    private List<Seter> seterList;
    private ListView lv_setting, lv_contart_me;
    private SettingListAdapter settingListAdapter;
    private LinearLayout layout_receivercadr_load;
    private LinearLayout layout_scren_download;
    private LinearLayout layout_sendcard_set;
    /**
     * Output size and start position boxes of the send-card panel; the width and height boxes are
     * filled from the show-style spinner and can be edited only while auto-set is off.
     */
    private EditText et_outputwidth, et_outptheight, et_startX, et_startY;
    private CheckBox cb_autoset;
    private Spinner sp_contart, sp_showstyle;
    private SpinnerSimpleAdapter contartAdapter, showstyleAdapter;
    private Button bt_yes, bt_back;
    private LinearLayout ll_title1, ll_title2, ll_title3;
    private TextView tv_title1, tv_title2, tv_title3;


    /**
     * Contact and message boxes of the feedback panel, read when the send button is tapped.
     */
    private EditText et_title, et_data;

    private RelativeLayout rl_imageView;
    private TextView tv_cn_phone,tv_usa_phone,tv_cn_email,tv_usa_email,tv_cn_officweb,tv_usa_officweb;
    /**
     * Contact entries parsed from server JSON by requestResult and read by handler message 0 to
     * build countryList.
     */
    private List<Country> contries;
    /**
     * Flattened rows for the contact list, four per country in the fixed order name, phone, site,
     * email.
     */
    private List<Seter> countryList;
    private SettingListAdapter countryListAdapter;
    /**
     * Endpoint read by requestJson and by the feedback thread. The send button overwrites it with
     * the feedback endpoint, so the contact-me tap sets it again before each contact request.
     */
    private String urlString = null;
    private String url_scren_download = null;
    private ListView lv_download_scren;
    /**
     * Cursor image under the pager's tab headers; its x position marks the current page.
     */
    private ImageView iv_cursor;
    private List<String> checkOnLineList;
    private CheckOnLineAdapter checkOnLineAdapter;
    private ListView lv_vp_page;
    private ImageView iv_dalvofenCode;
    private ImageView iv_skCode;
    private ImageView iv_code;
    private TextView tv_iscontart;
    private Gson gson;
    /**
     * usbs and showstyles label the two spinners. autosets holds "WxH" strings whose positions
     * match showstyles, and onItemSelected reads them.
     */
    private String[] usbs;
    private String[] showstyles;
    private String[] autosets;
    private ViewPager vp_check_online;
    /**
     * Width in pixels of the cursor bitmap, used to center the cursor within a tab.
     */
    private int bmpW;
    /**
     * Download entries appended by request_sub_download_Result. No code in this class clears it,
     * so each load adds to what earlier loads left.
     */
    private List<SUB> subs = new ArrayList<SUB>();
    private String TAG = "SettingFragment";
    private TranslateAnimation translateAnimation;
    /**
     * Screen height in pixels, taken from the default display in onCreateView.
     */
    private int screenHeigh;

    private String[] strs_sysmain;
    private Button bt_exit;
    private Button bt_save;
    private Button bt_getfromfile;
    private ViewPageAdapter vpAdapter;
    /**
     * Page the cursor sits on now. onPageSelected compares it with the new page to choose where
     * the cursor animation starts.
     */
    private int currIndex;
    /**
     * Left margin that centers the cursor inside the first third of the screen; see the formula in
     * initView.
     */
    private int offset = 0;//偏移值
    /**
     * Cursor x for page 1; two, below, is the x for page 2.
     */
    private int one;
    private int two;
    /**
     * The three page views of the online check pager, indexed by page number.
     */
    private List<View> viewList;

    private TextView tv_title;
    private TextView tv_description;
    /**
     * Menu labels from the setting array. imageIds supplies the icon at the same index, so it must
     * have at least as many entries as titles or building the menu fails.
     */
    private String[] titles;
    private int[] imageIds;

    private Button bt_savecard;

    private Button bt_sendtocard;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. Background work posts here instead of touching views. Codes: 0
     * rebuilds the contact list, 2 is feedback success, 3 is download list loaded (log only), 4 is
     * send failure, NETERROR is a request error. A reply that arrives after the fragment left its
     * activity is dropped.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg){
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Clearing first keeps a second load from doubling the rows. Each country adds
                    // four rows, so row 4k is the name row of country k and row 4k+1 is its phone
                    // row.
                    countryList.clear();
                    for (Country country :contries) {

                        Seter seter1 =new Seter();
                        seter1.setTitle(country.getName());
                        seter1.setCountry(true);
                        countryList.add(seter1);
                        Seter seter2 =new Seter();
                        seter2.setTitle(country.getPhone());
                        seter2.setImageId(R.drawable.phone);
                        seter2.setType("phone");
                        countryList.add(seter2);
                        Seter seter3 =new Seter();
                        if(country.getWebSite().startsWith("http://")){
                            seter3.setTitle(country.getWebSite());
                        }else{
                            seter3.setTitle("http://"+country.getWebSite());
                        }
                        seter3.setImageId(R.drawable.officeweb);
                        seter3.setType("web");
                        countryList.add(seter3);
                        // The email row gets no type, so onItemClick ignores taps on it and on the
                        // name row.
                        Seter seter4 =new Seter();
                        seter4.setTitle(country.getEmail());
                        seter4.setImageId(R.drawable.email);
                        countryList.add(seter4);
                    }
                    // The adapter was given countryList in initView; notifying redraws it with the
                    // rows just built.
                    countryListAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    break;
                case 2:
                    Toast.makeText(getActivity(),getResources().getString(R.string.success),Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Logger.e("Handle屏体加载");
                    break;
                case 4:
                    Toast.makeText(getActivity(),"发送失败，请检查网络连接",Toast.LENGTH_LONG).show();
                    break;
                case NETERROR:
                    Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_LONG).show();
                    break;
            }
        };
    };
    private List<String> contart_me_data;
    private byte[] result;
    private MyThread myThread;
    private String style;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Gson is created before any view exists, because the request callbacks parse with it.
        gson=new Gson();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, null);
        initView(view);
        // Reads the full display height into screenHeigh once the view tree is built.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeigh = dm.heightPixels;
        return view;
    }


    /**
     * Looks up every view and registers this fragment as its listener. It also builds the menu and
     * contact lists, sets the name and version labels and works out the cursor geometry for the
     * pager. Most other methods assume the fields set here are non-null.
     */
    private void initView(View view) {
        lv_download_scren = (ListView) view.findViewById(R.id.download_scren);
        bt_getfromfile = (Button) view.findViewById(R.id.getfromfile);
        bt_getfromfile.setOnClickListener(this);
        // String arrays for the connection spinner, the style spinner and the matching "WxH"
        // sizes.
        usbs = getResources().getStringArray(R.array.usb);
        showstyles = getResources().getStringArray(R.array.showstyle);
        autosets = getResources().getStringArray(R.array.autoset);
        tv_iscontart= (TextView) view.findViewById(R.id.tv_iscontart);
        et_outputwidth = (EditText) view.findViewById(R.id.et_outputwidth);
        et_outptheight = (EditText) view.findViewById(R.id.et_outputheight);
        et_startX = (EditText) view.findViewById(R.id.et_startX);
        et_startY = (EditText) view.findViewById(R.id.et_startY);
        sp_contart = (Spinner) view.findViewById(R.id.sp_contart);
        sp_contart.setOnItemSelectedListener(this);
        sp_showstyle =(Spinner)view.findViewById(R.id.sp_showstyle);
        sp_showstyle.setOnItemSelectedListener(this);
        contartAdapter = new SpinnerSimpleAdapter(getActivity(),usbs);
        showstyleAdapter=new SpinnerSimpleAdapter(getActivity(),showstyles);
        sp_contart.setAdapter(contartAdapter);
        sp_showstyle.setAdapter(showstyleAdapter);
        cb_autoset = (CheckBox) view.findViewById(R.id.cb_autoset);
        bt_save = (Button) view.findViewById(R.id.bt_save);
        bt_exit = (Button)view.findViewById(R.id.bt_exit);
        bt_save.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
        // Auto-set starts on. The selected state is the toggle's source of truth and the checked
        // state copies it, while the width and height boxes stay locked until the user turns
        // auto-set off.
        cb_autoset.setSelected(true);
        cb_autoset.setChecked(cb_autoset.isSelected());
        cb_autoset.setOnClickListener(this);
        et_outptheight.setEnabled(false);
        et_outputwidth.setEnabled(false);
        rl_imageView = (RelativeLayout) view.findViewById(R.id.rl_imageView);

        // Contact data lists start empty and are filled after a contact-me tap once the request
        // returns.
        contries = new ArrayList<Country>();
        lv_contart_me = (ListView) view.findViewById(R.id.lv_contart_me);
        countryList = new ArrayList<Seter>();
        sysmainList = new ArrayList<Seter>();
        // The contact list adapter uses the "conutry" mode string over countryList; rows appear
        // after handler message 0.
        countryListAdapter = new SettingListAdapter(getActivity(),countryList,"conutry");

        lv_contart_me.setAdapter(countryListAdapter);
        lv_contart_me.setOnItemClickListener(this);

        iv_dalvofenCode = (ImageView) view.findViewById(R.id.iv_ledadcode);
        iv_skCode = (ImageView) view.findViewById(R.id.iv_skcode);
        iv_dalvofenCode.setOnClickListener(this);
        iv_skCode.setOnClickListener(this);

        iv_code = (ImageView) view.findViewById(R.id.iv_code);

        tv_cn_phone = (TextView) view.findViewById(R.id.tv_cn_phone);
        tv_usa_phone= (TextView) view.findViewById(R.id.tv_usa_phone);
        tv_cn_email = (TextView) view.findViewById(R.id.tv_cn_email);
        tv_usa_email= (TextView) view.findViewById(R.id.tv_usa_email);
        tv_cn_officweb = (TextView) view.findViewById(R.id.tv_cn_officeweb);
        tv_usa_officweb= (TextView) view.findViewById(R.id.tv_usa_officeweb);

        layout_sendcard_set = (LinearLayout) view.findViewById(R.id.layout_sendcard_set);
        layout_contart_me = (LinearLayout) view.findViewById(R.id.layout_contart_me);
        layout_about_us = (LinearLayout) view.findViewById(R.id.ll_about_us);
        layout_more = (LinearLayout) view.findViewById(R.id.layout_more);
        layout_suggestion = (LinearLayout) view.findViewById(R.id.layout_suggestion);
        layout_scren_download = (LinearLayout) view.findViewById(R.id.ll_scren_download);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        String appname = getResources().getString(R.string.app_name);
        // The package's own versionName from PackageManager fills the about panel next to the app
        // name.
        PackageManager pm = getActivity().getPackageManager();
       PackageInfo pi = null;
        try {
            // Flags 0 asks only for basic package info, which is enough for versionName.
            pi = pm.getPackageInfo(getActivity().getPackageName(),0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pi.versionName;
        tv_swofarename = (TextView) view.findViewById(R.id.tv_name);
        tv_swofarename.setText(appname);
        tv_swofareversion = (TextView) view.findViewById(R.id.tv_version);
        tv_swofareversion.setText(version);

        et_title = (EditText) view.findViewById(R.id.et_contact);
        et_data = (EditText) view.findViewById(R.id.et_suggestion);

        layout_more = (LinearLayout) view.findViewById(R.id.layout_more);
        layout_suggestion = (LinearLayout) view.findViewById(R.id.layout_suggestion);

        bt_back = (Button) view.findViewById(R.id.bt_back);
        // Back and send start hidden on the root menu; a menu tap reveals them with its panel.
        bt_back.setVisibility(View.INVISIBLE);
        bt_back.setOnClickListener(this);


        bt_yes = (Button) view.findViewById(R.id.bt_yes);
        bt_yes.setVisibility(View.INVISIBLE);
        bt_yes.setOnClickListener(this);

        tv_title = (TextView) view.findViewById(R.id.title);
        // The root title is entry 3 of the titles array; the back button restores the same entry.
        tv_title.setText(getResources().getStringArray(R.array.titles)[3]);


            seterList = new ArrayList<Seter>();
            // Icons in the same order as the labels of the setting array.
            imageIds = new int[] { R.drawable.suggestion,

                    R.drawable.about_us, R.drawable.more_app,
                    R.drawable.check_online, R.drawable.contart_me };// 图片

            titles = getResources().getStringArray(R.array.setting);

            strs_sysmain = getResources().getStringArray(R.array.sysmain);

            // Sub-entries shown under menu row 3, one Seter per label with a title only.
            for (int i = 0; i < strs_sysmain.length; i++) {
                Seter seter = new Seter();
                seter.setTitle(strs_sysmain[i]);
                sysmainList.add(seter);
            }
            for (int i = 0; i < titles.length; i++) {
                Seter seter = new Seter();
                seter.setTitle(titles[i]);
                seter.setImageId(imageIds[i]);
                seter.setGroup(true);
                // Only row 3 gets the sub-entries as nested data; every row is marked as a group.
                if(i==3){
                   seter.setDatas(sysmainList);
                }
                seterList.add(seter);
            }

            lv_setting = (ListView) view.findViewById(R.id.lv_setting);
            settingListAdapter = new SettingListAdapter(getActivity(),
                    seterList, "set");

            lv_setting.setAdapter(settingListAdapter);
            lv_setting.setOnItemClickListener(this);

          // Endpoints for the contact data and the screen download list.
          urlString = "http://www.vendor.example/Dalvofen/Handler/StaticPhoneEmailUrl.ashx";
         url_scren_download="http://www.vendor.example/Dalvofen/Handler/scnDownload.ashx";

        AnimationSet as = new AnimationSet(true);
        // Slide used for the code image: y goes from screenHeigh down to screenHeigh minus the
        // image height over one second, with x unchanged.
        translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, screenHeigh,
                TranslateAnimation.ABSOLUTE, screenHeigh - iv_code.getHeight());
        translateAnimation.setDuration(1000l);
        as.addAnimation(translateAnimation);

        layout_receivercadr_load = (LinearLayout) view.findViewById(R.id.layout_receivercadr_load);

            layout_check_online = (LinearLayout) view.findViewById(R.id.layout_check_online);
            vp_check_online = (ViewPager) view.findViewById(R.id.vp_check_online);
            // The pager reports page changes to this fragment; the three header layouts below jump
            // to pages 0, 1 and 2.
            vp_check_online.setOnPageChangeListener(this);
            ll_title1 = (LinearLayout) view.findViewById(R.id.ll_tv_title1);
            ll_title2 = (LinearLayout) view.findViewById(R.id.ll_tv_title2);
            ll_title3 = (LinearLayout) view.findViewById(R.id.ll_tv_title3);
            ll_title1.setOnClickListener(this);
            ll_title2.setOnClickListener(this);
            ll_title3.setOnClickListener(this);
            tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
            tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
            tv_title3 = (TextView) view.findViewById(R.id.tv_title3);

            String[] check_online_title = getResources().getStringArray(R.array.check_online_title);
            tv_title1.setText(check_online_title[0]);
            tv_title2.setText(check_online_title[1]);
            tv_title3.setText(check_online_title[2]);

            iv_cursor = (ImageView) view.findViewById(R.id.iv_cursor);
            // The cursor bitmap is decoded once, only to read its width.
            bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenW = dm.widthPixels;

            // Centers the cursor in each third of the screen. For example, with screenW 1080 and
            // bmpW 60, offset is (360 - 60) / 2 = 150, one is 150 * 2 + 60 = 360 and two is 720,
            // so each page step moves the cursor one third of the screen.
            offset = (screenW / 3 - bmpW) / 2;
            Matrix matrix = new Matrix();
            // The matrix places the cursor at offset, over page 0, before any animation runs.
            matrix.postTranslate(offset, 0);
            iv_cursor.setImageMatrix(matrix);
            one = offset * 2 + bmpW;
            two = one * 2;
            // viewList is filled by initViewPage below, and checkOnLineList is replaced on each
            // page change.
            viewList = new ArrayList<View>();
            checkOnLineList = new ArrayList<String>();
            initViewPage();


    }
    /**
     * Inflates the same page layout three times, one per tab, and gives them to the pager adapter
     * in page order. Each page's list is bound later, in onPageSelected.
     */
    private void initViewPage() {
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_page, null);
        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_page, null);
        View view3 = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_page, null);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        vpAdapter = new ViewPageAdapter(getActivity(), viewList);
        vp_check_online.setAdapter(vpAdapter);
    }

    /**
     * Appends each string of strs to list in order and returns that same list; for example,
     * {"a","b"} added to ["x"] gives ["x","a","b"]. A null array returns null instead of the list.
     */
    public List<String> switchArrayToList(List<String> list, String[] strs) {
        if(strs!=null){
            for(int i=0; i <strs.length; i++){
                list.add(strs[i]);
            }
        }else{
            list=null;
        }
        return list;
    }
    /**
     * Sub-entries attached to menu row 3 in initView. onItemClick matches taps against their
     * labels in strs_sysmain.
     */
    private List<Seter> sysmainList;
    private TextView tv_swofarename;
    private TextView tv_swofareversion;


    /**
     * Dispatches on the id of the list that was tapped. Contact rows start a dial or browser
     * intent according to their type. Menu rows are matched by title text, first against titles
     * and then against strs_sysmain, so two labels with the same text would both go to the first
     * branch that matches.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Seter seter;
        switch (parent.getId()) {
            case R.id.lv_contart_me:

                seter = countryList.get(position);
                Logger.d(TAG,"seter="+seter.getTitle());
                // Only phone and web rows act; name and email rows have a null type.
                if(seter.getType()!=null){
                    if(seter.getType().equals("phone")){
                        // ACTION_CALL dials at once and needs the CALL_PHONE permission; without
                        // it, startActivity throws SecurityException.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + seter.getTitle());
                        intent.setData(data);
                        getActivity().startActivity(intent);
                    }else if(seter.getType().equals("web")){
                        Logger.d(TAG,"web=");
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(seter.getTitle());
                        intent.setData(content_url);
                        getActivity().startActivity(intent);
                    }
                }

                break;
            case R.id.lv_setting:
                seter = seterList.get(position);

                // Each panel branch hides every panel first and then shows back, title and its own
                // panel, so only one panel is visible at a time.
                if (seter.getTitle().equals(titles[0])) {
                        hideLayout();
                        bt_back.setVisibility(View.VISIBLE);
                        // bt_yes becomes a send button only on the feedback panel; its click
                        // handler posts the form.
                        bt_yes.setText(getActivity().getResources().getString(R.string.send));
                        bt_yes.setVisibility(View.VISIBLE);
                        tv_title.setText(titles[0]);
                    layout_suggestion.setVisibility(View.VISIBLE);
                } else if (seter.getTitle().equals(titles[1])) {

                        hideLayout();
                        bt_back.setVisibility(View.VISIBLE);
                        tv_title.setText(titles[1]);
                        layout_about_us.setVisibility(View.VISIBLE);

                } else if (seter.getTitle().equals(titles[2])) {
                        // Rows 2 and 3 of the menu only show a toast and leave the current panel
                        // as it is.
                        Toast.makeText(getActivity(),"敬请期待",Toast.LENGTH_LONG).show();
                } else if (seter.getTitle().equals(titles[3])) {
                        Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_LONG).show();
                } else if (seter.getTitle().equals(titles[4])) {
                        hideLayout();
                        bt_back.setVisibility(View.VISIBLE);
                        tv_title.setText(titles[4]);
                        layout_contart_me.setVisibility(View.VISIBLE);
                        // Connectivity is checked before the request thread starts; when offline,
                        // a toast appears and the contact rows keep their old content.
                        boolean isConnect = isNetworkConnected(getActivity());
                        urlString = "http://www.vendor.example/Dalvofen/Handler/StaticPhoneEmailUrl.ashx";
                        if(isConnect){
                            // The thread only enqueues the request; the Volley queue does the
                            // network work.
                            new Thread(){
                                public void run()  {
                                    requestJson();
                                };
                            }.start();

                        }else{
                            Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_LONG).show();
                        }

                }else if(seter.getTitle().equals(strs_sysmain[0])){
                    hideLayout();
                    bt_back.setVisibility(View.VISIBLE);
                    tv_title.setText(strs_sysmain[0]);
                    layout_check_online.setVisibility(View.VISIBLE);
                    // currIndex is reset along with the page, so the next page change animates
                    // from the first tab's position.
                    currIndex=0;
                    vp_check_online.setCurrentItem(0);

                }else if(seter.getTitle().equals(strs_sysmain[1])){
                    Logger.d(TAG,"发送卡设置");
                    System.out.print("发送卡设置");
                    // Send-card settings need exactly one screen chosen in
                    // LocalProjectFragment.conCheckedList. One starts the socket query and opens
                    // the panel; zero or more than one shows a toast and leaves the panel closed.
                    if(LocalProjectFragment.conCheckedList.size()==1){
                        String ip = LocalProjectFragment.conCheckedList.get(0).getIp();
                        // style tells MyThread which query to run and must be set before the
                        // thread starts.
                        style="sendCardSet";
                        // A null ip skips the query, but the panel still opens.
                        if(ip!=null){
                            myThread=new MyThread(ip);
                            myThread.start();
                        }

                        hideLayout();
                        bt_back.setVisibility(View.VISIBLE);
                        tv_title.setText(strs_sysmain[1]);
                        layout_sendcard_set.setVisibility(View.VISIBLE);


                    }else if(LocalProjectFragment.conCheckedList.size()==0){
                        Toast.makeText(getActivity(),getResources().getString(R.string.chosescreen),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(),getResources().getString(R.string.onlyone),Toast.LENGTH_SHORT).show();
                    }

                }else if(seter.getTitle().equals(strs_sysmain[2])){
                    hideLayout();
                    bt_back.setVisibility(View.VISIBLE);
                    tv_title.setText(strs_sysmain[2]);
                    layout_receivercadr_load.setVisibility(View.VISIBLE);

                }else if(seter.getTitle().equals(strs_sysmain[3])){
                    hideLayout();
                    bt_back.setVisibility(View.VISIBLE);
                    tv_title.setText(strs_sysmain[3]);
                    layout_scren_download.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }
    /**
     * Enqueues a GET on the application-wide queue with caching off, so each visit fetches fresh
     * data. Only bodies that start with "{" and end with "}" reach requestResult; other bodies are
     * dropped without a message, and errors post NETERROR. It is synchronized on the fragment, so
     * it never runs at the same time as request_sub_download_json.
     */
    private synchronized void requestJson() {
        StringRequest stringRequest = new StringRequest(urlString, new Listener<String>() {
            @Override
            public void onResponse(String response) {
              // The null and empty checks come before startsWith and endsWith, so a null body
              // never reaches them.
              if (response != null && !response.equals("") && !response.equals(" ")&& !response.equals(" ")&&response.startsWith("{")&&response.endsWith("}")){
                  requestResult(response);
              }
            }

        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("as", "网络连接错误");
                mhandler.obtainMessage(NETERROR).sendToTarget();
            }
        });
        stringRequest.setShouldCache(false);
        MyApplication.getInstence().requestQueue.add(stringRequest);
        MyApplication.getInstence().requestQueue.start();
    }

    /**
     * Rebuilds contries from the parsed JSON, copying name, email, phone, picture and web site
     * into a new Country for each entry. It then posts message 0 so the contact rows are rebuilt
     * on the handler's looper. Message 0 is posted even when parsing yields null, which leaves the
     * shown list empty.
     */
    private void requestResult(String content) {
        // Clearing first makes a repeat visit replace the old entries instead of adding to them.
        contries.clear();
        CountryJson countryJson = gson.fromJson(content, CountryJson.class);
        if(countryJson!=null){
            List<Country>  countryList=countryJson.getCountryList();
            for (Country country:countryList) {
                Country countr = new Country();
                countr.setName(country.getName());
                countr.setEmail(country.getEmail());
                countr.setPhone(country.getPhone());
                countr.setPicture(country.getPicture());
                countr.setWebSite(country.getWebSite());
                contries.add(countr);
            }
        }

        mhandler.obtainMessage(0).sendToTarget();
    }
    /**
     * Same request pattern as requestJson, but for the screen download list; errors are ignored
     * and post no message.
     */
    private synchronized void request_sub_download_json() {
        StringRequest stringRequest = new StringRequest(url_scren_download, new Listener<String>() {
            @Override
            public void onResponse(String response) {
              if (response != null && !response.equals("") && !response.equals(" ")&& !response.equals(" ")&&response.startsWith("{")&&response.endsWith("}")){
                  request_sub_download_Result(response);
              }
            }

        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        stringRequest.setShouldCache(false);
        MyApplication.getInstence().requestQueue.add(stringRequest);
        MyApplication.getInstence().requestQueue.start();
    }

    /**
     * Parses the download list and appends a name-and-url copy of each entry to subs. Any
     * exception while parsing or walking the list is caught and printed.
     */
    private void request_sub_download_Result(String content) {
        try {
            Download download = gson.fromJson(content, Download.class);
            if(download!=null){
               List<SUB> sublist=download.getSubdownload().getSublist();
                Logger.e(sublist.toString());
                for (SUB sub:sublist) {
                    SUB sb = new SUB();
                    sb.setName(sub.getName());
                    sb.setUrl(sub.getUrl());
                    subs.add(sb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Message 3 is posted whether or not parsing succeeded; the handler only logs it.
        mhandler.obtainMessage(3).sendToTarget();
    }

    /**
     * Returns false for a null context or when there is no active network, otherwise the active
     * network's isAvailable value. A detached fragment passes a null getActivity() and gets false.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; ids with no case are ignored.
        switch (v.getId()) {

           // Both code images show the overlay, set the matching picture as the background of
           // iv_code and play the slide.
           case R.id.iv_ledadcode:
                rl_imageView.setVisibility(View.VISIBLE);
                iv_code.setBackgroundResource(R.drawable.code_dalvofen);
                iv_code.startAnimation(translateAnimation);
                break;
            case R.id.iv_skcode:
                rl_imageView.setVisibility(View.VISIBLE);
                iv_code.setBackgroundResource(R.drawable.code_sk);
                iv_code.startAnimation(translateAnimation);
                break;
            case R.id.bt_yes:
                // Feedback send: it stops with a toast when offline, otherwise it posts the form
                // on a new thread.
                boolean isConnect = isNetworkConnected(getActivity());
                Log.d("as","" + isConnect);
                if(!isConnect){
                    Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_LONG).show();
                    return;
                }else{
                    // The text is read on the main thread into final locals, so the worker thread
                    // never touches the EditTexts.
                    final String title = et_title.getText().toString();
                    final String data = et_data.getText().toString();

                    Logger.d(TAG,"title="+title+"   data="+data);
                    // The worker thread reads this field when it runs, so a contact-me tap in
                    // between would change its target.
                    urlString = "http://www.vendor.example/Dalvofen/Handler/FeedbackAPI.ashx?";

                    new Thread() {

                        public void run() {

                            HttpPost httpPost = new HttpPost(urlString);
                            // Form fields are a fixed recipient, Title and Body, sent URL-encoded
                            // as UTF-8.
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("addr", "feedback@vendor.example"));
                            params.add(new BasicNameValuePair("Title", title));
                            params.add(new BasicNameValuePair("Body", data));

                            try {
                                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                                HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);

                                // Only status 200 is read; any other status ends silently.
                                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                    String result = EntityUtils.toString(httpResponse.getEntity());

                                    if (result != null) {
                                        // Keeps the one character two places after the first
                                        // colon. For example, the body {"r": 1} has its colon at
                                        // index 4, so the slice is index 6, which is "1". With no
                                        // colon, indexOf gives -1 and the slice is the character
                                        // at index 1.
                                        result = result.substring(result.indexOf(":") + 2,
                                                result.indexOf(":") + 3);
                                        Logger.d("as","result=" + result);

                                        // Only "1" posts the success toast; any other value ends
                                        // without a message.
                                        if (result.equals("1")) {
                                        mhandler.obtainMessage(2).sendToTarget();

                                        }

                                    }
                                }
                            } catch (Exception e) {

                                // Any network or parsing failure is only logged; no handler
                                // message is posted.
                                Logger.d(TAG,"e="+e.toString());
                            }
                        }
                    }.start();
                }
                break;
            // Tapping a tab header changes the page; onPageSelected then moves the cursor and
            // fills that page's list.
            case R.id.ll_tv_title1:
                vp_check_online.setCurrentItem(0);
                break;
            case R.id.ll_tv_title2:
                vp_check_online.setCurrentItem(1);
                break;
            case R.id.ll_tv_title3:
                vp_check_online.setCurrentItem(2);
                break;
            // Back hides every panel, restores the root title and shows the menu again.
            case R.id.bt_back:
                hideLayout();
                tv_title.setText(getResources().getStringArray(R.array.titles)[3]);
                layout_more.setVisibility(View.VISIBLE);
                break;
            // Shows the download list and starts the request on a worker thread; the results go
            // into subs.
            case R.id.getfromfile:
                lv_download_scren.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run()  {
                        Logger.e("屏体加载");
                        request_sub_download_json();
                    };
                }.start();
                break;
            // The selected state flips and the checked state copies it. Turning auto-set off
            // unlocks width and height for editing, and turning it on locks them again.
            case R.id.cb_autoset:
                if(cb_autoset.isSelected()){
                    et_outptheight.setEnabled(true);
                    et_outputwidth.setEnabled(true);
                    cb_autoset.setSelected(false);
                    cb_autoset.setChecked(cb_autoset.isSelected());
                }else{
                    et_outptheight.setEnabled(false);
                    et_outputwidth.setEnabled(false);
                    cb_autoset.setSelected(true);
                    cb_autoset.setChecked(cb_autoset.isSelected());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets every panel, the menu and both header buttons to INVISIBLE, so they keep their layout
     * space; callers then show the one they want.
     */
    private void hideLayout() {
        lv_download_scren.setVisibility(View.INVISIBLE);
        layout_receivercadr_load.setVisibility(View.INVISIBLE);
        rl_imageView.setVisibility(View.INVISIBLE);
        layout_check_online.setVisibility(View.INVISIBLE);
        layout_suggestion.setVisibility(View.INVISIBLE);
        layout_about_us.setVisibility(View.INVISIBLE);
        layout_contart_me.setVisibility(View.INVISIBLE);
        layout_sendcard_set.setVisibility(View.INVISIBLE);
        layout_scren_download.setVisibility(View.INVISIBLE);
        layout_more.setVisibility(View.INVISIBLE);
        bt_back.setVisibility(View.INVISIBLE);
        bt_yes.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the style spinner acts. The autosets entry at the same position, split on "x", gives
     * width and height; for example, "1920x1080" sets "1920" and "1080". Each entry must contain
     * an "x", and autosets needs at least as many entries as showstyles.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

      switch (parent.getId()) {
          case R.id.sp_showstyle:
              String[] strs=autosets[position].split("x");
              et_outputwidth.setText(strs[0]);
              et_outptheight.setText(strs[1]);
              break;


            default:

          break;
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.sp_contart:

                break;
            case R.id.sp_showstyle:

                break;


            default:

                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Chooses the string array for the new page and builds a cursor animation from the old tab
     * position to the new one. It then records the page and rebinds the page's list. For example,
     * with the numbers from initView, going from page 0 to 2 animates x from offset 150 to two
     * 720.
     */
    @Override
    public void onPageSelected(int arg0) {
        String[] strs = null;
        Logger.d(TAG,"onPageSelected   arg0="+arg0);
        Animation animation = null;
        // A page outside 0 to 2 leaves strs null and creates no animation.
        switch (arg0) {
            case 0:
                strs = getResources().getStringArray(R.array.sendcard_check);
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                }else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                }
                break;
            case 1:
                strs = getResources().getStringArray(R.array.screen_check);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset,one ,0, 0);
                }else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                }
                break;
            case 2:
                strs = getResources().getStringArray(R.array.receivecard_check);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, two, 0, 0);
                }else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                }
                break;
        }

        // currIndex is updated only after the animation is chosen, because the choice depends on
        // the old value.
        currIndex = arg0;
        // no animation when the selected page equals the current index
        if (animation != null) {
            // The animation lasts 300 ms, and fill-after keeps the cursor at its end point instead
            // of snapping back.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            iv_cursor.startAnimation(animation);
        }

        // switchArrayToList appends rather than replaces, so each page starts from a new list. It
        // returns null only for a null array, which none of pages 0 to 2 produces.
        checkOnLineList = new ArrayList<String>();
        checkOnLineList = switchArrayToList(checkOnLineList,strs);
        // Each page gets a fresh adapter over its own list; the pages beside it keep theirs.
        lv_vp_page = (ListView)viewList.get(arg0).findViewById(R.id.lv_check_online);
        checkOnLineAdapter = new CheckOnLineAdapter(getActivity(), checkOnLineList);
        lv_vp_page.setAdapter(checkOnLineAdapter);
    }

    /**
     * Runs one socket query against the given ip off the main thread. It asks PlaySocketService
     * for the socket and its IO thread, and when style is "sendCardSet" it stores the reply bytes
     * in result. A missing or unconnected socket does nothing.
     */
    private class MyThread extends Thread {
        private String ip;

        public MyThread(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            Socket socket = PlaySocketService.getSocket(ip);
            if (socket != null && socket.isConnected()) {
                PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);
                try {

                    // style is read when the thread runs, so it uses the value set just before
                    // start.
                    if (style.equals("sendCardSet")) {
                        result = PlayOptionsService.getSendCardSetOrder(playIOThread);
                        // Logs the reply length and the array reference, not the byte contents.
                        Logger.e(TAG,"reciverData="+result.length+"      "+result);
                    }

                } catch (Exception e) {
                    // Failures are only logged; no handler message is posted, so the panel shows
                    // nothing about them.
                    Logger.d(TAG,"e="+ e.toString());
                }
            }
            super.run();
        }


    }


}
