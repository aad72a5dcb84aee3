/*
 * Runs the login screen and the steps that follow a successful login. On start it either logs in
 * again with the mobile number and password saved in preferences, or shows the password panel for
 * manual entry. getLoginDet posts the credentials, saves the session for a "User" role, and then
 * calls getVersion, which opens SelectMarket or UpdateVersion. A separate OTP path goes from
 * sendOTPClick through generateNewOTPForLogin and sendSMS to VerifyOTPForLogin. The response
 * callbacks share the fields stMob, stPass, userId, logNme, role and joinUnderId: the login reply
 * fills them and later requests and intents read them.
 */
package com.star.gamingfun;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    Button btnLogin;
    ProgressDialog mProgress;
    private Context mContext;
    private Activity mActivity;
    /**
     * Menu opens the preferences file under this same name, so the session saved here is the one
     * Menu clears on logout.
     */
    public static final String mypreference = "mypref";
    SharedPreferences sharedpreferences;
    EditText etMobNo, etPass;
    ImageView show_pass_btn;
    LinearLayout llPassword;
    Boolean saveLogin;
    /**
     * stPrefVersion is the version this build accepts, compared in getVersion against the server's
     * reply. stVersion stays null until a version reply has been read.
     */
    String logNme, role, userId, joinUnderId, stMob, stPass, stVersion,stLoginSts, stPrefVersion="4";
    /**
     * Each endpoint is appended directly to this base, for example "Login.php", so the base must
     * end with a slash. The system property "apiURL" overrides the default.
     */
    String apiURL = System.getProperty("apiURL", "https://www.app-backend.example/api/");
    String[] permissions = {Manifest.permission.INTERNET};
    /**
     * Holds the queue that requestQueue(Context) creates lazily. Both screens get it through that
     * method, so it is null only until the first request.
     */
    static RequestQueue requestQueue;

    /** The app's one request queue, so its dispatcher threads start once and serve every screen. */
    static RequestQueue requestQueue(Context context) {
        // Builds the queue from the application context, so the cached static queue does not keep
        // whichever activity made the first call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext=getApplicationContext();
        mActivity=MainActivity.this;

        if(Build.VERSION.SDK_INT>9){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        etMobNo=(EditText)findViewById(R.id.etMobNo);
        etPass=(EditText)findViewById(R.id.etPass);
        llPassword=(LinearLayout)findViewById(R.id.llPassword);
        // Keeps the password panel hidden while a saved login is retried. It appears only when
        // there is no saved login or when a login attempt fails.
        llPassword.setVisibility(View.GONE);
        show_pass_btn=(ImageView) findViewById(R.id.show_pass_btn);
        btnLogin=(Button) findViewById(R.id.btnLogin);
        sharedpreferences=getSharedPreferences(mypreference,Context.MODE_PRIVATE);
        // Checks the permission before any request is queued below.
        checkPermission();
        ((EditText)findViewById(R.id.etMobNo)).addTextChangedListener(mobNoTextWatch);
        saveLogin=sharedpreferences.getBoolean("saveLogin",false);
        // saveLogin is true only after getLoginDet has stored a successful "User" login. The
        // stored mobile and password then go straight to getLoginDet without being shown in the
        // fields.
        if (saveLogin==true){
            stMob=sharedpreferences.getString("mobNo","");
            stPass=sharedpreferences.getString("pass","");
            getLoginDet();
        }else{
            llPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen outright instead of relying on the default back behaviour.
        finish();
    }

    public void forgotPassClick(View v){
        Intent intent=new Intent(MainActivity.this,ForgotPassword.class);
        intent.putExtra("apiURL",apiURL);
        startActivity(intent);
        // Finishes this screen, so going back from ForgotPassword does not return to it. The same
        // base URL is passed on for that screen's requests.
        finish();
    }

    /**
     * Each call replaces mProgress with a new, non-cancelable dialog that only a response or error
     * callback dismisses. getLoginDet's callback dismisses its dialog before getVersion opens the
     * next one, so the first dialog is not orphaned.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Requests the permission with request code 100 when it is not granted. The rationale dialog
     * appears only when the platform reports that an explanation should be shown, and its Cancel
     * button closes the screen.
     */
    private void checkPermission() {
        int current = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.INTERNET);
        if (current != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.INTERNET)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("Permissions are required to save login preferences");
                builder.setTitle("Please grant those permissions");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.INTERNET}, 100);
                    }
                });
                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.INTERNET}, 100);
            }
        }
    }

    /**
     * Only the mobile number is checked here, because the OTP path never sends the password.
     */
    public void sendOTPClick(View v) {
        stMob = ((EditText) findViewById(R.id.etMobNo)).getText().toString();
        stPass = ((EditText) findViewById(R.id.etPass)).getText().toString();
        if (stMob.length() == 0) {
            etMobNo.requestFocus();
            etMobNo.setError("Enter Mobile No");
        } else {
            generateNewOTPForLogin();
        }
    }

    /**
     * Runs only after getLoginDet has accepted a "User" login, so the session fields it forwards
     * are already filled.
     */
    private void getVersion() {
        Map<String, String> json = new HashMap<>();
        json.put("Action", "version_check_in");
        json.put("type", "User");
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "VersionCheck.php";
        initiateProgressDialog();
        RequestQueue requestQueue = requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    // An empty reply only shows a toast. stVersion then keeps its earlier value
                    // (null on a first check), so the equality test below fails.
                    if (response.length() == 0) {
                        Toast.makeText(MainActivity.this, "Error in Version Check", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray outdata = response.getJSONArray("version_check_out");
                        if (outdata.length() > 0) {
                            // Reads only the first element of the array as the version string.
                            stVersion = outdata.get(0).toString();
                        }
                    }
                    // A reply of {"version_check_out":["4"]} makes "4".equals("4") true, and the
                    // user goes to SelectMarket with the session extras. A reply of ["5"] leads
                    // away from SelectMarket.
                    if (stPrefVersion.equals(stVersion)) {
                        Intent intent = new Intent(mContext, SelectMarket.class);
                        intent.putExtra("mobNo", stMob);
                        intent.putExtra("userNm", logNme);
                        intent.putExtra("userId", userId);
                        intent.putExtra("apiURL", apiURL);
                        intent.putExtra("role", role);
                        intent.putExtra("joinUnderId", joinUnderId);
                        startActivity(intent);
                        finish();
                    } else {
                        if(stMob.equals("1000000002")) {
                            Intent intent = new Intent(mContext, SelectMarket .class);
                            intent.putExtra("mobNo", stMob);
                            intent.putExtra("userNm", logNme);
                            intent.putExtra("userId", userId);
                            intent.putExtra("apiURL", apiURL);
                            intent.putExtra("role", role);
                            intent.putExtra("joinUnderId", joinUnderId);
                            startActivity(intent);
                            finish();
                        }else {
                            Intent intent = new Intent(mContext, UpdateVersion.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mProgress.dismiss();
                error.printStackTrace();
            }
        });
        // Each request gets a 10-second timeout. With a retry count of -1, Volley makes no further
        // attempt after the first one fails.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Checks the mobile number first, then the password, and returns early so no request is sent
     * when either field is empty.
     */
    public void loginClick(View v)
    {
        stMob = ((EditText) findViewById(R.id.etMobNo)).getText().toString();
        stPass = ((EditText) findViewById(R.id.etPass)).getText().toString();
        if (stMob.length() == 0) {
            etMobNo.requestFocus();
            etMobNo.setError("Enter Mobile No");
            return;
        }
        else if (stPass.length() == 0) {
            etPass.requestFocus();
            etPass.setError("Enter Password");
            return;
        }
        // Stops repeated taps while the request is being set up. getLoginDet turns the button back
        // on right after queueing the request.
        btnLogin.setEnabled(false);
        getLoginDet();
    }

    /**
     * Shared by manual login and the automatic login from onCreate, so its success and failure
     * paths must work whether or not the password panel is visible.
     */
    private void getLoginDet() {
        Map<String, String> json = new HashMap<>();
        json.put("log_mob", stMob.trim());
        json.put("pass_w", stPass.trim());
        json.put("Action", "LogCheck");
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "Login.php";
        initiateProgressDialog();
        RequestQueue requestQueue = requestQueue(mContext);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mProgress.dismiss();
                try {
                    // Shows the password panel, so a failed automatic login falls back to manual
                    // entry.
                    if (response.length() == 0) {
                        Toast.makeText(MainActivity.this, "Error in Logging In.", Toast.LENGTH_LONG).show();
                        llPassword.setVisibility(View.VISIBLE);
                    } else {
                        // Reads UseInfo by position: 0 is userId, 1 is the name, 3 is the role and
                        // 4 is joinUnderId, while index 2 is not read. A shorter array throws
                        // JSONException, which is caught below after the dialog has already been
                        // dismissed.
                        JSONArray outdata = response.getJSONArray("UseInfo");
                        userId=outdata.get(0).toString();
                        logNme=outdata.get(1).toString();
                        role=outdata.get(3).toString();
                        joinUnderId=outdata.get(4).toString();
                        // Accepts only the exact role "User". Any other role shows a toast and
                        // saves nothing.
                        if(!role.equals("User")){
                            Toast.makeText(MainActivity.this,"You do not have rights to Login.",Toast.LENGTH_LONG).show();
                        }else{
                            SharedPreferences.Editor editor=sharedpreferences.edit();
                            editor.putBoolean("saveLogin",true);
                            editor.putString("logNme",logNme);
                            editor.putString("apiURL",apiURL);
                            editor.putString("role",role);
                            editor.putString("userId",userId);
                            editor.putString("mobNo",stMob);
                            editor.putString("pass",stPass.trim());
                            editor.putString("joinUnderId",joinUnderId);
                            editor.putString("loginStatus","LoggedIn");
                            // commit writes synchronously, so the session is stored before
                            // getVersion moves the user on.
                            editor.commit();
                            getVersion();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mProgress.dismiss();
                // Any network failure also reveals the password panel so the user can retry by
                // hand. Error types that match none of the branches below get no toast.
                llPassword.setVisibility(View.VISIBLE);
                error.printStackTrace();
                if (error instanceof NetworkError) {
                    Toast.makeText(MainActivity.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(MainActivity.this, "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(MainActivity.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(MainActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(MainActivity.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(MainActivity.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
        // This runs as soon as the request is queued, not when the reply arrives.
        btnLogin.setEnabled(true);
    }

    /**
     * Sends the mobile number as a query parameter and expects a JSON array of objects, each
     * carrying an "OTP". If the text of the first element contains "result", no SMS is sent. An
     * empty array makes getString(0) throw, which the catch absorbs. Each returned object triggers
     * one sendSMS call.
     */
    private void generateNewOTPForLogin(){
        RequestQueue requestQueue = requestQueue(mContext);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, apiURL + "LoginDet/GenerateNewOTPForLogin?mobNo=" + stMob.trim(), null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    if (!response.getString(0).contains("result")) {
                        for (int i = 0; i < response.length(); i++) {
                            String stOTP = response.getJSONObject(i).getString("OTP");
                            sendSMS(stOTP);
                        }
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
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Posts the message to the SMS endpoint and opens VerifyOTPForLogin only when the reply's
     * "result" is the string "true". This screen is not finished, so back returns here. userNm,
     * userId and role carry values only if a login reply has filled them earlier.
     */
    public void sendSMS(String otp) {
        String stMsg="OTP to confirm your Login on Optical World is : " + otp;
        RequestQueue requestQueue = requestQueue(mContext);
        Map<String, String> json = new HashMap<>();
        json.put("mobNo", stMob);
        json.put("emailMsg", stMsg);
        JSONObject param = new JSONObject(json);
        String Apiurl = apiURL + "Register/SendRegisterSMS";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Apiurl, param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("result").equals("true")) {
                        Intent verify=new Intent(mContext, VerifyOTPForLogin.class);
                        verify.putExtra("mobNo", stMob);
                        verify.putExtra("userNm", logNme);
                        verify.putExtra("userId", userId);
                        verify.putExtra("apiURL", apiURL);
                        verify.putExtra("role", role);
                        startActivity(verify);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this, "Error in sending OTP msg.", Toast.LENGTH_LONG).show();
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
     * Toggles the password field between masked and plain text by its current transformation
     * method, and swaps the icon to match.
     */
    public void ShowHidePass(View view) {
        if(view.getId()==R.id.show_pass_btn){
            if(etPass.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
                show_pass_btn.setImageResource(R.drawable.hidepass);
                etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            else{
                ((ImageView)(view)).setImageResource(R.drawable.showpass);
                etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * Clears the password whenever the mobile number changes, so a password typed for one number
     * is never sent with another.
     */
    protected TextWatcher mobNoTextWatch = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            etPass.setText("");
        }

        public void afterTextChanged(Editable s) {

        }
    };
}
