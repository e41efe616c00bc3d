/*
 * Exercises the app's small dialogs against a plain AppCompat activity. Each test shows a dialog
 * and clicks its buttons through click, which idles the main looper afterwards. It then checks
 * visibility, text, toasts, started intents and the prefs or coin state that the click changed.
 * The feedback test also runs a local StubServer and points the feedback_url config at it. It
 * polls until the posted form arrives, since the post completes off the test thread.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.TestApp;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.setupActivity(AppCompatActivity.class);

    @After
    public void tearDown() {
        TestApp.reset();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Lets anything the click posted to the main looper run before the test asserts.
        TestApp.idle(0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        // Removes and returns the next intent this activity started, so two calls never return the
        // same one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void applyingTurnsToAppliedThenClosesUnlessClosedEarly() {
        // After 500 ms the text switches to applied and the done icon shows. After another 500 ms,
        // 1 s in all, the dialog closes by itself.
        ApplyingDialog dialog = new ApplyingDialog(activity);
        dialog.show();
        TestApp.idle(500);
        assertEquals(string(R.string.wallpaper_applied), text(dialog, R.id.apply_str));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.apply_done_icon).getVisibility());
        TestApp.idle(500);
        assertFalse(dialog.isShowing());

        // Dismissed right after show, the dialog still reads applying after 1 s, so the timed
        // switch leaves a closed dialog's text unchanged.
        ApplyingDialog early = new ApplyingDialog(activity);
        early.show();
        early.dismiss();
        TestApp.idle(1000);
        assertEquals(string(R.string.wallpaper_applying), text(early, R.id.apply_str));
    }

    @Test
    public void downloadFailedClosesOrOpensFeedback() {
        // The plain button only closes. The bug button closes this dialog and opens a
        // FeedbackDialog that is showing in its place.
        DownloadFailedDialog dialog = new DownloadFailedDialog(activity);
        dialog.show();
        click(dialog, R.id.dialog_download_fail_btn);
        assertFalse(dialog.isShowing());

        DownloadFailedDialog bug = new DownloadFailedDialog(activity);
        bug.show();
        click(bug, R.id.dialog_download_fail_bug_btn);
        assertFalse(bug.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackIsPostedToTheFeedbackServer() throws Exception {
        StubServer server = new StubServer(0);
        try {
            // The server's own URL goes into feedback_url before the dialog is built.
            TestApp.config("feedback_url", server.url("/feedback"));
            FeedbackDialog dialog = new FeedbackDialog(activity);
            dialog.show();
            // Sending with an empty box does nothing: no toast appears, and the dialog stays open.
            click(dialog, R.id.dialog_feedback_send);
            assertTrue(dialog.isShowing());
            assertNull(ShadowToast.getLatestToast());

            ((EditText) dialog.findViewById(R.id.dialog_feedback_edit)).setText("video stutters");
            click(dialog, R.id.dialog_feedback_send);
            // With text typed, send shows the ok toast and closes the dialog. The form reaches the
            // server separately, so the loop waits up to 100 × 50 ms = 5 s for it.
            assertEquals(string(R.string.feedback_ok), ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
            for (int i = 0; i < 100 && server.feedback.isEmpty(); i++) Thread.sleep(50);
            Map<String, String> form = server.feedback.get(0);
            // The form carries the fixed email field value "feedback", the typed text, and a
            // device string that begins with a newline and PhoneModel=.
            assertEquals("feedback", form.get("feedback_email"));
            assertEquals("video stutters", form.get("feedback_content"));
            assertTrue(form.get("feedback_device").startsWith("\nPhoneModel="));

            FeedbackDialog byKeyboard = new FeedbackDialog(activity);
            byKeyboard.show();
            EditText edit = byKeyboard.findViewById(R.id.dialog_feedback_edit);
            edit.setText("second");
            // The IME send action on the edit box sends and closes, just as the send button does.
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            assertFalse(byKeyboard.isShowing());
            for (int i = 0; i < 100 && server.feedback.size() < 2; i++) Thread.sleep(50);
            assertEquals("second", server.feedback.get(1).get("feedback_content"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void feedbackOfflineStaysOpen() {
        // Offline, send shows network_failed and leaves the dialog open.
        TestApp.setOnline(false);
        FeedbackDialog dialog = new FeedbackDialog(activity);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.dialog_feedback_edit)).setText("hello");
        click(dialog, R.id.dialog_feedback_send);
        assertEquals(string(R.string.network_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void shareSharesTheStoreLinkAndRewardsOnce() {
        // Sharing opens a chooser wrapping a text intent that carries this package's store listing
        // link. The first share marks the manager as shared and raises the coins from 3 to 4. A
        // second share leaves the balance at 4.
        ShareDialog dialog = new ShareDialog(activity, true);
        dialog.show();
        click(dialog, R.id.share_btn);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=" + activity.getPackageName()));
        assertTrue(CoinManager.getInstance().isShared());
        assertEquals(4, CoinManager.getInstance().getCoins());

        ShareDialog again = new ShareDialog(activity, true);
        again.show();
        click(again, R.id.share_btn);
        assertEquals(4, CoinManager.getInstance().getCoins());
    }

    @Test
    public void proCallsItsListenerThenClosesAndNoNetworkClosesOnlyByItsButton() {
        List<String> purchases = new ArrayList<>();
        // The purchase button calls the listener once and closes the dialog.
        GetProDialog pro = new GetProDialog(activity, () -> purchases.add("premium"));
        pro.show();
        click(pro, R.id.purchase_btn);
        assertEquals(1, purchases.size());
        assertFalse(pro.isShowing());

        NoNetworkDialog noNetwork = new NoNetworkDialog(activity);
        noNetwork.show();
        // The no-network dialog cannot be closed by touching outside it, and its button closes it.
        assertFalse(shadowOf(noNetwork).isCancelableOnTouchOutside());
        click(noNetwork, R.id.dialog_no_network_btn);
        assertFalse(noNetwork.isShowing());
    }

    @Test
    public void rateCountsWhenBuiltAndOpensTheStoreOrFeedback() {
        RateDialog rate = new RateDialog(activity);
        // Just constructing the dialog raises the rate pop count to 1, before show is called. The
        // rate button opens the store details URI for this package.
        assertEquals(1, WallpaperPrefs.getInstance().getRatePopTime());
        rate.show();
        click(rate, R.id.rate_dialog_rate_btn);
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());

        RateDialog feedback = new RateDialog(activity);
        feedback.show();
        // The feedback button closes this dialog and opens a FeedbackDialog.
        click(feedback, R.id.rate_dialog_feedback_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        assertFalse(feedback.isShowing());
    }

    @Test
    public void ratePopAsksTwiceThenRatesSendsFeedbackOrCloses() {
        // The dialog takes two answers: the first rewrites the title, and the second acts. Yes
        // then yes opens the store. No then yes opens FeedbackDialog, or a SENDTO mail intent when
        // pop_email_feedback is true. No then no closes the dialog.
        RatePopDialog yes = new RatePopDialog(activity);
        yes.show();
        click(yes, R.id.pop_rate_dialog_yes_btn);
        assertEquals(string(R.string.pop_rate_ok_desc), text(yes, R.id.pop_rate_dialog_title));
        click(yes, R.id.pop_rate_dialog_yes_btn);
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());

        RatePopDialog no = new RatePopDialog(activity);
        no.show();
        click(no, R.id.pop_rate_dialog_no_btn);
        assertEquals(string(R.string.pop_rate_no_desc), text(no, R.id.pop_rate_dialog_title));
        click(no, R.id.pop_rate_dialog_yes_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);

        TestApp.config("pop_email_feedback", true);
        RatePopDialog email = new RatePopDialog(activity);
        email.show();
        click(email, R.id.pop_rate_dialog_no_btn);
        click(email, R.id.pop_rate_dialog_yes_btn);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());

        RatePopDialog close = new RatePopDialog(activity);
        close.show();
        click(close, R.id.pop_rate_dialog_no_btn);
        click(close, R.id.pop_rate_dialog_no_btn);
        assertFalse(close.isShowing());
    }

    @Test
    public void superRateCountsItsShowingAndRatingMarksItClicked() {
        long before = System.currentTimeMillis();
        SuperRateDialog dialog = new SuperRateDialog(activity);
        // Showing records a count of 1 and a time no earlier than before. The rate button marks
        // the dialog as clicked and opens the store.
        dialog.show();
        assertEquals(1, WallpaperPrefs.getInstance().getSuperRatePopTime());
        assertTrue(WallpaperPrefs.getInstance().getLastSuperRatePopTime() >= before);
        click(dialog, R.id.super_rate_btn);
        assertTrue(WallpaperPrefs.getInstance().isSuperRateClicked());
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void unlockConfirmCallsBackOnlyOnConfirm() {
        List<String> confirmed = new ArrayList<>();
        UnlockConfirmDialog cancel = new UnlockConfirmDialog(activity, () -> confirmed.add("yes"));
        cancel.show();
        // Cancel leaves the list empty, and confirm adds exactly one entry.
        click(cancel, R.id.unlock_cancel_btn);
        assertTrue(confirmed.isEmpty());
        UnlockConfirmDialog confirm = new UnlockConfirmDialog(activity, () -> confirmed.add("yes"));
        confirm.show();
        click(confirm, R.id.unlock_confirm_btn);
        assertEquals(1, confirmed.size());
    }
}
