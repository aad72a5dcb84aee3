/*
 * Shows the logged-in user's name, mobile number and wallet points, starting from the intent
 * extras. It fetches the wallet balance again on every onResume, so returning from another screen
 * shows the current value. Each click handler forwards the same session extras to the screen it
 * opens, keeping the user ID and API base available there. Logout clears the shared preferences
 * file and closes the task's activities.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends AppCompatActivity {
    ProgressDialog mProgress;
    TextView tvName, tvMobNo, tvPointsNo;
    /**
     * These hold the session values received from the starting intent and forwarded to every
     * screen this menu opens.
     */
    String stWalletPoints, mobNo, userId, userNm, apiURL, role,stMarketNme, joinUnderId;
    private Context mContext;
    private Activity mActivity;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        mContext=getApplicationContext();
        mActivity=Menu.this;
        // Opens the same preferences file as MainActivity, so logOutClick clears the session that
        // the login screen saved.
        sharedpreferences=getSharedPreferences(MainActivity.mypreference, Context.MODE_PRIVATE);
        // Assumes the starting intent carries extras. Without them getExtras() returns null and
        // this line throws.
        apiURL=getIntent().getExtras().getString("apiURL");
        mobNo=getIntent().getExtras().getString("mobNo");
        userId=getIntent().getExtras().getString("userId");
        userNm=getIntent().getExtras().getString("userNm");
        role=getIntent().getExtras().getString("role");
        stMarketNme=getIntent().getExtras().getString("stMarketNme");
        stWalletPoints=getIntent().getExtras().getString("stWalletPoints");
        joinUnderId=getIntent().getExtras().getString("joinUnderId");

        tvName=(TextView)findViewById(R.id.tvName);
        tvMobNo=(TextView)findViewById(R.id.tvMobNo);
        tvPointsNo=(TextView)findViewById(R.id.tvPointsNo);
        // Shows the points passed in until getPointsInWallet replaces them.
        tvPointsNo.setText(stWalletPoints);
        tvName.setText(userNm);
        tvMobNo.setText(mobNo);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, including the first one after onCreate, so a balance changed
        // on another screen is shown when the user comes back.
        getPointsInWallet();
    }

    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Posts the user ID to the balance endpoint and reads the "get_wbal_out" array. Every element
     * is written to the field and the view in turn, so the last one is what remains, for example
     * ["250"] gives "250". An empty reply shows a toast and leaves the old value.
     */
    private void getPointsInWallet() {
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "GetWBalance.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.length() == 0) {
                        Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("get_wbal_out");
                        for (int i = 0; i < outdata.length(); i++) {
                            // Updating the field as well as the view means later click handlers
                            // forward the refreshed balance, not the one from the intent.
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
                Toast.makeText(Menu.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Opens the target screen without finishing this one, so back returns here and onResume
     * reloads the balance.
     */
    public void editProfileClick(View v){
        Intent profile=new Intent(mContext, Profile.class);
        profile.putExtra("mobNo", mobNo);
        profile.putExtra("userNm", userNm);
        profile.putExtra("userId", userId);
        profile.putExtra("apiURL", apiURL);
        profile.putExtra("role", role);
        profile.putExtra("stMarketNme",stMarketNme);
        profile.putExtra("stWalletPoints",stWalletPoints);
        profile.putExtra("joinUnderId",joinUnderId);
        startActivity(profile);
    }

    public void todaysBetClick(View v){
        Intent todaysBet=new Intent(mContext, TodaysBet.class);
        todaysBet.putExtra("mobNo", mobNo);
        todaysBet.putExtra("userNm", userNm);
        todaysBet.putExtra("userId", userId);
        todaysBet.putExtra("apiURL", apiURL);
        todaysBet.putExtra("role", role);
        todaysBet.putExtra("stMarketNme",stMarketNme);
        todaysBet.putExtra("stWalletPoints",stWalletPoints);
        startActivity(todaysBet);
    }

    public void accStmtClick(View v){
        Intent accStmt=new Intent(mContext, AccountStatement.class);
        accStmt.putExtra("mobNo", mobNo);
        accStmt.putExtra("userNm", userNm);
        accStmt.putExtra("userId", userId);
        accStmt.putExtra("apiURL", apiURL);
        accStmt.putExtra("role", role);
        accStmt.putExtra("stMarketNme",stMarketNme);
        accStmt.putExtra("stWalletPoints",stWalletPoints);
        accStmt.putExtra("joinUnderId",joinUnderId);
        startActivity(accStmt);
    }

    public void redeemClick(View v){
        Intent Redeem=new Intent(mContext, RedeemFromWallet.class);
        Redeem.putExtra("mobNo", mobNo);
        Redeem.putExtra("userNm", userNm);
        Redeem.putExtra("userId", userId);
        Redeem.putExtra("apiURL", apiURL);
        Redeem.putExtra("role", role);
        Redeem.putExtra("stMarketNme",stMarketNme);
        Redeem.putExtra("stWalletPoints",stWalletPoints);
        Redeem.putExtra("joinUnderId",joinUnderId);
        startActivity(Redeem);
    }

    public void howToPlayClick(View v){
        Intent howToPlay=new Intent(mContext, HowToPlay.class);
        howToPlay.putExtra("mobNo", mobNo);
        howToPlay.putExtra("userNm", userNm);
        howToPlay.putExtra("userId", userId);
        howToPlay.putExtra("apiURL", apiURL);
        howToPlay.putExtra("role", role);
        howToPlay.putExtra("stMarketNme",stMarketNme);
        howToPlay.putExtra("stWalletPoints",stWalletPoints);
        howToPlay.putExtra("joinUnderId",joinUnderId);
        startActivity(howToPlay);
    }

    public void gameRateClick(View v){
        Intent gameRate=new Intent(mContext, GameRate.class);
        gameRate.putExtra("mobNo", mobNo);
        gameRate.putExtra("userNm", userNm);
        gameRate.putExtra("userId", userId);
        gameRate.putExtra("apiURL", apiURL);
        gameRate.putExtra("role", role);
        gameRate.putExtra("stMarketNme",stMarketNme);
        gameRate.putExtra("stWalletPoints",stWalletPoints);
        gameRate.putExtra("joinUnderId",joinUnderId);
        startActivity(gameRate);
    }

    /**
     * Clearing the file removes saveLogin, so the next launch of MainActivity asks for a password
     * instead of logging in automatically. Only loginStatus is written back, as "LoggedOut".
     */
    public void logOutClick(View v){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.putString("loginStatus","LoggedOut");
        editor.commit();
        finish();
        // finishAffinity also closes the activities below this one in the task, so back cannot
        // reopen a logged-in screen.
        finishAffinity();
    }
}
