/*
 * Lets a user stake points on the twelve numbers listed for a chosen digit and post them as one
 * bet. onCreate reads session and market values from the launching intent, binds the views and
 * starts a wallet fetch. The list for digit 0 is requested only after that fetch succeeds, and
 * later tab changes request other digits. Each list reply fills arrData, which displayAnkh copies
 * into the twelve labels while clearing the amount fields. calcTotal checks the amounts against
 * the balance in stWalletPoints, and submitClick checks the open time and asks for confirmation
 * before placeBet posts the label-amount string.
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
 * All state lives in instance fields shared by the UI callbacks and the Volley listeners. Volley
 * delivers responses on the main thread, so these fields are read and written from one thread.
 */
public class OpenSinglePatti extends AppCompatActivity {

    /**
     * Formats only the date shown in tvDate. Locale.US keeps month abbreviations in English
     * whatever the device language; submitClick and placeBet build their own formatters.
     */
    SimpleDateFormat dateFormat;

    /**
     * Application context, used for the request queue and the wallet toast so that neither holds a
     * reference to the activity.
     */
    private Context mContext;
    private Activity mActivity;

    /**
     * Replaced by each call to initiateProgressDialog; every response and error listener dismisses
     * whichever dialog this field holds at that moment.
     */
    ProgressDialog mProgress;
    TextView tvGameName, tvDate, tvPointsNo;
    /**
     * Labels for the twelve numbers of the current digit. placeBet reads their text back as the
     * numbers being bet, so they must stay in the order displayAnkh writes them.
     */
    TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11;
    /**
     * Amount fields paired by index with tv0 to tv11. An empty field means no bet on that number;
     * a filled one must be at least 5.
     */
    TextInputEditText et0, et1, et2, et3, et4, et5, et6, et7, et8, et9, et10, et11;
    /**
     * Holds the last total accepted by calcTotal, which also reads it back as the value to restore
     * when a new total exceeds the wallet.
     */
    TextInputEditText etTotal;
    Button btnSubmit;

    TabLayout tabLayout;

    /**
     * Filled from intent extras in onCreate. apiURL is the base to which each endpoint file name
     * is appended, and openTime is parsed as HH:mm in submitClick.
     */
    String apiURL, mobNo, userId, userNm, role, openTime, closeTime;
    /**
     * stWalletPoints starts as the intent value and is replaced by the server balance;
     * stSelectedNoPoint is rebuilt from empty on every placeBet.
     */
    String stMarketNo, stMarketNme, stWalletPoints, stSelectedNoPoint = "";

