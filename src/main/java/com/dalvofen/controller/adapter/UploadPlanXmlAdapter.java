/*
 * Lists plan XML file names, each with an image that, when tapped, posts the row's index to the
 * static handler of Fragment_uploadlocaxml as message 1. getView reuses rows through a ViewHolder
 * kept in the view tag. The tapped index is read back from the image's own tag.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.fragment.Fragment_uploadlocaxml;

import java.util.ArrayList;
import java.util.List;

public class UploadPlanXmlAdapter extends BaseAdapter implements View.OnClickListener{
    private List<Integer> positions = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly rather
     * than a copy.
     */
    private List<String> list=new ArrayList<String>();

    public UploadPlanXmlAdapter(Context context, List<String> xmllist) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
        this.list=xmllist;
        Log.d("as","adapter"+list);
    }


    public class ViewHolder {
        private TextView tv_uploadplanxml;
        private ImageView img_uploadplanxml;

        public ViewHolder(View convertView) {

            tv_uploadplanxml = (TextView)convertView.findViewById(R.id.planxml_name);
            img_uploadplanxml = (ImageView)convertView.findViewById(R.id.img_uploadplanxml);
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vHolder = null;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_uploadplanxml, null);
            vHolder = new ViewHolder(convertView);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        Log.d("as","adapter" +list.get(i));
        final String  name= (String) list.get(i);
        vHolder.tv_uploadplanxml.setText(name);
        // The index goes into the tag on every bind, since a recycled image would otherwise report
        // the position of the row it showed before.
        vHolder.img_uploadplanxml.setTag(i);
        vHolder.img_uploadplanxml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds a boxed Integer that is unboxed here, so tapping the third row
                // sends 2.
                int select= (int) view.getTag();
                Log.d("as","ADAPTER POSITION"+select);
                // obtainMessage(what, obj) puts 1 in what and the index in obj, and sendToTarget
                // queues it on the handler's thread.
                Fragment_uploadlocaxml.handler.obtainMessage(1,select).sendToTarget();
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View view) {

    }
}
