package com.dalvofen.controller.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

/**
 * Base adapter that keeps the set of selected positions. Subclasses call
 * super.onBindViewHolder first, which marks the item view activated when its position is
 * selected, and implement swapPositions for drag reordering.
 */
public abstract class RecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	private final SparseBooleanArray selectedItems = new SparseBooleanArray();

	/**
	 * Swaps the data of the two positions; called while an item is dragged.
	 */
	public abstract void swapPositions(int from, int to);

	@Override
	public void onBindViewHolder(VH holder, int position) {
		holder.itemView.setActivated(selectedItems.get(position, false));
	}

	public void toggleSelection(int pos) {
		if (selectedItems.get(pos, false)) {
			selectedItems.delete(pos);
		} else {
			selectedItems.put(pos, true);
		}
		notifyItemChanged(pos);
	}

	public void clearSelection(int pos) {
		if (selectedItems.get(pos, false)) {
			selectedItems.delete(pos);
		}
		notifyItemChanged(pos);
	}

	public void clearSelections() {
		selectedItems.clear();
		notifyDataSetChanged();
	}
}