    /**
     * Latest list of numbers for the selected digit, written by getPattiAnkh and read by position
     * in displayAnkh.
     */
    ArrayList<String> arrData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_single_patti);

        mContext = getApplicationContext();
        mActivity = this;

        // getExtras() must be non-null, or this line throws. A missing key gives null, and
        // submitClick refuses to bet when stWalletPoints is null.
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
        tvGameName.setText(stMarketNme + " Open Single Patti");

        tvDate = findViewById(R.id.tvDate);
        // Shows today's date from the device clock; it is for display only and is not sent with
        // the bet.
        tvDate.setText(dateFormat.format(new Date()));
        // TYPE_NULL stops a soft keyboard from opening for this view, which keeps the date
        // read-only.
        tvDate.setInputType(InputType.TYPE_NULL);

        tvPointsNo = findViewById(R.id.tvPointsNo);
        // Shows the balance from the intent until getPointsInWallet replaces it.
        tvPointsNo.setText(stWalletPoints);

        btnSubmit = findViewById(R.id.btnSubmit);

        tv0 = findViewById(R.id.tv0);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);
        tv10 = findViewById(R.id.tv10);
        tv11 = findViewById(R.id.tv11);

        et0 = findViewById(R.id.et0);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);
        et9 = findViewById(R.id.et9);
        et10 = findViewById(R.id.et10);
        et11 = findViewById(R.id.et11);

        etTotal = findViewById(R.id.etTotal);

        // Each of the twelve listeners recomputes the total when its field loses focus with text
        // in it. Leaving an emptied field does nothing, so the old total stays until another
        // filled field loses focus or placeBet recalculates.
        et0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et0.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et1.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et2.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et3.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et4.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et5.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et6.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et7.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et8.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et9.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et9.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et10.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et10.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et11.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et11.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });

        tabLayout = findViewById(R.id.tabLayout);

        // Tab positions 0 to 9 map to the digit strings "0" to "9" with type SP; any other
        // position falls through the switch and loads nothing. Each selection sends a new request,
        // and the amounts are cleared once a non-empty list is available.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        getPattiAnkh("SP", "0");
                        break;
                    case 1:
                        getPattiAnkh("SP", "1");
                        break;
                    case 2:
                        getPattiAnkh("SP", "2");
                        break;
                    case 3:
                        getPattiAnkh("SP", "3");
                        break;
                    case 4:
                        getPattiAnkh("SP", "4");
                        break;
                    case 5:
                        getPattiAnkh("SP", "5");
                        break;
                    case 6:
                        getPattiAnkh("SP", "6");
                        break;
                    case 7:
                        getPattiAnkh("SP", "7");
                        break;
                    case 8:
                        getPattiAnkh("SP", "8");
                        break;
                    case 9:
                        getPattiAnkh("SP", "9");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does not reload its list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The digit 0 list is requested only from this call's success handler, so if the wallet
        // fetch fails no numbers are shown until a tab is selected.
        getPointsInWallet();

    }

    /**
     * Closes the screen directly; the entered amounts are not kept.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only calls the superclass, so nothing is refreshed on return and the wallet figure stays as
     * last fetched.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates and shows a new blocking dialog on each call. Neither back nor an outside touch
     * closes it, so it stays until a listener calls mProgress.dismiss().
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(OpenSinglePatti.this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Posts Action get_wbal_in with the user id to GetWBalance.php and shows the returned balance.
     * An empty JSON object is reported as no points. Otherwise every element of get_wbal_out
     * overwrites stWalletPoints, so with several elements the last one wins, and then the digit 0
     * list is loaded.
     */
    private void getPointsInWallet() {
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "get_wbal_in");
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
                    if (response.length() == 0) {
                        Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    } else {
                        // A reply without get_wbal_out throws JSONException, which is only logged,
                        // so neither the balance nor the list is updated.
                        JSONArray outdata = response.getJSONArray("get_wbal_out");
                        for (int i = 0; i < outdata.length(); i++) {
                            stWalletPoints = outdata.get(i).toString();
                            tvPointsNo.setText(stWalletPoints);
                        }
                        getPattiAnkh("SP", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged; the balance keeps its intent value and
                // no list is loaded.
                mProgress.dismiss();
                error.printStackTrace();
            }
        });
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Posts the type and digit to GetPatti.php. On a non-empty reply it replaces arrData with the
     * string form of each element of get_patti_out, then redraws.
     */
    private void getPattiAnkh(String pattiType, String pattiAnkh) {
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "get_patti_in");
        json.put("pattyp", pattiType);
        json.put("ank", pattiAnkh);
        JSONObject param = new JSONObject(json);

        String Apiurl = apiURL + "GetPatti.php";
        initiateProgressDialog();
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    // On an empty reply arrData keeps the previous digit's list. Because that list
                    // is still non-empty, the check below redraws it and clears the amounts.
                    if (response.length() == 0) {
                        Toast.makeText(OpenSinglePatti.this, "Error while adding data.", Toast.LENGTH_LONG).show();
                    } else {
                        // arrData is cleared only after get_patti_out has been read, so a reply
                        // without that key leaves the old list intact.
                        JSONArray outdata = response.getJSONArray("get_patti_out");
                        arrData.clear();
                        for (int i = 0; i < outdata.length(); i++) {
                            arrData.add(outdata.get(i).toString());
                        }
                    }
                    if (arrData.size() > 0) {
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
        // Allows ten seconds per attempt with Volley's default retry count and backoff. Unlike the
        // bet request, this read may be resent after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * The loop body runs once: i starts at 0 and the step of 13 takes it past 12, so elements 0 to
     * 11 go to tv0 to tv11. arrData must hold at least twelve entries, or get throws
     * IndexOutOfBoundsException; any extra entries are not shown.
     */
    private void displayAnkh() {
        for (int i = 0; i <= 12; i = i + 13) {
            tv0.setText(arrData.get(i).toString());
            tv1.setText(arrData.get(i + 1).toString());
            tv2.setText(arrData.get(i + 2).toString());
            tv3.setText(arrData.get(i + 3).toString());
            tv4.setText(arrData.get(i + 4).toString());
            tv5.setText(arrData.get(i + 5).toString());
            tv6.setText(arrData.get(i + 6).toString());
            tv7.setText(arrData.get(i + 7).toString());
            tv8.setText(arrData.get(i + 8).toString());
            tv9.setText(arrData.get(i + 9).toString());
            tv10.setText(arrData.get(i + 10).toString());
            tv11.setText(arrData.get(i + 11).toString());
        }
        // Clearing the amounts stops points typed against one digit's numbers from being submitted
        // under the labels of another digit.
        et0.setText("");
        et1.setText("");
        et2.setText("");
        et3.setText("");
        et4.setText("");
        et5.setText("");
        et6.setText("");
        et7.setText("");
        et8.setText("");
        et9.setText("");
        et10.setText("");
        et11.setText("");
    }

    /**
     * Checks every filled amount and sums them. It returns false with a toast at the first amount
     * below 5, when the sum is zero, or when the sum exceeds the wallet; only a valid sum is
     * written to etTotal. Example: with a wallet of 100, amounts 10 and 20 show "30.0"; changing
     * 20 to 95 gives 105, which is refused, and etTotal goes back to "30.0".
     */
    private boolean calcTotal() {

        // stWalletPoints must hold numeric text, or parseDouble throws NumberFormatException; the
        // same holds for each amount field parsed below.
        double walletAmt = Double.parseDouble(stWalletPoints);
        double prevTotalAmt = 0;
        double totalAmt = 0;
        // The previous total is kept so that a sum over the wallet can restore it instead of
        // leaving a figure the wallet cannot cover.
        if (etTotal.getText().toString().length() > 0) {
            prevTotalAmt = Double.parseDouble(etTotal.getText().toString());
        }

        // 0
        if (et0.getText().toString().length() > 0) {
            // Fields are checked in order 0 to 11, and the method stops at the first amount under
            // 5, so later fields are not checked and etTotal is not updated.
            if (Double.parseDouble(et0.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et0.getText().toString());
            }
        }
        // 1
        if (et1.getText().toString().length() > 0) {
            if (Double.parseDouble(et1.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et1.getText().toString());
            }
        }
        // 2
        if (et2.getText().toString().length() > 0) {
            if (Double.parseDouble(et2.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et2.getText().toString());
            }
        }
        // 3
        if (et3.getText().toString().length() > 0) {
            if (Double.parseDouble(et3.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et3.getText().toString());
            }
        }
        // 4
        if (et4.getText().toString().length() > 0) {
            if (Double.parseDouble(et4.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et4.getText().toString());
            }
        }
        // 5
        if (et5.getText().toString().length() > 0) {
            if (Double.parseDouble(et5.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et5.getText().toString());
            }
        }
        // 6
        if (et6.getText().toString().length() > 0) {
            if (Double.parseDouble(et6.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et6.getText().toString());
            }
        }
        // 7
        if (et7.getText().toString().length() > 0) {
            if (Double.parseDouble(et7.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et7.getText().toString());
            }
        }
        // 8
        if (et8.getText().toString().length() > 0) {
            if (Double.parseDouble(et8.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et8.getText().toString());
            }
        }
        // 9
        if (et9.getText().toString().length() > 0) {
            if (Double.parseDouble(et9.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et9.getText().toString());
            }
        }
        // 10
        if (et10.getText().toString().length() > 0) {
            if (Double.parseDouble(et10.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et10.getText().toString());
            }
        }
        // 11
        if (et11.getText().toString().length() > 0) {
            if (Double.parseDouble(et11.getText().toString()) < 5) {
                Toast.makeText(OpenSinglePatti.this, "Bet Cannot be Less Than 5", Toast.LENGTH_LONG).show();
                return false;
            } else {
                totalAmt = totalAmt + Double.parseDouble(et11.getText().toString());
            }
        }
        // An all-empty form sums to 0 and is refused, which also ensures placeBet has at least one
        // entry to send.
        if (totalAmt == 0) {
            Toast.makeText(OpenSinglePatti.this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            return false;
        } else if (totalAmt <= walletAmt) {
            // String.valueOf on a double adds a decimal part, so a sum of 30 is shown as "30.0".
            etTotal.setText(String.valueOf(totalAmt));
            return true;
        } else {
            Toast.makeText(OpenSinglePatti.this, "Betting Points cannot be more than Wallet Points", Toast.LENGTH_LONG).show();
            etTotal.setText(String.valueOf(prevTotalAmt));
            return false;
        }
    }

    /**
     * Refuses bets once the current time reaches openTime. Otherwise, if a balance is known, it
     * disables the button and shows a confirmation that decides whether placeBet runs. The View
     * argument is not read.
     */
    public void submitClick(View v) {

        //---time logic----//
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        // Both times pass through the same HH:mm formatter, so only hour and minute are compared,
        // with no date part. Example: at 09:59 against an openTime of 10:00 the bet may go ahead;
        // at 10:00 or later it is refused.
        String stCurrentTime = parser.format(new Date());

        try {
            Date currDate = parser.parse(stCurrentTime);
            Date openDate = parser.parse(openTime);
            // The equals test covers the exact minute of opening, so betting closes at the start
            // of that minute.
            if (currDate.after(openDate) || currDate.equals(openDate)) {
                Toast.makeText(OpenSinglePatti.this, "You cannot place bet as time has passed.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (ParseException e) {
            // If openTime is not in HH:mm form, parsing throws, the error is only logged, and
            // submission continues past the time check.
            e.printStackTrace();
        }
        //---time logic----//

        if (stWalletPoints == null) {
            // A null balance means neither the intent nor the wallet fetch supplied one. The
            // button stays enabled here because it was never turned off.
            Toast.makeText(OpenSinglePatti.this, "You do not have sufficient funds to place bet.", Toast.LENGTH_LONG).show();
        } else {
            // The button stays disabled while the dialog is open, so repeated taps cannot open
            // several confirmations. Cancel, a refused total or a failed bet turns it back on.
            btnSubmit.setEnabled(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to place bet?");

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs on the main thread from the dialog, which then closes itself. The
                    // progress dialog appears only if calcTotal accepts the amounts.
                    placeBet();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    btnSubmit.setEnabled(true);
                }
            });

            AlertDialog dialog = builder.create();
            // Neither touches outside the dialog nor the back key dismiss it, so the user must
            // choose Ok or Cancel to leave the confirmation.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Runs calcTotal again, so amounts edited without leaving their field are still checked, then
     * sends each filled pair as label-amount, joined by slashes.
     */
    private void placeBet() {

        if (calcTotal()) {

            initiateProgressDialog();

            //Build String
            stSelectedNoPoint = "";
            // Only filled fields contribute, in field order 0 to 11. Example: labels 127 and 136
            // with amounts 10 and 20 build "127-10/136-20/".
            if (et0.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv0.getText().toString() + "-" + et0.getText().toString() + "/";
            }
            if (et1.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv1.getText().toString() + "-" + et1.getText().toString() + "/";
            }
            if (et2.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv2.getText().toString() + "-" + et2.getText().toString() + "/";
            }
            if (et3.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv3.getText().toString() + "-" + et3.getText().toString() + "/";
            }
            if (et4.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv4.getText().toString() + "-" + et4.getText().toString() + "/";
            }
            if (et5.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv5.getText().toString() + "-" + et5.getText().toString() + "/";
            }
            if (et6.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv6.getText().toString() + "-" + et6.getText().toString() + "/";
            }
            if (et7.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv7.getText().toString() + "-" + et7.getText().toString() + "/";
            }
            if (et8.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv8.getText().toString() + "-" + et8.getText().toString() + "/";
            }
            if (et9.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv9.getText().toString() + "-" + et9.getText().toString() + "/";
            }
            if (et10.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv10.getText().toString() + "-" + et10.getText().toString() + "/";
            }
            if (et11.getText().toString().length() > 0) {
                stSelectedNoPoint = stSelectedNoPoint + tv11.getText().toString() + "-" + et11.getText().toString() + "/";
            }
            // Drops the trailing slash, giving "127-10/136-20". calcTotal returning true means at
            // least one field was filled, so the string is never empty here.
            stSelectedNoPoint = stSelectedNoPoint.substring(0, stSelectedNoPoint.length() - 1);

            // The request carries the user, the market number, a fixed game name and session, and
            // the bet string. The total itself is not sent, only the per-number amounts in
            // num_point.
            Map<String, String> json = new HashMap<String, String>();
            json.put("Action", "play_final_new_in");
            json.put("uId", userId);
            json.put("mar_srn", stMarketNo);
            json.put("game_nam", "Single Patti");
            json.put("open_close", "open");
            json.put("num_point", stSelectedNoPoint);
            // trn_token is the device time to the millisecond as 17 digits, in the default time
            // zone, so submissions made in different milliseconds carry different tokens.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            String TimeToken=dateFormat.format(date);
            json.put("trn_token", TimeToken);
            JSONObject param = new JSONObject(json);

            String Apiurl = apiURL + "PlayGame020123.php";
            RequestQueue requestQueue = MainActivity.requestQueue(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed and the button re-enabled before parsing, so both
                    // happen even when parsing throws.
                    mProgress.dismiss();
                    btnSubmit.setEnabled(true);
                    try {
                        // An empty JSON object is reported as a retrieval error; the amounts stay
                        // so the user can try again.
                        if (response.length() == 0) {
                            Toast.makeText(OpenSinglePatti.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                        } else {
                            JSONArray outdata = response.getJSONArray("play_final_new_out");
                            // The screen closes only when the first element is exactly "Ok". Any
                            // other reply leaves the screen open with the entered amounts and says so.
                            if (outdata.length() > 0 && outdata.get(0).equals("Ok")) {
                                finish();
                            } else {
                                Toast.makeText(OpenSinglePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply without play_final_new_out lands here and is shown as a failed
                        // bet.
                        Toast.makeText(OpenSinglePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts and HTTP errors land here. Since there are no retries, the user
                    // decides whether to submit again.
                    mProgress.dismiss();
                    btnSubmit.setEnabled(true);
                    Toast.makeText(OpenSinglePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            });
            // A 10 s timeout and a retry count of -1 mean Volley makes a single attempt and never
            // resends. A slow reply therefore cannot cause the same bet to be posted twice.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        } else {
            // calcTotal has already shown its own toast for a refused total, so only the button
            // needs restoring.
            btnSubmit.setEnabled(true);
        }
    }
}
