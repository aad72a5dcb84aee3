/*
 * Lets a user who has forgotten a password ask the server for it by mobile number, then shows the
 * masked e-mail address it reports being sent to. forgotClick checks that a number was typed and
 * calls getPassword. getPassword posts {"log_mob","Action":"ForgPass_in"} to Login.php and masks
 * the local part of the fourth value in ForgPass_out with maskString. The back key is ignored;
 * bckToLogin opens MainActivity and closes this screen.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    EditText etMob;
    TextView tvmsg,tvmsg1;
    String stMob,apiURL;
    Button btnForgetPass;
    ArrayList<String> dataAry =new ArrayList<String>();
    private Context mContext;
    private Activity mActivity;
    ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mContext = this.getApplicationContext();
        mActivity = this;

        etMob = (EditText) findViewById(R.id.etMobNo);
        tvmsg = (TextView) findViewById(R.id.tvmsg);
        tvmsg1 = (TextView) findViewById(R.id.tvmsg1);
        btnForgetPass = (Button)findViewById(R.id.btnForgetPass);

        // The base URL must come as a String extra; "Login.php" is appended to it for the request.
        apiURL = getIntent().getExtras().getString("apiURL");
    }

    /**
     * An empty override makes the back key do nothing here; bckToLogin is the way back to login.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * A new dialog is made for each request; it cannot be cancelled, so it blocks taps until the
     * response or error callback dismisses it.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    public void forgotClick(View v){
        if (valiData()) {
            getPassword();
        }
    }

    private boolean valiData() {
        boolean res = true;
        // Reads the same R.id.etMobNo view that etMob refers to. Only an empty value is refused; a
        // value of spaces passes here and is sent trimmed.
        stMob = ((EditText) findViewById(R.id.etMobNo)).getText().toString();
        if (stMob.length() == 0) {
            etMob.requestFocus();
            etMob.setError("Enter your registered Mobile No");
            res = false;
        }
        return res;
    }

    public void bckToLogin(View v){
        Intent intent = new Intent(this,
                MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void getPassword(){
        // Submit is enabled again right after the request is queued, not when the reply comes; the
        // progress dialog is what blocks further taps meanwhile.
        btnForgetPass.setEnabled(false);
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<>();
        json.put("log_mob",stMob.trim());
        json.put("Action","ForgPass_in");

        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "Login.php";

        initiateProgressDialog();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.length() == 0){
                                mProgress.dismiss();
                                Toast.makeText(ForgotPassword.this,"Wrong mobile entered.", Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray outdata = response.getJSONArray("ForgPass_out");
                                // Index 3 of the reply array is taken as the e-mail address and
                                // split at its first "@" into at most two parts, so any later "@"
                                // stays in the domain part.
                                String[] arrOfStr = outdata.get(3).toString().split("@", 2);
                                // Characters 2 to 7 of the local part are masked; "abcdefghij"
                                // becomes "ab******ij", and the domain part is kept.
                                String email = maskString(arrOfStr[0], 2, 8, '*')+"@"+arrOfStr[1];
                                tvmsg.setText("Password is sent to");
                                tvmsg1.setText(email);
                                mProgress.dismiss();
                            }
                        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                            // A short reply or an e-mail without "@" shows no address.
                            mProgress.dismiss();
                            Toast.makeText(ForgotPassword.this,"Error in retriving data.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //On error
                mProgress.dismiss();
                error.printStackTrace();
                // Each Volley error type gets a message; an error of any other type only closes
                // the dialog and prints its trace.
                if (error instanceof NetworkError) {
                    Toast.makeText(ForgotPassword.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(ForgotPassword.this, "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(ForgotPassword.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(ForgotPassword.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(ForgotPassword.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ForgotPassword.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
        btnForgetPass.setEnabled(true);
    }

    /**
     * Replaces characters from start up to end, not including end, with maskChar. end is clamped
     * to the text length, so "abc" with start 2 and end 8 gives "ab*". Null or empty text gives
     * "".
     */
    private static String maskString(String strText, int start, int end, char maskChar)
    {
        if(strText == null || strText.equals(""))
            return "";
        if(start < 0)
            start = 0;
        if( end > strText.length() )
            end = strText.length();
        int maskLength = end - start;
        // Text shorter than the mask start is returned unchanged
        if(maskLength <= 0)
            return strText;
        StringBuilder sbMaskString = new StringBuilder(maskLength);
        for(int i = 0; i < maskLength; i++){
            sbMaskString.append(maskChar);
        }
        // Joins the unmasked head, the run of mask characters and whatever follows the masked
        // range.
        return strText.substring(0, start)+ sbMaskString.toString()+
                strText.substring(start + maskLength);
    }
}
