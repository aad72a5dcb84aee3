/*
 * Lets a user stake points on the ten triple numbers 000 to 999 for the close session of one
 * market and send them as one bet. onCreate reads the user and market from the launching Intent.
 * It makes each of the ten amount fields recompute the total when it loses focus, then fetches the
 * wallet balance; the display and calcTotal both read that balance from stWalletPoints.
 * submitClick checks the close time, disables Submit and asks for confirmation. Ok runs placeBet,
 * which validates again through calcTotal, encodes the filled fields into one string and posts it.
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

public class CloseTriplePatti extends AppCompatActivity {
    /**
     * Session and market values copied from the launching Intent; stWalletPoints starts as the
     * balance the caller passed and is overwritten by the balance the server returns.
     */
    String stMarketNo,stMarketNme,stWalletPoints,role,apiURL,openTime,closeTime;
    /**
     * stSelectedNoPoint is rebuilt from scratch by each placeBet call, so it never carries entries
     * over from an earlier attempt.
     */
    String userId,userNm,mobNo,stSelectedNoPoint="";
    TextView tvGameName,tvDate,tvPointsNo;
    ProgressDialog mProgress;
    SimpleDateFormat dateFormat;
    Button btnSubmit;
    private Context mContext;
    private Activity mActivity;
    /**
     * et0 to et9 hold the points for the triples 000, 111 and so on up to 999, in that order, as
     * placeBet encodes them; etTotal shows the last accepted sum.
     */
    TextInputEditText et0,et1,et2,et3,et4,et5,et6,et7,et8,et9,etTotal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_triple_patti);

        // The application context outlives this screen; it is used for the request queue and for
        // the balance Toast.
        mContext = this.getApplicationContext();
        mActivity = this;

        // Every value below is read as a String extra, so the launching screen must put each key
        // as a string for these fields to be non-null.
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
        tvGameName.setText(stMarketNme + " Close Triple Patti");

        tvDate = (TextView)findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // TYPE_NULL gives the date field no keyboard, so the date shown is always today's,
        // formatted when the screen opened.
        tvDate.setInputType(InputType.TYPE_NULL);

        tvPointsNo = (TextView)findViewById(R.id.tvPointsNo);
        tvPointsNo.setText(stWalletPoints);

        btnSubmit = (Button)findViewById(R.id.btnSubmit);

        et0 = (TextInputEditText)findViewById(R.id.et0);
        et1 = (TextInputEditText)findViewById(R.id.et1);
        et2 = (TextInputEditText)findViewById(R.id.et2);
        et3 = (TextInputEditText)findViewById(R.id.et3);
        et4 = (TextInputEditText)findViewById(R.id.et4);
        et5 = (TextInputEditText)findViewById(R.id.et5);
        et6 = (TextInputEditText)findViewById(R.id.et6);
        et7 = (TextInputEditText)findViewById(R.id.et7);
        et8 = (TextInputEditText)findViewById(R.id.et8);
        et9 = (TextInputEditText)findViewById(R.id.et9);
        etTotal = (TextInputEditText) findViewById(R.id.etTotal);

        // The ten listeners are identical: when a field that holds text loses focus, the total is
        // recomputed. An empty field does not trigger a check, so clearing a field leaves etTotal
        // at its old value until another filled field loses focus.
        et0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et0.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et1.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et2.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et3.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et4.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et5.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et6.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et7.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et8.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });
        et9.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(et9.getText().toString().length() > 0) {
                        calcTotal();
                    }
                }
            }
        });

        // Runs once the views exist, because the reply writes into tvPointsNo.
        getPointsInWallet();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, without the default back handling.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call makes a new dialog and stores it in mProgress, where the request callbacks dismiss
     * it. It cannot be cancelled, so it blocks the screen until a reply or an error arrives.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Posts {"Action":"get_wbal_in","ufId":userId} to GetWBalance.php and shows the balance from
     * the reply.
     */
    private void getPointsInWallet(){
        Map<String, String> json = new HashMap<>();
        json.put("Action","get_wbal_in");
        json.put("ufId",userId);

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
                            // An empty JSON object is read as no balance; the value passed in by
                            // the caller stays in place.
                            if (response.length() == 0) {
                                Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                            } else {
                                // If the key is missing, a JSONException is thrown and caught
                                // below, and the old balance remains. If the array has several
                                // entries, each one overwrites the last, so the final element is
                                // what is shown and used; with ["250"] the balance becomes "250".
                                JSONArray outdata = response.getJSONArray("get_wbal_out");
                                for(int i = 0;i<outdata.length();i++){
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
                // On a network or server error only the dialog is closed; the balance stays as
                // passed in by the caller.
                mProgress.dismiss();
                error.printStackTrace();
            }
        });

        // A 10 s timeout with max retries -1 sends the request once and never retries it.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sums the ten fields and checks the sum against the wallet. It returns true only when every
     * filled field is at least 5, at least one field is filled, and the sum does not exceed the
     * balance. Example: wallet 100, et0 = 10 and et3 = 50 gives 60, etTotal shows "60.0" and it
     * returns true.
     */
    private boolean calcTotal(){
        double walletAmt = Double.parseDouble(stWalletPoints);
        double prevTotalAmt = 0;
        double totalAmt = 0;
        if(etTotal.getText().toString().length() > 0){
            // The last accepted total is kept so it can be put back if the new sum is over the
            // wallet.
            prevTotalAmt = Double.parseDouble(etTotal.getText().toString());
        }
        if(et0.getText().toString().length() > 0){
            // The first field under 5 stops the check at once and leaves etTotal unchanged; with
            // et0 = 3 the remaining fields are not read.
            if(Double.parseDouble(et0.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et0.getText().toString());
        }
        if(et1.getText().toString().length() > 0){
            if(Double.parseDouble(et1.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et1.getText().toString());
        }
        if(et2.getText().toString().length() > 0){
            if(Double.parseDouble(et2.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et2.getText().toString());
        }
        if(et3.getText().toString().length() > 0){
            if(Double.parseDouble(et3.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et3.getText().toString());
        }
        if(et4.getText().toString().length() > 0){
            if(Double.parseDouble(et4.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et4.getText().toString());
        }
        if(et5.getText().toString().length() > 0){
            if(Double.parseDouble(et5.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et5.getText().toString());
        }
        if(et6.getText().toString().length() > 0){
            if(Double.parseDouble(et6.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et6.getText().toString());
        }
        if(et7.getText().toString().length() > 0){
            if(Double.parseDouble(et7.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et7.getText().toString());
        }
        if(et8.getText().toString().length() > 0){
            if(Double.parseDouble(et8.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et8.getText().toString());
        }
        if(et9.getText().toString().length() > 0){
            if(Double.parseDouble(et9.getText().toString()) < 5){
                Toast.makeText(this,"Bet Cannot be Less Than 5",Toast.LENGTH_LONG).show();
                return false;
            }
            totalAmt = totalAmt + Double.parseDouble(et9.getText().toString());
        }
        // Reached only when all ten fields are empty, since every filled field has already been
        // checked to be 5 or more.
        if(totalAmt == 0){
            Toast.makeText(this,"Please Enter Betting Points",Toast.LENGTH_LONG).show();
            return false;
        }
        // A total equal to the wallet is allowed. With wallet 100 and a sum of 120, the toast is
        // shown and etTotal goes back to its previous value, for example "60.0".
        if(totalAmt <= walletAmt) {
            etTotal.setText(String.valueOf(totalAmt));
        }else{
            Toast.makeText(this,"Betting Points cannot be more than Wallet Points",Toast.LENGTH_LONG).show();
            etTotal.setText(String.valueOf(prevTotalAmt));
            return false;
        }
        return true;
    }

    /**
     * Entry point for the Submit button. It blocks the bet when the current time is at or past
     * closeTime, or when no balance is known, and otherwise asks for confirmation.
     */
    public void submitClick(View v){
        //Check Time
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        String stCurrentTime = parser.format(new Date());
        try {
            // Both times are parsed from "HH:mm" text, so they fall on the same day and only hour
            // and minute are compared. With closeTime "14:30", submitting at 14:29 passes and at
            // 14:30 is refused.
            Date currDate = parser.parse(stCurrentTime);
            Date closeDate = parser.parse(closeTime);
            if (currDate.after(closeDate) || currDate.equals(closeDate)) {
                Toast.makeText(this, "You cannot place bet as time has passed.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (ParseException e) {
            // If closeTime cannot be parsed, the time check is skipped and submission goes on.
            e.printStackTrace();
        }
        if(stWalletPoints == null){
            Toast.makeText(this, "You do not have sufficient funds to place bet.", Toast.LENGTH_LONG).show();
            return;
        }
        // The button stays disabled while the dialog is up, so a second tap cannot open another
        // dialog. Cancel, a refused total or a failed bet re-enables it.
        btnSubmit.setEnabled(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to place bet?");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // placeBet is responsible for enabling the button again on each path it
                        // takes.
                        placeBet();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                btnSubmit.setEnabled(true);
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog cannot be dismissed by touching outside it or by the back key, so Cancel is
        // the only path back to an enabled button before Ok.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Validates again, because a field may have been edited without losing focus. It then builds
     * the bet string and posts it to PlayGame020123.php; a refused total enables Submit at once.
     */
    private void placeBet(){
        if(calcTotal()){
            stSelectedNoPoint = "";
            if(et0.getText().toString().length() > 0){
                // Each filled field adds "triple-points/". With et1 = 10 and et5 = 20 the string
                // becomes "111-10/555-20/".
                stSelectedNoPoint = stSelectedNoPoint + "000"+"-"+et0.getText().toString()+"/";
            }
            if(et1.getText().toString().length() > 0){
                stSelectedNoPoint = stSelectedNoPoint + "111"+"-"+et1.getText().toString()+"/";
            }
            if(et2.getText().toString().length() > 0){
                stSelectedNoPoint = stSelectedNoPoint + "222"+"-"+et2.getText().toString()+"/";
            }
            if(et3.getText().toString().length() > 0){
                stSelectedNoPoint = stSelectedNoPoint + "333"+"-"+et3.getText().toString()+"/";
            }
            if(et4.getText().toString().length() > 0){
                stSelectedNoPoint = stSelectedNoPoint + "444"+"-"+et4.getText().toString()+"/";
            }
            if(et5.getText().toString().length() > 0){
                stSelectedNoPoint = stSelectedNoPoint + "555"+"-"+et5.getText().toString()+"/";
            }
            if(et6.getText().toString().length() > 0){
                stSelectedNoPoint = stSelectedNoPoint + "666"+"-"+et6.getText().toString()+"/";
            }
            if(et7.getText().toString().length() > 0){
                stSelectedNoPoint = stSelectedNoPoint + "777"+"-"+et7.getText().toString()+"/";
            }
            if(et8.getText().toString().length() > 0){
                stSelectedNoPoint = stSelectedNoPoint + "888"+"-"+et8.getText().toString()+"/";
            }
            if(et9.getText().toString().length() > 0){
                stSelectedNoPoint = stSelectedNoPoint + "999"+"-"+et9.getText().toString()+"/";
            }
            // Drops the trailing slash, giving "111-10/555-20". calcTotal has already made sure at
            // least one field is filled, so the string is never empty here.
            stSelectedNoPoint = stSelectedNoPoint.substring(0,stSelectedNoPoint.length()-1);

            Map<String, String> json = new HashMap<>();
            // The request names the game and the close session. num_point carries every selected
            // triple with its points in a single value.
            json.put("Action","play_final_new_in");
            json.put("uId", userId);
            json.put("mar_srn",stMarketNo);
            json.put("game_nam","Triple Patti");
            json.put("open_close","Close");
            json.put("num_point",stSelectedNoPoint);
            // trn_token is the local time from year down to milliseconds as 17 digits, so two
            // submits in the same millisecond would carry the same token.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date = new Date();
            String TimeToken = dateFormat.format(date);
            json.put("trn_token",TimeToken);

            JSONObject param = new JSONObject(json);
            String Apiurl = apiURL + "PlayGame020123.php";

            initiateProgressDialog();
            RequestQueue requestQueue = MainActivity.requestQueue(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mProgress.dismiss();
                            // Submit is enabled again on every reply, so a new attempt is possible
                            // whatever the outcome.
                            btnSubmit.setEnabled(true);
                            try {
                                // An empty object gets its own message and does not close the
                                // screen.
                                if (response.length() == 0) {
                                    Toast.makeText(CloseTriplePatti.this, "Error in retriving data.",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray outdata = response.getJSONArray("play_final_new_out");
                                    if(outdata.length() > 0) {
                                        // Only "Ok" as the first element closes the screen. Any
                                        // other reply leaves the screen open, says so and enables
                                        // Submit again.
                                        if(outdata.get(0).equals("Ok")){
                                            finish();
                                        }
                                    }
                                    // After finish() isFinishing() is true, so this message is
                                    // skipped on success. It also covers an empty
                                    // play_final_new_out array.
                                    if(!isFinishing()){
                                        Toast.makeText(CloseTriplePatti.this, "Error in placing bet.",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply without play_final_new_out lands here and leaves the
                                // screen open.
                                Toast.makeText(CloseTriplePatti.this, "Error in placing bet.",
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgress.dismiss();
                    // A failed request, including a timeout, enables Submit and reports failure.
                    btnSubmit.setEnabled(true);
                    Toast.makeText(CloseTriplePatti.this, "Error in placing bet.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            });

            // Same single attempt with a 10 s timeout as the balance request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } else {
            btnSubmit.setEnabled(true);
        }
    }
}
