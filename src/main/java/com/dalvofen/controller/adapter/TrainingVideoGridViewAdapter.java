/*
 * Fills a grid of training videos, each ItemContent giving a title, a thumbnail and a URL.
 * Thumbnails are only read from DalvofenMainActivity.imageCache, under the MD5 of the image URL
 * plus ".png". This adapter loads nothing itself, so an uncached image shows the ic_inco
 * placeholder until a later bind finds it in the cache. The thumbnail view is sized from
 * DalvofenMainActivity.width and height when the view is inflated.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.ItemContent;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;

import java.util.List;

public class TrainingVideoGridViewAdapter extends BaseAdapter {

	private final String TAG = "ScreenMarket.TrainingVideoGridViewAdapter";

	private Context context;
	private List<ItemContent> itemList;
	private LayoutInflater layoutInflater;
	private MD5 md5;

	public TrainingVideoGridViewAdapter(Context context, List<ItemContent> itemList) {

		this.context = context;
		this.itemList = itemList;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.md5 = new MD5();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public ItemContent getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adapter_training_video, null);

			viewHolder = new ViewHolder();
			viewHolder.imageView_trainingVideo_thumbnail = (ImageView) convertView.findViewById(R.id.imageView_trainingVideo_thumbnail);
			viewHolder.textView_trainingVideo_name = (TextView) convertView.findViewById(R.id.textView_trainingVideo_name);
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.imageView_trainingVideo_thumbnail.getLayoutParams();

			// Sized once per inflated view: a third of DalvofenMainActivity.width by a fifth of its
			// height. For example, 1080×1920 gives 360×384. Recycled views keep this size.
			layoutParams.width = DalvofenMainActivity.width / 3;
			layoutParams.height = DalvofenMainActivity.height / 5;

			viewHolder.imageView_trainingVideo_thumbnail.setLayoutParams(layoutParams);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ItemContent item = getItem(position);
		// When isShowImage is false the placeholder is shown even if a cached bitmap exists.
		if (item.isShowImage()) {
			Logger.d(TAG, "是否要显示本项图片? 要 " + item.isShowImage());

			String image_url = item.getItem_img();
			// The cache key depends only on the URL, so items with the same image URL share one
			// cached bitmap.
			String imageName = MD5.getMD5(image_url) + ".png";

			Bitmap bitmap = DalvofenMainActivity.imageCache.getBitmap(imageName);

			if (bitmap != null) {
				viewHolder.imageView_trainingVideo_thumbnail.setImageBitmap(bitmap);
				Logger.d(TAG, "bitmap != null");
			} else {
				// Every path sets an image, so a recycled cell never keeps the previous row's
				// bitmap.
				viewHolder.imageView_trainingVideo_thumbnail.setImageResource(R.drawable.ic_inco);
				Logger.d(TAG, "bitmap == null");
			}
		} else {
			viewHolder.imageView_trainingVideo_thumbnail.setImageResource(R.drawable.ic_inco);
		}

		viewHolder.textView_trainingVideo_name.setText(item.getItem_title());
		// The tag is overwritten on each bind, so whatever reads it later gets the URL of the row
		// currently shown, not of an earlier row that used this view.
		viewHolder.imageView_trainingVideo_thumbnail.setTag(item.getItem_url());

		return convertView;
	}

	/**
	 * Filled once per inflated view and kept in the view's tag for reuse.
	 */
	private class ViewHolder {
		ImageView imageView_trainingVideo_thumbnail;
		TextView textView_trainingVideo_name;
	}
}
