/*
 * Fills a RecyclerView of screens with LocalProjectFragment.DemoViewHolder rows from the
 * adapter_sys_set_exhibition_image layout, each showing a device name or IP and a selected or
 * unselected screen image. The static FragmentNearSetting.ipnumber picks the data. Mode 1 uses a
 * Vector of ConnectionInfo, and mode 2 uses a ConnectionInfo list whose rows add the controller
 * name. For counting, ids, swaps and removals any other value falls to a WifiInfo list, while
 * WifiInfo rows are bound only when ipnumber is 100. Constructing with a WifiInfo list writes 100
 * into that shared field.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.WifiInfo;
import com.dalvofen.controller.fragment.FragmentNearSetting;
import com.dalvofen.controller.fragment.LocalProjectFragment;
import com.dalvofen.controller.recyclerview.RecyclerViewAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ExhibitionRecyclerViewImageSystemSetAdapter extends RecyclerViewAdapter<ConnectionInfo, LocalProjectFragment.DemoViewHolder> {

    private static final String TAG = "ExhibitionRecyclerViewImageAdapter";
    /**
     * Static, so it is shared by every instance and reachable through the class without one.
     */
    public static List<ConnectionInfo> conCheckedList;
    private Context context;
    private List<ConnectionInfo> screenUpdateList;
    private Vector<ConnectionInfo> connectionInfoVector;

    // 适配器适配的数据
    private List<WifiInfo> wifiList;
    /**
     * Stays 100 unless the WifiInfo constructor passes another value, and ConnectionInfo rows are
     * bound only while it is 100.
     */
    private int style = 100;

    private int num = 0;
    private String ansyType;
    private LocalProjectFragment.ScreenBrightnessAsyncTask brightness;

    public ExhibitionRecyclerViewImageSystemSetAdapter(Context context, List<ConnectionInfo> screenUpdateList) {
        // The list is stored only if ipnumber is already 2, while the context is stored in every
        // case.
        if (FragmentNearSetting.ipnumber == 2) {
            this.screenUpdateList = screenUpdateList;
        }
        this.context = context;
    }

    public ExhibitionRecyclerViewImageSystemSetAdapter(Context context, List<WifiInfo> wifiList, int style) {
        // Writing 100 into the shared static makes every reader of ipnumber switch to WifiInfo
        // mode, not just this adapter.
        FragmentNearSetting.ipnumber = 100;
        this.wifiList = wifiList;
        this.style = style;
        this.context = context;
    }

    public ExhibitionRecyclerViewImageSystemSetAdapter(Context context, Vector<ConnectionInfo> connectionInfoVector) {
        // Both the Vector and the context are stored only in mode 1; any other mode leaves this
        // adapter without either.
        if (FragmentNearSetting.ipnumber == 1) {
            this.connectionInfoVector = connectionInfoVector;
            this.context = context;
        }
    }

    @Override
    public void swapPositions(int from, int to) {
        if (FragmentNearSetting.ipnumber == 1) {
            Collections.swap(connectionInfoVector, from, to);
        } else if (FragmentNearSetting.ipnumber == 2) {
            Collections.swap(screenUpdateList, from, to);
        } else {
            Collections.swap(wifiList, from, to);
        }
    }

    @Override
    public LocalProjectFragment.DemoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates against the parent with attachToRoot false, so the RecyclerView supplies layout
        // params and attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_sys_set_exhibition_image, viewGroup, false);
        return new LocalProjectFragment.DemoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LocalProjectFragment.DemoViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // Binding uses the WifiInfo list only for exactly 100, even though the count uses that
        // list for any value besides 1 and 2.
        if (FragmentNearSetting.ipnumber == 100) {
            // 数据加载处理
            final WifiInfo wifiInfo = wifiList.get(position);
            wifiInfo.getDeviceIp();
            wifiInfo.getDeviceName();
            // Tagging the row with its item lets code that has only the view get the WifiInfo
            // back.
            viewHolder.itemView.setTag(wifiInfo);
            viewHolder.text.setText(wifiInfo.getDeviceName());
            // 大屏幕设备的checkbox选中图片
            viewHolder.image.setBackgroundResource(R.drawable.screen_unselected);
            if (wifiInfo.isChecked()) {
                viewHolder.image.setBackgroundResource(R.drawable.screen_selected);
            } else {
                viewHolder.image.setBackgroundResource(R.drawable.screen_unselected);
            }
        } else {
            // ConnectionInfo rows are filled only while style is 100; with any other style the row
            // keeps whatever it showed before.
            if (this.style == 100) {
                if (FragmentNearSetting.ipnumber == 1) {
                    final ConnectionInfo connectionInfo = connectionInfoVector.get(position);
                    viewHolder.itemView.setTag(connectionInfo);
                    viewHolder.text.setText(connectionInfo.getControllerName());

                    // 大屏幕设备的checkbox选中图片
                    if (connectionInfo.isCheck()) {
                        viewHolder.image.setBackgroundResource(R.drawable.screen_selected);
                    } else {
                        viewHolder.image.setBackgroundResource(R.drawable.screen_unselected);
                    }
                } else {

                    final ConnectionInfo connectionInfo = screenUpdateList.get(position);
                    // The list mode shows the extra name view, with the controller name there and
                    // the IP as the main text.
                    viewHolder.tv_screenname.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setTag(connectionInfo);
                    viewHolder.text.setText(connectionInfo.getIp());
                    viewHolder.tv_screenname.setText(connectionInfo.getControllerName());

                    // 大屏幕设备的checkbox选中图片
                    if (connectionInfo.isCheck()) {
                        viewHolder.image.setBackgroundResource(R.drawable.screen_selected);
                    } else {
                        viewHolder.image.setBackgroundResource(R.drawable.screen_unselected);
                    }
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        int i = 0;
        // The count follows the mode; any value other than 1 or 2 counts the WifiInfo list.
        if (FragmentNearSetting.ipnumber == 1) {
            i = connectionInfoVector.size();
        } else if (FragmentNearSetting.ipnumber == 2) {
            i = screenUpdateList.size();
        } else {
            i = wifiList.size();
        }
        return i;
    }

    @Override
    public long getItemId(int position) {
        // A position outside the current list gives -1; with two items, position 1 gives 1 and
        // position 2 gives -1.
        if (FragmentNearSetting.ipnumber == 1) {
            return (position >= 0 && position < connectionInfoVector.size()) ? position : -1;
        } else if (FragmentNearSetting.ipnumber == 2) {
            return (position >= 0 && position < screenUpdateList.size()) ? position : -1;
        } else {
            return (position >= 0 && position < wifiList.size()) ? position : -1;
        }
    }

    /**
     * Removes by index from the current mode's list; an out-of-range index throws.
     */
    public void removeItem(int pos) {
        if (FragmentNearSetting.ipnumber == 1) {
            connectionInfoVector.remove(pos);
        } else if (FragmentNearSetting.ipnumber == 2) {
            screenUpdateList.remove(pos);
        } else {
            wifiList.remove(pos);
        }
    }
}
