/*
 * Runs the screen for placing open-side Half Sangam bets in one market, where each entry pairs a
 * one-digit open number with a three-digit close panna and a stake. On start it posts for the
 * wallet balance, and only after a non-empty reply does it ask the server to delete this user's
 * pending entries for the market, game and open side. Each Add validates the fields locally, posts
 * one pending entry and redraws the list the server sends back. Submit checks the clock against
 * the open time, asks for confirmation, then sends a final request. Back and the flip button both
 * send the delete first.
 */
package com.star.gamingfun;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

/**
 * Reads every value it needs as string extras in onCreate, and flipGameClick hands the same set of
 * extras on to the panna variant of this screen.
 */
public class OpenHalfSangamOpenSingle extends AppCompatActivity {

    /**
     * All of these come from the launching intent. stWalletPoints is later overwritten by the
     * balance from the server and parsed as a number in calcTotal.
     */
    String mobNo, userId, userNm, stMarketNme, stMarketNo, stWalletPoints, role, apiURL, openTime, closeTime;
    /**
     * Holds the digit and panna joined by a dash, as built in addClick; for example "4" and "129"
     * give "4-129".
     */
    String stSelectedNoPoint = "";
    private Context mContext;
    private Activity mActivity;
    /**
     * Each initiateProgressDialog call replaces this field, so a listener dismisses whichever
     * dialog the field holds at the moment its reply arrives.
     */
    ProgressDialog mProgress;
    TextView tvDate, tvGameName, tvPointsNo;
    Button btnSubmit, btnAdd;
    TextInputEditText etClosePanna, etOpenSingle, etPoints;
    LinearLayout llBetPoint;
    /**
     * Locale.US keeps the month abbreviation in English whatever the device language.
     */
    SimpleDateFormat dateFormat;
    /**
     * Flat list of strings from the last play_temp_out reply; displayBet reads it in groups of
     * three.
     */
    ArrayList<String> arrData = new ArrayList<>();

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_half_sangam_open_single);

        mContext = getApplicationContext();
        mActivity = OpenHalfSangamOpenSingle.this;

        // The launching intent must carry extras, since getExtras is dereferenced directly for
        // each value.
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

        dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        tvGameName = findViewById(R.id.tvGameName);
        tvGameName.setText(stMarketNme+" Open Half Sangam");

        tvDate = findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // TYPE_NULL stops the date view from taking keyboard input; it only shows today's date.
        tvDate.setInputType(InputType.TYPE_NULL);

        tvPointsNo = findViewById(R.id.tvPointsNo);
        tvPointsNo.setText(stWalletPoints);

        btnSubmit = findViewById(R.id.btnSubmit);
        btnAdd = findViewById(R.id.btnAdd);

        etClosePanna = findViewById(R.id.etClosePanna);
        etOpenSingle = findViewById(R.id.etOpenSingle);
        etPoints = findViewById(R.id.etPoints);
        llBetPoint = findViewById(R.id.llBetPoint);

        // Starts the chain: the balance request, whose success in turn triggers deleteFromTemp, so
        // each visit starts with no pending entries on the server.
        getPointsInWallet();
    }

    @Override
    public void onBackPressed() {
        // The delete is only queued; finish runs at once without waiting for its reply.
        deleteFromTemp();
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The delete sent on leaving may still be running; its dialog is closed with the screen.
        mProgress.dismiss();
        super.onDestroy();
    }

    /**
     * Each call builds and shows a new non-cancellable dialog, so the user cannot touch the screen
     * until a response or error listener dismisses it.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(OpenHalfSangamOpenSingle.this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Posts the user id under ufId and expects a get_wbal_out array; an empty reply object only
     * shows a toast and skips the delete.
     */
    private void getPointsInWallet() {

        Map<String, String> json = new HashMap<>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);

        JSONObject param = new JSONObject(json);

        String Apiurl = apiURL+"GetWBalance.php";
        //initiate the progress dialog
        initiateProgressDialog();

        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();

                try {
                    if (response.length() == 0) {
                        Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("get_wbal_out");

                        // Each element overwrites the balance, so with several elements only the
                        // last one stays; a reply of ["250"] sets stWalletPoints and the counter
                        // to "250".
                        for (int i = 0; i < outdata.length(); i++) {
                            stWalletPoints = outdata.get(i).toString();
                            tvPointsNo.setText(stWalletPoints);
                        }
                        // Reached only when get_wbal_out was read without a JSONException; a reply
                        // missing that key never clears pending entries.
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

        // A 10 s timeout limits the connection. A negative retry count means
        // a failed request is not resent.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Identifies the pending entries by user id, market number, the fixed game name "Half Sangam"
     * and the open side, the same keys addClick and placeBet send.
     */
    private void deleteFromTemp() {
        Map<String, String> json = new HashMap<>();
        json.put("Action", "delete_temp");
        json.put("uId", userId);
        json.put("mar_srn", stMarketNo);
        json.put("game_nam", "Half Sangam");
        json.put("open_close", "open");

        JSONObject param = new JSONObject(json);

        String Apiurl = apiURL+"PlayGame020123.php";
        //initiate the progress dialog
        initiateProgressDialog();

        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    if (response.length() == 0) {
                        Toast.makeText(OpenHalfSangamOpenSingle.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                    } else {
                        arrData.clear();
                        // The array is not used; the call only makes a reply without
                        // delete_temp_out raise a JSONException, which the catch below prints.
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

        // Same 10-second, no-resend policy as the balance request.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast and makes the result
     * false. stWalletPoints must hold a number, since it is parsed before any field is checked.
     */
    private boolean calcTotal() {
        double walletAmt = Double.parseDouble(stWalletPoints);
        boolean res = true;

        if (etOpenSingle.getText().toString().length() == 0) {
            Toast.makeText(OpenHalfSangamOpenSingle.this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            res = false;
        } else  if (etClosePanna.getText().toString().length() == 0) {
            Toast.makeText(OpenHalfSangamOpenSingle.this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            res = false;
        } else  if (etPoints.getText().toString().length() == 0) {
            Toast.makeText(OpenHalfSangamOpenSingle.this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            res = false;
        } else  if (etOpenSingle.getText().toString().length() != 1) {
            Toast.makeText(OpenHalfSangamOpenSingle.this, "Panna has to be 1 Digit", Toast.LENGTH_LONG).show();
            res = false;
        } else  if (etClosePanna.getText().toString().length() != 3) {
            Toast.makeText(OpenHalfSangamOpenSingle.this, "Panna has to be 3 Digits", Toast.LENGTH_LONG).show();
            res = false;
        } else if (Double.parseDouble(etPoints.getText().toString()) < 5) {
            Toast.makeText(OpenHalfSangamOpenSingle.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
            return  false;
        } else if (Double.parseDouble(etPoints.getText().toString()) > walletAmt) {
            Toast.makeText(OpenHalfSangamOpenSingle.this, "Betting Points cannot be more than Wallet Points", Toast.LENGTH_LONG).show();
            res = false;
        }

        return res;
    }

    public void addClick(View v) {

        // Compares text exactly, so only the string "0" stops here; any other zero balance still
        // fails calcTotal, because a stake of at least 5 exceeds it.
        if (stWalletPoints.equals("0")) {
            Toast.makeText(this, "You do not have sufficient funds to place bet.", Toast.LENGTH_LONG).show();
            return;
        }

        boolean calc = calcTotal();
        if (calc) {
            // Disabled until the reply arrives so repeated taps do not queue duplicate entries;
            // both listeners turn it back on.
            btnAdd.setEnabled(false);

            stSelectedNoPoint = etOpenSingle.getText().toString()+"-"+etClosePanna.getText().toString();

            Map<String, String> json = new HashMap<>();
            json.put("Action", "play_temp_in");
            json.put("uId", userId);
            json.put("mar_srn", stMarketNo);
            json.put("game_nam", "Half Sangam");
            json.put("open_close", "open");
            json.put("on_num",  stSelectedNoPoint);
            json.put("point_put", etPoints.getText().toString());

            // The token is the current time down to milliseconds as a 17-character string of
            // digits, so two adds in the same millisecond would carry the same token.
            @SuppressLint("SimpleDateFormat")DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            String TimeToken = dateFormat.format(date);

            json.put("trn_token", TimeToken);

            JSONObject param = new JSONObject(json);

            String Apiurl = apiURL+"PlayGame020123.php";
            //initiate the progress dialog
            initiateProgressDialog();

            RequestQueue requestQueue = MainActivity.requestQueue(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mProgress.dismiss();
                    // Re-enabled for every reply, including empty or malformed ones; displayBet
                    // also re-enables it after a redraw.
                    btnAdd.setEnabled(true);
                    try {
                        if (response.length() == 0) {
                            Toast.makeText(OpenHalfSangamOpenSingle.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                        } else {
                            // Replaces the local list with the server's full list of pending
                            // entries, not just the one just added.
                            arrData.clear();
                            JSONArray outdata = response.getJSONArray("play_temp_out");

                            for (int i = 0; i < outdata.length(); i++) {
                                arrData.add(outdata.get(i).toString());
                            }
                            // Fields are cleared only when the server returned entries; otherwise
                            // the typed values stay in place so Add can be tried again.
                            if (arrData.size() > 0) {
                                displayBet();
                                etClosePanna.setText("");
                                etOpenSingle.setText("");
                                etPoints.setText("");
                                etOpenSingle.requestFocus();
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

            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);

            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Rebuilds the rows from scratch on each call. For every group of three strings it shows the
     * second and third with a bar between them and ignores the first; for example
     * ["x","4-129","50"] gives one row reading 4-129 | 50. The list size must be a multiple of
     * three, since i+1 and i+2 are read for each group.
     */
    private void displayBet() {

        llBetPoint.removeAllViews();
        for (int i = 0; i < arrData.size(); i+= 3) {
            LinearLayout l = new LinearLayout(this);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l.setLayoutParams(llp);
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.setGravity(Gravity.LEFT);
            // The text cells weigh 1 and 2 against a sum of 5 and the bar has no weight, so the
            // cells share only part of the row's spare width and the rest stays empty at the
            // right.
            l.setWeightSum(5f);

            TextView tv1 = new TextView(this);
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
            llp.setMargins(0, 0, 9, 0);
            tv1.setLayoutParams(llp);
            tv1.setText(arrData.get(i+1));
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextColor(getResources().getColor(R.color.edit_text_color));
            l.addView(tv1);

            // The four-argument constructor applies the image_button_text style as the bar's
            // default style.
            TextView tv2 = new TextView(this, null, 0, R.style.image_button_text);
            tv2.setText("|");
            tv2.setTextColor(getResources().getColor(R.color.edit_text_color));
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            l.addView(tv2);

            TextView tv3 = new TextView(this);
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,2);
            llp.setMargins(0, 0, 9, 0);
            tv3.setLayoutParams(llp);
            tv3.setText(arrData.get(i+2));
            tv3.setGravity(Gravity.CENTER);
            tv3.setTextColor(getResources().getColor(R.color.edit_text_color));
            l.addView(tv3);

            llBetPoint.addView(l);
        }

        btnAdd.setEnabled(true);
    }

    /**
     * Queues the delete, then opens the panna screen with the same extras, including the balance
     * as last fetched, and closes this one without waiting for the delete's reply.
     */
    public void flipGameClick(View v) {
        deleteFromTemp();

        Intent intent = new Intent(mContext, OpenHalfSangamOpenPanna.class);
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
        finish();
    }

    /**
     * Formats the current time as HH:mm and parses it back so both values sit on the same day and
     * only the time of day is compared. With an open time of "10:00", a press at 09:59 goes on and
     * one at 10:00 is refused. If openTime cannot be parsed, the exception is printed and the time
     * check is skipped.
     */
    public void submitClick(View v) {

        @SuppressLint("SimpleDateFormat") SimpleDateFormat parser =  new SimpleDateFormat("HH:mm");
        String stCurrentTime = parser.format(new Date());
        try {
            Date currDate = parser.parse(stCurrentTime);
            Date openDate = parser.parse(openTime);
            if (currDate.after(openDate)  || currDate.equals(openDate)) {
                Toast.makeText(this, "You cannot place bet as time has passed.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The button stays disabled while the dialog is open. Cancel, an empty list or a failed
        // commit re-enables it.
        btnSubmit.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(OpenHalfSangamOpenSingle.this);
        builder.setMessage("Are you sure you want to place bet?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                placeBet();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnSubmit.setEnabled(true);
            }
        });

        // Neither an outside touch nor the back key can dismiss the dialog, so it closes only
        // through Ok or Cancel.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        //show alert
        dialog.show();
    }

    /**
     * Uses the number of drawn rows as the test for whether anything is pending. The final request
     * lists no entries; it carries only the same user, market, game and side keys as the pending
     * ones, plus a fresh time token.
     */
    private void placeBet() {
        if (llBetPoint.getChildCount() > 0) {
            Map<String, String> json = new HashMap<>();
            json.put("Action", "play_final_in");
            json.put("uId", userId);
            json.put("mar_srn", stMarketNo);
            json.put("game_nam", "Half Sangam");
            json.put("open_close", "open");

            @SuppressLint("SimpleDateFormat")DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            String TimeToken = dateFormat.format(date);

            json.put("trn_token", TimeToken);

            JSONObject param = new JSONObject(json);

            String Apiurl = apiURL+"PlayGame020123.php";
            //initiate the progress dialog
            initiateProgressDialog();
            // The button is already off from submitClick; setting it again keeps it off while the
            // request is in flight.
            btnSubmit.setEnabled(false);

            RequestQueue requestQueue = MainActivity.requestQueue(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mProgress.dismiss();
                    // Re-enabled before the reply is checked, so a rejected commit can be
                    // submitted again.
                    btnSubmit.setEnabled(true);
                    try {
                        if (response.length() == 0) {
                            Toast.makeText(OpenHalfSangamOpenSingle.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                        } else {
                            arrData.clear();
                            JSONArray outdata = response.getJSONArray("play_final_out");

                            if (outdata.length() > 0) {
                                // The screen closes only when the first element is exactly "Ok".
                                // Any other reply leaves it open and says so.
                                if (outdata.get(0).equals("Ok"))
                                    finish();
                            }
                            // isFinishing turns true once finish has been called above, so this
                            // toast shows for every reply except one whose first element is "Ok".
                            if (!isFinishing()) {
                                Toast.makeText(OpenHalfSangamOpenSingle.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        // A reply missing play_final_out gets the same message as a network
                        // failure.
                        Toast.makeText(OpenHalfSangamOpenSingle.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgress.dismiss();
                    btnSubmit.setEnabled(true);
                    Toast.makeText(OpenHalfSangamOpenSingle.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            });

            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);

            requestQueue.add(jsonObjectRequest);
        } else {
            // Nothing to send, so the button disabled in submitClick is turned back on here.
            btnSubmit.setEnabled(true);
            Toast.makeText(this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
        }
    }
}
