package com.star.gamingfun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.Backend;

/**
 * Starts the stand-in backend for each test, points the app at it through the apiURL setting, and
 * sets the clock's zone so that it is about noon on the device whatever the hour, so the markets'
 * times in the stand-in's data fall the same way at any hour.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String USER_ID = "101", USER_MOBILE = "9876543210", USER_PASSWORD = "ravi@123";
    private static final long DAY = 24 * 3600 * 1000L;
    protected Backend backend;
    private TimeZone zone;

    @Before
    public void startBackend() throws Exception {
        // INTERNET is a normal permission, which a phone grants at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        zone = TimeZone.getDefault();
        long offset = Math.floorMod(12 * 3600 * 1000L - System.currentTimeMillis() % DAY + DAY / 2, DAY) - DAY / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Noon"));
        backend = Backend.start();
        System.setProperty("apiURL", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("apiURL");
        TimeZone.setDefault(zone);
    }

    /** Runs the main looper, where Volley delivers replies, until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets replies already on their way land. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the activity asks to start another screen, then starts it, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName() + " but was " + next,
                next != null && next.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The extras that SelectMarket hands on after a password login of the stand-in's user. */
    Intent session() {
        return new Intent().putExtra("apiURL", backend.url()).putExtra("mobNo", USER_MOBILE)
                .putExtra("userId", USER_ID).putExtra("userNm", "Ravi Kumar").putExtra("role", "User")
                .putExtra("joinUnderId", "1");
    }

    /** The games list of a stand-in market, started with the extras MarketList passes. */
    <T extends Activity> T games(Class<T> screen, String marketNo, String category) throws Exception {
        JSONArray market = backend.market(0, marketNo);
        Intent intent = session().putExtra("stMarketNo", marketNo).putExtra("stMarketNme", market.getString(1))
                .putExtra("stWalletPoints", backend.balance(USER_ID)).putExtra("openGames", market.getString(11))
                .putExtra("openTime", market.getString(4)).putExtra("closeTime", market.getString(5))
                .putExtra("activity", category);
        T games = launch(screen, intent);
        settle();
        return games;
    }

    /** Opens a game from the Milan Day games list (open 15:00, close 17:00; it is noon). */
    <T extends Activity> T open(String button, Class<T> screen) throws Exception {
        GamesList games = games(GamesList.class, "1", "Day");
        clickText(games, button);
        T game = follow(games, screen);
        settle();
        return game;
    }

    static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void submit(Activity game) throws Exception {
        click(game, R.id.btnSubmit);
        confirm();
        await(game::isFinishing);
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Clicks the view that shows this text, for the bound buttons that have no id. */
    static void clickText(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        assertTrue("no view shows " + label, view != null && view.performClick());
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Logs the stand-in's user in through the login screen, which saves the login, and returns the
     * Intent of the screen it opens.
     */
    static Intent logIn() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, R.id.etMobNo, USER_MOBILE);
        type(main, R.id.etPass, USER_PASSWORD);
        click(main, R.id.btnLogin);
        await(main::isFinishing);
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
