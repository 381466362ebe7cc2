/*
 * Shows one page of the start pager, chosen by the "position" argument. onCreate also restyles the
 * host activity's window: it gives the status bar a fixed opaque colour and lets the content root
 * fit system windows. onCreateView inflates one layout and switches between a first-page block and
 * a shared image-and-caption block that is filled according to position.
 */
package com.obrevio.hourskeeper.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.obrevio.hourskeepernew.R;

public class StartPictureFragment extends Fragment {
	private int position;
	private LinearLayout page_first;
	private RelativeLayout page_next;
	private ImageView big_iv ;
	private TextView big_tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Without arguments or without this key, position stays 0 and the first page is shown.
			position = arguments.getInt("position");

		}
		// These window changes apply to the whole host activity and run again for each page
		// instance created.
		Window window = getActivity().getWindow();
		// 去掉透明状态栏
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The status bar colour takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
		// the translucent flag cleared.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.status_bar_bule));//设置自己想要的背景色
		// 让内容根视图适配系统窗口
		ViewGroup contentFrameLayout = getActivity().findViewById(android.R.id.content);
		// The content frame may have no child yet, hence the null check.
		View parentView = contentFrameLayout.getChildAt(0);
		if (parentView != null ) {
			ViewCompat.setFitsSystemWindows(parentView, true);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.start_imageview_layout, null);
		page_first = view.findViewById(R.id.page_first);
		page_next = view.findViewById(R.id.page_next);
		big_iv = view.findViewById(R.id.big_iv);
		big_tv = view.findViewById(R.id.big_tv);
		// Position 0 shows the first-page block and 1 the sync page; any other value, including a
		// negative one, falls through to the subscriptions page.
		if (position==0){
			page_first.setVisibility(View.VISIBLE);
			page_next.setVisibility(View.GONE);

		}else if (position==1){
			page_first.setVisibility(View.GONE);
			page_next.setVisibility(View.VISIBLE);
			big_iv.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.start_group));
			big_tv.setText("Sign in with Parse account, and sync\n" +
					"data at any time");
		}else {
			page_first.setVisibility(View.GONE);
			page_next.setVisibility(View.VISIBLE);
			big_iv.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.start_web));
			big_tv.setText("Get full subscriptions for month\n" +
					"and year");
		}

		return view;
	}

}
