/*
 * Drives each bet screen through Robolectric from a games list to its Submit and checks what the
 * backend recorded: the bets list, in posting order, and the user's balance after the points are
 * taken. The helpers open a screen with the session extras, type points into the numbered fields
 * and confirm the dialog. The backend's faults and balance are changed between steps to make the
 * server refuse an Add or a bet. Each test starts from 5000 points, so each expected balance is
 * 5000 minus the points typed in that test.
 */
package com.star.gamingfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Backend;

public class BetsTest extends AppTestBase {

    /** The stand-in's bets as "game open/close number-points", in order. */
    private List<String> bets() {
        // Each bet becomes "game side number-points market", so one string pins the game, the
        // side, the pick, the stake and the market number at once.
        List<String> bets = new ArrayList<>();
        for (Backend.Bet bet : backend.bets) {
            bets.add(bet.game + " " + bet.openClose + " " + bet.number + "-" + bet.points + " " + bet.marketNo);
        }
        return bets;
    }

    @Test
    public void singleDigitBetsArePlaced() throws Exception {
        // Open Single on Milan Day, market 1, which has not opened yet at noon, so its open bets
        // are accepted.
        OpenSingleAnkh open = open("Open Single", OpenSingleAnkh.class);
        type(open, R.id.et3, "10");
        type(open, R.id.et7, "20");
        submit(open);
        CloseSingleAnkh close = open("Close Single", CloseSingleAnkh.class);
        type(close, R.id.et0, "15");
        type(close, R.id.et9, "25");
        submit(close);
        // Stakes 10+20+15+25 make 70, so 5000 leaves 4930; the open side is recorded lower-case
        // and the close side capitalised.
        assertEquals(List.of("Single open 3-10 1", "Single open 7-20 1", "Single Close 0-15 1", "Single Close 9-25 1"), bets());
        assertEquals("4930", backend.balance(USER_ID));
    }

    @Test
    public void betRulesRefuseLowPointsTotalsOverTheWalletAndLateBets() throws Exception {
        OpenSingleAnkh open = open("Open Single", OpenSingleAnkh.class);
        // 5 is under the 10-point minimum; the check runs on the confirm dialog's positive button,
        // not on Submit itself.
        type(open, R.id.et1, "5");
        click(open, R.id.btnSubmit);
        confirm();
        assertEquals("Bet Cannot be Less Than 10", toast());

        // 3000+2001 is 5001, one point over the 5000 wallet; after the refusal the screen must
        // stay open.
        OpenSingleAnkh big = open("Open Single", OpenSingleAnkh.class);
        type(big, R.id.et1, "3000");
        type(big, R.id.et2, "2001");
        click(big, R.id.btnSubmit);
        confirm();
        assertEquals("Betting Points cannot be more than Wallet Points", toast());
        settle();
        assertFalse(big.isFinishing());

        // Kalyan opened at 11:00: its open games are closed, its close games are not.
        GamesList kalyan = games(GamesList.class, "2", "Day");
        // The click handler is called directly; the time check refuses the late bet on Submit,
        // before any confirm dialog is shown.
        kalyan.openSingleClick(null);
        OpenSingleAnkh late = follow(kalyan, OpenSingleAnkh.class);
        settle();
        type(late, R.id.et1, "10");
        click(late, R.id.btnSubmit);
        assertEquals("You cannot place bet as time has passed.", toast());
        clickText(kalyan, "Close Single");
        CloseSingleAnkh close = follow(kalyan, CloseSingleAnkh.class);
        settle();
        type(close, R.id.et1, "10");
        type(close, R.id.et2, "10");
        submit(close);
        // Only the two close bets reached the backend, both for market 2; the refused open bet
        // left nothing.
        assertEquals(List.of("Single Close 1-10 2", "Single Close 2-10 2"), bets());
    }

    /** Sets the stand-in user's balance, as bets placed elsewhere would. */
    private void balance(int points) throws Exception {
        // Writes straight into the backend's member record, so the next balance that a screen
        // reads or a bet checks sees the new value.
        backend.member("id", USER_ID).put("balance", points);
    }

