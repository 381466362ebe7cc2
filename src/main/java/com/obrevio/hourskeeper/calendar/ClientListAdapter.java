/*
 * Lists clients by name and shows a check image on each row whose "uuid" appears in the chosen
 * list. Both setters copy the given lists into the adapter's own lists and do not notify the view,
 * so callers must call notifyDataSetChanged afterwards.
 */
package com.obrevio.hourskeeper.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeepernew.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Holds the uuids of chosen clients, which are matched against each row's "uuid" value.
	 */
	private List<String> choiseList;

	public ClientListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<>();
		choiseList = new ArrayList<>();
	}

	public void setAdapterData(List<Map<String, Object>> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	public void setChoise(List<String> choiseList) {
		this.choiseList.clear();
		this.choiseList.addAll(choiseList);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in; its child views are cached in
		// a ViewHolder tag, so reuse skips the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.choise_child, null);

			holder.time_round = convertView
					.findViewById(R.id.time_round);
			holder.choise_iv = convertView
					.findViewById(R.id.choise_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.time_round.setText(list.get(position).get("clientName").toString());
		String uuid = list.get(position).get("uuid").toString();
		if (choiseList.contains(uuid)) {
			holder.choise_iv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the image's space in the layout.
			holder.choise_iv.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView time_round;
		ImageView choise_iv;
	}
}
