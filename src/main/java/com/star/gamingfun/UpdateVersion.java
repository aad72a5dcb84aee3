package com.star.gamingfun;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when the backend reports another app version than this one: the app must be updated
 * before it can be used. It is started with no extras.
 */
public class UpdateVersion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);
    }
}
