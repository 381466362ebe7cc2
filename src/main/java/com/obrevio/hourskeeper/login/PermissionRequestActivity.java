/*
 * Asks for the storage write permission on the first sign-in, then opens MainActivity. There is no
 * layout. onCreate marks "is_permissions_frist" and sends the request at once, and the system's
 * answer is saved as "is_permissions_choose_photo": 2 when granted, and 1 when denied or
 * cancelled. Both the permission result and any returning activity result open MainActivity with
 * the "login" extra and finish this screen.
 */
package com.obrevio.hourskeeper.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obrevio.hourskeeper.BaseNomActivity;
import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.tool.Utils;

public class PermissionRequestActivity extends BaseNomActivity {

	final private int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 120;
	final private int SET_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 121;
	private SharedPreferences sp;
	private Activity maActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maActivity = this;
		sp =Utils.getSharedPreferences(this);
		sp.edit().putBoolean("is_permissions_frist", true).commit();

		// Whether or not a rationale would apply, the same request is sent with code 120.
		if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionRequestActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			ActivityCompat.requestPermissions(PermissionRequestActivity.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
		}else {
			ActivityCompat.requestPermissions(PermissionRequestActivity.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
		}



	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// If request is cancelled, the result arrays are empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			sp.edit().putInt("is_permissions_choose_photo",2).commit();

		} else {
			sp.edit().putInt("is_permissions_choose_photo",1).commit();

		}
		// MainActivity opens whatever the answer, so a refusal never blocks entry to the app.
		Intent intent=new Intent();
		intent.putExtra("login",true);
		intent.setClass(this,MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code and result are ignored; any returning activity leads to MainActivity.
		Intent intent=new Intent();
		intent.putExtra("login",true);
		intent.setClass(this,MainActivity.class);
		startActivity(intent);
		finish();
	}

}
