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
	public HourBean getItem(int item) {
		// Transposes a 5x5 grid and assumes exactly 25 entries. Position 1 maps to entry 5 and
		// position 5 to entry 1; other sizes can index past the list.
		return list.get(item/5+(item%5)*5);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	/**
	 * Selection state lives in the adapter, not in the views. mLastPoition is a grid position and
	 * is mapped again through getItem.
	 */
	ImageView mLastSltImageView;
	HourBean mLastSltHourBean;
	int mLastPoition;
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		if (view == null) {
			ImageView imageView = new ImageView(mActivity);
			view = imageView;
		}
		final ImageView clickedImage=(ImageView) view;
		final HourBean hourBean =getItem(position);

		// Set on every bind because views are reused: hours 9, 14 and 16 get white, all others
		// transparent.
		if (hourBean.getHour() == 9 || hourBean.getHour() == 14|| hourBean.getHour() == 16){
			((ImageView) view).setBackgroundColor(Color.WHITE);
		}else {
			((ImageView) view).setBackgroundColor(Color.TRANSPARENT);
		}
		setItemImage((ImageView) view,hourBean);

		((ImageView) view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only status 0 can be picked, and tapping the selected time again does nothing.
				if(hourBean.getStatus()!=0 || isSameTime(hourBean, mLastSltHourBean)){
					return;
				}
				if (mActivity instanceof ConsultantActivity) ((ConsultantActivity) mActivity).setOrderText(hourBean);
				clickedImage.setImageResource(R.drawable.calendar_selected);
				// Restores the previous cell's status image, unless the same reused view is
				// tapped.
				if(mLastSltImageView!=null && clickedImage!=mLastSltImageView) {
					setItemImage(mLastSltImageView, getItem(mLastPoition));
				}
				mLastSltImageView=clickedImage;
				mLastSltHourBean=hourBean;
				mLastPoition=position;
			}
		});
		return view;
	}


	/**
	 * Returns false if either bean is null, so the first tap is never a repeat.
	 */
	private boolean isSameTime(HourBean hourBean, HourBean mLastSltHourBean) {
		if(hourBean==null || mLastSltHourBean==null){
			return false;
		}
		return hourBean.getYear()==mLastSltHourBean.getYear() && hourBean.getMonth()==mLastSltHourBean.getMonth()
				&& hourBean.getDay() == mLastSltHourBean.getDay()&& hourBean.getHour() == mLastSltHourBean.getHour();
	}

	private void setItemImage(ImageView clickedImage,HourBean hourBean){
		// Status 1 and 2 share one image; anything outside 0 to 2 shows the rest image.
		if (hourBean.getStatus() == 0) {
			((ImageView) clickedImage).setImageResource(R.drawable.calendar_able_select);
		} else if (hourBean.getStatus() == 1) {
			((ImageView) clickedImage).setImageResource(R.drawable.calendar_unable_select);
		} else if (hourBean.getStatus() == 2) {
			((ImageView) clickedImage).setImageResource(R.drawable.calendar_unable_select);
		}else {
			((ImageView) clickedImage).setImageResource(R.drawable.calendar_rest);
		}
	}
}
