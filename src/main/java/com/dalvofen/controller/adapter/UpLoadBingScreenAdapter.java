/*
 * Binds BingScreenInfo entries to image rows in a RecyclerView. Each row shows the screen's name,
 * its connection count prefixed by "X", and an icon chosen by its check flag. The holder looks up
 * its four views once on creation, and onBindViewHolder only fills them. The list is typed as
 * Object, but each element is cast to BingScreenInfo when bound, so any other type in it throws
 * ClassCastException.
 */
package com.dalvofen.controller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.BingScreenInfo;
import com.dalvofen.controller.util.Logger;

import java.util.List;

public class UpLoadBingScreenAdapter extends RecyclerView.Adapter<UpLoadBingScreenAdapter.MyViewHolder> {
    private List<Object> list;
    private Context context;

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView_exhibition;
        ImageView imageView_exhibition;
        TextView tv_screenname;
        TextView tv_bingscreen;
        public MyViewHolder(View view) {
            super(view);
            textView_exhibition = (TextView) view.findViewById(R.id.textView_exhibition);

            tv_screenname = (TextView) view.findViewById(R.id.tv_screenname);
            tv_bingscreen = (TextView) view.findViewById(R.id.tv_bingscreen);
            imageView_exhibition = (ImageView) view.findViewById(R.id.imageView_exhibition);
        }
    }
    public UpLoadBingScreenAdapter(Context context, List<Object> screenList) {
        this.context = context;
        this.list = screenList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_exhibition_image, parent, false));
        return holder;
    }



    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        BingScreenInfo info=(BingScreenInfo) list.get(position);
        info.getOnline();//是不是开启
        String numcontain= info.getNumberConnections();
        // Integer.parseInt throws NumberFormatException when the count string is null or not a
        // decimal integer, so a bad value stops the bind. A count of "3" shows as "X3".
        int number =Integer.parseInt(numcontain);
        // The text colour is set on every bind so all recycled rows show the same colour.
        holder.tv_bingscreen .setTextColor(context.getResources().getColor(R.color.black));
        holder.tv_bingscreen.setText("X"+numcontain);
        holder.textView_exhibition.setText(info.getName());
        Logger.d("as","连屏数量是"+ number);
        BingScreenInfo screenUp=  (BingScreenInfo) list.get(position);
        // A checked screen gets the blue icon and any other gets the block icon. Both branches run
        // so a recycled row never keeps the previous row's icon.
        if(screenUp.getIsCheck()){
            holder.imageView_exhibition.setImageResource(R.drawable.screen_online_blue);
        } else {
            holder.imageView_exhibition.setImageResource(R.drawable.screen_online_block);
        }


    }






}
