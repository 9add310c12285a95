/*
 * Fills a grid of ConnectionInfo entries, each cell showing the controller name, its IP and a
 * selected or unselected screen image. getView inflates a cell only when no recycled view is
 * offered and stores a ViewHolder in its tag. On reuse it reads the holder back instead of
 * searching the layout again.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.ConnectionInfo;

import java.util.List;

public class UpgradeScreenAdapter extends BaseAdapter {
    private List<ConnectionInfo> conList;
    private Context context;

    public UpgradeScreenAdapter(Context context, List<ConnectionInfo> conList) {
        this.conList = conList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return conList.size();
    }

    @Override
    public ConnectionInfo getItem(int position) {
        return conList.get(position);
    }

    /**
     * The row id is just the position, so ids change whenever the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_uploadscreen, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_screenname = (TextView) convertView.findViewById(R.id.tv_screenname);
            viewHolder.tv_ip = (TextView) convertView.findViewById(R.id.tv_ip);
            viewHolder.iv_screen = (ImageView) convertView.findViewById(R.id.iv_screen);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ConnectionInfo conif = getItem(position);
        viewHolder.tv_screenname.setText(conif.getControllerName());
        viewHolder.tv_ip.setText(conif.getIp());
        // Both states set the background explicitly, because a recycled cell would otherwise keep
        // the image of the entry it showed before.
        if(conif.isCheck()){
            viewHolder.iv_screen.setBackgroundResource(R.drawable.screen_selected);
        }else {
            viewHolder.iv_screen.setBackgroundResource(R.drawable.screen_unselected);
        }


        return convertView;
    }

    /**
     * Holds the three views of one cell so a reused view skips findViewById.
     */
    public class ViewHolder {
        TextView tv_screenname ;
        ImageView iv_screen;
        TextView tv_ip;
    }

}
