package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 56: the QR card shown for a user id reads back as "uid:" and that id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeImgActivityTest {

    @Test
    public void cardReadsBackAsTheUserId() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeImgActivity.class)
                .putExtra("fuid", "1001").putExtra("title", "QR");
        QrcodeImgActivity activity = Robolectric.buildActivity(QrcodeImgActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView image = activity.findViewById(R.id.qrcodeimg);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("uid:1001", new QRCodeReader().decode(read).getText());
    }
}
