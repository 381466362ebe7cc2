/*
 * Edits the signed-in user's profile and its avatar image. onCreate asks UserDao whether a profile
 * row exists for MyApplication.userId and stores the answer in update. A background thread then
 * loads either that row or only the account email, and sends update to handler, which fills the
 * form on the main thread. Tapping the photo leads to the gallery picker or the camera; either
 * image goes through cropImage, and the crop result is decoded in onActivityResult and saved as
 * tempImage.jpg in the internal hourskeeper/Images folder. The save menu item renames that file to
 * uuid+"headImage.jpg", updates or inserts the row according to update, sends a local
 * REFRESH_PROFILE broadcast and finishes.
 */
package com.obrevio.hourskeeper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.tool.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.obrevio.hourskeepernew.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

public class EditProfileActivity extends BaseAppCompatActivity {

    /**
     * Form inputs bound in initView. Their trimmed text is copied into the matching String fields
     * only when one of the two save paths runs.
     */
    private EditText first_name_et;
    private EditText last_name_et;
    private EditText email_et;
    private EditText company_et;
    private EditText phone_et;
    private EditText city_et;
    private EditText state_et;
    private EditText street_et;
    private EditText zip_et;
    private EditText fax_et;
    private RadioGroup sex_rg;
    /**
     * Profile values shared between the loader thread, which fills them from the database for
     * handler to display, and the save paths, which overwrite them from the form just before
     * writing.
     */
    private String firstName;
    private String lastName;
    private String company;
    private String email;
    private String phone;
    private String city;
    private String state;
    private String street;
    private String zip;
    private String fax;
    /**
     * In-layout save button. It is hidden as soon as the toolbar menu is created, after which the
     * menu's save item is the save path in use.
     */
    private TextView start;
    private MenuItem save;
    private Toolbar toolbar;
    private CircleImageView photoView;

    /**
     * Folder of the last createImageFile call. It is reassigned on every call.
     */
    File dir;
    private Uri newuri;
    private File filesDir;
    /**
     * Bare file name of the avatar inside the Images folder, with no directory part. This name is
     * what gets stored in the profile row.
     */
    private String headImage;
    /**
     * Set in onCreate to the internal Images folder, with a trailing slash. createImageFile and
     * savePicture build paths from it, so they only work after onCreate has run.
     */
    public static String IMAGE_HEAD_FILE_PATH ;
    /**
     * Request codes for startActivityForResult; the matching cases in onActivityResult react to
     * them.
     */
    private static final int CAPTURE_IMAGE_REQUEST = 818; //拍照
    private static final int PICK_IMAGE_REQUEST = 817;//图库
    private static final int CROP_IMAGE_REQUEST = 819;//裁剪
    /**
     * Codes passed through showDialogToSettingPermission, so that returning from the app settings
     * screen lands in onActivityResult.
     */
    private static final int SET_TAKEPHOTO_ALL_PERMISSION = 130;
    private final int SET_PERMISSIONS_READ_EXTERNAL_STORAGE = 131;
    /**
     * Has to equal the authority of the FileProvider declared for this app, because
     * FileProvider.getUriForFile looks the provider up by this string.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.obrevio.hourskeepernew.provider";

    /**
     * Defaults to "male"; the radio group listener and the loader thread change it. Only "male"
     * and "female" are set by this class, but a stored value is taken as is.
     */
    private String sex = "male";
    /**
     * Id of the profile row. The loader thread sets it to the stored id or to newUuid, and it is
     * also the prefix of the avatar file name.
     */
    private String uuid;
    private String newUuid;

    private SharedPreferences sp;

    /**
     * 1 when a profile row existed in onCreate, otherwise 0. It picks update or insert on save and
     * which branch handleMessage fills.
     */
    private int update = 0;

    private Activity maActivity;

    private Context context;
    /**
     * Image URI shared by the camera, crop and crop-result steps. Whenever it is set through
     * FileProvider it points at tempIcon.jpg in the Images folder.
     */
    private Uri mUriForFile;

