/*
 * Shows hourly booking slots as a grid of status icons and tracks a single selected slot. getItem
 * reorders grid positions into list order. getView draws each slot's icon and background. A click
 * on a free slot marks it selected, tells ConsultantActivity which slot was chosen, and restores
 * the icon of the previous selection, using state held in the adapter's fields.
 */
package com.elranex.wecare.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elranex.wecare.R;
import com.elranex.wecare.activity.ConsultantActivity;
import com.elranex.wecare.bean.HourBean;

import java.util.List;

public class HourAdapter extends BaseAdapter{
	private List<HourBean> list;

	private Activity mActivity;
	public HourAdapter(List<HourBean> list, Activity activity){
		this.list=list;
		this.mActivity= activity;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HourBean getItem(int position) {
		// Swaps row and column within groups of five. Position 7 (row 1, column 2) reads list
		// index 1 + 2*5 = 11. Any caller asking for a position gets the remapped item.
		return list.get(position/5+(position%5)*5);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}
	/**
	 * Selection state lives in the adapter, not in the views. mLastPosition is a grid position and
	 * is mapped again through getItem.
	 */
	ImageView mLastSelectedImageView;
	/**
	 * The slot last chosen, compared in isSameTime to ignore repeat taps.
	 */
	HourBean mLastSelectedHourBean;
	/**
	 * Stored as a grid position, not a list index.
	 */
	int mLastPosition;
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {
			view = new ImageView(mActivity);
		}
		final ImageView clickedImage=(ImageView) view;
		final HourBean hourBean =getItem(position);

		// Hours 9, 14 and 16 get a white background. Every other hour is set transparent
		// explicitly so a recycled view does not keep white.
		if (hourBean.getHour() == 9 || hourBean.getHour() == 14|| hourBean.getHour() == 16){
			view.setBackgroundColor(Color.WHITE);
		}else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		setItemImage(clickedImage,hourBean);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored on slots whose status is not 0 (free), and on the slot already
				// selected, matched by date and hour.
				if(hourBean.getStatus()!=0 || isSameTime(hourBean, mLastSelectedHourBean)){
					return;
				}
				// Only a ConsultantActivity host is told the chosen slot; any other host just sees
				// the icon change.
				if (mActivity instanceof ConsultantActivity) ((ConsultantActivity) mActivity).setOrderText(hourBean);
				clickedImage.setImageResource(R.drawable.calendar_selected);
				// The previous cell is redrawn from its bean's status. If the same view was
				// recycled for the new cell, it is skipped because it now shows the selection.
				if(mLastSelectedImageView!=null && clickedImage!=mLastSelectedImageView) {
					setItemImage(mLastSelectedImageView, getItem(mLastPosition));
				}
				mLastSelectedImageView=clickedImage;
				mLastSelectedHourBean=hourBean;
				mLastPosition=position;
			}
		});
		return view;
	}


	/**
	 * Two slots match when year, month, day and hour are all equal. If either is null, they never
	 * match.
	 */
	private boolean isSameTime(HourBean hourBean, HourBean lastHourBean) {
		if(hourBean==null || lastHourBean==null){
			return false;
		}
		return hourBean.getYear()==lastHourBean.getYear() && hourBean.getMonth()==lastHourBean.getMonth()
				&& hourBean.getDay() == lastHourBean.getDay()&& hourBean.getHour() == lastHourBean.getHour();
	}

	/**
	 * Status 0 shows the selectable icon, 1 and 2 share the unselectable icon, and any other value
	 * shows the rest icon.
	 */
	private void setItemImage(ImageView imageView,HourBean hourBean){
		if (hourBean.getStatus() == 0) {
			imageView.setImageResource(R.drawable.calendar_able_select);
		} else if (hourBean.getStatus() == 1) {
			imageView.setImageResource(R.drawable.calendar_unable_select);
		} else if (hourBean.getStatus() == 2) {
			imageView.setImageResource(R.drawable.calendar_unable_select);
		}else {
			imageView.setImageResource(R.drawable.calendar_rest);
		}
	}
}
