/*
 * Shows two tabs that switch one content container between a screen-choice fragment and a
 * server-choice fragment, plus a back button that closes the activity. onCreate inflates the
 * layout, and initView wires the three click targets and then calls changemain to put the screen
 * fragment in place. Later tab taps go through onClick to changeScreenFragment or
 * changeServerFragment. Each of these hides whatever fromfragment points at, then adds or shows
 * the chosen fragment. Each fragment is created once and kept in its field, so switching tabs
 * shows the same instance again instead of building a new one.
 */
package com.dalvofen.controller.activitys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.fragment.Fragment_Choose_Screen;
import com.dalvofen.controller.fragment.Fragment_Choose_Server;

/**
 * 选择服务器或者屏幕
 */
public class ActivityScOrSer extends BaseActivity implements View.OnClickListener {
	
	private Button bt_back;
	private TextView tv_screen;
	private TextView tv_server;
	private FragmentManager fm;
	 private FragmentTransaction ft;
	 /**
	  * The fragment currently shown in fra_content. Each tab switch hides it first, then points it
	  * at the fragment just shown.
	  */
	 private Fragment fromfragment;
	 private Fragment_Choose_Screen choose_Screen;
	 private Fragment_Choose_Server choose_Server;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_ser);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		fm = getFragmentManager();
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		tv_screen = (TextView) findViewById(R.id.tv_screen);
		tv_server = (TextView) findViewById(R.id.tv_server);
		tv_screen.setOnClickListener(this);
		tv_server.setOnClickListener(this);
		changemain();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_screen:
			changeScreenFragment();
			break;
		case R.id.tv_server:
			changeServerFragment();
			break;
		case R.id.bt_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
     * 初始显示屏幕选择页
     */
    private void changemain() {
		tv_server.setTextColor(getResources().getColor(R.color.black));
		tv_screen.setTextColor(getResources().getColor(R.color.title_color));
		  // Uses replace rather than add, so on first display the container holds only this
		  // fragment. fromfragment is set here so the first tab switch has something to hide.
		  ft = fm.beginTransaction();
          if (choose_Screen == null) {
        	  choose_Screen = new Fragment_Choose_Screen();
              fromfragment = choose_Screen;
          }
          ft.replace(R.id.fra_content, choose_Screen);
          ft.commit();
	}
    
	private void changeScreenFragment() {
		tv_server.setTextColor(getResources().getColor(R.color.black));
		tv_screen.setTextColor(getResources().getColor(R.color.title_color));
		ft = fm.beginTransaction();

		if (null == choose_Screen) {
			choose_Screen = new Fragment_Choose_Screen();
		}
		// The first visit adds the fragment to the container, and later visits only show it again,
		// because adding a fragment that is already added throws an exception.
		if (!choose_Screen.isAdded()) {
			ft.hide(fromfragment).add(R.id.fra_content, choose_Screen);
		}else{
			ft.hide(fromfragment).show(choose_Screen);
		}
		ft.commit();
		fromfragment = choose_Screen;
    }
	
	private void changeServerFragment() {
		tv_screen.setTextColor(getResources().getColor(R.color.black));
		tv_server.setTextColor(getResources().getColor(R.color.title_color));
		ft = fm.beginTransaction();

		if (null == choose_Server) {
			choose_Server = new Fragment_Choose_Server();
		}
		if (!choose_Server.isAdded()) {
			ft.hide(fromfragment).add(R.id.fra_content, choose_Server);
		}else{
			ft.hide(fromfragment).show(choose_Server);
		}
		ft.commit();
		fromfragment = choose_Server;
	}
	
}
