/*
 * Lets a user pick several numbers, each shown as a button, at one shared stake and submit them as
 * one bet. Each button's tag holds its state, Orange for unselected and Green for selected, and
 * arrSelJodi holds the texts of the selected buttons in the order they were picked. btnSelect
 * toggles a button and calls getTotal, which multiplies the stake by the number of picks and
 * checks the result against the wallet. submitClick repeats that check, joins the picks with
 * slashes and posts them with the stake.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class JodiNumberButtons extends AppCompatActivity {
    private Activity mActivity;
    private Context mContext;
    /**
     * Holds the text of each selected button in pick order; remove(String) drops the first equal
     * entry when a button is unselected.
     */
    ArrayList<String> arrSelJodi = new ArrayList<>();
    ArrayList<String> arrJodi    = new ArrayList<>();
    TextInputEditText etPoints,etWallBal,etTotal;
    /**
     * stWalletPoints comes only from the intent here and must be numeric, because getTotal parses
     * it.
     */
    String userId,userNm,role,mobNo,stMarketNme,stWalletPoints,apiURL,stSelectedJodi = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi_number_buttons);
        mContext = this.getApplicationContext();
        mActivity = this;

        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role = getIntent().getExtras().getString("role");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");
        stWalletPoints = getIntent().getExtras().getString("stWalletPoints");

        etPoints = findViewById(R.id.etPoints);
        etWallBal = findViewById(R.id.etWallBal);
        etWallBal.setText(stWalletPoints);

        etTotal = findViewById(R.id.etTotal);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * A stake must be entered before any button toggles, because getTotal parses it.
     */
    public void btnSelect(View v){
        if(etPoints.getText().toString().length()==0){
            Toast.makeText(this,"Please Enter Points",Toast.LENGTH_LONG).show();
            etPoints.requestFocus();
            return;
        }

        Button btn = findViewById(v.getId());
        // Selecting works optimistically: the button turns green and is added, then rolled back if
        // the new total exceeds the wallet. Example with a stake of 10 and a wallet of 25: the
        // first two picks show 10.0 and 20.0, while a third would give 30 and is undone, leaving
        // 20.0 shown.
        if(btn.getTag().equals("Orange")){
            btn.setBackgroundColor(getResources().getColor(R.color.open_time));
            btn.setTag("Green");
            arrSelJodi.add(btn.getText().toString());
            if(!getTotal()){
                btn.setBackgroundColor(getResources().getColor(R.color.number_button));
                btn.setTag("Orange");
                arrSelJodi.remove(btn.getText().toString());
            }
        }else if(btn.getTag().equals("Green")){
            btn.setBackgroundColor(getResources().getColor(R.color.number_button));
            btn.setTag("Orange");
            arrSelJodi.remove(btn.getText().toString());
            getTotal();
        }
    }

    /**
     * The total is the number of picks times the stake, so 4 picks at 25 give 100.0, and with no
     * picks it is 0.0, which passes. On failure etTotal keeps its previous text.
     */
    private boolean getTotal(){
        double wallBal = Double.parseDouble(stWalletPoints);
        double point = Double.parseDouble(etPoints.getText().toString());
        int selBtn = arrSelJodi.size();
        double totAmt = selBtn * point;
        if(wallBal >= totAmt){
            etTotal.setText(String.valueOf(totAmt));
            return true;
        }else{
            Toast.makeText(this,"You cannot place bet as Wallet Balance is less than Total.",Toast.LENGTH_LONG).show();
            return false;
        }
    }
    public void submitClick(View v){
        // The points may have changed since the last pick, so the total is checked again here.
        if(etPoints.getText().toString().length()==0){
            Toast.makeText(this,"Please Enter Points",Toast.LENGTH_LONG).show();
            etPoints.requestFocus();
            return;
        }
        if(!getTotal()){
            return;
        }
        // Writes each pick followed by a slash and keeps the final slash, so picks 12 and 45 give
        // 12/45/.
        stSelectedJodi = "";
        for(int i=0;i<arrSelJodi.size();i++){
            stSelectedJodi = stSelectedJodi+arrSelJodi.get(i).toString()+"/";
        }

        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<String, String>();
        json.put("Action", "play_final_new_in");
        json.put("uId",userId);
        json.put("mar_srn",stMarketNme);
        json.put("game_nam","Double Jodi");
        json.put("open_close","open");
        json.put("num_point",stSelectedJodi);//num point
        json.put("point_put",etPoints.getText().toString());

        JSONObject param = new JSONObject(json);
        String Apiurl = this.apiURL + "EditProfile.php";
        // Success is any element of play_temp_out equal to Ok. finish() then makes isFinishing
        // true, which skips the error toast.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.length()==0){
                        Toast.makeText(JodiNumberButtons.this,"Error in retriving data.", Toast.LENGTH_LONG).show();
                    }else{
                        JSONArray outdata = response.getJSONArray("play_temp_out");
                        for(int i=0;i<outdata.length();i++){
                            if(outdata.get(i).equals("Ok")){
                                finish();
                            }
                        }
                        if(!isFinishing()){
                            Toast.makeText(JodiNumberButtons.this,"Error in placing bet.", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(JodiNumberButtons.this,"Error in placing bet.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(JodiNumberButtons.this,"Error in placing bet.", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        });
        // A 10-second timeout and a retry count of -1 mean the request is sent once and fails on
        // timeout with no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    public void cancelClick(View v){
        finish();
    }
}