    /**
     * Both launchers are registered in onCreate, because registerForActivityResult has to be
     * called before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent>  pickImageLauncher;
    private ActivityResultLauncher<Intent> takePhotoActivityLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);

        // Runs synchronously on the main thread so that update is known before the loader thread
        // starts and before any save can happen.
        Cursor cursor = UserDao.getPersonalInfo(EditProfileActivity.this,MyApplication.userId);
        if (cursor.getCount()>0){
            update = 1;
        } else {
            update = 0;
        }
        cursor.close();




        sp = Utils.getSharedPreferences(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.action_backpress);
        toolbar.setTitle(getResources().getString(R.string.profile));
        setSupportActionBar(toolbar);

        // Must be assigned before initView and before any code that calls createImageFile or
        // savePicture.
        IMAGE_HEAD_FILE_PATH = getFilesDir()+"/hourskeeper/Images/";
        // The app's internal files directory. filesDir + "/hourskeeper/Images/" names the
        // same folder as IMAGE_HEAD_FILE_PATH.
        filesDir = getFilesDir();
        initView();
        maActivity = this;
        context = this;


        // Fresh id of a new profile (the loader takes it when no stored profile row exists).
        newUuid = UUID.randomUUID().toString();
        // Gallery or photo picker result. Only a returned, non-null content URI is sent on to
        // cropping; a cancel does nothing.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),result -> {
            if(result.getResultCode() == RESULT_OK && result.getData() != null &&  result.getData().getData() != null){
                Uri sourceUri = result.getData().getData();
                cropImage(sourceUri);
            }
        });
        // Camera result. The camera wrote the photo to mUriForFile through EXTRA_OUTPUT, so the
        // returned intent is not needed; only RESULT_OK and a set URI are checked.
        takePhotoActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result->{
            if(result.getResultCode() == RESULT_OK && mUriForFile != null){
                cropImage(mUriForFile);
            }
        });

        // This save path always calls updatePersonalInfo, whatever update holds, and it stores
        // headImage as it is without renaming tempImage.jpg.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                firstName = first_name_et.getText().toString().trim();
                lastName = last_name_et.getText().toString().trim();
                email = email_et.getText().toString().trim();
                phone = phone_et.getText().toString().trim();
                company = company_et.getText().toString().trim();
                street = street_et.getText().toString().trim();
                city = city_et.getText().toString().trim();
                state = state_et.getText().toString().trim();
                zip = zip_et.getText().toString().trim();
                fax = fax_et.getText().toString().trim();


                UserDao.updatePersonalInfo(EditProfileActivity.this,uuid,firstName,lastName,email,sex,phone,company,street,
                        city,state,zip,fax, headImage,MyApplication.userId);

                Intent intent = new Intent();
                // NEW_TASK together with CLEAR_TASK removes the current task's activities, so
                // MainActivity becomes the only activity and back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(EditProfileActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_into, 0);
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setPhotoView();
            }
        });

        // A checked id other than male or female leaves sex unchanged.
        sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male) {
                    sex = "male";
                } else if (checkedId == R.id.female) {
                    sex = "female";
                }
            }
        });
        // Started last, after the views are bound and the listeners set, because the message it
        // sends makes handler write into those views.
        thread.start();

    }


    private void initView() {
        first_name_et = findViewById(R.id.first_name);
        last_name_et = findViewById(R.id.last_name);
        email_et = findViewById(R.id.email);
        phone_et = findViewById(R.id.phone);
        company_et = findViewById(R.id.company);
        street_et = findViewById(R.id.street);
        city_et = findViewById(R.id.city);
        state_et = findViewById(R.id.state);
        zip_et = findViewById(R.id.zip);
        fax_et = findViewById(R.id.fax);
        start = findViewById(R.id.start);
        photoView = findViewById(R.id.user_photo);
        sex_rg = findViewById(R.id.sex);
    }

    /**
     * Swaps the in-layout start button for the toolbar save item once the menu exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        save = menu.findItem(R.id.save);
        save.setVisible(true);
        start.setVisibility(View.GONE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar navigation icon behaves like the system back action and saves nothing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.save) {

            firstName = first_name_et.getText().toString().trim();
            lastName = last_name_et.getText().toString().trim();
            email = email_et.getText().toString().trim();
            phone = phone_et.getText().toString().trim();
            company = company_et.getText().toString().trim();
            street = street_et.getText().toString().trim();
            city = city_et.getText().toString().trim();
            state = state_et.getText().toString().trim();
            zip = zip_et.getText().toString().trim();
            fax = fax_et.getText().toString().trim();

            // The name is derived from uuid, e.g. "abc" gives "abcheadImage.jpg". This replaces
            // whatever name the loader thread chose.
            headImage = uuid+"headImage.jpg";
            // tempImage.jpg exists only if a crop finished in this activity, because savePicture
            // in the CROP_IMAGE_REQUEST case writes it. Without a new crop, the previous avatar
            // file under headImage is kept.
            File file = new File(filesDir +"/hourskeeper/Images/tempImage.jpg");
            if (file.exists()){
                file.renameTo(new File(filesDir + "/hourskeeper/Images/" + headImage));
            }

            // update was fixed in onCreate, so a row found then is updated and otherwise a new row
            // is inserted with the current time.
            if (update==1){
                UserDao.updatePersonalInfo(EditProfileActivity.this,uuid,firstName,lastName,email,sex,phone,company,street,
                        city,state,zip,fax,headImage,MyApplication.userId);
            } else {

                UserDao.insertProfile(EditProfileActivity.this,uuid,sex,firstName,lastName,email,company,
                        fax,phone,zip,state,city,street,headImage, Utils.getTime(),0,MyApplication.userId);
            }



            // Local broadcast, delivered only to receivers registered in this app's process, so
            // other screens can reload the profile.
            Intent intent = new Intent();
            intent.setAction("REFRESH_PROFILE");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


            // finish only schedules the activity's closing, so the code after it still runs.
            finish();

            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(file.getPath()))));

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideKeyboard(EditProfileActivity.this);
    }

    /**
     * Deletes a crop that was never saved. After a save the temp file has already been renamed, so
     * nothing is left to delete.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        File file = new File(filesDir +"/hourskeeper/Images/tempImage.jpg");
        if (file.exists()){
            file.delete();
        }
    }

    /**
     * Handles results started with startActivityForResult: camera capture from the permission
     * path, cropping, and the return from the app settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (resultCode == RESULT_OK && data!= null && data.getData()!=null) {
                    Uri sourceUri = data.getData();
                    cropImage(sourceUri);
                }
                break;
            case CAPTURE_IMAGE_REQUEST:
                if (resultCode == RESULT_OK && mUriForFile!=null) {
                    cropImage(mUriForFile);
                }
                break;
            // The crop activity wrote its output to mUriForFile because return-data is false, so
            // the bitmap is read from that URI and not from data.
            case CROP_IMAGE_REQUEST:
                try {
                    if(data != null && mUriForFile != null){
                        Bitmap bmp= MediaStore.Images.Media.getBitmap(getContentResolver(), mUriForFile);

                        Drawable drawable=new BitmapDrawable(getResources(), bmp);
                        // Kept as a temp file until the save menu item renames it to the avatar
                        // name. onDestroy removes it otherwise.
                        savePicture(bmp,"tempImage.jpg");
                        photoView.setImageDrawable(drawable);

                        File imageDir = new File(filesDir + "/hourskeeper/Images");

                        // Goes through every file in the Images folder. A bounds-only decode that
                        // yields width or height -1 means the file is not a decodable image, so it
                        // is deleted; each file is then passed to the media scanner.
                        File[] files = getFiles(imageDir.getPath());
                        for(int k = 0;k<files.length;k++) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(files[k].getAbsolutePath(), opts);
                            if(opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1){
                                Log.e("路径：",files[k].getAbsolutePath());
                                deleteImg1(files[k].getAbsolutePath());
                            }
                            EditProfileActivity.this.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(new File(files[k].getAbsolutePath().intern()))));
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Returned from the app settings page. The toast appears only when both camera and
            // storage permissions are now held; otherwise nothing happens.
            case SET_TAKEPHOTO_ALL_PERMISSION:
                if (resultCode == RESULT_OK) {
                    if (Utils.hasPermission(EditProfileActivity.this, Manifest.permission.CAMERA)
                    && Utils.hasPermission(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(EditProfileActivity.this,"Set permission successfully.",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case SET_PERMISSIONS_READ_EXTERNAL_STORAGE:
                if (resultCode == RESULT_OK) {
                    if (Utils.hasPermission(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(EditProfileActivity.this,"Set permission successfully.",Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    /**
     * Request codes for ActivityCompat.requestPermissions, answered in onRequestPermissionsResult.
     */
    private final int MY_TAKEPHOTO_ALL_PERMISSION = 120;
    private final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 121;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grandResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grandResults);
        switch (requestCode) {
            // An empty result array, as when the request is interrupted, does nothing. Every entry
            // must be granted before the camera opens directly, writing its photo to tempIcon.jpg.
            case MY_TAKEPHOTO_ALL_PERMISSION:
                if (grandResults.length > 0){
                    Boolean allGranted = true;
                    for (int g = 0; g<grandResults.length; g++){
                        if (grandResults[g]!= PackageManager.PERMISSION_GRANTED){
                            allGranted = false;
                        }
                    }
                    if (allGranted){
                        sp.edit().putBoolean("hasWRITE_EXTERNAL_STORAGE",true).commit();
                        Log.e("Tag", "oooooooo走过lllllllllllll");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = null;
                        try {
                            file = createImageFile();//创建用来保存照片的文件
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (file != null){
                            mUriForFile = FileProvider.getUriForFile(EditProfileActivity.this, FILE_PROVIDER_AUTHORITY,file);
                        }
                        // If createImageFile threw, mUriForFile keeps whatever value it had before
                        // this call.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
                        startActivityForResult(intent,CAPTURE_IMAGE_REQUEST);
                    }
                }
                break;
            case MY_PERMISSIONS_READ_EXTERNAL_STORAGE:
                // The preference is set to 1 whenever this result arrives, and changed to 2 only
                // after read permission was granted and the picker was started.
                sp.edit().putInt("is_permissions_choose_photo",1).commit();
                if (grandResults.length > 0 && grandResults[0]==PackageManager.PERMISSION_GRANTED) {
                    Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK);//跳转图库
                    choosePhotoIntent.setType("image/*");
                    startActivityForResult(choosePhotoIntent, PICK_IMAGE_REQUEST);
                    sp.edit().putInt("is_permissions_choose_photo",2).commit();
                }
                break;
            default:break;
        }
    }


    /**
     * Runs the database reads off the main thread and only writes fields. Display happens in
     * handler once the message arrives.
     */
    Thread thread = new Thread(new Runnable() {
        @SuppressLint("Range")
        @Override
        public void run() {

            if (update==1){

                Cursor cursor1 = UserDao.getPersonalInfo(EditProfileActivity.this,MyApplication.userId);


                // If the row found in onCreate is gone by now, the thread falls back to the
                // account email and a fresh id, but update keeps its value.
                if (cursor1.getCount()>0){
                    cursor1.moveToFirst();
                    firstName = cursor1.getString(cursor1.getColumnIndex("firstName"));
                    lastName = cursor1.getString(cursor1.getColumnIndex("lastName"));
                    email = cursor1.getString(cursor1.getColumnIndex("email"));
                    sex = cursor1.getString(cursor1.getColumnIndex("sex"));
                    phone = cursor1.getString(cursor1.getColumnIndex("phone"));
                    company = cursor1.getString(cursor1.getColumnIndex("company"));
                    street = cursor1.getString(cursor1.getColumnIndex("street"));
                    city = cursor1.getString(cursor1.getColumnIndex("city"));
                    state = cursor1.getString(cursor1.getColumnIndex("state"));
                    zip = cursor1.getString(cursor1.getColumnIndex("zip"));
                    fax = cursor1.getString(cursor1.getColumnIndex("fax"));
                    headImage = cursor1.getString(cursor1.getColumnIndex("headImage"));
                    uuid = cursor1.getString(cursor1.getColumnIndex("uuid"));
                    // An empty stored name is replaced by the derived uuid+"headImage.jpg". A null
                    // one stays null, so handleMessage skips loading the photo.
                    if (headImage!=null){
                        if (headImage.length()==0){
                            headImage = uuid+"headImage.jpg";
                        }
                    }
                } else {
                    Cursor cursor2 = UserDao.getUserDate(EditProfileActivity.this,MyApplication.userId);
                    if (cursor2.getCount()>0){
                        cursor2.moveToFirst();
                        email = cursor2.getString(cursor2.getColumnIndex("email"));
                    }
                    cursor2.close();

                    uuid = newUuid;
                    headImage = newUuid+"headImage.jpg";
                }
                cursor1.close();
            } else {
                update = 0;
                Cursor cursor2 = UserDao.getUserDate(EditProfileActivity.this,MyApplication.userId);
                if (cursor2.getCount()>0){
                    cursor2.moveToFirst();
                    email = cursor2.getString(cursor2.getColumnIndex("email"));
                }
                cursor2.close();
                uuid = newUuid;
                headImage = newUuid+"headImage.jpg";
            }
            // The message's what field carries update: 0 selects the new-profile display, any
            // other value the filled form.
            handler.sendEmptyMessage(update);

        }
    });

    /**
     * A Handler built without a Looper uses the looper of the thread constructing it. This field
     * is set up when the activity is created on the main thread, so handleMessage can touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // New profile: only the account email is filled in, male is checked and the default
            // avatar is shown.
            if (msg.what==0){
                email_et.setText(email);
                sex_rg.check(R.id.male);
                photoView.setImageDrawable(getResources().getDrawable(R.mipmap.default_avatar));

            } else {

                first_name_et.setText(firstName);
                last_name_et.setText(lastName);
                email_et.setText(email);
                phone_et.setText(phone);
                company_et.setText(company);
                street_et.setText(street);
                city_et.setText(city);
                state_et.setText(state);
                zip_et.setText(zip);
                fax_et.setText(fax);

                // A null stored sex is shown and kept as male. Any value other than "male" checks
                // female.
                if (sex==null){
                    sex_rg.check(R.id.male);
                    sex = "male";
                } else {
                    if (sex.equals("male")){
                        sex_rg.check(R.id.male);
                    } else {
                        sex_rg.check(R.id.female);
                    }
                }
                if (headImage!=null){
                    // On API levels above S, the avatar file is loaded without a permission check.
                    // On S and below it is loaded only if READ_EXTERNAL_STORAGE is granted, and in
                    // both cases only if the file exists.
                    if (Build.VERSION.SDK_INT>Build.VERSION_CODES.S){
                        File file = new File(filesDir + "/hourskeeper/Images/" + headImage);
                        if (file.exists()){
                            Bitmap bm = getBitmapFromUri(Uri.fromFile(file),EditProfileActivity.this);
                            Drawable drawable = new BitmapDrawable(getResources(),bm);
                            photoView.setImageDrawable(drawable);
                        }
                    } else {
                        boolean hasReadExternalStorage = Utils.hasPermission(EditProfileActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (hasReadExternalStorage) {
                            File file = new File(filesDir + "/hourskeeper/Images/" + headImage);
                            if (file.exists()){
                                Bitmap bm = getBitmapFromUri(Uri.fromFile(file),EditProfileActivity.this);
                                Drawable drawable = new BitmapDrawable(getResources(),bm);
                                photoView.setImageDrawable(drawable);
                            }
                        }
                    }
                }

                // Same cleanup as after a crop: files in the Images folder that cannot be decoded
                // are deleted, and each file is passed to the media scanner.
                try {
                    File f = new File(filesDir + "/hourskeeper/Images");
                    File[] files = getFiles(f.getPath());
                    for(int k = 0;k<files.length;k++) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(files[k].getAbsolutePath(), opts);
                        if(opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1){
                            Log.e("路径：",files[k].getAbsolutePath());
                            deleteImg1(files[k].getAbsolutePath());
                        }
                        EditProfileActivity.this.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(files[k].getAbsolutePath().intern()))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * listFiles returns null when the path is not an existing directory. Both callers loop inside
     * a catch-all try, so in that case the loop just ends without effect.
     */
    public File[] getFiles(String path){
        File scannerPathFile = new File(path);
        return scannerPathFile.listFiles();
    }

    /**
     * Two-choice dialog. Each choice dismisses the dialog before starting its own flow, so it does
     * not stay on screen behind the picker or camera.
     */
    private void setPhotoView() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        View view = LayoutInflater.from(EditProfileActivity.this).inflate(R.layout.setphoto_dialog,null);
        builder.setView(view);
        Dialog dialog = builder.create();
        TextView choose_photo = view.findViewById(R.id.choose_photo);
        TextView take_photo = view.findViewById(R.id.take_photo);

        choose_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectFromGallery();
            }
        });

        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                clickCamera();

            }
        });

        dialog.show();
    }

    /**
     * MediaStore.ACTION_PICK_IMAGES, the system photo picker, exists from API 33 (TIRAMISU).
     */
    private boolean isPhotoPickerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Both intents go through pickImageLauncher, so either result reaches the same callback and
     * then cropImage.
     */
    private void selectFromGallery() {
        if(isPhotoPickerAvailable()){
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                pickImageLauncher.launch(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                pickImageLauncher.launch(intent);
            }


    }

    /**
     * The camera saves its photo through a FileProvider URI to tempIcon.jpg in internal storage.
     * The result arrives in takePhotoActivityLauncher's callback.
     */
    public void selectFromTake() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file= null;
        try {
            file = createImageFile();//创建用来保存照片的文件
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null){
            mUriForFile = FileProvider.getUriForFile(EditProfileActivity.this, FILE_PROVIDER_AUTHORITY, file);
        } else {

            mUriForFile = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT,mUriForFile);
        takePhotoActivityLauncher.launch(intent);
    }

    /**
     * With camera permission already granted the camera opens at once; otherwise the permission
     * flow runs first.
     */
    private void clickCamera() {
            if (Utils.hasPermission(EditProfileActivity.this,Manifest.permission.CAMERA)) {
                selectFromTake();

            } else {
                requestCameraPermission();
            }
        }
    /**
     * If a rationale should be shown, the user is sent to app settings with
     * SET_TAKEPHOTO_ALL_PERMISSION. Otherwise the system prompt appears, and its answer arrives
     * under MY_TAKEPHOTO_ALL_PERMISSION.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(EditProfileActivity.this,Manifest.permission.CAMERA)) {
            showDialogToSettingPermission("Please Go to settings to turn on permissions", SET_TAKEPHOTO_ALL_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(EditProfileActivity.this,new String[]{Manifest.permission.CAMERA},MY_TAKEPHOTO_ALL_PERMISSION);
        }
    }

    private Uri getImageUri() {
        File outputImage = new File(filesDir + "/hourskeeper");
        if(!outputImage.exists()){
            outputImage.mkdirs();
        }
        File file = new File(outputImage,"headPhoto.jpg");
        return Uri.fromFile(file);
    }

    /**
     * Returns null when the image cannot be opened or decoded; the error is only logged.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Replaces any existing file of that name in the Images folder. The data is PNG-encoded,
     * whatever name is given.
     */
    public void savePicture(Bitmap bm, String paths) {

        File dir = new File(IMAGE_HEAD_FILE_PATH);
        if(!dir.exists()) {dir.mkdirs();}
        File myCaptureFile = new File(IMAGE_HEAD_FILE_PATH , paths);
        if(myCaptureFile.exists()) {myCaptureFile.delete();}
        try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {

            // Example: a 100×100 ARGB_8888 bitmap takes 40000 bytes, under the 512000-byte limit,
            // so the quality stays 100.
            int bitmapQuality = 100;
            long length = 1024 * 500;
            if (length < bm.getByteCount()) {
                bitmapQuality = (int) ((length / bm.getByteCount()) * 100);
            }
            bm.compress(Bitmap.CompressFormat.PNG, bitmapQuality, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Done" only closes the dialog. "Go to settings" opens this app's details page, and returning
     * from it reaches onActivityResult with requestCode.
     */
    private  void showDialogToSettingPermission(String message, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.setTitle("Request Permissions")
                .setMessage(message)
                .setNegativeButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", maActivity.getPackageName(), null));
                        startActivityForResult(intent, requestCode);
                    }
                });
        builder.create().show();
    }



