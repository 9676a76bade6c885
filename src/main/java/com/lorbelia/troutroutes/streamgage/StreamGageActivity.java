/*
 * Hosts the stream gage chart screen. It reads the station ID and measurement type from the
 * launching intent, styles the toolbar and status bar, and hands both values to
 * StreamGageFragment.
 */
package com.lorbelia.troutroutes.streamgage;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lorbelia.troutroutes.R;

public class StreamGageActivity extends AppCompatActivity {

    String mCurrentType;
    String mStationID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stream_gage_activity);
        Bundle extras = getIntent().getExtras();
        // Without extras both values stay null and are passed to the fragment as null.
        if(extras != null) {
            mStationID = extras.getString("station_id");
            mCurrentType = extras.getString("type");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24px);
        toolbar.setTitle(R.string.title_activity_stream_gage);
        setSupportActionBar(toolbar);
        setStatusBarColor(R.color.lightGrey);
        
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation. commitNow applies it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, StreamGageFragment.newInstance(mStationID, mCurrentType))
                    .commitNow();
        }
    }

    private void setStatusBarColor(int color) {
        View view = getWindow().getDecorView();
        // The light-status-bar flag switches the system icons to dark so they show on the light
        // grey bar.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), color));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
