/*
 * Start screen for users who are not signed in. It shows a three-page intro in a ViewPager with
 * three dots beneath it that track the visible page, and two buttons that open SignInActivity or
 * SignUpActivity. The running instance is also published in a static field.
 */
package com.obrevio.hourskeeper.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeepernew.R;

/**
 * App start activity
 */
public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private ScrollView scrollview;
	private ViewPager viewPager;
	private View point1, point2, point3;
	private TextView sign_in, sign_up;
	private StartViewPagerAdapter viewPagerAdapter;

	private String email;
	private String passWord;
	private SharedPreferences sp;
	private ProgressDialog progressDialog;

	private EditText email_et;
	private EditText password_et;
	private TextView error_infor_tv;
	/**
	 * Set to this instance in onCreate and never cleared in this class.
	 */
	public static Activity loginActicty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout1);

		scrollview = findViewById(R.id.scrollview);
		viewPager = findViewById(R.id.start_viewpager);

		sign_in = findViewById(R.id.sign_in);
		sign_up = findViewById(R.id.sign_up);

		point1 = findViewById(R.id.point1);
		point2 = findViewById(R.id.point2);
		point3 = findViewById(R.id.point3);

		// From here on any class can reach this screen through the static field.
		loginActicty = this;

		viewPagerAdapter = new StartViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			// The dots are updated while scrolling rather than on page selection. position is the
			// leftmost page in view, so position 0 lights the first dot, 1 the second, and any
			// larger value the third.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (position==0) {
					point1.setBackgroundResource(R.drawable.start_activity_circle_sel);
					point2.setBackgroundResource(R.drawable.start_activity_circle);
					point3.setBackgroundResource(R.drawable.start_activity_circle);
				} else if (position == 1) {
					point1.setBackgroundResource(R.drawable.start_activity_circle);
					point2.setBackgroundResource(R.drawable.start_activity_circle_sel);
					point3.setBackgroundResource(R.drawable.start_activity_circle);
				} else {
					point1.setBackgroundResource(R.drawable.start_activity_circle);
					point2.setBackgroundResource(R.drawable.start_activity_circle);
					point3.setBackgroundResource(R.drawable.start_activity_circle_sel);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		sign_in.setOnClickListener(this);
		sign_up.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Neither button finishes this screen, so pressing back from sign-in or sign-up returns
		// here.
		switch (v.getId()) {
			case R.id.sign_in:
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, SignInActivity.class);
				startActivity(intent);
				break;
			case R.id.sign_up:
				Intent intent1 = new Intent();
				intent1.setClass(LoginActivity.this, SignUpActivity.class);
				startActivity(intent1);
				break;
		}
	}
}
