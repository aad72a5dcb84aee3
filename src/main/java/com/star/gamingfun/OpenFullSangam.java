/*
 * Lets a user build and place "Full Sangam" bets for the open session of one market, each bet
 * being an open panna, a close panna and a point amount, through Volley JSON POST requests to a
 * server. On start it fetches the wallet balance and, once that answer arrives, asks the server to
 * delete this user's pending bets for the market and game; Back sends the same delete before
 * closing. Each Add validates the fields, sends one pending bet and redraws the list the server
 * returns into llBetPoint. Submit checks the open time, asks for confirmation and sends a final
 * commit, closing the screen only when the server answers "Ok". All requests share one progress
 * dialog field, the user and market values read from the launching Intent, and arrData.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class OpenFullSangam extends AppCompatActivity {

    /**
     * Application context, used to get the request queue and for the wallet toast; dialogs and
     * every other toast use the activity itself.
     */
    private Context mContext;
    private Activity mActivity;
    ProgressDialog mProgress;
    /**
     * Filled from the Intent extras in onCreate. Script names are appended directly to apiURL, so
     * any trailing separator must already be part of it.
     */
    String apiURL,mobNo,userId,userNm,role,stMarketNo,stMarketNme,stWalletPoints;
    // Created with the screen so it exists before any response callback clears or fills it.
    ArrayList<String> arrData = new ArrayList<>();
    /**
     * The open and close panna joined with a dash, for example "123" and "456" give "123-456",
     * sent as on_num.
     */
    String stSelectedNoPoint="";
    TextInputEditText etOpenPanna,etClosePanna,etPoints;
    TextView tvGameName,tvDate,tvPointsNo;
    Button btnSubmit,btnAdd;
    LinearLayout llBetPoint;
    SimpleDateFormat dateFormat;
    /**
     * openTime is parsed in submitClick with the pattern HH:mm, so it must use that form for the
     * time check to run.
     */
    String openTime,closeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_full_sangam);

        mContext = getApplicationContext();
        mActivity = this;

        // Each extra is read by key, and a key the Intent lacks yields null for that field.
        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role= getIntent().getExtras().getString("role");
        stMarketNo = getIntent().getExtras().getString("stMarketNo");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");
        stWalletPoints = getIntent().getExtras().getString("stWalletPoints");
        openTime = getIntent().getExtras().getString("openTime");
        closeTime = getIntent().getExtras().getString("closeTime");


        // The US locale keeps the month abbreviation in English whatever the device language is.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        tvGameName=(TextView)findViewById(R.id.tvGameName);
        tvGameName.setText(stMarketNme+" Open Full Sangam");

        tvDate=(TextView)findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // TYPE_NULL stops a soft keyboard from opening for the date, so it stays display only.
        tvDate.setInputType(InputType.TYPE_NULL);

        tvPointsNo=(TextView)findViewById(R.id.tvPointsNo);
        tvPointsNo.setText(stWalletPoints);

        btnSubmit=(Button)findViewById(R.id.btnSubmit);
        btnAdd=(Button)findViewById(R.id.btnAdd);

        etOpenPanna =(TextInputEditText) findViewById(R.id.etOpenPanna);
        etClosePanna =(TextInputEditText) findViewById(R.id.etClosePanna);
        etPoints=(TextInputEditText) findViewById(R.id.etPoints);

        llBetPoint=(LinearLayout) findViewById(R.id.llBetPoint);
        // Starts the startup chain: the balance request first, then the pending-bet delete from
        // its success callback.
        getPointsInWallet();
    }

    @Override
    public void onBackPressed() {
        // The delete is only queued before finish(), so its response may arrive after the screen
        // has closed.
        deleteFromTemp();
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The delete sent on Back may still be running; its dialog is closed with the screen.
        mProgress.dismiss();
        super.onDestroy();
    }

    /**
     * Every call builds a new dialog and overwrites mProgress, so a callback's dismiss() closes
     * whichever dialog was created last, not necessarily the one shown for its own request.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    private void getPointsInWallet() {
        Map<String, String> json = new HashMap<>();
        json.put("Action","get_wbal_in");
        json.put("ufId", userId);

        // The map becomes a flat JSON body, here {"Action":"get_wbal_in","ufId":userId}.
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "GetWBalance.php";
        initiateProgressDialog();

        RequestQueue requestQueue = MainActivity.requestQueue(mContext);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgress.dismiss();
                        try {
                            // An empty JSON object counts as no balance; the value from the Intent
                            // stays on screen and the pending-bet delete is not sent.
                            if (response.length()== 0) {
                                Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                            }else{
                                JSONArray outdata = response.getJSONArray("get_wbal_out");
                                // Only the last element of the array is kept as the balance and
                                // shown in tvPointsNo.
                                for (int i = 0; i < outdata.length(); i++) {
                                    stWalletPoints=outdata.get(i).toString();
                                    tvPointsNo.setText(stWalletPoints);
                                }
                                // Runs only after a successful balance answer, so leftover pending
                                // bets are cleared at start before any Add.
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

        // A 10 s timeout, and -1 retries means Volley never resends
        // after a failure, so each request reaches the server at most once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Removes pending bets keyed by the same user, market, game and "open" values that addClick
     * and placeBet send.
     */
    private void deleteFromTemp() {
        Map<String, String> json = new HashMap<>();
        json.put("Action","delete_temp");
        json.put("uId", userId);
        json.put("mar_srn", stMarketNo);
        json.put("game_nam","Full Sangam");
        json.put("open_close","open");

        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "PlayGame020123.php";
        initiateProgressDialog();

        RequestQueue requestQueue = MainActivity.requestQueue(mContext);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgress.dismiss();
                        try {
                            if (response.length()== 0) {
                                Toast.makeText(OpenFullSangam.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                            }else{
                                // Only arrData is emptied here; the rows already drawn in
                                // llBetPoint are left as they are.
                                arrData.clear();
                                // The returned array is not used; reading it sends a response
                                // lacking delete_temp_out into the catch below.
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

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with its toast. Example:
     * close "456", open "12", points "10" passes the three empty checks and the close length
     * check, then fails on the open length with "Panna has to be 3 Digits". Points equal to the
     * balance pass, for example 100 against a wallet of 100.
     */
    private boolean calcTotal() {
        double walletAmt=Double.parseDouble(stWalletPoints);
        if(etClosePanna.getText().toString().length()==0) {
            Toast.makeText(OpenFullSangam.this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            return false;
        }else if(etOpenPanna.getText().toString().length()==0) {
            Toast.makeText(OpenFullSangam.this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            return false;
        }else if(etPoints.getText().toString().length()==0) {
            Toast.makeText(OpenFullSangam.this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            return false;
        }else if(etClosePanna.getText().toString().length()!=3) {
            Toast.makeText(OpenFullSangam.this, "Panna has to be 3 Digits", Toast.LENGTH_LONG).show();
            return false;
        }else if(etOpenPanna.getText().toString().length()!=3) {
            Toast.makeText(OpenFullSangam.this, "Panna has to be 3 Digits", Toast.LENGTH_LONG).show();
            return false;
        }else if(Double.parseDouble(etPoints.getText().toString())<5) {
            Toast.makeText(OpenFullSangam.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
            return false;
        }else if(Double.parseDouble(etPoints.getText().toString())>walletAmt){
            Toast.makeText(OpenFullSangam.this, "Betting Points cannot be more than Wallet Points", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void addClick(View v) {
        // A plain string comparison, so only a balance text of exactly "0" stops the bet here.
        if (stWalletPoints.equals("0")) {
            Toast.makeText(OpenFullSangam.this, "You do not have sufficient funds to place bet.", Toast.LENGTH_LONG).show();
        } else {
            if (calcTotal()) {
                // Disabled until the add request is answered or fails.
                btnAdd.setEnabled(false);
                // Built only after calcTotal has confirmed both pannas are three characters long,
                // so the value always has the form ddd-ddd.
                stSelectedNoPoint = etOpenPanna.getText().toString() + "-" + etClosePanna.getText().toString();

                Map<String, String> json = new HashMap<>();
                json.put("Action", "play_temp_in");
                json.put("uId", userId);
                json.put("mar_srn", stMarketNo);
                json.put("game_nam", "Full Sangam");
                json.put("open_close", "open");
                json.put("on_num", stSelectedNoPoint);
                json.put("point_put", etPoints.getText().toString());

                // Formats the current moment from year down to milliseconds as one 17-digit
                // string, sent as trn_token.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Date date = new Date();
                String TimeToken = dateFormat.format(date);
                json.put("trn_token", TimeToken);

                JSONObject param = new JSONObject(json);
                String Apiurl = apiURL + "PlayGame020123.php";
                initiateProgressDialog();

                RequestQueue requestQueue = MainActivity.requestQueue(mContext);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                mProgress.dismiss();
                                btnAdd.setEnabled(true);
                                try {
                                    if (response.length() == 0) {
                                        Toast.makeText(OpenFullSangam.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                                    } else {
                                        // The server returns the whole pending list, so arrData is
                                        // replaced on each Add instead of appended to.
                                        arrData.clear();
                                        JSONArray outdata = response.getJSONArray("play_temp_out");
                                        for (int i = 0; i < outdata.length(); i++) {
                                            arrData.add(outdata.get(i).toString());

                                        }
                                        // The inputs are cleared only when the list came back
                                        // non-empty; otherwise the typed values stay for another
                                        // try.
                                        if (arrData.size() > 0) {
                                            displayBet();
                                            etOpenPanna.setText("");
                                            etClosePanna.setText("");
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

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(jsonObjectRequest);
            }
        }
    }

    /**
     * Redraws every row from arrData, taking entries in groups of three. The first entry of a
     * group is not shown; the second goes in a column of weight 1 and the third in a column of
     * weight 2, split by a "|". Example: six entries draw two rows, from indexes 1 and 2, then 4
     * and 5.
     */
    private void displayBet() {
        llBetPoint.removeAllViews();
        for (int i=0;i<arrData.size();i=i+3) {

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.LEFT);
            // The weights used by the columns add up to 3, so they fill only part of the sum of 5.
            layout.setWeightSum(5);

            TextView tv1 = new TextView(this);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,1f);
            params.setMargins(0,0,9,0);
            tv1.setLayoutParams(params);
            tv1.setText(arrData.get(i+1).toString());
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextColor(getResources().getColor(R.color.edit_text_color));

            layout.addView(tv1);

            TextView tv2 = new TextView(this,null,0,R.style.image_button_text);
            tv2.setText("|");
            tv2.setTextColor(getResources().getColor(R.color.edit_text_color));
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

            layout.addView(tv2);

            TextView tv3 = new TextView(this);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,2f);
            params.setMargins(0,0,9,0);
            tv3.setLayoutParams(params);
            tv3.setText(arrData.get(i+2).toString());
            tv3.setGravity(Gravity.CENTER);
            tv3.setTextColor(getResources().getColor(R.color.edit_text_color));
            layout.addView(tv3);

            llBetPoint.addView(layout);
        }
        btnAdd.setEnabled(true);
    }

    public void submitClick(View v) {
        // The current time is formatted and parsed back through the same HH:mm pattern as
        // openTime, so both land on the same day and only hour and minute are compared. Example
        // with openTime "14:00": 13:59 is allowed, while 14:00 and later are refused.
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        String stCurrentTime=parser.format(new Date());
        try {
            Date currDate=parser.parse(stCurrentTime);
            Date openDate=parser.parse(openTime);
            if(currDate.after(openDate)||currDate.equals(openDate)){
                Toast.makeText(OpenFullSangam.this, "You cannot place bet as time has passed.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // This is turned back on by Cancel, by an empty list or by a failed commit. The screen
        // closes only when the server answers "Ok".
        btnSubmit.setEnabled(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(OpenFullSangam.this);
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

        // Neither outside touch nor Back closes the dialog, so Ok or Cancel is always chosen, and
        // Cancel is what enables Submit again.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void placeBet() {
        // Drawn rows in llBetPoint stand for the pending bets; with none, no request is sent.
        if(llBetPoint.getChildCount()>0) {

            // The commit carries no numbers or points, only the user, market, game and session
            // keys and the token.
            Map<String, String> json = new HashMap<>();
            json.put("Action", "play_final_in");
            json.put("uId", userId);
            json.put("mar_srn", stMarketNo);
            json.put("game_nam", "Full Sangam");
            json.put("open_close", "open");

            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            String TimeToken = dateFormat.format(date);
            json.put("trn_token", TimeToken);

            JSONObject param = new JSONObject(json);
            String Apiurl = apiURL + "PlayGame020123.php";
            initiateProgressDialog();

            RequestQueue requestQueue = MainActivity.requestQueue(mContext);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mProgress.dismiss();
                            // Re-enabled before the answer is read, so it is already active again
                            // on every path that leaves the screen open.
                            btnSubmit.setEnabled(true);
                            try {
                                if (response.length() == 0) {
                                    Toast.makeText(OpenFullSangam.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                                } else {
                                    arrData.clear();
                                    JSONArray outdata = response.getJSONArray("play_final_out");
                                    if (outdata.length() > 0) {
                                        // Any first element other than "Ok" leaves the screen open
                                        // with the progress dialog dismissed, says so and enables
                                        // Submit again.
                                        if (outdata.get(0).equals("Ok")) {
                                            finish();
                                        }
                                    }
                                    // finish() does not return from this method, so isFinishing()
                                    // is what tells the "Ok" case apart from the others here.
                                    if (!isFinishing()) {
                                        Toast.makeText(OpenFullSangam.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // A response without play_final_out is reported to the user the
                                // same way as a refused bet.
                                Toast.makeText(OpenFullSangam.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgress.dismiss();
                    btnSubmit.setEnabled(true);
                    Toast.makeText(OpenFullSangam.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        }else {
            btnSubmit.setEnabled(true);
            Toast.makeText(OpenFullSangam.this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
        }
    }
}
