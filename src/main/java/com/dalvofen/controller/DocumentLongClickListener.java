/*
 * Handles a long press on the project list of FileDocumentsActivity. It puts every item into
 * selection mode, marks the pressed one, shows the bottom action bar, and rebinds the bar's
 * upload, delete, move, select-all, rename and cancel buttons. Selection is the isThere flag on
 * each Project in the activity's childList, which the activity's adapter also reads. The current
 * group's projects are kept as one string of "name@path" entries joined by "#", under the group's
 * key, or "未分组" for the unnamed group. Delete and rename parse activity.strgroup, rebuild that
 * string, write it through activity.edit and reload through initData and AsyncLoadedImage.
 */
package com.dalvofen.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * @Descripton File_Documents_Activity的长按事件
 */
class DocumentLongClickListener implements AdapterView.OnItemLongClickListener {

	/**
	 * All state is kept on the activity; this listener reads and changes the activity's fields
	 * directly.
	 */
	final FileDocumentsActivity activity; // FileDocumentsActivity对象

	/**
	 * Entries of activity.strgroup split on "#", filled by the delete and rename handlers.
	 */
	String[] childs;
	String filename;
	private int pro_position; // 节目position

	String xmlpath2;

	/**
	 * @Description 构造函数
	 */
	DocumentLongClickListener(FileDocumentsActivity activity) {
		this.activity = activity;
	}

	public boolean onItemLongClick(AdapterView<?> parent,
			View view, int position, long id) {
		// Every item enters selection mode, not just the pressed one.
		for (int i = 0; i < activity.childList.size(); i++) {
			activity.childList.get(i).setLongClick(true); // 长按
		}
		activity.childList.get(position).setThere(true); // 选中
		activity.adapter.notifyDataSetChanged();

		pro_position = position;
		// Holds the long-pressed project on the delete view.
		activity.iv_delete_file.setTag(activity.childList.get(position));

		// Reset only on a long press; the delete handler appends to it, so pressing delete again
		// without a new long press adds the same names again.
		activity.delFiles = new ArrayList<String>();

		// 当前长按的item项目名称
		final String proname = activity.childList.get(position).getProname();
		Logger.d("FileDocumentsActivity", "proname===" + proname);

		activity.ll_dialog_bottom.setVisibility(View.VISIBLE); // 显示底部dialog
		activity.isShow = true;

		// 选择屏幕上传
		activity.iv_up_file_document.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared first so selections from an earlier upload do not carry over into the
				// next screen.
				activity.plist.clear();

				for (int i = 0; i < activity.childList.size(); i++) {
					if (activity.childList.get(i).isThere()) {
						activity.plist.add(activity.childList.get(i));
					}
				}

				if (activity.plist.size() != 0) {
					Log.e("项目", activity.plist.get(0).getProname());

					Intent intent = new Intent(activity.getApplicationContext(),
							ChoseScreenUpActivity.class);
					activity.startActivity(intent);

					// 隐藏更多
					activity.ll_dialog_bottom.setVisibility(View.GONE);

					// Leaves selection mode once the upload screen is started.
					for (int i = 0; i < activity.childList.size(); i++) {
						activity.childList.get(i).setLongClick(false);
						activity.childList.get(i).setThere(false);
					}

					activity.isShow = false; // 假
					activity.adapter.notifyDataSetChanged();

				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.Please_elect_items),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 删除
		activity.iv_delete_file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < activity.childList.size(); i++) {
					if (activity.childList.get(i).isThere()) {
						activity.delFiles
								.add(activity.childList.get(i).getProname());
					}
				}

