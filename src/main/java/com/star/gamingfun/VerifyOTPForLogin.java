/*
 * Completes an OTP login: it shows the mobile number masked, takes the OTP the user typed, and
 * posts it with the real number to the server. On a true result it stores the session in the
 * preferences file named by MainActivity, opens SelectMarket and finishes. On false it asks for
 * the correct OTP. verifyOTPClick runs valiData before updateLoginDet, because valiData fills
 * stOTP, which the request sends.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTPForLogin extends AppCompatActivity{

    /**
     * stMob starts as the real number but valiData overwrites it with the masked field text, so
     * the request reads the number from the intent instead.
     */
    String apiURL, stMob, userNm, userId, role, stOTP, stMarketNme, mobNoEdited;
    ProgressDialog mProgress;
    TextInputEditText etOTP, etMobile;
    SharedPreferences sharedpreferences;
    private Context mContext;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otpfor_login);

        mContext = getApplicationContext();
        mActivity = VerifyOTPForLogin.this;

        apiURL = getIntent().getExtras().getString("apiURL");
        stMob = getIntent().getExtras().getString("mobNo");
        userId=getIntent().getExtras().getString("userId");
        userNm=getIntent().getExtras().getString("userNm");
        role=getIntent().getExtras().getString("role");
        stMarketNme=getIntent().getExtras().getString("stMarketNme");

        sharedpreferences = getSharedPreferences(MainActivity.mypreference, Context.MODE_PRIVATE);
        etOTP=(TextInputEditText)findViewById(R.id.etOTP);
        etMobile=(TextInputEditText)findViewById(R.id.etMobNo);
        // The number field is display only; its text is the masked number.
        etMobile.setEnabled(false);

        // mask the middle digits of the mobile number
        mobNoEdited=stMob;
        // Requires at least six characters. replace changes every occurrence of the characters at
        // positions 2 to 5, e.g. 9876543210 becomes 98XXXX3210. Four characters become four, so
        // the length is unchanged.
        mobNoEdited=mobNoEdited.replace(mobNoEdited.substring(2,6), "XXXX");
        etMobile.setText(mobNoEdited);
    }

    @Override
    public void onBackPressed()
    {
        // The superclass handling runs first, then MainActivity is started explicitly, so back
        // leads to the main screen.
        super.onBackPressed();
        Intent main=new Intent(mContext, MainActivity.class);
        startActivity(main);
        finish();
    }

    private void initiateProgressDialog(){
        mProgress = new ProgressDialog(VerifyOTPForLogin.this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);//disable dismiss by back button
        mProgress.setCanceledOnTouchOutside(false);//disable dismiss by tapping outside of the dialog
        mProgress.show();
    }
    /**
     * Returns false and marks the first failing field: an empty OTP is checked first, then mobile
     * text that is not exactly ten characters. The masked text of a ten-digit number still counts
     * as ten.
     */
    private boolean valiData() {
        boolean res = true;
        stOTP = ((TextInputEditText)findViewById(R.id.etOTP)).getText().toString();
        stMob = ((TextInputEditText)findViewById(R.id.etMobNo)).getText().toString();
        if(stOTP.length()==0) {
            etOTP.requestFocus();
            etOTP.setError("Please Enter OTP");
            res = false;
        }
        else if(stMob.length()!=10) {
            etMobile.requestFocus();
            etMobile.setError("Please Enter Valid Mobile No");
            res = false;
        }
        return res;
    }
    public void verifyOTPClick(View v){
        if(valiData()) {
            // The dialog is shown before the request is queued; every callback path below
            // dismisses it.
            initiateProgressDialog();
            updateLoginDet();
            // Runs right after the request is queued, not after the reply, since the request is
            // asynchronous.
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
       }
    }

    private void updateLoginDet(){
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<>();
        json.put("mobNo", getIntent().getExtras().getString("mobNo"));
        json.put("otp", stOTP);

        JSONObject param = new JSONObject(json);
        // apiURL is joined directly with the endpoint path.
        String Apiurl = apiURL+"LoginDet/VerifyOTPToLogOut";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // result is compared as a string. A missing key throws and only dismisses the
                    // dialog, and any value other than true or false also just dismisses it.
                    if(response.getString("result").equals("false"))
                        Toast.makeText(VerifyOTPForLogin.this, "Please enter correct OTP", Toast.LENGTH_LONG).show();

                    else if(response.getString("result").equals("true")) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // commit writes synchronously, so the saved login is stored before the
                        // next screen starts.
                        editor.putBoolean("saveLogin", true);
                        editor.putString("userNm",userNm );
                        editor.putString("apiURL",apiURL );
                        editor.putString("userId", userId);
                        editor.putString("role",role );
                        editor.putString("mobNo", getIntent().getExtras().getString("mobNo"));
                        editor.putString("loginStatus","LoggedIn");
                        editor.commit();

                        // This screen finishes after starting SelectMarket, so it is removed from
                        // the back stack.
                        Intent in = new Intent(mContext, SelectMarket.class);
                        in.putExtra("mobNo", getIntent().getExtras().getString("mobNo"));
                        in.putExtra("userNm", userNm);
                        in.putExtra("userId", userId);
                        in.putExtra("apiURL", apiURL);
                        in.putExtra("role", role);
                        startActivity(in);
                        finish();
                    }
                    mProgress.dismiss();

                } catch (JSONException e) {
                    mProgress.dismiss();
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

        // 10000 ms timeout with a negative retry count, so a failed attempt is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
        // Clears the field errors as soon as the request is queued, before any reply arrives.
        etOTP.setError(null);
        etMobile.setError(null);
    }
}
