package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 13: a picked picture of a group's QR code comes back to the caller as that group's id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    @Test
    public void pickedCodeReturnsTheGroupId() throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode("2", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = File.createTempFile("group", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        activity.onPicture(file.getPath());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("groupid"));
    }
}
