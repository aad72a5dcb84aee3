/*
 * Tests the market flow from SelectMarket through MarketList to the games lists against the
 * backend, at the noon clock set in AppTestBase. The helpers read MarketList's cards by position:
 * child 0 of a card is the name and child 2 the times row, whose middle holds the play icon only
 * while a market takes bets. Tests cover the categories, the admin UPI copy, the result rows, the
 * polling reload and how it stops while the screen is hidden, the admin contact Intents, and which
 * game sections a play icon opens.
 */
package com.star.gamingfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MarketsTest extends AppTestBase {

    private MarketList marketList(String category) throws Exception {
        MarketList list = launch(MarketList.class, session().putExtra("activity", category));
        // The cards come from an asynchronous reply, so the list is returned only once at least
        // one card exists.
        await(() -> ((ViewGroup) list.findViewById(R.id.llMarketList)).getChildCount() > 0);
        return list;
    }

    private static ViewGroup card(MarketList list, int i) {
        return (ViewGroup) ((ViewGroup) list.findViewById(R.id.llMarketList)).getChildAt(i);
    }

    private static List<String> names(MarketList list) {
        List<String> names = new ArrayList<>();
        ViewGroup cards = list.findViewById(R.id.llMarketList);
        for (int i = 0; i < cards.getChildCount(); i++) {
            names.add(((TextView) card(list, i).getChildAt(0)).getText().toString());
        }
        return names;
    }

    /** The result row as shown: the visible number fields, joined by spaces. */
    private static String digits(ViewGroup card) {
        StringBuilder row = new StringBuilder();
        for (int id : new int[]{R.id.tv1, R.id.tv3, R.id.tv5}) {
            TextView tv = card.findViewById(id);
            // Hidden number fields are skipped, so International cards, which show one field, give
            // a shorter row.
            if (tv.getVisibility() == View.VISIBLE) {
                row.append(row.length() > 0 ? " " : "").append(tv.getText());
            }
        }
        return row.toString();
    }

    /** The play icon's holder, the middle of the times row. */
    private static ViewGroup icon(ViewGroup card) {
        return (ViewGroup) ((ViewGroup) card.getChildAt(2)).getChildAt(1);
    }

    @Test
    public void eachCategoryOpensItsOwnMarkets() throws Exception {
        String[][] expected = {{"Day", "Milan Day", "Kalyan", "Time Bazar"}, {"Night", "Milan Night", "Main Bazar"},
                {"International", "Dubai Gold", "London Star", "New York"}};
        for (String[] category : expected) {
            // A fresh SelectMarket for each category, since each click is read from that screen's
            // own queue of started Intents.
            SelectMarket select = launch(SelectMarket.class, session());
            clickText(select, category[0]);
            Intent next = shadowOf(select).getNextStartedActivity();
            assertEquals(category[0], next.getStringExtra("activity"));
            assertEquals("1", next.getStringExtra("joinUnderId"));
            assertEquals(USER_ID, next.getStringExtra("userId"));
            assertEquals(backend.url(), next.getStringExtra("apiURL"));
            // MarketList is launched directly with the same category; its names must come in the
            // backend's order.
            MarketList list = marketList(category[0]);
            assertEquals(List.of(category).subList(1, category.length), names(list));
        }
    }

    @Test
    public void payingTheAdminCopiesTheirUpiId() throws Exception {
        SelectMarket select = launch(SelectMarket.class, session());
        // Lets the UPI id reply land first, so the GPay field is filled before the click.
        settle();
        clickText(select, "Pay by GPay");
        UPIid upi = follow(select, UPIid.class);
        assertEquals("GPay", text(upi, R.id.upiname));
        assertEquals("staradmin@okicici", text(upi, R.id.upiID));
        click(upi, R.id.btnOpen);
        ClipboardManager clipboard = (ClipboardManager) upi.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("staradmin@okicici", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The id is copied to the clipboard even when the app is absent; with GPay not installed
        // the screen also shows a toast.
        assertEquals("Install GPay on your device", toast());
        upi.onBackPressed();
        // Back from UPIid starts SelectMarket again with the same extras.
        select = follow(upi, SelectMarket.class);
        assertEquals("1", select.getIntent().getStringExtra("joinUnderId"));

        ComponentName paytm = new ComponentName("net.one97.paytm", "net.one97.paytm.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers a launcher activity for the Paytm package, so the app counts as installed and
        // Open launches it.
        packages.addActivityIfNotPresent(paytm);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(paytm, launcher);
        settle();
        clickText(select, "Pay by Paytm");
        upi = follow(select, UPIid.class);
        assertEquals("9123456780@paytm", text(upi, R.id.upiID));
        click(upi, R.id.btnOpen);
        assertEquals("net.one97.paytm", shadowOf(upi).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void cardsShowResultsTimesAndPlayIcons() throws Exception {
        MarketList day = marketList("Day");
        assertEquals("Points Remaining : 5000", text(day, R.id.tvPointsNo));
        // Milan Day has no result yet; Kalyan has its open panna and first digit; Time Bazar has a
        // full result.
        assertEquals("xxx xx xxx", digits(card(day, 0)));
        assertEquals("128 1x xxx", digits(card(day, 1)));
        assertEquals("357 59 469", digits(card(day, 2)));
        ViewGroup times = (ViewGroup) card(day, 0).getChildAt(2);
        assertEquals("03:00 PM", ((TextView) ((ViewGroup) times.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("05:00 PM", ((TextView) ((ViewGroup) times.getChildAt(2)).getChildAt(1)).getText().toString());
        // At noon: Milan Day has not opened, Kalyan has not closed, Time Bazar has closed.
        assertEquals(1, icon(card(day, 0)).getChildCount());
        assertEquals(1, icon(card(day, 1)).getChildCount());
        assertEquals(0, icon(card(day, 2)).getChildCount());

        clickText(day, "Refresh");
        // Refresh replaces the cards; waiting and then settling shows that they were not added a
        // second time.
        await(() -> ((ViewGroup) day.findViewById(R.id.llMarketList)).getChildCount() == 3);
        settle();
        assertEquals(3, ((ViewGroup) day.findViewById(R.id.llMarketList)).getChildCount());

        backend.market(0, "1").put(1, "Milan Day Special");
        // Advancing the looper clock by 30 s fires the poll, which picks up the renamed market.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> names(day).contains("Milan Day Special"));

        // While another screen is in front the poll stops; on return it reloads and polls again.
        ActivityController<MarketList> shown = Robolectric.buildActivity(MarketList.class,
                session().putExtra("activity", "Day")).setup();
        await(() -> names(shown.get()).contains("Milan Day Special"));
        // Paused and stopped, the screen must miss the rename across 60 s of clock.
        shown.pause().stop();
        backend.market(0, "1").put(1, "Milan Day Gold");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle();
        assertTrue(names(shown.get()).contains("Milan Day Special"));
        // Restart and resume reload at once, and then the 30-second poll runs again.
        shown.restart().resume();
        await(() -> names(shown.get()).contains("Milan Day Gold"));
        backend.market(0, "1").put(1, "Milan Day");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> names(shown.get()).contains("Milan Day"));

        MarketList intl = marketList("International");
        // International cards show one two-digit field: no result, half a result and a full one;
        // the third market has closed, so it has no play icon.
        assertEquals("xx", digits(card(intl, 0)));
        assertEquals("4x", digits(card(intl, 1)));
        assertEquals("47", digits(card(intl, 2)));
        assertEquals(0, icon(card(intl, 2)).getChildCount());
        // Night markets open at 21:00 and close after it, so both are open at noon.
        MarketList night = marketList("Night");
        assertEquals(1, icon(card(night, 0)).getChildCount());
        // Main Bazar's status is not "open".
        assertEquals(0, icon(card(night, 1)).getChildCount());
    }

    @Test
    public void theAdminCanBeCalledOrMessaged() throws Exception {
        MarketList list = marketList("Day");
        // The admin's number arrives in a reply of its own, so the test waits for it.
        await(() -> text(list, R.id.tvMobNo).equals("9123456780"));
        LinearLayout details = list.findViewById(R.id.llAdminDet);
        assertEquals(View.GONE, details.getVisibility());
        // Contact Admin swaps the prompt for the details; Hide swaps them back.
        clickText(list, "Contact Admin");
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.llClickAdminDet).getVisibility());

        clickText(list, "Call");
        Intent dial = shadowOf(list).getNextStartedActivity();
        // Call opens the dialer with the number, not a direct call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9123456780", dial.getDataString());
        clickText(list, "WhatsApp");
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://wa.me/9123456780", chat.getDataString());

        clickText(list, "Hide");
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llClickAdminDet).getVisibility());
    }

    @Test
    public void playIconsOpenTheGamesLists() throws Exception {
        MarketList day = marketList("Day");
        assertTrue(icon(card(day, 0)).getChildAt(0).performClick());
        GamesList games = follow(day, GamesList.class);
        // A play icon finishes the list, and Back from the games list starts a new list with the
        // same category.
        assertTrue(day.isFinishing());
        assertEquals("Milan Day", text(games, R.id.tvMarketName));
        assertEquals(View.VISIBLE, games.findViewById(R.id.llOpenGames).getVisibility());
        assertEquals(View.VISIBLE, games.findViewById(R.id.llCloseGames).getVisibility());
        games.onBackPressed();
        MarketList back = follow(games, MarketList.class);
        assertEquals("Day", back.getIntent().getStringExtra("activity"));
        await(() -> text(back, R.id.tvMobNo).equals("9123456780"));

        day = marketList("Day");
        assertTrue(icon(card(day, 1)).getChildAt(0).performClick());
        games = follow(day, GamesList.class);
        // Kalyan opened at 11:00, so its open games section is hidden while its close games stay
        // visible.
        assertEquals(View.GONE, games.findViewById(R.id.llOpenGames).getVisibility());
        assertEquals(View.VISIBLE, games.findViewById(R.id.llCloseGames).getVisibility());

        MarketList intl = marketList("International");
        assertTrue(icon(card(intl, 0)).getChildAt(0).performClick());
        IntlGamesList intlGames = follow(intl, IntlGamesList.class);
        assertEquals("Dubai Gold", text(intlGames, R.id.tvMarketName));
    }
}
