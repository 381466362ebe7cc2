/*
 * Builds each report row from the maps and totals passed to setAdapterDate, using setType to
 * decide whether a row shows minutes worked or pay. getView works out the row's percentage at draw
 * time from the stored total. Until setAdapterDate is called, the list is empty and both totals
 * are zero.
 */
package com.obrevio.hourskeeper.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeeper.tool.Entity;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row per client of the report: the colour of its pie slice, the name, its share of the total
 * and its worked time (type 1) or pay (any other type). Position i is dataList index i, so the
 * colour matches slice i of the chart.
 */
public class ReportsAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Defaults to 1, so rows show worked time until setType picks pay.
	 */
	private int type = 1;
	/**
	 * Same unit as each row's "worked" value, which getView treats as minutes.
	 */
	private int totalWorked = 0;
	private double totalPaid = 0;
	private DecimalFormat decimalFormat;
	private DecimalFormat pcFormat;

	public ReportsAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = new ArrayList<Map<String, Object>>();
		// "00" pads minutes to two digits; pcFormat always gives two decimals.
		decimalFormat = new DecimalFormat("00");
		pcFormat = new DecimalFormat("0.00");
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Copies the entries into this adapter's own list, replacing any older rows. The list view is
	 * not told of the change here.
	 */
	public void setAdapterDate(List<Map<String, Object>> list, int totalWorked, double totalPaid) {
		this.list.clear();
		this.list.addAll(list);
		this.totalWorked = totalWorked;
		this.totalPaid = totalPaid;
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
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.report_list_child, null);
			holder = new ViewHolder();
			holder.color_category = convertView.findViewById(R.id.color_category);
			holder.client_name = convertView.findViewById(R.id.client_name);
			holder.pc_tv = convertView.findViewById(R.id.pc_tv);
			holder.data_tv = convertView.findViewById(R.id.data_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// The modulo wraps the colours, so position chartColor.length reuses colour 0.
		holder.color_category.setBackgroundColor(Entity.chartColor[position % Entity.chartColor.length]);
		holder.client_name.setText(map.get("clientName").toString());
		// Stays 0 when the total is 0, which avoids a division by zero. For example, 30 minutes of
		// a 120-minute total gives 25.00%.
		double share = 0;
		if (type == 1) {
			// Parsed from its string form, so the map may hold an Integer or a String.
			int worked = Integer.parseInt(map.get("worked").toString());
			if (totalWorked > 0) {
				share = worked * 100.0 / totalWorked;
			}
			// Minutes as hours and zero-padded minutes, e.g. 135 gives "2h 15m", as the footer.
			holder.data_tv.setText(worked / 60 + "h " + decimalFormat.format(worked % 60) + "m");
		} else {
			// A missing "paid" key throws here, and so does a missing "clientName" above.
			double paid = Double.parseDouble(map.get("paid").toString());
			if (totalPaid > 0) {
				share = paid * 100 / totalPaid;
			}
			// The sign comes from the global Entity.currencyIndex, not from the row.
			holder.data_tv.setText(Utils.mySpannableString(context, Entity.CURRENCY_SIGN[Entity.currencyIndex] + Utils.myFormat("" + paid)), TextView.BufferType.SPANNABLE);
		}
		holder.pc_tv.setText(pcFormat.format(share) + "%");
		return convertView;
	}

	class ViewHolder {
		ImageView color_category;
		TextView client_name;
		TextView pc_tv;
		TextView data_tv;
	}
}
