/*
 * Adapter for a single-choice list of strings, where each row shows its text and a check icon.
 * choise holds the marked position: only that row shows the icon, and -1 shows it on every row.
 */
package com.obrevio.hourskeeper.clients;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeepernew.R;

public class ListChoiseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String[] strArray;
	/**
	 * Starts at 0, so the first row is marked until setChoise is called.
	 */
	private int choise = 0;
	
	public ListChoiseAdapter(Context context, String[] array){
		this.context= context;
		inflater  = LayoutInflater.from(context);
		this.strArray = array;
	}
	
	/**
	 * Only stores the position; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setChoise(int position){
		this.choise = position;
	}
	
	@Override
	public int getCount() {
		
		return strArray.length;
	}

	@Override
	public Object getItem(int position) {
		
		return strArray[position];
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A row is inflated only when there is no recycled view to reuse; recycled rows keep their
		// child views in the ViewHolder tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.choise_child,
					null);
			holder.time_round = convertView.findViewById(R.id.time_round);
			holder.choise_iv = convertView.findViewById(R.id.choise_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.time_round.setText(strArray[position]);
		// Visibility is set on every call because a recycled row may still show a previous row's
		// state. INVISIBLE keeps the icon's space, so the text stays aligned across rows.
		if(choise == -1){
			holder.choise_iv.setVisibility(View.VISIBLE);
		}else{
			if(choise == position){
				holder.choise_iv.setVisibility(View.VISIBLE);
			}else{
				holder.choise_iv.setVisibility(View.INVISIBLE);
			}
		}
		
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView time_round;
		ImageView choise_iv;

	}

}
