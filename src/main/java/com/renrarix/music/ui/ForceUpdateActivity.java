/*
 * Shows one button that opens the store listing for the app id passed in as "update_url", and
 * keeps that id across recreation.
 */
package com.renrarix.music.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.renrarix.music.R;

public class ForceUpdateActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    private String updateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        // configure view
        View button = findViewById(R.id.button);
        button.setOnClickListener(this);

        // load update url from intent
        Intent intent = getIntent();
        if (intent != null) {
            this.updateUrl = intent.getStringExtra("update_url");
        }

        // load state
        if (savedInstanceState != null) {
            // Saved state overrides the intent value after recreation.
            this.updateUrl = savedInstanceState.getString("update_url");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save update url
        outState.putString("update_url", updateUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + updateUrl));
        startActivity(goToMarket);
    }
}
