/*
 * Runs a betting screen for the open session of a "Double Patti" game in one market. It reads user
 * and market details from the launching Intent and fetches the wallet balance. That fetch's
 * success callback loads the numbers for digit 0, and each tab selection loads another digit's
 * numbers into arrData, which displayAnkh copies into up to nine labels beside point-entry fields.
 * calcTotal checks the entries and keeps etTotal within the wallet, while submitClick checks the
 * open time and asks for confirmation before placeBet posts the number-point string. Every request
 * goes through the queue returned by MainActivity.requestQueue.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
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
import com.google.android.material.tabs.TabLayout;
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
 * Screen state lives in fields that both the Volley callbacks and the input checks read; Volley
 * delivers responses on the main thread, so no locking is involved.
 */
public class OpenDoublePatti extends AppCompatActivity {

    /**
     * All of these come from the Intent extras, but stWalletPoints is overwritten by the wallet
     * fetch. calcTotal and submitClick then read that newer value, and openTime is the limit used
     * by submitClick.
     */
    String apiURL, mobNo, userId, userNm, role, stMarketNo, stMarketNme, stWalletPoints, openTime, closeTime;
    private Context mContext;
    private Activity mActivity;
    ProgressDialog mProgress;
    /**
     * Labels tv0 to tv8 pair by index with inputs et0 to et8: tvN shows a number and etN takes the
     * points bet on it, and placeBet joins each pair.
     */
    TextView tvGameName, tvDate, tvPointsNo, tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    TextInputEditText et0,et1,et2,et3,et4,et5,et6,et7,et8,etTotal;
    LinearLayout llEt8, llBettingNos;
    SimpleDateFormat dateFormat;
    TabLayout tabLayout;
    Button btnSubmit;

