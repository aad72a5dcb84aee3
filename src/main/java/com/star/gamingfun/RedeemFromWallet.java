/*
 * Lets a user request a withdrawal of wallet points. onCreate shows the name, the mobile number
 * and a starting balance from the intent extras, then getPointsInWallet fetches the current
 * balance from GetWBalance.php and replaces both the shown value and stWalletPoints. submitClick
 * validates the entered amount against that balance; when it passes, it disables the submit button
 * and saveData posts the request to UseTransac.php. Each request method shows its own progress
 * dialog, which both of its callbacks dismiss. The button is re-enabled in both saveData
 * callbacks, and the screen closes only when the server answers Ok.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemFromWallet extends AppCompatActivity {
    private Context mContext;
    private Activity mActivity;
    ProgressDialog mProgress;
    Button btnSubmit;
    TextInputEditText etPointsToRedeem;
    TextView tvName, tvMobNo,tvPointsNo;
    /**
     * Values from the launching intent. stWalletPoints starts as the passed balance and is
     * overwritten by getPointsInWallet, and both validation and the request use whatever text it
     * holds at that moment.
     */
    String apiURL,mobNo,userId,userNm, role,stMarketNme,stWalletPoints;
    /**
     * Amount typed by the user, captured by valiData and sent by saveData.
     */
    String stPoints;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_from_wallet);
        mContext = getApplicationContext();
        mActivity = RedeemFromWallet.this;
        // getExtras() is dereferenced directly, so these keys are expected in the intent.
        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role = getIntent().getExtras().getString("role");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");
        stWalletPoints = getIntent().getExtras().getString("stWalletPoints");

        tvName = (TextView)findViewById(R.id.tvName);
        tvMobNo = (TextView)findViewById(R.id.tvMobNo);
        tvPointsNo = (TextView)findViewById(R.id.tvPointsNo);
        tvPointsNo.setText(stWalletPoints);
        tvName.setText(userNm);
        tvMobNo.setText(mobNo);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        etPointsToRedeem = (TextInputEditText)findViewById(R.id.etPointsToRedeem);
        // Runs right away, so a progress dialog covers the screen until the balance request
        // completes.
        getPointsInWallet();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }
    /**
     * Posts {Action: get_wbal_in, ufId} and reads the balance from get_wbal_out; this request
     * names the user id ufId, while saveData sends it as usid.
     */
    private void getPointsInWallet() {
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "GetWBalance.php";
        initiateProgressDialog();
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                Apiurl,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgress.dismiss();
                        try {
                            if (response.length() == 0) {
                                // With no keys in the reply, the balance taken from the intent
                                // stays in place.
                                Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray outdata = response.getJSONArray("get_wbal_out");
                                // Each element overwrites the balance, so the last value in the
                                // array is the one kept; an empty array leaves it unchanged.
                                for (int i = 0; i < outdata.length(); i++) {
                                    stWalletPoints = outdata.get(i).toString();
                                    tvPointsNo.setText(stWalletPoints);
                                }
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
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Checks in order: a zero balance blocks any redeem, then an empty entry, then an amount above
     * the balance minus 1000. Both strings are parsed as doubles. With a balance under 1000 the
     * limit is negative; for example, 800 gives -200, so any positive amount is rejected.
     */
    private boolean valiData() {
        boolean res = true;
        stPoints = ((TextInputEditText) findViewById(R.id.etPointsToRedeem)).getText().toString();
        if (Double.parseDouble(stWalletPoints) == 0) {
            etPointsToRedeem.requestFocus();
            etPointsToRedeem.setError("You cannot redeem points .");
            res = false;
        } else if (stPoints.length() == 0) {
            etPointsToRedeem.requestFocus();
            etPointsToRedeem.setError("Please Enter Points to Redeem");
            res = false;
        } else if (Double.parseDouble(stPoints) > (Double.parseDouble(stWalletPoints)-1000)) {
            // 1000 points must stay in the wallet
            etPointsToRedeem.requestFocus();
            // Example: with a balance of 5000, an entry of 4000 passes and 4500 fails with You
            // cannot redeem more than 4000.0 points, since the double prints with .0.
            etPointsToRedeem.setError("You cannot redeem more than " + (Double.parseDouble(stWalletPoints) - 1000) + " points.");
            res = false;
        }
        return res;
    }
    /**
     * Disabling the button before sending keeps repeated taps from posting a second request while
     * the first is pending.
     */
    public void submitClick(View v) {
        if(valiData()) {
            btnSubmit.setEnabled(false);
            saveData();
        }
    }
    /**
     * Sends the requested and the currently known available points, both as strings, as
     * user_withdraw_req_in, and reads the answer from user_withdraw_req_out.
     */
    private void saveData() {
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "user_withdraw_req_in");
        json.put("usid", userId);
        json.put("reqpoints", stPoints);
        json.put("availpoints", stWalletPoints);
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "UseTransac.php";
        initiateProgressDialog();
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                Apiurl,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgress.dismiss();
                        btnSubmit.setEnabled(true);
                        try {
                            if (response.length() == 0) {
                                Toast.makeText(mContext, "Error in saving data.", Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray outdata = response.getJSONArray("user_withdraw_req_out");
                                if (outdata.length() > 0) {
                                    // Only an exact Ok as the first element counts as success, and
                                    // finish() then closes the screen.
                                    if(outdata.get(0).equals("Ok")) {
                                        Toast.makeText(mContext, "Request Submited.", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                }
                                // On success, finish() has made isFinishing true, so this error
                                // toast appears only when the first element was missing or was not
                                // Ok.
                                if (!isFinishing()) {
                                    Toast.makeText(mContext, "Error in saving data.", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch( JSONException e) {
                            // A missing user_withdraw_req_out key lands here and is reported like
                            // any other failure.
                            Toast.makeText(mContext, "Error in saving data.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgress.dismiss();
                        btnSubmit.setEnabled(true);
                        Toast.makeText(mContext, "Error in saving data.", Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                }
        );
        // Uses the same 10-second timeout with no retry as the balance request, so a timeout shows
        // as an error instead of resending the withdrawal.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
}
