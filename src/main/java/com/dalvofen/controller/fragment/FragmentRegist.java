/*
 * Registers a new account by checking the username, password, confirmation and verification code,
 * then posting them with Volley and acting on the JSON reply. A shared Code instance supplies the
 * verification image and the string that the user's entry is compared with. A new image is drawn
 * on request and after a wrong code. A reply of "0" returns to the account screen, while "1" and
 * "2" show failure toasts.
 */
package com.dalvofen.controller.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.R;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.RegistJSON;
import com.dalvofen.controller.weight.Code;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 注册
 */
public class FragmentRegist extends Fragment implements View.OnClickListener{
	private Button button_changecode_regist;
	private Button button_regist;
	private Button button_back_regist;
	private EditText et_username_regist;
	private EditText et_password_regist;
	private EditText et_confirmpassword_regist;
	private EditText et_confirmcode_regist;
	private ImageView imageView_code_regist;
	/**
	 * One Gson instance is reused for every reply.
	 */
	private Gson gson;
	private Code code;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared instance, so the image drawn and the string from getCode come from the same
		// object.
		code=Code.getInstance();
		gson=new Gson();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_regist, container, false);
		et_username_regist=(EditText)view.findViewById(R.id.et_username_regist);
		et_password_regist=(EditText)view.findViewById(R.id.et_password_regist);
		et_confirmpassword_regist=(EditText)view.findViewById(R.id.et_confirmpassword_regist);
		et_confirmcode_regist=(EditText)view.findViewById(R.id.et_confirmcode_regist);
		imageView_code_regist=(ImageView)view.findViewById(R.id.imageView_code_regist);
		button_changecode_regist=(Button)view.findViewById(R.id.button_changecode_regist);
		button_regist=(Button)view.findViewById(R.id.button_regist);
		button_back_regist=(Button)view.findViewById(R.id.button_back_regist);
		button_changecode_regist.setOnClickListener(this);
		button_regist.setOnClickListener(this);
		button_back_regist.setOnClickListener(this);
		// The first verification image is drawn as soon as the view is built.
		Bitmap bm=code.createBitmap();
		imageView_code_regist.setImageBitmap(bm);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_changecode_regist:
			Bitmap bm=code.createBitmap();
			imageView_code_regist.setImageBitmap(bm);
			// A new image makes the old entry useless, so the field is cleared.
			et_confirmcode_regist.setText("");
			break;
		case R.id.button_back_regist:
			Fragment fragmentAccount=new FragmentAccount();
			// Replaced without adding to the back stack.
			getFragmentManager().beginTransaction().replace(R.id.linearLayout_account, fragmentAccount).commit();
			break;
		case R.id.button_regist:
			regist();
			break;
		}
	}
	/**
	 * 注册
	 */
	private void regist(){
		// Guards only against the views not having been created yet.
		if(et_username_regist!=null&&et_password_regist!=null&&et_confirmpassword_regist!=null&&et_confirmcode_regist!=null){
			String user=et_username_regist.getText().toString();
			String password=et_password_regist.getText().toString();
			String confirmPassword=et_confirmpassword_regist.getText().toString();
			String codeStr=code.getCode();
			String codeEdit=et_confirmcode_regist.getText().toString();
			String userStr=null;
			String passwordStr=null;
			try {
				//检测用户名长度
				if(user.length()<6&&user.length()>0){
					Toast.makeText(getActivity(), getResources().getString(R.string.short_username_password), Toast.LENGTH_SHORT).show();
					return;
				}
				//用户名为空
				if(user.equals("")){
					Toast.makeText(getActivity(), getResources().getString(R.string.username_null), Toast.LENGTH_SHORT).show();
					return;
				}
				//包含特殊字符
				if(!containSpeciaChar(user)){
					Toast.makeText(getActivity(), getResources().getString(R.string.containSpecialChar), Toast.LENGTH_SHORT).show();
					return;
				}
				// The UTF-8 bytes are re-read as ISO-8859-1, one char per byte, then "%" is
				// escaped first so the escapes added after it are not escaped again; for example
				// "a+b&c" becomes "a%2Bb%26c".
				userStr= new String(user.getBytes("UTF-8"), "ISO-8859-1").replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("+", "%2B");
				//判断密码不能为空、长度、包含特殊字符
				if(password.length()<6&&password.length()>0){
					Toast.makeText(getActivity(), getResources().getString(R.string.short_username_password), Toast.LENGTH_SHORT).show();
					return;
				}
				if(password.equals("")){
					Toast.makeText(getActivity(), getResources().getString(R.string.password_null), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!containSpeciaChar(password)){
					Toast.makeText(getActivity(),getResources().getString(R.string.containSpecialChar), Toast.LENGTH_SHORT).show();
					return;
				}
				passwordStr=new String(password.getBytes("UTF-8"), "ISO-8859-1").replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("+", "%2B");
				//密码和确认密码不一致
				if(!confirmPassword.equals(password)){
					Toast.makeText(getActivity(), getResources().getString(R.string.wrong_confirmpassword), Toast.LENGTH_SHORT).show();
					et_confirmpassword_regist.setText("");
					return;
				}
				//确认密码为空
				if(confirmPassword.equals("")){
					Toast.makeText(getActivity(), getResources().getString(R.string.password_null), Toast.LENGTH_SHORT).show();
					return;
				}
				//验证码错误
				if(!codeStr.equals(codeEdit)){
					Toast.makeText(getActivity(), getResources().getString(R.string.wrongcode), Toast.LENGTH_SHORT).show();
					et_confirmcode_regist.setText("");
					Bitmap bm=code.createBitmap();
					imageView_code_regist.setImageBitmap(bm);
					return;
				}
			}catch (Exception e) {
				Log.e("bo", "regist  Exception="+e.toString());
			}
			// Name and password are sent as query parameters of the POST address.
			String registInterface="http://www.signboard-service.example/Dalvofen/DalvofenUserAdd_api.aspx?Name="+userStr+"&Password="+passwordStr;
			postString(registInterface);	
		}
	}
	/**
	 * 发送POST请求
	 * @param url 网络界面路径
	 */
	private void postString(String url){
		// 地址中带有密码，不写入日志
		Log.d("bo", "postString");
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("bo", "postString  onResponse"+response);
				// The reply may arrive after the fragment is detached; getActivity is then null
				// and the toasts and resources would fail, so the reply is dropped.
				if(getActivity()==null){
					return;
				}
				parseRegistJSON(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("bo", "postString  onErrorResponse"+error);
				if(getActivity()==null){
					return;
				}
				Toast.makeText(getActivity(), "failure", Toast.LENGTH_SHORT).show();
			}
		}){
			
		};
     // Caching is off so that every registration reaches the server.
     stringRequest.setShouldCache(false);
 	MyApplication.getInstence().requestQueue.add(stringRequest);
	MyApplication.getInstence().requestQueue.start();
	}
	/**
	 * 解析注册的RegistJSON 
	 * @param content  注册返回的JSON数据
	 */
	private void parseRegistJSON(String content){
		RegistJSON registJSON;
		try {
			// A reply that is not valid JSON is logged and ignored.
			registJSON=gson.fromJson(content, new TypeToken<RegistJSON>(){}.getType());
		} catch (JsonParseException e) {
			Log.d("bo", "parseRegistJSON: unparsable reply");
			return;
		}
		if(registJSON!=null){
			String msg=registJSON.getMsg();
			Log.d("bo", "registJSON  msg="+msg);
			// "0" means success: it shows the activation toast and returns to the account screen;
			// "1" is a general failure, "2" a username already in use, and any other value does
			// nothing.
			if(msg.equals("0")){//注册成功
				Toast.makeText(getActivity(), getResources().getString(R.string.make_alive), Toast.LENGTH_SHORT).show();
				Fragment fragmentAccount=new FragmentAccount();
				FragmentManager manager=getFragmentManager();
				manager.beginTransaction().replace(R.id.linearLayout_account, fragmentAccount).commit();
			}else if(msg.equals("1")){
				Toast.makeText(getActivity(), "Regist Failure", Toast.LENGTH_SHORT).show();
			}else if(msg.equals("2")){
				Toast.makeText(getActivity(), getResources().getString(R.string.used_username), Toast.LENGTH_SHORT).show();	
			}
		}
	}
	/**
	 * 判断字符串是否不含特殊字符（包括空格）
	 * @param str 要检查的字符串
	 * @return 不含特殊字符时为true
	 * @throws PatternSyntaxException
	 */
	public  boolean containSpeciaChar(String str) throws PatternSyntaxException {
		// Matches / : * ? < > | " newline and tab; "\\:" is an escaped colon, not a backslash.
		String regEx = "[/\\:*?<>|\"\n\t]"; //特殊字符集合
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// Spaces are removed as well, so an unchanged string means none were found; for example
		// "ab c" becomes "abc" and the result is false.
		String newString = m.replaceAll("").replace(" ", "");
		return str.equals(newString);
	}

}
