package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ChoseGroupAdapter;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.Item;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.xml.PullBuildXMLService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a picked video into a new project, or copies a picked image into the image folder. Results
 * go back through the static handler as messages 18 (name already used), 19 (project saved) and 25
 * (image copied).
 */
@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener,
		ActionMode.Callback, AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Read by saveProject to reject names already used inside group projects.
	 */
	public static List<Project> projectList;

    public static MyHandler handler;

	private static String imagePath;
	private List<String> nameList;
	Dialog dialog;
	private EditText editText;

	private List<Project> groupsList;
	
	private ChoseGroupAdapter choseGroupAdapter;

	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	
	private int textColor;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		String filePath = null;
		String videoName = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		// 3: a video was picked, 4: an image was picked; -1 is RESULT_OK
		if (requestCode == 3) {
			if(resultCode == -1 && data != null) {
				String row_thumb_data = null;
				Cursor thumbCursor = null;
				Cursor cursor = null;
				Uri seletedVideo = data.getData();
				String md5VideoName=null;
				String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, 
						MediaStore.Video.Media.TITLE ,MediaStore.Video.Media.MIME_TYPE};
				cursor= getActivity().getContentResolver().query(seletedVideo, proj, null, null, null);
				if(cursor.moveToFirst()) {
					do{
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
						filePath = cursor.getString(column_index);
						Logger.d("ccc", "filePath="+filePath);
					
						MD5 md5=new MD5();
						 videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
						 md5VideoName = md5.getMD5(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
						Logger.d("ccc", "videoName="+videoName);
						
						int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						String[] thumbColumns = new String[] {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
						String thumbSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
						String[] thumbArgs = new String[] { videoId + "" };
						thumbCursor = getActivity().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, thumbSelection, thumbArgs, null);
						
						// The loop stops at the first row that has both a thumbnail and a file
						// path. Otherwise the values from the last row scanned remain, and the
						// thumbnail path may be null.
						if(thumbCursor.moveToFirst()) {
							int thumbColumnData = thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
							row_thumb_data = thumbCursor.getString(thumbColumnData);
							Logger.d("ccc", "thumbPath="+row_thumb_data);
							if(row_thumb_data != null && filePath !=null) {
								break;
							}
						}
					}while(cursor.moveToNext());
				}
				if(null != thumbCursor) {
					thumbCursor.close();
				}
				cursor.close();
				// The extension keeps its dot, so "/sdcard/clip.mp4" gives ".mp4". filePath must
				// be non-null and contain a dot, or this substring call throws.
				String sname = filePath.substring(filePath
						.lastIndexOf("."));
				final Item videoItem = new Item();
				// The stored name is the MD5 of the media title plus the extension, for example
				// "<md5>.mp4". saveProject uses it both as the copied file's name and as the
				// XImage filename, so the two stay in step.
				videoItem.setItemTitle(md5VideoName + sname);
				Logger.d("ccc", "title111="+md5VideoName);
				videoItem.setItemUrl(filePath);
				videoItem.setType("Video");
				videoItem.setThumbPath(row_thumb_data);
				
				View view = inflater.inflate(R.layout.dialog_addproject, null);
				editText=(EditText) view.findViewById(R.id.tv_projectname);
				// Prefilled with the media title. saveProject later takes the project name from
				// this field, not from the title.
				editText.setText(videoName);
				builder.setView(view);
				// The buttons act by their labels, not their slots. The positive one, labelled
				// "no", only dismisses; the negative one, labelled "save", opens the group choice.
				builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.save),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.chose_group);
						LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
						View view2 = layoutInflater.inflate(R.layout.chose_group, null);
						ListView lv_chose_group=(ListView) view2.findViewById(R.id.lv_chose_group);
						
						choseGroupAdapter=new ChoseGroupAdapter(getActivity(), groupsList);
						lv_chose_group.setAdapter(choseGroupAdapter);
						
						lv_chose_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Single selection: every check is cleared before the tapped group
								// is marked.
								for (Project project : groupsList) {
									project.setCheck(false);
								}
								groupsList.get(position).setCheck(true);
								Logger.d("FragmentScreenOp", "groupsList.get(position)="+groupsList.get(position).getProname());
								choseGroupAdapter.notifyDataSetChanged();
							}
							
						});
						builder.setView(view2);
						builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Saving copies the file and writes XML, so it runs off the UI
								// thread and reports back through the handler.
								new Thread(){
									@Override
									public void run() {
										saveProject(videoItem);
									}
								}.start();
							
							}
						});
						builder.create().show();
					}
				});
				builder.create().show();
			}

		}else if(requestCode == 4) {
			if(resultCode == -1 && data != null) {
				String imagePath = null;
				Cursor thumbCursor = null;
				Cursor cursor = null;
				Uri seletedImage = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor= getActivity().getContentResolver().query(seletedImage, proj, null, null, null);
				if(cursor.moveToFirst()) {
					do{
						// Video.Media.DATA and Images.Media.DATA name the same "_data" column, so
						// reading the image cursor with it works. The loop keeps the last row's
						// path.
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
						imagePath = cursor.getString(column_index);
						Logger.d("FragmentScreenOp", "filePath="+imagePath);
					}while(cursor.moveToNext());
				}
				if(null != thumbCursor) {
					thumbCursor.close();
				}
				cursor.close();
				final String strPath = imagePath;
				// Any exception from the copy is only printed, and no handler message follows it.
				new Thread(){
					@Override
					public void run() {
						try {
							copyImageToProject(strPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}.start();
				
			}
		}
		
	}

	/**
	 * Copy a local image file into the image folder
	 * @param imagePath
	 * @throws Exception 
	 */
	private void copyImageToProject(String imagePath) throws Exception {
		if(imagePath != null) {
			String videoPath = imagePath;
			Logger.d("ccc", "videoPath="+videoPath);
			File sourceFile = new File(imagePath);
			if (sourceFile.exists() && sourceFile.isFile()) {
				Logger.d("ccc", "sourceFile.isFile()");
				File videoFile = new File(
						FragmentScreenOp.imagePath + "warty-final-ubuntu.png");
				if (!videoFile.exists()) {
					File picDir = new File(FragmentScreenOp.imagePath);
					if (!picDir.exists()) {
						picDir.mkdirs();
					}
					Logger.d("ccc", "!videoFile.exists()");
					videoFile.createNewFile();
					FileInputStream fileInputStream = new FileInputStream(
							sourceFile);
					FileOutputStream fileOutputStream = new FileOutputStream(
							videoFile);
					byte[] buffer = new byte[1024];

					Logger.d("ccc", "fileInputStream  开始复制");
					int len = -1;
					while ((len = fileInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
						fileOutputStream.flush();
					}
					Logger.d("ccc", "fileInputStream.close()");
					fileInputStream.close();
					fileOutputStream.close();
				} else {
					videoFile.delete();
					videoFile.createNewFile();
					FileInputStream fileInputStream = new FileInputStream(
							sourceFile);
					FileOutputStream fileOutputStream = new FileOutputStream(
							videoFile);
					byte[] buffer = new byte[1024];

					Logger.d("ccc", "fileInputStream  开始复制");
					int len = -1;
					while ((len = fileInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
						fileOutputStream.flush();
					}
					Logger.d("ccc", "fileInputStream.close()");
					fileInputStream.close();
					fileOutputStream.close();
				}
				Logger.d("ccc", "复制完成，发送消息");
				// Message 25 goes out only after a copy. A null path or a missing source file
				// sends nothing.
				handler.obtainMessage(25).sendToTarget();
			}
		}
	}

	/**
	 * Save the item to a new project file
	 * @param item
	 */
	private void saveProject(Item item) {
		String pjcName = editText.getText().toString();
		// An empty name returns without sending any handler message.
		if(null == pjcName || pjcName.equals("")){
			return ;
		}
		// Spaces are stripped before the duplicate check, so "My Show" and "MyShow" count as the
		// same name.
		pjcName = pjcName.replaceAll(" ","");
		pjcName = pjcName.replaceAll(" ","");
		if(pjcName.equals("")){
			return ;
		}
		
		//Check to see if there is a project with this name
		List<String> nameList = null;
		// Only the children of group projects are compared. A null or empty projectList skips the
		// check entirely.
		if(projectList != null && projectList.size()>0){
			nameList = new ArrayList<String>();
			for (int i = 0; i < projectList.size(); i++) {
				try {
					Project project = (Project) projectList.get(i).clone();
					if(project.isGroup()){
						for (Project cloneProject : project.getDatas()) {
							String name = cloneProject.getProname();
							nameList.add(name);
						}
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		if(nameList != null){
			for(int i=0;i<nameList.size();i++){
				String name = nameList.get(i);
				Logger.d("FragmentScreenOp", "项目名2 = "+name);
				// A match sends message 18 and returns before any folder or file is created.
				if(name.equals(pjcName)){
					Logger.d("FragmentScreenOp", "跳出");
					nameList.clear();
					handler.obtainMessage(18).sendToTarget();
					return;
				}
			}
		}
		//No duplicate name
		try {
			//Build a Project Object

			ImageProject imageProject = new ImageProject();
			imageProject.setProjectName(pjcName);
			imageProject.setTextContent(" ");
			// The text color is split into decimal channel strings, so 0xFFFF0000 gives "255",
			// "0", "0".
			imageProject.setTextRColor(Color.red(textColor)+"");
			imageProject.setTextGColor(Color.green(textColor)+"");
			imageProject.setTextBColor(Color.blue(textColor)+"");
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
			imageProject.setMasterScreenW("");
			imageProject.setMasterScreenH("");
			//Create the project folder

			MD5 md5 = new MD5();
			String md5ProjectName = md5.getMD5(imageProject.getProjectName());

			// The folder name is the MD5 of the project name, joined to projectPath with no
			// separator, so projectPath must end with one.
			String parentPath = new String((MyApplication.projectPath + md5ProjectName).getBytes(),"utf-8");
			File file_dirFile = new File(parentPath);
			if (!file_dirFile.exists()) {
				file_dirFile.mkdirs();
			}
			
			//Give image information to the project to save
			List<ListElement> listElement = new ArrayList<ListElement>();			
			
			ListElement listElement_1006 = new ListElement();			
			listElement_1006.setKey("1006");

			List<XImage> list_1006 = new ArrayList<XImage>();
			
			XImage xImage = new XImage();
			xImage.setItemIndex("item0");
			xImage.setAlpha("1");
			xImage.setDuration("1000");
			xImage.setDirection("1000");
			xImage.setFiletype("Video");
			xImage.setX("0");
			xImage.setY("0");
			xImage.setW("0");
			xImage.setH("0");
			xImage.setFilename(item.getItemTitle());
			
			Logger.d("FragmentScreenOp", "md5="+item.getItemTitle());
			list_1006.add(xImage);
			
			//Copy Video to Project
			copyVideoToProject(item, parentPath);
			
			listElement_1006.setImageList(list_1006);
			listElement.add(listElement_1006);
			imageProject.setListElement(listElement);
			
			String md5XmlProName = md5.getMD5(imageProject.getProjectName());// Generates an xml file stored in the project folder
			// The current time in milliseconds gives each save its own XML name, even when a
			// project name repeats.
			String xmlfile = new String((md5XmlProName+System.currentTimeMillis()));
			String xmlPath = new String((parentPath + File.separator + xmlfile + ".xml").getBytes(), "utf-8");
			Logger.d("ccc", "路径xml="+xmlPath);

			Logger.d("FragmentScreenOp", "xmlPath="+xmlPath);
			imageProject.setXmlPath(xmlPath);
			File xmlFile = new File(xmlPath);
			if (!xmlFile.exists()) {
				xmlFile.createNewFile();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(xmlFile);

			PullBuildXMLService pullBuildXML = new PullBuildXMLService();
			//Write data to XML
			pullBuildXML.buildViodeXML(imageProject, fileOutputStream);

			Project project = new Project();
			project.setProname(pjcName);
			project.setProsrc(xmlPath);
			
			// Message 19 carries the new Project with its name and XML path. It is sent only if
			// every step above succeeded.
			handler.obtainMessage(19, project).sendToTarget();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Copy a file to the project folder
	 * @param video
	 * @param path2
	 * @throws Exception 
	 */
	private void copyVideoToProject(Item video, String path2) throws Exception {
		String videoPath = video.getItemUrl();
		if(videoPath != null){
			Logger.d("ccc", "videoPath="+videoPath);
			File sourceFile = new File(videoPath);
			if(sourceFile.exists() && sourceFile.isFile()){
				Logger.d("ccc", "sourceFile.isFile()");
				String newPth = path2+File.separator+video.getItemTitle();

				File videoFile = new File(newPth);
				// An existing file with the same name is kept as is, unlike copyImageToProject,
				// which replaces it. A missing source file is skipped silently, yet the XML still
				// names the file.
				if(!videoFile.exists()){
					//If the file does not exist create
					videoFile.createNewFile();
					//Copy Video
					FileInputStream fileInputStream= new FileInputStream(sourceFile);
					FileOutputStream fileOutputStream=new FileOutputStream(videoFile);					
					byte[] buffer=new byte[1024];
					int len = -1;
					while ((len = fileInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
						fileOutputStream.flush();
					}
					fileInputStream.close();
					fileOutputStream.close();
				}
			}
		}

	}


	private void toggleSelection(int position) {
		recycleViewImageAdapter.toggleSelection(position);
	}

}
