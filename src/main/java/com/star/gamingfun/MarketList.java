/*
 * Shows the markets of one category, chosen by the "activity" extra as Day, Night or
 * International, and reloads them from the server every 30 seconds while the screen is in front.
 * onCreate reads the session values from the Intent, starts the poll and asks once for the wallet
 * balance and a contact number. getMarketList splits the flat server reply into per-category
 * lists, and displayMarkets turns the chosen list into one card per market. Tapping a card's play
 * image goes through openGamesList, which forwards the session and market values to the games
 * screen and closes this one. The refresh runnable is posted or removed by onCreate, onResume,
 * onPause and openGamesList, while the category lists, stWalletPoints and tvMobNo's text carry
 * reply data to the drawing and navigation methods.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketList extends AppCompatActivity {

    /**
     * Most of these values are read from the launching Intent in onCreate and passed unchanged to
     * the screens opened from here. stWalletPoints and stMobJoinUnderId are filled later by server
     * replies, and stActivity picks which market group is drawn.
     */
    String apiURL, mobNo, userId, userNm, role,stMarketNme, stWalletPoints, stMobJoinUnderId,
            joinUnderId,stActivity;
    /**
     * tvMobNo holds the contact number from the admin-details reply. The dial and WhatsApp actions
     * read the number back from this view rather than from a field.
     */
    TextView tvMobNo, tvPointsNo, tvDate;
    Button btnMyBets;
    ArrayList<String> arrData = new ArrayList<String>();
    private Context mContext;
    private Activity mActivity;
    Runnable refresh;
    /**
     * Every reload empties llMarketList and refills it with one card per market. llAdminDet and
     * llClickAdminDet swap visibility to show or hide the admin details.
     */
    LinearLayout llMarketList, llAdminDet, llClickAdminDet;
    ProgressDialog mProgress;
    /**
     * resume counts onResume calls; only whether it has passed 1 matters.
     */
    int resume = 0;
    /**
     * Each list holds the raw field values of all markets of one category from the latest reply,
     * 17 consecutive entries per market, in reply order.
     */
    ArrayList<String> arrDayMarket = new ArrayList<String>();
    ArrayList<String> arrNightMarket = new ArrayList<String>();
    ArrayList<String> arrIntlMarket = new ArrayList<String>();
    /**
     * With the dd-MMM-yyyy pattern and Locale.US, the date shows a two-digit day, an English
     * three-letter month and a four-digit year, whatever the device language.
     */
    SimpleDateFormat dateFormat;

    /**
     * The Handler is created during construction on the main thread, so the runnables it runs can
     * change views directly.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_list);

        mContext = getApplicationContext();
        mActivity = MarketList.this;

        // Each value comes from the Intent's extras. A missing key yields null, and the navigation
        // methods forward that null as is.
        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role = getIntent().getExtras().getString("role");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");
        joinUnderId = getIntent().getExtras().getString("joinUnderId");
        stActivity = getIntent().getExtras().getString("activity");

        dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        llMarketList = (LinearLayout) findViewById(R.id.llMarketList);
        tvMobNo = (TextView) findViewById(R.id.tvMobNo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        // The date is formatted once, when the screen is created; the poll does not update it.
        tvDate.setText(dateFormat.format(new Date()));
        tvPointsNo = (TextView) findViewById(R.id.tvPointsNo);
        btnMyBets = (Button) findViewById(R.id.btnMyBets);
        llAdminDet = (LinearLayout) findViewById(R.id.llAdminDet);
        llClickAdminDet = (LinearLayout) findViewById(R.id.llClickAdminDet);


        // The same runnable object is both posted and removed. handler.removeCallbacks(refresh) in
        // onPause and openGamesList can cancel the pending poll only because this one reference is
        // reused.
        refresh = new Runnable() {

            @Override
            public void run() {
                // Old cards are removed before the request is sent, so the list stays empty until
                // the reply arrives. Without this, each poll would append a second copy of every
                // card.
                llMarketList.removeAllViews();
                getMarketList();

                // Reposts itself so the market list reloads every 30000 ms (30 s) for as long as
                // this callback stays queued. onPause and openGamesList remove it.
                handler.postDelayed(refresh, 30000);
            }
        };

        // post queues the first run instead of calling it directly, so it executes after onCreate
        // returns. From then on, each run schedules the next one.
        handler.post(refresh);
        // The user cannot dismiss this dialog. The failure paths of the wallet and admin-contact
        // requests dismiss it.
        initiateProgressDialog();
        // The wallet and the contact number are fetched here. onResume requests the wallet again,
        // but it does not request the contact number again.
        getPointsInWallet();
        getMobileOfJoinUnderId();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume follows onCreate, which has already queued a load. Counting resumes
        // skips that first call, so the list and wallet reload, and the poll stopped in onPause
        // starts again, only on later returns to this screen.
        resume++;
        if (resume > 1) {
            llMarketList.removeAllViews();
            getMarketList();
            getPointsInWallet();
            // postDelayed is used rather than post because getMarketList has just been called
            // directly. The next automatic reload therefore follows 30 s later instead of at once.
            handler.postDelayed(refresh, 30000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The poll stops while another screen is in front or this one is closing; onResume
        // starts it again.
        handler.removeCallbacks(refresh);
    }

    /**
     * Builds the blocking "Please Wait" dialog and keeps it in mProgress so the request callbacks
     * can dismiss it.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Asks GetWBalance.php for this user's balance. The JSON body is built from a map as
     * {"Action":"get_wbal_in","ufId":userId}, and the reply is expected to carry the array
     * get_wbal_out.
     */
    private void getPointsInWallet() {

        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);
        JSONObject param = new JSONObject(json);

        // apiURL is joined to the script name by plain concatenation, so it must already end with
        // a slash for the result to be a valid path.
        String Apiurl = apiURL + "GetWBalance.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An empty JSON object means no balance came back. The user sees a toast and
                    // the points label keeps its previous text.
                    if (response.length() == 0) {
                        Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("get_wbal_out");
                        // Each element overwrites stWalletPoints and the label, so with several
                        // elements the last one wins. With an empty array, both stay unchanged.
                        for (int i = 0; i < outdata.length(); i++) {
                            // This value is the one later passed on as the stWalletPoints extra by
                            // editProfileClick, myBetsClick and openGamesList.
                            stWalletPoints = outdata.get(i).toString();
                            tvPointsNo.setText("Points Remaining : " + stWalletPoints);
                        }
                    }
                } catch (JSONException e) {
                    // A reply without get_wbal_out throws JSONException. The dialog is closed here
                    // so the screen is not left blocked behind it.
                    mProgress.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and HTTP error codes arrive here. The dialog is
                // dismissed, and the single-attempt policy below means nothing is resent.
                mProgress.dismiss();
                error.printStackTrace();
            }
        });
        // With an initial timeout of 10 s and a retry limit of -1, Volley's DefaultRetryPolicy gives
        // up after the first failure, so the request is sent once and never resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Looks up the member whose id is joinUnderId through EditProfi.php with action sel_mem_in.
     * The first value of sel_mem_out is shown as the contact number.
     */
    private void getMobileOfJoinUnderId() {

        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "sel_mem_in");
        json.put("usid", joinUnderId);
        JSONObject param = new JSONObject(json);

        String Apiurl = apiURL + "EditProfi.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.length() == 0) {
                        // For an empty reply, only a toast is shown. tvMobNo keeps the layout's
                        // text, which the call and WhatsApp actions will then use.
                        Toast.makeText(mContext, "Error in retriving Admin details.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("sel_mem_out");
                        // Every pass reads index 0, so the outcome is the first element whatever
                        // the array length. An empty array leaves tvMobNo unchanged.
                        for (int i = 0; i < outdata.length(); i++) {
                            stMobJoinUnderId = outdata.get(0).toString();
                            tvMobNo.setText(stMobJoinUnderId);
                        }
                    }
                } catch (JSONException e) {
                    // A reply missing sel_mem_out also closes the blocking dialog, just as in the
                    // wallet request.
                    mProgress.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgress.dismiss();
                error.printStackTrace();
            }
        });
        // This request uses the same single-attempt, 10 s timeout policy as the wallet request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches every market from MarketInfo.php with action mar_info, splits the flat reply into
     * the three category lists and draws the list that matches stActivity. The poll, onResume and
     * refreshClick each call it after clearing llMarketList.
     */
    private void getMarketList() {

        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "mar_info");
        JSONObject param = new JSONObject(json);

        String Apiurl = apiURL + "MarketInfo.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.length() == 0) {
                        // For an empty reply, a toast is shown and llMarketList stays empty, since
                        // the caller has already removed the old cards.
                        Toast.makeText(MarketList.this, "Error while adding data.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("mar_info");
                        // The lists are cleared before refilling, so consecutive polls replace the
                        // records instead of accumulating them.
                        arrData.clear();
                        arrDayMarket.clear();
                        arrNightMarket.clear();
                        arrIntlMarket.clear();
                        // The reply array is flat: each market takes 17 consecutive entries, and
                        // entry 14 of a record names its category. Example: with 34 entries, i
                        // takes 0 and 17; 34 is not below 33, so the loop stops after two records.
                        // A record whose category is none of the three names is skipped.
                        for (int i = 0; i < outdata.length()-1; i += 17) {
                            if (outdata.get(i + 14).toString().equals("NIGHT")) {
                                // The whole 17-entry record is copied, so its internal offsets are
                                // kept and displayMarkets can address each field as i + k.
                                for (int j = i; j < i + 17; j++) {
                                    arrNightMarket.add(outdata.get(j).toString());
                                }
                            } else if (outdata.get(i + 14).toString().equals("DAY")) {
                                for (int j = i; j < i + 17; j++) {
                                    arrDayMarket.add(outdata.get(j).toString());
                                }
                            } else if (outdata.get(i + 14).toString().equals("INTERNATIONAL")) {
                                for (int j = i; j < i + 17; j++) {
                                    arrIntlMarket.add(outdata.get(j).toString());
                                }
                            }
                        }

                        // stActivity is matched here ignoring case. If it matches none of the
                        // three names, the lists are filled but no cards are drawn.
                        if (stActivity.equalsIgnoreCase("Day")){
                            displayMarkets(arrDayMarket);
                        } else if (stActivity.equalsIgnoreCase("Night")) {
                            displayMarkets(arrNightMarket);
                        } else if (stActivity.equalsIgnoreCase("International")) {
                            displayMarkets(arrIntlMarket);
                        }
                    }
                } catch (JSONException e) {
                    // A missing mar_info key, or a record cut short at the end of the array,
                    // throws JSONException here. The screen then shows no cards until the next
                    // reload.
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failures are only logged. While the screen is in front, the poll tries again 30
                // s after its last run.
                error.printStackTrace();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Opens Menu with the session values. stWalletPoints is still null if no wallet reply has been
     * processed yet.
     */
    public void editProfileClick(View v) {
        Intent intent = new Intent(mContext, Menu.class);

        intent.putExtra("mobNo", mobNo);
        intent.putExtra("userNm", userNm);
        intent.putExtra("userId", userId);
        intent.putExtra("apiURL", apiURL);
        intent.putExtra("role", role);
        intent.putExtra("stMarketNme", stMarketNme);
        intent.putExtra("stWalletPoints", stWalletPoints);
        intent.putExtra("joinUnderId", joinUnderId);
        startActivity(intent);
    }

    /**
     * Reloads only the market list. The wallet and the 30 s poll timer are left as they are, so an
     * automatic reload may follow shortly after.
     */
    public void refreshClick(View v) {
        llMarketList.removeAllViews();
        getMarketList();
    }

    /**
     * Shows the admin-details panel and hides the row that opens it; hideAdminDet reverses both.
     */
    public void clickAdminDet(View v) {
        llClickAdminDet.setVisibility(View.GONE);
        llAdminDet.setVisibility(View.VISIBLE);
    }

    public void hideAdminDet(View v) {
        llClickAdminDet.setVisibility(View.VISIBLE);
        llAdminDet.setVisibility(View.GONE);
    }

    public void connectCallClick(View v) {
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
        // user still presses call. The number is whatever tvMobNo shows at the moment of the tap.
        Uri number = Uri.parse("tel:" + tvMobNo.getText().toString());
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    public void connectWhatsappClick(View v) {
        // Builds a WhatsApp chat link by appending tvMobNo's text unchanged and opens it with
        // ACTION_VIEW, so any app that handles the link, such as a browser, can receive it.
        Uri chat = Uri.parse("https://wa.me/" + tvMobNo.getText().toString());
        startActivity(new Intent(Intent.ACTION_VIEW, chat));
    }

    /**
     * Opens TodaysBet with the session values. Unlike editProfileClick, it does not pass
     * joinUnderId.
     */
    public void myBetsClick(View v) {
        Intent intent = new Intent(mContext, TodaysBet.class);

        intent.putExtra("mobNo", mobNo);
        intent.putExtra("userNm", userNm);
        intent.putExtra("userId", userId);
        intent.putExtra("apiURL", apiURL);
        intent.putExtra("role", role);
        intent.putExtra("stMarketNme", stMarketNme);
        intent.putExtra("stWalletPoints", stWalletPoints);

        startActivity(intent);
    }

    /**
     * Draws one card per market record in arr, which must hold whole 17-entry records as built by
     * getMarketList. Offsets used: 0 serial number, 1 name, 2 and 3 the displayed opening and
     * closing times, 4 and 5 the HH:mm times for the play check, 7 to 10 the number row, 11 the
     * openGames value, 12 the status, 14 the category, 15 and 16 the international checks.
     */
    private void displayMarkets(ArrayList arr) {
        // The bound matches getMarketList: with 17 entries, i = 0 runs because 0 is below 16, and
        // i = 17 stops the loop.
        for (int i = 0; i < arr.size()-1; i += 17) {

            // These five values are locals declared inside the loop, so each card's click listener
            // captures its own market rather than the last one drawn.
            String marketSrNo =  arr.get(i).toString();
            String marketName = arr.get(i + 1).toString();
            String openGames = arr.get(i + 11).toString();
            String openTime = arr.get(i + 4).toString();
            String closeTime = arr.get(i + 5).toString();

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 15, 15, 15);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setElevation(10);
            layout.setBackgroundResource(R.drawable.main_box_layout_design);

            // The four-argument constructor applies R.style.image_button_text as the default
            // style. The size, gravity and padding set afterwards override what the style gives.
            TextView tv = new TextView(this, null, 0, R.style.image_button_text);
            tv.setText(arr.get(i + 1).toString());
            tv.setTextSize(25);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 10, 0, 0);
            layout.addView(tv);

            // Row for the numbers to be shown

            LinearLayout rvlayout = new LinearLayout(this);
            LinearLayout.LayoutParams rvparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rvparams.setMargins(0, 15, 0, 0);
            rvlayout.setLayoutParams(params);
            rvlayout.setOrientation(LinearLayout.HORIZONTAL);
            rvlayout.setGravity(Gravity.CENTER);

            TextView tv1 = new TextView(this, null, 0, R.style.image_button_text);
            tv1.setId(R.id.tv1);
            tv1.setText(arr.get(i + 7).toString());
            tv1.setTextSize(30);
            tv1.setTextColor(getResources().getColor(R.color.live_number));
            tv1.setPadding(0, 2, 0, 2);
            tv1.setEllipsize(TextUtils.TruncateAt.END);
            rvlayout.addView(tv1);

            TextView tv2 = new TextView(this, null, 0, R.style.image_button_text);
            tv2.setId(R.id.tv2);
            RelativeLayout.LayoutParams pr1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pr1.setMargins(0, 5, 0, 0);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv1);
            tv2.setText("-");
            tv2.setTextSize(26);
            tv2.setTextColor(getResources().getColor(R.color.live_number));
            tv2.setPadding(1, 0, 1, 0);
            rvlayout.addView(tv2);

            // International cards hide the first value and its dash.
            if (arr.get(i + 14).toString().equals("INTERNATIONAL")) {
                tv1.setVisibility(View.GONE);
                tv2.setVisibility(View.GONE);
            }

            TextView tv3 = new TextView(this, null, 0, R.style.image_button_text);
            tv3.setId(R.id.tv3);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv2);
            // For international records: an empty entry 15 shows "xx"; entry 15 filled but entry
            // 16 empty shows entry 8 followed by "x"; both filled shows entries 8 and 9 joined.
            // Example: entry 8 "3", entry 9 "5", entry 15 filled, entry 16 empty gives "3x".
            if (arr.get(i + 14).toString().equals("INTERNATIONAL")) {
                if (arr.get(i + 15).toString().equals("")) {
                    tv3.setText("xx");
                } else if (!arr.get(i + 15).toString().equals("") && arr.get(i + 16).toString().equals("")) {
                    tv3.setText(arr.get(i + 8).toString() + "x");
                } else {
                    tv3.setText(arr.get(i + 8).toString() + arr.get(i + 9).toString());
                }
            } else {
                // For other records: if entry 10 has fewer than 3 characters, entry 8 is shown
                // followed by "x"; otherwise entries 8 and 9 are joined. Example: entry 8 "4",
                // entry 9 "7", entry 10 "12" gives "4x", while entry 10 "123" gives "47".
                if (arr.get(i + 10).toString().length() < 3) {
                    tv3.setText(arr.get(i + 8).toString() + "x");
                } else {
                    tv3.setText(arr.get(i + 8).toString() + arr.get(i + 9).toString());
                }
            }
            tv3.setTextSize(38);
            tv3.setTextColor(getResources().getColor(R.color.live_number));
            rvlayout.addView(tv3);

            TextView tv4 = new TextView(this, null, 0, R.style.image_button_text);
            tv4.setId(R.id.tv4);
            pr1.setMargins(0, 5, 0, 0);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv3);
            tv4.setText("-");
            tv4.setTextSize(26);
            tv4.setTextColor(getResources().getColor(R.color.live_number));
            tv4.setPadding(1, 0, 1, 0);
            rvlayout.addView(tv4);

            TextView tv5 = new TextView(this, null, 0, R.style.image_button_text);
            tv5.setId(R.id.tv5);
            // The same length test applies here: entry 10 with fewer than 3 characters shows
            // "xxx", otherwise entry 10 itself. So "12" becomes "xxx" and "123" stays "123".
            if (arr.get(i + 10).toString().length() < 3) {
                tv5.setText("xxx");
            } else {
                tv5.setText(arr.get(i + 10).toString());
            }
            tv5.setTextSize(30);
            tv5.setTextColor(getResources().getColor(R.color.live_number));
            tv5.setPadding(0, 2, 0, 2);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv4);
            rvlayout.addView(tv5);

            // International records hide the second dash and tv5 as well, so their number row
            // shows only tv3.
            if (arr.get(i + 14).toString().equals("INTERNATIONAL")) {
                tv4.setVisibility(View.GONE);
                tv5.setVisibility(View.GONE);
            }

            layout.addView(rvlayout);

            // Linear layout for the opening and closing time of the market with a icon

            LinearLayout llTimeHead = new LinearLayout(this);
            // The row holds three children with weight 1 each, which share its width equally:
            // opening time, play image and closing time.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
            llTimeHead.setLayoutParams(params1);
            llTimeHead.setGravity(Gravity.CENTER);
            llTimeHead.setOrientation(LinearLayout.HORIZONTAL);
            llTimeHead.setPadding(0, 0, 0, 12);

            LinearLayout llLeft = new LinearLayout(this);
            params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llLeft.setLayoutParams(params1);
            llLeft.setGravity(Gravity.CENTER);
            llLeft.setOrientation(LinearLayout.VERTICAL);

            TextView tv6 = new TextView(this);
            LinearLayout.LayoutParams pr2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pr2.setMargins(0, 10, 0, 0);
            tv6.setLayoutParams(pr2);
            tv6.setText("Opening Time");
            tv6.setTextSize(11);
            tv6.setTextColor(getResources().getColor(R.color.open_time));
            tv6.setGravity(Gravity.CENTER);
            llLeft.addView(tv6);

            TextView tv7 = new TextView(this);
            tv7.setLayoutParams(pr2);
            // Entry 2 is what the card shows as the opening time, while the play check parses
            // entry 4.
            tv7.setText(arr.get(i + 2).toString());
            tv7.setTextSize(16);
            tv7.setTextColor(getResources().getColor(R.color.open_time));
            tv7.setGravity(Gravity.CENTER);
            llLeft.addView(tv7);
            llTimeHead.addView(llLeft);

            LinearLayout llCentre = new LinearLayout(this);
            params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llCentre.setLayoutParams(params1);
            llCentre.setGravity(Gravity.CENTER);

            ImageView iv = new ImageView(this);
            iv.setImageDrawable(getDrawable(R.drawable.playgame));

            LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(pr);
            // The 100 by 200 size is in pixels, so the image's physical size changes with screen
            // density.
            iv.getLayoutParams().height = 100;
            iv.getLayoutParams().width = 200;
            // A click leaves this screen through openGamesList, using the values captured for this
            // card's market.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGamesList(marketSrNo, marketName, openGames, openTime, closeTime);
                }
            });

            // The play image is considered only when entry 12 equals "open", compared
            // case-sensitively. Any other record gets an empty centre cell.
            if (arr.get(i+12).toString().equals("open")) {
                // Formatting the current time as HH:mm and parsing it back drops the date. All
                // three Dates then fall on the same day and compare by time of day only.
                SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
                String stCurrentTime = parser.format(new Date());
                try {
                    Date currDate = parser.parse(stCurrentTime);
                    // If openTime or closeTime does not begin with hours and minutes, parsing
                    // throws ParseException, and the empty catch below leaves the image out.
                    Date openDate = parser.parse(openTime);
                    Date closeDate = parser.parse(closeTime);
                    // The image is left out when the current time is at or after both the opening
                    // and the closing time, and added otherwise. Example: open 10:00, close 12:00.
                    // At 11:00 the second test fails, so the image is shown; at 13:00 both tests
                    // hold, so it is hidden; at 09:00 it is shown.
                    if ((currDate.after(openDate) || currDate.equals(openDate)) && (currDate.after(closeDate) || currDate.equals(closeDate))) {
                    } else {
                        llCentre.addView(iv);
                    }
                } catch (ParseException e1) {
                }
            }
            llTimeHead.addView(llCentre);

            LinearLayout llRight = new LinearLayout(this);
            params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llRight.setLayoutParams(params1);
            llRight.setGravity(Gravity.CENTER);
            llRight.setOrientation(LinearLayout.VERTICAL);

            TextView tv8 = new TextView(this);
            LinearLayout.LayoutParams pr22 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pr22.setMargins(0, 10, 0, 0);
            tv8.setLayoutParams(pr22);
            tv8.setText("Closing Time");
            tv8.setTextSize(11);
            tv8.setTextColor(getResources().getColor(R.color.close_time));
            tv8.setGravity(Gravity.CENTER);
            llRight.addView(tv8);

            TextView tv9 = new TextView(this);
            tv9.setLayoutParams(pr22);
            // Entry 3 is what the card shows as the closing time, while the play check uses entry
            // 5.
            tv9.setText(arr.get(i + 3).toString());
            tv9.setTextSize(16);
            tv9.setTextColor(getResources().getColor(R.color.close_time));
            tv9.setGravity(Gravity.CENTER);
            llRight.addView(tv9);
            llTimeHead.addView(llRight);
            layout.addView(llTimeHead);

            // Cards are appended in record order, so the list on screen follows the order of the
            // reply.
            llMarketList.addView(layout);
        }
    }

    /**
     * Builds the same card layout as displayMarkets from arrDayMarket, stepping 14 entries at a
     * time. It adds the play image whenever entry 12 is "open", without comparing any times.
     */
    private void displayDayMarkets() {
        for (int i = 0; i < arrDayMarket.size()-1; i += 14) {

            String marketSrNo =  arrDayMarket.get(i).toString();
            String marketName = arrDayMarket.get(i + 1).toString();
            String openGames = arrDayMarket.get(i + 11).toString();
            String openTime = arrDayMarket.get(i + 4).toString();
            String closeTime = arrDayMarket.get(i + 5).toString();

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 15, 15, 15);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setElevation(10);
            layout.setBackgroundResource(R.drawable.main_box_layout_design);

            TextView tv = new TextView(this, null, 0, R.style.image_button_text);
            tv.setText(arrDayMarket.get(i + 1).toString());
            tv.setTextSize(25);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 10, 0, 0);
            layout.addView(tv);

            // Row for the numbers to be shown

            LinearLayout rvlayout = new LinearLayout(this);
            LinearLayout.LayoutParams rvparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rvparams.setMargins(0, 15, 0, 0);
            rvlayout.setLayoutParams(params);
            rvlayout.setOrientation(LinearLayout.HORIZONTAL);
            rvlayout.setGravity(Gravity.CENTER);

            TextView tv1 = new TextView(this, null, 0, R.style.image_button_text);
            tv1.setId(R.id.tv1);
            tv1.setText(arrDayMarket.get(i + 7).toString());
            tv1.setTextSize(30);
            tv1.setTextColor(getResources().getColor(R.color.live_number));
            tv1.setPadding(0, 2, 0, 2);
            tv1.setEllipsize(TextUtils.TruncateAt.END);
            rvlayout.addView(tv1);

            TextView tv2 = new TextView(this, null, 0, R.style.image_button_text);
            tv2.setId(R.id.tv2);
            RelativeLayout.LayoutParams pr1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pr1.setMargins(0, 5, 0, 0);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv1);
            tv2.setText("-");
            tv2.setTextSize(26);
            tv2.setTextColor(getResources().getColor(R.color.live_number));
            tv2.setPadding(1, 0, 1, 0);
            rvlayout.addView(tv2);

            TextView tv3 = new TextView(this, null, 0, R.style.image_button_text);
            tv3.setId(R.id.tv3);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv2);
            // The same length rule on entry 10 applies: fewer than 3 characters shows entry 8
            // followed by "x", otherwise entries 8 and 9 joined.
            if (arrDayMarket.get(i + 10).toString().length() < 3) {
                tv3.setText(arrDayMarket.get(i + 8).toString() + "x");
            } else {
                tv3.setText(arrDayMarket.get(i + 8).toString() + arrDayMarket.get(i + 9).toString());
            }
            tv3.setTextSize(38);
            tv3.setTextColor(getResources().getColor(R.color.live_number));
            rvlayout.addView(tv3);

            TextView tv4 = new TextView(this, null, 0, R.style.image_button_text);
            tv4.setId(R.id.tv4);
            pr1.setMargins(0, 5, 0, 0);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv3);
            tv4.setText("-");
            tv4.setTextSize(26);
            tv4.setTextColor(getResources().getColor(R.color.live_number));
            tv4.setPadding(1, 0, 1, 0);
            rvlayout.addView(tv4);

            TextView tv5 = new TextView(this, null, 0, R.style.image_button_text);
            tv5.setId(R.id.tv5);
            if (arrDayMarket.get(i + 10).toString().length() < 3) {
                tv5.setText("xxx");
            } else {
                tv5.setText(arrDayMarket.get(i + 10).toString());
            }
            tv5.setTextSize(30);
            tv5.setTextColor(getResources().getColor(R.color.live_number));
            tv5.setPadding(0, 2, 0, 2);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv4);
            rvlayout.addView(tv5);
            layout.addView(rvlayout);

            // Linear layout for the opening and closing time of the market with a icon

            LinearLayout llTimeHead = new LinearLayout(this);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
            llTimeHead.setLayoutParams(params1);
            llTimeHead.setGravity(Gravity.CENTER);
            llTimeHead.setOrientation(LinearLayout.HORIZONTAL);
            llTimeHead.setPadding(0, 0, 0, 12);

            LinearLayout llLeft = new LinearLayout(this);
            params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llLeft.setLayoutParams(params1);
            llLeft.setGravity(Gravity.CENTER);
            llLeft.setOrientation(LinearLayout.VERTICAL);

            TextView tv6 = new TextView(this);
            LinearLayout.LayoutParams pr2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pr2.setMargins(0, 10, 0, 0);
            tv6.setLayoutParams(pr2);
            tv6.setText("Opening Time");
            tv6.setTextSize(11);
            tv6.setTextColor(getResources().getColor(R.color.open_time));
            tv6.setGravity(Gravity.CENTER);
            llLeft.addView(tv6);

            TextView tv7 = new TextView(this);
            tv7.setLayoutParams(pr2);
            tv7.setText(arrDayMarket.get(i + 2).toString());
            tv7.setTextSize(16);
            tv7.setTextColor(getResources().getColor(R.color.open_time));
            tv7.setGravity(Gravity.CENTER);
            llLeft.addView(tv7);
            llTimeHead.addView(llLeft);

            LinearLayout llCentre = new LinearLayout(this);
            params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llCentre.setLayoutParams(params1);
            llCentre.setGravity(Gravity.CENTER);
            ImageView iv = new ImageView(this);
            iv.setImageDrawable(getDrawable(R.drawable.playgame));
            LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(pr);
            iv.getLayoutParams().height = 100;
            iv.getLayoutParams().width = 200;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGamesList(marketSrNo, marketName, openGames, openTime, closeTime);
                }
            });
            // Only entry 12 decides here; no opening or closing time is parsed or compared.
            if (arrDayMarket.get(i+12).toString().equals("open"))
                llCentre.addView(iv);
            llTimeHead.addView(llCentre);
            LinearLayout llRight = new LinearLayout(this);
            params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llRight.setLayoutParams(params1);
            llRight.setGravity(Gravity.CENTER);
            llRight.setOrientation(LinearLayout.VERTICAL);
            TextView tv8 = new TextView(this);
            LinearLayout.LayoutParams pr22 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pr22.setMargins(0, 10, 0, 0);
            tv8.setLayoutParams(pr22);
            tv8.setText("Closing Time");
            tv8.setTextSize(11);
            tv8.setTextColor(getResources().getColor(R.color.close_time));
            tv8.setGravity(Gravity.CENTER);
            llRight.addView(tv8);
            TextView tv9 = new TextView(this);
            tv9.setLayoutParams(pr22);
            tv9.setText(arrDayMarket.get(i + 3).toString());
            tv9.setTextSize(16);
            tv9.setTextColor(getResources().getColor(R.color.close_time));
            tv9.setGravity(Gravity.CENTER);
            llRight.addView(tv9);
            llTimeHead.addView(llRight);
            layout.addView(llTimeHead);

            llMarketList.addView(layout);
        }
    }

    /**
     * Night counterpart of displayDayMarkets: it reads arrNightMarket with the same 14-entry step
     * and the same status-only play image.
     */
    private void displayNightMarkets() {
        for (int i = 0; i < arrNightMarket.size()-1; i += 14) {

            String marketSrNo =  arrNightMarket.get(i).toString();
            String marketName = arrNightMarket.get(i + 1).toString();
            String openGames = arrNightMarket.get(i + 11).toString();
            String openTime = arrNightMarket.get(i + 4).toString();
            String closeTime = arrNightMarket.get(i + 5).toString();

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 15, 15, 15);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setElevation(10);
            layout.setBackgroundResource(R.drawable.main_box_layout_design);

            TextView tv = new TextView(this, null, 0, R.style.image_button_text);
            tv.setText(arrNightMarket.get(i + 1).toString());
            tv.setTextSize(25);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 10, 0, 0);
            layout.addView(tv);

            // Row for the numbers to be shown

            LinearLayout rvlayout = new LinearLayout(this);
            LinearLayout.LayoutParams rvparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rvparams.setMargins(0, 15, 0, 0);
            rvlayout.setLayoutParams(params);
            rvlayout.setOrientation(LinearLayout.HORIZONTAL);
            rvlayout.setGravity(Gravity.CENTER);

            TextView tv1 = new TextView(this, null, 0, R.style.image_button_text);
            tv1.setId(R.id.tv1);
            tv1.setText(arrNightMarket.get(i + 7).toString());
            tv1.setTextSize(30);
            tv1.setTextColor(getResources().getColor(R.color.live_number));
            tv1.setPadding(0, 2, 0, 2);
            tv1.setEllipsize(TextUtils.TruncateAt.END);
            rvlayout.addView(tv1);

            TextView tv2 = new TextView(this, null, 0, R.style.image_button_text);
            tv2.setId(R.id.tv2);
            RelativeLayout.LayoutParams pr1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pr1.setMargins(0, 5, 0, 0);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv1);
            tv2.setText("-");
            tv2.setTextSize(26);
            tv2.setTextColor(getResources().getColor(R.color.live_number));
            tv2.setPadding(1, 0, 1, 0);
            rvlayout.addView(tv2);

            TextView tv3 = new TextView(this, null, 0, R.style.image_button_text);
            tv3.setId(R.id.tv3);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv2);
            // As in the day cards, entry 10 shorter than 3 characters turns tv3 into entry 8
            // followed by "x" and tv5 into "xxx".
            if (arrNightMarket.get(i + 10).toString().length() < 3) {
                tv3.setText(arrNightMarket.get(i + 8).toString() + "x");
            } else {
                tv3.setText(arrNightMarket.get(i + 8).toString() + arrNightMarket.get(i + 9).toString());
            }
            tv3.setTextSize(38);
            tv3.setTextColor(getResources().getColor(R.color.live_number));
            rvlayout.addView(tv3);

            TextView tv4 = new TextView(this, null, 0, R.style.image_button_text);
            tv4.setId(R.id.tv4);
            pr1.setMargins(0, 5, 0, 0);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv3);
            tv4.setText("-");
            tv4.setTextSize(26);
            tv4.setTextColor(getResources().getColor(R.color.live_number));
            tv4.setPadding(1, 0, 1, 0);
            rvlayout.addView(tv4);

            TextView tv5 = new TextView(this, null, 0, R.style.image_button_text);
            tv5.setId(R.id.tv5);
            if (arrNightMarket.get(i + 10).toString().length() < 3) {
                tv5.setText("xxx");
            } else {
                tv5.setText(arrNightMarket.get(i + 10).toString());
            }
            tv5.setTextSize(30);
            tv5.setTextColor(getResources().getColor(R.color.live_number));
            tv5.setPadding(0, 2, 0, 2);
            pr1.addRule(RelativeLayout.RIGHT_OF, R.id.tv4);
            rvlayout.addView(tv5);
            layout.addView(rvlayout);

            // Linear layout for the opening and closing time of the market with a icon

            LinearLayout llTimeHead = new LinearLayout(this);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
            llTimeHead.setLayoutParams(params1);
            llTimeHead.setGravity(Gravity.CENTER);
            llTimeHead.setOrientation(LinearLayout.HORIZONTAL);
            llTimeHead.setPadding(0, 0, 0, 12);

            LinearLayout llLeft = new LinearLayout(this);
            params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llLeft.setLayoutParams(params1);
            llLeft.setGravity(Gravity.CENTER);
            llLeft.setOrientation(LinearLayout.VERTICAL);

            TextView tv6 = new TextView(this);
            LinearLayout.LayoutParams pr2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pr2.setMargins(0, 10, 0, 0);
            tv6.setLayoutParams(pr2);
            tv6.setText("Opening Time");
            tv6.setTextSize(11);
            tv6.setTextColor(getResources().getColor(R.color.open_time));
            tv6.setGravity(Gravity.CENTER);
            llLeft.addView(tv6);

            TextView tv7 = new TextView(this);
            tv7.setLayoutParams(pr2);
            tv7.setText(arrNightMarket.get(i + 2).toString());
            tv7.setTextSize(16);
            tv7.setTextColor(getResources().getColor(R.color.open_time));
            tv7.setGravity(Gravity.CENTER);
            llLeft.addView(tv7);
            llTimeHead.addView(llLeft);

            LinearLayout llCentre = new LinearLayout(this);
            params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llCentre.setLayoutParams(params1);
            llCentre.setGravity(Gravity.CENTER);

            ImageView iv = new ImageView(this);
            iv.setImageDrawable(getDrawable(R.drawable.playgame));

            LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(pr);
            iv.getLayoutParams().height = 100;
            iv.getLayoutParams().width = 200;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGamesList(marketSrNo, marketName, openGames, openTime, closeTime);
                }
            });
            if (arrNightMarket.get(i+12).toString().equals("open")) {
                llCentre.addView(iv);
            }
            llTimeHead.addView(llCentre);

            LinearLayout llRight = new LinearLayout(this);
            params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llRight.setLayoutParams(params1);
            llRight.setGravity(Gravity.CENTER);
            llRight.setOrientation(LinearLayout.VERTICAL);

            TextView tv8 = new TextView(this);
            LinearLayout.LayoutParams pr22 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pr22.setMargins(0, 10, 0, 0);
            tv8.setLayoutParams(pr22);
            tv8.setText("Closing Time");
            tv8.setTextSize(11);
            tv8.setTextColor(getResources().getColor(R.color.close_time));
            tv8.setGravity(Gravity.CENTER);
            llRight.addView(tv8);

            TextView tv9 = new TextView(this);
            tv9.setLayoutParams(pr22);
            tv9.setText(arrNightMarket.get(i + 3).toString());
            tv9.setTextSize(16);
            tv9.setTextColor(getResources().getColor(R.color.close_time));
            tv9.setGravity(Gravity.CENTER);
            llRight.addView(tv9);
            llTimeHead.addView(llRight);
            layout.addView(llTimeHead);

            llMarketList.addView(layout);
        }
    }

    /**
     * Opens the game screen for one market: IntlGamesList when stActivity is exactly
     * "International", otherwise GamesList. The session values, the market's fields and stActivity
     * are passed on, then the poll is stopped and this screen finishes, so Back from the games
     * screen does not return to this instance.
     */
    private void openGamesList(String marSrNo, String marName, String opGm, String opTime, String clTime) {
        // This default target is kept when stActivity matches none of the branches. These
        // comparisons are case-sensitive, whereas getMarketList ignores case.
        Intent intent = new Intent(mContext, GamesList.class);
        if (stActivity.equals("Day")){
            intent = new Intent(mContext, GamesList.class);
        } else if (stActivity.equals("Night")) {
            intent = new Intent(mContext, GamesList.class);
        } else if (stActivity.equals("International")){
            intent = new Intent(mContext, IntlGamesList.class);
        }

        intent.putExtra("mobNo", mobNo);
        intent.putExtra("userNm", userNm);
        intent.putExtra("userId", userId);
        intent.putExtra("apiURL", apiURL);
        intent.putExtra("role", role);
        intent.putExtra("stMarketNo", marSrNo);
        intent.putExtra("stMarketNme", marName);
        intent.putExtra("stWalletPoints", stWalletPoints);
        intent.putExtra("openGames", opGm);
        intent.putExtra("openTime", opTime);
        intent.putExtra("closeTime", clTime);
        intent.putExtra("joinUnderId", joinUnderId);
        intent.putExtra("activity", stActivity);

        startActivity(intent);
        super.onStop();
        // The pending 30 s reload is removed before finish(), so this screen starts no further
        // market request.
        handler.removeCallbacks(refresh);
        finish();
    }

    /**
     * Starts IntlGamesList with the session values and the market's fields. Unlike openGamesList,
     * it forwards neither joinUnderId nor activity, and it leaves this screen and its poll
     * running.
     */
    private void openIntlGamesList(String marSrNo, String marName, String opGm, String opTime, String clTime) {
        Intent intent = new Intent(mContext, IntlGamesList.class);

        intent.putExtra("mobNo", mobNo);
        intent.putExtra("userNm", userNm);
        intent.putExtra("userId", userId);
        intent.putExtra("apiURL", apiURL);
        intent.putExtra("role", role);
        intent.putExtra("stMarketNo", marSrNo);
        intent.putExtra("stMarketNme", marName);
        intent.putExtra("stWalletPoints", stWalletPoints);
        intent.putExtra("openGames", opGm);
        intent.putExtra("openTime", opTime);
        intent.putExtra("closeTime", clTime);

        startActivity(intent);
    }
}
