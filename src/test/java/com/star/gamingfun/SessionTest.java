/*
 * Checks the login flows by driving real activities under Robolectric and following the activity
 * each one starts. It covers a saved login skipping the form, one-time-password login with a wrong
 * and then the right code, and the forgotten-password screen with its masked e-mail. It also
 * covers a backend version of 5 leading to UpdateVersion and log-out clearing the saved login.
 */
package com.star.gamingfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionTest extends AppTestBase {

    @Test
    public void savedLoginLogsInByItself() throws Exception {
        // A fresh MainActivity reaching SelectMarket with USER_ID, and finishing itself, shows
        // that the login saved by logIn() is acted on at startup without any typing.
        logIn();
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        SelectMarket select = follow(again, SelectMarket.class);
        assertEquals(USER_ID, select.getIntent().getStringExtra("userId"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void oneTimePasswordLogsIn() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, R.id.etMobNo, USER_MOBILE);
        clickText(main, "Login with OTP");
        VerifyOTPForLogin verify = follow(main, VerifyOTPForLogin.class);
        assertEquals("98XXXX3210", text(verify, R.id.etMobNo));
        JSONObject sms = backend.messages.get(0);
        assertEquals(USER_MOBILE, sms.getString("mobNo"));
        // The greedy .* keeps only what follows the last ': ' of the recorded message, so a text
        // ending in ': 123456' yields 123456 and the random code never has to be known.
        String otp = sms.getString("emailMsg").replaceAll(".*: ", "");

        // Picks a code sure to differ from the real one, so the rejection path runs every time.
        type(verify, R.id.etOTP, otp.equals("000000") ? "111111" : "000000");
        clickText(verify, "Verify OTP");
        await(() -> "Please enter correct OTP".equals(toast()));
        assertFalse(verify.isFinishing());

        type(verify, R.id.etOTP, otp);
        clickText(verify, "Verify OTP");
        SelectMarket select = follow(verify, SelectMarket.class);
        assertEquals(USER_MOBILE, select.getIntent().getStringExtra("mobNo"));
        assertTrue(verify.isFinishing());
        assertEquals("LoggedIn", verify.getSharedPreferences("mypref", 0).getString("loginStatus", null));
    }

    @Test
    public void forgottenPasswordShowsTheMaskedEmail() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        clickText(main, "Forgot Password");
        ForgotPassword forgot = follow(main, ForgotPassword.class);

        type(forgot, R.id.etMobNo, "9000000000");
        click(forgot, R.id.btnForgetPass);
        await(() -> "Wrong mobile entered.".equals(toast()));

        // An account saved without an e-mail has no address to show.
        backend.member("id", USER_ID).put("email", "");
        type(forgot, R.id.etMobNo, USER_MOBILE);
        click(forgot, R.id.btnForgetPass);
        await(() -> "Error in retriving data.".equals(toast()));
        assertEquals("", text(forgot, R.id.tvmsg));

        backend.member("id", USER_ID).put("email", "ravikumar@example.com");
        // The field still holds USER_MOBILE, so this click repeats the same lookup against the
        // member that now has an e-mail.
        click(forgot, R.id.btnForgetPass);
        await(() -> text(forgot, R.id.tvmsg1).length() > 0);
        assertEquals("Password is sent to", text(forgot, R.id.tvmsg));
        // The nine-letter local part keeps its first two letters and its last letter, with six
        // stars between them; the domain is shown whole.
        assertEquals("ra******r@example.com", text(forgot, R.id.tvmsg1));

        clickText(forgot, "Back to Login");
        follow(forgot, MainActivity.class);
    }

    @Test
    public void anotherVersionOpensUpdateVersion() throws Exception {
        // Any login attempt then sees version 5 from the backend and is sent to UpdateVersion
        // instead of SelectMarket.
        backend.setVersion("5");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, R.id.etMobNo, USER_MOBILE);
        type(main, R.id.etPass, USER_PASSWORD);
        click(main, R.id.btnLogin);
        follow(main, UpdateVersion.class);
    }

    @Test
    public void logOutClearsTheSavedLogin() throws Exception {
        logIn();
        Menu menu = launch(Menu.class, session());
        clickText(menu, "Log Out");
        SharedPreferences prefs = menu.getSharedPreferences("mypref", 0);
        assertEquals("LoggedOut", prefs.getString("loginStatus", null));
        // Read with a default of false, so this holds whether log-out writes false or removes the
        // key.
        assertFalse(prefs.getBoolean("saveLogin", false));
        assertTrue(menu.isFinishing());

        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        // Once settled, the fresh MainActivity shows the password row and starts no activity, the
        // opposite of savedLoginLogsInByItself.
        settle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llPassword).getVisibility());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
