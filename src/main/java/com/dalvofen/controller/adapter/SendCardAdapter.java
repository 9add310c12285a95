/*
 * Drives a fixed-order settings form held in a list of SendCardBean items, and each row index
 * chooses both the kind of row and the bean field it reads and writes. Rows 0, 11, 12, 14 and 15
 * are edit boxes, and rows 2 to 4 show a value looked up in a string array. Rows 5, 7, 8 and 10
 * are on/off switches, and rows 1, 6, 9 and 13 are gray spacers. getView reuses recycled views
 * through a ViewHolder, sets a switch listener for the current position, and calls showMode to
 * fill the row. Switch changes are written back into the beans as "1" or "0" strings and typed
 * text as plain text, so the list itself holds the edited values.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.SendCardBean;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.ShSwitchView;

import java.util.List;

public class SendCardAdapter extends BaseAdapter {
	/**
	 * Holds one bean per row, in row order. Besides its display text and hint, each row reads or
	 * writes only the field tied to its index.
	 */
	private List<SendCardBean> senCardList;
	private Context context;
	public SendCardAdapter(Context context,List<SendCardBean> senCardList) {
		this.senCardList=senCardList;
		this.context=context;
	}
	@Override
	public int getCount() {
		return senCardList.size();
	}

	@Override
	public Object getItem(int position) {
		return senCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder =null;
		if (converView==null) {
			converView =LayoutInflater.from(context).inflate(R.layout.item_sendcardlayout, parent,false);
			viewHolder=new ViewHolder(converView);
			converView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) converView.getTag();
		}
		// A listener capturing this position is set on every bind, so a recycled switch writes
		// into the bean of the row it now shows.
		viewHolder.sw_sencard.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				switch (position) {
					case 7:
						// Switch state is stored as the string "1" when on and "0" when off, the
						// same codes showMode checks to set the switch back.
						String reduncy="0";
						if (isOn){
							reduncy="1";
						}
						senCardList.get(position).setRedundancy(reduncy);
						break;
					case 8:
						String port="0";
						if (isOn){
							port="1";
						}
						senCardList.get(position).setHardwardPort(port);
						break;
					case 10:
						String bydevice="0";
						if (isOn){
							bydevice="1";
						}
						senCardList.get(position).setByDevice(bydevice);
						break;
					case 5:
						Logger.d("as","镜像"+isOn);
						String jxStr="0";
						if (isOn){
							jxStr="1";
						}
						senCardList.get(position).setJxStr(jxStr);
						break;
				}
			}
		});
		// Set before showMode fills the edit box, so the text watcher writes to this position.
		viewHolder.position = position;
		showMode(position, viewHolder);
		return converView;
	}
	private void showMode(int position,ViewHolder viewHolder){
		// All four row layouts are hidden first, so a recycled view shows only the one this
		// position needs.
		viewHolder.linear_edittext.setVisibility(View.GONE);
		viewHolder.linear_gray.setVisibility(View.GONE);
		viewHolder.linear_switch.setVisibility(View.GONE);
		viewHolder.linear_text.setVisibility(View.GONE);
				String showText=senCardList.get(position).getTv_show();
				String hintText=senCardList.get(position).getHint();
				switch (position) {
				case 0:
					viewHolder.linear_edittext.setVisibility(View.VISIBLE);
					viewHolder.tv_edittext.setText(showText);
					viewHolder.edt_content.setHint(hintText);
					viewHolder.edt_content.setText(senCardList.get(position).getByDeviceNum());
					break;
				case 1:
					viewHolder.linear_gray.setVisibility(View.VISIBLE);
					break;
				case 2:
					viewHolder.linear_text.setVisibility(View.VISIBLE);
					viewHolder.tv_text.setText(showText);
					viewHolder.tv_choosemore.setText(hintText);
					// getShowmode must hold a decimal index into the resolution array; for
					// example, "2" selects its third entry. A non-numeric value throws
					// NumberFormatException, and an index past the end of the array throws
					// ArrayIndexOutOfBoundsException.
					int item=Integer.parseInt(senCardList.get(position).getShowmode());
					String [] strs=context.getResources().getStringArray(R.array.resolution);
					viewHolder.tv_choosemore.setText(strs[item]);
					break;
				case 3:
					viewHolder.linear_text.setVisibility(View.VISIBLE);
					viewHolder.tv_text.setText(showText);
					viewHolder.tv_choosemore.setText(hintText);
					// Uses the same index rule as the resolution row, with getSegment as the index
					// into the segement array.
					String[] segeStrs = context.getResources().getStringArray(R.array.segement);
					int segeitem = Integer.parseInt(senCardList.get(position).getSegment());
					viewHolder.tv_choosemore.setText(segeStrs[segeitem]);
					break;
				case 5:
					viewHolder.linear_switch.setVisibility(View.VISIBLE);
					viewHolder.tv_switch.setText(showText);
					String jxStr=senCardList.get(position).getJxStr();
					// Any value other than "1", including null, turns the switch off.
					if ("1".equals(jxStr)) {
						viewHolder.sw_sencard.setOn(true);
					}else{
						viewHolder.sw_sencard.setOn(false);
					}
					break;
				case 6:
					viewHolder.linear_gray.setVisibility(View.VISIBLE);
					break;
				case 7:
					viewHolder.linear_switch.setVisibility(View.VISIBLE);
					viewHolder.tv_switch.setText(showText);
					String redundancy=senCardList.get(position).getRedundancy();
					if ("1".equals(redundancy)) {
						viewHolder.sw_sencard.setOn(true);
					}else{
						viewHolder.sw_sencard.setOn(false);
					}
					break;
				case 4:
					viewHolder.linear_text.setVisibility(View.VISIBLE);
					viewHolder.tv_text.setText(showText);
					viewHolder.tv_choosemore.setText(hintText);
					String []rotateIndex=context.getResources().getStringArray(R.array.reduncy);
					// getRotateIndex is parsed the same way and used as the index into the reduncy
					// array.
					int itemrota=Integer.parseInt(senCardList.get(position).getRotateIndex());
					Logger.d("as","adapter 数据旋转:"+senCardList.get(position).getRotateIndex());
					viewHolder.tv_choosemore.setText(rotateIndex[itemrota]);
					break;
				case 8:
					viewHolder.linear_switch.setVisibility(View.VISIBLE);
					viewHolder.tv_switch.setText(showText);
					String port=senCardList.get(position).getHardwardPort();
					if ("1".equals(port)) {
						viewHolder.sw_sencard.setOn(true);
					}else{
						viewHolder.sw_sencard.setOn(false);
					}
					break;
				case 9:
                    viewHolder.linear_gray.setVisibility(View.VISIBLE);
					break;
				case 10:
					viewHolder.linear_switch.setVisibility(View.VISIBLE);
					viewHolder.tv_switch.setText(showText);
					String bydevice=senCardList.get(position).getByDevice();
					if ("1".equals(bydevice)) {
						viewHolder.sw_sencard.setOn(true);
					}else{
						viewHolder.sw_sencard.setOn(false);
					}
					break;
				case 11:
					viewHolder.linear_edittext.setVisibility(View.VISIBLE);
					viewHolder.tv_edittext.setText(showText);
					viewHolder.edt_content.setHint(hintText);
					// Each edit row shows a different bean field. The TextWatcher in ViewHolder
					// maps the same indices 0, 11, 12, 14 and 15 back to the matching setters, so
					// both switch statements must change together when a row is added or moved.
					viewHolder.edt_content.setText(senCardList.get(position).getOutW());
					break;
				case 12:
					viewHolder.linear_edittext.setVisibility(View.VISIBLE);
					viewHolder.tv_edittext.setText(showText);
					viewHolder.edt_content.setHint(hintText);
					viewHolder.edt_content.setText(senCardList.get(position).getOutH());
					break;
				case 13:
					viewHolder.linear_gray.setVisibility(View.VISIBLE);
					break;
				case 14:
					viewHolder.linear_edittext.setVisibility(View.VISIBLE);
					viewHolder.tv_edittext.setText(showText);
					viewHolder.edt_content.setHint(hintText);
					viewHolder.edt_content.setText(senCardList.get(position).getStartX());
					break;
				case 15:
					viewHolder.linear_edittext.setVisibility(View.VISIBLE);
					viewHolder.tv_edittext.setText(showText);
					viewHolder.edt_content.setHint(hintText);
					viewHolder.edt_content.setText(senCardList.get(position).getStartY());
					break;

				default:
					break;
			}
	}
	private class ViewHolder{
		private TextView tv_edittext,tv_switch,tv_text,tv_choosemore;
		private LinearLayout linear_edittext;
		private RelativeLayout linear_switch,linear_text;
		private LinearLayout linear_gray;
		private EditText edt_content;
		private ShSwitchView sw_sencard;
		/**
		 * Holds the position this holder was last bound to, updated in getView before showMode
		 * runs. The TextWatcher reads it at each change instead of capturing a fixed index,
		 * because the holder is reused across positions.
		 */
		private int position;
		
		public ViewHolder(View view) {
			linear_edittext=(LinearLayout) view.findViewById(R.id.linear_edittext);
			linear_switch=(RelativeLayout) view.findViewById(R.id.linear_switch);
			linear_text=(RelativeLayout) view.findViewById(R.id.linear_text);
			linear_gray=(LinearLayout) view.findViewById(R.id.linear_gray);
			tv_edittext=(TextView) view.findViewById(R.id.tv_edittext);
			tv_switch=(TextView) view.findViewById(R.id.tv_switch);
			tv_text=(TextView) view.findViewById(R.id.tv_text);
			tv_choosemore=(TextView) view.findViewById(R.id.tv_choosemore);
			edt_content=(EditText) view.findViewById(R.id.edt_content);
			sw_sencard=(ShSwitchView) view.findViewById(R.id.sw_sencard);
			// Typed text is kept in the bean of the row's current position, the field that
			// showMode fills the box from, so a rebind shows it again.
			edt_content.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The bean is fetched even for rows without an edit box, so position must be a
					// valid list index. For those rows the switch matches no case and nothing is
					// written.
					SendCardBean bean = senCardList.get(position);
					switch (position) {
						case 0:
							bean.setByDeviceNum(s.toString());
							break;
						case 11:
							bean.setOutW(s.toString());
							break;
						case 12:
							bean.setOutH(s.toString());
							break;
						case 14:
							bean.setStartX(s.toString());
							break;
						case 15:
							bean.setStartY(s.toString());
							break;
					}
				}
			});
		}
	}

}
