/*
 * Shows the main layout and does nothing else.
 */
package com.talteno.whatshide;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class eternal_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eternal_activity_main);
    }
}