    /**
     * On each single-step bet screen a total over the wallet, the back key on the confirmation and
     * a bet that the server refuses all leave Submit enabled, and the retry posts its pick once.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void refusedBetsCanBeCorrectedAndRetried() throws Exception {
        Object[][] screens = {{"Open Single", OpenSingleAnkh.class}, {"Close Single", CloseSingleAnkh.class},
                {"Open Single Patti", OpenSinglePatti.class}, {"Close Single Patti", CloseSinglePatti.class},
                {"Open Double Patti", OpenDoublePatti.class}, {"Close Double Patti", CloseDoublePatti.class},
                {"Open Triple Patti", OpenTriplePatti.class}, {"Close Triple Patti", CloseTriplePatti.class},
                {"Left Digit", IntlLeftDigit.class}, {"Right Digit", IntlRightDigit.class}};
        // Each pass opens a fresh games list: the two Digit screens belong to International market
        // 6, the rest to Milan Day.
        for (Object[] screen : screens) {
            String name = (String) screen[0];
            Activity list = name.endsWith("Digit") ? games(IntlGamesList.class, "6", "International")
                    : games(GamesList.class, "1", "Day");
            // Set after the games list took its stWalletPoints extra, so 4900 on screen proves the
            // bet screen reads the balance afresh.
            balance(4900);
            clickText(list, name);
            Activity game = follow(list, (Class<? extends Activity>) screen[1]);
            settle();
            assertEquals(name, "4900", text(game, R.id.tvPointsNo));
            View submit = game.findViewById(R.id.btnSubmit);
            // 6000 is over the 4900 shown, so the check before posting refuses it.
            type(game, R.id.et0, "6000");
            click(game, R.id.btnSubmit);
            // Back on the confirmation must not dismiss it; the dialog is still showing and is
            // confirmed next.
            ShadowDialog.getLatestDialog().onBackPressed();
            assertTrue(name, ShadowDialog.getLatestDialog().isShowing());
            confirm();
            assertEquals(name, "Betting Points cannot be more than Wallet Points", toast());
            assertTrue(name, submit.isEnabled());

            type(game, R.id.et0, "10");
            // 10 points pass the screen's check against the 4900 it shows, but the backend now
            // holds 5, so the server refuses the bet.
            balance(5);
            click(game, R.id.btnSubmit);
            confirm();
            await(() -> "Error in placing bet.".equals(toast()));
            assertTrue(name, submit.isEnabled());

            balance(5000);
            // Exactly one more bet shows that neither refused attempt was held back and posted
            // again along with the retry.
            int placed = backend.bets.size();
            submit(game);
            assertEquals(name, placed + 1, backend.bets.size());
        }
    }

    private static String label(Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void pattiBetsCarryTheAnksPattis() throws Exception {
        OpenSinglePatti single = open("Open Single Patti", OpenSinglePatti.class);
        // The first tab's first label; selecting tab 3 reloads the labels, which is why the test
        // waits for tv0 to change.
        assertEquals("127", label(single, R.id.tv0));
        ((TabLayout) single.findViewById(R.id.tabLayout)).getTabAt(3).select();
        await(() -> label(single, R.id.tv0).equals("120"));
        assertEquals("139", label(single, R.id.tv1));
        assertEquals("689", label(single, R.id.tv11));
        // 5 points are accepted on this screen, as the bets list below shows, unlike the 10-point
        // minimum on single digits.
        type(single, R.id.et0, "5");
        type(single, R.id.et11, "15");
        submit(single);

        CloseDoublePatti doubles = open("Close Double Patti", CloseDoublePatti.class);
        ((TabLayout) doubles.findViewById(R.id.tabLayout)).getTabAt(2).select();
        await(() -> label(doubles, R.id.tv0).equals("110"));
        // 0 is View.VISIBLE: this tab fills at least nine fields.
        assertEquals(0, doubles.findViewById(R.id.llEt8).getVisibility());
        // Read before Submit finishes the screen; the label of tv1 is read later, in the
        // assertion.
        String ninth = label(doubles, R.id.tv8);
        type(doubles, R.id.et1, "10");
        type(doubles, R.id.et8, "20");
        submit(doubles);
        // 5+15+10+20 is 50, leaving 4950; the double patti picks are whatever tab 2 shows in
        // fields 1 and 8.
        assertEquals(List.of("Single Patti open 120-5 1", "Single Patti open 689-15 1",
                "Double Patti Close " + label(doubles, R.id.tv1) + "-10 1", "Double Patti Close " + ninth + "-20 1"), bets());
        assertEquals("4950", backend.balance(USER_ID));
    }

    @Test
    public void triplePattiBetsArePlaced() throws Exception {
        OpenTriplePatti open = open("Open Triple Patti", OpenTriplePatti.class);
        type(open, R.id.et0, "5");
        type(open, R.id.et3, "10");
        submit(open);
        CloseTriplePatti close = open("Close Triple Patti", CloseTriplePatti.class);
        type(close, R.id.et9, "5");
        type(close, R.id.et5, "10");
        submit(close);
        // Posting follows field order, 555 before 999, not the order the points were typed;
        // 5+10+10+5 is 30, leaving 4970.
        assertEquals(List.of("Triple Patti open 000-5 1", "Triple Patti open 333-10 1",
                "Triple Patti Close 555-10 1", "Triple Patti Close 999-5 1"), bets());
        assertEquals("4970", backend.balance(USER_ID));
    }

    private static List<String> rows(Activity game) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = game.findViewById(R.id.llBetPoint);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Child 0 of a staged row holds the pick and child 2 its points.
            rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(2)).getText());
        }
        return rows;
    }

    /**
     * Add goes through the server, so the helper waits for the row count to grow by exactly one
     * before the next call.
     */
    private static void add(Activity game, int first, String a, int second, String b, String points) throws Exception {
        int before = rows(game).size();
        type(game, first, a);
        type(game, second, b);
        type(game, R.id.etPoints, points);
        click(game, R.id.btnAdd);
        await(() -> rows(game).size() == before + 1);
    }

