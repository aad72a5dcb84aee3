/*
 * Fetches the current user's bets for today from the server and draws one card per market group
 * into a vertical list. onCreate reads the session values from the launching intent, shows a
 * blocking progress dialog and starts getBetList. The Volley callback dismisses the dialog, splits
 * the flat reply array into groups and hands each group to displayBets, which builds the card
 * views in code and appends them to llBetList. arrBetPoint is a shared scratch list that is
 * cleared and refilled for each group. This works because displayBets reads it synchronously
 * before the next group overwrites it. refreshClick clears the list and repeats the request.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysBet extends AppCompatActivity {

    /**
     * Session values copied from the intent extras in onCreate; within this class only apiURL and
     * userId feed the request.
     */
    String apiURL, mobNo, userId,userNm, role, stMarketNme, stWalletPoints;
    LinearLayout llBetList;
    ProgressDialog mProgress;
    /**
     * Scratch buffer for one group's bet rows, four strings per row in the order bet, points,
     * status, win amount; it is reused across groups and across refreshes.
     */
    ArrayList<String> arrBetPoint=new ArrayList<String>();
    ArrayList<String> arrData=new ArrayList<String>();
    ArrayList<ArrayList<String>> listOfLists = new ArrayList<ArrayList<String>>();
    private Context mContext;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_bet);

        mContext = getApplicationContext();
        mActivity = TodaysBet.this;
        // Every extra is read unconditionally, so the launching screen must supply an extras
        // bundle; apiURL is later joined directly with the endpoint file name.
        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId=getIntent().getExtras().getString("userId");
        userNm=getIntent().getExtras().getString("userNm");
        role=getIntent().getExtras().getString("role");
        stMarketNme=getIntent().getExtras().getString("stMarketNme");
        stWalletPoints=getIntent().getExtras().getString("stWalletPoints");

        llBetList = (LinearLayout) findViewById(R.id.llBetList);
        // The dialog is shown before the request is queued, so it is already visible when either
        // callback dismisses it.
        initiateProgressDialog();
        getBetList();
    }

    /**
     * Back only finishes this activity, returning to whatever screen started it.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Creates and immediately shows a modal dialog the user cannot dismiss; only the request
     * callbacks close it.
     */
    private void initiateProgressDialog(){
        mProgress = new ProgressDialog(TodaysBet.this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);//disable dismiss by back button
        mProgress.setCanceledOnTouchOutside(false);//disable dismiss by tapping outside of the dialog
        mProgress.show();
    }

    /**
     * Removes all existing cards first, because displayBets only appends and each refresh would
     * otherwise duplicate the list; the progress dialog is not shown again for this reload.
     */
    public void refreshClick(View v){
        llBetList.removeAllViews();
        getBetList();
    }


    /**
     * Posts the action name and the user id as a JSON body to GameOn.php; Volley delivers the
     * reply to the listeners on the main thread, where views may be built.
     */
    private void getBetList(){
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        Map<String, String> json = new HashMap<>();
        json.put("Action", "game_on_in");
        json.put("uid", userId);
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL+"GameOn.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so a parse failure still leaves the screen usable.
                mProgress.dismiss();
                try {
                    // An empty reply object means nothing was played today; a non-empty object
                    // without game_on_out throws and falls through to the error toast.
                    if(response.length()==0){
                        Toast.makeText(TodaysBet.this, "Not played today", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // game_on_out is one flat array. Each group begins with a marker entry,
                        // then the market name, game name and open/close label, followed by any
                        // number of four-entry bet rows up to the next "Start" entry or the end.
                        // For example, [Start, M, G, Open, 123, 10, win, 90] gives one card for M
                        // with one row.
                        JSONArray outdata = response.getJSONArray("game_on_out");
                        String marketName = null;
                        int i = 0;
                        while (i< outdata.length()) {
                            // Index i itself is the group marker and is not read. An array shorter
                            // than i+4 makes get throw JSONException, which ends parsing with the
                            // error toast.
                            marketName = outdata.get(i + 1).toString();
                            String stGameName = outdata.get(i + 2).toString();
                            String OpenClose = outdata.get(i + 3).toString();
                            // Steps past the four header entries to the first bet row of the
                            // group.
                            i=i+4;
                            arrBetPoint.clear();

                            //-----------adding data into arraylist until the next Start marker------
                            String ch="Y";
                            // Collects rows four entries at a time until the next "Start" or the
                            // end of the array; a row cut short by the end of the array throws and
                            // is reported by the catch below.
                            while (ch.equals("Y")) {
                                if (i < outdata.length()) {
                                    // Only the first entry of each four is compared with "Start",
                                    // so the marker must fall on a four-entry boundary, as it does
                                    // when every row has exactly four entries.
                                    if (outdata.get(i).toString().equals("Start")) {
                                        ch = "N";
                                    }
                                    else {
                                        arrBetPoint.add(outdata.get(i).toString());
                                        arrBetPoint.add(outdata.get(i + 1).toString());
                                        arrBetPoint.add(outdata.get(i + 2).toString());
                                        arrBetPoint.add(outdata.get(i + 3).toString());
                                        i=i+4;
                                    }
                                }
                                else{
                                    ch="N";
                                }
                            }
                            //----------------------------------------------------

                            displayBets(marketName,stGameName,OpenClose, arrBetPoint);
                        }

                    }
                } catch (JSONException e) {
                    // Any malformed reply ends here, and cards already drawn for earlier groups
                    // stay on screen.
                    Toast.makeText(TodaysBet.this, "Error in retriving data.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only dismiss the dialog and log the error; the user gets no
                // message and the list stays empty.
                mProgress.dismiss();
                error.printStackTrace();

            }
        });
        // Timeout of 10000 ms; with a retry count below zero, a failed attempt is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1, //note this can be replaced by number of times you want to retry the request
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
// --to display bets on screen start--------------
    private void displayBets(String marName,String gmName,String OpenClose, ArrayList arrbetPoint) {
        // Builds one card: the market name as title, a row with the game name on the left and the
        // open/close label on the right, then a table with a header and one row per four entries
        // of arrbetPoint. The card is then appended to llBetList.
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15,15,15,15);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setElevation(10);
        layout.setBackgroundResource(R.drawable.main_box_layout_design);

        TextView tv=new TextView(this, null, 0, R.style.image_button_text);
        tv.setText(marName);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        tv.setGravity(Gravity.LEFT);
        tv.setPadding(20,10,0,0);
        layout.addView(tv);

        LinearLayout llTimeHead=new LinearLayout(this, null, 0, R.style.open_close_time_layout);
        // The two children below each take zero width and weight 1.0, so they split the row evenly
        // between the game name and the label.
        params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,2.0f);
        llTimeHead.setLayoutParams(params);
        llTimeHead.setGravity(Gravity.CENTER);
        TextView tv2=new TextView(this);
        params=new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
        tv2.setLayoutParams(params);
        tv2.setPadding(15,0,0,0);
        tv2.setText(gmName);
        tv2.setGravity(Gravity.LEFT);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        tv2.setTextColor(getResources().getColor(R.color.open_time));
        llTimeHead.addView(tv2);

        TextView tv3=new TextView(this);
        params=new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
        tv3.setLayoutParams(params);
        tv3.setText(OpenClose);
        tv3.setPadding(0,0,15,0);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        tv3.setTextColor(getResources().getColor(R.color.close_time));
        tv3.setGravity(Gravity.RIGHT);
        llTimeHead.addView(tv3);
        layout.addView(llTimeHead);

        LinearLayout llBetTable=new LinearLayout(this);
        LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params2.setMargins(10,0,10,0);
        llBetTable.setLayoutParams(params2);
        llBetTable.setOrientation(LinearLayout.VERTICAL);
        llBetTable.setGravity(Gravity.CENTER);
        llBetTable.setElevation(3);

        // Header row of three weighted labels separated by bar characters; the data rows below
        // follow the same column order.
        LinearLayout llHead=new LinearLayout(this);
        params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,2.0f);
        llHead.setLayoutParams(params);
        llHead.setOrientation(LinearLayout.HORIZONTAL);
        llHead.setGravity(Gravity.LEFT);

        //----heading Bet ON
        TextView tv4 = new TextView(this);
        params = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
        params.setMargins(0,0,10,0);
        tv4.setLayoutParams(params);
        tv4.setText("Bet On");
        tv4.setGravity(Gravity.CENTER);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        tv4.setTextColor(getResources().getColor(R.color.live_number));
        llHead.addView(tv4);

        TextView tv5=new TextView(this, null, 0, R.style.image_button_text);
        tv5.setText("|");
        tv5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        tv5.setTextColor(getResources().getColor(R.color.white));
        llHead.addView(tv5);
        //--------------------------------

        //----heading Points
        TextView tv6 = new TextView(this);
        params = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
        params.setMargins(0,0,10,0);
        tv6.setLayoutParams(params);
        tv6.setText("Points");
        tv6.setGravity(Gravity.CENTER);
        tv6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        tv6.setTextColor(getResources().getColor(R.color.live_number));
        llHead.addView(tv6);

        TextView tv9=new TextView(this, null, 0, R.style.image_button_text);
        tv9.setText("|");
        tv9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        tv9.setTextColor(getResources().getColor(R.color.white));
        llHead.addView(tv9);
        //--------------------------------

        //---heading status
        TextView tv10 = new TextView(this);
        params = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
        params.setMargins(0,0,10,0);
        tv10.setLayoutParams(params);
        tv10.setText("Status");
        tv10.setGravity(Gravity.RIGHT);
        tv10.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        tv10.setTextColor(getResources().getColor(R.color.live_number));
        llHead.addView(tv10);
        //-----------------------------------

        llBetTable.addView(llHead);
        //-----
        for(int i=0;i< arrbetPoint.size();i=i+4){
            // Each iteration consumes four entries: i is the bet, i+1 the points, i+2 the status
            // and i+3 the win amount. The size is a multiple of four because getBetList adds rows
            // four at a time.
            LinearLayout llPoint=new LinearLayout(this);
            // This one params instance is shared by the row and by the three text cells below, so
            // changing it changes all of them.
            params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,2.0f);
            params.setMargins(0,0,0,0);
            llPoint.setLayoutParams(params);
            llPoint.setOrientation(LinearLayout.HORIZONTAL);

            TextView tv7 = new TextView(this);
            tv7.setText(arrbetPoint.get(i).toString());
            tv7.setLayoutParams(params);
            tv7.setGravity(Gravity.CENTER);
            tv7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
            tv7.setTextColor(getResources().getColor(R.color.white));
            llPoint.addView(tv7);

            TextView tv8=new TextView(this, null, 0, R.style.image_button_text);
            tv8.setText("|");
            tv8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            tv8.setTextColor(getResources().getColor(R.color.white));
            llPoint.addView(tv8);

            TextView tv11 = new TextView(this);
            tv11.setLayoutParams(params);
            tv11.setText(arrbetPoint.get(i+1).toString());
            tv11.setGravity(Gravity.CENTER);
            tv11.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
            tv11.setTextColor(getResources().getColor(R.color.white));
            llPoint.addView(tv11);

            TextView tv12=new TextView(this, null, 0, R.style.image_button_text);
            tv12.setText("|");
            tv12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            tv12.setTextColor(getResources().getColor(R.color.white));
            llPoint.addView(tv12);

            TextView tv13 = new TextView(this);
            tv13.setLayoutParams(params);

            // Status is matched case-sensitively: "open" shows blank, "Lose" shows Lose, and "win"
            // shows W plus the amount, e.g. status win with amount 90 shows W90. Any other value
            // leaves the cell empty.
            if(arrbetPoint.get(i+2).toString().equals("open")){
                tv13.setText("");
            }
            else if(arrbetPoint.get(i+2).toString().equals("Lose"))
                tv13.setText("Lose");

            else if(arrbetPoint.get(i+2).toString().equals("win"))
                tv13.setText("W"+ arrbetPoint.get(i+3).toString());

            tv13.setGravity(Gravity.CENTER);
            tv13.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
            tv13.setTextColor(getResources().getColor(R.color.white));
            llPoint.addView(tv13);
            llBetTable.addView(llPoint);
        }
        //-----

        layout.addView(llBetTable);
        // Appended after any earlier cards, so cards appear in the order their groups occur in the
        // reply.
        llBetList.addView(layout);

    }
    //--to display bets on screen end--------------
}
