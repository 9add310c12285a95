package com.dalvofen.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.MyExpandableListViewAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Children;
import com.dalvofen.controller.bean.GroupJSON;
import com.dalvofen.controller.bean.IntentPackage;
import com.dalvofen.controller.bean.ParentGroup;
import com.dalvofen.controller.bean.PostJSON;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端备份界面
 * 
 */
public class FragmentCloudBackup extends Fragment implements View.OnClickListener{
	/**
	 * Serves as the log tag and as the Volley request tag, so cancelAll(TAG) in onDetach can drop
	 * every pending request sent from here.
	 */
	private final String TAG="FragmentCloudBackup";
	/**
	 * Set by the constructor and replaced in onAttach and onCreate; the handler uses it for toasts
	 * and for the fragment manager in the UPLOAD case.
	 */
	private static Activity activity;
	/**
	 * Read from the new_group string resource in onCreateView and prefilled into the create-group
	 * dialog, so that click handler needs the view to be created first.
	 */
	private static String DEFAULT_GROUPNAME;
	
	private MyExpandableListViewAdapter adapter;
	private ExpandableListView listView;
	private LinearLayout linearLayout_addgroup;// 添加分组按钮
	/**
	 * Starts INVISIBLE in onCreateView; being public static, code outside this class can change
	 * its visibility.
	 */
	public static LinearLayout linearLayout_delete;// 删除按钮
	private TextView tv_title;
	private Button bt_yes;// 注销
	private Button bt_back;// 返回
	private ImageView btn_uploadxml;
	
	/** 用户id和用户名 */
	private static String userId;
	/**
	 * Both come from the "package" argument; userId is appended to every list request URL, and if
	 * it is still null, Java string concatenation puts the text "null" into the URL.
	 */
	private static String userName;
	/**FTP用户名和密码**/
	private String ftpName;
	private String ftpPassword;
	/** 用户组 */
	private List<ParentGroup> groupList; 
	/** 云端材料接口 */
	private static String cloudAllMaterialsInterface = "http://www.cloud-backup.example/Dalvofen/Dalvofen_GroupingList_api.aspx?UserID=";
	/**
	 * The group or material ID is appended directly to the two delete endpoints; the create
	 * endpoint ends with a query separator, and creatGroup appends its name=value pairs after it.
	 */
	private static String deleteGroupInterface = "http://www.cloud-backup.example/Dalvofen/Dalvofen_GroupingIsShowUP_api.aspx?ID=";//删除分组接口
	private static String deleteMaterialInterface = "http://www.cloud-backup.example/Dalvofen/Dalvofen_MaterialIsShowUP_api.aspx?ID=";// 删除材料接口
	private static String newGroupInterface = "http://www.cloud-backup.example/Dalvofen/Dalvofen_GroupingAdd_api.aspx?";// 创建分组接口
	
	/**
	 * Message codes for MyHandler.what, which all share one switch and so must stay distinct;
	 * DOWNLOAD_ITEM and DOWNLOAD_GROUP are also put in arg1 of DOWNLOAD_OVER to tell which kind of
	 * download finished.
	 */
	public static final int DOWNLOAD_ITEM = 0;//下载普通材料引导标识
	public static final int DOWNLOAD_GROUP = 1;//下载分组材料引导标识
	public static final int UPLOAD = 2;//上传材料引导标识
	public static final int DOWNLOAD_PROGRESS = 3;//下载进度标识
	public static final int DOWNLOAD_OVER = 4;//下载完毕标识
	public static final int DOWNLOADED = 5;//已经下载
	public static final int NULL_URL = 6;//地址为空
	public static final int DOWNLOAD_XMLITEM = 7;//云端方案的xml获取
	/**
	 * Recreated in each onCreateView; as an inner Handler created on the main thread, it runs
	 * every message on the UI thread, including those posted from download callbacks.
	 */
	public static MyHandler handler;

	/**
	 * The user ID is appended to this endpoint to fetch the plan file list that parseCloudPlan
	 * reads.
	 */
	private static String cloudplanxml="http://www.cloud-backup.example/Dalvofen/Handler/SelectFilesXML.ashx?userId=";
	/**
	 * Each map holds one key, "plan_name"; the DOWNLOAD_XMLITEM case binds that key to the
	 * planxml_namestr text view.
	 */
	private List<Map<String, String>> planxmllist;
	private ListView lv_uploadxml;
	
	/** 本地导入材料列表文件在手机中的位置 */
	private static String localMaterialDir = MyApplication.projectPath;
	
	/**
	 * Created in onCreate and shared by both download paths; DOWNLOAD_PROGRESS rewrites its
	 * message, and finish, failure and "already downloaded" cancel it.
	 */
	public static ProgressDialog dialog;
	
	/**
	 * Taken from the arguments when present, otherwise created on demand; before it is passed on,
	 * its logger ID (and for UPLOAD its logger name and group ID) are overwritten.
	 */
	private IntentPackage intentPackage;
	private EditText editText_dialog;
	private EditText edittext_dialog_creatgroup;
	
	private MD5 md5;	//创建MD5对象
	
	private Gson gson;
	
	/** 下载控制 */
	/** 开始下载材料小组件的索引值 */
	public int startDownloadIndex = 0;
	/**
	 * Handle of the file transfer currently running; each step replaces it, so cancelling it stops
	 * only the current file.
	 */
	private HttpHandler httpHandler;

