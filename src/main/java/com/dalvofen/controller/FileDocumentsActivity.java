package com.dalvofen.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.adapter.FileDocumentAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.weight.cropImage.CropImageActivity;
import com.dalvofen.controller.xml.PullBuildXMLService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The projects of one group (started from FragmentMasterMg with the group name in the "proname"
 * extra). The group's entries live in prefs "ledmidea" under the group's name as "name@xmlPath"
 * joined by "#" (the ungrouped group under "未分组"); "groups" holds the group names joined by
 * "@". Adds a picture (cropped with CropImageActivity) or video project from the gallery; the
 * long press (DocumentLongClickListener) selects entries for upload, delete, move and rename and
 * works on the package-visible fields below.
 */
public class FileDocumentsActivity extends Activity {

	private static final String TAG = "FileDocumentsActivity";
	private static final String DATABASE_NAME = "ledmidea";
	private static final String GROUP_KEY = "groups";
	private static final String UNKNOWN_GROUP_KEY = "未分组";
	private static final String FOLDER = "文件夹";

	private static final int REQUEST_VIDEO = 3;
	private static final int REQUEST_IMAGE = 4;
	private static final int REQUEST_CROP = 5;
	/** CropImageActivity's result code */
	private static final int RESULT_CROP = 718;

	private static final int PROJECT_SAVED = 19;
	/** sent by FileDocumentAdapter when a thumbnail is ready */
	private static final int IMAGE_LOADED = 83;

	/** projects selected for upload, read by ChoseScreenUpActivity and the choose-screen pages */
	public static List<Project> plist = new ArrayList<Project>();

	List<Project> childList = new ArrayList<Project>();
	List<String> delFiles = new ArrayList<String>();
	FileDocumentAdapter adapter;
	String delFilejiaNameString;
	boolean isDelSucess;
	boolean isShow;
	String pro_checkName = "";
	/** the group's stored entry string */
	String strgroup;
	/** the group's name as shown */
	String stringProname;
	SharedPreferences sp2;
	SharedPreferences.Editor edit;

	View ll_dialog_bottom;
	ImageView iv_up_file_document, iv_delete_file, iv_move_file_document,
			iv_rename_file_document, iv_allselect, iv_cancel_file;

