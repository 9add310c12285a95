/*
 * Logs a user in from a form with a username, a password and a typed image code, then replaces
 * itself with the cloud backup screen on success. A click on the login button sets the isLogin
 * guard and calls loggin(), which checks the fields and the code, escapes the credentials into a
 * URL and passes it to postString(). postString() queues a Volley POST whose listener hands the
 * reply to parseLogginJSON(). That method reads the msg field and either shows an error or swaps
 * in FragmentCloudBackup. Toasts and the saving of credentials go through the handler.
 */
package com.dalvofen.controller.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.IntentPackage;
import com.dalvofen.controller.bean.LogginJSON;
import com.dalvofen.controller.util.PreferencesService;
import com.dalvofen.controller.weight.Code;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FragmentAccount extends Fragment implements View.OnClickListener {

	private ImageView imageView_verify_code;
	private Button button_changeCode, bt_login, bt_back;
	private TextView textView_regist, tv_hint;
	private LinearLayout ll_loggin;
	private EditText editText_confirmCode, et_username, et_passward;
	private Code code;
	private String codeStr;
	/**
	 * Static, so every instance shares the preferences helper made in the latest onCreate;
	 * onActivityCreated reads saved values from it and a successful login writes to it.
	 */
	private static PreferencesService service;
	private TextView tv_tittle;
	private RelativeLayout rl_titlt;

	private final int USERNAME_NULL = 1;
	private final int PASSWORD_NULL = 2;
	private final int CODE_NULL = 3;
	private final int CODE_WRONG = 4;
	private final int LOGGIN_SUCCESS = 5;
	private String userName, password, userId;
	private Gson gson;
	/**
	 * Set true before loggin() runs and reset on each handled outcome, so a second click while a
	 * request is pending only shows a warning.
	 */
	private boolean isLogin = false;

	/**
	 * Handles the what codes defined above; a toast duration of 0 is Toast.LENGTH_SHORT.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USERNAME_NULL:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.not_null), 0).show();
				break;

			case PASSWORD_NULL:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.not_null), 0).show();
				break;

			case CODE_NULL:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.not_null), 0).show();
				break;

			case CODE_WRONG:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.wrongcode), 0)
						.show();
				break;

			case LOGGIN_SUCCESS:
				// Runs after parseLogginJSON has returned, because the message is queued, so the
				// userId it sets is already present when this saves.
				service.save(userName, userId, password);
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.loggin), 0)
							.show();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = Code.getInstance();
		gson = new Gson();
		// Needs an attached activity for its context, which is why it is created here rather than
		// in a field initializer.
		service = new PreferencesService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_account, container,
				false);
		code = Code.getInstance();
		gson = new Gson();
		initView(view);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Prefills the form from the keys "userName" and "password", which hold what a previous
		// successful login saved.
		if (service != null) {
			Map<String, String> params = service.getPerferences();
			et_username.setText(params.get("userName"));
			et_passward.setText(params.get("password"));
		}
	}

	/**
	 * 初始化控件
	 * **/
	private void initView(View view) {
		tv_hint = (TextView) view.findViewById(R.id.tv_hint);
		bt_login = (Button) view.findViewById(R.id.bt_login);
		button_changeCode = (Button) view.findViewById(R.id.button_changeCode);
		ll_loggin = (LinearLayout) view.findViewById(R.id.ll_loggin);
		bt_back = (Button) view.findViewById(R.id.bt_back);
		bt_back.setVisibility(View.INVISIBLE);
		tv_tittle = (TextView) view.findViewById(R.id.title);
		tv_tittle.setText(getResources().getString(R.string.account));
		textView_regist = (TextView) view.findViewById(R.id.textView_regist);
		imageView_verify_code = (ImageView) view
				.findViewById(R.id.imageView_verify_code);
		// Draws the verification image from the shared Code instance so the form opens with a code
		// to copy.
		Bitmap bm = code.createBitmap();
		imageView_verify_code.setImageBitmap(bm);
		editText_confirmCode = (EditText) view
				.findViewById(R.id.editText_confirmCode);
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_passward = (EditText) view.findViewById(R.id.et_passward);
		bt_login.setOnClickListener(this);
		button_changeCode.setOnClickListener(this);
		textView_regist.setOnClickListener(this);
	}

	/**
	 * 发送登录消息
	 * **/
	public void loggin() {
		// Does nothing before the view is built; in that case isLogin stays true.
		if (et_username != null && et_passward != null
				&& editText_confirmCode != null) {
			userName = et_username.getText().toString();
			password = et_passward.getText().toString();
			codeStr = code.getCode();
			String codeEdit = editText_confirmCode.getText().toString();
			String userStr = null;
			String passwordStr = null;
			try{
			if (userName.length() <= 0) {
				isLogin = false;
				handler.sendEmptyMessage(USERNAME_NULL);
				return;
			}
			boolean isSpecialName =containSpeciaChar(userName);
			if(!isSpecialName){
				isLogin = false;
				Toast.makeText(getActivity(), getResources().getString(R.string.containSpecialChar), 0).show();
				return;
			}
			// Reinterprets each UTF-8 byte as one ISO-8859-1 char, then escapes the characters
			// that would break the query string. "%" goes first so later escapes are not escaped
			// again: "%&" becomes "%25%26", not "%2526".
			userStr = new String(userName.getBytes("UTF-8"), "ISO-8859-1").replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("+", "%2B");// 汉字变码
				Log.d("bo", "loggin  userName="+userName);

			if (password.length() <= 0) {
				isLogin = false;
				handler.sendEmptyMessage(PASSWORD_NULL);
				return;
			}
			boolean isSpecialPs =containSpeciaChar(password);
			if(!isSpecialPs){
				isLogin = false;
				Toast.makeText(getActivity(), getResources().getString(R.string.containSpecialChar), 0).show();
				return;
			}
				Log.d("bo", "loggin  password entered");

			passwordStr = new String(password.getBytes("UTF-8"), "ISO-8859-1").replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("+", "%2B");
			if (codeEdit.length() <= 0) {
				isLogin = false;
				handler.sendEmptyMessage(CODE_NULL);
				Toast.makeText(getActivity(),
						getResources().getString(R.string.code), 0).show();
				return;
			}
				Log.d("bo", "loggin  codeEdit="+codeEdit);

			// The length test comes before charAt, so a longer entry fails on its first index
			// instead of reading past codeStr. The match is case-sensitive: with codeStr "ab12",
			// the entry "ab1" fails on length and "AB12" fails at index 0. A failure draws a new
			// image and clears the entry.
			for (int i = 0; i < codeEdit.length(); i++) {
				if (codeEdit.length() != codeStr.length()
						|| codeEdit.charAt(i) != codeStr.charAt(i)) {
					isLogin = false;
					handler.sendEmptyMessage(CODE_WRONG);
					Bitmap bm = code.createBitmap();
					imageView_verify_code.setImageBitmap(bm);
					editText_confirmCode.setText("");
					return;
				}
			}
			}catch (Exception e){
				isLogin = false;
				Log.d("bo","Exception ="+e.toString());
			}
			String url = "http://login.example/Dalvofen/DalvofenLogin_api.aspx?Name="
					+ userStr
					+ "&Password="
					+ passwordStr;
			// Logs only the part before "&Password=", so the password never reaches the log.
			Log.d("bo", "loggin  url="+url.substring(0, url.indexOf("&Password=")));
			postString(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_changeCode:
			Bitmap bm = code.createBitmap();
			imageView_verify_code.setImageBitmap(bm);
			editText_confirmCode.setText("");
			break;

		case R.id.bt_login:
			if (isLogin) {
				Toast.makeText(getActivity(), "请勿多次点击", Toast.LENGTH_LONG)
						.show();
				break;
			}
			isLogin = true;
			loggin();
			break;

		/**
		 * 用户注册跳转到注册页面
		 * **/
		case R.id.textView_regist:
			// Puts the registration screen into the same container that the login success path
			// uses.
			Fragment fragmentRegist = new FragmentRegist();
			getFragmentManager().beginTransaction()
					.replace(R.id.linearLayout_account, fragmentRegist)
					.commit();
			break;
		default:
			break;
		}

	}

	/**
	 * 发送网络请求
	 * **/
	private void postString(String url) {
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cleared before the activity check, so a reply that arrives after
						// detaching still releases the guard.
						isLogin = false;
						if(getActivity()==null){
							return;
						}
						parseLogginJSON(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isLogin = false;
						if(getActivity()==null){
							return;
						}
						Toast.makeText(getActivity(), "failure", 0).show();
					}
				}) {
		};
		// Caching is off, so each attempt reaches the server. start() is called after add(); the
		// queue comes from the application instance.
		stringRequest.setShouldCache(false);
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	/**
	 * 解析登录服务器返回的msg，0:登录成功，1：联系管理人员，2：用户名或密码错误
	 * **/
	private void parseLogginJSON(String content) {
		// msg "0" means success, "1" asks the user to contact an administrator and "2" means a
		// wrong name or password. Any other value shows nothing and leaves isLogin as it was.
		Log.d("as", content);
		try {
			LogginJSON logginJSON = gson.fromJson(content,
					new TypeToken<LogginJSON>() {
					}.getType());
			if (logginJSON != null) {
				String msg = logginJSON.getMsg();
				Log.d("bo", "loggin  msg="+msg);
				if (msg.equals("0")) {// 登录成功
					// The message is queued before userId is read below, and this ordering depends
					// on the handler running it later.
					handler.sendEmptyMessage(LOGGIN_SUCCESS);
					String ftpName = logginJSON.getFtp_Name();
					String ftpPassword = logginJSON.getFtp_Password();
					userId = logginJSON.getID();
					IntentPackage intentPackage = new IntentPackage();
					intentPackage.setFtpName(ftpName);
					intentPackage.setFtpPassword(ftpPassword);
					intentPackage.setLoggerId(userId);
					intentPackage.setLogger(userName);
					Log.d("bo", "logginJSON  userName="+userName);
					Log.d("bo", "logginJSON  userId="+userId);
					Bundle bundle = new Bundle();
					// FragmentCloudBackup receives the FTP name and password, the user id and the
					// name under the key "package". isLogout is cleared before the swap.
					bundle.putSerializable("package", intentPackage);
					DalvofenMainActivity.isLogout = false;
					Fragment fragmentCloudBackup = new FragmentCloudBackup(
							getActivity());
					fragmentCloudBackup.setArguments(bundle);
					FragmentManager manager = getFragmentManager();
					manager.beginTransaction()
							.replace(R.id.linearLayout_account,
									fragmentCloudBackup).commit();
					isLogin = false;
				} else if (msg.equals("1")) {
					isLogin = false;
					Toast.makeText(getActivity(),
							getResources().getString(R.string.contact_admin), 0)
							.show();
				} else if (msg.equals("2")) {
					isLogin = false;
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.wrong_name_or_password), 0).show();
				}
			}
		} catch (Exception e) {
			isLogin = false;
			Log.d("as", e.toString());
		}
	}


	//判断用户名和密码中是否含有非法字符
	public  boolean containSpeciaChar(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		boolean isRight = true;
		// Inside the brackets, "\\:" becomes the regex escape for a colon. The class therefore
		// matches / : * ? < > | " newline and tab, and not a backslash.
		String regEx = "[/\\:*?<>|\"\n\t]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		String str1 = m.replaceAll("").replace(" ", "");
		// Removing the characters changes the string only if one was present: "a b" becomes "ab",
		// so the result is false, while "ab" stays the same and gives true.
		isRight = str.equals(str1);
		return isRight;
	}

}
