/*
 * Loads a user's wallet balance and then a paged account statement from a web service, and shows
 * the rows through AccStmtAdapter. Requests run in a fixed chain. onCreate asks for the balance,
 * and that reply asks for the full list of transaction ids. Those ids go into the list the pager
 * reads, and the first page is fetched by the id string it returns. The next and previous handlers
 * fetch further pages from the same pager, and each page reply refills the five shared column
 * lists in place and sets a fresh adapter over them.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class AccountStatement extends AppCompatActivity {
    RecyclerView rvAccStmt;
    TextView tvPrevious, tvNext;
    String apiURL, mobNo, userId, userNm, role, stMarketNme, stWalletPoints;
    private Context mContext;
    private Activity mActivity;
    ArrayList<String> arrDate = new ArrayList<>();
    ArrayList<String> arrDebit = new ArrayList<>();
    ArrayList<String> arrCredit = new ArrayList<>();
    ArrayList<String> arrParticulars = new ArrayList<>();
    ArrayList<String> arrBal = new ArrayList<>();
    int nextRdNo = 0;
    /**
     * Receives the same offset-0 value as arrDate for each row; it is not passed to the adapter.
     */
    ArrayList<String> arrData = new ArrayList<>();
    TextView tvPointsNo;
    /**
     * Every transaction id from the server, in reply order; getTotalNumbOfRecords clears and
     * refills it.
     */
    ArrayList<String> arrRecIds = new ArrayList<>();
    /**
     * Id string of the page last asked for, as the pager returned it; it is sent to the server as
     * PgTrnId.
     */
    String Tranids;
    ProgressDialog mProgress;
    RecordPaging RecPagin;
    /**
     * Page size handed to the pager.
     */
    int itemPerPage = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_statement);
        mContext = getApplicationContext();
        mActivity = this;
        // All values come from the launching intent's extras. apiURL is the base to which each
        // script name is appended, as in apiURL + "GetWBalance.php".
        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role = getIntent().getExtras().getString("role");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");
        stWalletPoints = getIntent().getExtras().getString("stWalletPoints");

        tvPrevious = (TextView) findViewById(R.id.tvPrevious);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvPrevious.setMovementMethod(LinkMovementMethod.getInstance());
        tvNext.setMovementMethod(LinkMovementMethod.getInstance());

        // OR-ing the flag keeps the existing paint flags and adds an underline, so the two labels
        // look like links.
        tvNext.setPaintFlags(tvNext.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvPrevious.setPaintFlags(tvPrevious.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvPointsNo = (TextView) findViewById(R.id.tvPointsNo);
        rvAccStmt = (RecyclerView) findViewById(R.id.rvAccStmt);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvAccStmt.setLayoutManager(linearLayoutManager);
        // Hides the soft keyboard once the list loses focus.
        rvAccStmt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // The pager reads arrRecIds as it is refilled, so it exists before any reply, and Next
        // and Previous find it whatever the replies were.
        RecPagin = new RecordPaging(arrRecIds, itemPerPage);
        getPointsInWallet();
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
     * Shows a fresh dialog the user can't cancel. Only the dismiss calls in the request handlers
     * close it, so every path after a show has to reach one.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    private void getPointsInWallet() {
        Map<String, String> json = new HashMap<>();
        json.put("Action", "get_wbal_in");
        json.put("ufId", userId);

        // The body is the map as a JSON object, e.g. {"Action":"get_wbal_in","ufId":<userId>}.
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "GetWBalance.php";
        initiateProgressDialog();
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        // Volley delivers both listeners on the main thread, so the handlers update views
        // directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    // An empty JSON object means no balance. A toast is shown and the chain still
                    // continues below.
                    if (response.length() == 0) {
                        Toast.makeText(mContext, "No Points in Wallet.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("get_wbal_out");
                        // Each entry overwrites the balance, so the last one in the array is what
                        // stays displayed. A JSON null prints as "null" and is shown as 0.
                        for (int i = 0; i < outdata.length(); i++) {
                            stWalletPoints = outdata.get(i).toString();
                            if (stWalletPoints.equals("null")) {
                                stWalletPoints = "0";
                            }
                            tvPointsNo.setText(stWalletPoints);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the balance response is empty or malformed, so the statement
                // still loads.
                getTotalNumbOfRecords();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed balance request ends the chain here, and no statement is requested.
                mProgress.dismiss();
                error.printStackTrace();
            }
        });
        // Ten-second timeout. With a retry count below zero, Volley sends the request only once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    private void getTotalNumbOfRecords() {
        Map<String, String> json = new HashMap<>();
        json.put("Action", "user_transId_in");
        json.put("usid", userId);

        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "UseTransac.php";
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        initiateProgressDialog();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    // An empty reply leaves arrRecIds and the list as they were and fetches no
                    // page.
                    if (response.length() == 0) {
                        Toast.makeText(AccountStatement.this, "No Members UIds", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("user_transId_out");
                        // The id list is replaced, not appended to, before the pager is asked for
                        // the first page.
                        arrRecIds.clear();
                        for (int i = 0; i < outdata.length(); i++) {
                            arrRecIds.add(outdata.get(i).toString());
                        }
                        Tranids = RecPagin.getidsNext();
                        getAccStmt(Tranids);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed id request ends the chain, and no page is fetched.
                mProgress.dismiss();
                error.printStackTrace();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches one page of rows for the given id string. It is also the target of the paging
     * handlers and shows no progress dialog of its own.
     */
    private void getAccStmt(String Tranids) {
        Map<String, String> json = new HashMap<>();
        json.put("Action", "user_wal_pag_in");
        json.put("usid", userId);
        json.put("PgTrnId", Tranids);

        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "UseTransac.php";
        RequestQueue requestQueue = MainActivity.requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.length() == 0) {
                        Toast.makeText(AccountStatement.this, "No records", Toast.LENGTH_LONG).show();
                    } else {
                        // Clears every list in place; an adapter built earlier holds these same
                        // list objects, so it is set again below.
                        JSONArray outdata = response.getJSONArray("user_wal_pag_out");
                        arrData.clear();
                        arrDate.clear();
                        arrCredit.clear();
                        arrDebit.clear();
                        arrParticulars.clear();
                        arrBal.clear();
                        // Each row is six consecutive entries: offset 0 is the date, 2 and 3 are
                        // the two amounts, 4 is the balance and 5 is the particulars; offset 1 is
                        // not read. A reply of 12 entries gives rows at i = 0 and i = 6. If the
                        // length is not a multiple of six, a read past the end throws
                        // JSONException and the loop ends in the catch below.
                        for (int i = 0; i < outdata.length(); i = i + 6) {
                            arrData.add(outdata.get(i).toString());
                            arrDate.add(outdata.get(i).toString());
                            arrParticulars.add(outdata.get(i + 5).toString());
                            // The particulars text picks the column. "Win" or "Add" is checked
                            // first, then "Use", "wdrow" or "Requested", then "Join", so the first
                            // matching keyword wins. Credit takes the offset-2 amount, debit the
                            // offset-3 amount, and the other column gets "0". Without a keyword
                            // both amounts are shown as sent.
                            if (outdata.get(i + 5).toString().contains("Win") || outdata.get(i + 5).toString().contains("Add")) {
                                arrCredit.add(outdata.get(i + 2).toString());
                                arrDebit.add("0");
                            } else if (outdata.get(i + 5).toString().contains("Use") || outdata.get(i + 5).toString().contains("wdrow") || outdata.get(i + 5).toString().contains("Requested")) {
                                arrDebit.add(outdata.get(i + 3).toString());
                                arrCredit.add("0");
                            } else if (outdata.get(i + 5).toString().contains("Join")) {
                                arrCredit.add(outdata.get(i + 2).toString());
                                arrDebit.add("0");
                            } else {
                                arrCredit.add(outdata.get(i + 2).toString());
                                arrDebit.add(outdata.get(i + 3).toString());
                            }
                            // The balance is stored per row even though the adapter hides its
                            // view.
                            arrBal.add(outdata.get(i + 4).toString());
                        }
                    }
                } catch (JSONException e) {
                    // On a parse failure the dialog is closed and control falls through to set the
                    // adapter with whatever was added.
                    mProgress.dismiss();
                    e.printStackTrace();
                }
                // The lists are shared with the adapter, so it is set again after every reply,
                // whatever was read. An empty or broken page leaves only the rows read in full.
                AccStmtAdapter adapter = new AccStmtAdapter(AccountStatement.this, arrDate, arrParticulars, arrDebit, arrCredit, arrBal, mobNo, userNm, userId, apiURL, role, stMarketNme);
                rvAccStmt.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgress.dismiss();
                error.printStackTrace();
            }
        });
        // Runs before the request is queued, so the page request goes out without a visible
        // progress dialog.
        mProgress.dismiss();
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Asks the pager for the previous page's ids. An empty string fetches nothing, and the rows
     * already shown stay.
     */
    public void previousClick(View v) {
        Tranids = "";
        Tranids = RecPagin.getidsPrivious();
        if (Tranids.length() > 0) {
            getAccStmt(Tranids);
        }
    }

    /**
     * Asks the pager for the next page's ids. An empty string fetches nothing, and the current
     * rows stay on screen.
     */
    public void nextClick(View v) {
        Tranids = "";
        Tranids = RecPagin.getidsNext();
        if (Tranids.length() > 0) {
            getAccStmt(Tranids);
        }
    }
}