	private MyHandler handler;
	/** title of the picked gallery item, proposed as project name */
	private String mediaTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_documents);

		stringProname = getIntent().getStringExtra("proname");
		if (stringProname == null) {
			stringProname = getResources().getString(R.string.unknow_group);
		}
		sp2 = getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		edit = sp2.edit();
		handler = new MyHandler();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(stringProname);
		findViewById(R.id.iv_back_fanhui).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_add_fd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseMediaType();
			}
		});

		ll_dialog_bottom = findViewById(R.id.ll_dialog_bottom);
		iv_up_file_document = (ImageView) findViewById(R.id.iv_up_file_document);
		iv_delete_file = (ImageView) findViewById(R.id.iv_delete_file);
		iv_move_file_document = (ImageView) findViewById(R.id.iv_move_file_document);
		iv_rename_file_document = (ImageView) findViewById(R.id.iv_rename_file_document);
		iv_allselect = (ImageView) findViewById(R.id.iv_allselect);
		iv_cancel_file = (ImageView) findViewById(R.id.iv_cancel_file);

		ListView lv_file_documents = (ListView) findViewById(R.id.lv_file_documents);
		adapter = new FileDocumentAdapter(this, childList, handler);
		lv_file_documents.setAdapter(adapter);
		lv_file_documents.setOnItemLongClickListener(new DocumentLongClickListener(this));
		lv_file_documents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Project project = childList.get(position);
				if (isShow) {
					// selection mode (after a long press): a tap toggles the entry
					project.setThere(!project.isThere());
					adapter.notifyDataSetChanged();
				} else if (isFolder(project.getProsrc())) {
					// a folder entry is a group of its own, stored under its name
					Intent intent = new Intent(FileDocumentsActivity.this, FileDocumentsActivity.class);
					intent.putExtra("proname", project.getProname());
					startActivity(intent);
				}
			}
		});

		initData();
		new AsyncLoadedImage().execute();
	}

	/**
	 * The prefs key of this group: the ungrouped group is stored under "未分组" whatever its label.
	 */
	private String groupKey() {
		if (stringProname.equals(getResources().getString(R.string.unknow_group))) {
			return UNKNOWN_GROUP_KEY;
		}
		return stringProname;
	}

	private boolean isFolder(String prosrc) {
		return FOLDER.equals(prosrc) || getResources().getString(R.string.folder).equals(prosrc);
	}

	/**
	 * Rereads the group's entries from prefs into strgroup and childList. Thumbnails are loaded
	 * afterwards by AsyncLoadedImage.
	 */
	void initData() {
		strgroup = sp2.getString(groupKey(), "");
		childList.clear();
		for (String child : strgroup.split("#")) {
			String[] strName = child.split("@");
			if (strName.length < 2) {
				continue;
			}
			Project pro = new Project();
			pro.setProname(strName[0]);
			pro.setProsrc(strName[1]);
			childList.add(pro);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Deletes from disk every project of the folder entry named delFilejiaNameString (nested
	 * folders too) and empties its entry list.
	 */
	void delGroupAllProject() {
		delFolderProjects(delFilejiaNameString);
	}

	private void delFolderProjects(String folderName) {
		String str = sp2.getString(folderName, "");
		for (String child : str.split("#")) {
			String[] strName = child.split("@");
			if (strName.length < 2 || strName[0].trim().length() == 0) {
				continue;
			}
			if (isFolder(strName[1])) {
				delFolderProjects(strName[0]);
			} else if (strName[1].lastIndexOf("/") > 0) {
				// the project directory holds the xml and its media
				File dir = new File(strName[1].substring(0, strName[1].lastIndexOf("/")));
				if (dir.isDirectory()) {
					delete(dir);
				}
			}
		}
		edit.putString(folderName, "").commit();
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	void delete(File file) {
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles != null) {
				for (File child : childFiles) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Lets the user pick another group and moves the selected entries there.
	 */
	void showPopupWindow() {
		final List<String> keys = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (String group : sp2.getString(GROUP_KEY, "").split("@")) {
			String name = group;
			if (group.equals(UNKNOWN_GROUP_KEY) || group.equals("Unknow Group")) {
				name = getResources().getString(R.string.unknow_group);
			}
			if (group.length() == 0 || group.equals(groupKey()) || name.equals(stringProname)) {
				continue;
			}
			keys.add(group);
			names.add(name);
		}

		View view = LayoutInflater.from(this).inflate(R.layout.fragmentfiledocuments, null);
		ListView listview_file_documents = (ListView) view.findViewById(R.id.listview_file_documents);
		listview_file_documents.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		listview_file_documents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				moveProjects(keys.get(position));
			}
		});
		popupWindow.showAtLocation(ll_dialog_bottom, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Appends the selected entries to the group stored under targetKey and keeps the others here.
	 */
	private void moveProjects(String targetKey) {
		String kept = "";
		String moved = "";
		for (Project pro : childList) {
			String entry = pro.getProname() + "@" + pro.getProsrc();
			if (pro.isThere()) {
				moved = moved.length() == 0 ? entry : moved + "#" + entry;
			} else {
				kept = kept.length() == 0 ? entry : kept + "#" + entry;
			}
		}
		String target = sp2.getString(targetKey, "");
		edit.putString(targetKey, target.length() == 0 ? moved : target + "#" + moved);
		edit.putString(groupKey(), kept);
		edit.commit();
		Toast.makeText(this, getResources().getString(R.string.move_sucess), Toast.LENGTH_SHORT).show();

		ll_dialog_bottom.setVisibility(View.GONE);
		isShow = false;
		initData();
		new AsyncLoadedImage().execute();
	}

	/**
	 * Picture or video; a picture goes through CropImageActivity before it becomes a project.
	 */
	private void chooseMediaType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.addproject);
		builder.setPositiveButton(getResources().getString(R.string.picture),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_IMAGE);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.vedio),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_VIDEO);
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		if (requestCode == REQUEST_CROP && resultCode == RESULT_CROP) {
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			if (paths != null && paths.size() > 0) {
				showNameDialog(paths.get(0));
			}
			return;
		}
		if (resultCode != RESULT_OK || (requestCode != REQUEST_IMAGE && requestCode != REQUEST_VIDEO)) {
			return;
		}
		String path = queryMediaPath(data.getData());
		Logger.d(TAG, "picked " + path);
		if (path == null) {
			return;
		}
		if (requestCode == REQUEST_VIDEO) {
			showNameDialog(path);
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return;
		}
		// one screen is 192x640; the crop frame spans as many screens as the picture's shape fits, at
		// most the 6 that the crop view's width holds (a screen is a sixth of it)
		int count = Math.round(options.outWidth * 640f / (options.outHeight * 192f));
		count = Math.max(1, Math.min(6, count));
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("filePath", path);
		intent.putExtra("size", options.outWidth + "*" + options.outHeight);
		intent.putExtra("count", count);
		startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * File path of a picked gallery item; also keeps its title for the name dialog.
	 */
	private String queryMediaPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = null;
		String[] proj = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (column_index >= 0) {
					path = cursor.getString(column_index);
				}
				column_index = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
				if (column_index >= 0) {
					mediaTitle = cursor.getString(column_index);
				}
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Asks for the project name, then builds the project off the UI thread.
	 */
	private void showNameDialog(final String mediaPath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_addproject, null);
		final EditText editText = (EditText) view.findViewById(R.id.tv_projectname);
		editText.setText(mediaTitle);
		builder.setView(view);
		builder.setPositiveButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.save),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String name = editText.getText().toString().replaceAll("[ @#]", "");
						if (name.length() == 0) {
							Toast.makeText(FileDocumentsActivity.this,
									getResources().getString(R.string.please_enter_name),
									Toast.LENGTH_SHORT).show();
							return;
						}
						new Thread() {
							@Override
							public void run() {
								saveProject(name, mediaPath);
							}
						}.start();
					}
				});
		builder.create().show();
	}

	/**
	 * Copies the media into projectPath/md5(name)/ and writes the project xml there, as the local
	 * project page does. Runs on a worker thread and reports through handler.
	 */
	private void saveProject(String name, String mediaPath) {
		try {
			String md5Name = MD5.getMD5(name);
			String parentPath = MyApplication.projectPath + md5Name;
			File dir = new File(parentPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File source = new File(mediaPath);
			String sourceName = source.getName();
			String ext = sourceName.lastIndexOf(".") >= 0
					? sourceName.substring(sourceName.lastIndexOf(".")) : "";
			String fileName = MD5.getMD5(sourceName) + ext;
			copyFile(source, new File(dir, fileName));

			int[] size = mediaSize(mediaPath);
			ImageProject imageProject = new ImageProject();
			imageProject.setProjectName(name);
			imageProject.setTextContent(" ");
			imageProject.setTextRColor("0");
			imageProject.setTextGColor("0");
			imageProject.setTextBColor("0");
			imageProject.setTextBackgroundRColor("2");
			imageProject.setTextBackgroundGColor("5");
			imageProject.setTextBackgroundBColor("2");
			imageProject.setTextBackgroundAlpha("0.0100");
			imageProject.setTextFontSize("");
			imageProject.setTextRollingSpeed("");
			imageProject.setTextX("160.0");
			imageProject.setTextY("0.0");
			imageProject.setTextW("0.0");
			imageProject.setTextH("0.0");
			imageProject.setTextFontName("Arial");
			imageProject.setMasterScreenX("");
			imageProject.setMasterScreenY("");
			imageProject.setMasterScreenW(size[0] + "");
			imageProject.setMasterScreenH(size[1] + "");

			XImage ximage = new XImage();
			ximage.setItemIndex("item0");
			ximage.setAlpha("1");
			ximage.setDuration("1000");
			ximage.setDirection("1000");
			ximage.setFiletype("Video");
			ximage.setX("0");
			ximage.setY("0");
			ximage.setW("0");
			ximage.setH("0");
			ximage.setFilename(fileName);
			List<XImage> imageList = new ArrayList<XImage>();
			imageList.add(ximage);
			ListElement listElement = new ListElement();
			listElement.setKey("1006");
			listElement.setImageList(imageList);
			List<ListElement> listElements = new ArrayList<ListElement>();
			listElements.add(listElement);
			imageProject.setListElement(listElements);

			String xmlPath = parentPath + File.separator + md5Name
					+ System.currentTimeMillis() + ".xml";
			imageProject.setXmlPath(xmlPath);
			// buildViodeXML closes the stream
			new PullBuildXMLService().buildViodeXML(imageProject, new FileOutputStream(xmlPath));

			Project project = new Project();
			project.setProname(name);
			project.setProsrc(xmlPath);
			handler.obtainMessage(PROJECT_SAVED, project).sendToTarget();
		} catch (Exception e) {
			Logger.e(TAG, "saveProject", e);
		}
	}

	private void copyFile(File source, File target) throws Exception {
		FileInputStream in = new FileInputStream(source);
		try {
			FileOutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Width and height of a picture, or of a video when the file does not decode as a picture.
	 */
	private int[] mediaSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth > 0) {
			return new int[] { options.outWidth, options.outHeight };
		}
		int[] size = { 0, 0 };
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			size[0] = Integer.parseInt(retriever.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			size[1] = Integer.parseInt(retriever.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		} catch (Exception e) {
			Logger.e(TAG, "mediaSize", e);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				Logger.e(TAG, "release", e);
			}
		}
		return size;
	}

	/**
	 * Adds a saved project to the end of this group's entry list.
	 */
	private void addToGroup(Project project) {
		String entry = project.getProname() + "@" + project.getProsrc();
		String str = sp2.getString(groupKey(), "");
		edit.putString(groupKey(), str.length() == 0 ? entry : str + "#" + entry);
		edit.commit();
		initData();
		new AsyncLoadedImage().execute();
	}

	private class MyHandler extends Handler {

		MyHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROJECT_SAVED:
				addToGroup((Project) msg.obj);
				break;
			case IMAGE_LOADED:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the thumbnail of every entry (first media file in the project folder, or the folder
	 * icon) and refreshes the list as each one is ready.
	 */
	class AsyncLoadedImage extends AsyncTask<Void, Project, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			for (Project pro : new ArrayList<Project>(childList)) {
				pro.setProImg(thumbnail(pro.getProsrc()));
				publishProgress(pro);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Project... values) {
			adapter.notifyDataSetChanged();
		}
	}

	private Bitmap thumbnail(String xmlPath) {
		if (isFolder(xmlPath)) {
			return BitmapFactory.decodeResource(getResources(), R.drawable.file_document);
		}
		File[] files = new File(xmlPath).getParentFile() == null ? null
				: new File(xmlPath).getParentFile().listFiles();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (!file.isFile() || name.endsWith(".xml")) {
				continue;
			}
			if (name.endsWith(".mp4") || name.endsWith(".mov")) {
				return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(
						file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND), 100, 100);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 100);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
		}
		return null;
	}
}