	private List<Children> downloadChildren;
	
	/**
	 * Step within one material: 0 means the video is next, 1 means the XML is next, and 2 means
	 * both are done.
	 */
	public int downloadItemIndex = 0;

	/** Retries left to the running download for files that fail; set when it starts. */
	private int downloadRetries = 0;

	/**
	 * The activity given here is only a starting value; onAttach and onCreate replace it with the
	 * one the fragment is attached to.
	 */
	public FragmentCloudBackup(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Gson instance parses every server reply in this class, so it must exist before any
		// request is sent.
		gson = new Gson();
		md5 = new MD5();
		activity=getActivity();
		// Loads LocalProjectFragment.projectList, which the DOWNLOAD_OVER case scans for duplicate
		// project names.
		LocalProjectFragment.loadProjectList(activity);
		dialog =new ProgressDialog(activity);
		// Keeps a tap outside the dialog from hiding the download progress; only the code cancels
		// it.
		dialog.setCanceledOnTouchOutside(false);
		Logger.d(TAG,"onCreate");
	}
	
	@Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_cloud_backup, container, false);
       // The handler is created before the requests below, so their response callbacks can post
       // DOWNLOAD_XMLITEM to it.
       handler = new MyHandler();
       Bundle bundle=FragmentCloudBackup.this.getArguments();  
       // Without a "package" argument, the static userId and userName keep whatever value an
       // earlier instance left in them.
       if(bundle!=null){  
       	intentPackage=(IntentPackage)bundle.get("package");  
       	if(intentPackage!=null){
       		ftpName=intentPackage.getFtpName();//获取ftp用户名
       		ftpPassword=intentPackage.getFtpPassword();//获取ftp密码
       		userId=intentPackage.getLoggerId();//获取用户id
       		userName=intentPackage.getLogger();//获取用户名
       		Log.d("bo", "onActivityCreated  userName="+userName);
       		Log.d("bo", "onActivityCreated  userId="+userId);
       	}
       }
       lv_uploadxml= (ListView) view.findViewById(R.id.lv_upload_xml);// 云端方案列表
       
       DEFAULT_GROUPNAME=getResources().getString(R.string.new_group);
		
		/**注销按钮 */
		bt_yes = (Button) view.findViewById(R.id.bt_yes);
		bt_yes.setVisibility(View.VISIBLE);
		bt_yes.setText(R.string.logout);
		bt_yes.setOnClickListener(this);
		
       bt_back = (Button) view.findViewById(R.id.bt_back);// 返回按钮
       bt_back.setVisibility(View.INVISIBLE);
			
				tv_title = (TextView) view.findViewById(R.id.title);
		//云端方案的xml文件列表
		 planxmllist = new ArrayList<Map<String,String>>();	
       
       linearLayout_addgroup = (LinearLayout) view.findViewById(R.id.linearLayout_addgroup);//添加分组
       linearLayout_delete = (LinearLayout) view.findViewById(R.id.linearLayout_delete);//删除操作
       btn_uploadxml = (ImageView) view.findViewById(R.id.btn_uploadxml);// 上传xml文件
       btn_uploadxml.setOnClickListener(this);
       linearLayout_delete.setVisibility(View.INVISIBLE);
		
		linearLayout_addgroup.setOnClickListener(this);
		linearLayout_delete.setOnClickListener(this);
		
		groupList = new ArrayList<ParentGroup>();		
		listView = (ExpandableListView) view.findViewById(R.id.expandableListView_cloudbackup);//材料列表
		// Multiple choice lets the user check several rows; deleteMaterials reads the checked
		// groups and materials back from the adapter.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The adapter holds the same groupList object that parseCloudMaterials clears and refills,
		// so the field must not be reassigned to a new list.
		adapter=new MyExpandableListViewAdapter(getActivity(), groupList);
		listView.setAdapter(adapter);
		
		Logger.d(TAG,"onCreateView");
		
		String requestUrl=cloudAllMaterialsInterface+userId;

		//请求云端方案列表
		String cloudxmlJsonUrlString=cloudplanxml+userId;//联网请求URL
		// Both requests run independently, and their responses may arrive in either order.
		requestxmlJson(cloudxmlJsonUrlString);
		
		requestJson(requestUrl);
	    return view;
   }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Logger.d(TAG,"onAttach");
	}
	
	@Override
	public void onDetach() {
		// Uses reflection to set Fragment's private mChildFragmentManager field to null; any
		// exception, such as NoSuchFieldException when the field is absent, is printed and
		// otherwise ignored.
		try { 
		    Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager"); 
		    childFragmentManager.setAccessible(true); 
		    childFragmentManager.set(this, null); 
		 
		 } catch (Exception e) { 
		    e.printStackTrace(); 
		 } 
		 
		// Stop an ongoing download and the pending list, delete and create requests so their
		// callbacks do not reach a detached fragment. onDestroy repeats the download's cancel.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		// Because the tag is the constant TAG, this cancels matching requests in the shared
		// application queue no matter which instance sent them.
		MyApplication.getInstence().requestQueue.cancelAll(TAG);
		Logger.d(TAG,"onDetach");
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		Logger.d(TAG,"onDestroy");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null or empty user name leaves the greeting without a name.
		if(userName!=null&&userName.equals("")==false){
			tv_title.setText(getResources().getString(R.string.goodevening)+userName);
		}else{
			tv_title.setText(getResources().getString(R.string.goodevening));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_yes:
			// Sets the static logout flag before swapping in the account screen, so the flag is
			// already set when FragmentAccount is created.
			DalvofenMainActivity.isLogout = true;
			Fragment fragment = new FragmentAccount();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.linearLayout_account, fragment).commit();
			break;
		case R.id.linearLayout_addgroup://添加分组
			View layout=getActivity().getLayoutInflater().inflate(R.layout.dialog_creat_group, null);
			editText_dialog = (EditText) layout.findViewById(R.id.edittext_dialog_creatgroup);
			editText_dialog.setText(DEFAULT_GROUPNAME);
			// Puts the cursor after the prefilled default name, so the user can type straight
			// after it.
			editText_dialog.setSelection(DEFAULT_GROUPNAME.length());
			
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
			alertDialog.setView(layout);
			
			alertDialog.setNegativeButton(getResources().getString(R.string.cancel_btn), null)
				.setPositiveButton(getResources().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
				 
			 @Override
			 public void onClick(DialogInterface dialog,int which) {
				 String editStr=editText_dialog.getText().toString();
				 Log.d("bo", "editStr="+editStr);
				 // An empty name shows not_null; a name that fails containSpeciaChar shows
				 // containSpecialChar; otherwise the group is sent to the server.
				 if(editStr.length()>0){
					 if(containSpeciaChar(editStr)){
						 String newGroupName=editStr;
						 Log.d("bo", newGroupName);
						 creatGroup(newGroupName);
						 dialog.dismiss();
					 }else{
						 Toast.makeText(getActivity(), getResources().getString(R.string.containSpecialChar), Toast.LENGTH_SHORT)
							.show();
					 }
				 }else{
					 Toast.makeText(getActivity(), getResources().getString(R.string.not_null), Toast.LENGTH_SHORT)
						.show();
				 }
			 }
			}).create().show();
			break;
		case R.id.linearLayout_delete://删除操作
			// This local dialog hides the static progress-dialog field for the rest of this case.
			AlertDialog dialog;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The positive button carries the cancel label and does nothing; the negative button
			// carries the yes label and runs the deletion.
			builder.setTitle(R.string.delete_project)
			.setPositiveButton(getResources().getString(R.string.cancel_btn), null)
			.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				 
				 @Override
				 public void onClick(DialogInterface dialog,int which) {
					 deleteMaterials();
						dialog.dismiss();
				 }
				});
			dialog = builder.create();
			dialog.show();
			break;
		case R.id.btn_uploadxml:
			Fragment xmlfragment = new Fragment_uploadlocaxml();
			Bundle xmlbundle = new Bundle();
				// The upload-XML screen receives the user ID under the key "userid", not inside an
				// IntentPackage.
				xmlbundle.putString("userid", userId);
			xmlfragment.setArguments(xmlbundle);
			FragmentManager fragmentManager1 = getFragmentManager();
			fragmentManager1.beginTransaction().replace(R.id.linearLayout_account, xmlfragment).commit();
			break;
		default:
			break;
		}
	}
