/*
 * Base Fragment that gives subclasses a per-fragment cached thread pool, a layout inflater,
 * prebuilt dialogs, toast helpers, network request helpers and a preferences reader. onCreate
 * creates the pool and inflater, so the getters and dialog builders are only usable after it runs;
 * onDestroy shuts the pool down. Request helpers package success and failure Messages for
 * MyApplication.request, which reports back through the caller's Handler. Dialog helpers wire
 * button clicks to the project's OnClickListener, passing the dialog, the button and, for input
 * dialogs, the content view.
 */
package com.dalvofen.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.R;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.interfaces.OnClickListener;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName BaseFragment
 * @Description 通用Fragment父类
 */
public class BaseFragment extends Fragment {

	/**
	 * Created anew in every onCreate and shut down in onDestroy, so work submitted after onDestroy
	 * is not accepted.
	 */
	private ExecutorService threadPool;

	private LayoutInflater layoutInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		threadPool = Executors.newCachedThreadPool();
		// Kept across re-creation of the same instance; only the first onCreate looks the inflater
		// up from the activity.
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Clears the framework Fragment's private child-manager field by reflection after detaching;
	 * any failure, such as the field not existing, is silently ignored.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check avoids calling shutdown twice; shutdown lets running tasks finish but takes no
		// new ones.
		if (!threadPool.isShutdown()) {
			threadPool.shutdown();
		}
	}

	protected LayoutInflater getBaseLayoutInflater() {
		return layoutInflater;
	}

	protected ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * @param layoutId
	 *            布局xml文件ID
	 * @param viewId
	 *            在该布局xml文件中需要返回给监听者的View的ID
	 * @param viewText
	 *            view中内容
	 * @param message
	 *            消息内容
	 * @param title
	 *            提示窗口标题
	 * @param buttonId
	 *            按钮显示文字ID
	 * @param onClickListener
	 *            用户点击窗口上的按钮监听者
	 */
	protected Dialog getInputDialog(int layoutId, int viewId,
			String viewText, String message, String title, int buttonId,
			final OnClickListener onClickListener) {
		AlertDialog.Builder alBuilder = new AlertDialog.Builder(getActivity());
		View view = layoutInflater.inflate(layoutId, null);
		// The looked-up view is captured so the positive-button listener can hand it back, letting
		// the caller read what the user typed.
		final View child = view.findViewById(viewId);
		if (child != null) {
			// EditText is a TextView subclass, so this branch takes edit fields first; any other
			// view type is left without text.
			if (child instanceof EditText) {
				EditText edittext = (EditText) child;
				edittext.setText(viewText);
			} else if (child instanceof TextView) {
				TextView textView = (TextView) child;
				textView.setText(viewText);
			}
		}
		alBuilder.setView(view);
		// Not cancellable, so the positive button is the only built-in way to close it.
		alBuilder.setCancelable(false);
		alBuilder.setMessage(message);
		alBuilder.setTitle(title);
		alBuilder.setPositiveButton(
				getActivity().getResources().getString(buttonId),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onClickListener != null) {
							onClickListener.onClick(dialog, which, child);
						}
					}
				});
		return alBuilder.create();
	}

	protected Dialog getWarningDialog(int message,
			final OnClickListener onClickListener) {
		AlertDialog.Builder alBuilder = new AlertDialog.Builder(getActivity());
		alBuilder.setMessage(getActivity().getResources().getString(message));
		alBuilder.setCancelable(false);
		alBuilder.setPositiveButton(
				getActivity().getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (onClickListener != null) {
							onClickListener.onClick(dialog, which, null);
						}
					}
				});
		alBuilder.setNegativeButton(
				getActivity().getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return alBuilder.create();
	}

	/**
	 * isCancel controls both the back key and touches outside the dialog; this overload takes
	 * string resource ids, the next one plain strings.
	 */
	protected ProgressDialog getProgressDialog(int title, int message,
			boolean isCancel) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getActivity().getResources().getString(title));
		progressDialog.setMessage(getActivity().getResources().getString(
				message));
		progressDialog.setCancelable(isCancel);
		progressDialog.setCanceledOnTouchOutside(isCancel);
		return progressDialog;
	}

	protected ProgressDialog getProgressDialog(String title, String message,
			boolean isCancel) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(isCancel);
		progressDialog.setCanceledOnTouchOutside(isCancel);
		return progressDialog;
	}

	protected void showText(int id) {
		Toast.makeText(getActivity(), getResources().getString(id),
				Toast.LENGTH_SHORT).show();
	}

	protected void setRequest(String url, Handler handler,
			Map<String, String> map, int success_arg1, int fail_arg1) {
		// The Handler tells outcomes apart by what: 31 for the message named success and 32 for
		// the one named fail; arg1 carries the caller's code so one Handler can route several
		// requests.
		Message success = new Message();
		success.what = 31;
		success.arg1 = success_arg1;
		Message fail = new Message();
		fail.what = 32;
		fail.arg1 = fail_arg1;
		MyApplication.request.postRequest(url, map, handler, success, fail);
	}

	/**
	 * Same what codes as the map-based overload, with arg2 added for a second caller code; this
	 * variant goes through requestJSON and sends no parameter map.
	 */
	protected final void setRequest(String url, Handler handler, int success_arg1,
			int success_arg2, int fail_arg1, int fail_arg2) {
		Message success = new Message();
		success.what = 31;
		success.arg1 = success_arg1;
		success.arg2 = success_arg2;
		Message fail = new Message();
		fail.what = 32;
		fail.arg1 = fail_arg1;
		fail.arg2 = fail_arg2;
		MyApplication.request.requestJSON(url, handler, success, fail);
	}

	/**
	 * Reads a String stored under key in the PREFERENCE_NAME preferences. defaultValue must be a
	 * String (or null).
	 */
	protected Object getParam(String key, Object defaultValue) {
		SharedPreferences sp = getActivity().getSharedPreferences(
				MyApplication.PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Although declared as Object, the result is the stored String or the default; a
		// non-String default throws ClassCastException at the cast.
		return sp.getString(key, (String) defaultValue);
	}

}
