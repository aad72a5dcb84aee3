/*
 * Starts a background request for the admin's payment ids as soon as the screen is created, keeps
 * the three ids in fields once the reply lands, and routes each button to the next screen. The
 * market buttons open MarketList with a category tag. The pay buttons open UPIid with the app's
 * name and whatever its id field holds at the moment of the tap, so those ids are only set after
 * the reply. Both paths copy this screen's incoming extras onto the new Intent, which is how
 * apiURL, joinUnderId and the user's details travel on.
 */
package com.star.gamingfun;

import android.content.Context;
import android.content.Intent;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First screen after login. Day, Night and International open MarketList for that category; GPay,
 * Paytm and PhonePe open UPIid with the admin's UPI id for that app. Every extra this screen
 * receives is handed on to the screen it starts.
 */
public class SelectMarket extends AppCompatActivity {
    /**
     * apiURL is the base to which endpoint file names are appended; the three UPI fields stay null
     * until getAdminUPIIds gets a non-empty reply.
     */
    String apiURL, joinUnderId, stGPay, stPaytm, stPhonePe;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_market);
        mContext = getApplicationContext();

        // Both extras are read before the request below, which needs them for its URL and its usid
        // parameter.
        apiURL = getIntent().getExtras().getString("apiURL");
        joinUnderId = getIntent().getExtras().getString("joinUnderId");
        getAdminUPIIds();
    }

    /**
     * Reads the admin's profile (the member under joinUnderId); fields 4, 5 and 6 are the Google
     * Pay, Paytm and PhonePe ids, as in Profile.
     */
    private void getAdminUPIIds() {
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "sel_mem_in");
        json.put("usid", joinUnderId);
        JSONObject param = new JSONObject(json);

        String Apiurl = apiURL + "EditProfi.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An empty reply object only shows a toast and leaves the three ids null.
                    if (response.length() == 0) {
                        Toast.makeText(mContext, "Error in retriving Admin details.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("sel_mem_out");
                        // Indices 4 to 6 of the member row; a shorter array throws JSONException,
                        // which is only printed, and the ids keep their earlier values.
                        stGPay = outdata.get(4).toString();
                        stPaytm = outdata.get(5).toString();
                        stPhonePe = outdata.get(6).toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // A 10-second timeout; with a retry count of -1 Volley makes no retry, so a timed-out
        // request goes straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    public void dayClick(View v) {
        openMarketList("Day");
    }

    public void nightClick(View v) {
        openMarketList("Night");
    }

    public void internationalClick(View v) {
        openMarketList("International");
    }

    public void gPayClick(View v) {
        openUPIid("GPay", stGPay);
    }

    public void paytmClick(View v) {
        openUPIid("Paytm", stPaytm);
    }

    public void phonePeClick(View v) {
        openUPIid("PhonePe", stPhonePe);
    }

    /**
     * The incoming extras are copied first and the category tag is added on top; this screen is
     * not finished here, unlike on the UPI path.
     */
    private void openMarketList(String activity) {
        Intent intent = new Intent(mContext, MarketList.class);
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("activity", activity);
        startActivity(intent);
    }

    /**
     * UPIid's Back starts this screen again, so this one finishes.
     */
    private void openUPIid(String upiName, String upiId) {
        Intent intent = new Intent(mContext, UPIid.class);
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("UPIName", upiName);
        intent.putExtra("UPIID", upiId);
        startActivity(intent);
        finish();
    }
}
