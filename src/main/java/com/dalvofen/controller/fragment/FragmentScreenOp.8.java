package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dalvofen.controller.ProjectMediaActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.LocalProjectListAdapter;
import com.dalvofen.controller.adapter.ScreenopGridAdapte;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.PullToRefreshGridView;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener,
		ActionMode.Callback, AdapterView.OnItemLongClickListener,
		SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

	public static final String TARGET_DIRECTORY = File.separator + "rec_bmp";

	private static String ip;

	public static MyHandler handler;

	private PullToRefreshGridView mPullRefreshGridView;
	private ScreenopGridAdapte mAdapter;

	private TextView tv_title;
	public static LocalProjectListAdapter localProjectListAdapter;
	public static List<Project> projectList;

	private List<Project> searchProjectList;
	private Vector<ConnectionInfo> conInfo;
	public static List<ConnectionInfo> conCheckedList;
	private Runnable runnable;

	private int selectPosition;
	public static FTPClient ftpClient;

	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;

	/**
	 * 提交一个线程去删除该项目xml文件夹中的所有文件
	 */
	public static class DelectThread extends Thread {
		/**
		 * Shared by every instance: the constructor writes it, so a started thread works on the
		 * project of the most recently built DelectThread. Start each thread before building the
		 * next one.
		 */
		static Project p;
		static DelectThread delectThread;

		public static DelectThread getInstance(Project project) {
			p = null;
			delectThread = new DelectThread(project);
			return delectThread;
		}

		private DelectThread(Project p) {
			this.p = p;
		}

		@Override
		public void run() {
			String xmlPath = p.getProsrc();

			Logger.d("FragmentScreenOp", "xmlPath=" + xmlPath);
			// Keeps the folder part with its trailing separator, e.g. "/sdcard/p1/show.xml" gives
			// "/sdcard/p1/".
			String xmlPathString = xmlPath.substring(0,
					xmlPath.lastIndexOf(File.separator) + 1);

			Logger.d("FragmentScreenOp", "xmlPathString=" + xmlPathString);
			FragmentScreenOp.del(xmlPathString);

			// run executes off the UI thread, so the result goes to the handler as message 17 with
			// the project attached. handler must be set before start.
			handler.obtainMessage(17, p).sendToTarget();
		}

	}

	/**
	 * 提交一个线程去删除FTP服务器上该项目对应的xml文件和媒体文件
	 */

	public static class DelectXcouldThread extends Thread {
		/**
		 * Shared like DelectThread.p, so the last built instance decides which project every run
		 * works on.
		 */
		static Project p;
		static DelectXcouldThread delectXcouldThread;

		public static DelectXcouldThread getInstance(Project project) {
			p = null;
			delectXcouldThread = new DelectXcouldThread(project);
			return delectXcouldThread;
		}

		private DelectXcouldThread(Project p) {
			this.p = p;
		}

		@Override
		public void run() {
			try {
				String xmlName = null;
				String videoName = null;
				String xmlPath = p.getProsrc();
				Logger.d("devtag", "xmlPath=" + xmlPath);
				String xmlPathString = xmlPath.substring(0,
						xmlPath.lastIndexOf(File.separator) + 1);
				Logger.d("devtag", "xmlPathString=" + xmlPathString);
				File f = new File(xmlPathString);
				if (f.exists() && f.isDirectory()) {
					if (f.listFiles().length == 0) {
						f.delete();
					} else {
						File[] delFile = f.listFiles();
						int j = f.listFiles().length;
						// Only the last .xml name and the last other file name survive this loop,
						// so at most two remote files match.
						for (int i = 0; i < j; i++) {

							if (delFile[i].isFile()) {
								if (delFile[i].getName().endsWith(".xml")) {
									xmlName = delFile[i].getName();
								} else {
									videoName = delFile[i].getName();
								}
							}
						}
					}
				}

				// ip must already be set. The connection uses port 21 and works in
				// TARGET_DIRECTORY on the server.
				ftpClient = new FTPClient();
				ftpClient.connect(ip, 21);
				ftpClient.login("ftpuser", "ftpuser");
				ftpClient.changeDirectory(TARGET_DIRECTORY);
				FTPFile ftpFiles[] = ftpClient.list();
				Logger.d("devtag", "ftpFiles=" + ftpFiles.length);
				for (int i = 0; i < ftpFiles.length; i++) {
					// When the local folder is missing or empty, both names stay null, equals
					// never matches and nothing is deleted on the server.
					if (ftpFiles[i].getName().equals(xmlName)
							|| ftpFiles[i].getName().equals(videoName)) {
						ftpClient.deleteFile(TARGET_DIRECTORY + File.separator
								+ ftpFiles[i].getName());
					}
				}
				if (ftpClient != null) {
					ftpClient.disconnect(true);
				}

				// An exception anywhere above is only logged, so message 21 is sent only after a
				// complete FTP pass.
				handler.obtainMessage(21, p).sendToTarget();
			} catch (Exception e) {
				Logger.d("FragmentScreenOp", e.toString());
			}
		}

	}

	/**
	 * 提交一个线程去删除分组项目中xml文件夹中的所有文件
	 */
	public static class DelectGroupProjectThread extends Thread {
		static Project p;
		static DelectGroupProjectThread delectGroupProjectThread;
		List<Project> proList = new ArrayList<Project>();

		public static DelectGroupProjectThread getInstance(Project project) {
			p = null;
			delectGroupProjectThread = new DelectGroupProjectThread(project);
			return delectGroupProjectThread;

		}

		private DelectGroupProjectThread(Project p) {
			this.p = p;
		}

		@Override
		public void run() {
			try {
				proList = p.getDatas();
				for (int i = 0; i < proList.size(); i++) {
					Project pro = proList.get(i);
					String xmlPath = pro.getProsrc();
					String xmlPathString = xmlPath.substring(0,
							xmlPath.lastIndexOf(File.separator) + 1);

					File f = new File(xmlPathString);
					if (f.exists() && f.isDirectory()) {

						if (f.listFiles().length == 0) {
							f.delete();
						} else {
							File[] delFile = f.listFiles();
							int j = f.listFiles().length;
							for (int k = 0; k < j; k++) {
								// File.delete fails on a non-empty directory, so subfolders are
								// emptied through del first and the project folder itself is
								// removed after the loop.
								if (delFile[k].isDirectory()) {
									FragmentScreenOp.del(delFile[k]
											.getAbsolutePath());
								}
								delFile[k].delete();
							}
							f.delete();
						}

					} else if (f.exists() && f.isFile()) {
						f.delete();
					}

				}
				handler.obtainMessage(20, p).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static class DemoViewHolder extends RecyclerView.ViewHolder {

		public ImageView image;
		public TextView tv_screenname;
		public TextView text;

		public DemoViewHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.textView_exhibition);
			image = (ImageView) itemView.findViewById(R.id.imageView_exhibition);
			tv_screenname = (TextView) itemView.findViewById(R.id.tv_screenname);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			try {
				// The pause only keeps the pull-to-refresh indicator visible. The empty array
				// carries no data.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			String[] s = new String[0];
			return s;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 这里重要的是调用这个方法去设置刷新已完成
			// 在这里，这个方法在刷新完成后更新gridview
			tv_title.setText(getActivity().getResources().getString(
					R.string.current_screen_number)
					+ conInfo.size());
			// The title has to be set before this clear. The count shown is from the previous
			// scan, and runnable refills conInfo afterwards.
			conInfo.clear();

			recycleViewImageAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			new Thread(runnable).start();
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	private class InitListThread extends Thread {

		@Override
		public void run() {
			getData();
			super.run();
		}

	}

	private class MyAsyncTask extends AsyncTask<String, Void, Boolean> {
		String methodName;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				methodName = params[0];

				// 结果只反映列表中最后一个屏幕的连接状态
				for (int i = 0; i < conCheckedList.size(); i++) {
					String ip = conCheckedList.get(i).getIp();

					Socket socket = PlaySocketService.getSocket(ip);
					if (socket != null && socket.isConnected()) {
						Logger.d("FragmentScreenOp",
								"socket != null && socket.isConnected()");
						PlayIOThread pt = PlaySocketService.getIOThread(socket);
						Logger.d("FragmentScreenOp", "playIOThread");
						if ("restart".equals(methodName)) {
							Logger.d("FragmentScreenOp", "restart");
							result = PlayOptionsService
									.getScreenPublishRestart(pt);
							Logger.d("FragmentScreenOp", "result=" + result);
						} else if ("close".equals(methodName)) {
							PlayOptionsService.getScreenPublishClose(pt);
						}
						// Any reachable screen sets true, whatever the restart call returned. An
						// empty conCheckedList returns false, and a methodName other than restart
						// or close sends nothing.
						result = true;
					} else {
						result = false;
					}
				}
				return result;

			} catch (Exception e) {
				Logger.d("FragmentScreenOp", e.toString());

				e.printStackTrace();
				return false;
			}
		}

	}

	/**
	 * 本地项目列表的点击监听，type 为 search 时打开搜索结果中的项目
	 */

	private class LocalProjectOnItemClickListener implements
			AdapterView.OnItemClickListener {
		String type;

		public LocalProjectOnItemClickListener(String type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Logger.d("FragmentScreenOp", "onItemClick");
			selectPosition = position;
			if (!type.equals("search")) {

				// At most one project carries the click or long-click mark at a time.
				for (Project project : projectList) {
					project.setClick(false);
					project.setLongClick(false);
				}
				Project proj = projectList.get(position);

				if (proj.isGroup()) {
					if (proj.getOpen() == 0) {
						proj.setOpen(1);
						Logger.d("devtag", "proj.setOpen(1) proj="
								+ proj.getDatas().size());
						if (proj.getDatas() != null
								&& proj.getDatas().size() != 0) {
							// Children go directly after the group row so they show beneath it.
							// Collapsing removes them again by equality, and the list is saved in
							// both cases.
							projectList.addAll(position + 1, proj.getDatas());
						}

						localProjectListAdapter.notifyDataSetChanged();
						FragmentScreenOp.saveProjectList(projectList);

						return;
					} else {
						proj.setOpen(0);
						Logger.d("devtag", "proj.setOpen(0) proj="
								+ proj.getDatas().size());
						if (proj.getDatas() != null
								&& proj.getDatas().size() != 0) {
							projectList.removeAll(proj.getDatas());
						}

						localProjectListAdapter.notifyDataSetChanged();
						FragmentScreenOp.saveProjectList(projectList);

						return;
					}

				}

				proj.setClick(true);
				Logger.d("FragmentScreenOp", "proj.setClick(true)");
				File file = new File(proj.getProsrc().substring(
						0,
						proj.getProsrc()
								.lastIndexOf(File.separator, proj.getProsrc().length()) + 1));
				Logger.d("FragmentScreenOp", "file");
				if (file.exists() && file.isDirectory()) {
					Logger.d("FragmentScreenOp", "file.exists() && file.isDirectory()");
					File[] fileList = file.listFiles();
					if (fileList != null) {
						Logger.d("FragmentScreenOp", "fileList != null");
						if (fileList.length > 0) {
							Logger.d("FragmentScreenOp", "fileList.length > 0");
							for (int i = 0; i < fileList.length; i++) {
								if (fileList[i].isFile()) {
									String fileName = fileList[i].getName();
									// The extension match is case-exact in two forms only, so
									// ".Mp4" is not treated as media.
									if (fileName.endsWith(".mp4")
											|| fileName.endsWith(".MP4")
											|| fileName.endsWith(".mov")
											|| fileName.endsWith(".MOV")
											|| fileName.endsWith(".png")
											|| fileName.endsWith(".PNG")
											|| fileName.endsWith(".jpg")
											|| fileName.endsWith(".JPG")) {
										Intent intent = new Intent(
												getActivity(),
												ProjectMediaActivity.class);
										intent.putExtra("xmlpath",
												proj.getProsrc());
										getActivity().startActivity(intent);
										return;
									}
								}
							}
						}
						// 文件夹中没有媒体文件，删除该项目
						Logger.d("FragmentScreenOp", "删除该项目");
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.isNotHere),
								Toast.LENGTH_SHORT).show();
						// Reached when the folder holds no matching media file, including an empty
						// folder. When listFiles returns null, no toast is shown and nothing is
						// deleted.
						DelectThread delectTh = new DelectThread(proj);
						delectTh.start();
					}

					return;
				} else {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.isNotHere),
							Toast.LENGTH_SHORT).show();
					Project project3 = null;
					List<Project> listp = new ArrayList<Project>();
					// Removes the missing project from every group's children and collects
					// top-level rows with the same prosrc, then saves the shortened list.
					for (Project project : projectList) {
						if (project.isGroup()) {
							for (Project p : project.getDatas()) {
								if (p.getProsrc().equals(proj.getProsrc())) {
									project3 = proj;
								}
							}
							project.getDatas().remove(project3);
						} else {
							if (proj.getProsrc().equals(project.getProsrc())) {
								listp.add(project);

							}
						}
					}
					projectList.removeAll(listp);

					localProjectListAdapter.notifyDataSetChanged();
					FragmentScreenOp.saveProjectList(projectList);
				}

			} else {
				// In search mode, position indexes searchProjectList, not projectList.
				final Project proj = searchProjectList.get(position);

				Intent intent = new Intent(getActivity(),
						ProjectMediaActivity.class);
				intent.putExtra("xmlpath", proj.getProsrc());
				getActivity().startActivity(intent);
			}

		}

	}
}
