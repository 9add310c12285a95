/*
 * Shows a list row for each ConnectionInfo in the vector, with its name, IP, an icon and label for
 * its update state, and its version text. Each tap on a row is sent to the Handler as message 14,
 * with the row position as arg1 and the update state read at tap time as arg2. Row views are
 * reused through a ViewHolder kept in the view tag. The vector is held by reference, so items the
 * caller adds or changes appear only after the adapter is told the data changed.
 */
package com.dalvofen.controller.updatescreen.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.TextViewExpandableAnimation;

import java.util.Vector;

public class AdapterUpdate extends BaseAdapter {

    private Vector<ConnectionInfo> coninfoList;
    private Context context;
    private Handler handler;

    public AdapterUpdate(Context context, Vector<ConnectionInfo> coninfoList, Handler handler) {
        this.coninfoList = coninfoList;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null vector counts as an empty list, so the list shows no rows instead of calling
        // size() on null.
        return coninfoList == null ? 0 : coninfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return coninfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A layout is inflated only when no recycled view is offered; the holder stored as the tag
        // lets later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_updatescreen, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(coninfoList.get(position).getControllerName() == null?"未获取名称":coninfoList.get(position).getControllerName());
        holder.tv_ip.setText(coninfoList.get(position).getIp() == null ? "未获取IP" : coninfoList.get(position).getIp());
        // Only states 0 to 3 set the icon and label. Any other value sets nothing here, so a
        // recycled row keeps the icon, label and version it last showed.
        int state = coninfoList.get(position).getUpdateState();
        if (state == 0) {
            holder.img_state.setImageDrawable(context.getResources().getDrawable(R.drawable.erro_32));
            holder.tv_state.setText("未知屏版本");
            // Each of the four branches shows a placeholder string when the version is null and
            // the version itself otherwise.
            if (coninfoList.get(position).getControllerVersion() == null){
                holder.tv_editor.setText("未获取云屏版本");
            }else{
                holder.tv_editor.setText(coninfoList.get(position).getControllerVersion());
            }
        } else if (state == 1) {
            holder.img_state.setImageDrawable(context.getResources().getDrawable(R.drawable.update_down));
            holder.tv_state.setText("升级");
            if (coninfoList.get(position).getControllerVersion() == null){
                holder.tv_editor.setText("未获取云屏版本");
            }else{
                holder.tv_editor.setText(coninfoList.get(position).getControllerVersion());
            }
        } else if (state == 2) {
            holder.img_state.setImageDrawable(context.getResources().getDrawable(R.drawable.update_right));
            holder.tv_state.setText("安装");
            if (coninfoList.get(position).getControllerVersion() == null){
                holder.tv_editor.setText("未获取云屏版本");
            }else{
                holder.tv_editor.setText(coninfoList.get(position).getControllerVersion());
            }
        } else if (state == 3) {
            holder.img_state.setImageDrawable(context.getResources().getDrawable(R.drawable.update_newest));
            holder.tv_state.setText("最高版本");
            if (coninfoList.get(position).getControllerVersion() == null){
                holder.tv_editor.setText("未获取云屏版本");
            }else{
                holder.tv_editor.setText(coninfoList.get(position).getControllerVersion());
            }
        }

        // Every row gets the same fixed text in the expandable view, whatever its item.
        holder.tv_expand.setText("Licensed under the Apache License," +
                "Licensed under the Apache License," +
                "Licensed under the Apache License," +
                "Licensed under the Apache License," +
                "Licensed under the Apache License," +
                "Licensed under the Apache License, Version 2.0 (the License)" +
                "you may not use this file except in compliance with the License." +
                "You may obtain a copy of the LicenseLicensed under the Apache License, Version 2.0 (the License)");
        // A new listener is attached on every bind, so a recycled row never keeps the position of
        // the item it showed before.
        holder.relate_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("as", "升级屏序号:" + position);
                // The state is read again at click time rather than taken from bind time, so the
                // message carries the state as it is when tapped.
                int state = coninfoList.get(position).getUpdateState();
                // obtainMessage takes a pooled Message; sendToTarget queues it on the handler's
                // own thread.
                Message msg = handler.obtainMessage(14, position, state);
                msg.sendToTarget();
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one row so that rebinding a recycled row needs no lookups.
     */
    private class ViewHolder {
        private ImageView img_state;
        private TextView tv_name, tv_ip, tv_state;
        private TextViewExpandableAnimation tv_expand;
        private RelativeLayout relate_update;
        private TextView tv_editor;

        public ViewHolder(View view) {
            tv_expand = (TextViewExpandableAnimation) view.findViewById(R.id.tv_expand);
            relate_update = (RelativeLayout) view.findViewById(R.id.relate_update);
            tv_editor = (TextView) view.findViewById(R.id.tv_editor);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_ip = (TextView) view.findViewById(R.id.tv_ip);
            tv_state = (TextView) view.findViewById(R.id.tv_state);
            img_state = (ImageView) view.findViewById(R.id.img_state);
        }
    }


}