/**
     * 启动手机相机，进行拍照操作
     */
    private void capturePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            // 创建保存照片的文件
            File photoFile = null;
            try {
                photoFile = createImageFile();//创建用来保存照片的文件
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null){
                mUriForFile = FileProvider.getUriForFile(EditProfileActivity.this, FILE_PROVIDER_AUTHORITY, photoFile);
            } else {

                mUriForFile = Uri.fromFile(photoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
            startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
        }
    }
    /**
     * 从本地文件中选择图片
     */
    public void pickPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");//选择图片
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), PICK_IMAGE_REQUEST);
    }
    /**
     * 裁剪图片
     *
     * @param sourceUri
     */
    private void cropImage(Uri sourceUri) {
        // A null URI means nothing to crop, so no crop activity starts.
        if (sourceUri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        // A URI from outside this app's FileProvider (gallery or photo picker) is first copied
        // into tempIcon.jpg, so the crop activity can be granted access through this app's own
        // authority. If the copy fails, the original URI is used unchanged.
        if(!sourceUri.getAuthority().equals(FILE_PROVIDER_AUTHORITY)){
            try {
                Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, createImageFile());
                if (FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(),sourceUri,uri)) {
                    sourceUri = uri;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.setDataAndType(sourceUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //进行裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是最终裁剪输出图片的宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);
        // With return-data false, the crop is written to EXTRA_OUTPUT and not returned in the
        // intent. That is why the CROP_IMAGE_REQUEST case reads mUriForFile.
        intent.putExtra("return-data", false);
        // 创建保存裁剪图片的文件
        File cropPhotoFile = null;
        try {
            cropPhotoFile = createImageFile();//创建用来保存裁剪图片的文件
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If createImageFile threw, mUriForFile keeps its previous value and no URI permissions
        // are granted.
        if (cropPhotoFile != null) {
            // 通过 FileProvider 生成裁剪输出文件的 Uri
            mUriForFile = FileProvider.getUriForFile(EditProfileActivity.this, FILE_PROVIDER_AUTHORITY, cropPhotoFile);
            /**
             * 7.0以上读写权限
             * 如果没有添加话会导致虽然能成功调用系统裁剪,但是没有权限写入裁剪图片
             * 会导致失败  所以此处需手动添加
             * resInfoList 获取到有处理起来这个意图的包名集合
             */
            List<ResolveInfo> resInfoList
                    = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // 授权
            for (ResolveInfo resolveInfo :resInfoList){
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, sourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                grantUriPermission(packageName, mUriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        // 设置裁剪图片的输出路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The result arrives in onActivityResult under CROP_IMAGE_REQUEST.
        startActivityForResult(intent, CROP_IMAGE_REQUEST);
    }
    /**
     * 创建用于保存图片的临时文件并返回
     */
    private File createImageFile() throws IOException {

        // The target folder is internal, so the file does not depend on the state of external
        // storage.
        dir = new File(IMAGE_HEAD_FILE_PATH);
        if (!dir.exists()){
            dir.mkdirs();
        }

        return new File(IMAGE_HEAD_FILE_PATH+"tempIcon.jpg");

    }

    /**
     * Copies between two content URIs in 8 KiB chunks. Errors are only logged and reported as
     * false, as the destination may then be partial.
     */
    static class FileUtils {
       /**
        * Returns true only after the whole source stream has been copied. Any exception, including
        * a null stream from the resolver, is logged and gives false. Both streams are closed in
        * every case.
        */
       static boolean copyFileFromProviderToSelfProvider (Context context, Uri sourceUri, Uri dstUri){
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                inputStream = resolver.openInputStream(sourceUri);
                outputStream = resolver.openOutputStream(dstUri);
                byte[] buffer = new byte[8192];
                int count = 0;
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                    outputStream.flush();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if(inputStream != null){
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if(outputStream != null){
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * A path that no longer exists is skipped without error.
     */
    private void deleteImg1(String path){
        File file =new File(path);
        if(file.exists()){
            file.delete();
        }
    }



}
