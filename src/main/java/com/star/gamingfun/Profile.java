/*
 * Loads and edits one user's profile: name, email, mobile number and four contact or payment
 * fields. onCreate reads the API base URL and user details from the intent extras and pre-fills
 * the name and the read-only mobile field. It then calls getInfo, which posts a select action to
 * EditProfi.php and overwrites the form with the server's values. saveClick validates the form
 * and, only when it passes, shows the progress dialog before saveData posts an update action to
 * the same endpoint. saveData's callbacks dismiss that dialog, so saveData must not run without
 * initiateProgressDialog first, and a successful save calls getInfo again to reload the form.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {
    private Context mContext;
    private Activity mActivity;
    ProgressDialog mProgress;
    /**
     * Values copied from the launching intent; apiURL is the base that endpoint file names are
     * appended to, and UserId is sent as usid in both requests.
     */
    String apiURL,Mobno,UserId,UserNm, Role,StMarketNme,StWalletPoints;
    TextInputEditText etName, etEmailId, etMobileNo, etWhatsapp, etPhonePe, etGooglePay, etPaytm;
    /**
     * Field texts captured by valiData and then sent by saveData, so valiData must run first;
     * stMob is only checked for emptiness and is never sent.
     */
    String stName,stEmail,stMob, stWhatsapp, stPhonePe, stGPay, stPaytm;
    /**
     * Raw values from the last select response, cleared and refilled on each successful getInfo.
     */
    ArrayList <String> arrData = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mContext = getApplicationContext();
        mActivity = Profile.this;
        // getExtras() is dereferenced directly, so the activity expects to be started with an
        // extras bundle holding these keys.
        apiURL = getIntent().getExtras().getString("apiURL");
        Mobno = getIntent().getExtras().getString("mobNo");
        UserId = getIntent().getExtras().getString("userId");
        UserNm = getIntent().getExtras().getString("userNm");
        Role = getIntent().getExtras().getString("role");
        StMarketNme = getIntent().getExtras().getString("stMarketNme");
        StWalletPoints = getIntent().getExtras().getString("stWalletPoints");

        etName = (TextInputEditText)findViewById(R.id.etName);
        etName.setText(UserNm);
        etEmailId = (TextInputEditText)findViewById(R.id.etEmailId);
        etMobileNo = (TextInputEditText)findViewById(R.id.etMobileNo);
        // The mobile number is display-only here, and the update request does not include it, so
        // this screen cannot change it.
        etMobileNo.setEnabled(false);
        etMobileNo.setText(Mobno);
        etWhatsapp = (TextInputEditText)findViewById(R.id.etWhatsapp);
        etPhonePe = (TextInputEditText)findViewById(R.id.etPhonePe);
        etGooglePay = (TextInputEditText)findViewById(R.id.etGooglePay);
        etPaytm = (TextInputEditText)findViewById(R.id.etPaytm);
        // The load is asynchronous, so the form shows the intent values until the response
        // arrives.
        getInfo();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Creates a fresh modal dialog on each call and keeps it in mProgress, which saveData's
     * callbacks later dismiss; back presses and outside touches cannot close it.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }
    /**
     * Posts {Action: sel_mem_in, usid} as JSON and fills the form from the sel_mem_out array in
     * the reply. No progress dialog is shown, so the form stays editable while loading.
     */
    private void getInfo() {
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "sel_mem_in");
        json.put("usid", UserId);
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "EditProfi.php";
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                Apiurl,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply with no keys at all is treated as a failed lookup, and the
                            // form keeps its current text.
                            if (response.length() == 0) {
                                Toast.makeText(Profile.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray outdata = response.getJSONArray("sel_mem_out");
                                arrData.clear();
                                for (int i = 0; i < outdata.length(); i++) {
                                    arrData.add(outdata.get(i).toString());
                                }
                                // Values are positional: 0 etMobileNo, 1 etName, 2 etEmailId, 3
                                // etWhatsapp, 4 etGooglePay, 5 etPaytm, 6 etPhonePe. With a short
                                // array, get throws JSONException at the first missing index in
                                // the order the fields are set below, and the catch only logs it,
                                // so the fields after that point keep their previous text.
                                if (arrData.size() > 0) {
                                    etName.setText(outdata.get(1).toString());
                                    etMobileNo.setText(outdata.get(0).toString());
                                    etEmailId.setText(outdata.get(2).toString());
                                    etPhonePe.setText(outdata.get(6).toString());
                                    etGooglePay.setText(outdata.get(4).toString());
                                    etPaytm.setText(outdata.get(5).toString());
                                    etWhatsapp.setText(outdata.get(3).toString());
                                }
                            }
                        } catch( JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure shows the same message as an empty reply and
                        // leaves the form unchanged.
                        Toast.makeText(Profile.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                }
        );
        // Sets a 10-second timeout, and the retry limit of -1 makes Volley give up after the first
        // attempt instead of resending.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Takes a View, the signature Android uses for click handlers. The dialog is created only
     * after validation passes, and saveData relies on it existing.
     */
    public void saveClick(View v) {
        if(valiData()) {
            initiateProgressDialog();
            saveData();
        }
    }
    /**
     * Reads all seven fields into the st* strings, then checks only that name and mobile are
     * non-empty. It stops at the first failure, so a single field gets focus and an error; email
     * and the contact and payment fields may be blank.
     */
    private boolean valiData() {
        boolean res = true;
        stName = ((TextInputEditText) findViewById(R.id.etName)).getText().toString();
        stEmail = ((TextInputEditText) findViewById(R.id.etEmailId)).getText().toString();
        stMob = ((TextInputEditText) findViewById(R.id.etMobileNo)).getText().toString();
        stWhatsapp = ((TextInputEditText) findViewById(R.id.etWhatsapp)).getText().toString();
        stPhonePe = ((TextInputEditText) findViewById(R.id.etPhonePe)).getText().toString();
        stGPay = ((TextInputEditText) findViewById(R.id.etGooglePay)).getText().toString();
        stPaytm = ((TextInputEditText) findViewById(R.id.etPaytm)).getText().toString();
        if (stName.length() == 0) {
            etName.requestFocus();
            etName.setError("Please Enter Name");
            res = false;
        } else if (stMob.length() == 0) {
            etMobileNo.requestFocus();
            etMobileNo.setError("Please Enter Mobile No");
            res = false;
        }
        return res;
    }
    /**
     * Posts the captured texts as upd_mem_in under the keys the server expects, and reads the
     * server's answer from upd_mem_out.
     */
    private void saveData() {
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "upd_mem_in");
        json.put("usid", UserId);
        json.put("name", stName);
        json.put("email", stEmail);
        json.put("whats_app", stWhatsapp);
        json.put("googlepay", stGPay);
        json.put("paytm", stPaytm);
        json.put("phonepe", stPhonePe);
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "EditProfi.php";
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                Apiurl,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so it closes on every response
                        // path, including a JSONException.
                        mProgress.dismiss();
                        try {
                            if (response.length() == 0) {
                                Toast.makeText(Profile.this, "Error in saving data.", Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray outdata = response.getJSONArray("upd_mem_out");
                                // Only the exact lowercase string ok counts as success; any other
                                // value just closes the dialog. On success, getInfo reloads the
                                // form with what the server stored.
                                if (outdata.get(0).toString().equals("ok")) {
                                    getInfo();
                                    Toast.makeText(Profile.this, "Data Saved.", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch( JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure closes the dialog without a message, and the typed values stay
                        // in the form for another try.
                        mProgress.dismiss();
                        error.printStackTrace();
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
}
