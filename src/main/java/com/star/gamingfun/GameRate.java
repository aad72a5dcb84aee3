/*
 * Shows the payout rate for each of seven bet types. onCreate reads the session values from the
 * start intent, binds one label per bet type, then calls getInfo. getInfo posts a rate request to
 * the server named by apiURL through the queue returned by MainActivity.requestQueue. The
 * asynchronous reply is walked in groups of three entries, and each recognised rate is written
 * into its label.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRate extends AppCompatActivity {

    private Context mContext;
    private Activity mActivity;
    String apiURL,mobNo,userId,userNm,role,stMarketNme,stWalletPoints,joinUnderId;
    /**
     * Collects the first entry of each triple from the last rate reply; it is cleared before every
     * refill so repeated replies do not pile up.
     */
    ArrayList<String> arrData = new ArrayList<>();
    ProgressDialog mProgress;
    TextView tvSingle,tvJodi,tvSinglePatti,tvDoublePatti,tvTriplePatti,tvHalfSangam,tvFullSangam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rate);

        mContext = this.getApplicationContext();
        mActivity = this;
        // getExtras() returns null when no extras were attached, so the starting screen must
        // supply a bundle; a missing key only leaves its field null. joinUnderId matters most
        // here, as it is the id sent in the rate request.
        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role = getIntent().getExtras().getString("role");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");
        stWalletPoints = getIntent().getExtras().getString("stWalletPoints");
        joinUnderId = getIntent().getExtras().getString("joinUnderId");

        tvSingle = findViewById(R.id.tvSingle);
        tvJodi = findViewById(R.id.tvJodi);
        tvSinglePatti = findViewById(R.id.tvSinglePatti);
        tvDoublePatti = findViewById(R.id.tvDoublePatti);
        tvTriplePatti = findViewById(R.id.tvTriplePatti);
        tvHalfSangam = findViewById(R.id.tvHalfSangam);
        tvFullSangam = findViewById(R.id.tvFullSangam);

        getInfo();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Builds and shows a modal wait dialog that neither back nor outside taps can dismiss, so
     * whoever shows it must dismiss it through mProgress.
     */
    private void initiateProgressDialog(){
        mProgress = new ProgressDialog(GameRate.this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    private void getInfo() {
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<>();
        json.put("Action", "get_game_rate_in");
        json.put("uId", joinUnderId);
        JSONObject param = new JSONObject(json);
        // The file name is appended directly, so apiURL must already end with a path separator.
        String Apiurl = apiURL+"Frin_set_rate.php";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply with no keys at all is reported to the user; a reply lacking
                    // get_game_rate_out throws JSONException, which is only logged.
                    if(response.length()==0){
                        Toast.makeText(GameRate.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                    }else {
                        JSONArray outdata = response.getJSONArray("get_game_rate_out");
                        arrData.clear();
                        // The array is flat, three entries per rate: a value kept in arrData, a
                        // bet-type name, then the rate. For example
                        // ["1","Single","95","2","Jodi","950"] sets Single to "Single - 10 : 95"
                        // and Jodi to "Jodi - 10 : 950". A length that is not a multiple of three
                        // makes get(i+1) or get(i+2) throw, and labels already set stay as they
                        // are.
                        for (int i = 0; i < outdata.length(); i = i + 3) {
                            arrData.add(outdata.get(i).toString());
                            // Names are matched exactly and case-sensitively; an unknown name is
                            // skipped, and a repeated one overwrites its label with the later
                            // rate.
                            if(outdata.get(i+1).toString().equals("Single")){
                                tvSingle.setText("Single - 10 : "+outdata.get(i+2).toString());
                            }else if(outdata.get(i+1).toString().equals("Jodi")){
                                tvJodi.setText("Jodi - 10 : "+outdata.get(i+2).toString());
                            }else if(outdata.get(i+1).toString().equals("Single Patti")){
                                tvSinglePatti.setText("Single Patti - 10 : "+outdata.get(i+2).toString());
                            }else if(outdata.get(i+1).toString().equals("Double Patti")){
                                tvDoublePatti.setText("Double Patti - 10 : "+outdata.get(i+2).toString());
                            }else if(outdata.get(i+1).toString().equals("Triple Patti")){
                                tvTriplePatti.setText("Triple Patti - 10 : "+outdata.get(i+2).toString());
                            }else if(outdata.get(i+1).toString().equals("Half Sangam")){
                                tvHalfSangam.setText("Half Sangam - 10 : "+outdata.get(i+2).toString());
                            }else if(outdata.get(i+1).toString().equals("Full Sangam")){
                                tvFullSangam.setText("Full Sangam - 10 : "+outdata.get(i+2).toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged, so the labels keep their layout text.
                error.printStackTrace();
            }
        });

        // A 10 s timeout is passed to the connection, and -1 retries means a failed
        // request is never repeated.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,-1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
}
