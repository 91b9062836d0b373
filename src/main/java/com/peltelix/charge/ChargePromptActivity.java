/*
 * Shows the prompt popup without a layout of its own: it gives an AlarmReceiver the application
 * context, asks it to show its prompt popup, then finishes at once.
 */
package com.peltelix.charge;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.peltelix.promotion.AlarmReceiver;

public class ChargePromptActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmReceiver alarmReceiver=new AlarmReceiver();
        alarmReceiver.setContext(getApplicationContext());
        alarmReceiver.showPromptPopup();
        finish();
    }
}
