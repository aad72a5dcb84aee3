/*
 * Runs the close-session Single Patti betting screen for one market. It loads the user's wallet
 * balance, then a list of patti numbers for one ank digit, and lets the user enter points against
 * each shown number. onCreate reads the intent extras and wires the views. getPointsInWallet
 * fetches the balance and then calls getPattiAnkh for ank 0; each tab selection calls getPattiAnkh
 * for its own digit, and the reply fills arrData, which displayAnkh draws. calcTotal checks the
 * twelve point fields against a minimum of 5 and the wallet balance; it runs when a field loses
 * focus and again inside placeBet, which packs the filled entries into one string and posts it
 * after submitClick has checked the close time and the user has confirmed.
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

public class CloseSinglePatti extends AppCompatActivity {
    /**
     * Application context, used to get the shared request queue and for the wallet toast; dialogs
     * are built on the activity itself.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Session values from the launching intent. stWalletPoints is later replaced by the balance
     * from the server and is parsed as a double by calcTotal. closeTime must be in HH:mm form for
     * the cut-off check in submitClick. stSelectedNoPoint is rebuilt on every placeBet call.
     */
    String mobNo, userId, userNm, role, stWalletPoints, stMarketNo, stMarketNme, apiURL,openTime,closeTime,stSelectedNoPoint="";
    /**
     * Number labels tv0 to tv11 pair by index with the point fields et0 to et11, and placeBet
     * sends each label's text together with its field's value.
     */
    TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11;
    /**
     * etTotal holds the last accepted sum of points; calcTotal also restores it when a new sum
     * goes over the wallet.
     */
    TextInputEditText et0, et1, et2, et3, et4, et5, et6, et7, et8, et9, et10, et11, etTotal;
    TextView tvGameName, tvDate, tvPointsNo;
    Button btnSubmit;
    SimpleDateFormat dateFormat;
    ProgressDialog mProgress;
    TabLayout tabLayout;
    /**
     * Patti numbers from the last non-empty GetPatti reply, in server order; displayAnkh reads the
     * first twelve entries.
     */
    ArrayList<String> arrData= new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_single_patti);
        mContext = getApplicationContext();
        mActivity = CloseSinglePatti.this;

        // Every extra is read through getExtras(), so the launching intent must carry a bundle; a
        // key that is missing leaves its field null.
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

        // Locale.US keeps the month abbreviation in English on the date label, whatever the device
        // language.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        tvGameName = (TextView) findViewById(R.id.tvGameName);
        tvGameName.setText(stMarketNme + " Close Single Patti");

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // TYPE_NULL keeps a soft keyboard from opening for the date label.
        tvDate.setInputType(InputType.TYPE_NULL);

        tvPointsNo = (TextView) findViewById(R.id.tvPointsNo);
        // Shows the balance passed in until getPointsInWallet replaces it with the server value.
        tvPointsNo.setText(stWalletPoints);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        tv0 = (TextView) findViewById(R.id.tv0);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv8 = (TextView) findViewById(R.id.tv8);
        tv9 = (TextView) findViewById(R.id.tv9);
        tv10 = (TextView) findViewById(R.id.tv10);
        tv11 = (TextView) findViewById(R.id.tv11);

        et0 = (TextInputEditText) findViewById(R.id.et0);
        et1 = (TextInputEditText) findViewById(R.id.et1);
        et2 = (TextInputEditText) findViewById(R.id.et2);
        et3 = (TextInputEditText) findViewById(R.id.et3);
        et4 = (TextInputEditText) findViewById(R.id.et4);
        et5 = (TextInputEditText) findViewById(R.id.et5);
        et6 = (TextInputEditText) findViewById(R.id.et6);
        et7 = (TextInputEditText) findViewById(R.id.et7);
        et8 = (TextInputEditText) findViewById(R.id.et8);
        et9 = (TextInputEditText) findViewById(R.id.et9);
        et10 = (TextInputEditText) findViewById(R.id.et10);
        et11 = (TextInputEditText) findViewById(R.id.et11);
        etTotal = (TextInputEditText) findViewById(R.id.etTotal);


        // Each point field recalculates the total when it loses focus with text in it. Clearing a
        // field does not start a recalculation. The boolean from calcTotal is ignored here; only
        // its toasts and its etTotal update take effect.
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
        // Tab position n asks for the patti list of ank digit n, for positions 0 to 9; any other
        // position does nothing, and reselecting the current tab sends no request.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0: {
                            getPattiAnkh("SP", "0");
                        break;
                    }
                    case 1: {
                            getPattiAnkh("SP", "1");
                        break;
                    }
                    case 2: {
                            getPattiAnkh("SP", "2");
                        break;
                    }
                    case 3: {
                            getPattiAnkh("SP", "3");
                        break;
                    }
                    case 4: {
                            getPattiAnkh("SP", "4");
                        break;
                    }
                    case 5: {
                            getPattiAnkh("SP", "5");
                        break;
                    }
                    case 6: {
                            getPattiAnkh("SP", "6");
                        break;
                    }
                    case 7: {
                            getPattiAnkh("SP", "7");
                        break;
                    }
                    case 8: {
                            getPattiAnkh("SP", "8");
                        break;
                    }
                    case 9: {
                            getPattiAnkh("SP", "9");
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Starts the load chain: the wallet reply in turn requests the list for ank 0, so the
        // first tab's numbers appear only after the balance has arrived.
        getPointsInWallet();

    }

    @Override
    public void onBackPressed() {
        // Closes the screen with no other back handling.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a new blocking dialog for each request and stores it in mProgress; every response and
     * error listener in this class dismisses mProgress, and the dialog cannot be closed by the
     * user.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Posts the user id to GetWBalance.php and shows the balance it returns. The balance comes
     * from the get_wbal_out array. If the array holds several entries, each overwrites the one
     * before, so the last entry wins; an empty array leaves the earlier balance in place.
     */
    private void getPointsInWallet() {
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);

        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "GetWBalance.php";
        // The dialog is shown before the request is queued, so it already exists when a listener
        // dismisses it.
        initiateProgressDialog();

        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgress.dismiss();
                        try {
                            // An empty JSON object means no balance came back, and in that case
                            // the patti list is not requested either.
                            if (response.length() == 0) { //Checking if reply message is empty
                                Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray outdata = response.getJSONArray("get_wbal_out");
                                for (int i = 0; i < outdata.length(); i++) {
                                    stWalletPoints = outdata.get(i).toString();
                                    tvPointsNo.setText(stWalletPoints);
                                }
                                // Ank 0 matches the first tab.
                                getPattiAnkh("SP", "0");
                            }
                        } catch (JSONException e) {
                            // A reply without get_wbal_out ends here and is only logged, so
                            // neither the balance nor the patti list changes.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the balance from the intent stays on screen
                        // and no patti list is loaded.
                        mProgress.dismiss();
                        error.printStackTrace();
                    }
                });
        // This is what sets the timeout and how much you want the timeout to exponentially increase per new timeout
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A 10 s timeout and a retry count of -1: a stalled call fails once, and the error
        // listener closes the progress dialog.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Requests the patti numbers of type pattiType for ank pattiAnkh. For example,
     * getPattiAnkh("SP", "3") sends pattyp SP and ank 3 to GetPatti.php. A usable reply replaces
     * arrData and redraws the labels, which also clears every point field.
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

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgress.dismiss();
                        try {
                            // On an empty reply arrData keeps its earlier list, so the size check
                            // below draws the previous numbers again and still clears the point
                            // fields.
                            if (response.length() == 0) { //Checking if reply message is empty
                                Toast.makeText(CloseSinglePatti.this, "Error while adding data.", Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray outdata = response.getJSONArray("get_patti_out");
                                // The list is cleared only once the reply array has been found, so
                                // a reply without get_patti_out leaves the old list as it was.
                                arrData.clear();
                                for (int i = 0; i < outdata.length(); i++) {
                                    arrData.add(outdata.get(i).toString());
                                }
                            }
                            // Nothing is drawn while arrData is empty, so the labels keep what
                            // they showed before.
                            if(arrData.size()>0) {
                                displayAnkh();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgress.dismiss();
                        error.printStackTrace();
                    }
                });
        // This is what sets the timeout and how much you want the timeout to exponentially increase per new timeout
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Each tab change queues its own request, and the labels end up showing whichever reply is
        // handled last.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Copies arrData entries 0 to 11 into tv0 to tv11 and empties all point fields, so points
     * entered for one digit never carry over to another digit's numbers. The loop body runs once,
     * with i = 0, because the next value, 13, fails i <= 12. arrData needs at least twelve
     * entries, or get throws IndexOutOfBoundsException; entries past index 11 are not shown.
     */
    private void displayAnkh() {
        for (int i=0; i<=12; i=i+13){
            tv0.setText(arrData.get(i).toString());
            tv1.setText(arrData.get(i+1).toString());
            tv2.setText(arrData.get(i+2).toString());
            tv3.setText(arrData.get(i+3).toString());
            tv4.setText(arrData.get(i+4).toString());
            tv5.setText(arrData.get(i+5).toString());
            tv6.setText(arrData.get(i+6).toString());
            tv7.setText(arrData.get(i+7).toString());
            tv8.setText(arrData.get(i+8).toString());
            tv9.setText(arrData.get(i+9).toString());
            tv10.setText(arrData.get(i+10).toString());
            tv11.setText(arrData.get(i+11).toString());
        }
        // Clearing the fields does not reset etTotal, which keeps the last accepted sum.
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
     * Sums the twelve point fields and accepts the sum only if every filled field is at least 5,
     * the sum is not 0 and the sum does not go over the wallet balance. The first field under 5
     * stops the check at once with a toast and false, and etTotal is left unchanged. Example: with
     * a wallet of 30, entries 10 and 25 give 35, which is refused, and etTotal goes back to its
     * earlier value; entries 10 and 15 show 25.0 and return true.
     */
    private boolean calcTotal() {
        // The balance string and every filled field must parse as numbers; Double.parseDouble
        // throws NumberFormatException otherwise.
        double walletAmt = Double.parseDouble(stWalletPoints);
        double prevTotalAmt=0, totalAmt=0;
        // The earlier total is kept so that a refused sum can restore it.
        if (etTotal.getText().toString().length() > 0) {
            prevTotalAmt = Double.parseDouble(etTotal.getText().toString());
        }

        if (et0.getText().toString().length() > 0) {
            // Values are read as doubles, so 5.5 passes and 4.9 is refused; the same check repeats
            // for each field in order, starting with et0.
            if (Double.parseDouble(et0.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et0.getText().toString());
            }
        }
        if (et1.getText().toString().length() > 0) {
            if (Double.parseDouble(et1.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et1.getText().toString());
            }
        }
        if (et2.getText().toString().length() > 0) {
            if (Double.parseDouble(et2.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et2.getText().toString());
            }
        }
        if (et3.getText().toString().length() > 0) {
            if (Double.parseDouble(et3.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et3.getText().toString());
            }
        }
        if (et4.getText().toString().length() > 0) {
            if (Double.parseDouble(et4.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et4.getText().toString());
            }
        }
        if (et5.getText().toString().length() > 0) {
            if (Double.parseDouble(et5.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et5.getText().toString());
            }
        }
        if (et6.getText().toString().length() > 0) {
            if (Double.parseDouble(et6.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et6.getText().toString());
            }
        }
        if (et7.getText().toString().length() > 0) {
            if (Double.parseDouble(et7.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et7.getText().toString());
            }
        }
        if (et8.getText().toString().length() > 0) {
            if (Double.parseDouble(et8.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et8.getText().toString());
            }
        }
        if (et9.getText().toString().length() > 0) {
            if (Double.parseDouble(et9.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et9.getText().toString());
            }
        }
        if (et10.getText().toString().length() > 0) {
            if (Double.parseDouble(et10.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et10.getText().toString());
            }
        }
        if (et11.getText().toString().length() > 0) {
            if (Double.parseDouble(et11.getText().toString()) < 5) {
                Toast.makeText(this, "Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }else {
                totalAmt += Double.parseDouble(et11.getText().toString());
            }
        }
        // totalAmt only grows from filled fields, so a sum of 0 also covers the case where no
        // field has text.
        if (totalAmt == 0) {
            Toast.makeText(this, "Please Enter Betting Points",Toast.LENGTH_LONG).show();
            return false;
        } else {
            // A sum equal to the balance is allowed. The comparison uses the balance read at the
            // start of this call, not etTotal.
            if (totalAmt <= walletAmt) {
                etTotal.setText(String.valueOf(totalAmt));
                return true;
            } else {
                Toast.makeText(this, "Betting Points cannot be more than Wallet Points",Toast.LENGTH_LONG).show();
                etTotal.setText(String.valueOf(prevTotalAmt));
                return false;
            }
        }
    }

    /**
     * Applies the close-time cut-off and then asks for confirmation; only Ok goes on to placeBet.
     */
    public void submitClick(View v){
        // Current time
        SimpleDateFormat  parser = new SimpleDateFormat("HH:mm");
        // Formatting the current time and parsing it again keeps only hours and minutes, so both
        // values share the same base date and compare by time of day alone. Example: with
        // closeTime "15:30", a tap at 15:30 or later is refused and a tap at 15:29 goes through.
        String stCurrentTime = parser.format(new Date());

        //Check if current time has exceeded market close time
        Date currDate,closeDate;
        try {
            currDate = parser.parse(stCurrentTime);
            closeDate =  parser.parse(closeTime);
            if (currDate.after(closeDate) || currDate.equals(closeDate)) {
                Toast.makeText(this, "You cannot place bet as time has passed.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only a null balance is refused here; the amount is checked against the entries later, in
        // calcTotal.
        if (stWalletPoints == null) {
            Toast.makeText(this, "You do not have sufficient funds to place bet.", Toast.LENGTH_LONG).show();
        } else {
            // Disabled while the confirmation is open so repeated taps cannot stack dialogs. Cancel,
            // a refused total or a failed bet turns it back on.
            btnSubmit.setEnabled(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
            AlertDialog dialog = builder.create();
            // Neither a touch outside the dialog nor the back key dismisses it, so the choice is
            // made through Ok or Cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Runs after Ok. It checks the entries again, builds the bet string and posts it to
     * PlayGame020123.php with the user, market, game name and the Close session.
     */
    private void placeBet(){
        // The total is checked again because fields may have changed since the last focus-loss
        // calculation, for example when the field edited last still has focus.
        if (calcTotal() == true) {
            // Start from an empty selection so an earlier attempt is not sent again
            stSelectedNoPoint = "";
            if (et0.getText().toString().length() > 0) {
                // Each filled field adds "number-points/" in field order; for example, label 128
                // with 10 and label 137 with 20 give "128-10/137-20/".
                stSelectedNoPoint=stSelectedNoPoint + tv0.getText().toString() + "-" + et0.getText().toString() + "/";
            }
            if (et1.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv1.getText().toString() + "-" + et1.getText().toString() + "/";
            }
            if (et2.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv2.getText().toString() + "-" + et2.getText().toString() + "/";
            }
            if (et3.getText().toString().length() > 0) {
               stSelectedNoPoint=stSelectedNoPoint + tv3.getText().toString() + "-" + et3.getText().toString() + "/";
            }
            if (et4.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv4.getText().toString() + "-" + et4.getText().toString() + "/";
            }
            if (et5.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv5.getText().toString() + "-" + et5.getText().toString() + "/";
            }
            if (et6.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv6.getText().toString() + "-" + et6.getText().toString() + "/";
            }
            if (et7.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv7.getText().toString() + "-" + et7.getText().toString() + "/";
            }
            if (et8.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv8.getText().toString() + "-" + et8.getText().toString() + "/";
            }
            if (et9.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv9.getText().toString() + "-" + et9.getText().toString() + "/";
            }
            if (et10.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv10.getText().toString() + "-" + et10.getText().toString() + "/";
            }
            if (et11.getText().toString().length() > 0) {
                stSelectedNoPoint=stSelectedNoPoint + tv11.getText().toString() + "-" + et11.getText().toString() + "/";
            }
            // calcTotal returned true, so the sum was not 0 and at least one field was filled;
            // that leaves a trailing slash to drop and a string long enough for the substring.
            stSelectedNoPoint= stSelectedNoPoint.substring(0,stSelectedNoPoint.length()-1);

            Map<String, String> json = new HashMap<String, String>();
            json.put("Action", "play_final_new_in");
            json.put("uId", userId);
            json.put("mar_srn", stMarketNo);
            json.put("game_nam", "Single Patti");
            json.put("open_close", "Close");
            json.put("num_point", stSelectedNoPoint);

            // The token is the current local time to the millisecond, 17 digits in all, so each
            // attempt carries its own value unless two fall in the same millisecond.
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
                            // The button is turned back on for every reply, success included,
                            // before the reply is read.
                            btnSubmit.setEnabled(true);
                            try {
                                if (response.length() == 0) { //Checking if reply message is empty
                                    Toast.makeText(CloseSinglePatti.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray outdata = response.getJSONArray("play_final_new_out");
                                    for (int i = 0; i < outdata.length(); i++) {
                                        // Any "Ok" entry in the reply array closes the screen.
                                        // finish() does not end this method, so the isFinishing
                                        // check below keeps the error toast from showing after a
                                        // success.
                                        if (outdata.get(i).equals("Ok")) {
                                            finish();
                                        }
                                    }
                                    if (!isFinishing()) {
                                        Toast.makeText(CloseSinglePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply without play_final_new_out is reported to the user as a
                                // failed bet.
                                Toast.makeText(CloseSinglePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mProgress.dismiss();
                            btnSubmit.setEnabled(true);
                            Toast.makeText(CloseSinglePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    });
            // This is what sets the timeout and how much you want the timeout to exponentially increase per new timeout
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Uses the same 10 s timeout and retry settings as the balance and patti requests.
            requestQueue.add(jsonObjectRequest);
        } else {
            // calcTotal has already shown the toast that explains why the total was refused.
            btnSubmit.setEnabled(true);
        }
    }

}
