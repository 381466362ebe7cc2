/*
 * Builds a per-client report of worked minutes or paid amounts for one period, shown as a pie
 * chart and a list with a total footer row. The period is derived from presentDate and
 * MyApplication.reportDateCheck: 1 is a week, 2 a month, 3 a quarter, 4 a year, and 5 a custom
 * range held in MyApplication. refreshData sums each client's entries on a single-thread executor,
 * sorts them, and posts the result to the main-thread handler, which rebuilds the chart series,
 * the totals and the adapter. The arrow buttons, lifecycle callbacks and listener callbacks
 * recompute the period and start a new load.
 */
package com.obrevio.hourskeeper.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrevio.hourskeeper.Interface.OnAdReportListInterface;
import com.obrevio.hourskeeper.Interface.OnDataSyncListener;
import com.obrevio.hourskeeper.Interface.OnReportDateCheckListener;
import com.obrevio.hourskeeper.Interface.OnReportTypeCheckListener;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.ClientsDao;
import com.obrevio.hourskeeper.db.EntryDao;
import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ReportsFragment extends Fragment implements View.OnClickListener, OnReportTypeCheckListener,
		OnReportDateCheckListener, OnDataSyncListener, OnAdReportListInterface {
	private Context context;
	private SharedPreferences sp;
	private ListView listview;
	private RelativeLayout chart_view;
	private TextView date_tv;
	private ImageView left_iv;
	private ImageView right_iv;
	private ImageView color_category;
	private TextView total_tv;
	private TextView pc_tv;
	private TextView data_tv;
	private View line;

	/**
	 * An instant inside the displayed period; the period itself is recomputed from it on every
	 * refresh.
	 */
	private long presentDate;
	/**
	 * For periods 1 to 4, beginTime is the first midnight-aligned start of the period and endTime
	 * is the start of the following period; both go to EntryDao and to EntryListActivity.
	 */
	private long beginTime;
	private long endTime;
	// 运算出worked时间的总数
	private int totalWorked = 0;
	/**
	 * Sum of the paid values, rebuilt from zero by the handler on every message.
	 */
	private double totalPaid = 0;

	/**
	 * Replaced by each background load; each map is read for its "uuid" and "clientName" keys.
	 */
	private List<Map<String, Object>> clientList;
	/**
	 * Rows shown by the chart and adapter, each with clientUuid, clientName, worked (an int count
	 * of minutes) and paid (a double); it is changed only on the main thread.
	 */
	private ArrayList<Map<String, Object>> dataList;
	private ReportsAdapter adapter;

	// 分钟数格式化
	private DecimalFormat decimalFormat;
	/**
	 * Used until onResume replaces it with the sign at Entity.currencyIndex.
	 */
	private String currency = Entity.CURRENCY_SIGN[148];

	/* 图表需要使用的三个对象 */
	private DefaultRenderer renderer;
	private CategorySeries series;
	private GraphicalView graphicalView;

	/**
	 * False until the first onResume, which is skipped because onCreateView has just loaded the
	 * same data.
	 */
	private Boolean isResum = false;

	private LinearLayout.LayoutParams layoutParams;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// sp supplies the "firstdayofweek" setting read when the week bounds are computed.
		sp = Utils.getSharedPreferences(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		currency = Entity.CURRENCY_SIGN[Entity.currencyIndex];
		// Later resumes recompute the period and reload, since entries or settings may have
		// changed while the fragment was away.
		if (isResum) {
			refreshDate(presentDate);
			refreshData();
		} else {
			isResum = true;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again through hide/show, the period and data are recomputed.
		if (!hidden) {
			refreshDate(presentDate);
			refreshData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pads minutes to two digits: 5 is shown as "05".
		decimalFormat = new DecimalFormat("00");// 不足两位时补0
		presentDate = System.currentTimeMillis();
		clientList = new ArrayList<Map<String, Object>>();
		dataList = new ArrayList<Map<String, Object>>();
		series = new CategorySeries("title");
		renderer = new DefaultRenderer();
		renderer.setZoomButtonsVisible(false);
		renderer.setStartAngle(0);
		// Labels and legend are turned off; client names appear only in the list below the chart.
		renderer.setLabelsTextSize(0);
		renderer.setLegendTextSize(0);
		renderer.setInScroll(false);
		renderer.setShowLegend(false);
		renderer.setShowLabels(false);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false);
		// Width is in pixels: at 500 or more the pie is scaled by 1.1, on narrower screens by 1.3.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		if(width>=500){
			renderer.setScale((float) 1.1);
		}else{
			renderer.setScale((float) 1.3);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_layout, null);
		chart_view = view.findViewById(R.id.chart_view);
		// A new view has an empty chart container, so the next refresh builds its chart view.
		graphicalView = null;
		left_iv = view.findViewById(R.id.left_iv);
		right_iv = view.findViewById(R.id.right_iv);
		date_tv = view.findViewById(R.id.date_tv);
		listview = view.findViewById(R.id.listview);
		// This also starts a load, but its message is handled only after onCreateView returns on
		// the main thread, so the adapter and footer views created below exist by then.
		refreshDate(presentDate);
		adapter = new ReportsAdapter(context);
		// The footer reuses the row layout to show totals, with the color swatch and divider
		// hidden and the share fixed at 100%.
		View footerView = inflater.inflate(R.layout.report_list_child, null);
		color_category = footerView.findViewById(R.id.color_category);
		line = footerView.findViewById(R.id.line);
		total_tv = footerView.findViewById(R.id.client_name);
		pc_tv = footerView.findViewById(R.id.pc_tv);
		data_tv = footerView.findViewById(R.id.data_tv);
		color_category.setVisibility(View.INVISIBLE);
		line.setVisibility(View.INVISIBLE);
		total_tv.setText("Total");
		pc_tv.setText("100.00%");
		listview.addFooterView(footerView);
		listview.setDividerHeight(0);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer sits at position dataList.size(), so a click on it opens nothing.
				if (position >= dataList.size()) {
					return;
				}
				String clientName = dataList.get(position).get("clientName").toString();
				String uuid = dataList.get(position).get("clientUuid").toString();

				// The bundle passes the client and the current period bounds, so the entry list
				// covers the same range as the report.
				Bundle dataBundle = new Bundle();

				dataBundle.putString("uuid", uuid);

				dataBundle.putString("clientName", clientName);

				dataBundle.putLong("beginTime", beginTime);

				dataBundle.putLong("endTime", endTime);

				Intent intent = new Intent();

				intent.putExtra("report_entry_data", dataBundle);

				intent.setClass(context, EntryListActivity.class);

				startActivity(intent);
			}
		});
		right_iv.setOnClickListener(this);
		left_iv.setOnClickListener(this);
		// A custom range has no fixed length to step by, so the arrows are hidden for it.
		if (MyApplication.reportDateCheck == 5) {
			left_iv.setVisibility(View.INVISIBLE);
			right_iv.setVisibility(View.INVISIBLE);
		} else {
			left_iv.setVisibility(View.VISIBLE);
			right_iv.setVisibility(View.VISIBLE);
		}
		refreshData();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each arrow moves presentDate by one period length, and refreshDate then aligns it to the
		// period start. Example: in month mode, moving from January 31 by one month gives the last
		// day of February by Calendar clamping, which still falls in February. For a custom range
		// (5), presentDate is left unchanged.
		Calendar calendar = Calendar.getInstance();
		switch (v.getId()) {
		case R.id.right_iv:
			calendar.setTimeInMillis(presentDate);
			switch (MyApplication.reportDateCheck) {
			case 1:
				calendar.add(Calendar.DATE, 7);
				break;
			case 2:
				calendar.add(Calendar.MONTH, 1);
				break;
			case 3:
				calendar.add(Calendar.MONTH, 3);
				break;
			case 4:
				calendar.add(Calendar.YEAR, 1);
				break;
			default:
				break;
			}
			presentDate = calendar.getTimeInMillis();
			refreshDate(presentDate);
			break;
		case R.id.left_iv:
			calendar.setTimeInMillis(presentDate);
			switch (MyApplication.reportDateCheck) {
			case 1:
				calendar.add(Calendar.DATE, -7);
				break;
			case 2:
				calendar.add(Calendar.MONTH, -1);
				break;
			case 3:
				calendar.add(Calendar.MONTH, -3);
				break;
			case 4:
				calendar.add(Calendar.YEAR, -1);
				break;
			default:
				break;
			}
			presentDate = calendar.getTimeInMillis();
			refreshDate(presentDate);
			break;
		default:
			break;
		}
		// Runs for every click, including views that are neither arrow.
		refreshData();
	}

	public void refreshDate(long presentDate) {
		// Compared with Calendar.DAY_OF_WEEK, so it uses the same 1 to 7 scale; the default is 1,
		// Calendar.SUNDAY.
		int firstDayOfWeek = sp.getInt("firstdayofweek", 1);
		int dayOfWeek = 7;
		Calendar calendar = Utils.resetCalendar(presentDate);
		switch (MyApplication.reportDateCheck) {
		case 1:
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// Steps back to the most recent first day of the week. With Monday (2) as the first
			// day, a Wednesday (4) moves back 2 days; a Sunday (1) gives 2 - 1 - 7 = -6, the
			// Monday before.
			if (firstDayOfWeek <= dayOfWeek) {
				calendar.add(Calendar.DATE, firstDayOfWeek - dayOfWeek);
			} else {
				calendar.add(Calendar.DATE, firstDayOfWeek - dayOfWeek - 7);
			}

			beginTime = calendar.getTimeInMillis();
			// endTime is the first day of the next week, not the last day of this one.
			calendar.add(Calendar.DATE, 7);
			endTime = calendar.getTimeInMillis();
			break;
		case 2:
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			beginTime = calendar.getTimeInMillis();
			calendar.add(Calendar.MONTH, 1);
			endTime = calendar.getTimeInMillis();
			break;
		case 3:
			// Integer division gives the first month of the quarter: May (4) becomes 4 / 3 * 3 =
			// 3, April.
			int curQuaterBeginMonth = calendar.get(Calendar.MONTH) / 3 * 3;
			calendar.set(Calendar.MONTH, curQuaterBeginMonth);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			beginTime = calendar.getTimeInMillis();
			calendar.add(Calendar.MONTH, 3);
			endTime = calendar.getTimeInMillis();
			break;
		case 4:
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			beginTime = calendar.getTimeInMillis();
			calendar.add(Calendar.YEAR, 1);
			endTime = calendar.getTimeInMillis();
			break;
		// The custom range labels both ends with reportDate2 and returns early, skipping the
		// shared label code below.
		case 5:
			beginTime = MyApplication.REPORT_CUSTOM_beginTime;
			endTime = MyApplication.REPORT_CUSTOM_endTime;
			String beginText = Utils.reportDate2(beginTime);
			String endText = Utils.reportDate2(endTime);
			date_tv.setText(beginText + " - " + endText);
			refreshData();
			return;
		default:
			break;
		}
		// The calendar now sits at endTime, the start of the next period, so it steps back one day
		// to label the last day shown. In month mode for March, April 1 becomes March 31.
		if (MyApplication.reportDateCheck != 5) {
			String beginText = Utils.reportDate1(beginTime);
			calendar.add(Calendar.DATE, -1);
			String endText = Utils.reportDate2(calendar.getTimeInMillis());
			date_tv.setText(beginText + " - " + endText);
			refreshData();
		}
	}

	/**
	 * Runs on the single-thread executor, so refreshes run one at a time in the order they were
	 * requested. The result is handed to the handler in message -1, which alone changes dataList.
	 */
	public void refreshData() {
		myThread.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Map<String, Object>> itemListWithData = new ArrayList<Map<String, Object>>();
				// The client list is read again on each load, so newly added clients appear.
				clientList = ClientsDao.getSimpleDataOfAllClient(context, MyApplication.userId);
				int clientCount = clientList.size();
				if (clientCount > 0) {
					// 循环查找全部符合条件的对象 并算出 worked 和 paid 的总和
					for (int i = 0; i < clientCount; i++) {
						String clientUuId = clientList.get(i).get("uuid").toString();
						String clientName = clientList.get(i).get("clientName").toString();
						List<Map<String, Object>> entryList = EntryDao.getEntryWithPaidDuringTime(context, clientUuId,
								beginTime, endTime);
						// Clients with no entries in the period are left out of the report and the
						// chart.
						if (entryList.size() > 0) {
							// 该客户在规定的时间内有记录时才放入列表

							Map<String, Object> itemWithData = new HashMap<String, Object>();
							int workedTotal = 0;
							double paidTotal = 0.00;
							// 统计单个用户,在规定的时间内, 所有的收益记录
							for (Map<String, Object> item : entryList) {
								// "worked" is text in the form hours:minutes, converted to
								// minutes: "2:30" gives 2 * 60 + 30 = 150. A value that does not
								// parse throws out of this task, so no message is posted for this
								// refresh.
								String workedString = item.get("worked").toString();
								double paid = Double.parseDouble(item.get("paid").toString());
								// 计算出总工作时间
								workedTotal += Integer.parseInt(workedString.split(":")[0]) * 60
										+ Integer.parseInt(workedString.split(":")[1]);
								// 统计收益总数
								paidTotal += paid;
							}
							itemWithData.put("clientUuid", clientUuId);
							itemWithData.put("clientName", clientName);
							itemWithData.put("worked", workedTotal);
							itemWithData.put("paid", paidTotal);
							itemListWithData.add(itemWithData);
						}
					}
					// 对其通过不同的条件进行排序
					reOrderList(itemListWithData);
				}
				// Posted even when the list is empty, so the handler can show the empty chart.
				handler.obtainMessage(-1, itemListWithData).sendToTarget();
			}
		});
	}

	// 对dateList中的数据进行排序, 如果是paid收益模式, 则按照paid的数据从大到小排列
	// 如果是worked类型, 则按worked的数据从大到小来排
	private void reOrderList(List<Map<String, Object>> itemListWithData) {
		// Type 1 sorts by worked minutes and any other type by paid amount, largest first.
		// Collections.sort is stable, so ties keep the client list order.
		if (MyApplication.reportTypeCheck == 1) {
			Collections.sort(itemListWithData, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					String worked1 = o1.get("worked").toString();
					String worked2 = o2.get("worked").toString();
					// worked is stored as an Integer, so it round-trips through toString and is
					// then parsed again.
					int result1 = Integer.parseInt(worked1);
					int result2 = Integer.parseInt(worked2);
					if (result1 > result2)
						return -1;
					if (result1 < result2)
						return 1;
					return 0; // 相同为0
				}
			});
		} else {
			Collections.sort(itemListWithData, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					String paid1 = o1.get("paid").toString();
					String paid2 = o2.get("paid").toString();
					double result1 = Double.parseDouble(paid1);
					double result2 = Double.parseDouble(paid2);
					if (result1 > result2)
						return -1;
					if (result1 < result2)
						return 1;
					return 0; // 相同为0
				}
			});
		}
	}

	// 加载线程
	ExecutorService myThread = Executors.newSingleThreadExecutor();
	/**
	 * Rebuilds the chart series, the totals and the adapter from dataList, after taking a loaded
	 * list from msg.obj if there is one. Totals are reset first, so repeated messages do not add
	 * up.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// sendEmptyMessage leaves obj null; the current dataList is then redrawn as it stands,
			// for example after the sort type changes.
			if (msg.obj != null) {
				dataList.clear();
				dataList.addAll((ArrayList<Map<String, Object>>) msg.obj);
			}

			renderer.removeAllRenderers();
			series.clear();
			totalWorked = 0;
			totalPaid = 0;
			// With no rows, a single slice of value 1 in the default color keeps the pie from
			// being blank.
			if (dataList.size() <= 0) {
				SimpleSeriesRenderer r = new SimpleSeriesRenderer();
				r.setColor(context.getResources().getColor(R.color.chart_default_color));
				renderer.addSeriesRenderer(r);
				series.add("", 1);// 默认的颜色
			} else {
				for (int index = 0; index < dataList.size(); index++) {
					String titleOfName = dataList.get(index).get("clientName").toString();
					SimpleSeriesRenderer r = new SimpleSeriesRenderer();
					// Colors cycle with the row index, so rows that are a multiple of
					// chartColor.length apart share a color.
					r.setColor(Entity.chartColor[index % Entity.chartColor.length]);
					renderer.addSeriesRenderer(r);
					int entityCount = 1;
					if (MyApplication.reportTypeCheck == 1) {
						if (dataList.size() != 0) {
							entityCount = Integer.parseInt(dataList.get(index).get("worked").toString());
						}
						series.add(titleOfName, entityCount);
						totalWorked += entityCount;
					} else if (MyApplication.reportTypeCheck == 2) {

						double valueOfaxisY = Double.parseDouble(dataList.get(index).get("paid").toString());
						series.add(titleOfName, valueOfaxisY);
						totalPaid += valueOfaxisY;
					}
				}
			}
			if (MyApplication.reportTypeCheck == 1) {
				// Minutes are shown as hours and padded minutes: 150 becomes "2h 30m" and 65
				// becomes "1h 05m".
				data_tv.setText(totalWorked / 60 + "h " + decimalFormat.format(totalWorked % 60) + "m");
			} else {
				data_tv.setText(Utils.mySpannableString(context, currency + Utils.myFormat("" + totalPaid)), TextView.BufferType.SPANNABLE);
			}
			adapter.setType(MyApplication.reportTypeCheck);
			// The adapter gets both totals along with the list.
			adapter.setAdapterDate(dataList, totalWorked, totalPaid);
			adapter.notifyDataSetChanged();
			// The chart view is created once per fragment view. Later refreshes change the same
			// series and renderer in place and repaint.
			if (graphicalView == null) {
				graphicalView = ChartFactory.getPieChartView(context, series, renderer);
				chart_view.addView(graphicalView);
			} else {
				graphicalView.repaint();
			}
		}
	};

	@Override
	public void onReportTypeCheckListener() {
		reOrderList(dataList);
		handler.sendEmptyMessage(-1);
	}

	@Override
	public void onReportDateCheckListener() {
		int firstDayOfWeek = sp.getInt("firstdayofweek", 1);
		int dayOfWeek = 7;
		Calendar calendar = Utils.resetCalendar(presentDate);
		switch (MyApplication.reportDateCheck) {
		case 1:
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			if (firstDayOfWeek <= dayOfWeek) {
				calendar.add(Calendar.DATE, firstDayOfWeek - dayOfWeek);
			} else {
				calendar.add(Calendar.DATE, firstDayOfWeek - dayOfWeek - 7);
			}

			beginTime = calendar.getTimeInMillis();
			calendar.add(Calendar.DATE, 7);
			endTime = calendar.getTimeInMillis();
			break;
		case 2:
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			beginTime = calendar.getTimeInMillis();
			calendar.add(Calendar.MONTH, 1);
			endTime = calendar.getTimeInMillis();
			break;
		case 3:
			int curQuaterBeginMonth = calendar.get(Calendar.MONTH) / 3 * 3;
			calendar.set(Calendar.MONTH, curQuaterBeginMonth);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			beginTime = calendar.getTimeInMillis();
			calendar.add(Calendar.MONTH, 3);
			endTime = calendar.getTimeInMillis();
			break;
		case 4:
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			beginTime = calendar.getTimeInMillis();
			calendar.add(Calendar.YEAR, 1);
			endTime = calendar.getTimeInMillis();
			break;
		case 5:
			beginTime = MyApplication.REPORT_CUSTOM_beginTime;
			endTime = MyApplication.REPORT_CUSTOM_endTime;
			String beginText = Utils.reportDate2(beginTime);
			String endText = Utils.reportDate2(endTime);
			date_tv.setText(beginText + " - " + endText);
			left_iv.setVisibility(View.INVISIBLE);
			right_iv.setVisibility(View.INVISIBLE);
			refreshData();
			return;
		default:
			break;
		}
		if (MyApplication.reportDateCheck != 5) {
			left_iv.setVisibility(View.VISIBLE);
			right_iv.setVisibility(View.VISIBLE);
			String beginText = Utils.reportDate1(beginTime);
			calendar.add(Calendar.DATE, -1);
			String endText = Utils.reportDate2(calendar.getTimeInMillis());
			date_tv.setText(beginText + " - " + endText);
			refreshData();
		}
	}

	@Override
	public void onDataSyncListener() {
		// A sync may have changed entries or clients, so the current period is reloaded.
		refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loads already queued still run, and the executor takes no new tasks.
		myThread.shutdown();
	}

	@Override
	public void changeList(int bottomAd) {
		if(bottomAd == 1){
			layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, MyApplication.layoutAdH);
			listview.setLayoutParams(layoutParams);
		}else {
			layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			listview.setLayoutParams(layoutParams);
		}
	}

}
