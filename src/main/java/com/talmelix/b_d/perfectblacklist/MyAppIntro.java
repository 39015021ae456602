/*
 * Inflates the intro layout and wires its single start button to move on to the main screen.
 */
package com.talmelix.b_d.perfectblacklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;

/**
 * Shown on the first run: one page on what the app does, whose button opens MainActivity.
 */
public class MyAppIntro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_app_intro);

        Button startButton = (Button) findViewById(R.id.MyAppIntro_StartButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent needs only a context and the class, so the application
                // context is enough.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                // finish drops the intro from the back stack, so pressing Back in MainActivity
                // does not come back here.
                finish();
            }
        });
    }
}
