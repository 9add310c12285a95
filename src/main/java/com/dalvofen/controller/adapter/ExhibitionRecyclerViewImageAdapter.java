/*
 * Feeds a RecyclerView of screen devices through LocalProjectFragment.DemoViewHolder rows that
 * show a name or IP and a selected or unselected screen image. The static
 * FragmentNearSetting.ipnumber chooses the backing list: 1 uses a Vector of ConnectionInfo, and 2
 * uses a ConnectionInfo list whose rows also show the controller name. For count, id, swap and
 * removal, any other value uses a WifiInfo list, but binding reads that list only when ipnumber is
 * 100. Every method checks ipnumber again, so it must not change while this adapter is shown. The
 * WifiInfo constructor sets it to 100 itself.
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

public class ExhibitionRecyclerViewImageAdapter extends RecyclerViewAdapter<ConnectionInfo, LocalProjectFragment.DemoViewHolder> {

    private static final String TAG = "ExhibitionRecyclerViewImageAdapter";
    /**
     * Static, so one list is shared by every instance and by any code that reaches it through the
     * class.
     */
    public static List<ConnectionInfo> conCheckedList;
    private Context context;
    private List<ConnectionInfo> screenUpdateList;
    private Vector<ConnectionInfo> connectionInfoVector;

    // 适配器适配的数据
    private List<WifiInfo> wifiList;
    /**
     * Defaults to 100; ConnectionInfo rows are bound only while it is 100, and only the WifiInfo
     * constructor sets another value.
     */
    private int style = 100;

    public ExhibitionRecyclerViewImageAdapter(Context context, Vector<ConnectionInfo> connectionInfoVector) {
        // The Vector and the context are both kept only in mode 1; built in any other mode, the
        // adapter holds neither.
        if (FragmentNearSetting.ipnumber == 1) {
            this.connectionInfoVector = connectionInfoVector;
            this.context = context;
        }
    }

    public ExhibitionRecyclerViewImageAdapter(Context context, List<ConnectionInfo> screenUpdateList) {
        // The list is kept only in mode 2, but the context is stored in every case.
        if (FragmentNearSetting.ipnumber == 2) {
            this.screenUpdateList = screenUpdateList;
        }
        this.context = context;
    }

    public ExhibitionRecyclerViewImageAdapter(Context context, List<WifiInfo> wifiList, int style) {

        // Setting the shared mode to 100 here affects every other class that reads ipnumber, not
        // just this adapter.
        FragmentNearSetting.ipnumber = 100;
        this.wifiList = wifiList;
        this.style = style;
        this.context = context;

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
        // Inflating against the parent with attachToRoot false gives the row RecyclerView layout
        // params without adding it to the parent here.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_exhibition_image, viewGroup, false);
        return new LocalProjectFragment.DemoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LocalProjectFragment.DemoViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        if (FragmentNearSetting.ipnumber == 100) {
            // 数据加载处理
            final WifiInfo wifiInfo = wifiList.get(position);
            // The item goes on the row's tag so code holding only the view can read the item back.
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
            // ConnectionInfo rows are filled only while style is 100; otherwise the row stays as
            // inflated or recycled.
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
                    // In list mode the extra name view is made visible to show the controller
                    // name, while the main text shows the IP.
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
        // Any mode other than 1 or 2 counts the WifiInfo list.
        int i = 0;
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
        // Out-of-range positions return -1 instead of throwing; with three items, position 2 gives
        // 2 and position 3 gives -1.
        if (FragmentNearSetting.ipnumber == 1) {
            return (position >= 0 && position < connectionInfoVector.size()) ? position : -1;
        } else if (FragmentNearSetting.ipnumber == 2) {
            return (position >= 0 && position < screenUpdateList.size()) ? position : -1;
        } else {
            return (position >= 0 && position < wifiList.size()) ? position : -1;
        }
    }

    /**
     * Removes by index from the list for the current mode; an index outside that list throws.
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
