/*
 * Robolectric tests, run with native graphics so the QR image really renders, that open pages from
 * the me tab through meRow and drive them by clicks and typed text. Results are checked both on
 * screen and by reading the stored data back through UniversityInfo calls; pages that refuse input
 * must stay open and show a toast. clickOption and chooseTime fill in the label chooser and the
 * two-step class time dialogs.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talritro.entity.ApplyData;
import com.talritro.fragment.HobbyTagFragment;
import com.talritro.fragment.MeFragment;
import com.talritro.fragment.SeatNumberFragment;
import com.talritro.net.UniversityInfo;
import com.talritro.widget.MyPullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reached from the me page: my QR card, interest labels, seat and station numbers, a personal group. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPagesTest extends PeopleAppTest {

    @Test
    public void myQrCardReadsBackAsMyId() throws Exception {
        meRow(enterGroup(loginAs("13800000001", "123456"), "Campus Hall"), R.id.scanLayout);
        QrcodeImgActivity card = next(QrcodeImgActivity.class);
        ImageView image = card.findViewById(R.id.qrcodeimg);
        waitUntil(() -> image.getDrawable() != null);
        // The cast assumes the card image is set as a bitmap drawable; reading its pixels needs
        // the native graphics mode.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel, row by row; a 300 by 300 image gives 90000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the pixels' brightness into black and white for QRCodeReader; if
        // no code is found, decode throws and the test fails.
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("uid:1001", new QRCodeReader().decode(read).getText());
        assertEquals("Alice", ((TextView) card.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void aChosenLabelShowsWithTheMembersWhoShareIt() throws Exception {
        meRow(enterGroup(loginAs("13800000001", "123456"), "Campus Hall"), R.id.interestLayout);
        MyInterestActivity mine = next(MyInterestActivity.class);
        mine.findViewById(R.id.right_btn).performClick();
        ChooseInterestActivity choose = next(ChooseInterestActivity.class);
        clickOption(choose, "Football");
        choose.findViewById(R.id.okBtn).performClick();
        waitUntil(choose::isFinishing);
        // Saving must have marked the first option of the first label group as chosen in the
        // stored list.
        assertTrue(new UniversityInfo().getUserInterestList("1").mInterestList.get(0).mOptionList.get(0).isCheck);

        waitForText(mine, "Football");
        mine.findViewById(R.id.moreArrow).performClick();
        MoreInterestLabelActivity more = next(MoreInterestLabelActivity.class);
        ListView sharing = ((MyPullToRefreshListView) more.findViewById(R.id.container)).getList();
        // Both other members who share the label must show in the list on the more page.
        waitUntil(() -> row(sharing, "Bob") != null && row(sharing, "Carol") != null);
    }

    @Test
    public void anUnchangedLabelChoiceIsNotSent() throws Exception {
        meRow(enterGroup(loginAs("13800000002", "123456"), "Campus Hall"), R.id.interestLayout);
        next(MyInterestActivity.class).findViewById(R.id.right_btn).performClick();
        ChooseInterestActivity choose = next(ChooseInterestActivity.class);
        // Waiting for the labels to load before pressing OK means the choice compared is the
        // loaded one, which this user has not changed.
        waitForText(choose, "Football");
        choose.findViewById(R.id.okBtn).performClick();
        idle();
        // An unchanged choice leaves the chooser open with the option_not_changed toast.
        assertFalse(choose.isFinishing());
        assertEquals(choose.getString(R.string.option_not_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSeatNumberIsSetAndShownOnTheMePage() throws Exception {
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Campus Hall");
        meRow(group, R.id.seatNumLayout);
        SeatNumberActivity seat = next(SeatNumberActivity.class);
        ((ToggleButton) seat.findViewById(R.id.mute_btn)).setChecked(true);
        ((EditText) seat.findViewById(R.id.row)).setText("3");
        ((EditText) seat.findViewById(R.id.colomn)).setText("5");
        chooseTime(seat.findViewById(R.id.class_time));
        seat.findViewById(R.id.right).performClick();
        waitUntil(seat::isFinishing);

        assertEquals("0305", new UniversityInfo().getSeatNums("1").mSeatNums.seat);
        TextView shown = fragment(group, MeFragment.class).getView().findViewById(R.id.set_number);
        // The me page of the group already open shows the new seat, with no need to reopen it.
        waitUntil(() -> shown.getText().toString().startsWith("03 row 05"));
    }

    @Test
    public void aSeatNeedsARowAndAColumn() throws Exception {
        meRow(enterGroup(loginAs("13800000001", "123456"), "Campus Hall"), R.id.seatNumLayout);
        SeatNumberActivity seat = next(SeatNumberActivity.class);
        ((ToggleButton) seat.findViewById(R.id.mute_btn)).setChecked(true);
        ((EditText) seat.findViewById(R.id.row)).setText("3");
        // Only the row is filled, so the save is refused with a toast and nothing is stored,
        // leaving mSeatNums null.
        seat.findViewById(R.id.right).performClick();
        idle();
        assertFalse(seat.isFinishing());
        assertEquals(seat.getString(R.string.please_input_seat_nums), ShadowToast.getTextOfLatestToast());
        assertEquals(null, new UniversityInfo().getSeatNums("1").mSeatNums);
    }

    @Test
    public void theSeatScreenHasATabForEachOfItsLists() {
        meRow(enterGroup(loginAs("13800000001", "123456"), "Campus Hall"), R.id.seatNumLayout);
        SeatNumberActivity seat = next(SeatNumberActivity.class);
        LinearLayout strip = seat.findViewById(R.id.menuLayout);
        assertEquals(2, strip.getChildCount());
        // The strip has two tabs; the second shows the seat number fragment and hides the hobby
        // tag one.
        strip.getChildAt(1).performClick();
        idle();
        assertTrue(seat.getSupportFragmentManager().findFragmentByTag(SeatNumberFragment.class.getName()).isVisible());
        assertFalse(seat.getSupportFragmentManager().findFragmentByTag(HobbyTagFragment.class.getName()).isVisible());
    }

    @Test
    public void aStationNumberIsSetOnceTheAdminTurnsThemOn() throws Exception {
        GroupActivity group = enterGroup(loginAs("13800000001", "123456"), "Film Society");
        // The station row stays hidden until an admin ticks the station box in the group settings
        // and saves it with right_text.
        meRow(group, R.id.manageLayout);
        next(ManageActivity.class).findViewById(R.id.right_layout).performClick();
        GroupSettingActivity settings = next(GroupSettingActivity.class);
        settings.findViewById(R.id.station_checkbox).performClick();
        settings.findViewById(R.id.right_text).performClick();
        View stationRow = fragment(group, MeFragment.class).getView().findViewById(R.id.stationCodeLayout);
        // The row's visibility is the sign that the saved setting has reached the me page.
        waitUntil(() -> stationRow.getVisibility() == View.VISIBLE);
        stationRow.performClick();
        StationNumberActivity station = next(StationNumberActivity.class);
        ((ToggleButton) station.findViewById(R.id.mute_btn)).setChecked(true);
        ((EditText) station.findViewById(R.id.row)).setText("12");
        chooseTime(station.findViewById(R.id.class_time));
        station.findViewById(R.id.rightbtn).performClick();
        waitUntil(station::isFinishing);
        // A station needs only the one field, and its value is stored in stand.
        assertEquals("12", new UniversityInfo().getStationNums("3").mSeatNums.stand);
    }

    @Test
    public void aMemberAppliesForAPersonalGroup() throws Exception {
        meRow(enterGroup(loginAs("13800000002", "123456"), "Campus Hall"), R.id.applyGroupLayout);
        ApplyPersonGroupActivity apply = next(ApplyPersonGroupActivity.class);
        ((EditText) apply.findViewById(R.id.reason)).setText("a room for our band");
        apply.findViewById(R.id.submitBtn).performClick();
        waitUntil(apply::isFinishing);

        // The list is read after logging in as the first account; the single entry must carry the
        // reason typed above.
        new UniversityInfo().getLogin("13800000001", "123456");
        List<ApplyData> applies = new UniversityInfo().getApplyPersonalGroupList("1").mApplyList;
        assertEquals(1, applies.size());
        assertEquals("a room for our band", applies.get(0).content);
    }

    @Test
    public void anEmptyReasonIsRefused() throws Exception {
        meRow(enterGroup(loginAs("13800000002", "123456"), "Campus Hall"), R.id.applyGroupLayout);
        ApplyPersonGroupActivity apply = next(ApplyPersonGroupActivity.class);
        // Submitting with no reason typed keeps the page open with the please_input_apply_reason
        // toast.
        apply.findViewById(R.id.submitBtn).performClick();
        idle();
        assertFalse(apply.isFinishing());
        assertEquals(apply.getString(R.string.please_input_apply_reason), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the option of that name on the label chooser, once the labels have loaded. */
    private static void clickOption(ChooseInterestActivity choose, String name) {
        waitForText(choose, name);
        LinearLayout labels = choose.findViewById(R.id.labelLayout);
        // Each label group is walked and every option whose text matches is clicked, not only the
        // first; if none matches, nothing is clicked.
        for (int i = 0; i < labels.getChildCount(); i++) {
            LinearLayout options = labels.getChildAt(i).findViewById(R.id.optionLayout);
            for (int j = 0; j < options.getChildCount(); j++) {
                TextView option = options.getChildAt(j).findViewById(R.id.optionName);
                if (option.getText().toString().equals(name)) option.performClick();
            }
        }
    }

    /** Picks a class day and time in the two dialogs the app opens from the time field. */
    private static void chooseTime(View field) {
        field.performClick();
        // The first dialog picks the day and is accepted with whatever it shows by default; idle
        // lets the time picker that follows open.
        AlertDialog day = (AlertDialog) ShadowDialog.getLatestDialog();
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set to 10:30 before accepting, and idle lets the app take in the choice.
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
