/*
 * Shows a payment account name and id passed in by the launching screen. The open button copies
 * the id to the clipboard and tries to launch the matching payment app. The account name selects
 * the app package from three fixed choices. Back navigation opens the market selection screen with
 * the session extras instead of returning to the previous screen.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class UPIid extends AppCompatActivity {
    String apiURL, mobNo, userId,userNm, role, stMarketNme, UPIName, UPIID, joinUnderId;
    TextView tvUPIName, tvUPIID;
    ProgressDialog mProgress;
    Button btnOpen;
    private Context mContext;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upiid);

        mContext = getApplicationContext();
        mActivity = UPIid.this;

        // Both values come only from the intent. OpenClick reads UPIName to choose the app and
        // reads the label text for the install message; the two hold the same value.
        UPIName = getIntent().getExtras().getString("UPIName");
        UPIID = getIntent().getExtras().getString("UPIID");

        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId=getIntent().getExtras().getString("userId");
        userNm=getIntent().getExtras().getString("userNm");
        role=getIntent().getExtras().getString("role");
        stMarketNme=getIntent().getExtras().getString("stMarketNme");
        joinUnderId=getIntent().getExtras().getString("joinUnderId");

        tvUPIName=(TextView)findViewById(R.id.upiname);
        tvUPIID=(TextView)findViewById(R.id.upiID);
        btnOpen=(Button)findViewById(R.id.btnOpen);

        tvUPIName.setText(UPIName);
        tvUPIID.setText(UPIID);

    }

    @Override
    public void onBackPressed() {
        // Starts SelectMarket explicitly and finishes this screen, passing the session values
        // along as extras.
        Intent in = new Intent(UPIid.this, SelectMarket.class);
        in.putExtra("apiURL", apiURL);
        in.putExtra("mobNo", mobNo);
        in.putExtra("userId", userId);
        in.putExtra("userNm", userNm);
        in.putExtra("role", role);
        in.putExtra("stMarketNme", stMarketNme);
        in.putExtra("joinUnderId", joinUnderId);
        startActivity(in);
        finish();
    }

    private void initiateProgressDialog(){
        mProgress = new ProgressDialog(UPIid.this);
        mProgress.setMessage("Please Wait.....");
        mProgress.setCancelable(false);//disable dismiss by back button
        mProgress.setCanceledOnTouchOutside(false);//disable dismiss by tapping outside of the dialog
        mProgress.show();
    }

    public void OpenClick(View v){
        // The id is copied first, so it is on the clipboard even when no app can be launched.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("UPIID",UPIID);
        clipboard.setPrimaryClip(clip);

       Toast.makeText(mContext,"UPI Id Copyed.", Toast.LENGTH_LONG).show();

       // An account name outside the three known ones leaves the package name empty.
       String appPackageName = "";
        if(UPIName.equals("GPay"))
            appPackageName="com.google.android.apps.nbu.paisa.user";
        else if(UPIName.equals("Paytm"))
            appPackageName="net.one97.paytm";
        else if(UPIName.equals("PhonePe"))
            appPackageName="com.phonepe.app";

        try{
            PackageManager pm = getPackageManager();
            Intent appstart = pm.getLaunchIntentForPackage(appPackageName);
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry. The user is then asked to install the matching app, and an unknown
            // name shows no message.
            if (appstart != null)
                startActivity(appstart);
            else {
                if(tvUPIName.getText().toString().equals("GPay"))
                    Toast.makeText(this,"Install GPay on your device",Toast.LENGTH_SHORT).show();
                else if(tvUPIName.getText().toString().equals("Paytm"))
                    Toast.makeText(this,"Install Paytm on your device",Toast.LENGTH_SHORT).show();
                else if(tvUPIName.getText().toString().equals("PhonePe"))
                    Toast.makeText(this,"Install PhonePe on your device",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception exception) {
            // Launch failures are only logged; the copied id stays on the clipboard.
            exception.printStackTrace();
        }
    }
}
