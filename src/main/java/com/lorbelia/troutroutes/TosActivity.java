/*
 * Shows the terms screen. Tapping agree stores a tos_confirmed flag in the TroutRoutes preferences
 * and moves on to MainActivity.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class TosActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tos);
    findViewById(R.id.agree_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences.Editor sharedPrefEditor = getSharedPreferences("TroutRoutes", Context.MODE_PRIVATE).edit();
        sharedPrefEditor.putBoolean("tos_confirmed", true);
        // commit writes synchronously, so the flag is saved before the next screen starts.
        sharedPrefEditor.commit();
        goToMainActivity();
      }
    });
  }
  void goToMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    // finish drops this screen from the back stack, so going back from MainActivity does not
    // return here.
    finish();
  }
}
