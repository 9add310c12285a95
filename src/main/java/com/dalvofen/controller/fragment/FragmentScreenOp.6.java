package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dalvofen.controller.R;
import com.dalvofen.controller.ShowScreenContentActivity;
import com.dalvofen.controller.TiaoShiActivity;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.ScreenopGridAdapte;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

/**
 * Lists the connected controllers. A tap toggles an item's check flag and opens its content
 * screen. A long press toggles the flag too, and on checking opens the operations dialog (debug,
 * power off, reset, rename, brightness).
 */
@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,
		ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, ActionMode.Callback, AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener{
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	private ActionMode actionMode;
	private MyAsyncTask myAsyncTask;
	private Vector<ConnectionInfo> conInfo;
	private ScreenopGridAdapte mAdapter;
	/**
	 * Static, so it outlives this instance. Every action below reassigns it from getCheckedIp() at
	 * click time before reading it.
	 */
	public static List<ConnectionInfo> conCheckedList;
	private ScreenBrightnessAsyncTask brightness;
	private String ansyType;
	private EditText et_rename;
	/**
	 * Set to 1 before the parameterless brightness task runs and to 2 before the task that carries
	 * the settings array.
	 */
	private int num=0;
	Dialog dialog;
	private Button bt_yes,bt_no,bt_fuwei;
	private SeekBar sb_brightness,sb_r,sb_g,sb_b;
	private EditText et_x,et_y;
	Dialog dialog_tiaoShi;
	/**
	 * Blocks a second confirm while settings are being submitted. Each validation failure sets it
	 * back to false so the user can try again.
	 */
	private boolean isFinish;
	private ScreenBrightnessAsyncTask screenBrightnessAsyncTask;
	private ExecutorService threadPool;


	/**
	 * When the item is already checked, this only clears the flag. Otherwise it checks the item
	 * and opens the operations dialog for it.
	 */
	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
		if (actionMode != null) {
			toggleSelection(position);
		}
		ConnectionInfo cifo = conInfo.get(position);
		if (conInfo.get(position).isCheck() == true) {
			Logger.d("FragmentScreenOp", "返回为true");
			conInfo.get(position).setCheck(false);
		} else {
			Logger.d("FragmentScreenOp", "返回为false");
			conInfo.get(position).setCheck(true);
			AlertDialog.Builder builderOp = new AlertDialog.Builder(getActivity());
			View viewOp = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_screen_op, null);
			LinearLayout ll_iv_rename = (LinearLayout) viewOp.findViewById(R.id.ll_iv_rename);
            LinearLayout ll_iv_light = (LinearLayout) viewOp.findViewById(R.id.ll_iv_light);
            LinearLayout ll_iv_reset = (LinearLayout) viewOp.findViewById(R.id.ll_iv_reset);
            LinearLayout ll_iv_poweroff = (LinearLayout) viewOp.findViewById(R.id.ll_iv_poweroff);
            LinearLayout ll_iv_debug = (LinearLayout) viewOp.findViewById(R.id.ll_iv_debug);
			//调试
			ll_iv_debug.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the operations dialog so the password prompt takes its place.
					dialog.dismiss();
					AlertDialog.Builder buildRename = new AlertDialog.Builder(getActivity());
					View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, null);
					TextView txt_title = (TextView)view1.findViewById(R.id.txt_title);
					txt_title.setText("密码");
					et_rename = (EditText) view1.findViewById(R.id.tv_projectname);
					buildRename.setView(view1);
					InputMethodManager im0 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					im0.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
					buildRename.setPositiveButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager im0 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							im0.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
							dialog.dismiss();
                        }
					});
					buildRename.setNegativeButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							im.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
							//判断输入框是否为空
							if((et_rename.getText().toString().trim()).length()==0){
								Toast.makeText(getActivity(),"密码不能为空!", Toast.LENGTH_SHORT).show();
							}
									else if(et_rename.getText().toString().trim().equals("zdec")){
										Intent it = new Intent(getActivity(),TiaoShiActivity.class) ;
										// Uses the long-pressed item's IP, not the checked list.
										it.putExtra("IP",conInfo.get(position).getIp());
										startActivity(it);
									}else {
										Toast.makeText(getActivity(),"密码不正确!", Toast.LENGTH_SHORT).show();
										dialog_tiaoShi.show();
							}

						}
					});
					dialog_tiaoShi = buildRename.create();
					dialog_tiaoShi.show();
				}
			});
			//关屏
			ll_iv_poweroff.setOnClickListener(new View.OnClickListener() {
                AlertDialog.Builder builderPoweroff = new AlertDialog.Builder(getActivity());

                @Override
                public void onClick(View v) {

                    // Recomputed at click time, so checks changed while the dialog was open are
                    // included. An empty list only shows a toast.
                    conCheckedList = getCheckedIp();
                    if (conCheckedList.size() > 0) {
                        builderPoweroff.setMessage(getResources().getString(R.string.isclose));
						builderPoweroff.setTitle(getResources().getString(R.string.closetitle));
						builderPoweroff.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                myAsyncTask = new MyAsyncTask();//下让所有选中开关屏
								String strs = "close";
                                myAsyncTask.execute(strs);
                            }
                        });
						builderPoweroff.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
						builderPoweroff.create().show();
                    } else {
                        Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
                    }
                }
            });
			//复位
            ll_iv_reset.setOnClickListener(new View.OnClickListener() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				@Override
				public void onClick(View v) {
                    // Needs at least one controller and at least one checked. The reset runs on
                    // threadPool, off the UI thread.
                    if (conInfo.size() > 0) {
						conCheckedList = getCheckedIp();
						if (conCheckedList.size() > 0) {
							builder.setMessage(getResources().getString(R.string.isreset));
							builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									//点击yes之后执行发送命令
									ResetThread resetThread = new ResetThread();
									threadPool.execute(resetThread);

								}
							});
							builder.create().show();
						} else {
                            Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
						}
					}
                }
            });

			ll_iv_rename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					conCheckedList = getCheckedIp();
					// Rename needs exactly one checked controller. Zero or more than one shows a
					// toast.
					if (conCheckedList.size() > 1) {
						Toast.makeText(getActivity(), R.string.onlyone, Toast.LENGTH_SHORT).show();
					} else if (conCheckedList.size() < 1) {
						Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
					} else {
						AlertDialog.Builder buildRename = new AlertDialog.Builder(getActivity());
						View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, null);
						et_rename = (EditText) view1.findViewById(R.id.tv_projectname);
						et_rename.setText(conCheckedList.get(0).getControllerName());
						buildRename.setView(view1);
						InputMethodManager im0 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						im0.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
						buildRename.setPositiveButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager im0 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                im0.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
                                dialog.dismiss();
                            }
                        });
						buildRename.setNegativeButton(getActivity().getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                im.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
                                // The name is changed in memory and both adapters are refreshed
                                // before RenameThread saves and uploads it. The list shows the new
                                // name even if that background work fails.
                                ConnectionInfo cif = conCheckedList.get(0);
                                String str = et_rename.getText().toString();
                                cif.setControllerName(str);
                                recycleViewImageAdapter.notifyDataSetChanged();
                                mAdapter.notifyDataSetChanged();
                                dialog.dismiss();
								new RenameThread(cif).start();

							}
						});
						buildRename.create().show();
					}

				}
			});
