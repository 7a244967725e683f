/*
 * Walks the wallet reached from the me tab of Campus Hall: the balance screen and its transaction
 * list, top-up with both payment choices, the custom-amount dialog, the withdraw form, and the
 * coupon list with a coupon's QR code. balance and withdraw are the shared entry steps, and topUp
 * picks the first price cell and submits, leaving the payment-choice dialog for the test to
 * answer. Server balances are read back by logging in again through UniversityInfo, so the checks
 * do not rest on what the screens show.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talritro.net.UniversityInfo;
import com.talritro.ui.BalanceDetailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The wallet from the me tab: balance and transactions, top-up, withdraw, coupons. */
public class WalletTest extends AppTest {

    /**
     * Logs in, enters the group, taps the balance row on the me tab and returns the balance screen
     * that the tap starts.
     */
    private MyBanlanceActivity balance(String phone) {
        MeTest.meTab(enterGroup(loginAs(phone, "123456"), "Campus Hall")).findViewById(R.id.balanceLayout).performClick();
        return next(MyBanlanceActivity.class);
    }

    private static double balanceOnTheServer(String phone) throws Exception {
        // Logs in as that phone first, then reads the user's price field, which these tests treat
        // as the balance.
        new UniversityInfo().getLogin(phone, "123456");
        return new UniversityInfo().getUserDetail(null, null).mUser.price;
    }

    @Test
    public void theBalanceAndItsTransactions() {
        MyBanlanceActivity wallet = balance("13800000001");
        // The balance is matched as part of a text, since the shown string may hold more than the
        // number.
        assertTrue(texts(wallet.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("100.0")));
        wallet.findViewById(R.id.right_text_btn).performClick();
        BalanceDetailActivity details = next(BalanceDetailActivity.class);
        waitForText(details, "+100.00");
        assertTrue(texts(details.getWindow().getDecorView()).contains("recharge"));
    }

    private RechargeActivity topUp(String phone) {
        balance(phone).findViewById(R.id.need_recharge_tv).performClick();
        RechargeActivity recharge = next(RechargeActivity.class);
        ((GridView) recharge.findViewById(R.id.price_gridView)).performItemClick(null, 0, 0);
        recharge.findViewById(R.id.sumbit_tv).performClick();
        return recharge;
    }

    @Test
    public void anAlipayTopUpReachesThePaymentAndStaysUnpaid() throws Exception {
        RechargeActivity recharge = topUp("13800000002");
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two_tv).performClick();
        waitUntil(recharge::isDestroyed);
        // After item_two is chosen the screen is destroyed with its failure toast, and the server
        // balance stays at 5.0, so nothing was credited.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(5.0, balanceOnTheServer("13800000002"), 0.001);
    }

    @Test
    public void aWeChatTopUpSendsThePayRequestAndNothingAnswers() throws Exception {
        RechargeActivity recharge = topUp("13800000002");
        ShadowDialog.getLatestDialog().findViewById(R.id.item_one_tv).performClick();
        // WeChat is not installed here: the open SDK logs the request it could not hand on
        waitUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        // With no answer the screen stays open, and the server balance is still 5.0.
        assertFalse(recharge.isFinishing());
        assertEquals(5.0, balanceOnTheServer("13800000002"), 0.001);
    }

    @Test
    public void aTopUpOfAnotherAmountMustBeAtLeastTen() {
        balance("13800000002").findViewById(R.id.need_recharge_tv).performClick();
        RechargeActivity recharge = next(RechargeActivity.class);
        ((GridView) recharge.findViewById(R.id.price_gridView)).performItemClick(null, 8, 8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.price_et)).setText("5");
        dialog.findViewById(R.id.ok_dialog).performClick();
        // 5 is below the minimum of ten, so ok_dialog leaves the dialog open; 12 is accepted
        // below, the dialog closes and the amount shows in two_rl.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.price_et)).setText("12");
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(texts(recharge.findViewById(R.id.two_rl)).stream().anyMatch(t -> t.contains("12")));
    }

    /** The withdraw form, once it has been filled in from the user's details (no method chosen yet: WeChat). */
    private WithdrawActivity withdraw(MyBanlanceActivity wallet) {
        wallet.findViewById(R.id.need_withdraw_tv).performClick();
        WithdrawActivity withdraw = next(WithdrawActivity.class);
        waitUntil(((CheckBox) withdraw.findViewById(R.id.weixin_cb))::isChecked);
        return withdraw;
    }

    @Test
    public void aWithdrawalOverTheBalanceIsRefusedAndOneWithinItIsDone() throws Exception {
        MyBanlanceActivity wallet = balance("13800000002");
        WithdrawActivity withdraw = withdraw(wallet);
        ((EditText) withdraw.findViewById(R.id.withdraw_price_et)).setText("50");
        ((CheckBox) withdraw.findViewById(R.id.zhifubao_cb)).setChecked(true);
        ((EditText) withdraw.findViewById(R.id.account_et)).setText("bob@pay.example");
        ((EditText) withdraw.findViewById(R.id.name_et)).setText("Bob");
        // The balance is 5.0, so 50 is refused with a toast and the form stays open; the same form
        // then takes 3.
        withdraw.findViewById(R.id.ok_tv).performClick();
        waitUntil(() -> "the amount is more than your balance".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());

        ((EditText) withdraw.findViewById(R.id.withdraw_price_et)).setText("3");
        withdraw.findViewById(R.id.ok_tv).performClick();
        waitUntil(withdraw::isDestroyed);
        assertEquals("Your withdrawal request has been sent", ShadowToast.getTextOfLatestToast());
        // 5.0 less the 3 withdrawn leaves 2.0 on the server, and the balance screen left open
        // behind the form shows it too.
        assertEquals(2.0, balanceOnTheServer("13800000002"), 0.001);
        waitForText(wallet, "2.0"); // the balance notice from the server
    }

    @Test
    public void aWithdrawalNeedsAnAmountAndAPayoutMethod() {
        WithdrawActivity withdraw = withdraw(balance("13800000002"));
        // The checks run in order: first with no amount at all, then with 3 entered but weixin_cb
        // clicked off, so no payout method is checked.
        withdraw.findViewById(R.id.ok_tv).performClick();
        assertEquals("Please enter the amount", ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.withdraw_price_et)).setText("3");
        withdraw.findViewById(R.id.weixin_cb).performClick();
        withdraw.findViewById(R.id.ok_tv).performClick();
        assertEquals("Please choose how to receive the money", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCouponsAndACouponsQrCode() throws Exception {
        MeTest.meTab(enterGroup(loginAs("13800000002", "123456"), "Campus Hall")).findViewById(R.id.rewardLayout).performClick();
        MyVolumeListActivity coupons = next(MyVolumeListActivity.class);
        waitForText(coupons, "Coffee voucher");
        // The rows sit in the ListView inside the pull-to-refresh container, so the click goes to
        // that inner list.
        ListView list = ((com.talritro.widget.MyPullToRefreshListView) coupons.findViewById(R.id.container)).getList();
        list.performItemClick(list.getChildAt(0), 0, 0);
        VolumeDetailActivity detail = next(VolumeDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("Coffee voucher", "Hall Cafe", "010-5550101")));
        // The detail must show the coupon's name, shop and phone, and the QR block must be
        // visible.
        assertTrue(detail.findViewById(R.id.qrcode_ll).isShown());
        Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The QR bitmap's pixels go through a ZXing reader, so the test checks the text the code
        // carries, not how it looks.
        assertEquals("youhui:1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }
}