    /**
     * Rebuilt from empty on each placeBet call, so earlier attempts leave nothing behind.
     */
    String stSelectedNoPoint = "";
    /**
     * Holds the numbers from the last non-empty GetPatti response, in server order; displayAnkh
     * reads them by index.
     */
    ArrayList<String> arrData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_double_patti);

        mContext = this.getApplicationContext();
        mActivity = OpenDoublePatti.this;
        // getExtras() is dereferenced directly, so this screen expects to be started with an
        // extras Bundle.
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

        // The pattern gives the day, a short month name and the year; Locale.US keeps the month
        // name in English on any device.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        tvGameName = findViewById(R.id.tvGameName);
        tvGameName.setText(stMarketNme+" Open Double Patti");
        tvDate = findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // TYPE_NULL stops a keyboard from being used to edit the shown date.
        tvDate.setInputType(InputType.TYPE_NULL);

        tvPointsNo = findViewById(R.id.tvPointsNo);
        tvPointsNo.setText(stWalletPoints);

        btnSubmit = findViewById(R.id.btnSubmit);

        llEt8 = findViewById(R.id.llEt8);

        tv0 = findViewById(R.id.tv0);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);

        et0 = findViewById(R.id.et0);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);
        etTotal = findViewById(R.id.etTotal);

        // Each input recomputes the total when it loses focus with text in it. Emptying a field
        // does not trigger a recompute, so etTotal can lag until another field is left or placeBet
        // runs calcTotal again.
        et0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(et0.getText().toString().length()>0){
                        calcTotal();
                    }
                }
            }
        });

        et1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(et1.getText().toString().length()>0){
                        calcTotal();
                    }
                }
            }
        });

        et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(et2.getText().toString().length()>0){
                        calcTotal();
                    }
                }
            }
        });

        et3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(et3.getText().toString().length()>0){
                        calcTotal();
                    }
                }
            }
        });

        et4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(et4.getText().toString().length()>0){
                        calcTotal();
                    }
                }
            }
        });

        et5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(et5.getText().toString().length()>0){
                        calcTotal();
                    }
                }
            }
        });

        et6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(et6.getText().toString().length()>0){
                        calcTotal();
                    }
                }
            }
        });

        et7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(et7.getText().toString().length()>0){
                        calcTotal();
                    }
                }
            }
        });

        et8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(et8.getText().toString().length()>0){
                        calcTotal();
                    }
                }
            }
        });


        // The tab position is sent as the digit, so tab 3 requests the "DP" numbers for "3".
        // Reselecting a tab does nothing, so the current numbers and entries stay.
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // called when tab selected
                switch (tab.getPosition()){
                    case 0:
                        getPattiAnkh("DP","0");
                        break;
                    case 1:
                        getPattiAnkh("DP","1");
                        break;
                    case 2:
                        getPattiAnkh("DP","2");
                        break;
                    case 3:
                        getPattiAnkh("DP","3");
                        break;
                    case 4:
                        getPattiAnkh("DP","4");
                        break;
                    case 5:
                        getPattiAnkh("DP","5");
                        break;
                    case 6:
                        getPattiAnkh("DP","6");
                        break;
                    case 7:
                        getPattiAnkh("DP","7");
                        break;
                    case 8:
                        getPattiAnkh("DP","8");
                        break;
                    case 9:
                        getPattiAnkh("DP","9");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // called when tab unselected
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // called when a tab is reselected
            }
        });

        // Starting the wallet fetch here also starts the first number load, because that load runs
        // from the fetch's success callback.
        getPointsInWallet();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
    }


    /**
     * Each call replaces mProgress with a new dialog that cannot be dismissed by touch or back, so
     * the matching response or error callback must call dismiss.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }


    /**
     * Posts Action get_wbal_in with the user id to GetWBalance.php and shows the balance from the
     * get_wbal_out array.
     */
    private void getPointsInWallet() {
        Map<String, String> json = new HashMap<>();
        json.put("Action","get_wbal_in");
        json.put("ufId", userId);
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "GetWBalance.php";
        initiateProgressDialog();
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();

                try {
                    // A reply with no keys means no balance, and in that case no number list is
                    // requested.
                    if(response.length()==0){
                        Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("get_wbal_out");
                        for(int i=0; i<outdata.length();i++){
                            // Each element overwrites the last, so the final element of
                            // get_wbal_out becomes the balance used for all later checks.
                            stWalletPoints = outdata.get(i).toString();
                            tvPointsNo.setText(stWalletPoints);
                        }

                        // Loads digit 0's numbers only after the balance is known, so the first
                        // list appears once the wallet is set.
                        getPattiAnkh("DP","0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is dismissed; the Intent balance stays and no
                // numbers load.
                mProgress.dismiss();
                error.printStackTrace();

            }
        });

        // A 10 s timeout and a retry count of -1 mean Volley makes a single attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Posts the game type and digit to GetPatti.php and, on success, replaces arrData with the
     * returned list and redraws it.
     */
    private void getPattiAnkh(String pattyp, String ank) {
        Map<String, String> json = new HashMap<>();
        json.put("Action","get_patti_in");
        json.put("pattyp", pattyp);
        json.put("ank", ank);
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "GetPatti.php";
        initiateProgressDialog();
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();

                try {
                    // An empty reply leaves arrData unchanged, so the check below redraws the
                    // previous list if one exists.
                    if(response.length()==0){
                        Toast.makeText(OpenDoublePatti.this, "Error while adding data.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("get_patti_out");
                        arrData.clear();
                        for(int i=0; i<outdata.length();i++){
                            arrData.add(outdata.get(i).toString());
                        }
                    }

                    // An empty get_patti_out array clears arrData and skips the redraw, leaving
                    // the old labels on screen.
                    if(arrData.size()>0){
                        displayAnkh();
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

        // Same single-attempt, 10-second policy as the wallet request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Fills labels from arrData and clears all nine inputs, so points typed against the previous
     * list do not carry over to the new numbers.
     */
    private void displayAnkh(){
        // With i starting at 0 and a step of 9, the body runs once with i = 0. It reads indexes 0
        // to 7 unconditionally, so at least eight entries are expected.
        for(int i=0;i<=8;i+=9) {
            tv0.setText(arrData.get(i).toString());
            tv1.setText(arrData.get(i+1).toString());
            tv2.setText(arrData.get(i+2).toString());
            tv3.setText(arrData.get(i+3).toString());
            tv4.setText(arrData.get(i+4).toString());
            tv5.setText(arrData.get(i+5).toString());
            tv6.setText(arrData.get(i+6).toString());
            tv7.setText(arrData.get(i+7).toString());

            // A ninth entry shows the ninth row; with exactly eight entries that row, its input
            // and its container are hidden.
            if(arrData.size()>8){
                tv8.setText(arrData.get(i+8).toString());
                tv8.setVisibility(View.VISIBLE);
                et8.setVisibility(View.VISIBLE);
                llEt8.setVisibility(View.VISIBLE);
            } else {
                tv8.setVisibility(View.GONE);
                et8.setVisibility(View.GONE);
                llEt8.setVisibility(View.GONE);
            }
        }
        et0.setText("");
        et1.setText("");
        et2.setText("");
        et3.setText("");
        et4.setText("");
        et5.setText("");
        et6.setText("");
        et7.setText("");
        et8.setText("");
    }


    /**
     * Sums the filled inputs, rejecting any below 5, and writes the sum to etTotal only when it is
     * positive and within the wallet. It returns whether the bet may proceed.
     */
    private boolean calcTotal(){
        // The wallet is parsed on every call, so a balance refreshed by the fetch is used at once.
        double walletAmt = Double.parseDouble(stWalletPoints);
        double totalAmt = 0.0, prevTotalAmt = 0.0;

        // The previous total is kept so it can be restored when the new sum is too large.
        if(etTotal.getText().toString().length()>0){
            prevTotalAmt = Double.parseDouble(etTotal.getText().toString());
        }

        // Each filled input must be at least 5, and the first one below that ends the check. For
        // example, 10 in et0 and 3 in et1 shows the toast and returns false without changing
        // etTotal.
        if(et0.getText().toString().length()>0){
            if(Double.parseDouble(et0.getText().toString())<5){
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et0.getText().toString());
            }
        }
        if(et1.getText().toString().length()>0){
            if(Double.parseDouble(et1.getText().toString())<5){
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et1.getText().toString());
            }
        }
        if(et2.getText().toString().length()>0){
            if(Double.parseDouble(et2.getText().toString())<5){
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et2.getText().toString());
            }
        }
        if(et3.getText().toString().length()>0){
            if(Double.parseDouble(et3.getText().toString())<5){
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et3.getText().toString());
            }
        }
        if(et4.getText().toString().length()>0){
            if(Double.parseDouble(et4.getText().toString())<5){
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et4.getText().toString());
            }
        }
        if(et5.getText().toString().length()>0){
            if(Double.parseDouble(et5.getText().toString())<5){
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et5.getText().toString());
            }
        }
        if(et6.getText().toString().length()>0){
            if(Double.parseDouble(et6.getText().toString())<5){
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et6.getText().toString());
            }
        }
        if(et7.getText().toString().length()>0){
            if(Double.parseDouble(et7.getText().toString())<5){
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et7.getText().toString());
            }
        }
        if(et8.getText().toString().length()>0){
            if(Double.parseDouble(et8.getText().toString())<5){
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et8.getText().toString());
            }
        }

        // Because every filled value is at least 5, the total is zero only when all inputs are
        // empty. With a wallet of 100 and entries 10 and 20, the total 30.0 is written; with a
        // wallet of 25, the same entries restore the previous total and return false.
        if(totalAmt==0){
            Toast.makeText(this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            return false;
        } else if(totalAmt<=walletAmt) {
            etTotal.setText(String.valueOf(totalAmt));
        } else {
            Toast.makeText(this, "Betting Points cannot be more than Wallet Points", Toast.LENGTH_LONG).show();
            etTotal.setText(String.valueOf(prevTotalAmt));
            return false;
        }

        return true;
    }


    /**
     * Checks the time and the balance, then disables submit and asks for confirmation. Ok runs
     * placeBet, and Cancel re-enables the button.
     */
    public void submitClick(View v){
        // Both the current time and openTime are reduced to hours and minutes on the same base
        // day, so only the time of day is compared.
        SimpleDateFormat parser=new SimpleDateFormat("HH:mm");
        String stCurrentTime = parser.format(new Date());

        Date currDate = null, openDate;
        try {
            currDate = parser.parse(stCurrentTime);
            openDate = parser.parse(openTime);
            // Reaching the open time exactly also blocks: with openTime "14:30", a bet at 14:30 is
            // refused and one at 14:29 proceeds.
            if(currDate.after(openDate) || currDate.equals(openDate)){
                Toast.makeText(this, "You cannot place bet as time has passed.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only a missing balance is caught here; the amount itself is checked later by calcTotal.
        if(stWalletPoints==null){
            Toast.makeText(this, "You do not have sufficient funds to place bet.", Toast.LENGTH_LONG).show();
            return;
        }

        btnSubmit.setEnabled(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(OpenDoublePatti.this);
        builder.setMessage("Are you sure you want to place bet?");

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        placeBet();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //set BUTTON TO ENABLED AGAIN
                        btnSubmit.setEnabled(true);
                    }
                });

        AlertDialog dialog = builder.create();
        // The dialog must be answered through its buttons, not by touching outside it or by the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Re-runs calcTotal so entries typed without a focus change are still checked, then posts the
     * bet. A failed check re-enables submit without sending anything.
     */
    private void placeBet() {
        if(calcTotal()) {
            initiateProgressDialog();
            stSelectedNoPoint = "";

            // Builds number-points pairs in label order, each followed by "/". For example, "P"
            // with 10 and "Q" with 25 give "P-10/Q-25/".
            if(et0.getText().toString().length()>0){
                stSelectedNoPoint = stSelectedNoPoint + tv0.getText().toString()+"-"+et0.getText().toString() + "/";
            }
            if(et1.getText().toString().length()>0){
                stSelectedNoPoint = stSelectedNoPoint + tv1.getText().toString()+"-"+et1.getText().toString() + "/";
            }
            if(et2.getText().toString().length()>0){
                stSelectedNoPoint = stSelectedNoPoint + tv2.getText().toString()+"-"+et2.getText().toString() + "/";
            }
            if(et3.getText().toString().length()>0){
                stSelectedNoPoint = stSelectedNoPoint + tv3.getText().toString()+"-"+et3.getText().toString() + "/";
            }
            if(et4.getText().toString().length()>0){
                stSelectedNoPoint = stSelectedNoPoint + tv4.getText().toString()+"-"+et4.getText().toString() + "/";
            }
            if(et5.getText().toString().length()>0){
                stSelectedNoPoint = stSelectedNoPoint + tv5.getText().toString()+"-"+et5.getText().toString() + "/";
            }
            if(et6.getText().toString().length()>0){
                stSelectedNoPoint = stSelectedNoPoint + tv6.getText().toString()+"-"+et6.getText().toString() + "/";
            }
            if(et7.getText().toString().length()>0){
                stSelectedNoPoint = stSelectedNoPoint + tv7.getText().toString()+"-"+et7.getText().toString() + "/";
            }
            if(et8.getText().toString().length()>0){
                stSelectedNoPoint = stSelectedNoPoint + tv8.getText().toString()+"-"+et8.getText().toString() + "/";
            }
            // Drops the trailing "/"; calcTotal returning true means at least one input is filled,
            // so the string is never empty here.
            stSelectedNoPoint = stSelectedNoPoint.substring(0, stSelectedNoPoint.length() - 1);

            // Submit stays disabled from the dialog until a response or error arrives, which
            // blocks a second submission while one is in flight.
            btnSubmit.setEnabled(false);

            Map<String, String> json = new HashMap<>();
            json.put("Action", "play_final_new_in");
            json.put("uId", userId);
            json.put("mar_srn", stMarketNo);
            json.put("game_nam", "Double Patti");
            json.put("open_close", "open");
            json.put("num_point", stSelectedNoPoint);
            // The token is the current local time to the millisecond as 17 digits, from year down
            // to milliseconds, so two submissions a millisecond apart get different tokens.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            String TimeToken = dateFormat.format(date);
            json.put("trn_token", TimeToken);
            JSONObject param = new JSONObject(json);
            String Apiurl = apiURL + "PlayGame020123.php";

            RequestQueue requestQueue = MainActivity.requestQueue(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mProgress.dismiss();
                    // Submit is re-enabled on every reply, so a rejected bet can be sent again.
                    btnSubmit.setEnabled(true);

                    try {
                        if (response.length() == 0) {
                            Toast.makeText(OpenDoublePatti.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                        } else {
                            JSONArray outdata = response.getJSONArray("play_final_new_out");
                            if (outdata.length() > 0) {
                                // Only "Ok" as the first element closes the screen. Any other
                                // reply leaves the screen open and says so.
                                if (outdata.get(0).equals("Ok")) {
                                    finish();
                                }
                            }
                            // After finish() this check is true, so the error toast appears only
                            // when the screen stays open.
                            if (!isFinishing()) {
                                Toast.makeText(OpenDoublePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply without a play_final_new_out array is reported the same way as a
                        // rejected bet.
                        Toast.makeText(OpenDoublePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgress.dismiss();
                    btnSubmit.setEnabled(true);
                    Toast.makeText(OpenDoublePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            });

            // Same single-attempt, 10-second policy as the other requests.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } else {
            btnSubmit.setEnabled(true);
        }
    }

}