    @Test
    public void sangamBetsAreStagedThenPlaced() throws Exception {
        OpenHalfSangamOpenSingle half = open("Half Sangam", OpenHalfSangamOpenSingle.class);
        add(half, R.id.etOpenSingle, "7", R.id.etClosePanna, "123", "10");
        add(half, R.id.etOpenSingle, "4", R.id.etClosePanna, "456", "20");
        assertEquals(List.of("7-123 10", "4-456 20"), rows(half));
        // Flipping to the other half sangam screen clears what was staged.
        clickText(half, "Open Panna - Close Single");
        OpenHalfSangamOpenPanna panna = follow(half, OpenHalfSangamOpenPanna.class);
        settle();
        // The staged rows are kept by the backend, so the clearing is checked there.
        assertTrue(backend.staged.isEmpty());
        add(panna, R.id.etOpenPanna, "128", R.id.etCloseSingle, "5", "10");
        add(panna, R.id.etOpenPanna, "370", R.id.etCloseSingle, "0", "5");
        submit(panna);

        OpenFullSangam full = open("Full Sangam", OpenFullSangam.class);
        add(full, R.id.etOpenPanna, "128", R.id.etClosePanna, "569", "10");
        add(full, R.id.etOpenPanna, "000", R.id.etClosePanna, "777", "15");
        assertEquals(List.of("128-569 10", "000-777 15"), rows(full));
        submit(full);
        // Half sangam bets carry open panna, close digit and points; the two rows staged on the
        // first screen are not among them. 10+5+10+15 is 40, leaving 4960.
        assertEquals(List.of("Half Sangam open 128-5-10 1", "Half Sangam open 370-0-5 1",
                "Full Sangam open 128-569-10 1", "Full Sangam open 000-777-15 1"), bets());
        assertEquals("4960", backend.balance(USER_ID));

        // Back clears the rows staged and not placed.
        full = open("Full Sangam", OpenFullSangam.class);
        add(full, R.id.etOpenPanna, "123", R.id.etClosePanna, "456", "10");
        full.onBackPressed();
        settle();
        assertTrue(backend.staged.isEmpty());
    }

