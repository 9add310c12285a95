package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;

/**
 * Shows a text (test result, log file) in place of the caller's content, like ShowTextActivity.
 * Callers add it to the back stack, so the back arrow pops it.
 */
@SuppressLint("ValidFragment")
public class FragmentTextShow extends Fragment {

	private static final String DATA = "DATA";

	/**
	 * Used by the system when it recreates the fragment; the text comes back from the arguments.
	 */
	public FragmentTextShow() {
	}

	public FragmentTextShow(String text) {
		Bundle args = new Bundle();
		args.putString(DATA, text);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_textshow, container, false);

		TextView tv_show = (TextView) view.findViewById(R.id.tv_show);
		if (getArguments() != null) {
			tv_show.setText(getArguments().getString(DATA));
		}

		ImageView iv_back_fanhui = (ImageView) view.findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		return view;
	}
}
