package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talritro.entity.PictureList;
import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.net.UniversityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Job 44: Bob sees Alice's like and comment on his photo, and clears them only once he confirms. */
@RunWith(RobolectricTestRunner.class)
public class FaceShowMessageDetailActivityTest {
    private StubServer server;
    private String oldServer;

    @Before
    public void startServer() throws Exception {
        System.setProperty("stubserver.push", "false");
        server = StubServer.start(0);
        System.clearProperty("stubserver.push");
        oldServer = UniversityInfo.SERVER;
        UniversityInfo.SERVER = server.base();
        UniversityApp.init();
    }

    @After
    public void stopServer() {
        UniversityInfo.SERVER = oldServer;
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void likeAndCommentAreListedAndClearedAfterConfirm() throws Exception {
        UniversityInfo info = new UniversityInfo();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.jpg");
        new FileOutputStream(photo).close();
        info.getLogin("13800000002", "123456");
        assertEquals(0, info.uploadGallery("1", photo.getAbsolutePath(), "hi").code);
        info.getLogin("13800000001", "123456");
        PictureList review = info.getGalleryReviewList("1", "");
        String id = review.mPicList.get(0).id;
        info.passGallery("1", id);
        info.zanGallery(id, 0);
        info.commentGallery(id, "nice");
        User bob = info.getLogin("13800000002", "123456").mUser;
        Common.saveLoginResult(RuntimeEnvironment.getApplication(), bob);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceShowMessageDetailActivity.class)
                .putExtra("groupId", "1");
        FaceShowMessageDetailActivity activity =
                Robolectric.buildActivity(FaceShowMessageDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView reply = list.getChildAt(0).findViewById(R.id.contentTv);
        assertEquals("nice", reply.getText().toString());

        activity.findViewById(R.id.rightlayout).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.rightlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(activity::isFinishing);
    }
}
