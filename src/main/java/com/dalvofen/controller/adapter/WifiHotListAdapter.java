/*
 * Lists Wi-Fi hotspots by SSID, marking the checked ones with a grey row and a ticked checkbox.
 * The inflater comes from the caller rather than from the context. getView reuses rows through a
 * ViewHolder stored in the view tag and inflates only when no recycled view is supplied.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.WifiInfo;

import java.util.List;

public class WifiHotListAdapter extends BaseAdapter {
    private Context context;
    private List<WifiInfo> wifiInfoList;
    private LayoutInflater layoutInflater;
    public WifiHotListAdapter(Context context,List<WifiInfo> wifiInfoList,LayoutInflater layoutInflater)
    {
        this.context=context;
        this.wifiInfoList=wifiInfoList;
        this.layoutInflater=layoutInflater;

    }
    @Override
    public int getCount() {
        return wifiInfoList.size();
    }

    @Override
    public WifiInfo getItem(int i) {
        return wifiInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder=null;
        if(view==null)
        {
            // Passing null as the parent means no parent layout params are applied to the inflated
            // root.
            view=layoutInflater.inflate(R.layout.item_wifi_list,null);
            viewHolder=new ViewHolder(view);
            view.setTag(viewHolder);
        }
        else {
            viewHolder=(ViewHolder)view.getTag();
        }
        WifiInfo wifiInfo=getItem(i);
        viewHolder.textView_ssid.setText(wifiInfo.getSSID());
        // Both branches set the background and the checkbox, since a recycled row would otherwise
        // keep the highlight of the entry it last showed. The checkbox only mirrors isChecked
        // here, and nothing in this adapter writes its state back.
        if(wifiInfo.isChecked())
        {
            viewHolder.linearLayout_item.setBackgroundColor(Color.GRAY);
            viewHolder.checkBox_isSelected.setChecked(true);
        }
        else {
            viewHolder.linearLayout_item.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.checkBox_isSelected.setChecked(false);
        }
        return view;
    }
    /**
     * Finds the SSID text, the checkbox and the row layout once per inflated row.
     */
    private class ViewHolder{
        TextView textView_ssid;
        CheckBox checkBox_isSelected;
        LinearLayout linearLayout_item;
        public ViewHolder(View view)
        {
            textView_ssid=(TextView) view.findViewById(R.id.textView_ssid);
            checkBox_isSelected=(CheckBox) view.findViewById(R.id.checkBox_isSelected);
            linearLayout_item=(LinearLayout) view.findViewById(R.id.linearLayout_item);
        }

    }
}
