/*
 * Covers the edit-profile screen from start to finish: choosing a photo through the gallery and
 * crop intents, saving, and the resulting local row, image file and Parse Profile object. No
 * external apps run, so the test answers the pick and crop intents itself through receiveResult.
 * It then polls the server until the mirrored Profile shows the change. A second edit checks that
 * the same local row and the same remote profile are updated.
 */
package com.obrevio.hourskeeper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.obrevio.hourskeeper.EditProfileActivity;
import com.obrevio.hourskeeper.MyApplication;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.db.UserDao;
import com.obrevio.hourskeeper.parseobject.Profile;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Edit profile with a photo: saved in the local profile and mirrored to Parse with the image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    @Test
    public void profileWithPhotoIsSavedLocallyAndOnParse() throws Exception {
        String email = TestData.signUp();
        // External storage is reported as mounted, yet the photo is still expected under the app's
        // files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditProfileActivity edit = open();
        EditText emailField = edit.findViewById(R.id.email);
        // The email field is filled only after the screen loads the account, so the test waits for
        // it.
        Screens.waitFor(() -> email.equals(emailField.getText().toString()));
        ((EditText) edit.findViewById(R.id.first_name)).setText("Ann");

        // The user picks a picture in the gallery; the crop app then writes its 100x100 result.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver will return the red PNG whenever the picked gallery Uri is opened.
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        edit.findViewById(R.id.user_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.choose_photo).performClick();
        // The pick intent is answered with the chosen Uri, after which the screen starts a crop
        // intent.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // With no crop app present, the test writes the cropped image to the temporary file itself
        // before reporting success.
        try (FileOutputStream out = new FileOutputStream(
                new File(edit.getFilesDir(), "hourskeeper/Images/tempIcon.jpg"))) {
            out.write(png());
        }
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // Saving finishes the screen and writes the local personal-info row.
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        Cursor row = UserDao.getPersonalInfo(edit, MyApplication.userId);
        assertTrue(row.moveToFirst());
        String uuid = row.getString(row.getColumnIndex("uuid"));
        assertNotNull(uuid);
        assertEquals("Ann", row.getString(row.getColumnIndex("firstName")));
        // The image name is the profile uuid with headImage.jpg appended and no separator, so a
        // uuid of abc gives abcheadImage.jpg, stored under hourskeeper/Images.
        assertEquals(uuid + "headImage.jpg", row.getString(row.getColumnIndex("headImage")));
        row.close();
        assertTrue(new File(edit.getFilesDir(), "hourskeeper/Images/" + uuid + "headImage.jpg").exists());
        // Mirroring to Parse is asynchronous, so the server is polled until the name and the
        // uploaded head image appear.
        Screens.waitFor(() -> {
            Profile p = remote();
            return p != null && "Ann".equals(p.getFirstName()) && p.getHeadImage() != null;
        });
        // The local and remote profiles must share the same uuid.
        assertEquals(uuid, remote().getUuid());

        // Editing again updates the same profile.
        EditProfileActivity again = open();
        EditText first = again.findViewById(R.id.first_name);
        // The new screen loads the saved name asynchronously, so the test waits for it before
        // overwriting it.
        Screens.waitFor(() -> "Ann".equals(first.getText().toString()));
        first.setText("Bea");
        shadowOf(again).clickMenuItem(R.id.save);
        Cursor updated = UserDao.getPersonalInfo(again, MyApplication.userId);
        assertTrue(updated.moveToFirst());
        assertEquals("Bea", updated.getString(updated.getColumnIndex("firstName")));
        // A single row shows that the save updated the existing profile instead of adding another.
        assertEquals(1, updated.getCount());
        updated.close();
        Screens.waitFor(() -> {
            Profile p = remote();
            return p != null && "Bea".equals(p.getFirstName());
        });
    }

    private static EditProfileActivity open() {
        return Robolectric.buildActivity(EditProfileActivity.class).setup().get();
    }

    /**
     * Returns the first Profile whose parse_User pointer is the current user, or null when none
     * exists or the query throws, so that waitFor keeps polling through a failed request.
     */
    private static Profile remote() {
        try {
            List<Profile> found = Profile.getQuery()
                    .whereEqualTo("parse_User", ParseUser.getCurrentUser()).find();
            return found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] png() {
        // A 100x100 red bitmap matches the crop size; the PNG format ignores the quality argument
        // of 100.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void takePhotoOpensTheCameraWithoutExternalStorage() {
        // With external storage removed, the camera target must still come from the FileProvider.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        EditProfileActivity edit = open();
        // The camera permission is granted up front, so any camera permission check made by the
        // take-photo choice passes.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        edit.findViewById(R.id.user_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority of the output Uri shows that the capture target is a FileProvider content
        // Uri.
        assertEquals(EditProfileActivity.FILE_PROVIDER_AUTHORITY, output.getAuthority());
    }

    /** FileProvider keeps its roots in a static map, while each test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private, so reflection opens it; if the field were renamed,
        // getDeclaredField would throw NoSuchFieldException and every test would fail during
        // setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
