/*
 * Drives the app's group photo wall end to end against the seeded server, logged in as Alice. The
 * helpers open a wall, find its photo cells by walking the view tree, simulate a scroll, detect
 * the photo picker being started and wait for toasts. Most tests seed extra data through
 * UniversityInfo first, then check both the screen and the server's answer. In the seed, gallery 2
 * is Carol's photo shown first on the wall and gallery 1 is Bob's photo shown second.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talritro.net.UniversityInfo;
import com.talritro.newfaceshow.adapter.FaceShowNewAdapter;
import com.talritro.ui.faceshow.FaceShowCommentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Face-show: Campus Hall's photo wall, posting, likes, comments and rankings.
 * The seed's wall: Carol's "Band practice" (01-02) above Bob's "Snow on the hall" (01-01).
 */
public class FaceShowTest extends AppTest {

    /** Alice (admin of Campus Hall, not in Music Club) on a group's photo wall. */
    private GroupActivity openWall(String group) {
        // The wall loads in the background after the tab is tapped, so callers wait for the
        // content they need.
        GroupActivity screen = enterGroup(loginAs("13800000001", "123456"), group);
        clickText(screen, "Moments");
        return screen;
    }

    /** Taps a photo of the wall (in the order shown) and opens its detail. */
    private GalleryDetailActivity openPhoto(GroupActivity wall, int index) {
        // The cells are counted again on each poll because the grid fills in asynchronously. A
        // click before the wanted index exists would otherwise hit the wrong cell or fail.
        waitUntil(() -> cells(wall.findViewById(R.id.rv_list)).size() > index);
        cells(wall.findViewById(R.id.rv_list)).get(index).performClick();
        return next(GalleryDetailActivity.class);
    }

