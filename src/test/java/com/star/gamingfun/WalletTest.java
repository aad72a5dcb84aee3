/*
 * Tests the wallet screens reached from the menu: user and balance, profile load and save, today's
 * bets, the paged account statement, point redemption, game rates and how-to-play. Screens are
 * opened as a user would, through menu() and open(), and results are checked both on screen and in
 * the backend's member, transaction and withdrawal records. Entries put in backend.faults under a
 * "file Action" key replace one reply, so each screen's error toast can be checked. RecordPaging's
 * next and previous paging is tested on its own.
 */
package com.star.gamingfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WalletTest extends AppTestBase {

    /** The menu, opened from the market list as the user does. */
    private Menu menu() throws Exception {
        // MarketList is started with activity=Day added to the session extras, and the menu is
        // reached through its Menu button rather than launched directly.
        MarketList list = launch(MarketList.class, session().putExtra("activity", "Day"));
        settle();
        clickText(list, "Menu");
        Menu menu = follow(list, Menu.class);
        settle();
        return menu;
    }

    /**
     * Clicks a menu button by its label, follows to the activity of the expected class and lets it
     * settle before returning it.
     */
    private static <T extends Activity> T open(Menu menu, String button, Class<T> screen) throws Exception {
        clickText(menu, button);
        T opened = follow(menu, screen);
        settle();
        return opened;
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void menuShowsTheUserAndTheBalance() throws Exception {
        Menu menu = menu();
        assertEquals("Ravi Kumar", text(menu, R.id.tvName));
        assertEquals(USER_MOBILE, text(menu, R.id.tvMobNo));
        assertEquals("5000", text(menu, R.id.tvPointsNo));

        // The string "down" is sent in place of the balance reply, so a newly launched Menu can
        // only show the retrieval error toast.
        backend.faults.put("GetWBalance.php get_wbal_in", "down");
        launch(Menu.class, session());
        await(() -> "Error in retriving data.".equals(toast()));
    }

    @Test
    public void profileLoadsAndSaves() throws Exception {
        Profile profile = open(menu(), "Profile", Profile.class);
        assertEquals("Ravi Kumar", text(profile, R.id.etName));
        assertEquals(USER_MOBILE, text(profile, R.id.etMobileNo));
        assertEquals("ravikumar@example.com", text(profile, R.id.etEmailId));
        assertEquals("ravikumar@okaxis", text(profile, R.id.etGooglePay));
        assertEquals("9876543210@paytm", text(profile, R.id.etPaytm));
        assertEquals("9876543210@ybl", text(profile, R.id.etPhonePe));
        assertEquals(USER_MOBILE, text(profile, R.id.etWhatsapp));

        type(profile, R.id.etName, "Ravi K");
        type(profile, R.id.etEmailId, "ravi.k@example.com");
        type(profile, R.id.etPaytm, "ravi@paytm");
        clickText(profile, "Save");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "Data Saved.".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each edited field is checked on the backend's member record, so the save is known to
        // have reached the backend and not only the screen.
        assertEquals("Ravi K", backend.member("id", USER_ID).getString("name"));
        assertEquals("ravi.k@example.com", backend.member("id", USER_ID).getString("email"));
        assertEquals("ravi@paytm", backend.member("id", USER_ID).getString("paytm"));

        Profile again = launch(Profile.class, session());
        await(() -> text(again, R.id.etPaytm).equals("ravi@paytm"));
        type(again, R.id.etName, "");
        type(again, R.id.etEmailId, "other@example.com");
        clickText(again, "Save");
        assertEquals("Please Enter Name", error(again, R.id.etName));
        // After settle() the backend e-mail is still the earlier one, so the empty name stopped
        // the save before any request was sent.
        settle();
        assertEquals("ravi.k@example.com", backend.member("id", USER_ID).getString("email"));

        backend.faults.put("EditProfi.php sel_mem_in", "down");
        launch(Profile.class, session());
        await(() -> "Error in retriving data.".equals(toast()));
    }

    /**
     * Turns each card of llBetList into one string: its first text, the two texts of its head row,
     * then " | " with cells 0 and 2 of each table row after the header row. For example, 10 points
     * on 3 in a Milan Day Single open card gives "Milan Day Single open | 3 10"; cell 1 holds the
     * "|" separator checked below.
     */
    private static List<String> cards(TodaysBet bets) {
        List<String> cards = new ArrayList<>();
        ViewGroup list = bets.findViewById(R.id.llBetList);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) list.getChildAt(i);
            ViewGroup head = (ViewGroup) card.getChildAt(1);
            StringBuilder text = new StringBuilder(((TextView) card.getChildAt(0)).getText() + " "
                    + ((TextView) head.getChildAt(0)).getText() + " " + ((TextView) head.getChildAt(1)).getText());
            ViewGroup table = (ViewGroup) card.getChildAt(2);
            for (int r = 1; r < table.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) table.getChildAt(r);
                text.append(" | ").append(((TextView) row.getChildAt(0)).getText()).append(" ")
                        .append(((TextView) row.getChildAt(2)).getText());
            }
            cards.add(text.toString());
        }
        return cards;
    }

    @Test
    public void todaysBetsShowWhatWasPlayed() throws Exception {
        // Holding the stand-in's lock keeps the reply back while the screen starts.
        synchronized (backend) {
            launch(TodaysBet.class, session());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        TodaysBet none = open(menu(), "Today's Bets", TodaysBet.class);
        await(() -> "Not played today".equals(toast()));
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.llBetList)).getChildCount());

        OpenSingleAnkh single = open("Open Single", OpenSingleAnkh.class);
        // The field ids name the digit played, 10 points on 3 and 20 on 7, as the expected card
        // below shows; et5 on Triple Patti plays 555.
        type(single, R.id.et3, "10");
        type(single, R.id.et7, "20");
        submit(single);
        OpenTriplePatti triple = open("Open Triple Patti", OpenTriplePatti.class);
        type(triple, R.id.et5, "5");
        submit(triple);

        MarketList list = launch(MarketList.class, session().putExtra("activity", "Day"));
        clickText(list, "My Bets");
        TodaysBet bets = follow(list, TodaysBet.class);
        List<String> expected = List.of("Milan Day Single open | 3 10 | 7 20", "Milan Day Triple Patti open | 555 5");
        await(() -> cards(bets).equals(expected));
        clickText(bets, "Refresh");
        settle();
        // Refresh must rebuild the list rather than add to it, so the cards stay exactly the same.
        assertEquals(expected, cards(bets));
        // Row 0 of the first card's table is its header row, and its middle cell must be a bold
        // "|" separator.
        ViewGroup table = (ViewGroup) ((ViewGroup) ((ViewGroup) bets.findViewById(R.id.llBetList)).getChildAt(0)).getChildAt(2);
        TextView bar = (TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(1);
        assertEquals("|", bar.getText().toString());
        assertEquals(Typeface.BOLD, bar.getTypeface().getStyle());

        // This reply holds only "Start" and a market name, with no game, open/close or bet fields,
        // and the screen must report it as a retrieval error.
        backend.faults.put("GameOn.php game_on_in", new JSONObject().put("game_on_out", new JSONArray().put("Start").put("Milan Day")));
        clickText(bets, "Refresh");
        await(() -> "Error in retriving data.".equals(toast()));
    }

    /** Places a bet straight at the stand-in, as a bet screen would, to fill the statement. */
    private void bet(int number) throws Exception {
        // num_point is "digit-points", so bet(13) plays 10 points on 3 as a Single open bet in
        // market serial 1; each call adds one 10-point debit to the statement.
        JSONObject body = new JSONObject().put("Action", "play_final_new_in").put("uId", USER_ID).put("mar_srn", "1")
                .put("game_nam", "Single").put("open_close", "open").put("num_point", (number % 10) + "-10");
        HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + "PlayGame020123.php").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
    }

    /** The statement's rows on screen as "date particulars credit debit", header first. */
    private static List<String> rows(AccountStatement statement) {
        RecyclerView list = statement.findViewById(R.id.rvAccStmt);
        // The RecyclerView is measured and laid out by hand in a 20000-pixel-tall area so that
        // each row of a page gets a child view to read; without a layout pass it has no children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Each row holds two alternative layouts; the one whose visibility is 0 (View.VISIBLE)
            // is read, otherwise the second.
            ViewGroup shown = (ViewGroup) row.getChildAt(row.getChildAt(0).getVisibility() == 0 ? 0 : 1);
            StringBuilder text = new StringBuilder();
            for (int c = 0; c < 4; c++) {
                text.append(c > 0 ? " " : "").append(((TextView) shown.getChildAt(c)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    public void statementPagesThroughTheTransactions() throws Exception {
        // 25 bets of 10 take 250 from the 5000 opening, giving the 4750 shown. With the opening
        // credit that makes 26 transactions: 20 on the first page and 6 on the second, each plus a
        // header row (21 and 7).
        for (int i = 0; i < 25; i++) {
            bet(i);
        }
        AccountStatement statement = open(menu(), "Account Statement", AccountStatement.class);
        assertEquals("4750", text(statement, R.id.tvPointsNo));
        // The date comes from the backend's first transaction, so the expected rows use the
        // backend's own date text.
        String today = backend.transactions().get(0).getString("date");
        await(() -> rows(statement).size() == 21);
        List<String> first = rows(statement);
        assertEquals("Date Particulars Credit Debit", first.get(0));
        assertEquals(today + " Points Added 5000 0", first.get(1));
        assertEquals(today + " Used for Single open in Milan Day 0 10", first.get(2));

        clickText(statement, "Next");
        await(() -> rows(statement).size() == 7);
        clickText(statement, "Previous");
        await(() -> rows(statement).size() == 21);
        // Back on the first page, the opening credit is now the last of the 20 rows, because a
        // previous page comes back in reverse order, as getidsPrivious returns it below.
        assertEquals(today + " Points Added 5000 0", rows(statement).get(20));
    }

    @Test
    public void statementLoadsPastABrokenBalanceAndShowsEntriesWithoutKeywords() throws Exception {
        // A 50-point credit whose particulars are just "Bonus"; with the opening credit and the
        // header it makes three rows.
        backend.addTransaction(backend.member("id", USER_ID), 50, 0, "Bonus");
        // The balance reply lacks get_wbal_out, yet the statement rows must still load.
        backend.faults.put("GetWBalance.php get_wbal_in", new JSONObject().put("other", 1));
        AccountStatement statement = open(menu(), "Account Statement", AccountStatement.class);
        String today = backend.transactions().get(0).getString("date");
        await(() -> rows(statement).size() == 3);
        assertEquals(today + " Bonus 50 0", rows(statement).get(2));
    }

    @Test
    public void recordPagingStepsThroughPages() {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 45; i++) {
            ids.add(String.valueOf(i));
        }
        RecordPaging paging = new RecordPaging(new ArrayList<>(ids), 20);
        // Pages come back as comma-joined ids in parentheses: 1 to 20, then 21 to 40, then the
        // short page 41 to 45.
        assertEquals("(" + String.join(",", ids.subList(0, 20)) + ")", paging.getidsNext());
        assertEquals("(" + String.join(",", ids.subList(20, 40)) + ")", paging.getidsNext());
        assertEquals("(41,42,43,44,45)", paging.getidsNext());
        // Past the last page the result is an empty string, not "()".
        assertEquals("", paging.getidsNext());
        List<String> back = new ArrayList<>(ids.subList(20, 40));
        Collections.reverse(back);
        // Stepping back from the end gives the page before the last one shown, in reverse (40 down
        // to 21), then 20 down to 1, then an empty string at the start.
        assertEquals("(" + String.join(",", back) + ")", paging.getidsPrivious());
        back = new ArrayList<>(ids.subList(0, 20));
        Collections.reverse(back);
        assertEquals("(" + String.join(",", back) + ")", paging.getidsPrivious());
        assertEquals("", paging.getidsPrivious());
        // Going forward from the start resumes after the page shown last (1 to 20), so the next
        // page is 21 to 40.
        assertEquals("(" + String.join(",", ids.subList(20, 40)) + ")", paging.getidsNext());
        // Forward again after a step back shows the page after the one shown last.
        assertEquals("(41,42,43,44,45)", paging.getidsNext());
        // A step back followed by a step forward returns to 41 to 45.
        paging.getidsPrivious();
        assertEquals("(41,42,43,44,45)", paging.getidsNext());

        // From the end of whole pages, a step back shows the page before the last one.
        paging = new RecordPaging(new ArrayList<>(ids.subList(0, 40)), 20);
        paging.getidsNext();
        paging.getidsNext();
        // back still holds 20 down to 1 from above, which is the first page reversed.
        assertEquals("(" + String.join(",", back) + ")", paging.getidsPrivious());
    }

    @Test
    public void redeemSendsARequestWithinTheBalance() throws Exception {
        RedeemFromWallet redeem = open(menu(), "Redeem Points", RedeemFromWallet.class);
        click(redeem, R.id.btnSubmit);
        assertEquals("Please Enter Points to Redeem", error(redeem, R.id.etPointsToRedeem));
        // 4001 is one over the allowed 4000, which the message prints as the double 4000.0.
        type(redeem, R.id.etPointsToRedeem, "4001");
        click(redeem, R.id.btnSubmit);
        assertEquals("You cannot redeem more than 4000.0 points.", error(redeem, R.id.etPointsToRedeem));
        assertTrue(backend.withdrawals.isEmpty());

        backend.faults.put("UseTransac.php user_withdraw_req_in", "down");
        type(redeem, R.id.etPointsToRedeem, "4000");
        click(redeem, R.id.btnSubmit);
        await(() -> "Error in saving data.".equals(toast()));
        // A failed send leaves the button enabled, so the amount still typed can be sent again
        // once the fault is cleared.
        assertTrue(redeem.findViewById(R.id.btnSubmit).isEnabled());
        backend.faults.clear();
        click(redeem, R.id.btnSubmit);
        await(redeem::isFinishing);
        assertEquals("Request Submited.", toast());
        assertEquals("4000", backend.withdrawals.get(0).getString("reqpoints"));
        // The 4000 withdrawn is debited at once: 5000 − 4000 leaves 1000.
        assertEquals("1000", backend.balance(USER_ID));

        // The admin's wallet is empty.
        RedeemFromWallet empty = launch(RedeemFromWallet.class, session().putExtra("userId", "1"));
        settle();
        type(empty, R.id.etPointsToRedeem, "10");
        click(empty, R.id.btnSubmit);
        assertEquals("You cannot redeem points .", error(empty, R.id.etPointsToRedeem));
    }

    @Test
    public void gameRatesAreListed() throws Exception {
        GameRate rates = open(menu(), "Game Rates", GameRate.class);
        // Each label reads as the game name, then " - 10 : ", then its rate.
        assertEquals("Single - 10 : 95", text(rates, R.id.tvSingle));
        assertEquals("Jodi - 10 : 950", text(rates, R.id.tvJodi));
        assertEquals("Single Patti - 10 : 1500", text(rates, R.id.tvSinglePatti));
        assertEquals("Double Patti - 10 : 3000", text(rates, R.id.tvDoublePatti));
        assertEquals("Triple Patti - 10 : 10000", text(rates, R.id.tvTriplePatti));
        assertEquals("Half Sangam - 10 : 10000", text(rates, R.id.tvHalfSangam));
        assertEquals("Full Sangam - 10 : 100000", text(rates, R.id.tvFullSangam));
    }

    @Test
    public void howToPlayOpens() throws Exception {
        HowToPlay how = open(menu(), "How to Play", HowToPlay.class);
        // isShown on the decor view holds only when the window is attached and visible.
        assertTrue(how.getWindow().getDecorView().isShown());
    }
}
