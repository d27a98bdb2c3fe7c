/*
 * Shows the agreement layout and closes itself when its one button is tapped, returning to the
 * screen that opened it.
 */
package com.dalritra.yzx_probot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AgreementActivity extends Activity {
    private Button btnIKnow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initView();
        init();
        initListener();
    }

    private void initView() {
        btnIKnow = findViewById(R.id.btn_i_know);
    }

    private void init() {

    }

    /**
     * Tapping the button only finishes this activity, and the code here records nothing about the
     * agreement being read.
     */
    private void initListener() {
        btnIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
