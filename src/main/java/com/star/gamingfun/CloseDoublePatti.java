/*
 * Lets the user stake points on close double patti numbers for one market: it loads the wallet
 * balance, then the numbers for the chosen digit tab, and posts the chosen number-point pairs to
 * the server. On start, getPointsInWallet fetches the balance and, only on success, requests the
 * numbers for digit 0. Each later tab selection requests that digit's numbers, which displayAnkh
 * writes into tv0 to tv8 while blanking et0 to et8. calcTotal checks and sums the typed amounts
 * when a field loses focus and again before sending. submitClick checks the close time and balance
 * and asks for confirmation; placeBet then encodes the pairs, posts them, and closes the screen
 * when the server answers Ok.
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

public class CloseDoublePatti extends AppCompatActivity {
    /**
     * Filled from the launching intent in onCreate; stWalletPoints is later overwritten by the
     * server balance and is the limit calcTotal compares the summed bets against.
     */
    String userId, userNm, role, stMarketNo, stMarketNme, stWalletPoints, openTime, closeTime;
    /**
     * stSelectedNoPoint is rebuilt on every bet as number-points pairs joined by slashes, for
     * example 112-10/455-20.
     */
    String apiURL, mobNo, stSelectedNoPoint = "";
    /**
     * Numbers of the currently selected digit in display order: entry i goes to tv0 plus i, so a
     * number and the amount typed beside it share an index.
     */
    ArrayList<String> arrData = new ArrayList<>();
    /**
     * Shows today's date in the header only; the bet token in placeBet uses its own local format.
     */
    SimpleDateFormat dateFormat;

    TextView tvGameName, tvDate, tvPointsNo;
    TabLayout tabLayout;
    LinearLayout llBettingNos, llEt8;
    TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    TextInputEditText et0, et1, et2, et3, et4, et5, et6, et7, et8,
            etTotal;
    Button btnSubmit;

    /**
     * mContext is the application context, used for the shared request queue and the wallet toast.
     */
    private Context mContext;
    private Activity mActivity;

    ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_double_patti);

        mContext = getApplicationContext();
        mActivity = CloseDoublePatti.this;

        //Getting value from intent
        apiURL = getIntent().getExtras().getString("apiURL");
        // Bundle.getString gives null for a missing key, so any of these fields can be null;
        // submitClick checks only stWalletPoints for null.
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role = getIntent().getExtras().getString("role");
        stMarketNo = getIntent().getExtras().getString("stMarketNo");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");
        stWalletPoints = getIntent().getExtras().getString("stWalletPoints");
        openTime = getIntent().getExtras().getString("openTime");
        closeTime = getIntent().getExtras().getString("closeTime");

        // Locale.US keeps the month abbreviation in English whatever the device language is.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy",
                Locale.US); //For Date

        tvGameName = (TextView) findViewById(R.id.tvGameName);
        tvGameName.setText(stMarketNme + " Close Double Patti");
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // Marks the date view as taking no text input, so it stays display-only.
        tvDate.setInputType(InputType.TYPE_NULL);
        tvPointsNo = (TextView) findViewById(R.id.tvPointsNo);
        tvPointsNo.setText(stWalletPoints);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        llBettingNos = (LinearLayout) findViewById(R.id.llBettingNos);
        llEt8 = (LinearLayout) findViewById(R.id.llEt8);
        tv0 = (TextView) findViewById(R.id.tv0);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv8 = (TextView) findViewById(R.id.tv8);

        et0 = (TextInputEditText) findViewById(R.id.et0);
        et1 = (TextInputEditText) findViewById(R.id.et1);
        et2 = (TextInputEditText) findViewById(R.id.et2);
        et3 = (TextInputEditText) findViewById(R.id.et3);
        et4 = (TextInputEditText) findViewById(R.id.et4);
        et5 = (TextInputEditText) findViewById(R.id.et5);
        et6 = (TextInputEditText) findViewById(R.id.et6);
        et7 = (TextInputEditText) findViewById(R.id.et7);
        et8 = (TextInputEditText) findViewById(R.id.et8);
        etTotal = (TextInputEditText) findViewById(R.id.etTotal);

        // The total is recalculated only when a field loses focus and still holds text; emptying a
        // field leaves etTotal as it was until another field is left or the bet is placed.
        et0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et0.getText().toString().length() > 0)
                        calcTotal();
                }
            }
        });
        // Same focus rule as et0, repeated for each of the remaining amount fields.
        et1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et1.getText().toString().length() > 0)
                        calcTotal();
                }
            }
        });
        et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et2.getText().toString().length() > 0)
                        calcTotal();
                }
            }
        });
        et3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et3.getText().toString().length() > 0)
                        calcTotal();
                }
            }
        });
        et4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et4.getText().toString().length() > 0)
                        calcTotal();
                }
            }
        });
        et5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et5.getText().toString().length() > 0)
                        calcTotal();
                }
            }
        });
        et6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et6.getText().toString().length() > 0)
                        calcTotal();
                }
            }
        });
        et7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et7.getText().toString().length() > 0)
                        calcTotal();
                }
            }
        });
        et8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et8.getText().toString().length() > 0)
                        calcTotal();
                }
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Tab position p asks the server for double patti numbers of digit p; positions outside 0
        // to 9 match no case and fetch nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        getPattiAnkh("DP", "0");
                        break;
                    case 1:
                        getPattiAnkh("DP", "1");
                        break;
                    case 2:
                        getPattiAnkh("DP", "2");
                        break;
                    case 3:
                        getPattiAnkh("DP", "3");
                        break;
                    case 4:
                        getPattiAnkh("DP", "4");
                        break;
                    case 5:
                        getPattiAnkh("DP", "5");
                        break;
                    case 6:
                        getPattiAnkh("DP", "6");
                        break;
                    case 7:
                        getPattiAnkh("DP", "7");
                        break;
                    case 8:
                        getPattiAnkh("DP", "8");
                        break;
                    case 9:
                        getPattiAnkh("DP", "9");
                        break;
                }
            }

            // Leaving a tab needs no work, since the next selection refetches and replaces the
            // list.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the current tab again does not refetch; the first tab's list is loaded
            // through getPointsInWallet, not through this listener.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Starts the chained loading: balance first, then the digit 0 numbers from the balance
        // response.
        getPointsInWallet();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly without handing the key to the superclass.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call builds and shows a new dialog and stores it in mProgress; the response and error
     * handlers dismiss whichever dialog mProgress holds then. Back and outside taps cannot close
     * it.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    //Get Points in Wallet
    private void getPointsInWallet() {
        // Request body is Action get_wbal_in with the user id under ufId, posted as a JSON object
        // to GetWBalance.php.
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);

        //Convert map to json
        JSONObject param = new JSONObject(json);

        String Apiurl = apiURL + "GetWBalance.php";

        //Showing progress dialog until response is retrieved or any kind of error is not thrown
        initiateProgressDialog();

        //Creating a request queue
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    if (response.length() == 0) {
                        Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    } else {
                        // If get_wbal_out holds several entries, the loop overwrites the balance
                        // each pass, so the last entry is what stays shown and is used by
                        // calcTotal.
                        JSONArray outdata = response.getJSONArray("get_wbal_out");

                        for (int i = 0; i < outdata.length(); i++) {
                            stWalletPoints = outdata.get(i).toString();
                            tvPointsNo.setText(stWalletPoints);
                        }

                        // The first number list is only requested after a non-empty balance reply;
                        // an empty reply, a JSON error or a network error leaves the number rows
                        // unfilled.
                        getPattiAnkh("DP", "0");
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

        // Ten second timeout. With a retry count of -1, Volley's DefaultRetryPolicy finds no
        // attempt left after the first timeout (count 1 is not at most -1), so the request is sent
        // once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * pattiType is DP for double patti and pattiAnkh is the digit as text, sent under pattyp and
     * ank to GetPatti.php.
     */
    private void getPattiAnkh(String pattiType, String pattiAnkh) {
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "get_patti_in");
        json.put("pattyp", pattiType);
        json.put("ank", pattiAnkh);

        //Convert map to json
        JSONObject param = new JSONObject(json);

        String Apiurl = apiURL + "GetPatti.php";

        //Showing progress dialog until response is retrieved or any kind of error is not thrown
        initiateProgressDialog();

        //Creating a request queue
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    // An empty reply leaves arrData untouched, so the size check below redraws the
                    // list of the previously loaded digit.
                    if (response.length() == 0) {
                        Toast.makeText(CloseDoublePatti.this, "Error while adding data.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("get_patti_out");

                        // Cleared before filling so that a shorter list cannot leave numbers from
                        // the previous digit behind.
                        arrData.clear();

                        for (int i = 0; i < outdata.length(); i++) {
                            arrData.add(outdata.get(i).toString());
                        }
                    }

                    //Displaying on screen
                    if (arrData.size() > 0)
                        displayAnkh();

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

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);

    }

    private void displayAnkh() {
        // The body runs once, with i at 0, because the next step makes i 9, which is past 8. It
        // reads indexes 0 to 7, so the list must hold at least eight numbers.
        for (int i = 0; i <= 8; i = i + 9) {
            tv0.setText(arrData.get(i).toString());
            tv1.setText(arrData.get(i + 1).toString());
            tv2.setText(arrData.get(i + 2).toString());
            tv3.setText(arrData.get(i + 3).toString());
            tv4.setText(arrData.get(i + 4).toString());
            tv5.setText(arrData.get(i + 5).toString());
            tv6.setText(arrData.get(i + 6).toString());
            tv7.setText(arrData.get(i + 7).toString());
            // A ninth number shows the ninth row; with eight the row is hidden, and et8 is still
            // blanked below so a hidden amount never enters calcTotal or placeBet.
            if (arrData.size() > 8) {
                tv8.setText(arrData.get(i + 8).toString());
                tv8.setVisibility(View.VISIBLE);
                et8.setVisibility(View.VISIBLE);
                llEt8.setVisibility(View.VISIBLE);
            } else {
                tv8.setVisibility(View.GONE);
                et8.setVisibility(View.GONE);
                llEt8.setVisibility(View.GONE);
            }
        }

        // Amounts typed for the previous digit are wiped, so bets always pair with the numbers now
        // on screen; etTotal is not touched here.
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

    //Calculate total for betting points
    private boolean calcTotal() {
        // The limit comes from the text balance, which getPointsInWallet may have replaced with
        // the server value.
        double walletAmt = Double.parseDouble(stWalletPoints);
        double prevTotalAmt = 0, totalAmt = 0;

        // The shown total is kept so it can be put back when a new total is refused for exceeding
        // the wallet.
        if (etTotal.getText().toString().length() > 0)
            prevTotalAmt = Double.parseDouble(etTotal.getText().toString());

        //Et0
        if (et0.getText().toString().length() > 0) {
            // Every filled field must be at least 5; the first field below 5 stops the check with
            // false before later fields are read, and etTotal is left unchanged.
            if (Double.parseDouble(et0.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et0.getText().toString());
        }
        //Et1
        if (et1.getText().toString().length() > 0) {
            if (Double.parseDouble(et1.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et1.getText().toString());
        }
        //Et2
        if (et2.getText().toString().length() > 0) {
            if (Double.parseDouble(et2.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et2.getText().toString());
        }
        //Et3
        if (et3.getText().toString().length() > 0) {
            if (Double.parseDouble(et3.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et3.getText().toString());
        }
        //Et4
        if (et4.getText().toString().length() > 0) {
            if (Double.parseDouble(et4.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et4.getText().toString());
        }
        //Et5
        if (et5.getText().toString().length() > 0) {
            if (Double.parseDouble(et5.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et5.getText().toString());
        }
        //Et6
        if (et6.getText().toString().length() > 0) {
            if (Double.parseDouble(et6.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et6.getText().toString());
        }
        //Et7
        if (et7.getText().toString().length() > 0) {
            if (Double.parseDouble(et7.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et7.getText().toString());
        }
        //Et8
        if (et8.getText().toString().length() > 0) {
            if (Double.parseDouble(et8.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et8.getText().toString());
        }

        // Worked case: et0 10 and et3 20 with balance 50 gives 30.0, which is shown and returns
        // true; with balance 25 the toast appears and the earlier total is put back. With no
        // filled field the sum is 0 and the user is asked for points.
        if (totalAmt == 0) {
            Toast.makeText(this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            return false;
        } else if (totalAmt <= walletAmt) {
            // String.valueOf on a double shows a fraction, so 30 appears as 30.0.
            etTotal.setText(String.valueOf(totalAmt));
            return true;
        } else {
            Toast.makeText(this,
                    "Betting Points cannot be more than Wallet Points",
                    Toast.LENGTH_LONG).show();

            // Restores the last accepted total, so etTotal never shows a sum above the wallet.
            etTotal.setText(String.valueOf(prevTotalAmt));

            return false;
        }


    }

    public void submitClick(View v) {
        //On pressing Submit, check if the time has passed
        //Check time
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        String stCurrentTime = parser.format(new Date());

        try {
            Date currDate = parser.parse(stCurrentTime);
            Date closeDate = parser.parse(closeTime);

            if (currDate.after(closeDate) || currDate.equals(closeDate)) {
                Toast.makeText(this, "You cannot place bet as time has passed.",
                        Toast.LENGTH_LONG).show();
                return;
            }
        } catch (ParseException e) {
            // If closeTime cannot be parsed as hours and minutes, the time check is skipped and
            // the flow goes on to the balance check.
            e.printStackTrace();
        }

        // Covers a missing wallet extra when the balance request has not replaced it; calcTotal
        // parses this value.
        if (stWalletPoints == null) {
            Toast.makeText(this, "You do not have sufficient funds to place bet.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Disabling the button before the dialog is shown stops a second tap from opening another
        // confirmation. Cancel, a refused total or a failed bet turns it back on.
        btnSubmit.setEnabled(false); //Disable button, so that it cannot be pressed again

        //Display Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to place bet?");
        // Ok hands over to placeBet, which turns the button back on itself when the total is
        // refused or the server replies.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                placeBet();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnSubmit.setEnabled(true); //Enable button
            }
        });
        AlertDialog dialog = builder.create();
        // With outside taps and back disabled, the dialog can only close through Ok or Cancel, and
        // each path re-enables the button in the end.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    //Place Bet for betting Nos
    private void placeBet() {
        // A true result means at least one amount field holds text, since an all-empty set sums to
        // 0 and returns false; the pair string below is therefore never empty.
        if (calcTotal()) { //Final Checking for Valid Amount
            initiateProgressDialog();
            stSelectedNoPoint = "";

            //If all Nos are not involved in betting, not send them to server

            if (et0.getText().toString().length() > 0) {
                stSelectedNoPoint += tv0.getText().toString() + "-" + et0.getText().toString() + "/";
            }
            if (et1.getText().toString().length() > 0) {
                stSelectedNoPoint += tv1.getText().toString() + "-" + et1.getText().toString() + "/";
            }
            if (et2.getText().toString().length() > 0) {
                stSelectedNoPoint += tv2.getText().toString() + "-" + et2.getText().toString() + "/";
            }
            if (et3.getText().toString().length() > 0) {
                stSelectedNoPoint += tv3.getText().toString() + "-" + et3.getText().toString() + "/";
            }
            if (et4.getText().toString().length() > 0) {
                stSelectedNoPoint += tv4.getText().toString() + "-" + et4.getText().toString() + "/";
            }
            if (et5.getText().toString().length() > 0) {
                stSelectedNoPoint += tv5.getText().toString() + "-" + et5.getText().toString() + "/";
            }
            if (et6.getText().toString().length() > 0) {
                stSelectedNoPoint += tv6.getText().toString() + "-" + et6.getText().toString() + "/";
            }
            if (et7.getText().toString().length() > 0) {
                stSelectedNoPoint += tv7.getText().toString() + "-" + et7.getText().toString() + "/";
            }
            if (et8.getText().toString().length() > 0) {
                stSelectedNoPoint += tv8.getText().toString() + "-" + et8.getText().toString() + "/";
            }

            //Remove last "/" from stSelectedNoPoint
            stSelectedNoPoint = stSelectedNoPoint.substring(0, stSelectedNoPoint.length() - 1);

            // Posted body: user id, market number, game name Double Patti, the Close session, the
            // pair string and a time token.
            Map<String, String> json = new HashMap<String, String>();
            json.put("Action", "play_final_new_in");
            json.put("uId", userId);
            json.put("mar_srn", stMarketNo);
            json.put("game_nam", "Double Patti");
            json.put("open_close", "Close");
            json.put("num_point", stSelectedNoPoint);
            // The token is the local time to the millisecond as 17 digits, so two bets sent in the
            // same millisecond get the same token.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            //get current date time with Date()
            Date date = new Date();
            String TimeToken = dateFormat.format(date);
            json.put("trn_token", TimeToken);

            //Convert map to json
            JSONObject param = new JSONObject(json);

            // The bet goes to PlayGame020123.php on the base URL from the intent.
            String Apiurl = apiURL + "PlayGame020123.php";

            //Creating a request queue
            RequestQueue requestQueue = MainActivity.requestQueue(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    Apiurl, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Both the progress dialog and the button are restored before the reply is
                    // read, so every reply path leaves the screen usable.
                    mProgress.dismiss();
                    btnSubmit.setEnabled(true);
                    try {
                        if (response.length() == 0) {
                            Toast.makeText(CloseDoublePatti.this, "Error in retriving data.",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            JSONArray outdata = response.getJSONArray("play_final_new_out");

                            for (int i = 0; i < outdata.length(); i++) {
                                // Any entry equal to "Ok" closes the screen. Any other reply
                                // leaves it open and says so.
                                if (outdata.get(i).equals("Ok")) {
                                    finish();
                                }
                            }
                            // finish() makes isFinishing true, so after an Ok the error toast is
                            // skipped; any reply without Ok keeps the screen and shows it.
                            if (!isFinishing()) {
                                Toast.makeText(CloseDoublePatti.this, "Error in placing bet.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // Reached when the reply lacks play_final_new_out or that value is not an
                        // array.
                        Toast.makeText(CloseDoublePatti.this, "Error in placing bet.",
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and timeouts end here after the single attempt allowed by
                    // the retry policy.
                    mProgress.dismiss();
                    btnSubmit.setEnabled(true);
                    Toast.makeText(CloseDoublePatti.this, "Error in placing bet.",
                            Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(jsonObjectRequest);
        } else {
            // calcTotal has already shown why the total was refused; only the button needs turning
            // back on.
            btnSubmit.setEnabled(true);
        }

    }

}
