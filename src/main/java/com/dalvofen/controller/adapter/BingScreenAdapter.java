/*
 * Binds screen groups or single screens into RecyclerView rows, each with a status icon, a name
 * and a count. The type given to the constructor fixes, for the whole adapter, which bean class
 * each list element is cast to and how its icon is chosen, so every element must match that type.
 * Icons combine online state, whether more than one device is linked and whether the row is
 * checked; checked rows take a blue drawable and unchecked ones a block drawable, except for
 * offline screens, whose icon ignores the check.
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

import com.dalvofen.controller.bean.BingScreen;
import com.dalvofen.controller.bean.BingScreenInfo;
import com.dalvofen.controller.R;
import com.dalvofen.controller.util.Logger;

import java.util.List;

/**
 * 远程发文件页面连屏适配器
 */
public class BingScreenAdapter extends RecyclerView.Adapter<BingScreenAdapter.MyViewHolder> {

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView_exhibition, tv_screenname,tv_bingscreen;//分组名称,屏幕名称,设备连接数量
        ImageView imageView_exhibition;//屏幕状态

        public MyViewHolder(View view) {
            super(view);
            textView_exhibition = (TextView) view.findViewById(R.id.textView_exhibition);
            tv_screenname = (TextView) view.findViewById(R.id.tv_screenname);
            tv_bingscreen = (TextView) view.findViewById(R.id.tv_bingscreen);
            imageView_exhibition = (ImageView) view.findViewById(R.id.imageView_exhibition);
        }
    }

    private Context context;
    private List<Object> list;
    /**
     * One of 0 to 3, read on every bind; any other value matches no case and binds nothing.
     */
    private int type;

    /**
     *
     * @param context
     * @param screenList
     * @param type 0:分组界面,1：屏幕分组,2:单个界面,3:群文件下单个界面
     */
    public BingScreenAdapter(Context context, List<Object> screenList, int type) {
        this.context = context;
        this.list = screenList;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @SuppressLint("ResourceAsColor")
	@Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        switch (type) {
            case 0://分组界面
            	// Type 0 elements must be BingScreen; any other class throws ClassCastException
            	// here.
            	BingScreen temp = (BingScreen) list.get(position);
            	if(temp.getIsCheck()){
            		holder.imageView_exhibition.setImageResource(R.drawable.bingscreen_blue);
            	}else{
            		holder.imageView_exhibition.setImageResource(R.drawable.bingscreen_block);
            	}
            	holder.textView_exhibition.setText(temp.getGroupName());
            	// Shows online over total devices, so 3 online of 5 gives "3/5".
            	holder.tv_bingscreen.setText(temp.getOnlineNum()+"/"+temp.getTotalNum());
                break;
            case 1://屏幕分组
                BingScreenInfo scree = (BingScreenInfo) list.get(position);
                String onLine = scree.getOnline();
                String numcontain = scree.getNumberConnections();
                // numberConnections must be an integer string; parseInt throws
                // NumberFormatException on anything else.
                int screenSize = Integer.parseInt(numcontain);
                holder.tv_bingscreen.setTextColor(context.getResources().getColor(R.color.black));
                holder.tv_bingscreen.setText("X" + numcontain);
                holder.textView_exhibition.setText(scree.getName());
                Logger.d("as","连屏数量是"+screenSize);
                // Online screens choose by linked count and check state, so online "true", count
                // "3" and checked give screen_more_online_blue; offline screens ignore the check,
                // and an online value other than "true" or "false" sets no icon.
                if ("true".equals(onLine) && screenSize > 1 && !scree.getIsCheck()) {
	                holder.imageView_exhibition.setImageResource(R.drawable.screen_more_online_block);
	            } else if ("true".equals(onLine) && screenSize > 1 && scree.getIsCheck()) {
	                holder.imageView_exhibition.setImageResource(R.drawable.screen_more_online_blue);
	            } else if ("true".equals(onLine) && screenSize <= 1 && !scree.getIsCheck()) {
	                holder.imageView_exhibition.setImageResource(R.drawable.screen_online_block);
	            } else if ("true".equals(onLine) && screenSize <= 1 && scree.getIsCheck()) {
	                holder.imageView_exhibition.setImageResource(R.drawable.screen_online_blue);
	            } else if ("false".equals(onLine) && screenSize <= 1) {
	                holder.imageView_exhibition.setImageResource(R.drawable.screen_outline);
	            } else if ("false".equals(onLine) && screenSize > 1) {
	            	 holder.imageView_exhibition.setImageResource(R.drawable.screen_more_outline);
	            }
                break;
            case 2://单个屏幕
                BingScreenInfo screen = (BingScreenInfo) list.get(position);
                screen.getOnline();
                String numcontainscreen = screen.getNumberConnections();
                int screenSizescreen = Integer.parseInt(numcontainscreen);
                holder.tv_bingscreen.setTextColor(context.getResources().getColor(R.color.black));
                holder.tv_bingscreen.setText("X" + numcontainscreen);
                holder.textView_exhibition.setText(screen.getName());
                // Here the online value plays no part: every screen gets an online icon chosen by
                // whether more than one device is linked and by check state, and the four branches
                // cover every count.
                if(screenSizescreen>1&&screen.getIsCheck()){
                	holder.imageView_exhibition.setImageResource(R.drawable.screen_more_online_blue);
                }else if(screenSizescreen>1&&!screen.getIsCheck()){
                	holder.imageView_exhibition.setImageResource(R.drawable.screen_more_online_block);
                }else if(screenSizescreen<2&&!screen.getIsCheck()){
                	holder.imageView_exhibition.setImageResource(R.drawable.screen_online_block);
                }else if(screenSizescreen<2&&screen.getIsCheck()){
                	holder.imageView_exhibition.setImageResource(R.drawable.screen_online_blue);
                }
                break;
             case 3://群文件下单个界面
            	// Only the icon reflects the item for type 3; the name and count views are left
            	// untouched.
            	BingScreenInfo screenUp = (BingScreenInfo) list.get(position);
            	if(screenUp.getIsCheck()){
            		 holder.imageView_exhibition.setImageResource(R.drawable.screen_online_blue);
            	}else{
            		 holder.imageView_exhibition.setImageResource(R.drawable.screen_online_block);
		       }
            	 break;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // and leaves adding it to RecyclerView.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_exhibition_image, parent, false));
        return holder;
    }

}
