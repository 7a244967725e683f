/*
 * Runs the rotate screen alone under Robolectric with native graphics, so bitmaps are really
 * encoded and decoded. photo() writes a 40 by 20 JPEG into the cache directory, and open() starts
 * the screen with its path under "path". Each case taps rotate buttons, then OK, and reads the
 * result code and the returned path from the shadow activity.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The picked photo comes back turned, under "path", to the screen that asked for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotateImageActivityTest {

    /**
     * A landscape image, 40 wide and 20 high, so a quarter turn can be seen as swapped sides.
     */
    private String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private Activity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RotateImageActivity.class)
                .putExtra("path", path);
        // setup runs the screen through create, start and resume, so its buttons are ready to be
        // tapped.
        return Robolectric.buildActivity(RotateImageActivity.class, intent).setup().get();
    }

    @Test
    public void turnedPhotoIsSavedAndItsPathReturned() throws Exception {
        String picked = photo();
        Activity activity = open(picked);
        activity.findViewById(R.id.rotate_right).performClick();
        activity.findViewById(R.id.rotate_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        // A turned photo is saved as a new file, so its path differs from the picked one.
        assertNotEquals(picked, path);
        Bitmap turned;
        try (FileInputStream in = new FileInputStream(path)) {
            turned = BitmapFactory.decodeStream(in);
        }
        // One right turn swaps the sides: 40 by 20 comes back 20 by 40.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void unturnedPhotoReturnsItsOwnPath() throws Exception {
        String picked = photo();
        Activity activity = open(picked);
        // A left turn then a right turn cancel out, so no new file is written and the picked path
        // comes back.
        activity.findViewById(R.id.rotate_left).performClick();
        activity.findViewById(R.id.rotate_right).performClick();
        activity.findViewById(R.id.rotate_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(picked, shadowOf(activity).getResultIntent().getStringExtra("path"));
    }
}
