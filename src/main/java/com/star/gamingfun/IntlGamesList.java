/*
 * Shows one market's name, today's date and the user's wallet points, using session values handed
 * in as intent extras. Each time the screen resumes, it posts a balance request to the server and
 * rewrites the points label from the reply. Three click handlers open the left-digit, jodi and
 * right-digit screens, forwarding the same session extras and the latest balance held in
 * stWalletPoints.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntlGamesList extends AppCompatActivity {

    /**
     * Copied from the launching intent in onCreate and passed on unchanged by the click handlers,
     * except stWalletPoints, which each successful balance reply overwrites.
     */
    String mobNo,userNm,userId,apiURL,role,stMarketNo,stMarketNme;
    String stWalletPoints,openGames,openTime,closeTime;
    ProgressDialog mProgress;
    private Context mContext;
    private Activity mActivity;

    TextView tvMarketName,tvPointsNo;
    SimpleDateFormat dateFormat;
    TextView tvDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intl_games_list);

        mContext = getApplicationContext();
        mActivity = IntlGamesList.this;

        // Every read assumes the launching intent carries extras; with none, getExtras() returns
        // null and onCreate throws a NullPointerException.
        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role = getIntent().getExtras().getString("role");
        stMarketNo = getIntent().getExtras().getString("stMarketNo");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");

        stWalletPoints = getIntent().getExtras().getString("stWalletPoints");
        openGames = getIntent().getExtras().getString("openGames");
        openTime = getIntent().getExtras().getString("openTime");
        closeTime = getIntent().getExtras().getString("closeTime");

        // Locale.US keeps the month a three-letter English abbreviation whatever the device
        // language.
        dateFormat=new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        tvMarketName = (TextView)findViewById(R.id.tvMarketName);
        tvPointsNo = (TextView)findViewById(R.id.tvPointsNo);
        // Shows the raw passed-in balance until the first server reply replaces it with the
        // prefixed "Points Remaining : " form.
        tvPointsNo.setText(stWalletPoints);

        tvDate = (TextView)findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // TYPE_NULL keeps the date view from bringing up a soft keyboard.
        tvDate.setInputType(InputType.TYPE_NULL);

        tvMarketName.setText(stMarketNme);
    }

    @Override
    public void onBackPressed() {
        // Only closes this screen; returning to the previous activity follows from finishing.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running the request here rather than in onCreate refreshes the label on every return to
        // the foreground, including after a screen opened by a click handler closes.
        getPointsInWallet();
    }

    //Get points in wallet
    private void getPointsInWallet()
    {
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);

        //Build the request body
        JSONObject param = new JSONObject(json);

        // apiURL is joined without a separator, so it must already end with one.
        String Apiurl = apiURL + "GetWBalance.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // An empty JSON object counts as no balance; a non-empty reply without
                    // "get_wbal_out" throws a JSONException, is caught below and leaves the label
                    // as it was.
                    if(response.length() == 0)
                    {
                        Toast.makeText(IntlGamesList.this, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        JSONArray outdata = response.getJSONArray("get_wbal_out");
                        // Each element overwrites the balance, so the last one wins: a reply array
                        // of ["120"] sets the label to "Points Remaining : 120", and an empty
                        // array changes nothing.
                        for (int i = 0; i < outdata.length(); i++)
                        {
                            stWalletPoints = outdata.get(i).toString();
                            tvPointsNo.setText("Points Remaining : " + stWalletPoints);
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged; the label and stWalletPoints keep
                // their previous values.
                error.printStackTrace();
            }
        });

        // A 10 s timeout and a retry count of -1 mean the balance request is sent once and never
        // retried; any failure goes straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Forwards whatever stWalletPoints holds at click time, so a click made before the balance
     * reply arrives passes the value from the launching intent.
     */
    public void leftDigitClick(View v)
    {
        Intent intent = new Intent(mContext, IntlLeftDigit.class);
        intent.putExtra("mobNo", mobNo);
        intent.putExtra("userNm", userNm);
        intent.putExtra("userId", userId);
        intent.putExtra("apiURL", apiURL);
        intent.putExtra("role", role);
        intent.putExtra("stMarketNo", stMarketNo);
        intent.putExtra("stMarketNme", stMarketNme);
        intent.putExtra("stWalletPoints", stWalletPoints);
        intent.putExtra("openTime", openTime);
        intent.putExtra("closeTime", closeTime);
        startActivity(intent);
    }

    /**
     * Same extras as leftDigitClick, but opens the jodi screen.
     */
    public void jodiDigitClick(View v)
    {
        Intent intent = new Intent(mContext, JodiNumberButtons.class);
        intent.putExtra("mobNo", mobNo);
        intent.putExtra("userNm", userNm);
        intent.putExtra("userId", userId);
        intent.putExtra("apiURL", apiURL);
        intent.putExtra("role", role);
        intent.putExtra("stMarketNo", stMarketNo);
        intent.putExtra("stMarketNme", stMarketNme);
        intent.putExtra("stWalletPoints", stWalletPoints);
        intent.putExtra("openTime", openTime);
        intent.putExtra("closeTime", closeTime);
        startActivity(intent);
    }

    /**
     * Same extras as leftDigitClick, but opens the right-digit screen.
     */
    public void rightDigitClick(View v)
    {
        Intent intent = new Intent(mContext, IntlRightDigit.class);
        intent.putExtra("mobNo", mobNo);
        intent.putExtra("userNm", userNm);
        intent.putExtra("userId", userId);
        intent.putExtra("apiURL", apiURL);
        intent.putExtra("role", role);
        intent.putExtra("stMarketNo", stMarketNo);
        intent.putExtra("stMarketNme", stMarketNme);
        intent.putExtra("stWalletPoints", stWalletPoints);
        intent.putExtra("openTime", openTime);
        intent.putExtra("closeTime", closeTime);
        startActivity(intent);
    }
}
