/*
 * Checks the client-side checks of the bind-email, reset-password and forgot-password forms,
 * building each dialog directly on a plain activity. Each bad submit must show exactly the
 * expected toast and leave the same dialog on top. The first test changes one field per step so
 * that each step passes one check and reveals the next, which fixes the order of the checks. The
 * second test moves the main looper's clock through the reset dialog's sixty-second resend
 * countdown.
 */
package com.weldeno.moduel.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telderia.tank.GameHarness;
import com.weldeno.moduel.login.LoginSelectorDialog;
import com.weldeno.ui.widget.RoundProgressBar;
import com.weldeno.util.ResourceUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {
    // Starts each test from no SDK state
    private final GameHarness harness = new GameHarness();
    /**
     * A plain activity that is set up, used as the context of every dialog and for resource
     * lookups.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void eachFormStopsAtItsFirstFailingCheckInOrder() {
        // The null arguments leave only the form's own checks to run.
        BindEmailDialog bind = new BindEmailDialog(null, activity, null);
        bind.show();
        // Order traced from the steps: the email is checked before the code, and the code before
        // the password. In the last step both code and password are empty, yet the code message is
        // shown.
        String[][] steps = {
                {"ch_dialog_bind_email_edit_code", "123456", "Please enter a valid email address"},
                {"ch_dialog_bind_email_edit_password", "abc_12", "Please enter a valid email address"},
                {"ch_dialog_bind_email_edit_email", "a@b", "Please enter a valid email address"},
                {"ch_dialog_bind_email_edit_email", "a@b.com", "Password may contain only letters and digits"},
                {"ch_dialog_bind_email_edit_password", "abc", "Password must be 5 to 20 characters"},
                {"ch_dialog_bind_email_edit_password", "", "Please enter your password"},
                {"ch_dialog_bind_email_edit_code", "", "Please enter the verification code"}};
        submit(bind, "ch_dialog_bind_email_link", steps);

        // In the reset form the code is checked before the password: with only the password set,
        // the code message is shown.
        ResetPasswordDialog reset = new ResetPasswordDialog(new LoginSelectorDialog(activity, null), "a@b.com", "a@b.com");
        reset.show();
        submit(reset, "ch_dialog_forget_btn", new String[][] {
                {"ch_dialog_forget_edit_pwd", "abc_12", "Please enter the verification code"},
                {"ch_dialog_forget_edit_code", "123456", "Password may contain only letters and digits"},
                {"ch_dialog_forget_edit_pwd", "abc", "Password must be 5 to 20 characters"}});
        reset.dismiss();

        ForgotPasswordDialog forgot = new ForgotPasswordDialog(new LoginSelectorDialog(activity, null));
        forgot.show();
        // In the forgot form the email is checked before the picture code.
        submit(forgot, "ch_dialog_forget_submit", new String[][] {
                {"ch_dialog_forget_edit_code", "00000", "Please enter a valid email address"},
                {"ch_dialog_forget_edit_email", "a@b.com", "The code does not match the picture"}});
    }

    // Types each value, submits, and reads the toast; nothing may be sent
    private void submit(Dialog dialog, String button, String[][] steps) {
        for (String[] step : steps) {
            field(dialog, step[0]).setText(step[1]);
            // Resetting toasts makes getLatestToast belong to this click alone.
            ShadowToast.reset();
            view(dialog, button).performClick();
            // A failing check must not open another dialog.
            assertEquals(dialog, ShadowDialog.getLatestDialog());
            View toast = ShadowToast.getLatestToast().getView();
            assertEquals(step[0] + "=" + step[1], step[2], ((TextView) toast.findViewById(id("ch_toast_tv"))).getText().toString());
        }
    }

    @Test
    public void resendComesBackWhenTheSixtySecondCountdownEnds() {
        ResetPasswordDialog reset = new ResetPasswordDialog(new LoginSelectorDialog(activity, null), "a@b.com", "a@b.com");
        reset.show();
        View resend = view(reset, "ch_dialog_forget_btn_send");
        View progress = view(reset, "ch_dialog_forget_pwd_progress_layout");
        // The resend button starts hidden while the countdown runs.
        assertEquals(View.INVISIBLE, resend.getVisibility());
        // The ticks run from the dialog's first frame, a moment after show
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        // At 58 seconds the countdown still shows; by 61 seconds it has ended and resend is back.
        assertEquals(View.INVISIBLE, resend.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // A zero maximum would divide by zero on the next draw
        try {
            ((RoundProgressBar) view(reset, "ch_dialog_forget_pgb")).setMax(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private int id(String name) {
        return ResourceUtils.getViewId(activity, name);
    }

    private View view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    private EditText field(Dialog dialog, String name) {
        // The typed text lives in an inner EditText with a shared id inside each input view.
        return (EditText) view(dialog, name).findViewById(id("ch_editview_edit"));
    }
}
