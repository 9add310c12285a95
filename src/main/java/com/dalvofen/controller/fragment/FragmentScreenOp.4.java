package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.ScreenopGridAdapte;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.PlaylistBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.service.RouterService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

/**
 * Screen-operation fragment: acts on the screens the user has checked, through menu items, FTP
 * uploads and per-IP sockets from PlaySocketService. Results from worker threads reach the UI as
 * messages on the static handler.
 */
@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
							ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, ActionMode.Callback, AdapterView.OnItemLongClickListener, 
							SeekBar.OnSeekBarChangeListener , RadioGroup.OnCheckedChangeListener
{
	private byte[] sendData;
	private FrameLayout fl_more;
	private LinearLayout ll_menu;
	public static List<ConnectionInfo> conCheckedList;
	private EditText et_rename;
	private int num;
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	private ScreenBrightnessAsyncTask brightness;
	private ExecutorService threadPool;
	private GroupList groupList;
	public static FTPClient ftpClient;
	private ScreenopGridAdapte mAdapter;
	private MyAsyncTask myAsyncTask;
	private Vector<ConnectionInfo> conInfo;
	public static MyHandler handler;
	private LinearLayout ll_testrgb;
	private LinearLayout ll_brightness;
	private boolean isRun;
	private String ansyType;
	Dialog dialog;
	/**
	 * Uploads GROUP_PATH/playlist.xml to /manager_xmls on the screen at ip, then sends the
	 * group-publish-over command (byte 4) on that screen's socket. The FTP session is closed on
	 * every path, and exceptions are only logged.
	 */
	private void publishGroup(String ip)
	{
		Logger.d("FragmentScreenOp", "进入publishGroup");
		Logger.d("FragmentScreenOp", "分组项目发布线程running");
		// This local client hides the static ftpClient field, so the shared field is not touched
		// here.
		FTPClient ftpClient = new FTPClient();
		try
		{
			ftpClient.connect(ip);
			Logger.d("FragmentScreenOp", "connect ");
			ftpClient.login("ftpuser", "ftpuser");
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);
			path = MyApplication.GROUP_PATH + "playlist.xml";
			Logger.d("FragmentScreenOp", "path = " + path);
			File file = new File(path);
			// If saveGroup has not written the file, nothing is uploaded, but the command is still
			// sent.
			if (file.exists() && file.isFile())
			{
				ftpClient.upload(file);				
			}
			Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
			if (socket != null && socket.isConnected())
			{
				boolean result = PlayOptionsService.getGroupPublishOver(PlaySocketService.getIOThread(socket), (byte) 4);
				if (!result)
				{
					// A failed command also closes the screen's socket, so later operations on
					// this IP find no live connection.
					socket.close();
					if (ftpClient.isConnected() == true)
					{
						ftpClient.disconnect(true);
					}
					Logger.d("FragmentScreenOp", "群组播放完成命令发送失败");
					return;
				}
				else
				{
					Logger.d("FragmentScreenOp", "群组播放完成命令发送成功");
				}
			}
			else
			{
				if (ftpClient.isConnected() == true)
				{
					ftpClient.disconnect(true);
				}
				Logger.d("FragmentScreenOp", "sokect is closed");
			}
			if (ftpClient.isConnected() == true)
			{
				ftpClient.disconnect(true);
			}
		}
		catch (Exception e)
		{
			if (ftpClient != null && ftpClient.isConnected() == true)
			{
				try
				{
					ftpClient.disconnect(true);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			Logger.d("FragmentScreenOp", "publishGroup exception 2222: " + e.toString());
		}
	}

	/**
	 * Writes the group playlist to GROUP_PATH/playlist.xml, the file publishGroup uploads, so this
	 * must run first. An existing file is overwritten, and an empty list still writes a playlist
	 * with no elements.
	 */
	public void saveGroup(List<Project> list)
	{
		Logger.d("FragmentScreenOp", "saveGroup");
		try
		{
			String  groupName = "playlist";
			groupList = new GroupList();
			groupList.setPalyListName(groupName);
			List<PlayListElement> elementList = new ArrayList<PlayListElement>();
			for (int i = 0; i < list.size(); i++)
			{
				PlayListElement playListElement = new PlayListElement();
				Project project = (Project) list.get(i).clone();
				// Indexes are decimal strings in list order, starting at "0".
				playListElement.setPlayListIndex(i + "");
				String src = project.getProsrc();
				// Keeps only the file name. For example, "/sdcard/dalvofen/a.mp4" gives "a.mp4"; a
				// path with no separator gives -1 + 1 = 0, so the whole string is kept. A null
				// source throws and is swallowed by the outer catch, so no file is written.
				String srcString = src.substring(src.lastIndexOf(File.separator) + 1, src.length());
				playListElement.setFilePath(srcString);
				elementList.add(playListElement);
			}
			groupList.setElementList(elementList);
			String path = MyApplication.GROUP_PATH + "playlist.xml";
			try
			{
				File xmlFile = new File(path);
				if (!xmlFile.exists())
				{
					xmlFile.createNewFile();
				}
				OutputStream outputStream = new FileOutputStream(xmlFile);
				PullBuildXMLService PullBuildXMLService = new PullBuildXMLService();
				PullBuildXMLService.buildGroupXML(groupList, outputStream);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private class ResetThread implements Runnable
	{
		@Override
		public void run()
		{
			sendResetOrder();
		}
	}
	/**
	 * Runs on threadPool. Sends one message per checked screen: 16 on success, 15 on failure or
	 * when there is no connected socket. An exception stops the loop and sends one more 15.
	 */
	private void sendResetOrder()
	{
		try
		{
			for (int i = 0; i < conCheckedList.size(); i++)
			{
				Socket socket = (Socket) PlaySocketService.getSocketMap().get(conCheckedList.get(i).getIp());
				if (socket != null && socket.isConnected())
				{
					boolean result = PlayOptionsService.getImagePublishClear(PlaySocketService.getIOThread(socket));
					if (!result)
					{
						handler.obtainMessage(15).sendToTarget();
					}
					else
					{
						handler.obtainMessage(16).sendToTarget();
					}
				}
				else
				{
					handler.obtainMessage(15).sendToTarget();
				}
			}
		}
		catch (Exception e)
		{
			Logger.d("devlog", "3发消息shibai");
			handler.obtainMessage(15).sendToTarget();
		}
	}

	/**
	 * Menu actions are matched by label text against menu_right (str) and menu_left (str1).
	 * Reordering or renaming entries in those arrays changes which branch runs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		TextView tv_name = (TextView) view.findViewById(R.id.tv_itemname);
		String strname = tv_name.getText().toString();
		final String[] str = getResources().getStringArray(R.array.menu_right);
		final String[] str1 = getResources().getStringArray(R.array.menu_left);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (strname.equals(str[0]))
		{
			Fragment fragment = new FragmentNearSetting();
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).addToBackStack(null).commit();
		}
		else if (strname.equals(str1[2]))
		{
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 0)
			{
				builder.setMessage(getResources().getString(R.string.isclose));
				builder.setTitle(getResources().getString(R.string.closetitle));
				// The "yes" action sits on the negative button and "no" on the positive one. The
				// same layout is used in the reset, restart and rename dialogs.
				builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						myAsyncTask = new MyAsyncTask();
						String strs = "close";
						myAsyncTask.execute(strs);
					}
				});
				builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
		}
		else if (strname.equals(str1[1]))
		{
			Log.d("as", "wifi断开后重连conifo的大小" + conInfo.size());
			conCheckedList = getCheckedIp();
			// Brightness works on exactly one screen. Zero or several checked screens only show a
			// toast.
			if (conCheckedList.size() == 1)
			{
				ll_menu.setVisibility(View.GONE);
				setLayoutGone();
				fl_more.setVisibility(View.VISIBLE);
				ll_brightness.setVisibility(View.VISIBLE);
				ansyType = "brightness";
				num = 1;
				brightness = new ScreenBrightnessAsyncTask();
				brightness.execute(new int[][] {});
			}
			else if (conCheckedList.size() > 1)
			{
				Toast.makeText(getActivity(), R.string.onlyone, Toast.LENGTH_SHORT).show();
			}
			else if (conCheckedList.size() < 1)
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
			ll_menu.setVisibility(View.GONE);
		}
		else if (strname.equals(str1[4]))
		{
			// With no connected screens at all, reset does nothing and shows no toast.
			if (conInfo.size() > 0)
			{
				conCheckedList = getCheckedIp();
				if (conCheckedList.size() > 0)
				{
					builder.setMessage(getResources().getString(R.string.isreset));
					builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							ResetThread resetThread = new ResetThread();
							threadPool.execute(resetThread);
						}
					});
					builder.create().show();
				}
				else
				{
					Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (strname.equals(str1[0]))
		{
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 0)
			{
				Fragment fragment = new FragmentUploadProject();
				// This replacement is not added to the back stack, unlike the other fragment
				// switches here.
				getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).commitAllowingStateLoss();
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
		}
		else if (strname.equals(str[2])) 
		{
			Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_LONG ).show();
			ll_menu.setVisibility(View.GONE);
			setLayoutGone();
			fl_more.setVisibility(View.VISIBLE);
		}
		else if (strname.equals(str[5]))
		{
			conCheckedList = getCheckedIp();
			ll_menu.setVisibility(View.GONE);
			Fragment fragment=new UpgradeScreenFragment();
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).addToBackStack(null).commitAllowingStateLoss();
		}
		else if (strname.equals(str[3])) // pick an image from the gallery for the one selected screen
		{
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() == 1)
			{
				// Requests a media scan of external storage before the picker opens; the result
				// comes back under request code 4.
				MediaScannerConnection.scanFile(getActivity(), new String[] { Environment.getExternalStorageDirectory().toString() }, new String[] { "image/*" }, null);
				Intent selectImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				selectImage.setType("image/*");
				startActivityForResult(selectImage, 4);
			}
			else if (conCheckedList.size() > 1)
			{
				Toast.makeText(getActivity(), R.string.onlyone, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
			ll_menu.setVisibility(View.GONE);
			fl_more.setVisibility(View.GONE);
		}
		else if (strname.equals(str1[3]))//重启
		{
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 0)
			{
				builder.setMessage(getResources().getString(R.string.isrestart));
				builder.setTitle(getResources().getString(R.string.closetitle));
				builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						myAsyncTask = new MyAsyncTask();
						String strs = "restart";
						myAsyncTask.execute(strs);
					}
				});
				builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
		}
		else if (strname.equals(str[1]))
		{
			// The router flag is raised before FragmentActiviteScreen is shown.
			RouterService.isRun = true;
			Fragment fragment = new FragmentActiviteScreen();
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).addToBackStack(null).commit();
		}
		else if (strname.equals(str1[5]))//设备改名
		{
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 1)
			{
				Toast.makeText(getActivity(), R.string.onlyone, Toast.LENGTH_SHORT).show();
			}
			else if (conCheckedList.size() < 1)
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
			else
			{
				AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
				View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, null);
				et_rename = (EditText) view1.findViewById(R.id.tv_projectname);
				et_rename.setText(conCheckedList.get(0).getControllerName());
				build.setView(view1);
				build.setPositiveButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.dismiss();
					}
				});
				build.setNegativeButton(getActivity().getResources().getString(R.string.save), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// The new name is applied locally and both adapters are refreshed before
						// the upload starts. The list shows the name even if the upload later
						// fails.
						final ConnectionInfo cif = conCheckedList.get(0);
						String name = et_rename.getText().toString();
						cif.setControllerName(name);
						recycleViewImageAdapter.notifyDataSetChanged();
						mAdapter.notifyDataSetChanged();
						dialog.dismiss();
						new RenameThread(cif).start();
					}
				});
				build.create().show();

			}
		}
		else if (strname.equals(str[4]))
		{
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 0)
			{
				// Cleared each time the RGB test panel is opened.
				sendData = null;
				ll_menu.setVisibility(View.GONE);
				setLayoutGone();
				fl_more.setVisibility(View.VISIBLE);
				ll_testrgb.setVisibility(View.VISIBLE);
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Saves the new controller name into vlc.txt, then uploads that file to the same screen. This
	 * runs off the UI thread because both steps do I/O.
	 */
	class RenameThread extends Thread
	{
		private ConnectionInfo cif;
		public RenameThread(ConnectionInfo cif)
		{
			this.cif = cif;
		}

		@Override
		public void run()
		{
			FileUtil.CFCacheInFile("vlc.txt", cif.getControllerName());
			Logger.d("FragmentScreenOp", "改名本地保存完毕");
			upFile(cif.getIp());
		}
	}

	/**
	 * Uploads GROUP_PATH/vlc.txt to /config on the screen at ip. On success it posts message 24
	 * with the ip. Failures are only logged, and the static ftpClient keeps the new client.
	 */
	public void upFile(String ip)
	{
		try
		{
			ftpClient = new FTPClient();
			ftpClient.connect(ip);
			ftpClient.login("ftpuser", "ftpuser");
			ftpClient.changeDirectory(File.separator + "config");
			File file = new File(MyApplication.GROUP_PATH + "vlc.txt");
			if (file.exists() && file.isFile())
			{
				ftpClient.upload(file);
			}
			Logger.d("FragmentScreenOp", "改名文件上传完毕");
			handler.obtainMessage(24, ip).sendToTarget();
		}
		catch (Exception e)
		{
			Logger.d("FragmentScreenOp", "11111111" + e.toString());
		}
	}

	public List<PlaylistBean> DOMXML(String filepath) {
		return null;
	}
}