/**
 * Sends a GET for the plan list. On success it parses the reply and then posts DOWNLOAD_XMLITEM,
 * so the list is bound on the UI thread; errors are ignored without any message.
 */
private void requestxmlJson(String url){
	Log.d("as", "requestxmlJson"+url);
	StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			parseCloudPlan(response);
			handler.obtainMessage(DOWNLOAD_XMLITEM).sendToTarget();

		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	});
	// Caching is off so each visit fetches a fresh list; the tag lets onDetach cancel the request.
	stringRequest.setShouldCache(false);
	stringRequest.setTag(TAG);
	MyApplication.getInstence().requestQueue.add(stringRequest);
	MyApplication.getInstence().requestQueue.start();
}

//云端配置文件
private void parseCloudPlan(String response){
	 //解析JSon数据
    //获取Json数据中FileList的值
    try {
    	// Expects an object with a "FileList" array of objects that each have a "name". A
    	// JSONException stops the loop but keeps the entries already added, and new entries are
    	// appended to what planxmllist already holds.
    	JSONObject job = new JSONObject(response);
    	JSONArray ja = job.getJSONArray("FileList");
    	for (int i = 0; i < ja.length(); i++) {//循环Json数据
    		JSONObject jo = (JSONObject) ja.get(i);
    		String nameString=jo.getString("name");
    		// Keeps only the text before the first dot: "plan.v2.xml" splits into "plan", "v2" and
    		// "xml" and becomes "plan", while ".xml" becomes an empty name.
    		if(nameString.indexOf(".")!=-1){//以“.”为分割分隔字符串
   				String[] strs=nameString.split("[.]");
   				if(strs[0]!=null){
   					Log.d("as",strs[0]);
   					nameString=strs[0];
   				}
    		}
    		Map<String, String> map=new HashMap<String, String>();
    		map.put("plan_name", nameString);
    		planxmllist.add(map);
    	}
    } catch (JSONException e) {
        e.printStackTrace();
    }
    
}
	/**
	 * Fetches the user's groups with their materials; success goes to parseCloudMaterials, and a
	 * failure shows the failure toast.
	 */
	private void requestJson(String urlString){//联网请求云端素材列表json
		Log.d("bo", "requestJson url="+urlString);
		StringRequest stringRequest=new StringRequest(urlString, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				Log.d("bo", "onResponse");
				parseCloudMaterials(jsonStr);// 解析从服务器返回的Json格式字符串，显示列表内容
				}
		}, new Response.ErrorListener() {	//请求错误
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("bo", "ErrorListener");
				Toast.makeText(getActivity(), getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		}){			
		};
		stringRequest.setShouldCache(false);		
		stringRequest.setTag(TAG);
		MyApplication.getInstence().requestQueue.add(stringRequest);
	    MyApplication.getInstence().requestQueue.start();	
	}
	
	private void parseCloudMaterials(String jsonStr){//解析Json格式字符串,并更新ExpandableListView
		// Clearing first makes each reply replace the list instead of appending to it, and the
		// adapter is told at once so the old rows vanish.
		if(groupList!=null&&groupList.size()>0){
			groupList.clear();// 清空分组分组列表
			adapter.notifyDataSetChanged();// 显示更新过后的列表
		}
		GroupJSON groupJSON;
		try {
			// Unparsable JSON logs and returns, leaving the list empty after the clear above.
			groupJSON=gson.fromJson(jsonStr, new TypeToken<GroupJSON>(){}.getType());
		} catch (JsonParseException e) {
			Log.d("bo", "parseCloudMaterials: unparsable reply");
			return;
		}
		if(groupJSON!=null){
			List<ParentGroup> group=groupJSON.getGroupings();
			if(group!=null&&group.size()>0){
				for (ParentGroup parentGroup : group) {//遍历更新
					ParentGroup pg=new ParentGroup();
					List<Children> cList=new ArrayList<Children>();
					// A null entry in the reply still adds a ParentGroup, with no fields set and
					// an empty material list.
					if(parentGroup!=null){
						String id=parentGroup.getID();
						String grouping_Name=parentGroup.getGrouping_Name();
						String userId=parentGroup.getUserId();
						String isShow=parentGroup.getIsShow();
						String note=parentGroup.getNote();
						
						pg.setID(id);
						pg.setGrouping_Name(grouping_Name);
						pg.setUserId(userId);			
						pg.setIsShow(isShow);
						pg.setNote(note);
						
						// Each group and material is copied field by field into new objects, so
						// the adapter never holds the objects Gson produced.
						List<Children> childrenList=parentGroup.getMaterials();
						if(childrenList!=null&&childrenList.size()>0){
							for(Children children:childrenList){
								Children child=new Children();
								
								String id1=children.getID();
								String material_Name=children.getMaterial_Name();
								String groupingID=children.getGroupingID();
								String isShow1=children.getIsShow();
								String note1=children.getNote();
								String video_url=children.getVideo_url();
								String xml_url=children.getXml_url();
								Log.d("bo", "parseCloudMaterials  childName="+material_Name);
								
								child.setID(id1);
								child.setMaterial_Name(material_Name);
								child.setGroupingID(groupingID);
								child.setIsShow(isShow1);
								child.setNote(note1);
								child.setVideo_url(video_url);
								child.setXml_url(xml_url);
								
								cList.add(child);
							}
						}
					}
					pg.setMaterials(cList);
					groupList.add(pg);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Returns true when the text contains none of / : * ? < > | " newline or tab and no space. For
	 * example, "Group1" gives true, while "my group" and "a:b" give false because removing the
	 * space or colon changes the string.
	 */
	public boolean containSpeciaChar(String str) throws PatternSyntaxException {
		String regEx = "[/\\:*?<>|\"\n\t]";
		Pattern p = Pattern.compile(regEx);
		String noSpeciaChar = p.matcher(str).replaceAll("");// 不含特殊字符并且不包含空格
		String str2=noSpeciaChar.replace(" ", "");
		// Removing the forbidden characters and spaces leaves the string unchanged only when none
		// of them were present.
		if(str.equals(str2) == true){// 参数str中不包含特殊字符
			return true;
		}else{// 参数str中包含特殊字符
			return false;
		}
	}
	
	private void deleteMaterials() {//删除操作
		if(adapter!=null){
			// Uses the adapter's record of checked rows; the local groupList here is the adapter's
			// checked groups, not the field.
			List<Children> list=adapter.getCheckedItems();
			List<ParentGroup> groupList = adapter.getCheckedGroup();
			// Sends one POST per checked group and then one per checked material; each successful
			// reply triggers a full list reload, so three deletions cause three reloads.
			if (groupList.size() > 0 ) {
				for (ParentGroup parentGroup : groupList) {
					if(parentGroup!=null){
						String groupingID = parentGroup.getID();
						String urlString=deleteGroupInterface+groupingID;
						postDeleteString(urlString);
					}
				}
			}
			if(list.size()>0){
				for(Children children:list){
					if(children!=null){
						String id=children.getID();
						String urlString=deleteMaterialInterface+id;
						postDeleteString(urlString);
					}
				}
			}
		}
		
	}
	
	/**
	 * POSTs with the ID in the URL and no body; the reply goes to parseDeletePostJSON, and a
	 * network error shows the failure toast.
	 */
	private void postDeleteString(String urlString){
		StringRequest stringRequest=new StringRequest(Method.POST, urlString, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				parseDeletePostJSON(jsonStr);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		}){		
		};	    
		stringRequest.setShouldCache(false);
	    stringRequest.setTag(TAG);
	    MyApplication.getInstence().requestQueue.add(stringRequest);
	    MyApplication.getInstence().requestQueue.start();	
	}
	
	private void parseDeletePostJSON(String jsonStr){
		PostJSON postJSON;
		try {
			postJSON=gson.fromJson(jsonStr, new TypeToken<PostJSON>(){}.getType());
		} catch (JsonParseException e) {
			Log.d("bo", "parseDeletePostJSON: unparsable reply");
			return;
		}
		if(postJSON!=null){
			String msg=postJSON.getMsg();
			// A reply code of "0" reloads the list from the server, "1" shows sendfailure, and any
			// other code is ignored.
			if(msg.equals("0")){//删除成功
				requestJson(cloudAllMaterialsInterface+userId);
			}else if(msg.equals("1")){//删除失败
				Toast.makeText(getActivity(), getResources().getString(R.string.sendfailure), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/*************************************列表适配器中调用的方法*************************************/
	/**
	 * 跳转到上传界面
	 */
	public void turnToFragmentUpload(){
		if(intentPackage!=null){
			intentPackage.setLoggerId(userId);
			
		}else{
			intentPackage=new IntentPackage();
			intentPackage.setLoggerId(userId);
		}
		Bundle uploadBundle = new Bundle();
		uploadBundle.putSerializable("package", intentPackage);
		Fragment fragmentUpload = new FragmentUpload(activity);
		fragmentUpload.setArguments(uploadBundle);
		if (getActivity() != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.linearLayout_account, fragmentUpload).commit();
		}
	}

	/**
	 * 创建分组
	 */
	public void creatGroup(String newGroupName ) {
		// This group object is only built locally; what reaches the server is the URL assembled
		// below.
		ParentGroup group=new ParentGroup();
		
		group.setGrouping_Name(newGroupName);
		List<Children> childrenList=new ArrayList<Children>();
		group.setMaterials(childrenList);
		try {
			// Takes the UTF-8 bytes and reads each back as one ISO-8859-1 character, so a Chinese
			// character that is three bytes in UTF-8 becomes three characters. The result goes
			// into the query as is, with no URL encoding.
			String groupName = new String(newGroupName.getBytes("UTF-8"), "ISO-8859-1");
			String userID = new String(userId.getBytes("UTF-8"), "ISO-8859-1");//转码为ISO-8859-1
			String urlString = newGroupInterface+"Grouping_Name="+groupName+"&UserId="+userID;
			postCreateGroupString( urlString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * POSTs the create request; the reply goes to parseCreatGroupJSON, and a network error shows
	 * the failure toast.
	 */
	private void postCreateGroupString(String url){	// 向云端提交创建分组请求
		StringRequest stringRequest=new StringRequest(Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				parseCreatGroupJSON(jsonStr);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		}){
			
		};
		stringRequest.setShouldCache(false);
		stringRequest.setTag(TAG);
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();	
	}
	
	private void parseCreatGroupJSON(String jsonStr){
		PostJSON postJSON;
		try {
			postJSON=gson.fromJson(jsonStr, new TypeToken<PostJSON>(){}.getType());
		} catch (JsonParseException e) {
			Log.d("bo", "parseCreatGroupJSON: unparsable reply");
			return;
		}
		if(postJSON!=null){
			String msg=postJSON.getMsg();
			Log.d("bo", "loggin  msg="+msg);
			// A reply code of "0" reloads the list, "1" shows sendfailure, "2" reports a duplicate
			// group name, and any other code is ignored.
			if(msg.equals("0")){//成功插入
				requestJson(cloudAllMaterialsInterface+userId);
			}else if(msg.equals("1")){//插入失败
				Toast.makeText(getActivity(), getResources().getString(R.string.sendfailure), Toast.LENGTH_SHORT).show();
			}else if(msg.equals("2")){//分组名字已经存在
				Toast.makeText(getActivity(), getResources().getString(R.string.samegroupname), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/***********************************消息队列***************************************/
	public class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NULL_URL:
					// Posted when a material lacks a video or XML URL, or when its local path
					// would fall outside the project directory.
					Toast.makeText(activity, getResources().getString(R.string.download_path_null), Toast.LENGTH_SHORT).show();
					break;
				case DOWNLOADED:
					// Posted when the server reports a file as already completely downloaded; it
					// closes the dialog before the toast.
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(activity, getResources().getString(R.string.has_download), Toast.LENGTH_SHORT).show();
					break;
				case DOWNLOAD_XMLITEM:
					if(planxmllist!=null){
						// Builds a new SimpleAdapter over planxmllist each time, so the plan list
						// shows whatever the list holds at that moment.
						SimpleAdapter simpleAdapter=new SimpleAdapter(getActivity(), planxmllist, R.layout.item_planxml,
								new String[]{"plan_name"},new int[]{R.id.planxml_namestr});
						lv_uploadxml.setAdapter(simpleAdapter);
					}
					break;
				case DOWNLOAD_ITEM :
					// Starts a single-material download from the video step with a fresh retry
					// budget.
					Children child0 = (Children) msg.obj;
					downloadItemIndex = 0;
					downloadRetries = 3;
					downloadData(child0);
					break;
				case DOWNLOAD_GROUP :
					ParentGroup pg0 = (ParentGroup) msg.obj;
					// Starts a group download at the first material's video step with a fresh
					// retry budget.
					startDownloadIndex = 0;
					downloadItemIndex = 0;
					downloadRetries = 3;
					downloadGroupData(pg0);
					break;
				case UPLOAD :
					// Opens the upload screen for the group in msg.obj, passing the user ID, user
					// name and group ID in the package, and uses the static activity's fragment
					// manager.
					ParentGroup pg1 = (ParentGroup) msg.obj;
					String groupId = pg1.getID();
					if(intentPackage==null){
						intentPackage = new IntentPackage();
					}
					intentPackage.setLoggerId(userId);
					intentPackage.setLogger(userName);
					intentPackage.setGroupId(groupId);
					Bundle uploadBundle = new Bundle();
					uploadBundle.putSerializable("package", intentPackage);
					Fragment fragmentUpload = new FragmentUpload(activity);
					fragmentUpload.setArguments(uploadBundle);
					FragmentManager fragmentManager = activity.getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.linearLayout_account, fragmentUpload).commit();
					break;
				case DOWNLOAD_PROGRESS :
					String destFileUrl = (String) msg.obj;
					// arg1 and arg2 hold received and total bytes; each is divided by 1024*1024
					// and rounded half-up to two places. For example, 5767168 of 15728640 bytes
					// shows as "5.5Mb/15.0Mb".
					double receive = msg.arg1 / (1024.0 * 1024.0);
					BigDecimal receiveDecimal =new BigDecimal(receive);   
					double progress0 = receiveDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); 
					double total = msg.arg2 / (1024.0 * 1024.0);
					BigDecimal totalDecimal =new BigDecimal(total);   
					double progress1 = totalDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				
					if (dialog != null) {
						dialog.setMessage(progress0 + "Mb" + "/" + progress1 + "Mb");
					}
					break;
				case DOWNLOAD_OVER :
					Toast.makeText(activity, getResources().getString(R.string.download_finish), Toast.LENGTH_SHORT).show();
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
					// arg1 records whether a single material or a whole group finished, and
					// msg.obj holds the matching Children or ParentGroup.
					switch (msg.arg1) {
					case DOWNLOAD_ITEM :
						/** 单个材料下载 */
						Children child1 = (Children) msg.obj;
						Project downLoadProject0 = new Project();
						if (child1 != null) {
							String proName0 = child1.getMaterial_Name();
							boolean isContain = false;
							// A project is added only if no project with the same name sits inside
							// a group entry of the phone's project list (the groups hold every
							// project). Non-group entries are not compared, and break only leaves
							// the inner loop.
							for (Project p1 : LocalProjectFragment.projectList) {
								if (p1.isGroup()) {
									for (Project p2 : p1.getDatas()) {
										if (proName0.equals(p2.getProname())) {
											isContain = true;
											break;
										}
									}
								}
							}
							if (!isContain) {
								// The path must match where downloadData wrote the files. With a
								// video URL ending in "clip01.mp4" and an XML URL ending in
								// "plan.xml", the folder is "clip01" and prosrc becomes the
								// project path plus "clip01/plan.xml".
								String xmlUrl0 = child1.getXml_url();
								String fileName0 = xmlUrl0
										.substring(xmlUrl0.lastIndexOf("/") + 1);
								String videoUrl0 = child1.getVideo_url();
								String videoName0 = videoUrl0
										.substring(videoUrl0.lastIndexOf("/") + 1);
								String videoFloder0 = videoName0.substring(0,
										videoName0.lastIndexOf("."));
								downLoadProject0.setProname(proName0);
								downLoadProject0.setProsrc(localMaterialDir
										+ videoFloder0 + File.separator
										+ fileName0);// 本地文件的绝对路径（+下载下来的文件目录和xml文件名称）
								// The new project joins project_first's list; the local list
								// screen is then signalled and its adapter refreshed when either
								// of them exists.
								LocalProjectFragment.project_first.getDatas().add(
										downLoadProject0);// 将下载的工程添加到工程集合中
								if (LocalProjectFragment.handler != null) {
									LocalProjectFragment.handler
											.sendEmptyMessage(28);// 告知项目集合有更新
								} else {
									Log.d("bo", "LocalProjectFragment.handler==null");
								}
								if (LocalProjectFragment.localProjectListAdapter != null) {
									LocalProjectFragment.localProjectListAdapter
											.notifyDataSetChanged();
								} else {
									Log.d("bo",
											"LocalProjectFragment.localProjectListAdapter==null");
								}
							}
						}
						break;
					case DOWNLOAD_GROUP :
						/** 分组下载 */
						ParentGroup pg2 = (ParentGroup) msg.obj;
						if (pg2 != null) {
							List<Children> childrenList0 = pg2.getMaterials();
							if (childrenList0 != null && childrenList0.size() > 0) {
								
								for (Children child2 : childrenList0) {
									
									if (child2 != null) {
										Project downLoadProject1 = new Project();
										String proName1 = child2.getMaterial_Name();
										boolean isContain1 = false;
										for (Project p3 : LocalProjectFragment.projectList) {
											if (p3.isGroup()) {
												for (Project p4 : p3.getDatas()) {
													if (proName1.equals(p4
															.getProname())) {
														 isContain1 = true;
														 break;
													}
												}
											}
										}
										if (!isContain1) {
											String xmlUrl1 = child2.getXml_url();
											String fileName1 = xmlUrl1
													.substring(xmlUrl1
															.lastIndexOf("/") + 1);
											String videoUrl1 = child2.getVideo_url();
											String videoName1 = videoUrl1
													.substring(videoUrl1
															.lastIndexOf("/") + 1);
											String videoFloder1 = videoName1
													.substring(0,
															videoName1.lastIndexOf("."));
											downLoadProject1.setProname(proName1);
											downLoadProject1
													.setProsrc(localMaterialDir
															+ videoFloder1
															+ File.separator
															+ fileName1);// 本地文件的绝对路径（+下载下来的文件目录和xml文件名称）
											LocalProjectFragment.project_first
													.getDatas().add(downLoadProject1);// 将下载的工程添加到工程集合中
											if (LocalProjectFragment.handler != null) {
												LocalProjectFragment.handler
														.sendEmptyMessage(28);// 告知项目集合有更新
											} else {
												Log.d("FragmentCloudBackup",
														"LocalProjectFragment.handler==null");
											}
											if (LocalProjectFragment.localProjectListAdapter != null) {
												LocalProjectFragment.localProjectListAdapter
														.notifyDataSetChanged();
											} else {
												Log.d("FragmentCloudBackup",
														"LocalProjectFragment.localProjectListAdapter==null");
											}
										}
									}
								}
							}
						}
						break;
					}
					break;
				}
		}
		
	}
	
	/** 单个材料下载启动 */
	private void downloadData(Children child) {
		// Downloads one material's video and then its XML. downloadItemIndex picks the file, and
		// each success calls this method again for the next step.
		String materialName = child.getMaterial_Name();
		String videoUrl = child.getVideo_url();
		String xmlUrl = child.getXml_url();
		
		// Both URLs must be non-empty; otherwise NULL_URL is posted and nothing is downloaded.
		if (!TextUtils.isEmpty(videoUrl)&&!TextUtils.isEmpty(xmlUrl)&&videoUrl!=null&&xmlUrl!=null) {
			// 显示下载进度条
			if(dialog!=null){
				dialog.setTitle(activity.getResources().getString(R.string.dowanloading)+ materialName);
				dialog.show();
			}
			// File names are the text after the last "/". The video name must contain a dot,
			// because its base name becomes the folder, and substring(0, -1) throws when there is
			// none.
			String videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
			String xmlName = xmlUrl.substring(xmlUrl.lastIndexOf("/") +1);
			
			String materialFloderName= MyApplication.projectPath + videoName.subSequence(0,videoName.lastIndexOf(".")) + File.separator;
			File floder = new File(materialFloderName);
			String localPath ="";//本地下载的存储路径
			String downloadUrl= "";//下载的资源路径
			//先下载视频文件在下载xml文件
			if(downloadItemIndex==0){
				downloadUrl=videoUrl;
				localPath = MyApplication.projectPath + videoName.substring(0, videoName.lastIndexOf("."))
						+ File.separator +videoName;
			}else{
				downloadUrl=xmlUrl;
				localPath = MyApplication.projectPath + videoName.substring(0, videoName.lastIndexOf("."))
						+ File.separator +xmlName;
			}
			// Rejects a path that leaves the project directory. A video name of "...mp4" gives the
			// folder "..", so the path resolves above the project directory and NULL_URL is
			// reported.
			if (!isInsideProjectDir(localPath)) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				handler.sendEmptyMessage(NULL_URL);
				return;
			}
			// mkdir creates only this last folder level, and its result is not checked.
			if (!floder.exists()) {
				floder.mkdir();
			}
			Log.d("bo","localPath="+localPath);
			Log.d("bo","downloadUrl="+downloadUrl);
			HttpUtils http = new HttpUtils();
			 httpHandler=http.download(downloadUrl,localPath,true,true,new RequestCallBack<File>() {
				
				@Override
				public void onStart() {
					Log.d("bo","onStart");
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					Log.d("bo","onLoading  :"+current+"/"+total);
					// Posts progress with the byte counts cast to int and the material name as the
					// object.
					handler.obtainMessage(DOWNLOAD_PROGRESS, (int)current,(int) total,
							materialName).sendToTarget();
					// The dialog closes when a file completes, so the XML step shows it again when
					// this method runs for that step.
					if(current==total){
						if(dialog!=null&&dialog.isShowing()){
							dialog.setMessage(getActivity().getResources().getString(R.string.download_finish));
							dialog.cancel();
						}
					}
				}
				
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					Log.d("bo","onSuccess  :"+responseInfo.result.getPath());
					// After the second success, DOWNLOAD_OVER carries the child so the handler can
					// register it as a local project.
					downloadItemIndex++;
					if(downloadItemIndex==2){
						handler.obtainMessage(DOWNLOAD_OVER,DOWNLOAD_ITEM, 0, child)
						.sendToTarget();
						httpHandler.cancel();
					}else{
						downloadData( child) ;
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.d("bo","onFailure  :"+msg);
					// This exact message is treated as the file already being present. The step
					// advances as on success, but reaching step 2 here posts no DOWNLOAD_OVER, so
					// no project entry is added.
					if(msg.equals("maybe the file has downloaded completely")){
						handler.sendEmptyMessage(
								DOWNLOADED);
						//下载完毕进行下一项的下载
						downloadItemIndex++;
						if(downloadItemIndex==2){
							httpHandler.cancel();
						}else{
							downloadData( child) ;
						}
					}else if(downloadRetries-- > 0){//其他网络错误重下视频或者XML文件
						// Any other failure starts the same file again at the same step, while
						// the download has retries left.
						downloadData( child) ;
					}else{
						downloadFailed();
					}
				}
			});
		
		} else {
			handler.sendEmptyMessage(NULL_URL);
		}
	}
	
	/** Closes the progress dialog and reports a download whose retries are used up. */
	private void downloadFailed() {
		// Cancels the dialog first so the failure toast is not left behind an open progress
		// dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		Toast.makeText(activity, activity.getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
	}

	/** 判断本地存储路径是否位于工程目录之内 */
	private static boolean isInsideProjectDir(String path) {
		// Canonical paths resolve ".." and symbolic links before the comparison; an IOException
		// counts as outside.
		try {
			String base = new File(MyApplication.projectPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Adding the separator keeps a sibling such as "projects2" from matching a base
			// "projects".
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/** 为分组内的多个材料下载 */
	private void downloadGroupData(final ParentGroup pg) {
		// A null or empty material list does nothing: no dialog, no message and no DOWNLOAD_OVER.
		downloadChildren = pg.getMaterials();
		if (downloadChildren != null && downloadChildren.size() > 0) {
			// Uses startDownloadIndex, which onSuccess and onFailure advance, to pick the current
			// material.
			final Children child = downloadChildren.get(startDownloadIndex);
			final String materialName = child.getMaterial_Name();
			String videoUrl = child.getVideo_url();
			String xmlUrl = child.getXml_url();
			// A material without both URLs posts NULL_URL, and the chain stops there, so later
			// materials are not downloaded.
			if (!TextUtils.isEmpty(videoUrl)&&!TextUtils.isEmpty(xmlUrl)&&videoUrl!=null&&xmlUrl!=null) {
				// 显示下载进度条
				if (dialog != null&&dialog.isShowing() == false) {
					dialog.setTitle(getActivity().getResources().getString(R.string.dowanloading)
							+ materialName);
					dialog.show();
				}
				
				String videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
				String xmlName = xmlUrl.substring(xmlUrl.lastIndexOf("/") +1);
				
				String materialFloderName= MyApplication.projectPath + videoName.subSequence(0,videoName.lastIndexOf(".")) + File.separator;
				File floder = new File(materialFloderName);
				String localPath = "";//本地存储路径
				String downloadUrl="";//下载资源的url
				//先下载视频文件在下载xml文件
				if(downloadItemIndex==0){
					downloadUrl=videoUrl;
					localPath = MyApplication.projectPath + videoName.subSequence(0,videoName.lastIndexOf("."))
							+ File.separator +videoName;
				}else{
					downloadUrl=xmlUrl;
					localPath = MyApplication.projectPath + videoName.subSequence(0,videoName.lastIndexOf("."))
							+ File.separator +xmlName;
				}
				if (!isInsideProjectDir(localPath)) {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
					handler.sendEmptyMessage(NULL_URL);
					return;
				}
				if (!floder.exists()) {
					floder.mkdir();
				}
				HttpUtils http = new HttpUtils();
				httpHandler = http.download(downloadUrl, localPath, true, true, new RequestCallBack<File>() {
					
					@Override
					public void onStart() {
						Log.d("bo","onStart");
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						Log.d("bo","onLoading  :"+current+"/"+total);
						handler.obtainMessage(DOWNLOAD_PROGRESS, (int)current,(int) total,
								materialName).sendToTarget();
						if(current==total){
							if(dialog!=null&&dialog.isShowing()){
								dialog.setMessage(getActivity().getResources().getString(R.string.download_finish));
								dialog.cancel();
							}
						}
					}
					
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Log.d("bo","onSuccess  :"+responseInfo.result.getPath());

						// Moves to the next material after its XML step. With two materials the
						// steps run (0,0), (0,1), (1,0), (1,1), and then startDownloadIndex
						// becomes 2.
						downloadItemIndex++;
						if(downloadItemIndex==2){
							startDownloadIndex++;
							downloadItemIndex=0;
						}
					
						
						// Once every material is done, DOWNLOAD_OVER carries the group so the
						// handler registers all of its materials at once.
						if (startDownloadIndex == pg.getMaterials().size()) {
							handler.obtainMessage(DOWNLOAD_OVER,DOWNLOAD_GROUP, 0, pg)
							.sendToTarget();
							httpHandler.cancel();
						} else {
							downloadGroupData(pg);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("bo","onFailure  :"+msg);
						// An already-downloaded file advances the same way as a success, including
						// DOWNLOAD_OVER after the last material.
						if(msg.equals("maybe the file has downloaded completely")){
							handler.sendEmptyMessage(DOWNLOADED);
							//下载完毕进行下一项的下载
							downloadItemIndex++;
							if(downloadItemIndex==2){
								startDownloadIndex++;
								downloadItemIndex=0;
							}
						
							
							if (startDownloadIndex == pg.getMaterials().size()) {
								handler.obtainMessage(DOWNLOAD_OVER,DOWNLOAD_GROUP, 0, pg)
								.sendToTarget();
								httpHandler.cancel();
							} else {
								downloadGroupData(pg);
							}
						}else if(downloadRetries-- > 0){//其他网络错误重下视频或者XML文件
							// Other failures retry the current material at the same step, while
							// the download has retries left.
							downloadGroupData(pg);
						}else{
							// Stops the group chain; materials after the failing one are not
							// downloaded.
							downloadFailed();
						}
					}
				});
			} else {
				// Reached when the current material lacks a URL; startDownloadIndex stays where it
				// is.
				handler.sendEmptyMessage(NULL_URL);
			}
		}
	}
}