    /**
     * On each sangam screen a Submit with nothing staged, an Add that fails or comes back empty and a
     * commit that the server refuses leave their buttons enabled; Back closes the progress dialog
     * with the screen.
     */
    @Test
    public void sangamScreensRecoverFromEmptyOrFailedSteps() throws Exception {
        OpenHalfSangamOpenSingle half = open("Half Sangam", OpenHalfSangamOpenSingle.class);
        recover(half, R.id.etOpenSingle, "7", R.id.etClosePanna, "123");
        half = open("Half Sangam", OpenHalfSangamOpenSingle.class);
        clickText(half, "Open Panna - Close Single");
        recover(follow(half, OpenHalfSangamOpenPanna.class), R.id.etOpenPanna, "128", R.id.etCloseSingle, "5");
        recover(open("Full Sangam", OpenFullSangam.class), R.id.etOpenPanna, "128", R.id.etClosePanna, "569");
        // Each recover call ends with one successful Submit, so three screens leave three bets.
        assertEquals(3, backend.bets.size());

        for (Class<? extends Activity> sangam : List.of(OpenHalfSangamOpenSingle.class, OpenFullSangam.class)) {
            String name = sangam == OpenFullSangam.class ? "Full Sangam" : "Half Sangam";
            GamesList games = games(GamesList.class, "1", "Day");
            clickText(games, name);
            // Built from the Intent that the click queued, then closed by Back and a full
            // teardown, to check that the progress dialog does not outlive the screen.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(sangam,
                    shadowOf(games).getNextStartedActivity()).setup();
            settle();
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
            assertFalse(name, ShadowDialog.getLatestDialog().isShowing());
            settle();
        }
    }

    /**
     * Goes through an empty Submit, an Add that fails, an Add whose reply holds no row, and a bet
     * the server refuses, before the Submit that succeeds.
     */
    private void recover(Activity game, int first, String a, int second, String b) throws Exception {
        settle();
        View add = game.findViewById(R.id.btnAdd), submit = game.findViewById(R.id.btnSubmit);
        click(game, R.id.btnSubmit);
        confirm();
        assertEquals("Please Enter Betting Points", toast());
        assertTrue(submit.isEnabled());

        // The first fault fails the play_temp_in call, the second answers it with an empty
        // play_temp_out array; in both cases Add is disabled while waiting and enabled again
        // afterwards.
        for (Object fault : new Object[]{"down", new JSONObject().put("play_temp_out", new JSONArray())}) {
            backend.faults.put("PlayGame020123.php play_temp_in", fault);
            type(game, first, a);
            type(game, second, b);
            type(game, R.id.etPoints, "10");
            click(game, R.id.btnAdd);
            assertFalse(add.isEnabled());
            await(add::isEnabled);
        }
        backend.faults.clear();
        add(game, first, a, second, b, "10");

        // With 5 points on the backend the staged 10-point row is refused by the server; Submit
        // must stay enabled for the retry.
        balance(5);
        click(game, R.id.btnSubmit);
        confirm();
        await(() -> "Error in placing bet.".equals(toast()));
        assertTrue(submit.isEnabled());
        balance(5000);
        submit(game);
    }

    @Test
    public void jodiButtonsToggleAndPostThePicks() throws Exception {
        JodiNumberButtons jodi = open("Jodi", JodiNumberButtons.class);
        assertEquals("5000", label(jodi, R.id.etWallBal));
        type(jodi, R.id.etPoints, "10");
        clickText(jodi, "12");
        clickText(jodi, "45");
        clickText(jodi, "99");
        // Three picks at 10 points give 30.0; the total is shown as a decimal.
        assertEquals("30.0", label(jodi, R.id.etTotal));
        // Tapping a pick again removes it: two picks, 20.0.
        clickText(jodi, "99");
        assertEquals("20.0", label(jodi, R.id.etTotal));
        type(jodi, R.id.etPoints, "3000");
        // At 3000 per pick three picks would total 9000, over the 5000 wallet, so 77 is refused
        // and not picked.
        clickText(jodi, "77");
        assertEquals("You cannot place bet as Wallet Balance is less than Total.", toast());
        // Points raised after the picks are checked again at Submit.
        clickText(jodi, "Submit");
        assertEquals("You cannot place bet as Wallet Balance is less than Total.", toast());
        type(jodi, R.id.etPoints, "10");
        balance(5);
        // Points back at 10 pass the screen's check, but the backend holds 5, so the server
        // refuses and nothing is recorded.
        clickText(jodi, "Submit");
        await(() -> "Error in placing bet.".equals(toast()));
        assertTrue(backend.bets.isEmpty());
        balance(5000);
        clickText(jodi, "Submit");
        await(jodi::isFinishing);
        // 12 and 45 at 10 points each make 20, leaving 4980.
        assertEquals(List.of("Double Jodi open 12-10 1", "Double Jodi open 45-10 1"), bets());
        assertEquals("4980", backend.balance(USER_ID));
        // A second tap posts its own picks only, not the first tap's as well.
        clickText(jodi, "Submit");
        // Waits for the two new bets, then settles to see that no more arrive late.
        await(() -> backend.bets.size() == 4);
        settle();
        assertEquals(4, backend.bets.size());

        IntlGamesList intl = games(IntlGamesList.class, "6", "International");
        clickText(intl, "Jodi");
        JodiNumberButtons intlJodi = follow(intl, JodiNumberButtons.class);
        // The international list passes its own market name on to the jodi screen.
        assertEquals("Dubai Gold", intlJodi.getIntent().getStringExtra("stMarketNme"));
    }

    @Test
    public void internationalDigitBetsArePlaced() throws Exception {
        IntlGamesList intl = games(IntlGamesList.class, "6", "International");
        clickText(intl, "Left Digit");
        IntlLeftDigit left = follow(intl, IntlLeftDigit.class);
        settle();
        type(left, R.id.et1, "10");
        type(left, R.id.et2, "20");
        submit(left);
        clickText(intl, "Right Digit");
        IntlRightDigit right = follow(intl, IntlRightDigit.class);
        settle();
        type(right, R.id.et8, "10");
        type(right, R.id.et9, "30");
        submit(right);
        // Left and right digit bets carry market 6; 10+20+10+30 is 70, leaving 4930.
        assertEquals(List.of("Left open 1-10 6", "Left open 2-20 6", "Right open 8-10 6", "Right open 9-30 6"), bets());
        assertEquals("4930", backend.balance(USER_ID));
    }
}
