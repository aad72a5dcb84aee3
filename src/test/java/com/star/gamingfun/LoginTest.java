/*
 * Checks the login screen: the password eye, a login that opens SelectMarket with the session
 * extras and saves the logged-in flag, the refusals for empty fields, a wrong password and an
 * account without rights, and that screens send their requests through one shared Volley queue.
 */
package com.star.gamingfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void showHidePasswordSwapsTheIcon() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        EditText pass = main.findViewById(R.id.etPass);
        type(main, R.id.etPass, "secret");
        ImageView eye = main.findViewById(R.id.show_pass_btn);

        click(main, R.id.show_pass_btn);
        // A shown password has no password transformation and the hide icon; a second tap restores
        // both.
        assertTrue(!(pass.getTransformationMethod() instanceof PasswordTransformationMethod));
        assertEquals(R.drawable.hidepass, shadowOf(eye.getDrawable()).getCreatedFromResId());

        click(main, R.id.show_pass_btn);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.showpass, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginOpensSelectMarketWithTheSession() throws Exception {
        // logIn fills and submits the real form against the backend, so these extras come from the
        // server's reply.
        Intent next = logIn();
        assertEquals(SelectMarket.class.getName(), next.getComponent().getClassName());
        assertEquals(USER_ID, next.getStringExtra("userId"));
        assertEquals("Ravi Kumar", next.getStringExtra("userNm"));
        assertEquals("1", next.getStringExtra("joinUnderId"));
        assertEquals(backend.url(), next.getStringExtra("apiURL"));
        // Preference file mypref is opened with mode 0, which is MODE_PRIVATE.
        assertEquals("LoggedIn", RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).getString("loginStatus", null));
    }

    private static long dispatchers() {
        // Volley starts its NetworkDispatcher threads when a queue starts, so this count grows
        // with every new queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Each screen's requests go through the app's one queue, so no more dispatcher threads start. */
    @Test
    public void requestsShareOneQueue() throws Exception {
        logIn();
        long before = dispatchers();
        // Each Menu waits for its balance reply, so any queue it started of its own would be
        // running by then.
        for (int i = 0; i < 3; i++) {
            Menu menu = launch(Menu.class, session());
            await(() -> text(menu, R.id.tvPointsNo).equals("5000"));
        }
        // Equal counts show that the three screens started no dispatcher threads.
        assertEquals(before, dispatchers());
    }

    @Test
    public void loginRefusals() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.btnLogin);
        // Field errors come first, with no request sent; the mobile number is checked before the
        // password.
        assertEquals("Enter Mobile No", ((EditText) main.findViewById(R.id.etMobNo)).getError().toString());

        type(main, R.id.etMobNo, USER_MOBILE);
        click(main, R.id.btnLogin);
        assertEquals("Enter Password", ((EditText) main.findViewById(R.id.etPass)).getError().toString());

        type(main, R.id.etPass, "wrong");
        click(main, R.id.btnLogin);
        await(() -> "Error in Logging In.".equals(toast()));

        // A second account gets the rights refusal, and no screen is started.
        type(main, R.id.etMobNo, "9123456780");
        type(main, R.id.etPass, "admin@123");
        click(main, R.id.btnLogin);
        await(() -> "You do not have rights to Login.".equals(toast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
