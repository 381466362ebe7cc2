/*
 * Chooses the first real screen at launch, starts it and then finishes itself. It records the app
 * version and marks first use as over, so StartBeforeUsing skips ahead next time. It also starts a
 * Flurry session, which onDestroy ends. With no current Parse user, or no local row for that user,
 * it opens LoginActivity. Otherwise it opens MainActivity, or a passcode screen when a passcode is
 * saved.
 */
package com.obrevio.hourskeeper.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.obrevio.hourskeeper.BaseAppCompatActivity;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.tool.Utils;
import com.flurry.android.FlurryAgent;
import com.parse.ParseUser;

public class StartActivity extends BaseAppCompatActivity {
	private SharedPreferences sp;

	private final String flurry_appid = "YOUR_FLURRY_API_KEY";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launcher reopens the app while its task already exists, this instance finishes
		// so the existing task shows instead of a second start flow.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& Intent.ACTION_MAIN.equals(action)) {
					finish();
					return;
				}
			}
		}
		Log.e("Tag","进入StartActivity页面::::::::: 打开》》》》》》》》》》");
		// 启动Flurry统计
		FlurryAgent.onStartSession(this, flurry_appid);
		String version = Utils.getVersion(this);
		sp = Utils.getSharedPreferences(StartActivity.this);
		sp.edit().putString("app_version", version).commit();

		sp.edit().putBoolean("frist_using", false).commit();
		String passcode = sp.getString("passcode", null);
		Intent intent = new Intent();
		if (ParseUser.getCurrentUser() == null) {
			intent.setClass(StartActivity.this, LoginActivity.class);


		} else {
			String objectId = ParseUser.getCurrentUser().getObjectId();
			// A result of zero or less means no local user matches this objectId, which sends the
			// user to sign in again.
			long localuserId = UserDao.getUserIdByObjectId(StartActivity.this, objectId);// 通过objectId获取当前正在登陆的账号
			if (Utils.isNull(passcode)) {
				if (localuserId <= 0) {
					intent.setClass(StartActivity.this, LoginActivity.class);
				} else {
					MyApplication.userId = localuserId;
					intent.setClass(StartActivity.this, MainActivity.class);
				}
			} else {
				if (localuserId <= 0) {
					intent.setClass(StartActivity.this, LoginActivity.class);
				} else {
					// When a passcode is saved, UpdateDB == 1 always asks for it. Otherwise
					// flag_passcode 0, which sign-in resets, asks for it, and any other value
					// opens PassCodeErrorActivity.
					if (MyApplication.UpdateDB == 1) {
					MyApplication.userId = localuserId;
                    intent.setClass(StartActivity.this, CheckPassCodeActivity.class);
					}else {
						int flagPasscode = sp.getInt("flag_passcode", 0);
						if (flagPasscode == 0) {
							MyApplication.userId = localuserId;
							intent.setClass(StartActivity.this, CheckPassCodeActivity.class);
						} else {
							MyApplication.userId = localuserId;
							intent.setClass(StartActivity.this, PassCodeErrorActivity.class);
						}
					}

				}

			}

		}
		startActivity(intent);
		StartActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);
		Log.e("Tag","进入StartActivity页面::::::::: 关闭》》》》》》》》》》");
	}
}
