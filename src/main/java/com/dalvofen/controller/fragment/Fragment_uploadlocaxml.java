/*
 * Lists the file names in the plan XML directory and uploads a chosen file to the server as a
 * multipart POST. The static handler drives the flow. An UPLOAD message whose obj is a list
 * position shows the progress dialog and calls upLoadXml. The HTTP callback then posts
 * UPLOAD_SUCESS or UPLOAD_FAILD back to the same handler, which dismisses the dialog and shows a
 * toast. The isfinish flag is shared by the handler and the callback and blocks a second upload
 * while one is pending. The back button swaps this fragment for FragmentCloudBackup.
 */
package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.UploadPlanXmlAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Fragment_uploadlocaxml extends Fragment implements View.OnClickListener {
	private TextView tv_title;
	private ListView lv_uploadlocalxml;
	private UploadPlanXmlAdapter adapter;
	private ProgressDialog pb;
	public static final String UPLOADXMLADDRESS_URL = "http://www.upload-server.example/Dalvofen/Handler/UploadFilesXML.ashx";
	private String userid;
	public static final int UPLOAD = 1;
	public static final int UPLOAD_SUCESS = 2;
	public static final int UPLOAD_FAILD = 3;
	private List<String> xmlList;
	private Button btn_back;
	/**
	 * True from the moment an upload starts until its callback reports success or failure; while
	 * set, further UPLOAD messages only show a toast.
	 */
	private boolean isfinish = false;
	/**
	 * Public and static, so any code can post UPLOAD messages here; it is reassigned in each
	 * onCreateView, so it points at the handler of the latest view.
	 */
	public static MyHandler handler;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps a dialog opened by a pending upload from outliving the fragment's
		// view.
		if (pb != null && pb.isShowing()) {
			pb.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uploadloacaxml, null);
		initview(view);
		// The fragment must be created with an arguments bundle holding userid; without arguments
		// getArguments() returns null and this line throws.
		userid = this.getArguments().getString("userid");					//获取此页面的数据
		handler = new MyHandler();
		return view;
		
	}

	private void upLoadXml(String xmlname) {
		Log.d("as", xmlname);
		Log.d("as", userid);

		// The name is appended directly to PLANXML_PATH, the same way getxmllist builds the paths
		// it lists.
		File file = new File(MyApplication.PLANXML_PATH + xmlname);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The file goes in the multipart field Filedata, with userId and name sent as plain fields
		// beside it.
		params.addBodyParameter("Filedata", file);

		params.addBodyParameter("userId", userid);
		params.addBodyParameter("name", xmlname);
		httpUtils.send(HttpRequest.HttpMethod.POST, UPLOADXMLADDRESS_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
							
					}
					
					
					
					// 上传失败
					@Override
					public void onFailure(HttpException arg0, String arg1) {

						
						// The literal 3 is UPLOAD_FAILD, and 2 in onSuccess is UPLOAD_SUCESS;
						// clearing isfinish lets the next UPLOAD message start a new upload.
						Fragment_uploadlocaxml.handler.obtainMessage(3).sendToTarget();
						isfinish = false;
					}

					// 上传成功
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Fragment_uploadlocaxml.handler.obtainMessage(2).sendToTarget();
						Log.d("as", "上传成功");
						
						isfinish = false;

					}

				});

	}

	private void initview(View view) {
		Log.d("as", "oncreate");
		tv_title = (TextView) view.findViewById(R.id.title);
		tv_title.setText("本地方案列表");
		// The list must exist before getxmllist fills it and before the adapter below receives it.
		xmlList = new ArrayList<String>();
		btn_back = (Button) view.findViewById(R.id.bt_back);				//获取控件
		btn_back.setOnClickListener(this);									//设置按钮监听
		getxmllist();
		pb = new ProgressDialog(getActivity());
		lv_uploadlocalxml = (ListView) view
				.findViewById(R.id.lv_localxml);

		// With an empty directory no adapter is attached, so the list view stays blank and only
		// the toast shows.
		if (xmlList.size() > 0) {
			adapter = new UploadPlanXmlAdapter(getActivity(),xmlList);					//xml列表适配器
			lv_uploadlocalxml.setAdapter(adapter);
		} else {
			Toast.makeText(getActivity(), "本地没有项目", Toast.LENGTH_LONG).show();
		}

	}

	private void getxmllist() {
		File xmlfFile = new File(MyApplication.PLANXML_PATH);

		// Creating a missing directory means that on first run the listing finds an empty folder.
		if (!xmlfFile.exists()) {
			xmlfFile.mkdirs();
		}
		// Every entry is taken, subdirectories included, in whatever order list() returns; a
		// folder holding a.xml and b.xml yields xmlList [a.xml, b.xml] or the reverse.
		String filename[] = xmlfFile.list();
		if (filename != null && filename.length > 0) {
			for (int i = 0; i < filename.length; i++) {
				File xmlFile1 = new File(MyApplication.PLANXML_PATH
						+ filename[i]);

				String nameString = xmlFile1.getName();
				Log.d("as", nameString);
				if (nameString != null) {
					xmlList.add(nameString);
				}
			}
		}
	}

	@SuppressLint("CommitTransaction")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:													//返回按钮
			Log.d("as", "返回");
			Fragment osFragment = new FragmentCloudBackup(getActivity());							//Fragment界面切换
			FragmentManager manager = getFragmentManager();
			//关闭本地方案fragment,并切换到服务器方案fragment
			manager.beginTransaction().replace(R.id.linearLayout_account, osFragment).commit();
			break;
		}
	}
	
	//文件上传Handler
	public class MyHandler extends Handler {
		 @SuppressLint("NewApi") @Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPLOAD:
				//上传中
				if (isfinish) {
					Toast.makeText(Fragment_uploadlocaxml.this.getActivity(), "已点击",
							Toast.LENGTH_LONG).show();
					break;
				}
				// Set before the request goes out, so a repeated UPLOAD message during the upload
				// hits the branch above.
				isfinish = true;
				pb.show();

				// msg.obj must be an Integer within xmlList's bounds, otherwise the cast or the
				// get throws.
				int position = (Integer) msg.obj;

				Log.d("as", "Fragment : " + position);
				String xmlname = xmlList.get(position);					//从位置参数获取xml文件名称
				upLoadXml(xmlname);
				break;

			case UPLOAD_SUCESS:
				//上传成功
				if (pb.isShowing()) {
					pb.dismiss();
				}
				Toast.makeText(Fragment_uploadlocaxml.this.getActivity(), "上传成功",
						Toast.LENGTH_LONG).show();
				
				break;

			case UPLOAD_FAILD:
				//上传失败
				if (pb.isShowing()) {
					pb.dismiss();
				}
				Toast.makeText(Fragment_uploadlocaxml.this.getActivity(), "上传失败",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

}
