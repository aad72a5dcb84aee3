/*
 * Lets a user stake points on each digit 0–9 of one market's "Left" game, checks the total against
 * the wallet balance, and posts the bet to the server. onCreate reads session and market values
 * from the launching Intent's extras, attaches focus listeners that call calcTotal to the ten
 * digit fields, and starts getPointsInWallet to refresh the balance. submitClick checks the clock
 * against openTime and asks for confirmation, then placeBet re-runs calcTotal, packs the stakes
 * into one "digit-points/..." string and posts it. The activity closes only when the server's
 * first reply element is "Ok". stWalletPoints is shared state: it is set from the extras,
 * overwritten by the balance reply and read by calcTotal as the spending limit.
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
import com.google.android.material.textfield.TextInputEditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntlLeftDigit extends AppCompatActivity {

    /**
     * Application context, used to obtain the shared request queue and for the toast in the
     * balance callback.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * The current progress dialog; initiateProgressDialog replaces it on each call, and the
     * matching response or error callback dismisses it.
     */
    ProgressDialog mProgress;

    /**
     * Base address that endpoint file names are appended to with no separator, so the value has to
     * end with one.
     */
    String apiURL;
    String mobNo;
    String userId;
    String userNm;
    String role;
    /**
     * Balance as text; calcTotal parses it with Double.parseDouble, so it must hold a number by
     * the time any digit field loses focus.
     */
    String stWalletPoints;
    String stMarketNo;
    String stMarketNme;
    /**
     * Opening time in "HH:mm" form; submitClick refuses bets once the current time reaches it.
     */
    String openTime;
    String closeTime;
    /**
     * Stakes string rebuilt by placeBet on every submission, such as "0-20/5-50".
     */
    String stSelectedNoPoint="";

    /**
     * Display format of day, three-letter month and four-digit year; Locale.US keeps month names
     * in English whatever the device language is.
     */
    SimpleDateFormat dateFormat;

    TextView tvGameName;
    TextView tvDate;
    TextView tvPointsNo;
    Button btnSubmit;

    /**
     * et0 to et9 hold the points staked on digits 0 to 9, and etTotal shows their sum as computed
     * by calcTotal.
     */
    TextInputEditText et0;
    TextInputEditText et1;
    TextInputEditText et2;
    TextInputEditText et3;
    TextInputEditText et4;
    TextInputEditText et5;
    TextInputEditText et6;
    TextInputEditText et7;
    TextInputEditText et8;
    TextInputEditText et9;
    TextInputEditText etTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intl_left_digit);
        mContext = getApplicationContext();
        mActivity = this;

        // getExtras() is used unchecked, so this activity must be started with an Intent that
        // carries extras, or these calls throw NullPointerException.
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

        tvGameName = (TextView)findViewById(R.id.tvGameName);
        tvGameName.setText(stMarketNme + " Left Digit");

        tvDate = (TextView)findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // TYPE_NULL turns off text input, so the date stays display-only even if the layout makes
        // the view editable.
        tvDate.setInputType(InputType.TYPE_NULL);

        tvPointsNo = (TextView)findViewById(R.id.tvPointsNo);
        // Shows the balance passed in until getPointsInWallet's reply replaces it.
        tvPointsNo.setText(stWalletPoints);

        btnSubmit = (Button)findViewById(R.id.btnSubmit);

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
        etTotal = (TextInputEditText) findViewById(R.id.etTotal);

        // All ten listeners work the same way: when a field loses focus and holds text, the total
        // is recomputed. Clearing a field does not trigger a recompute, so etTotal can stay stale
        // until another field loses focus or placeBet runs calcTotal again.
        et0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et0.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        et1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et1.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et2.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        et3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et3.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        et4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et4.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        et5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et5.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        et6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et6.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        et7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et7.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        et8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et8.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        et9.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(et9.getText().toString().length() > 0)
                    {
                        calcTotal();
                    }
                }
            }
        });

        // Refreshes the balance at startup; the non-cancelable progress dialog blocks input until
        // the reply or error arrives.
        getPointsInWallet();
    }

    /**
     * Only closes the activity; super.onBackPressed is not called.
     */
    public void onBackPressed() {
        finish();
    }

    public void onResume(){
        super.onResume();
    }

    /**
     * The dialog cannot be dismissed with back or by touching outside, so it stays up until a
     * network callback dismisses it.
     */
    private void initiateProgressDialog(){
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Posts {"Action":"get_wbal_in","ufId":userId} to GetWBalance.php. An empty reply object only
     * shows a toast. Otherwise each element of the "get_wbal_out" array overwrites stWalletPoints
     * and the label, so the last element wins; for example ["150"] sets the balance to "150". A
     * reply without that array throws JSONException, which is only printed, and the old balance
     * stays.
     */
    private void getPointsInWallet() {
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);

        JSONObject param = new JSONObject(json);

        String Apiurl = apiURL + "GetWBalance.php";
        initiateProgressDialog();
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing so the dialog closes on every reply, including
                        // malformed ones.
                        mProgress.dismiss();
                        try {
                            if (response.length() == 0) {
                                Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                JSONArray outdata = response.getJSONArray("get_wbal_out");
                                for (int i=0; i<outdata.length(); i++){
                                    stWalletPoints = outdata.get(i).toString();
                                    tvPointsNo.setText(stWalletPoints);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the balance keeps whatever value the extras supplied.
                mProgress.dismiss();
                error.printStackTrace();
            }
        });
        // 10-second timeout with a maximum retry count of -1, so Volley sends the request once and
        // does not retry it after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sums every non-empty digit field and returns true only when the total is valid. Each stake
     * must be at least 10; the first field below that, checked from 0 to 9, shows a toast and
     * returns false without touching etTotal. For example, with a wallet of 100, et0=20 and et5=50
     * give 70 and etTotal shows "70.0". Adding et3=120 makes 190, which is over 100, so a toast is
     * shown and etTotal goes back to its previous value. Non-numeric text makes Double.parseDouble
     * throw NumberFormatException, which is not caught here.
     */
    private boolean calcTotal()
    {
        double walletAmt =0, prevTotalAmt=0, totalAmt=0;
        walletAmt = Double.parseDouble(stWalletPoints);
        // The previous total is read before recomputing so it can be restored when the new total
        // exceeds the wallet.
        if(etTotal.getText().toString().length() > 0)
        {
            prevTotalAmt = Double.parseDouble(etTotal.getText().toString());
        }
        if(et0.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et0.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et0.getText().toString());
        }
        if(et1.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et1.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et1.getText().toString());
        }
        if(et2.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et2.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et2.getText().toString());
        }
        if(et3.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et3.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et3.getText().toString());
        }
        if(et4.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et4.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et4.getText().toString());
        }
        if(et5.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et5.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et5.getText().toString());
        }
        if(et6.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et6.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et6.getText().toString());
        }
        if(et7.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et7.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et7.getText().toString());
        }
        if(et8.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et8.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et8.getText().toString());
        }
        if(et9.getText().toString().length() > 0)
        {
            if(Double.parseDouble(et9.getText().toString()) < 10)
            {
                Toast.makeText(this, "Bet Cannot be Less Than 10", Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt += Double.parseDouble(et9.getText().toString());
        }

        // Reached only when every field is empty, since any filled field is at least 10 by this
        // point.
        if(totalAmt==0)
        {
            Toast.makeText(this, "Please Enter Betting Points", Toast.LENGTH_LONG).show();
            return false;
        }

        // A total equal to the wallet balance is accepted.
        if(totalAmt <= walletAmt)
        {
            // String.valueOf on a double always adds a decimal part, so 70 is shown as "70.0".
            etTotal.setText(String.valueOf(totalAmt));
            return true;
        }
        else
        {
            Toast.makeText(this, "Betting Points cannot be more than Wallet Points", Toast.LENGTH_LONG).show();
            etTotal.setText(String.valueOf(prevTotalAmt));
            return false;
        }
    }

    /**
     * Formats the current time as "HH:mm" and parses it back, so it is compared with openTime on
     * the same base day using hours and minutes only. With openTime "15:30", a bet at 15:29
     * passes, while one at 15:30 or later is refused. If openTime is not in "HH:mm" form, the
     * ParseException is only printed and the bet goes ahead unchecked.
     */
    public void submitClick(View view){
        String stCurrentTime = "";
        Date currDate = null, openDate = null;

        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        stCurrentTime = parser.format(new Date());
        try {
            currDate = parser.parse(stCurrentTime);
            openDate = parser.parse(openTime);

            // The empty branch is the allowed case, when the current time is before opening;
            // execution falls through to the balance check.
            if (!(currDate.after(openDate) || currDate.equals(openDate))) {

            }
            else {
                Toast.makeText(this, "You cannot place bet as time has passed.", Toast.LENGTH_LONG).show();
                return;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only a missing balance is rejected here; whether the amount is large enough is checked
        // later by calcTotal.
        if(stWalletPoints==null)
        {
            Toast.makeText(this, "You do not have sufficient funds to place bet.", Toast.LENGTH_LONG).show();
            return;
        }

        // Disabled to block repeat taps while the dialog or request is pending. It is re-enabled
        // on Cancel, when placeBet's validation fails, and in both network callbacks.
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
        // Not cancelable, so the only ways out are Ok or Cancel, and both settle the button's
        // state.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Runs calcTotal again because a field edited without losing focus has not been checked yet.
     */
    private void placeBet(){
        if(!calcTotal())
        {
            btnSubmit.setEnabled(true);
            return;
        }

        // The progress dialog appears only after validation passes, so the early return above
        // leaves no dialog to dismiss.
        initiateProgressDialog();
        // Reset, then one "digit-text/" piece is appended for each filled field, in digit order,
        // using the text as typed. For example, et0="20" and et5="50" build "0-20/5-50/", and the
        // substring below trims it to "0-20/5-50".
        stSelectedNoPoint = "";
        if(et0.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "0-"+et0.getText().toString()+"/";
        if(et1.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "1-"+et1.getText().toString()+"/";
        if(et2.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "2-"+et2.getText().toString()+"/";
        if(et3.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "3-"+et3.getText().toString()+"/";
        if(et4.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "4-"+et4.getText().toString()+"/";
        if(et5.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "5-"+et5.getText().toString()+"/";
        if(et6.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "6-"+et6.getText().toString()+"/";
        if(et7.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "7-"+et7.getText().toString()+"/";
        if(et8.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "8-"+et8.getText().toString()+"/";
        if(et9.getText().toString().length() > 0)
            stSelectedNoPoint = stSelectedNoPoint + "9-"+et9.getText().toString()+"/";

        // Safe because calcTotal returned true, which means at least one field was filled and the
        // string is not empty.
        stSelectedNoPoint = stSelectedNoPoint.substring(0, stSelectedNoPoint.length()-1);

        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "play_final_new_in");
        json.put("uId", userId);
        json.put("mar_srn", stMarketNo);
        json.put("game_nam", "Left");
        json.put("open_close", "open");
        json.put("num_point", stSelectedNoPoint);

        // The transaction token is the local time to the millisecond as 17 digits, so two
        // submissions within the same millisecond would share a token.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date now = new Date();
        String TimeToken = df.format(now);

        json.put("trn_token", TimeToken);

        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "PlayGame020123.php";
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed and the button re-enabled before parsing, so
                        // every reply path leaves the screen usable.
                        mProgress.dismiss();
                        btnSubmit.setEnabled(true);
                        try {
                            if (response.length() == 0) {
                                Toast.makeText(IntlLeftDigit.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                JSONArray outdata = response.getJSONArray("play_final_new_out");
                                if(outdata.length() > 0) {
                                    // Only a first element that is the JSON string "Ok" counts as
                                    // success; any other value, or an empty array, falls through
                                    // to the error toast.
                                    if (outdata.get(0).equals("Ok")) {
                                        finish();
                                    }
                                }
                                // After finish() the activity reports isFinishing(), so this check
                                // keeps the error toast from appearing on success.
                                if (!isFinishing()) {
                                    Toast.makeText(IntlLeftDigit.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the reply lacks "play_final_new_out"; the user sees the
                            // same message as for a rejected bet.
                            Toast.makeText(IntlLeftDigit.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts restore the screen and report the failure; the
                // stakes stay in their fields so the user can submit again.
                mProgress.dismiss();
                btnSubmit.setEnabled(true);
                Toast.makeText(IntlLeftDigit.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        });
        // Same single-attempt policy as the balance request, so a bet that times out is not sent a
        // second time by Volley.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
}
