/*
 * Lets a user enter an account, fetch that account's project list from a cloud web API, pick a
 * project, and save the project's connection and card data as text files on external storage. Each
 * step is a Volley GET request whose success listener checks that the reply looks like a JSON
 * object, parses it, and then either starts the next request or posts a message to
 * DownloadProjectHandle. The handler runs on the thread that built the view, where it fills the
 * list or writes files. The project request yields a BackupsID that two card requests then use
 * independently; their replies accumulate in connectstr and connectread_file4, which the handler
 * writes out and clears.
 */
package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.DownprojectinfoAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Download_projectinfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the download and back buttons and as the item listener for the
 * project list.
 */
public class Fragment_DownloadProjectInfo extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes for DownloadProjectHandle: DOWNLOADPROJECT carries the parsed project list,
	 * SUCESS and FINISH trigger file writes, and ERROR, SECONDERROR and THRIDERROR only show a
	 * toast for the account, project and card stages respectively.
	 */
	private static final int DOWNLOADPROJECT = 1;
	private static final int SUCESS = 2;
	private static final int ERROR = 3;
	private static final int FINISH = 4;
	private static final int SECONDERROR = 5;
	private static final int THRIDERROR = 6;
	private Button btn_Login;
	private EditText edt_login;
	/**
	 * Static and shared: the TextWatcher overwrites it on every edit, onClick strips spaces from
	 * it, and DownloadProjectThread reads it when it runs.
	 */
	private static String username;
	private Button btn_back;
	private ListView lv_projectinfo;
	public List<Download_projectinfo> dprojectlist;
	private List<HashMap<String, Object>> projectlist = null;
	private DownprojectinfoAdapter dAdapter;
	/**
	 * Holds the list from the last DOWNLOADPROJECT message in the same order as the rows shown, so
	 * onItemClick can map a row position to a project ID.
	 */
	private List<Download_projectinfo> dpList;
	public DownloadProjectHandle dpHandle;
	private String BackupsID;
	/**
	 * Accumulates "+ConnectName" from the project reply followed by "+subfile" for each
	 * receive-card entry, so it starts with a plus sign, e.g. "+A+s1+s2".
	 */
	private String connectstr = "";
	/**
	 * Accumulates six plus-separated fields per card entry; it is cleared after the SUCESS write
	 * or on a parse failure.
	 */
	private String connectread_file4 = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new Gson();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_downloadprojectinfo,
				null);
		initview(view);
		// The handler is created here without an explicit Looper, so it binds to the thread
		// running onCreateView and all UI work from network callbacks goes through it.
		dpHandle = new DownloadProjectHandle();
		return view;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_downloadprojectinfo:
			Log.d("as", "click");
			username = edt_login.getText().toString();
			if (username == null || username.equals("")) {
				Toast.makeText(getActivity(), "请输入账号", Toast.LENGTH_LONG).show();
				return;
			} else {
				// Input of only spaces passes the empty check above but becomes empty here, so no
				// request starts and no toast is shown; e.g. "  " becomes "".
				username = username.replaceAll(" ", "");
				if (!username.equals("")) {
					DownloadProjectThread dpthrea = new DownloadProjectThread();
					dpthrea.start();

				}
			}
			break;
		case R.id.bt_back:
			// Replaces this fragment in the container; commitAllowingStateLoss lets the swap
			// happen even after the activity state has been saved.
			UpgradeScreenFragment fragment = new UpgradeScreenFragment();
			getActivity()
					.getFragmentManager()
					.beginTransaction()
					.replace(R.id.linearLayout_uploadTo_led, fragment)
					.commitAllowingStateLoss();
			break;
		default:

		}

	}

	private void initview(View view) {
		edt_login = (EditText) view
				.findViewById(R.id.edit_downloadprojectinfo);
		btn_Login = (Button) view.findViewById(R.id.btn_downloadprojectinfo);
		btn_back = (Button) view.findViewById(R.id.bt_back);
		lv_projectinfo = (ListView) view
				.findViewById(R.id.lv_downloadprojectinfo);
		lv_projectinfo.setOnItemClickListener(this);
		edt_login.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the shared username in step with the text box, but without the space
				// stripping that onClick applies.
				username = edt_login.getText().toString();
			}
		});
		btn_back.setOnClickListener(this);
		btn_Login.setOnClickListener(this);
	}

	public class DownloadProjectThread extends Thread {
		@Override
		@SuppressLint("UseSparseArrays")
		public void run() {
			Log.d("as", "DownloadProjectThread");
			// The thread only enqueues a Volley request; the reply arrives later through the
			// listeners, not on this thread.
			request_downloadprojectinfo_json(username);
			super.run();
		}
	}

	private synchronized void request_downloadprojectinfo_json(
			String usernamestr) {
		StringRequest stringRequest = new StringRequest(
				"http://www.cloud.example/CloudServe/API/ProjectInfoDownload_List_api.ashx?Account="
						+ Uri.encode(usernamestr),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("as", "request_downloadprojectinfo_json :11 ");
						// Only a non-empty reply that both starts with { and ends with } is
						// parsed; any other reply is dropped without a handler message, so the
						// screen does not change.
						if (response != null && !response.equals("")
								&& !response.equals(" ")
								&& !response.equals(" ")
								&& response.startsWith("{")
								&& response.endsWith("}")) {
							Log.d("as", "request_downloadprojectinfo_json :12 ");
							request_downloadprojectinfo_Result(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Log.d("as",
									"request_downloadprojectinfo_json : "
											+ error);
							// Reaches the handler's ERROR case, which shows a toast.
							dpHandle.obtainMessage(ERROR).sendToTarget();
						}
					}
				});
		stringRequest.setShouldCache(false);
		// The application-wide queue is started after each add; the URL carries the account,
		// escaped with Uri.encode.
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	private void request_downloadprojectinfo_Result(String content) {

		Log.d("as", "request_downloadprojectinfo_json :13 " + content);


		try {
			// A fresh list is built on each reply. If parsing stops partway, the entries parsed so
			// far are still sent below; a reply with no Result array sends an empty list.
			dprojectlist = new ArrayList<Download_projectinfo>();
			JSONArray jsonArray = new JSONObject(content)
					.getJSONArray("Result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject projectinfObject = jsonArray.getJSONObject(i);
				Download_projectinfo dinfo = new Download_projectinfo();
				int ID = projectinfObject.getInt("ID");
				dinfo.setID(ID);
				String ProjectName = projectinfObject.getString("ProjectName");
				dinfo.setProjectName(ProjectName);
				dprojectlist.add(dinfo);
				Log.d("as",
						"request_downloadprojectinfo_Result dprojectlistsize : "
								+ dprojectlist.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dpHandle.obtainMessage(DOWNLOADPROJECT, dprojectlist).sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	class DownloadProjectHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADPROJECT:
				Log.d("as", "DownloadProjectHandle");
				// Each project becomes a map with the keys "ID" and "projectname", which
				// SimpleAdapter binds to the two text views in the row layout in the order given.
				projectlist = new ArrayList<HashMap<String, Object>>();
				dpList = (List<Download_projectinfo>) msg.obj;
				if (dpList != null) {
					for (Download_projectinfo dp : dpList) {
						HashMap<String, Object> projectmap = new HashMap<String, Object>();
						projectmap.put("ID", dp.getID());
						projectmap.put("projectname", dp.getProjectName());
						projectlist.add(projectmap);
						Log.d("as",
								"DownloadProjectThread"
										+ String.valueOf(projectlist));
					}
				} else
					Log.d("as", "DownloadProjectThread" + dprojectlist);
				SimpleAdapter adapter = new SimpleAdapter(getActivity(),
						projectlist, R.layout.adapterd_downloadproject_item,
						new String[] { "ID", "projectname" }, new int[] {
								R.id.tv_projectitem, R.id.tv_projectid });
				lv_projectinfo.setAdapter(adapter);
				break;
			case SUCESS:
				// connectread_file4 is shown, written to read_file4.txt, and then always cleared
				// in the finally block, even if the write throws.
				Toast.makeText(getActivity(), connectread_file4, Toast.LENGTH_LONG).show();
				try {
					writeFileData("read_file4.txt", connectread_file4);
					Log.e("as", "connectstr" +connectread_file4);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), String.valueOf(e),
							Toast.LENGTH_LONG).show();
				} finally {
					connectread_file4 = "";
				}
				break;
			case ERROR:
				Toast.makeText(getActivity(), "VOLLEY1111返回ERROR",
						Toast.LENGTH_LONG).show();
				break;
			case FINISH:
				Toast.makeText(getActivity(), connectstr,
						Toast.LENGTH_LONG).show();
				Log.e("as", "connectstr" +connectstr);
				try {
					//设置下载链接的文件的识别变量
					writeFileData("download_url.txt", "1");
					writeFileData("url.txt", connectstr);
					connectstr = "";
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case SECONDERROR:
				Toast.makeText(getActivity(), "VOLLEY2222返回ERROR",
						Toast.LENGTH_LONG).show();
				break;
			case THRIDERROR:
				Toast.makeText(getActivity(), "VOLLEY44444返回ERROR",
						Toast.LENGTH_LONG).show();
				break;
			default:
			}// end of switch

			// Handler's base handleMessage does nothing by default, so this call has no effect on
			// the cases above.
			super.handleMessage(msg);
		}
	}

	/**
	 * Requests one project's data by its numeric ID; a reply that passes the JSON-object check
	 * goes to getprojcectdata.
	 */
	private synchronized void request_json(final int finaldp) {

		StringRequest stringRequest = new StringRequest(
				"http://www.cloud.example/CloudServe/API/ProjectDataDownload_List_api.ashx?ProjectID="
						+ finaldp,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("as", "request_downloadprojectinfo_json :21 ");
						if (response != null && !response.equals("")
								&& !response.equals(" ")
								&& !response.equals(" ")
								&& response.startsWith("{")
								&& response.endsWith("}")) {
							Log.d("as", "request_downloadprojectinfo_json :22 "
									+ response);
							getprojcectdata(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Log.d("as",
									"request_downloadprojectinfo_json : "
											+ error);
							dpHandle.obtainMessage(SECONDERROR).sendToTarget();
						}
					}
				});
		stringRequest.setShouldCache(false);
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	private void getprojcectdata(String context) {
		try {
			Log.e("as", "getprojcectdata" + context);
			JSONObject jsonObject = new JSONObject(context);
			// A local variable that shadows the BackupsID field; only this local value is passed
			// to the two card requests.
			String  BackupsID = jsonObject.getString("BackupsID");
		 String ConnectName = jsonObject.getString("ConnectName");
			connectstr = connectstr + "+" + ConnectName;
			// Sends a message whose what code is 0, which matches no case in the handler.
			dpHandle.obtainMessage().sendToTarget();
			// Both card requests are queued one after the other, and their replies can arrive in
			// either order; each writes to a different accumulator.
			CardInfoDownload_json(BackupsID);
			receiveCardInfoDownload_json(BackupsID);

		} catch (Exception e) {
			e.printStackTrace();
			dpHandle.obtainMessage(SECONDERROR).sendToTarget();
		}
	}

	private synchronized void CardInfoDownload_json(String BD) {
		StringRequest stringRequest = new StringRequest(
				"http://www.cloud.example/CloudServe/API/CardInfoDownload_List_api.ashx?BackupsID="
						+ BD,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("as", "request_downloadprojectinfo_json :31 ");
						if (response != null && !response.equals("")
								&& !response.equals(" ")
								&& !response.equals(" ")
								&& response.startsWith("{")
								&& response.endsWith("}")) {
							Log.d("as", "request_downloadprojectinfo_json :32 ");
							CardInfoDownload_result(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Log.d("as",
									"request_downloadprojectinfo_json : "
											+ error);
							dpHandle.obtainMessage(THRIDERROR).sendToTarget();
						}
					}
				});
		stringRequest.setShouldCache(false);
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	private void CardInfoDownload_result(String context) {

		try {
			Log.d("as", ""+context);

			JSONArray jsonArray = new JSONObject(context)
					.getJSONArray("ResultList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Log.d("as", ""+jsonObject);
			  String Input = jsonObject.getString("Input");
			  Log.e("as", Input);
			  // Input and Output are split on '*' and starting_point on ','; each needs at least
			  // two parts, or the index access throws and the catch reports THRIDERROR. Example:
			  // Input "1*2", Output "3*4", starting_point "5,6" add "1+2+3+4+5+6", and every later
			  // entry adds a leading "+".
			  String[] inputs = Input.split("\\*");
              Log.d("as", inputs[0]);
             String Output= jsonObject.getString("Output");
             String[] outputs= Output.split("\\*");
              Log.e("as", Output);
              Log.d("as", outputs[0]);
			  String starting_point = jsonObject.getString("starting_point");	
			  String[] starting_points= starting_point.split("\\,");
              Log.e("as", starting_point);
              Log.d("as", starting_points[0]);
              connectread_file4 = connectread_file4 + (i > 0 ? "+" : "") + inputs[0]+"+"+inputs[1]+"+"+
            		  outputs[0]+ "+"+outputs[1] + "+" +starting_points[0]+"+"+starting_points[1];
              
			}
			// Sent only after all entries parse; an empty ResultList still sends SUCESS with an
			// empty string.
			dpHandle.obtainMessage(SUCESS).sendToTarget();
			
		} catch (Exception e) {
			e.printStackTrace();
			connectread_file4 = "";
			dpHandle.obtainMessage(THRIDERROR).sendToTarget();
		}

	}

	private synchronized void receiveCardInfoDownload_json(String BD) {
		StringRequest stringRequest = new StringRequest(
				"http://www.cloud.example/CloudServe/API/ReceiveCardInfoDownload_List_api.ashx?BackupsID="
						+ BD,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("as", "request_downloadprojectinfo_json :41 ");
						if (response != null && !response.equals("")
								&& !response.equals(" ")
								&& !response.equals(" ")
								&& response.startsWith("{")
								&& response.endsWith("}")) {
							Log.d("as", "request_downloadprojectinfo_json :42 ");
							receiveCardInfoDownload_result(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Log.d("as",
									"request_downloadprojectinfo_json : "
											+ error);
							dpHandle.obtainMessage(THRIDERROR).sendToTarget();
						}
					}
				});
		stringRequest.setShouldCache(false);
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	private void receiveCardInfoDownload_result(String context) {
		String strall = "";
		try {
			JSONArray jsonArray = new JSONObject(context)
					.getJSONArray("ResultList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String subfile = jsonObject.getString("subfile");
				// Each subfile is prefixed with "+", e.g. "s1" and "s2" give "+s1+s2", which is
				// then appended after the ConnectName part.
				strall = strall + "+" + subfile;
			}
			connectstr = connectstr + strall;
			dpHandle.obtainMessage(FINISH).sendToTarget();
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure discards the whole accumulated connection string, including the
			// ConnectName part added earlier.
			connectstr = "";
			dpHandle.obtainMessage(THRIDERROR).sendToTarget();
		}
	}

	/**
	 * 连接写入txt文件
	 * 
	 * @param fileName
	 * @param message
	 * @throws IOException
	 */
	public void writeFileData(String fileName, String message)
			throws IOException {
		// Every file goes to the XCloudTemp/test folder under external storage; missing folders
		// are created first.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "XCloudTemp" + File.separator + "test" + File.separator;

		// 创建目录
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// FileOutputStream without the append flag replaces any earlier contents of the file.
		FileOutputStream fos = new FileOutputStream(path+fileName);
		try {
			// getBytes() uses the platform's default charset.
			byte[] buffer = message.getBytes();
			fos.write(buffer);
		} finally {
			fos.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Download_projectinfo dP = new Download_projectinfo();
		// The row position indexes into dpList, which is filled only after a DOWNLOADPROJECT
		// message has been handled.
		dP = dpList.get(position);
		final int finaldp = dP.getID();
		final String s1 = BackupsID;
		Toast.makeText(getActivity(), "Click" + dP.getID(), Toast.LENGTH_LONG)
				.show();
		new Thread() {
			@Override
			public void run() {
				Log.d("as", "projectid"
						+ "http://www.cloud.example/CloudServe/API/ProjectDataDownload_List_api.ashx?ProjectID="
						+ finaldp);
				// Only the project ID crosses into the thread, as a final local; the request
				// itself is queued on Volley.
				request_json(finaldp);
			};
		}.start();
	}
}