//亮度
			ll_iv_light.setOnClickListener(new View.OnClickListener() {
				Dialog dialog_brightNess;
				@Override
				public void onClick(View v) {
					Log.d("as","wifi断开后重连conifo的大小" + conInfo.size());
					conCheckedList = getCheckedIp();
					// Reading the current brightness needs exactly one checked controller.
					if (conCheckedList.size() == 1) {
						ansyType = "brightness";
						num=1;
                        brightness = new ScreenBrightnessAsyncTask();
						brightness.execute();
					} else if (conCheckedList.size() > 1) {
						Toast.makeText(getActivity(),R.string.onlyone, Toast.LENGTH_SHORT).show();
					} else if (conCheckedList.size() < 1) {
						Toast.makeText(getActivity(),R.string.chosescreen, Toast.LENGTH_SHORT).show();
					}
					AlertDialog.Builder dialogOp = new AlertDialog.Builder(getActivity());
					View viewOp = LayoutInflater.from(getActivity()).inflate(R.layout.set_brightness_dialog, null);
					bt_yes = (Button) viewOp.findViewById(R.id.bt_yes);
					bt_fuwei = (Button) viewOp.findViewById(R.id.bt_fuwei);
					bt_no = (Button) viewOp.findViewById(R.id.bt_no);
					sb_brightness = (SeekBar) viewOp.findViewById(R.id.sb_brightness);
					dialogOp.setPositiveButton(R.id.bt_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					//确定
					bt_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!isFinish) {
								isFinish = true;
								// Layout: [0] brightness, [1]-[3] red, green, blue progress, [4]
								// width, [5] height.
								int[] data = new int[6];
								data[0] = sb_brightness.getProgress();
								data[1] = sb_r.getProgress();
								data[2] = sb_g.getProgress();
								data[3] = sb_b.getProgress();

								String width = et_x.getText().toString();
								if (width != null && !width.equals("")) {
									width = width.replaceAll(" ", "");//去除空格
									width = width.replaceAll(" ", "");
									// After spaces are stripped, input made only of spaces counts
									// as empty.
									if (width.equals("")) {
										Toast.makeText(getActivity(), getResources().getString(R.string.checkwedth), Toast.LENGTH_SHORT).show();
										isFinish = false;
										return;
									}
									data[4] = Integer.parseInt(width);
									String height = et_y.getText().toString();
//								来为空的地方做处理
									if (height != null && !height.equals("")) {
										height = height.replaceAll(" ", "");//去除空格
										height = height.replaceAll(" ", "");
										if (height.equals("")) {
											Toast.makeText(getActivity(), getResources().getString(R.string.checkheight), Toast.LENGTH_SHORT).show();
											isFinish = false;
											return;
										}
										data[5] = Integer.parseInt(height);
										// Inclusive upper limits: 1024 wide and 768 high. For
										// example, 1024x768 is sent and 1025x768 gets the length
										// toast.
										if (data[4] <= 1024 && data[5] <= 768) {//给动态设置屏幕属性
											Log.d("FragmentScreenOp", "screenBrightnessAsyncTask.execute :" + isFinish);
											num=2;
											screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
											screenBrightnessAsyncTask.execute(data);
										} else {
											isFinish = false;
//									长宽不正确的提示Toast
											Toast.makeText(getActivity(), getResources().getString(R.string.checksetlenght), Toast.LENGTH_SHORT).show();
										}
									} else {
										// Empty height returns without a toast, only releasing the
										// guard.
										isFinish = false;
									}
								} else {
									// Empty width returns without a toast, only releasing the
									// guard.
									isFinish = false;
								}
							}
						}

					});
					//复位
					bt_fuwei.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only resets the controls to brightness 130, each colour 255, x 0 and
							// y 52. Nothing is sent until confirm.
							sb_brightness.setProgress(130);
							sb_r.setProgress(255);
							sb_g.setProgress(255);
							sb_b.setProgress(255);
							et_x.setText("0");
							et_y.setText("52");
							sb_brightness.setBackgroundColor(Color.rgb(255, 255, 255));
						}
					});
					//取消
					bt_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_brightNess.dismiss();
						}
					});
					dialogOp.setView(viewOp);
					dialog_brightNess = dialogOp.create();
					dialog_brightNess.show();
				}
			});
			builderOp.setView(viewOp);
			// Not cancelable, so an outside touch cannot close it and skip the back-key cleanup
			// below.
			builderOp.setCancelable(false);

			// The back key unchecks the item that opened the dialog and refreshes both views. This
			// is the only path in this code that closes the dialog and also undoes the check.
			builderOp.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
					boolean flag = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
						conInfo.get(position).setCheck(false);
						recycleViewImageAdapter.notifyDataSetChanged();
						mAdapter.notifyDataSetChanged();
						dialog.dismiss();
						flag = true;
					}
					return flag;
				}
			});
			dialog = builderOp.create();
			dialog.show();
			// Both adapters are refreshed so the new check mark appears behind the dialog.
			recycleViewImageAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			toggleSelection(position);
		}
	}

	private void onItemLongClikMethod() {
	}

	/**
	 * Always opens the content screen for the tapped item's IP, whether the tap checked or
	 * unchecked it.
	 */
	@Override//短按
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
		if (actionMode != null) {
			toggleSelection(position);

		}
		ConnectionInfo cif = conInfo.get(position);
		if (conInfo.get(position).isCheck() == true) {
			Logger.d("FragmentScreenOp", "返回为true");
			conInfo.get(position).setCheck(false);
		} else {
			Logger.d("FragmentScreenOp", "返回为false");
			conInfo.get(position).setCheck(true);
		}
		recycleViewImageAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();

		Intent it = new Intent(getActivity(),ShowScreenContentActivity.class) ;
		it.putExtra("IP",conInfo.get(position).getIp());
		startActivity(it);
	}





	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_am,menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Keeps the mode so the click handlers can call toggleSelection. Returning false means the
		// menu is not updated.
		actionMode=mode;
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing selections and nulling the mode stops the click handlers from toggling
		// selection.
		recycleViewImageAdapter.clearSelections();
		actionMode=null;
	}

	/**
	 *此类为重命名
	 */
	class RenameThread extends Thread{
		private ConnectionInfo cif;

		public RenameThread(ConnectionInfo cif) {
			this.cif=cif;
		}

		@Override
		public void run() {
			// 在本地保存改名后的控制器名称
			FileUtil.CFCacheInFile("vlc.txt", cif.getControllerName());
			Logger.d("FragmentScreenOp", "改名本地保存完毕");
			upFile(cif.getIp());
		}
	}


	/**
	 * 线程池处理复位
	 */
	private class ResetThread implements Runnable {

		@Override
		public void run() {
			sendResetOrder();
		}
	}

}
