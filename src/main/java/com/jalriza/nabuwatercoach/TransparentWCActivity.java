package com.jalriza.nabuwatercoach;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts only the add-water dialog, which is shown again on every creation.
 */
public class TransparentWCActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstance){

        super.onCreate(savedInstance);
        AddWaterFragment addWaterFragment = new AddWaterFragment();
        addWaterFragment.show(getSupportFragmentManager(), null);
    }
}