				if (activity.delFiles.size() != 0) {

					activity.initData();
					// Example: "A@/d/A/a.xml#B@/d/B/b.xml" gives two entries, each then split on
					// "@" into name and path.
					childs = activity.strgroup.split("#");

					String str = "";
					Logger.d("FileDocumentsActivity",
							"childs.length == " + childs.length);
					activity.childList.clear();
					for (int i = 0; i < childs.length; i++) {

						String[] strName = (childs[i]).split("@");
						
						// An entry without "@" is skipped and so drops out of the string written
						// back.
						if (strName.length == 1) {
							continue;
						}
						
						Project pro = new Project();

						filename = strName[0];

						// Cleared for each entry; it ends true only if the entry's name is
						// selected and it was deleted as a group or a directory.
						activity.isDelSucess = false;
						for (int j = 0; j < activity.delFiles.size(); j++) {
							
							if (filename.equals(activity.delFiles.get(j))) {
								Log.e("zsq" + i, strName[1]);
								// A path equal to the folder string marks a group. Its projects
								// are deleted using filename, this entry's name.
								if (strName[1].equals(activity.getResources()
										.getString(R.string.folder))) {
									Toast.makeText(
											activity,
											filename
													+ " "
													+ activity.getResources()
															.getString(
																	R.string.delete_success),
											Toast.LENGTH_SHORT).show();
									activity.delFilejiaNameString = filename;
									activity.delGroupAllProject();

									activity.isDelSucess = true;
									break;
								}
								// Takes the parent folder of the path, so "/d/A/a.xml" gives
								// "/d/A". The path must contain a "/", because substring(0, -1)
								// throws.
								File del_File = new File(strName[1].substring(
										0, strName[1].lastIndexOf("/")));

								// A selected entry whose parent is not a directory keeps
								// isDelSucess false, so it stays in the list and in storage.
								if (del_File.isDirectory()) {
									Toast.makeText(
											activity,
											activity.getResources().getString(
													R.string.delete_success),
											Toast.LENGTH_SHORT).show();

									activity.delete(del_File);
									activity.isDelSucess = true;
									break;
								}
							} else {
								activity.isDelSucess = false;
							}
						}

						// Only entries that were not deleted are rebuilt into str and childList.
						if (!activity.isDelSucess) {
							Logger.d("FileDocumentsActivity", "filename ===" + filename);
							xmlpath2 = strName[1];
							Logger.d("FileDocumentsActivity", "xmlpath =  " + xmlpath2);
							// The "#" depends on the original index, so deleting the last entry
							// leaves a trailing "#". For example, keeping A and deleting B gives
							// "A@p#"; split("#") drops the trailing empty part on the next parse.
							if (i < childs.length - 1) {
								str += filename + "@" + xmlpath2 + "#";
							} else {
								str += filename + "@" + xmlpath2;
							}

							pro.setProname(strName[0]);
							pro.setProsrc(strName[1]);

							activity.childList.add(pro);
						}

					}
					Logger.d("FileDocumentsActivity", "str === " + str);
					Log.e("FileDocumentsActivity", "str === " + str);
					// With no projects left the group's value is stored as an empty string.
					if (activity.childList.size() == 0) {
						str = "";
					}

					// The unnamed group is stored under the fixed key "未分组", not its displayed
					// label; any other group is stored under its name.
					if (activity.stringProname.equals(activity.getResources()
							.getString(R.string.unknow_group))) {
						activity.edit.putString("未分组",
								new String(String.valueOf(str)));
					} else {
						activity.edit.putString(
								new String(String
										.valueOf(activity.stringProname)),
								new String(String.valueOf(str)));
					}
					activity.edit.commit();

					// 隐藏更多
					activity.ll_dialog_bottom.setVisibility(View.GONE);

					for (int i = 0; i < activity.childList.size(); i++) {
						activity.childList.get(i).setLongClick(false);
						activity.childList.get(i).setThere(false);
					}
					activity.isShow = false; // 假
					// Reloads from storage and starts AsyncLoadedImage so the list reflects the
					// rewritten string.
					activity.initData();
					activity.new AsyncLoadedImage().execute();

				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.Please_elect_items),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 移动到*
		activity.iv_move_file_document.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Move needs at least one selected item before it looks at the groups.
				int count = 0;
				for (int i = 0; i < activity.childList.size(); i++) {
					if (activity.childList.get(i).isThere()) {
						count++;
					}
				}
				if (count < 1) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.Please_elect_items),
							Toast.LENGTH_SHORT).show();
				} else {

					String strgroups = activity.sp2.getString("groups", "");
					// Group names are joined by "@". One name or none means there is no other
					// group to move to, so the popup is shown only for two or more.
					String[] gpsStrings = strgroups.split("@");
					Log.e("分组名称", strgroups);
					if (gpsStrings.length <= 1) {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.There_are_no_other_groups),
								Toast.LENGTH_SHORT).show();
					} else {
						activity.showPopupWindow();
					}

				}

			}
		});

		// 全选
		activity.iv_allselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selection mode is already on from the long press, so only the flags change.
				for (int j = 0; j < activity.childList.size(); j++) {
					activity.childList.get(j).setThere(true);
				}
				activity.adapter.notifyDataSetChanged();
			}
		});

		/**
		 * 重命名
		 */
		activity.iv_rename_file_document.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int checkCount = 0;
				for (int i = 0; i < activity.childList.size(); i++) {
					if (activity.childList.get(i).isThere()) {
						checkCount++;
					}
				}

				// Zero selections passes this check; the blank check below then rejects it.
				if (checkCount <= 1) {
					activity.ll_dialog_bottom.setVisibility(View.GONE);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					View view = LayoutInflater
							.from(activity)
							.inflate(R.layout.dialog_rename_document,
									null);
					EditText et_rename = (EditText) view
							.findViewById(R.id.et_rename);

					activity.pro_checkName = "";
					// If several were checked the last one would win, but the check above allows
					// at most one here.
					for (int i = 0; i < activity.childList.size(); i++) {
						if (activity.childList.get(i).isThere()) {
							activity.pro_checkName = activity.childList.get(i)
									.getProname();
						}
					}

					if (activity.pro_checkName.trim().length() == 0) {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.Please_elect_items),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// 获取焦点，编辑状态
					et_rename.setText(activity.pro_checkName);

					builder.setView(view);

					view.requestFocus();
					view.setFocusable(true);

					InputMethodManager m = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard state, so the same call shows it here and
					// hides it in both dialog buttons.
					m.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0); // 显示键盘

					// The positive button, labelled with R.string.no, only cancels and resets
					// selection; the negative button, labelled save, performs the rename.
					builder.setPositiveButton(activity.getResources()
							.getString(R.string.no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									InputMethodManager m = (InputMethodManager) activity
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									m.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0); // 切换软键盘

									dialog.dismiss();

									for (int i = 0; i < activity.childList
											.size(); i++) {
										activity.childList.get(i).setLongClick(
												false);
										activity.childList.get(i)
												.setThere(false);
									}
									activity.isShow = false; // 假

									activity.initData();
									activity.new AsyncLoadedImage().execute();
								}
							});

					builder.setNegativeButton(activity.getResources()
							.getString(R.string.save),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									InputMethodManager m = (InputMethodManager) activity
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									m.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0); // 切换软键盘
									// "@" and "#" are removed because they separate fields and
									// entries in the stored string; "a@b#c" becomes "abc".
									String pro_newName = et_rename.getText()
											.toString().replaceAll("[@#]", "");
									if (pro_newName.trim().length() != 0) {

										childs = activity.strgroup.split("#");

										String str = "";
										activity.childList.clear();

										Logger.d("FileDocumentsActivity", "childs.length == "
												+ childs.length);
										for (int i = 0; i < childs.length; i++) {
											String[] strName = (childs[i])
													.split("@");

											Project pro = new Project();

											filename = strName[0];

											if (filename
													.equals(activity.pro_checkName)) {

												// The value stored under the old name is copied to
												// the new name's key, and the old key is set to ""
												// rather than removed.
												String beforeString = activity.sp2
														.getString(filename, "");

												activity.edit.putString(
														filename, "");

												activity.edit.putString(
														pro_newName,
														beforeString);
												filename = pro_newName;

											}
											Logger.d("FileDocumentsActivity", "filename ===" + filename);

											// The rename of the stored key happens before this
											// check, so it also applies to an entry without "@".
											if (strName.length == 1) {
												continue;
											}

											xmlpath2 = strName[1];
											Logger.d("FileDocumentsActivity", "xmlpath =  " + xmlpath2);

											if (i < childs.length - 1) {
												str += filename + "@" + xmlpath2
														+ "#";

											} else {
												str += filename + "@" + xmlpath2;
											}

											// childList gets the old name here, which is why the
											// list is rebuilt from storage below.
											pro.setProname(strName[0]);
											pro.setProsrc(strName[1]);

											activity.childList.add(pro);

										}
										Logger.d("FileDocumentsActivity", "str === " + str);

										if (activity.stringProname
												.equals(activity.getResources()
														.getString(
																R.string.unknow_group))) {
											activity.edit.putString(
													"未分组",
													new String(String.valueOf(str)));
										} else {

											activity.edit.putString(
													new String(
															String.valueOf(activity.stringProname)),
													new String(String
															.valueOf(str)));
										}

										Logger.d("FileDocumentsActivity", "strgroupfdf == "
												+ activity.strgroup);
										// This writes str under stringProname in every case. For
										// the unnamed group the same string therefore ends up
										// under both "未分组" and the label key.
										activity.edit.putString(
												activity.stringProname, str);
										activity.edit.commit();
										activity.pro_checkName = "";
										// Read back after the commit to rebuild childList with the
										// new names. If the key is missing the result is null and
										// the list stays empty, because it was cleared above.
										activity.strgroup = activity.sp2
												.getString(
														activity.stringProname,
														null);

										Logger.d("FileDocumentsActivity", "strgroup == "
												+ activity.strgroup);

										if (activity.strgroup != null) {
											activity.childList.clear();

											String[] childs = activity.strgroup
													.split("#");

											for (int i = 0; i < childs.length; i++) {
												String[] strName = (childs[i])
														.split("@");

												if (strName.length == 1) {
													continue;
												}

												Project pro = new Project();

												pro.setProname(strName[0]);
												pro.setProsrc(strName[1]);

												activity.childList.add(pro);

											}
										}

										for (int i = 0; i < activity.childList
												.size(); i++) {
											activity.childList.get(i)
													.setLongClick(false);
											activity.childList.get(i).setThere(
													false);
										}

										activity.isShow = false; // 假

										activity.initData();
										activity.new AsyncLoadedImage()
												.execute();

									} else {
										Toast.makeText(
												activity,
												activity.getResources()
														.getString(
																R.string.please_enter_name),
												Toast.LENGTH_SHORT).show();
									}

								}
							});

					builder.create().show();

				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.Rename_can_only_choose_one_item),
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		// 取消
		activity.iv_cancel_file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel hides the bar, clears every selection flag and refreshes the list,
				// without touching storage.
				activity.ll_dialog_bottom.setVisibility(View.GONE);

				for (int j = 0; j < activity.childList.size(); j++) {
					activity.childList.get(j).setLongClick(false);
					activity.childList.get(j).setThere(false);
				}
				activity.isShow = false; // 假
				activity.adapter.notifyDataSetChanged();
			}
		});

		// Returning true consumes the long press, so the list does not also deliver a normal item
		// click.
		return true;
	}
}
