/*
 * Builds the day grid for one month and shows it as a seven-column RecyclerView. onCreate takes
 * the month from the fragment arguments, or from the current time, and fills dateList with that
 * month's days. The days are padded with null cells so the first and last weeks line up with the
 * chosen first weekday. setEntriesData later sums worked minutes per cell into workedList, which
 * keeps the same indexes as dateList, and hands both lists to the adapter. A local broadcast
 * rebuilds the grid when the first-weekday setting changes, and tapping a dated cell broadcasts
 * that day.
 */
package com.obrevio.hourskeeper.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CalendarPagerFragment extends Fragment {
	
	private List<Calendar> dateList; 
	private List<Integer> workedList;
	private RecyclerViewAdapter adapter; 
	
	private int firstWeekday;
	private Context context;
	private Calendar presentMonth;
	private SharedPreferences sp;
	private LocalBroadcastManager manager;
	
	public static int dateListSize;//日期集合的个数

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity.getApplicationContext();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = Utils.getSharedPreferences(context);
		//每周第一天更改时重新刷新日历的数据
		IntentFilter filter = new IntentFilter();
		filter.addAction("change_firstdayofweek");
		manager = LocalBroadcastManager.getInstance(context);
		// Registered here and unregistered in onDestroy, so these two calls must stay paired.
		manager.registerReceiver(receiver, filter);
		Bundle b= getArguments();
        if(b!=null) {
        	// The argument Calendar is cloned because the grid rebuild moves presentMonth forward
        	// day by day and would otherwise change the object held in the arguments.
        	presentMonth = (Calendar) ((Calendar) b.getSerializable("calendar")).clone();
		}else {
			presentMonth = Utils.resetCalendar(System.currentTimeMillis());
		}
		refreshCalendarForChangedFirstWeekday();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_pager, null);
		RecyclerView recyclerview = view.findViewById(R.id.recyclerview);
		recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 7));
		adapter = new RecyclerViewAdapter(getActivity());
		adapter.setDateList(dateList);
		recyclerview.setAdapter(adapter);
		
        adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClickListener(View view, int position) {
				final Calendar date = dateList.get(position);
				// Padding cells are null, so only real dates send "calendar_select", carrying that
				// day's milliseconds.
				if (date != null) {
					Intent intent = new Intent();
					intent.setAction("calendar_select");
					intent.putExtra("selectDate", date.getTimeInMillis());					 
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}
		});
		
		return view;
	}


	/**
	 * 根据fisrstWeekday刷新本月日期
	 */
	private void refreshCalendarForChangedFirstWeekday() {
		// The preference defaults to 1 and is compared below directly with Calendar.DAY_OF_WEEK
		// numbers, where 1 is Sunday and 7 is Saturday.
		firstWeekday = sp.getInt("firstdayofweek", 1);
		
		presentMonth.set(Calendar.DAY_OF_MONTH, 1);//从1号计算/下一月和这月就不会有区别
		presentMonth.setFirstDayOfWeek(Entity.dayOfWeek[firstWeekday-1]);//设置每周开始的第一天
		int maxDate = presentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);//本月的天数
		
		Calendar firstDateCalendar = (Calendar) presentMonth.clone();//获取日历显示时第一天的日期
		Calendar presentCalendar = (Calendar) presentMonth.clone();
		int week = presentCalendar.get(Calendar.DAY_OF_WEEK);
		int maxDateOfPresentMonth = presentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);//本月的天数
		Calendar lastDateofMonth = (Calendar) presentCalendar.clone();
		lastDateofMonth.add(Calendar.DATE, maxDateOfPresentMonth-1);
		int lastWeek = lastDateofMonth.get(Calendar.DAY_OF_WEEK);
		int x = 1;
		// x is the number of blank cells before the 1st: how far the 1st lies after the first
		// weekday, wrapped into 0..6. For example, firstWeekday 1 with the 1st on a Wednesday (4)
		// gives x = 3, and firstWeekday 2 with the 1st on a Sunday (1) gives 7 - 1 = 6.
		if (firstWeekday>week) {
			x = firstWeekday - week;
			x = 7-x;
		}else {
			x = week - this.firstWeekday;
		}
		// Day 0 is the previous month's last day, so day -(x-1) is x days before the 1st; with x =
		// 0 it stays on the 1st.
		firstDateCalendar.set(Calendar.DAY_OF_MONTH, -(x-1));
		Log.e("Tag", "\u4f60\u4f60--------4 lastMonthCalendar:"+firstDateCalendar.getTime());
		int firstDay = firstDateCalendar.get(Calendar.DATE);
		Log.e("Tag", "firstWeekday-----------1111111"+firstDateCalendar.getTime()+" firstDay:"+firstDay);
		int maxday = firstDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);//显示日子
		Calendar nextDateofMonth = (Calendar) presentMonth.clone();
		// Moves to the month's last week and then to the weekday just before the first weekday,
		// which is the grid's last cell; if that cell is in the next month, nextDay is a small day
		// number.
		nextDateofMonth.set(Calendar.WEEK_OF_MONTH, nextDateofMonth.getActualMaximum(Calendar.WEEK_OF_MONTH));
		nextDateofMonth.set(Calendar.DAY_OF_WEEK, (firstWeekday==1?Entity.dayOfWeek[6]:Entity.dayOfWeek[firstWeekday-2]));
		int nextDay = nextDateofMonth.get(Calendar.DAY_OF_MONTH);
		Log.e("Tag", "firstWeekday-----------2222222"+nextDateofMonth.getTime());
		
		workedList = new ArrayList<Integer>();
		dateList = new ArrayList<Calendar>();
		
		// firstDay is 1 only when x = 0. Otherwise the loop adds exactly x nulls; for example,
		// days 29..31 give 3.
		if (firstDay>1) {//在第一天不是1号的时候才执行
			for (int i = firstDay; i <= maxday; i++) {
				dateList.add(null);
				Log.e("Tag", "\u4f60\u662f\u8c01--\u524d");
			}
		}
		
		for (int i = 1; i <= maxDateOfPresentMonth; i++) {//本月在日历显示的日期
			final Calendar day = (Calendar) presentMonth.clone();
			dateList.add(day);
			// This loop advances presentMonth itself, so afterwards it points at the 1st of the
			// following month.
			presentMonth.add(Calendar.DATE, 1);
			Log.e("Tag", "\u4f60\u662f\u8c01--"+day.getTime());
		}
		
		// When nextDay is below the month length, the last cell lies in the next month, so nextDay
		// nulls complete the final week. Otherwise the month ends on the last cell and nothing is
		// added.
		if (nextDay<maxDateOfPresentMonth) {
			nextDateofMonth.set(Calendar.DAY_OF_MONTH, 1);
			for (int i = 1; i <= nextDay; i++) {
				dateList.add(null);
				Log.e("Tag", "\u4f60\u662f\u8c01--\u540e");
			}
		}
		
	}

	/**
	 * 将数据库查询的所有记录的时间对比找到本月在日历上显示的日期相同的记录并统计时长
	 * @param list
	 */
	public void setEntriesData(List<Map<String, Object>> list, long date) {
		workedList.clear();
		
		int temp;//临时保存相同的时长
		//循环日历上显示的日期
		for (Calendar entity : dateList) {
			if (entity != null) {
				Calendar calendar = (Calendar) entity.clone();
				long minStartTime = calendar.getTimeInMillis();
				calendar.add(Calendar.DATE, 1);
				long maxStartTime = calendar.getTimeInMillis();
				temp = 0;
				for (Map<String, Object> map : list) {
					long startTime = Long.parseLong(map.get("startTime").toString());
					// An entry counts for a day when its start lies from that day's start up to,
					// but not including, the next day's start. "worked" is "hours:minutes", so
					// "2:30" adds 150 minutes.
					if (startTime>=minStartTime&&startTime<maxStartTime) {
						
						String str_time = map.get("worked").toString();
						int hour = Integer.parseInt(str_time.split(":")[0]);
						int minutes = Integer.parseInt(str_time.split(":")[1]);
						temp = temp +(hour*60+minutes);
					}
				}
				workedList.add(temp);
			}else {
				workedList.add(0);
			}
		}
		adapter.setSelectData(Utils.resetCalendar(date));
		adapter.setAdapterData(workedList);
		adapter.notifyDataSetChanged();
	}
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("change_firstdayofweek")) {//第一天修改了
				// Undoes the month advance left by the previous rebuild, so the same month is
				// rebuilt with the new first weekday.
				presentMonth.add(Calendar.MONTH, -1);
				refreshCalendarForChangedFirstWeekday();
				adapter.setDateList(dateList);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 获取fragment
	 * @param position
	 * @return
	 */
	public static Fragment getFragment(int position) {
		//以当前月份为基准向前向后走
		Calendar calendar = Utils.resetCalendar(System.currentTimeMillis());
		// For example, position 4998 is two months back and is pinned to its 1st; only position
		// 5000 keeps today's day of month in the argument.
		calendar.add(Calendar.MONTH, position-5000);
		if (position!=5000) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		CalendarPagerFragment fragment = new CalendarPagerFragment();
		Bundle b = new Bundle();
		b.putSerializable("calendar", calendar);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.unregisterReceiver(receiver);
	}
	
}
