/*
 * Drives the login, sign-up, forgotten-password and change-password screens through Robolectric
 * against a local account server, checking toasts, alert texts, the stored UserModel and activity
 * results. Each test builds its own screens; the helpers type into fields, click views, wait for a
 * toast text, read the latest alert's message and pass a finished child's result back to its
 * parent, which is how the launch screen's routing after login is checked. Accounts are made with
 * plain HTTP calls to the server, so a test can begin from a verified account without walking the
 * sign-up screen.
 */
package com.dalvavo.gofit2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvavo.gofit2.LOGIN.ForgotPassword;
import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.LOGIN.LoginActivity;
import com.dalvavo.gofit2.LOGIN.SignupActivity;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.SETTINGS.AccountSettings;
import com.dalvavo.gofit2.SETTINGS.ChangePassword;
import com.dalvavo.gofit2.SETTINGS.SettingHome;
import com.dalvavo.gofit2.stubs.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, sign up, forgotten and changed passwords, and the start's routing after login and sign-up, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Taken from TestApp.server() before each test; get() and account() build request URLs from
     * its base URL, and pinOf reads the PIN it issued for an email.
     */
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Replaces the field's whole text, so a later call leaves nothing of the earlier value; the
     * view must be an EditText or the cast fails.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void toast(String text) throws InterruptedException {
        // Only the latest toast's text is compared, so the wait ends as soon as any toast with
        // exactly this text is the most recent one.
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the AlertShowingDialog shown last. */
    static String alert() {
        // Needs a dialog to have been shown whose layout holds R.id.textView; otherwise the lookup
        // yields null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString();
    }

    /** Hands the result of child back to parent, which started it for a result. */
    static void back(Activity parent, Activity child) {
        // The child must already have finished itself; its own start intent, result code and
        // result data are then replayed into the parent's onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A verified account on the stand-in server, made as the sign-up screen makes it (that path is its own test). */
    private void account(String email, String password) throws Exception {
        get("TagRegistration/?email=" + email + "&password=" + password);
        get("TagRegistrationVerification/?email=" + email + "&verification=" + server.pinOf(email));
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream even if reading fails; an HTTP error
     * status surfaces as an IOException from openStream.
     */
    private String get(String call) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + call).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private LaunchScreen launch() {
        LaunchScreen launch = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        // Lets the start's delayed work run before TestApp.next looks for the screen it opened.
        TestApp.idle(1000);
        return launch;
    }

    @Test
    public void logInWithWrongThenRightPasswordRoutesToProfile() throws Exception {
        account("login@mail.example", "right1");
        LaunchScreen launch = launch();
        LoginActivity login = TestApp.next(launch, LoginActivity.class);
        type(login, R.id.login_email, "login@mail.example");
        type(login, R.id.login_psw, "wrong1");
        click(login, R.id.login_ok);
        toast("Wrong email or password");
        assertFalse(login.isFinishing());
        // A refused login must store no user, so the later success is the first to set the default
        // user.
        assertNull(UserModel.GetDefaultUser());

        type(login, R.id.login_psw, "right1");
        click(login, R.id.login_ok);
        TestApp.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserModel user = UserModel.GetDefaultUser();
        assertEquals("login@mail.example", user.Email);
        assertEquals(UserModel.ACCOUNT_STATE_VALID, user.State);

        // LaunchScreen started LoginActivity for a result; handing back RESULT_OK makes it open
        // AccountSettings with the email as an extra.
        back(launch, login);
        AccountSettings profile = TestApp.next(launch, AccountSettings.class);
        assertEquals("login@mail.example", profile.getIntent().getStringExtra("email"));
    }

    @Test
    public void signUpWithWrongPinResendAndRightPin() throws Exception {
        String email = "new@mail.example";
        LaunchScreen launch = launch();
        LoginActivity login = TestApp.next(launch, LoginActivity.class);
        click(login, R.id.login_signup);
        SignupActivity signup = TestApp.next(login, SignupActivity.class);
        type(signup, R.id.sign_email, email);
        type(signup, R.id.sign_psw, "pass12");
        type(signup, R.id.sign_psw_again, "pass12");
        click(signup, R.id.sign_ok);
        toast("Verification PIN sent to " + email);
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());

        // A PIN that differs from the issued one: add one, wrap at 10000 and pad to four digits,
        // so 0420 becomes 0421 and 9999 becomes 0000.
        String wrong = String.format("%04d", (Integer.parseInt(server.pinOf(email)) + 1) % 10000);
        ((EditText) pin.findViewById(R.id.ed_code)).setText(wrong);
        pin.findViewById(R.id.btn_verify).performClick();
        toast("Wrong PIN");
        assertTrue(pin.isShowing());
        assertFalse(signup.isFinishing());

        // Resend issues a new PIN, so pinOf is read again after the toast rather than reusing the
        // earlier one.
        pin.findViewById(R.id.btn_resend).performClick();
        toast("New PIN sent to " + email);
        ((EditText) pin.findViewById(R.id.ed_code)).setText(server.pinOf(email));
        pin.findViewById(R.id.btn_verify).performClick();
        TestApp.waitFor(signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        UserModel user = UserModel.GetDefaultUser();
        assertEquals(email, user.Email);
        assertEquals(UserModel.ACCOUNT_STATE_VALID, user.State);

        // LoginActivity passes the good sign-up on, and the start opens the profile.
        back(login, signup);
        back(launch, login);
        TestApp.next(launch, AccountSettings.class);
    }

    @Test
    public void forgotPasswordForKnownAndUnknownEmail() throws Exception {
        account("forgot@mail.example", "pass12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_forgot);
        ForgotPassword forgot = TestApp.next(login, ForgotPassword.class);
        type(forgot, R.id.edit_email, "forgot@mail.example");
        click(forgot, R.id.button_getpsw);
        // Both requests run on the same ForgotPassword screen, so the second toast is awaited by
        // its own text.
        toast("Password sent to forgot@mail.example");
        type(forgot, R.id.edit_email, "nobody@mail.example");
        click(forgot, R.id.button_getpsw);
        toast("Email not registered");
    }

    @Test
    public void changePasswordWithWrongThenRightOldPassword() throws Exception {
        account("change@mail.example", "old123");
        TestApp.user("change@mail.example", UserModel.ACCOUNT_STATE_OK, false);
        TestApp.bindService();
        SettingHome settings = Robolectric.buildActivity(SettingHome.class).setup().get();
        click(settings, R.id.rl_chpsw);
        ChangePassword change = TestApp.next(settings, ChangePassword.class);
        // The new and repeated passwords differ, so the screen rejects the form before any
        // request.
        type(change, R.id.ed_old_psw, "bad123");
        type(change, R.id.ed_new_psw, "new123");
        type(change, R.id.ed_reenrer_psw, "new124");
        click(change, R.id.btn_submit);
        assertEquals(change.getString(R.string.psw_not_match), alert()); // no request goes out

        // A server error: the progress closes and the user is told.
        type(change, R.id.ed_reenrer_psw, "new123");
        // setDown is reset in finally so a failed wait cannot leave the server refusing calls for
        // the later steps and tests.
        server.setDown(true);
        try {
            click(change, R.id.btn_submit);
            // The submit shows a ProgressDialog; waiting until the latest dialog is something else
            // means the error alert has replaced it.
            TestApp.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        } finally {
            server.setDown(false);
        }
        assertEquals(change.getString(R.string.network_msg), alert());
        // Every dialog shown so far is checked, so a progress dialog left open behind the alert
        // fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }

        // The old password is still bad123 and the new ones now match, so this request reaches the
        // server and is refused there.
        click(change, R.id.btn_submit);
        toast("Wrong old password");
        assertFalse(change.isFinishing());

        type(change, R.id.ed_old_psw, "old123");
        click(change, R.id.btn_submit);
        toast("Password changed");
        assertTrue(change.isFinishing());
        // Logging in straight over HTTP with the new password shows the server stored it; the
        // reply must carry the state field "0".
        assertTrue(get("TagLogin/?username=change@mail.example&password=new123").contains("\"state\":\"0\""));
    }

    @Test
    public void fieldChecksShowTheirMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row is email, password and expected alert; type replaces both fields each time, so
        // no row depends on the one before.
        String[][] loginCases = {{"", "x", "Enter Email"}, {"bad.mail", "x", "Enter Valid Email"}, {"a@mail.example", "", "Enter Password"}};
        for (String[] c : loginCases) {
            type(login, R.id.login_email, c[0]);
            type(login, R.id.login_psw, c[1]);
            click(login, R.id.login_ok);
            assertEquals(c[2], alert());
        }
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Each row breaks one field while the fields checked before it are valid, so the rows
        // follow the screen's order of checks: email, email form, password, repeat, match.
        String[][] signupCases = {{"", "a", "a", "Enter Email"}, {"bad@", "a", "a", "Enter Valid Email"},
                {"a@mail.example", "", "a", "Enter Password"}, {"a@mail.example", "a", "", "Re-Enter Password"},
                {"a@mail.example", "a", "b", "Passwords do not match"}};
        for (String[] c : signupCases) {
            type(signup, R.id.sign_email, c[0]);
            type(signup, R.id.sign_psw, c[1]);
            type(signup, R.id.sign_psw_again, c[2]);
            click(signup, R.id.sign_ok);
            assertEquals(c[3], alert());
        }
        // No network: the login says so and calls no server.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.login_email, "a@mail.example");
        type(login, R.id.login_psw, "x");
        click(login, R.id.login_ok);
        assertEquals("check the internet connection", alert());
    }
}
