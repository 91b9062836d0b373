/*
 * Opens the messaging app with a draft to the network's short code, holding the package's SMS text
 * or, when that is empty, its name.
 */
package com.peltelix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.peltelix.database.PackageInfo2;

import java.util.HashMap;

public class SmsLauncher {

    /**
     * Maps a network name to its short code; networks not listed get no SMS.
     */
    static HashMap<String, String> carrierShortCodes = new HashMap<String, String>();

    static
    {
        carrierShortCodes.put("VIETTEL", "195");
        carrierShortCodes.put("VINA", "900");
        carrierShortCodes.put("MOBI", "900");

    }

    static void sendSms(PackageInfo2 packageInfo, Context context){

        String carrier  = packageInfo.getNetwork();

        String code = carrierShortCodes.get(carrier);

        // Unknown networks return silently, with no message to the user.
        if(code == null) return;

        String message = packageInfo.getSmsText();

        if(message == null || message.length() ==0){
            message = packageInfo.getName();
        }

        try {

            // ACTION_VIEW on an sms: URI opens a prefilled draft rather than sending it; the code
            // goes both in the URI and in the address extra.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"+code));
            sendIntent.putExtra("sms_body",  message);
            sendIntent.putExtra("address",  code);

            context.startActivity(sendIntent);

        } catch (Exception e) {

            // If no app handles the intent, startActivity throws and a not-supported toast is
            // shown instead.
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.msg_e_600_not_support),
                    Toast.LENGTH_LONG).show();
        }

    }
}
