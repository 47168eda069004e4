package com.jalriza.nabuwatercoach;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts only the add-water dialog; after a rotation or restore the fragment manager brings it back.
 */
public class TransparentWCActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstance){

        super.onCreate(savedInstance);
        if (savedInstance == null) {
            AddWaterFragment addWaterFragment = new AddWaterFragment();
            addWaterFragment.show(getSupportFragmentManager(), null);
        }
    }
}
