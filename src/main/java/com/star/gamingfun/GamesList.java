/*
 * Lets a user pick a bet type for one market and forwards the session to that bet type's screen.
 * onCreate fills the header from the start intent and shows the open-game section, the close-game
 * section or both, according to openGames. Each onResume, including the first one after onCreate,
 * refreshes the wallet balance from the server into stWalletPoints, so screens launched afterwards
 * receive the latest value. The click handlers differ only in their target activity: each passes
 * the same eleven extras and leaves this screen on the back stack, so coming back triggers another
 * refresh.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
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

public class GamesList extends AppCompatActivity {

    private Context mContext;
    private Activity mActivity;
    /**
     * Session values copied from the start intent; only stWalletPoints is later overwritten, by
     * each balance reply.
     */
    String apiURL,mobNo,role,stMarketNme,stWalletPoints,userId,userNm,stMarketNo,openTime,closeTime,stActivity,openGames,joinUnderId;
    ProgressDialog mProgress;
    SimpleDateFormat dateFormat;
    TextView tvMarketName,tvDate,tvPointsNo,tvCloseGameHead;
    LinearLayout llOpenGames,llCloseGames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_list);
        mContext = this.getApplicationContext();
        mActivity = this;
        // getExtras() returns null when the intent has no extras, so the starter must attach a
        // bundle; openGames must also be non-null because it is compared with equals below.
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
        stActivity = getIntent().getExtras().getString("activity");
        joinUnderId = getIntent().getExtras().getString("joinUnderId");

        // Locale.US keeps the abbreviated month name in English whatever the device language.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        tvMarketName = findViewById(R.id.tvMarketName);
        tvCloseGameHead = findViewById(R.id.tvCloseGameHead);
        tvPointsNo = findViewById(R.id.tvPointsNo);
        // Shows the raw passed-in balance until the first balance reply replaces it with the
        // prefixed text.
        tvPointsNo.setText(stWalletPoints);
        tvDate = findViewById(R.id.tvDate);
        tvDate.setText(dateFormat.format(new Date()));
        // TYPE_NULL requests no input method, so no keyboard opens for the date if the view is
        // editable.
        tvDate.setInputType(InputType.TYPE_NULL);
        tvMarketName.setText(stMarketNme);
        tvCloseGameHead.setText(stMarketNme);
        llOpenGames = findViewById(R.id.llOpenGames);
        llCloseGames = findViewById(R.id.llCloseGames);

        // Only "close" and "open" change visibility; any other value leaves both sections as the
        // layout declares them.
        if(openGames.equals("close")){
            llOpenGames.setVisibility(View.GONE);
            llCloseGames.setVisibility(View.VISIBLE);
        }else if(openGames.equals("open")){
            llOpenGames.setVisibility(View.VISIBLE);
            llCloseGames.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back rebuilds the market list instead of popping it, then finishes so this screen leaves
        // the back stack. It forwards joinUnderId, which the game screens below never receive, but
        // not stMarketNo, openTime, closeTime or openGames.
        Intent intent = new Intent(mContext, MarketList.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("activity",stActivity);
        intent.putExtra("joinUnderId",joinUnderId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshing here rather than in onCreate means that returning from any game screen
        // re-reads the balance.
        getPointsInWallet();
    }

    private void getPointsInWallet() {
        // Every call, including every resume, uses the app's one request queue.
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);
        JSONObject param = new JSONObject(json);
        // The endpoint name is appended directly, so apiURL must already end with a separator.
        String Apiurl = apiURL+"GetWBalance.php";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply with no keys shows a toast; a reply without get_wbal_out throws
                    // JSONException, which is only logged and leaves the label unchanged.
                    if(response.length()==0){
                        Toast.makeText(GamesList.this, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    }else {
                        JSONArray outdata = response.getJSONArray("get_wbal_out");
                        // Each element overwrites the balance, so the last one wins: ["250"] sets
                        // stWalletPoints to "250" and the label to "Points Remaining : 250". An
                        // empty array leaves both untouched.
                        for (int i = 0; i < outdata.length(); i++) {
                            stWalletPoints = outdata.get(i).toString();
                            tvPointsNo.setText("Points Remaining : "+stWalletPoints);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the label keeps its previous text and stWalletPoints
                // its previous value.
                error.printStackTrace();
            }
        });

        // A 10 s timeout, and -1 retries means a failure is never retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,-1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The public (View) signature is the form Android's android:onClick attribute requires. It
     * starts OpenSingleAnkh without finishing this activity, so back returns here and onResume
     * refreshes the balance; the stWalletPoints passed is whatever the last balance reply stored.
     */
    public void openSingleClick(View v) {
        Intent intent = new Intent(mContext, OpenSingleAnkh.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    /**
     * Same extras as openSingleClick, but the target is JodiNumberButtons, and none of the
     * close-side handlers in this class leads there.
     */
    public void openDoubleClick(View v){
        Intent intent = new Intent(mContext, JodiNumberButtons.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    /**
     * Same extras and back-stack behaviour as openSingleClick, targeting OpenSinglePatti.
     */
    public void openSinglePattiClick(View v){
        Intent intent = new Intent(mContext, OpenSinglePatti.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    /**
     * Same extras and back-stack behaviour, targeting OpenDoublePatti.
     */
    public void openDoublePattiClick(View v){
        Intent intent = new Intent(mContext, OpenDoublePatti.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    /**
     * Same extras and back-stack behaviour, targeting OpenTriplePatti.
     */
    public void openTriplePattiClick(View v){
        Intent intent = new Intent(mContext, OpenTriplePatti.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    /**
     * Half sangam starts at OpenHalfSangamOpenSingle; openTime and closeTime travel with it as
     * with every handler.
     */
    public void openHalfSangamClick(View v){
        Intent intent = new Intent(mContext, OpenHalfSangamOpenSingle.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    /**
     * Full sangam has only this open-side entry; the four close-side handlers below cover single
     * and the three patti types.
     */
    public void openFullSangamClick(View v){
        Intent intent = new Intent(mContext, OpenFullSangam.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    /**
     * Close-side handlers send exactly the same extras as the open ones; only the target class
     * tells the two sides apart, so the started screen alone decides which side a bet belongs to.
     */
    public void closeSingleClick(View v) {
        Intent intent = new Intent(mContext, CloseSingleAnkh.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    public void closeSinglePattiClick(View v){
        Intent intent = new Intent(mContext, CloseSinglePatti.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    public void closeDoublePattiClick(View v){
        Intent intent = new Intent(mContext, CloseDoublePatti.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }

    /**
     * Last of the four close-side handlers; adding a bet type means copying the same eleven
     * putExtra calls and keeping the key strings exactly as written here.
     */
    public void closeTriplePattiClick(View v){
        Intent intent = new Intent(mContext, CloseTriplePatti.class);
        intent.putExtra("mobNo",mobNo);
        intent.putExtra("userNm",userNm);
        intent.putExtra("userId",userId);
        intent.putExtra("apiURL",apiURL);
        intent.putExtra("role",role);
        intent.putExtra("stMarketNo",stMarketNo);
        intent.putExtra("stMarketNme",stMarketNme);
        intent.putExtra("stWalletPoints",stWalletPoints);
        intent.putExtra("openTime",openTime);
        intent.putExtra("closeTime",closeTime);
        intent.putExtra("activity",stActivity);
        startActivity(intent);
    }
}
