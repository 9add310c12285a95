/*
 * Shows the project groups as a grid and keeps them in the SharedPreferences file "ledmidea": the
 * group names joined by '@' under "groups", and each group's children under that group's own name
 * as "name@src#name@src". When nothing is saved yet, a worker thread collects the xml files under
 * MyApplication.projectPath and posts them to MyHandler, which parses them into the ungrouped
 * group. Otherwise getFromLocal rebuilds the groups from the saved strings. Tapping a group opens
 * FileDocumentsActivity, a long press offers rename, upload or delete, and the add button creates
 * a group. Static fields (projectList, handler, localDocumentAdapter, project_first,
 * gpAllProjectList) share this state with other code.
 */
package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.ChoseScreenUpActivity;
import com.dalvofen.controller.FileDocumentsActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.LocalDocumentAdapter;
import com.dalvofen.controller.adapter.ProgressAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.ProgressBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.socketserver.MulticastReceiverService;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.DomXML;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

//@+id/iv_add ＋号的新建文件夹接口在这里
@SuppressLint("ValidFragment")
/**
 * 项目分组列表，点击进入分组，长按可对分组重命名、上传、删除
 * 
 */
public class FragmentMasterMg extends BaseFragment implements OnClickListener {
	/**
	 * With this constructor context stays null until onActivityCreated falls back to
	 * getActivity().
	 */
	public FragmentMasterMg() {
	}

	/**
	 * Used for dialogs, preferences, starting activities and the multicast service; set by the
	 * second constructor or in onActivityCreated.
	 */
	private Context context;
	/**
	 * Set in initView to the external storage root followed by "XcouldBackground" and a separator.
	 */
	private static String imagePath;

