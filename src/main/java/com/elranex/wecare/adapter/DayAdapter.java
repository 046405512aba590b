/*
 * Shows a plain list of DayBean entries as centred, bold black TextViews that display only the day
 * number.
 */
package com.elranex.wecare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.wecare.bean.DayBean;

import java.util.List;

public class DayAdapter extends BaseAdapter{
	private List<DayBean> list;
	private Context context;
	public DayAdapter(List<DayBean> list,Context context){
		this.list=list;
		this.context=context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DayBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A TextView is created, with 5px padding, only when there is no view to recycle. Text and
		// styling are applied on every call, so recycled views pick up the new day.
		if(view==null){
			TextView textView = new TextView(context);
			textView.setPadding(5, 5, 5, 5);
			view=textView;
		}
		((TextView)view).setText(getItem(position).getDay()+"");
		((TextView)view).setGravity(Gravity.CENTER);
		((TextView)view).setTextColor(Color.BLACK);
		((TextView)view).setTypeface(Typeface.DEFAULT_BOLD);
		return view;
	}

}