    /**
     * Walks the tree depth first and collects every view with the photo cell id, in layout order.
     * Day header rows lack that id, so only photos are returned.
     */
    private static List<View> cells(View root) {
        List<View> out = new ArrayList<>();
        // A matching view is still searched below, so a cell nested inside another cell would be
        // counted twice.
        if (root.getId() == R.id.itemLayout) out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(cells(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The user's finger moves up the view and lets go: a scroll further down that comes to rest. */
    private static void swipeUp(View view) {
        // All events share the one down time, and the later event times follow it, as a single
        // gesture requires.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The finger goes down at y=300 in the middle of the width and moves up to 200 and then
        // 100. This upward drag scrolls the content further down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 100, 0));
        // The release comes 900 ms after the last move, so the fling velocity is near zero and the
        // list stops where it was dragged instead of flinging on.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 100, 0));
        idle();
    }

    private static boolean pickerStarted() {
        Intent i;
        // Each call removes started activity intents from the app's queue. It stops at the first
        // picker intent and leaves later intents in the queue.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Component-less intents are skipped. Any activity whose class lies in the picker
            // library's package counts as the picker.
            if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.luck.picture")) return true;
        }
        return false;
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier match followed by another toast does
        // not satisfy the wait.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wallShowsThePhotosUnderTheDayTheyWerePosted() {
        GroupActivity wall = openWall("Campus Hall");
        waitForText(wall, "01-01");
        // The flattened texts of the grid are only the two day headers, newest day first, because
        // the photo cells show no text.
        assertEquals(Arrays.asList("01-02", "01-01"), texts(wall.findViewById(R.id.rv_list)));
        // One cell per day confirms that each seeded photo sits under its own header.
        assertEquals(2, cells(wall.findViewById(R.id.rv_list)).size());
    }

    @Test
    public void scrollingToTheEndOfTheWallLoadsTheNextPage() throws Exception {
        UniversityInfo alice = new UniversityInfo();
        alice.getLogin("13800000001", "123456");
        File photo = pngPhoto();
        // Each upload enters review and is then approved, taking the first entry of the review
        // list as the just-uploaded photo.
        for (int i = 0; i < 22; i++) { // with the seed's two, 24 photos: a page and 4 more
            alice.uploadGallery("1", photo.getPath(), "Photo " + i);
            alice.passGallery("1", alice.getGalleryReviewList("1", "").mPicList.get(0).id);
        }
        GroupActivity wall = openWall("Campus Hall");
        RecyclerView grid = wall.findViewById(R.id.rv_list);
        // Scrolling before the first page arrives would do nothing, so the test waits for the
        // adapter to hold items first.
        waitUntil(() -> grid.getAdapter().getItemCount() > 0);
        // It swipes up on each poll until the seed's oldest day header appears. That header sits
        // on the second page, so its arrival shows the next page was requested and merged.
        waitUntil(() -> {
            swipeUp(grid);
            return texts(grid).contains("01-01");
        });
        // Exactly one adapter entry titled 01-01 must exist. A page appended without merging into
        // the existing day, or loaded twice, would add a second header.
        assertEquals(1, ((FaceShowNewAdapter) grid.getAdapter()).getData().stream().filter(e -> e.getTitle().equals("01-01")).count());
    }

    @Test
    public void aDaysLessLikedPhotoShowsBesideItsMostLikedOne() throws Exception {
        UniversityInfo api = new UniversityInfo();
        api.getLogin("13800000001", "123456");
        File photo = pngPhoto();
        List<String> ids = new ArrayList<>();
        // Each photo's id is read from the head of the review list right after its upload, then
        // that photo is approved. The order matters: approving first would remove the photo from
        // the review list.
        for (String title : new String[]{"Choir", "Rehearsal"}) {
            api.uploadGallery("1", photo.getPath(), title);
            ids.add(api.getGalleryReviewList("1", "").mPicList.get(0).id);
            api.passGallery("1", ids.get(ids.size() - 1));
        }
        // today: "Choir" liked twice, "Rehearsal" once, no photo without likes
        api.getLogin("13800000002", "123456");
        // The two logins below split the likes so that each of today's photos has at least one
        // like, with Choir ahead.
        api.zanGallery(ids.get(0), 0);
        api.getLogin("13800000003", "123456");
        api.zanGallery(ids.get(0), 0);
        api.zanGallery(ids.get(1), 0);

        GroupActivity wall = openWall("Campus Hall");
        FaceShowNewAdapter grid = (FaceShowNewAdapter) ((RecyclerView) wall.findViewById(R.id.rv_list)).getAdapter();
        // The wait ends once the older day's header is loaded, by which point today's entries are
        // in the adapter too.
        waitUntil(() -> grid.getData().stream().anyMatch(e -> e.getTitle().equals("01-01")));
        // An entry with its own image data counts as one photo, and any other entry counts the
        // photos in its list. The total of 4 means both of today's photos and both seed photos are
        // shown.
        assertEquals(4, grid.getData().stream().mapToInt(e -> e.getImageData() != null ? 1 : e.getImageList().size()).sum());
    }

    @Test
    public void aPostedPhotoWaitsForReviewWithItsCaption() throws Exception {
        GroupActivity wall = openWall("Campus Hall");
        // The title bar button opens the menu sheet, and its camera entry starts the photo picker.
        wall.findViewById(R.id.right_btn_ll).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        waitUntil(FaceShowTest::pickerStarted);

        // the picker hands its compressed photo to the listener it was opened with, and closes
        File photo = new File(wall.getCacheDir(), "lake.jpg");
        // An 8 by 8 JPEG gives the upload a real, decodable file in the app's cache.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setCompressPath(photo.getPath());
        media.setCompressed(true);
        // The picker is not driven by its own screens. The test calls the static result listener
        // that the app registered when opening it, which is how the picker would report a finished
        // choice.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        // Destroying the picker config clears that static listener, so no state carries into the
        // next test.
        PictureSelectionConfig.destroy();

        // Delivering the result opens the caption popup, which is now the latest dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.face_show_content)).setText("Lake at dusk");
        popup.findViewById(R.id.face_show_confirm).performClick();
        waitForToast(wall.getString(R.string.upload_success_wait_to_review));

        UniversityInfo alice = new UniversityInfo();
        // The new photo heads group 1's review list with the typed caption.
        assertEquals("Lake at dusk", alice.getGalleryReviewList("1", "").mPicList.get(0).title);
        // The photo is also absent from the public gallery list until someone approves it.
        assertTrue(alice.getGalleryList("", "1").mPicList.stream().noneMatch(p -> "Lake at dusk".equals(p.title)));
    }

    @Test
    public void aNonMemberOfAClosedGroupGetsNoPicker() {
        // Alice is not a member of this closed group, so tapping the camera entry must not launch
        // the picker.
        GroupActivity wall = openWall("Music Club");
        wall.findViewById(R.id.right_btn_ll).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        idle();
        // pickerStarted drains the started intents once, so a picker intent at any point since the
        // tap would make this false.
        assertFalse(pickerStarted());
    }

    @Test
    public void likingAPhotoCountsItAndListsTheLiker() throws Exception {
        // Index 0 is Carol's photo, gallery 2, and her name is what the detail waits for.
        GalleryDetailActivity detail = openPhoto(openWall("Campus Hall"), 0);
        waitForText(detail, "Carol");
        assertEquals(Arrays.asList("Band practice"), texts(detail.findViewById(R.id.tv_message)));
        detail.findViewById(R.id.zanBtn).performClick();
        waitForToast(detail.getString(R.string.zan_success_two));
        // The like count on screen rises from the seed's zero to 1 after the success toast.
        assertEquals("1", ((TextView) detail.findViewById(R.id.zanCount)).getText().toString());

        detail.findViewById(R.id.zanLayout).performClick();
        GalleryZanActivity likers = next(GalleryZanActivity.class);
        waitForText(likers, "Alice");
        // The server's liker list for gallery 2 has Alice first, matching what the likers screen
        // shows.
        assertEquals("Alice", new UniversityInfo().getGalleryZanList("2").mUserList.get(0).nickName);
    }

    @Test
    public void aSecondTapTakesTheLikeBack() throws Exception {
        GalleryDetailActivity detail = openPhoto(openWall("Campus Hall"), 0);
        waitForText(detail, "Carol");
        detail.findViewById(R.id.zanBtn).performClick();
        waitForToast(detail.getString(R.string.zan_success_two));
        // A second tap on the same button sends a cancel; the distinct toast shows which request
        // was made.
        detail.findViewById(R.id.zanBtn).performClick();
        waitForToast(detail.getString(R.string.cancel_zan_success_two));
        assertEquals("0", ((TextView) detail.findViewById(R.id.zanCount)).getText().toString());
        // The server's liker list for the photo ends up empty, not just the on-screen count.
        assertTrue(new UniversityInfo().getGalleryZanList("2").mUserList.isEmpty());
    }

    @Test
    public void commentAndReplyShowInTheComments() throws Exception {
        UniversityInfo carol = new UniversityInfo();
        carol.getLogin("13800000003", "123456");
        // Carol's comment on gallery 1, Bob's photo at index 1, gives the test an existing comment
        // to reply to.
        carol.commentGallery("1", "Lovely");

        GalleryDetailActivity detail = openPhoto(openWall("Campus Hall"), 1);
        waitForText(detail, "Bob");
        detail.findViewById(R.id.commentLayout).performClick();
        FaceShowCommentActivity comments = next(FaceShowCommentActivity.class);
        waitForText(comments, "Lovely");
        TextView box = comments.findViewById(R.id.comment_edit_box);
        box.setText("Nice shot");
        comments.findViewById(R.id.comment_btn).performClick();
        // The sent comment shows in the list without reopening the screen.
        waitUntil(() -> texts(comments.findViewById(R.id.rv_content)).contains("Nice shot"));

        // Tapping an existing comment switches the box to reply mode, shown by a hint that names
        // its author.
        clickText(comments, "Lovely");
        assertEquals("回复Carol:", box.getHint().toString());
        box.setText("Agreed");
        comments.findViewById(R.id.comment_btn).performClick();
        // The sent reply is shown with the reply prefix and Carol's name joined before its text.
        waitForText(comments, "回复Carol:Agreed");
        // The three comments are Carol's, the new top-level one and the reply, so a reply counts
        // as a comment on the server.
        assertEquals(3, new UniversityInfo().getCommentList("1", "").mCommentList.size());
        // The detail screen's counter also reaches 3; it is polled because it updates in the
        // background.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.commentCount)).getText().toString().equals("3"));
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        GalleryDetailActivity detail = openPhoto(openWall("Campus Hall"), 1);
        waitForText(detail, "Bob");
        detail.findViewById(R.id.commentLayout).performClick();
        FaceShowCommentActivity comments = next(FaceShowCommentActivity.class);
        // The send button is tapped with the box untouched, so the text is empty.
        comments.findViewById(R.id.comment_btn).performClick();
        idle();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // The API gives a null list, not an empty one, when a photo has no comments, so null here
        // means nothing was stored.
        assertEquals(null, new UniversityInfo().getCommentList("1", "").mCommentList); // none
    }

    @Test
    public void rankingsCountEachPostersLikesAndComments() throws Exception {
        UniversityInfo carol = new UniversityInfo();
        carol.getLogin("13800000003", "123456");
        // Carol likes gallery 1, Bob's photo, and comments on gallery 2, her own photo. Each
        // ranking therefore has exactly one poster to show.
        carol.zanGallery("1", 0);
        carol.commentGallery("2", "Come and listen");

        GroupActivity wall = openWall("Campus Hall");
        wall.findViewById(R.id.right_btn_ll).performClick();
        idle();
        // The menu's share entry opens the likes ranking, and its history entry opens the comment
        // ranking.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_btn).performClick();
        ZanRankingActivity likes = next(ZanRankingActivity.class);
        waitForText(likes, "Bob");
        // Carol's photo has no likes, so she must be missing from the likes ranking while Bob,
        // whose photo was liked, is listed.
        assertFalse(texts(likes.getWindow().getDecorView()).contains("Carol"));
        // Going back before reopening the menu keeps the group screen in front, so the next menu
        // belongs to it.
        likes.findViewById(R.id.left_btn).performClick();
        idle();

        wall.findViewById(R.id.right_btn_ll).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.history_btn).performClick();
        ZanRankingActivity commented = next(ZanRankingActivity.class);
        waitForText(commented, "Carol");
        // Only Carol's photo got a comment, so Bob is absent from the comment ranking.
        assertFalse(texts(commented.getWindow().getDecorView()).contains("Bob"));
    }
}
