/*
 * Displays the static how-to-play layout and stores the session values passed in its start intent;
 * back simply closes it.
 */
package com.star.gamingfun;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HowToPlay extends AppCompatActivity {

    private Context mContext;
    private Activity mActivity;
    String apiURL,mobNo,role,stMarketNme,stWalletPoints,userId,userNm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);
        mContext = this.getApplicationContext();
        mActivity = this;
        // getExtras() returns null when the intent carries no extras, so the starter must always
        // attach a bundle; absent keys just yield null strings.
        apiURL = getIntent().getExtras().getString("apiURL");
        mobNo = getIntent().getExtras().getString("mobNo");
        userId = getIntent().getExtras().getString("userId");
        userNm = getIntent().getExtras().getString("userNm");
        role = getIntent().getExtras().getString("role");
        stMarketNme = getIntent().getExtras().getString("stMarketNme");
        stWalletPoints = getIntent().getExtras().getString("stWalletPoints");
    }

    @Override
    public void onBackPressed() {
        // Only finishes, returning to whichever screen started it instead of building a new one.
        finish();
    }
}
