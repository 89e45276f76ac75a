package com.zenrilia.screenguardadvance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: starts the overlay service and opens AddItem and Main2Activity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void Start_overlay(View view) {
        // FloatingWindow cannot add its window until drawing over other apps is allowed.
        if (!Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
            return;
        }
        startService(new Intent(this, FloatingWindow.class));
    }

    public void Open_add_item(View view) {
        startActivity(new Intent(this, AddItem.class));
    }

    public void Open_main2(View view) {
        startActivity(new Intent(this, Main2Activity.class));
    }
}
