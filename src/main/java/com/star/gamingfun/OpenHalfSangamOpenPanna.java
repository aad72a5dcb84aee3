/*
 * Lets a user build and submit open-session Half Sangam bets on one market, each pairing a
 * three-digit open panna with a one-digit close single. On creation it fetches the wallet balance,
 * and only when that reply parses does it ask the server to clear this screen's pending temporary
 * bets. Each Add validates the input and posts one temporary bet; the server's reply lists every
 * pending bet, and the list on screen is redrawn from it. Submit checks the open time, asks for
 * confirmation, then posts the final commit and closes the screen when the reply is "Ok". Leaving
 * by back or by switching games clears the pending bets again, and every request shows its own
 * progress dialog through the shared mProgress field.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DateFormat;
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

public class OpenHalfSangamOpenPanna extends AppCompatActivity {
    /**
     * Application context, used for the shared request queue and the wallet toast; the other
     * toasts use the activity itself.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Reassigned to a new dialog by each request, so each dismiss targets the dialog of the most
     * recent request.
     */
    ProgressDialog mProgress;
    /**
     * Only stSelectedNoPoint has an initializer; the rest come from intent extras in onCreate.
     * openTime must be "HH:mm" for the check in submitClick, and stWalletPoints must parse as a
     * double for calcTotal.
     */
    String apiURL, mobNo, userId, userNm, role, stMarketNo, stMarketNme, stWalletPoints, openTime, closeTime, stSelectedNoPoint = "";
    SimpleDateFormat dateFormat;
    TextView tvGameName, tvDate, tvPointsNo;
    /**
     * Flat list of pending bets as the server returns them, three strings per bet. It is rebuilt
     * from each add reply and cleared by the delete and final-commit replies.
     */
    ArrayList<String> arrData = new ArrayList<>();
    TextInputEditText etOpenPanna, etCloseSingle, etPoints;
    Button btnSubmit, btnAdd;
    LinearLayout llBetPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_half_sangam_open_panna);

        mContext = getApplicationContext();
        mActivity = this;
        // All ten values come from the starting intent and are passed on unchanged by
        // flipGameClick.
        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role = getIntent().getExtras().getString("role");
        stMarketNo = getIntent().getExtras().getString("stMarketNo");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");
        stWalletPoints = getIntent().getExtras().getString("stWalletPoints");
        openTime = getIntent().getExtras().getString("openTime");
        closeTime = getIntent().getExtras().getString("closeTime");

        // Gives a two-digit day, an English month abbreviation and a four-digit year, whatever the
        // device locale.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        tvGameName = findViewById(R.id.tvGameName);
        tvGameName.setText(stMarketNme + " Open Half Sangam");

        tvDate = findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // Keeps the date field from taking typed input; it only shows today's date.
        tvDate.setInputType(InputType.TYPE_NULL);

        tvPointsNo = findViewById(R.id.tvPointsNo);
        // Shows the balance passed in until the wallet fetch replaces it.
        tvPointsNo.setText(stWalletPoints);

        btnSubmit = findViewById(R.id.btnSubmit);
        btnAdd = findViewById(R.id.btnAdd);
        etOpenPanna = findViewById(R.id.etOpenPanna);
        etCloseSingle = findViewById(R.id.etCloseSingle);
        etPoints = findViewById(R.id.etPoints);
        llBetPoint = findViewById(R.id.llBetPoint);
        // Starts the fetch-then-clear chain; it runs after the views are found because its
        // callback writes tvPointsNo.
        getPointsInWallet();
    }


    @Override
    public void onBackPressed() {
        // The delete request is queued but not awaited, since finish follows at once.
        deleteFromTemp();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The delete sent on leaving may still be running; its dialog is closed with the screen.
        mProgress.dismiss();
        super.onDestroy();
    }

    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Posts the user id to the balance endpoint and writes the reply into both stWalletPoints and
     * tvPointsNo.
     */
    private void getPointsInWallet()
    {
        Map<String, String> json = new HashMap<>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);

        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL+"GetWBalance.php";
        initiateProgressDialog();
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    // An empty reply only shows a toast, and the pending-bet delete is not sent.
                    if(response.length()==0)
                    {
                        Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        JSONArray outdata = response.getJSONArray("get_wbal_out");
                        // Each element overwrites the last, so the final element of the array is
                        // the balance kept.
                        for(int i = 0; i< outdata.length(); i++){
                            stWalletPoints = (outdata.get(i).toString());
                            tvPointsNo.setText(stWalletPoints);
                        }
                        // Runs only after the array parses; a network error or a missing key skips
                        // the delete.
                        deleteFromTemp();
                    }
                } catch (JSONException e) {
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
        // Initial timeout 10 s, and max retries -1 means no retry
        // is ever attempted, so each POST goes out at most once. The same policy is used on every
        // request in this screen.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The five fields name the pending list by user, market, game and session; addClick and
     * placeBet send the same values, so all three address one list.
     */
    private void deleteFromTemp()
    {
        Map<String, String> json = new HashMap<>();
        json.put("Action", "delete_temp");
        json.put("uId", userId);
        json.put("mar_srn", stMarketNo);
        json.put("game_nam", "Half Sangam");
        json.put("open_close", "open");

        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "PlayGame020123.php";
        initiateProgressDialog();
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    if (response.length() == 0)
                        Toast.makeText(OpenHalfSangamOpenPanna.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                    else {
                        // Only the local list is cleared; rows already drawn in llBetPoint stay.
                        arrData.clear();
                        // The value is unused; the call only checks that the key exists, and a
                        // missing key lands in the catch.
                        response.getJSONArray("delete_temp_out");
                    }
                } catch (JSONException e) {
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing its toast; for
     * example, with a wallet of "100" the inputs "123", "4" and "50" pass.
     */
    private boolean calcTotal()
    {
        double walletAmt=0;
        boolean res = true;

        // Parsed before any field check, so the wallet string must be numeric even when a field is
        // empty.
        walletAmt=Double.parseDouble(stWalletPoints);
        // Each empty field gets the same betting-points message.
        if (etCloseSingle.getText().toString().length() == 0) {
            Toast.makeText(this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            res = false;
        }
        else if (etOpenPanna.getText().toString().length() == 0) {
            Toast.makeText(this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            res = false;
        }
        else if (etPoints.getText().toString().length() == 0) {
            Toast.makeText(this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            res = false;
        }
        else if(etCloseSingle.getText().toString().length()!=1)
        {
            Toast.makeText(this, "Panna has to be 1 Digit", Toast.LENGTH_LONG).show();
            res=false;
        }
        else if(etOpenPanna.getText().toString().length()!=3)
        {
            Toast.makeText(this, "Panna has to be 3 Digits", Toast.LENGTH_LONG).show();
            res=false;
        }
        else if (etPoints.getText().toString().length() > 0)
        {
            // Returns at once; "4" is rejected while "5" is accepted if the wallet holds at least
            // 5.
            if (Double.parseDouble(etPoints.getText().toString()) < 5) {
                Toast.makeText(OpenHalfSangamOpenPanna.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            else if (Double.parseDouble(etPoints.getText().toString()) > walletAmt) {
                Toast.makeText(this, "Betting Points cannot be more than Wallet Points", Toast.LENGTH_LONG).show();
                res = false;
            }
        }

        return res;
    }

    public void addClick(View v)
    {
        // Only the exact string "0" is caught here; a zero balance written another way, such as
        // "0.00", reaches calcTotal, where any bet of at least 5 exceeds it.
        if (stWalletPoints.equals("0")) {
            Toast.makeText(this, "You do not have sufficient funds to place bet.", Toast.LENGTH_LONG).show();
        }
        else
        {
            if (calcTotal()) {
                // Blocks a second add while this one is in flight, until it is answered or fails.
                btnAdd.setEnabled(false);

                // Joins the two fields with a hyphen, so panna "123" and single "4" give "123-4".
                stSelectedNoPoint = etOpenPanna.getText().toString() + "-" + etCloseSingle.getText().toString();

                Map<String, String> json = new HashMap<>();
                json.put("Action", "play_temp_in");
                json.put("uId", userId);
                json.put("mar_srn", stMarketNo);
                json.put("game_nam", "Half Sangam");
                json.put("open_close", "open");
                json.put("on_num", stSelectedNoPoint);
                json.put("point_put", etPoints.getText().toString());

                // The token holds 17 digits, from the year down to milliseconds, taken from the
                // device clock.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Date date = new Date();
                String TimeToken = dateFormat.format(date);

                json.put("trn_token", TimeToken);

                JSONObject param = new JSONObject(json);
                String Apiurl = apiURL + "PlayGame020123.php";
                initiateProgressDialog();
                RequestQueue requestQueue = MainActivity.requestQueue(mContext);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgress.dismiss();
                        btnAdd.setEnabled(true);
                        try {
                            // An empty object leaves the list and the input fields as they were.
                            if (response.length() == 0)
                                Toast.makeText(OpenHalfSangamOpenPanna.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                            else {
                                // The reply is the whole pending list, so arrData is replaced
                                // rather than appended to.
                                arrData.clear();
                                JSONArray outdata = response.getJSONArray("play_temp_out");
                                for (int i = 0; i < outdata.length(); i++) {
                                    arrData.add(outdata.get(i).toString());
                                }
                                // The fields are cleared only when the list is non-empty, so a
                                // rejected add keeps the input for another try.
                                if (arrData.size() > 0) {
                                    displayBet();
                                    etOpenPanna.setText("");
                                    etCloseSingle.setText("");
                                    etPoints.setText("");
                                    etOpenPanna.requestFocus();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgress.dismiss();
                        btnAdd.setEnabled(true);
                        error.printStackTrace();
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(jsonObjectRequest);
            }
        }
    }

    /**
     * Draws one row per bet from arrData; it requires a list length that is a multiple of three.
     */
    private void displayBet()
    {
        // Rebuilt from scratch each time, so the rows always match arrData.
        llBetPoint.removeAllViews();

        LinearLayout linear;
        // each bet occupies three consecutive entries; the second and third are shown
        for (int i = 0; i < arrData.size(); i = i + 3) {
            linear = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linear.setLayoutParams(params);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setGravity(Gravity.LEFT);
            linear.setWeightSum(5f);

            TextView tv1 = new TextView(this);
            // Of the weight sum of 5, this cell takes 1 and the third entry's cell takes 2; the
            // separator has no weight and keeps its own width.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(0, 0, 9, 0);//left, top, right, bottom
            tv1.setLayoutParams(params);

            // The first of each bet's three entries is skipped; only the second and third are
            // shown.
            tv1.setText(arrData.get(i + 1).toString());
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextColor(getResources().getColor(R.color.edit_text_color));
            linear.addView(tv1);

            TextView tv2 = new TextView(this, null, 0, R.style.image_button_text);
            tv2.setText("|");
            tv2.setTextColor(getResources().getColor(R.color.edit_text_color));
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            linear.addView(tv2);

            TextView tv3 = new TextView(this);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f);
            params.setMargins(0, 0, 9, 0);//left, top, right, bottom
            tv3.setLayoutParams(params);
            tv3.setText(arrData.get(i + 2).toString());
            tv3.setGravity(Gravity.CENTER);
            tv3.setTextColor(getResources().getColor(R.color.edit_text_color));
            linear.addView(tv3);

            llBetPoint.addView(linear);
        }
        // Also re-enabled by the add callback, so it is on after any successful redraw.
        btnAdd.setEnabled(true);
    }

    /**
     * Clears the pending bets, then opens OpenHalfSangamOpenSingle with the same ten extras,
     * passing the balance as last fetched.
     */
    public void flipGameClick(View v)
    {
        deleteFromTemp();
        Intent intent = new Intent(mContext, OpenHalfSangamOpenSingle.class);
        intent.putExtra("mobNo", mobNo);
        intent.putExtra("userNm", userNm);
        intent.putExtra("userId", userId);
        intent.putExtra("apiURL", apiURL);
        intent.putExtra("role", role);
        intent.putExtra("stMarketNo", stMarketNo);
        intent.putExtra("stMarketNme", stMarketNme);
        intent.putExtra("stWalletPoints", stWalletPoints);
        intent.putExtra("openTime", openTime);
        intent.putExtra("closeTime", closeTime);
        startActivity(intent);

        // Closing this screen means back from the next one does not return here.
        finish();
    }

    public void submitClick(View v)
    {
        // Both times go through the same "HH:mm" pattern, so only hour and minute are compared on
        // one base day: with an open time of "10:30", a current time of "10:30" is blocked and
        // "10:29" passes.
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        String stCurrentTime = parser.format(new Date());

        try {
            Date currDate = parser.parse(stCurrentTime);
            Date openDate = parser.parse(openTime);
            if (currDate.after(openDate) || currDate.equals(openDate)) {
                Toast.makeText(this, "You cannot place bet as time has passed.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Disabled before the dialog opens so repeated taps cannot stack dialogs. Cancel, an empty
        // list or a failed commit turns it back on.
        btnSubmit.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to place bet?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                placeBet();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                btnSubmit.setEnabled(true);
            }
        });
        AlertDialog dialog = builder.create();
        // Neither a touch outside nor the back key closes the dialog, so the button state is
        // restored only through Ok or Cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Commits the pending list on the server; the rows in llBetPoint come from the last successful
     * add, so an empty layout means nothing to commit.
     */
    private void placeBet()
    {
        if(llBetPoint.getChildCount()>0)
        {
            Map<String, String> json = new HashMap<>();
            // The request carries no bet data, only the five list fields and a token; the server
            // commits what it already holds.
            json.put("Action", "play_final_in");
            json.put("uId", userId);
            json.put("mar_srn", stMarketNo);
            json.put("game_nam", "Half Sangam");
            json.put("open_close", "open");

            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            String TimeToken = dateFormat.format(date);

            json.put("trn_token", TimeToken);

            JSONObject param = new JSONObject(json);
            String Apiurl = apiURL + "PlayGame020123.php";
            initiateProgressDialog();
            RequestQueue requestQueue = MainActivity.requestQueue(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mProgress.dismiss();
                    // Re-enabled before the reply is read, so a failed commit leaves Submit
                    // usable.
                    btnSubmit.setEnabled(true);
                    try {
                        if (response.length() == 0)
                            Toast.makeText(OpenHalfSangamOpenPanna.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                        else {
                            // Cleared whatever the reply says, while the drawn rows remain.
                            arrData.clear();
                            JSONArray outdata = response.getJSONArray("play_final_out");
                            if(outdata.length()>0)
                            {
                                // Only the first element is checked; "Ok" closes the screen.
                                if(outdata.get(0).equals("Ok"))
                                {
                                    finish();
                                }
                            }
                            // After finish(), isFinishing() is true and the toast is skipped; any
                            // other reply, including an empty array, shows the error.
                            if(!isFinishing())
                            {
                                Toast.makeText(OpenHalfSangamOpenPanna.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply without the expected key is reported to the user like a failed
                        // commit.
                        Toast.makeText(OpenHalfSangamOpenPanna.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgress.dismiss();
                    btnSubmit.setEnabled(true);
                    Toast.makeText(OpenHalfSangamOpenPanna.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        }
        else
        {
            // Turns Submit back on because submitClick disabled it before the dialog opened.
            btnSubmit.setEnabled(true);
            Toast.makeText(this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
        }

    }
}
