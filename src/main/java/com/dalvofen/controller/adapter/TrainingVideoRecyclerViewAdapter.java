/*
 * Shows a list of Column entries as title buttons in a RecyclerView and reports row taps to a
 * caller-supplied listener. The constructor keeps the list and builds an inflater.
 * onCreateViewHolder inflates each row and caches its button in the holder, and onBindViewHolder
 * writes the column name and wires the click. The listener must be set before rows are bound,
 * because binding reads it at that moment.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Column;

import java.util.List;

public class TrainingVideoRecyclerViewAdapter extends RecyclerView.Adapter<TrainingVideoRecyclerViewAdapter.ViewHolder>{
    private List<Column> columnList;
    private Context context;
    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    public TrainingVideoRecyclerViewAdapter(Context context, List<Column> list)
    {
        this.context=context;
        this.columnList=list;
        layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public int getItemCount()
    {
        return columnList.size();

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {

        final Column column=columnList.get(pos);
        holder.button_trainingVideo_title.setText(column.getColumn_name());
        // With no listener set, rows get no click handler, and a listener set later reaches only
        // rows bound after that.
        if (onItemClickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback gets the title button rather than the row view, plus the
                    // position captured when the row was bound.
                    onItemClickListener.onClick(holder.button_trainingVideo_title,pos);
                }
            });

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=layoutInflater.inflate(R.layout.adapter_exhibition_title_small,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        viewHolder.button_trainingVideo_title=(Button)view.findViewById(R.id.button_title);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button button_trainingVideo_title;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }
    /**
     * Callback for row taps, where position indexes the list given to the constructor.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
