/*
 * Shows one row per time entry: client name, worked time, paid amount with a currency sign, a paid
 * icon, and up to two overtime lines, DOT for daily and WOT for weekly, each with an amount. Row
 * height follows how many overtime lines are visible: 46 dp for none, 59 dp for one and 72 dp for
 * both. setAdapterData copies the list but does not notify the view. The currency sign is read
 * from static fields in Entity each time a row is drawn.
 */
package com.obrevio.hourskeeper.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntriesListAdapter extends BaseAdapter {
	
	/**
	 * Each map must hold every key read in getView, since each value is read through toString.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;
	private Context context;

	public EntriesListAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = new ArrayList<Map<String, Object>>();
	}
	
	public void setAdapterData(List<Map<String, Object>> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are recycled, so every branch below sets visibility for all four overtime views;
		// otherwise a row could keep the state of an earlier row.
		if (convertView==null) {
			convertView = layoutInflater.inflate(R.layout.calendar_list_child, null);
			holder = new ViewHolder();
			holder.client_name = convertView.findViewById(R.id.client_name);
			holder.worked_tv = convertView.findViewById(R.id.worked_tv);
			holder.paid_tv = convertView.findViewById(R.id.paid_tv);
			holder.dot = convertView.findViewById(R.id.dot);
			holder.wot = convertView.findViewById(R.id.wot);
			holder.dot_paid = convertView.findViewById(R.id.dot_paid);
			holder.wot_paid = convertView.findViewById(R.id.wot_paid);
			holder.item_re = convertView.findViewById(R.id.item_re);
			holder.ispaid_iv = convertView.findViewById(R.id.ispaid_iv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//列表时长样式
		String clientName = list.get(position).get("clientName").toString();
		holder.client_name.setText(clientName);
		String overTime = list.get(position).get("overTime").toString();
		// totalOvertime is parsed as an integer and decides whether the overtime lines are
		// considered at all.
		int total = Integer.parseInt(list.get(position).get("totalOvertime").toString());
		String daily = list.get(position).get("dailyOvertime").toString();
		String weekly = list.get(position).get("weeklyOvertime").toString();
		String dot_paid = list.get(position).get("dot_paid").toString();
		String wot_paid = list.get(position).get("wot_paid").toString();
		
		dot_paid = Utils.myFormat(dot_paid);
		wot_paid = Utils.myFormat(wot_paid);
		// These are the row's own params, changed in place and then set back so the new height
		// takes effect.
		ViewGroup.LayoutParams layoutParams = holder.item_re.getLayoutParams();//取控件item_re当前的布局参数
		if (total>0) {//有加班时间
			boolean dailyIsNotZero = true;
			boolean weeklyIsNotZero = true;
			// A value counts as zero only when it is exactly "0:00"; any other text, such as
			// "00:00", counts as nonzero.
			dailyIsNotZero = daily!=null&&!daily.equals("0:00");
			weeklyIsNotZero = weekly!=null&&!weekly.equals("0:00");
			if (dailyIsNotZero&&weeklyIsNotZero) {//日超和周超都不为0
				layoutParams.height = Utils.dip2px(context,72);// 控件的高强制设成72dp
				holder.item_re.setLayoutParams(layoutParams);// 使设置好的布局参数应用到控件item_re
				holder.wot.setVisibility(View.VISIBLE);
				holder.dot.setVisibility(View.VISIBLE);
				holder.dot_paid.setVisibility(View.VISIBLE);
				holder.wot_paid.setVisibility(View.VISIBLE);
				// "H:MM" becomes "Hh MMm"; for example, "1:05" shows as "DOT: 1h 05m".
				holder.dot.setText("DOT: "+daily.replace(":", "h ")+"m");
				holder.wot.setText("WOT: "+weekly.replace(":", "h ")+"m");
				
				holder.dot_paid.setText(Utils.mySmallSpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex]+dot_paid), TextView.BufferType.SPANNABLE);
				holder.wot_paid.setText(Utils.mySmallSpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex]+wot_paid), TextView.BufferType.SPANNABLE);
				
			}else if (!dailyIsNotZero&&weeklyIsNotZero) {
				layoutParams.height = Utils.dip2px(context,59);
				holder.item_re.setLayoutParams(layoutParams);
				holder.dot.setText("DOT: 0h "+"00m");
				holder.dot.setVisibility(View.GONE);
				holder.dot_paid.setVisibility(View.GONE);
				holder.wot.setText("WOT: "+weekly.replace(":", "h ")+"m");
				holder.wot_paid.setText(Utils.mySmallSpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex]+wot_paid), TextView.BufferType.SPANNABLE);
				holder.wot.setVisibility(View.VISIBLE);
				holder.wot_paid.setVisibility(View.VISIBLE);
				
			}else if (dailyIsNotZero&&!weeklyIsNotZero) {
				
				layoutParams.height = Utils.dip2px(context,59);
				holder.item_re.setLayoutParams(layoutParams);
				
				holder.dot.setText("DOT: "+daily.replace(":", "h ")+"m");
				holder.dot_paid.setText(Utils.mySmallSpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex]+dot_paid), TextView.BufferType.SPANNABLE);
				holder.dot.setVisibility(View.VISIBLE);
				holder.dot_paid.setVisibility(View.VISIBLE);
				holder.wot.setText("WOT: 0h "+"00m");
				holder.wot.setVisibility(View.GONE);
				holder.wot_paid.setVisibility(View.GONE);
				
			}else {
				layoutParams.height = Utils.dip2px(context,46);
				holder.item_re.setLayoutParams(layoutParams);
				
				holder.dot.setText("DOT: 0h "+"00m");
				holder.wot.setText("WOT: 0h "+"00m");
				holder.dot.setVisibility(View.GONE);
				holder.wot.setVisibility(View.GONE);
				holder.dot_paid.setVisibility(View.GONE);
				holder.wot_paid.setVisibility(View.GONE);
				
			}
		}else {//无加班时间
			layoutParams.height = Utils.dip2px(context,46);
			holder.item_re.setLayoutParams(layoutParams);
			holder.dot.setVisibility(View.GONE);
			holder.wot.setVisibility(View.GONE);
			holder.dot_paid.setVisibility(View.GONE);
			holder.wot_paid.setVisibility(View.GONE);
		}
		//合计时间显示小时分钟
		String str_time = list.get(position).get("worked").toString();
		// Uses the same conversion; for example, "8:30" shows as "8h 30m".
		holder.worked_tv.setText(str_time.replace(":", "h ")+"m");
		//列表钱样式
		String paidStr = list.get(position).get("paid").toString();
		// The main amount uses mySpannableString, while the overtime amounts above use
		// mySmallSpannableString.
		holder.paid_tv.setText(Utils.mySpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex]+Utils.myFormat(paidStr)), TextView.BufferType.SPANNABLE);
		int isPaidState = Integer.parseInt(list.get(position).get("isPaid").toString());
		// Only the value 1 shows the paid icon; any other integer hides it.
		if (isPaidState==1) {//已付
			holder.ispaid_iv.setVisibility(View.VISIBLE);
		}else {
			holder.ispaid_iv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views and is stored as the row view's tag.
	 */
	class ViewHolder{
		TextView client_name;//客户名
		TextView worked_tv;//时间
		TextView overtime_tv;//加班时间
		TextView paid_tv;//钱
		RelativeLayout item_re;
		TextView dot;
		TextView wot;
		TextView dot_paid;
		TextView wot_paid;
		ImageView ispaid_iv;
	}

}
