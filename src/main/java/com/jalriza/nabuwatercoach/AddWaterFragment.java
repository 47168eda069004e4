/*
 * Reads a typed amount, adds it to a running total for the day in preferences, shows the new total
 * and then dismisses, which also finishes the host activity. The day's formatted date is the
 * preference key, so each day starts again from zero.
 */
package com.jalriza.nabuwatercoach;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jalriza.Constants;
import com.jalriza.Util;

import java.util.Date;

/**
 * Asks for an amount of water in ml and adds it to today's total, kept in the app's preferences
 * under the day's date; closing the dialog closes its activity.
 */
public class AddWaterFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.add_water_title);
        View view = inflater.inflate(R.layout.fragment_add_water, container, false);
        final EditText amount = view.findViewById(R.id.amount);
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so an entry of only spaces counts as empty.
                addWater(amount.getText().toString().trim());
            }
        });
        return view;
    }

    private void addWater(String amount) {
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(getActivity(), R.string.add_water_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        int ml = Integer.parseInt(amount);
        Date now = new Date();
        String today = Util.formatDate(now);
        SharedPreferences prefs = getActivity().getSharedPreferences(Constants.APPLICATION_TAG, 0);
        // A day with no entry yet reads as 0, so the first addition becomes the total; for
        // example, 250 and then 300 on one day stores 550.
        int total = prefs.getInt(today, 0) + ml;
        prefs.edit().putInt(today, total).apply();
        Toast.makeText(getActivity(), getString(R.string.add_water_done, ml, Util.formatTime(now), total),
                Toast.LENGTH_LONG).show();
        // Dismissing runs onDismiss, which finishes the activity as well.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity returns null once the fragment is detached, so it is checked before calling
        // finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