	public FragmentMasterMg(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Message code that getData posts with the list of xml paths; MyHandler turns it into
	 * projects.
	 */
	public final int REFRESH_LIST = 3;

	private InitListThread initListThread;
	// 整个列表
	public static List<Project> projectList;
	private List<Project> searchProjectList;
	// 取出来每一个折叠栏的数据
	private List<Project> groupProjectList;
	// 专门给一级类名称创建对象
	public static Project project_first;
	// 仅仅放每个一级目录
	private List<Project> groupsList;
	/**
	 * Replaced by a new MyHandler in each onActivityCreated; the static field always holds the
	 * handler of the last fragment that reached that point.
	 */
	public static MyHandler handler;
	private ImageView iv_add;

	public static LocalDocumentAdapter localDocumentAdapter;

	// dialog
	private Dialog dialog;
	private List<ProgressBean> proList;
	private EditText et_addgroup;
	private GridView document_gv;
	/**
	 * Name of the group last tapped or long-pressed; the rename, upload and delete handlers and
	 * the get/del helpers all read it.
	 */
	private String proname;

	/**
	 * Only reads and logs the saved group string; no list or adapter state changes here.
	 */
	@Override
	public void onResume() {

		super.onResume();
		SharedPreferences sp = getActivity().getSharedPreferences("ledmidea",
				Context.MODE_PRIVATE);
		Logger.d(TAG, sp.toString());
		String strgroup = sp.getString(GROUP_KEY, null);
		Log.e("group", String.valueOf(strgroup));
	}

	/**
	 * Needs document_gv, which onCreateView sets through initView before this runs. It picks a
	 * first-run path or a restore path, depending on whether the group string was ever saved.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		handler = new MyHandler();
		SharedPreferences standSitting_sp = getActivity().getSharedPreferences(
				"ledmidea", Context.MODE_PRIVATE);
		String groups = standSitting_sp.getString(GROUP_KEY, null);
		// No saved groups yet: start with a single ungrouped group and fill it from the xml files
		// on disk.
		if (groups == null) {
			project_first = new Project();
			project_first
					.setProname(getResources().getString(R.string.unknow_group));
			project_first.setGroup(true);

			projectList = new ArrayList<Project>();
			projectList.add(project_first);
			groupProjectList = new ArrayList<Project>();

			// project_first's children are the same list object as groupProjectList, so the
			// REFRESH_LIST and REFRESH_ADD handlers fill the group by appending to that list.
			project_first.setDatas(groupProjectList);
			groupsList = new ArrayList<Project>();
			groupsList.add(project_first);
			localDocumentAdapter = new LocalDocumentAdapter(getActivity(),
					projectList);
			document_gv.setAdapter(localDocumentAdapter);

			// The disk scan runs on the pool thread; its result comes back through handler, so the
			// Project objects are built on the main thread.
			initListThread = new InitListThread();
			threadPool = getThreadPool();
			threadPool.execute(initListThread);
		} else {

			groupProjectList = new ArrayList<Project>();
			groupsList = new ArrayList<Project>();
			projectList = new ArrayList<Project>();
			project_first = new Project();
			// getFromLocal replaces project_first with the group saved as "未分组" or "Unknow Group";
			// if there is none, project_first stays the blank Project created above.
			getFromLocal();
			if (project_first.getDatas() != null) {
				// Keeps groupProjectList aliased to the ungrouped group's children, so REFRESH_ADD
				// appends to the list that is shown.
				groupProjectList = project_first.getDatas();
			}
			localDocumentAdapter = new LocalDocumentAdapter(getActivity(),
					projectList);
			document_gv.setAdapter(localDocumentAdapter);

		}

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Submitted to the thread pool as a plain Runnable; its run() calls getData on a pool thread.
	 */
	private class InitListThread extends Thread {
		@Override
		public void run() {
			getData();
			super.run();
		}
	}

	private List<String> pathList;
	private Intent multicastReceiverService;

	// 重启组播接收服务
	private void startMyService() {
		// Blocks the calling thread for about four seconds: two seconds after stopping the service
		// and two more after starting it. All exceptions are swallowed.
		try {
			context.stopService(multicastReceiverService);
			Thread.sleep(2000L);
			context.startService(multicastReceiverService);
			Thread.sleep(2000L);
		} catch (Exception e) {
		}
	}

	/**
	 * Posts REFRESH_LIST only when at least one xml path was found; a null or empty scan leaves
	 * the ungrouped group empty.
	 */
	private void getData() {
		try {
			List<String> xmlPathlist = getXMLPath();
			if (xmlPathlist != null && xmlPathlist.size() > 0) {
				handler.obtainMessage(REFRESH_LIST, xmlPathlist).sendToTarget();
			}
		} catch (Exception e) {
		}
	}



	// 收集项目目录下各子目录中的xml文件路径，空的子目录会被删除
	private List<String> getXMLPath() {
		// Returns null when the project folder is missing, is not a directory or is empty, and
		// otherwise a list that may be empty. The scan goes only one level deep: for
		// projectPath/Show/Show.xml it yields "projectPath/Show/Show.xml", and xml files placed
		// directly in projectPath are ignored.
		pathList = null;
		try {
			String filepath =MyApplication.projectPath;
			

			File f = new File(filepath);
			if (f.exists() && f.isDirectory()) {
				if (f.listFiles().length == 0) {
					return pathList;
				}
				pathList = new ArrayList<String>();
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						String absolutePath = files[i].getAbsolutePath();
						File file = new File(absolutePath);
						File[] fileList = file.listFiles();
						// A subfolder with no entries at all is removed from disk during the scan.
						if (fileList.length == 0) {
							files[i].delete();
						} else {
							for (int j = 0; j < fileList.length; j++) {
								if (fileList[j].isFile()) {
									String name = fileList[j].getName();
									if (name.endsWith(".xml")) {
										name = absolutePath + File.separator
												+ name;
										if (!pathList.contains(name)) {
											pathList.add(name);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pathList;
	}

	/**
	 * The value under this key is the group names joined by '@', for example "未分组@Work"; each name
	 * there is also a key for that group's child list.
	 */
	private final String GROUP_KEY = "groups";
	private static final String DATABASE_NAME = "ledmidea";

	/**
	 * 取值
	 */
	private void getFromLocal() {
		// Expects GROUP_KEY to be set: the callers run it only after reading a non-null value or
		// writing one. It clears and refills groupsList and projectList so that both hold the same
		// group objects in saved order.
		groupsList.clear();
		projectList.clear();
		SharedPreferences sp = getActivity().getSharedPreferences(
				DATABASE_NAME, Context.MODE_PRIVATE);
		Logger.d(TAG, sp.toString());
		String groupstr = sp.getString(GROUP_KEY, null);
		String[] groups = groupstr.split("@");
		for (int i = 0; i < groups.length; i++) {
			Project project = new Project();

			project.setGroup(true);
			project.setOpen(0);

			// The ungrouped group is saved under a fixed name but shown with the localized label,
			// and it becomes project_first.
			if (groups[i].equals("未分组") || groups[i].equals("Unknow Group")) {
				project.setProname(getResources().getString(R.string.unknow_group));
			
				project_first = project;
			} else {
				project.setProname(groups[i]);
			}
			// Children are looked up under the raw saved name, not under the localized label.
			String strChild = sp.getString(groups[i], null);
			List<Project> childList = new ArrayList<Project>();
			if (strChild != null) {
				// "Show@/p/Show/Show.xml#Demo@/p/Demo/Demo.xml" gives two children. An entry
				// without '@' splits into one part and is skipped.
				String[] childs = strChild.split("#");
				Log.e("zsq", childs.length + "长度");
				for (int j = 0; j < childs.length; j++) {
					String[] strs = childs[j].split("@");

					if (strs.length == 1) {
						continue;
					}
					Project pro = new Project();
					pro.setProname(strs[0]);
					Log.e("zsq", strs[0] + "名字");
					Log.e("zsq", strs[1] + "路径");
					pro.setProsrc(strs[1]);
					childList.add(pro);
				}
			}
			project.setDatas(childList);
			groupsList.add(project);
			// projectList holds only groups here; each group's children live in its datas, and the
			// grid is driven by projectList.
			projectList.add(project);

		}
	}

	/**
	 * Called from onCreateView. It binds the grid and the add button, wires tap and long-press,
	 * and prepares the service Intent and imagePath.
	 */
	private void initView(View view) {
		document_gv = (GridView) view.findViewById(R.id.document_gv);
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);
		proList = new ArrayList<ProgressBean>();

		document_gv.setOnItemClickListener(new OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Grid positions index projectList directly, because the adapter is built on that
				// same list.
				proname = projectList.get(position).getProname();

				Intent intent = new Intent(context,
						FileDocumentsActivity.class);

				intent.putExtra("proname", proname);
				context.startActivity(intent);

			}
		});
		document_gv.setOnItemLongClickListener(new OnItemLongClickListener() {

			// Reassigned on each long press; show keeps the bottom dialog so that the handlers
			// inside it can dismiss it.
			private AlertDialog show;
			private ImageView iv_rename_file;
			private ImageView iv_up_file;
			private ImageView iv_delete_file;
			private ImageView iv_cancel_file;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				Logger.d(TAG, position + "位置");

				proname = projectList.get(position).getProname();

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				View viewAl = LayoutInflater.from(context).inflate(
						R.layout.dialog_bottom_fragmentmastermg, null);
				iv_rename_file = (ImageView) viewAl
						.findViewById(R.id.iv_rename_file);

				iv_up_file = (ImageView) viewAl.findViewById(R.id.iv_up_file);

				iv_delete_file = (ImageView) viewAl
						.findViewById(R.id.iv_delete_file);
				iv_cancel_file = (ImageView) viewAl
						.findViewById(R.id.iv_cancel_file);
				iv_cancel_file.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						show.dismiss();

					}
				});

				iv_delete_file.setOnClickListener(new OnClickListener() {

					private TextView iv_delete_document;

					@Override
					public void onClick(View v) {
						// Position 0 is the ungrouped group, which saveToLoacl always writes
						// first, so it is refused here.
						if (position == 0) {

							Toast.makeText(
									getActivity(),
									getResources()
											.getString(
													R.string.No_group_can_not_be_deleted),
									Toast.LENGTH_SHORT).show();

						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							View view = LayoutInflater.from(context).inflate(
									R.layout.dialog_delete_document, null);
							iv_delete_document = (TextView) view
									.findViewById(R.id.tv_delete_document);
							iv_delete_document.setText(proname);

							builder.setView(view);

							final SharedPreferences standSitting_sp = context
									.getSharedPreferences(DATABASE_NAME,
											Context.MODE_PRIVATE);
							final Editor edit = standSitting_sp.edit();
							builder.setNegativeButton(
									getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}

									});
							builder.setPositiveButton(
									getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Drops the saved name at the grid position. For
											// "未分组@A@B" at position 1 the pieces are "未分组@", ""
											// and "B", which gives "未分组@B". This relies on the
											// saved order matching the grid order.
											String deleteName = "";
											String string = standSitting_sp
													.getString(GROUP_KEY, "");
											String[] strs = string.split("@");
											ArrayList<String> names = new ArrayList<String>();
											for (int i = 0; i < strs.length; i++) {

												if (i == position) {
													names.add("");
												} else {
													if (i < strs.length - 1) {
														names.add(strs[i] + "@");
													} else {
														names.add(strs[i]);
													}
												}
											}
											for (int j = 0; j < names.size(); j++) {

												deleteName += names.get(j);
											}

											int length = deleteName.length();

											// Removing the last entry leaves a trailing separator:
											// position 2 of "未分组@A@B" first gives "未分组@A@", and
											// this trims it to "未分组@A".
											if (deleteName.substring(length - 1)
													.equals("@")) {

												deleteName = deleteName
														.substring(0,
																length - 1);
											}

											
											edit.putString(GROUP_KEY, deleteName
													+ "");
											edit.commit();

											// Reload from preferences so that the grid drops the
											// removed group.
											getFromLocal();
											localDocumentAdapter
													.notifyDataSetChanged();
											Toast.makeText(context,
													R.string.delete_success,
													Toast.LENGTH_SHORT).show();

											dialog.dismiss();
											show.dismiss();
											// Only GROUP_KEY was rewritten, so the group's child
											// key is still readable here, and delGroupAllProject
											// uses it to delete the project folders on disk.
											delGroupAllProject();

										}
									});
							builder.create().show();
						}

					}
				});
				iv_up_file.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Fills the static gpAllProjectList from the group's saved children,
						// expanding folder entries recursively.
						getGroupAllProject();

						if (gpAllProjectList.size() != 0) {

							Toast.makeText(
									getActivity(),
									getResources().getString(R.string.There_are_in_the_group)
											+ gpAllProjectList.size()
											+ getResources().getString(
													R.string.project),
									Toast.LENGTH_SHORT).show();
							for (int i = 0; i < gpAllProjectList.size(); i++) {

								Log.e("项目名称", gpAllProjectList.get(i)
										.getProname()
										+ "＝＝＝＝＝＝＝＝＝"
										+ gpAllProjectList.get(i).getProsrc());

							}

							Intent intent = new Intent(getActivity(),
									ChoseScreenUpActivity.class);
							// The intent itself carries only the allProjectUpLoad flag; the
							// collected projects stay in the static gpAllProjectList.
							intent.putExtra("allProjectUpLoad", true);
							startActivity(intent);

						} else {

							Toast.makeText(getActivity(), getResources().getString(R.string.There_are_no_items_under_the_group),
									Toast.LENGTH_SHORT).show();
						}

					}
				});
				iv_rename_file.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Compares against the localized label, because that is what getFromLocal
						// stores as the ungrouped group's name.
						if (proname.equals(getResources().getString(
								R.string.unknow_group))) {

							Toast.makeText(getActivity(), getResources().getString(
													R.string.Group_not_rename),
									Toast.LENGTH_SHORT).show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							View view = LayoutInflater.from(context).inflate(
									R.layout.dialog_rename_document, null);

							final EditText et_rename = (EditText) view
									.findViewById(R.id.et_rename);
							et_rename.setText(proname);

							builder.setView(view);

							view.requestFocus();
							view.setFocusable(true);
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// SHOW_FORCED toggles the keyboard; each button toggles it again to
							// hide it.
							imm.toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);

							// The positive button is labelled "no" and only cancels; saving
							// happens under the negative button below.
							builder.setPositiveButton(
									getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											InputMethodManager imm = (InputMethodManager) getActivity()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.toggleSoftInput(
													InputMethodManager.SHOW_FORCED,
													0);

											dialog.dismiss();
										}

									});
							builder.setNegativeButton(
									getResources().getString(R.string.save),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											SharedPreferences standSitting_sp = context
													.getSharedPreferences(
															"ledmidea",
															Context.MODE_PRIVATE);
											Editor edit = standSitting_sp
													.edit();

											// The old group's child list, copied under the new
											// name after the rename.
											String pronameValue = standSitting_sp
													.getString(proname, "");

											InputMethodManager imm = (InputMethodManager) getActivity()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.toggleSoftInput(
													InputMethodManager.SHOW_FORCED,
													0);

											String name = et_rename.getText()
													.toString();
											
											String newGroup="";

											ArrayList<String> Names = new ArrayList<String>();
											String string1 = standSitting_sp
													.getString(GROUP_KEY, "");
											String[] Strs = string1.split("@");
											for (int i = 0; i < Strs.length; i++) {

												// Any existing group name, including the current
												// one, stops the rename.
												if (name.equals(Strs[i])) {
													Toast.makeText(
															context,
															R.string.samegroupname,
															Toast.LENGTH_LONG)
															.show();
													return;
												}
											}
											// Replaces only the entry at the grid position:
											// "未分组@A@B" renamed at position 2 to "C" gives
											// "未分组@A@C".
											for (int i = 0; i < Strs.length; i++) {

												if (i == position) {

													if (i < Strs.length - 1) {
														Names.add(name + "@");
													} else {
														Names.add(name);
													}
												} else {
													if (i < Strs.length - 1) {
														Names.add(Strs[i] + "@");
													} else {
														Names.add(Strs[i]);
													}
												}
											}
											for (int j = 0; j < Names.size(); j++) {

												newGroup +=Names.get(j) ;
											}

											
											edit.putString(GROUP_KEY, newGroup
													+ "");
											edit.commit();

											// The child list goes under the new name, so
											// getFromLocal finds the renamed group's projects.
											edit.putString(name, pronameValue)
													.commit();

										

											getFromLocal();
											localDocumentAdapter
													.notifyDataSetChanged();
											Toast.makeText(context,
													R.string.modify_success,
													Toast.LENGTH_SHORT).show();

											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}
				});
				builder.setView(viewAl);

				show = builder.create();
				Window window = show.getWindow();

				// Shows the menu as a sheet anchored to the bottom, animated with the mystyle
				// window animation.
				window.setGravity(Gravity.BOTTOM);

				window.setWindowAnimations(R.style.mystyle);
				show.show();
				return true;
			}

		});
		uploadList = new ArrayList<Project>();
		// 组播接收服务停止时重新启动
		runnable = new Runnable() {

			@Override
			public void run() {
				// Polls forever. Whenever MulticastReceiverService.isRun is false, startMyService
				// restarts the service, and its sleeps hold the loop for about four seconds per
				// restart.
				while (true) {
					try {
						if (!MulticastReceiverService.isRun) {
							startMyService();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The same Intent is used for both stopService and startService in startMyService.
		multicastReceiverService = 
				new Intent(getActivity(), MulticastReceiverService.class);
		imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "XcouldBackground" + File.separator;
	}

	/**
	 * initView must run here, because onActivityCreated sets the adapter on document_gv right
	 * after.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_mg, container,
				false);
		initView(view);
		return view;
	}

	private static final String TAG = "FragmentMasterMg";

	/**
	 * Filled by getGroupAllProject and getFileJiaAllProject; being static, it outlives this
	 * fragment.
	 */
	public static ArrayList<Project> gpAllProjectList;

	private int totalSize = 0;
	private boolean isRun = true;

	/**
	 * Created in onActivityCreated on the main thread, so with the no-argument Handler constructor
	 * its messages run on the main looper.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Folds any children that sit in the flat list into their groups, then writes
			// everything to preferences.
			case 100:

				Logger.d(TAG, 100 + "  收到消息");

				saveProjectList(projectList);
				saveToLoacl();

				break;
			// Each path is parsed with DomXML; the first parsed entry supplies the project name
			// and optional music name, and the project goes into the ungrouped group.
			case REFRESH_LIST:
				@SuppressWarnings("unchecked")
				List<String> xmlPathlist = (List<String>) msg.obj;
				DomXML domxml = new DomXML();
				for (int i = 0; i < xmlPathlist.size(); i++) {
					String xmlPath = xmlPathlist.get(i);
					List<ImageProject> imageProjectList = domxml
							.parserXmlForPjc(xmlPath);
					Project project = new Project();
					String name = imageProjectList.get(0).getProjectName();
					project.setProname(name);
					project.setProsrc(xmlPath);
					if (imageProjectList.get(0).getMusicName() != null) {
						project.setMusicName(imageProjectList.get(0)
								.getMusicName());

					}
					groupProjectList.add(project);
				}
				project_first.setDatas(groupProjectList);
				// Resets the there and check flags on every group before the grid is rebuilt.
				for (Project pro : projectList) {
					pro.setThere(false);
					pro.setCheck(false);

				}
				// Setting the adapter again makes the grid redraw from projectList.
				document_gv.setAdapter(localDocumentAdapter);
				break;
			// msg.obj must be a Project; it is added to the ungrouped group and the whole list is
			// saved.
			case REFRESH_ADD:

				Project project6 = (Project) msg.obj;

				groupProjectList.add(project6);
				project_first.setDatas(groupProjectList);
				saveProjectList(projectList);
				saveToLoacl();

				document_gv.setAdapter(localDocumentAdapter);

				break;

			default:
				break;
			}

		}

	}

	public static final int REFRESH_ADD = 34;

	private ProgressAdapter progressAdapter;
	private Project proj;
	private ExecutorService threadPool;

	private ArrayList<Project> uploadList;

	/**
	 * Only the add button is handled: it asks for a new group name and appends that group.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_add:
			

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_addgroup, null);
			et_addgroup = (EditText) view.findViewById(R.id.tv_groupname);

			builder.setView(view);

			view.requestFocus();
			view.setFocusable(true);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			builder.setPositiveButton(getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);

							dialog.dismiss();
						}

					});
			builder.setNegativeButton(getResources().getString(R.string.save),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);

							String name = et_addgroup.getText().toString()
									.trim();

							// A name that is empty after trimming is rejected before any state
							// changes.
							if (name.length() == 0) {

								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.please_enter_name),
										Toast.LENGTH_SHORT).show();

								return;
							}

							boolean tag = true;
							// Checks against the shown names, so the ungrouped group is matched by
							// its localized label.
							for (Project p : groupsList) {

								if (p.getProname().equals(name)) {
									tag = false;
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.morename),
											Toast.LENGTH_SHORT).show();
								}
							}
							if (tag) {

								List<Project> list = new ArrayList<Project>();
								Project pro = new Project();
								pro.setGroup(true);
								pro.setProname(name);
								pro.setDatas(list);

								// Appended last, so saveToLoacl writes it at the same index as its
								// grid position, which the rename and delete handlers depend on.
								projectList.add(pro);
								saveProjectList(projectList);
								localDocumentAdapter.notifyDataSetChanged();
								groupsList.add(pro);
								saveToLoacl();
							}

							dialog.dismiss();
						}
					});
			builder.create().show();
			break;

		default:
			break;
		}
	}

	/**
	 * Walks a flat list in which each group entry is followed by its child projects, and copies
	 * each run of children into the group before it. For [G1, p1, p2, G2] the run [p1, p2] goes
	 * into G1. An open flag of 0 means add the children and set it to 1; a flag of 1 means replace
	 * them. The first entry must be a group, because children are merged into the last group seen.
	 */
	public static void saveProjectList(List<Project> projectList) {
		List<Project> list = new ArrayList<Project>();
		int count = 0;
		int lastCount = 0;
		Project project = null;

		for (int i = 0; i < projectList.size(); i++) {
			if (i != projectList.size() - 1) {

				if (projectList.get(i).isGroup()) {

					// The first group seen only starts a run; each later group closes the run of
					// the group before it.
					if (count != lastCount) {
						if (list.size() > 0) {
							if (project.getOpen() == 0) {
								project.getDatas().addAll(list);
								project.setOpen(1);
							} else {
								project.getDatas().clear();
								project.getDatas().addAll(list);
							}

						} else {
							// A group with open flag 1 that is directly followed by another group
							// has its children cleared.
							if (project.getOpen() == 1) {
								project.getDatas().clear();

							}
						}

						list = new ArrayList<Project>();
					} else {
						list = new ArrayList<Project>();

					}
					lastCount = count;
					count++;

					project = projectList.get(i);
				} else {
					list.add(projectList.get(i));
				}
			} else {
				// At the last index a trailing group receives nothing, while a trailing child is
				// added to the run and merged.
				if (projectList.get(i).isGroup()) {

					if (list.size() > 0) {
						if (project.getOpen() == 0) {
							project.getDatas().addAll(list);
							project.setOpen(1);

						} else {
							project.getDatas().clear();
							project.getDatas().addAll(list);
						}
					}
				} else {
					list.add(projectList.get(i));
					if (list.size() > 0) {
						if (project.getOpen() == 0) {
							project.getDatas().addAll(list);
							project.setOpen(1);

						} else {
							project.getDatas().clear();
							project.getDatas().addAll(list);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes projectList back to preferences: the group names joined by '@' under GROUP_KEY, and
	 * each group's children under its name. All the puts are committed together at the end.
	 */
	public void saveToLoacl() {

		SharedPreferences sp = context.getSharedPreferences(DATABASE_NAME,
				Context.MODE_PRIVATE);
		Editor groupEdit = sp.edit();

		String groupNames = null;
		for (int i = 0; i < projectList.size(); i++) {

			if (projectList.get(i).isGroup()) {
				if (projectList.get(i).getProname() == null) {
					continue;
				}

				String strgroup = null;
				try {
					// Index 0 is always written as "未分组", whatever its label, so getFromLocal and
					// getGroupAllProject find it under that fixed key.
					if (i == 0) {
						strgroup = new String(
								"未分组".getBytes(),"UTF-8");
					} else {
						// On Android, where the default charset is UTF-8, encoding and decoding
						// again returns the same text.
						strgroup = new String(projectList.get(i).getProname()
								.getBytes(),"UTF-8");
					}
					
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if (groupNames == null) {
					groupNames = strgroup;
				} else {
					groupNames = groupNames + "@" + strgroup;
				}

				List<Project> projects = projectList.get(i).getDatas();

				Logger.d("LocalProjectFragment",
						"projects=" + projects.size());
				String prolist = null;
				// A group with no children leaves prolist null, and putString with null removes
				// that group's key.
				if (projects != null) {
					for (int j = 0; j < projects.size(); j++) {

						if (prolist == null) {
							prolist = projects.get(j).getProname() + "@"
									+ projects.get(j).getProsrc();
						} else {
							prolist = prolist + "#" 
									+ projects.get(j).getProname() + "@"
									+ projects.get(j).getProsrc();
						}
					}
					try {
						groupEdit.putString(new String(strgroup
								.getBytes(),"UTF-8"), prolist);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

			}
		}

		// If no group has a name, groupNames stays null and GROUP_KEY is removed, so the next
		// onActivityCreated takes the first-run path.
		groupEdit.putString(GROUP_KEY, groupNames).commit();
	}

	/**
	 * Resets gpAllProjectList and loads the children of the group in proname. Entries whose src is
	 * "文件夹" are folders and are expanded through their own key: "A@/p/A/A.xml#F@文件夹" adds A and
	 * then the contents saved under "F".
	 */
	public void getGroupAllProject() {

		gpAllProjectList = new ArrayList<Project>();

		SharedPreferences standSitting_sp2 = getActivity()
				.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		standSitting_sp2.edit();
		// the ungrouped group is kept under "未分组" whatever its label (saveToLoacl)
		String proName = proname.equals(getResources().getString(R.string.unknow_group)) ? "未分组" : proname;
		String strgroup1 = standSitting_sp2.getString(proName, "");
		Log.w("项目信息", "数据" + strgroup1);
		// The default "" is never null; it splits into one empty entry, which the trim check
		// skips.
		if (strgroup1 != null) {
			gpAllProjectList.clear();
			String[] childs = strgroup1.split("#");
			for (int i = 0; i < childs.length; i++) {
				String[] strName = childs[i].split("@");
				Project pro = new Project();
				pro.setProname(strName[0]);

				if (strName[0].trim().length() == 0) {
					continue;
				}
				if (strName.length == 1) {
					continue;
				}
				pro.setProsrc(strName[1]);
				if (strName[1].equals("文件夹")) {

					getFileJiaAllProject(strName[0]);

				} else {

					gpAllProjectList.add(pro);
				}
			}
		}
	}

	/**
	 * Unlike getGroupAllProject, this does not reset gpAllProjectList; it appends, and recurses
	 * into nested folders.
	 */
	public void getFileJiaAllProject(String FileJiaName) {
		SharedPreferences standSitting_sp2 = getActivity()
				.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		standSitting_sp2.edit();
		String proName = FileJiaName;
		String strgroup1 = standSitting_sp2.getString(proName, "");
		Log.w("项目信息", "数据" + strgroup1);
		if (strgroup1 != null) {
			String[] childs = strgroup1.split("#");
			for (int i = 0; i < childs.length; i++) {
				String[] strName = childs[i].split("@");
				Project pro = new Project();
				pro.setProname(strName[0]);
				if (strName[0].trim().length() == 0) {
					continue;
				}
				if (strName.length == 1) {
					continue;
				}
				pro.setProsrc(strName[1]);
				if (strName[1].equals("文件夹")) {

					getFileJiaAllProject(strName[0]);

				} else {

					gpAllProjectList.add(pro);
				}
			}
		}

	}

	/**
	 * Reads the child key of proname without the ungrouped-name mapping. For each project it
	 * deletes the folder that contains its src, so "/p/Show/Show.xml" removes "/p/Show" with
	 * everything inside it.
	 */
	public void delGroupAllProject() {

		SharedPreferences standSitting_sp2 = getActivity()
				.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		standSitting_sp2.edit();
		String proName = proname;
		String strgroup1 = standSitting_sp2.getString(proName, "");
		Log.w("项目信息", "数据" + strgroup1);
		if (strgroup1 != null) {
			String[] childs = strgroup1.split("#");
			for (int i = 0; i < childs.length; i++) {
				String[] strName = childs[i].split("@");
				Project pro = new Project();
				pro.setProname(strName[0]);
				if (strName[0].trim().length() == 0) {
					continue;
				}
				if (strName.length == 1) {
					continue;
				}
				pro.setProsrc(strName[1]);
				if (strName[1].equals("文件夹")) {

					delFileJiaAllProject(strName[0]);

				} else {
					File del_File = new File(strName[1].substring(0,
							strName[1].lastIndexOf("/")));
					if (del_File.isDirectory()) {
						// One toast is shown per folder found and deleted.
						Toast.makeText(getActivity(),
								getResources().getString(R.string.delete_success),
								Toast.LENGTH_SHORT).show();

						delete(del_File);
					}
				}
			}
		}

	}

	/**
	 * Same walk as delGroupAllProject, but for a folder entry; after its contents are deleted, the
	 * folder's own key is reset to "".
	 */
	public void delFileJiaAllProject(String FileJiaName) {
		SharedPreferences standSitting_sp2 = getActivity()
				.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		Editor edit2 = standSitting_sp2.edit();
		String proName = FileJiaName;
		String strgroup1 = standSitting_sp2.getString(proName, "");
		Log.w("项目信息", "数据" + strgroup1);
		if (strgroup1 != null) {
			String[] childs = strgroup1.split("#");
			for (int i = 0; i < childs.length; i++) {
				String[] strName = childs[i].split("@");
				Project pro = new Project();
				pro.setProname(strName[0]);
				if (strName[0].trim().length() == 0) {
					continue;
				}
				if (strName.length == 1) {
					continue;
				}
				pro.setProsrc(strName[1]);
				if (strName[1].equals("文件夹")) {

					delFileJiaAllProject(strName[0]);

				} else {
					File del_File = new File(strName[1].substring(0,
							strName[1].lastIndexOf("/")));

					if (del_File.isDirectory()) {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.delete_success),
								Toast.LENGTH_SHORT).show();

						delete(del_File);
					}

				}
			}
		}

		edit2.putString(FileJiaName, "").commit();

	}

	/**
	 * Deletes depth-first, because java.io.File.delete fails on a directory that still has
	 * entries. A null listFiles result is treated like an empty directory.
	 */
	public void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * Holds the service-polling loop built in initView.
	 */
	private Runnable runnable;

}
