/*
 * Counts calls to showVoteDialog in the "vote" preferences and, from the eighth call on, shows a
 * rating prompt until the user either agrees or declines. The stored CountView is the counter; -1
 * is a terminal value written by the agree and decline buttons, after which the count stops and
 * the prompt never shows again. The remind button only closes the dialog, so the prompt returns on
 * the next call.
 */
package com.peltelix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

import com.peltelix.base.BaseActivity;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.utils.AppUtils;

public class VoteDialog {
    void showVoteDialog(final BaseActivity activity) {
        final SharedPreferences settings = activity.getSharedPreferences("vote", Context.MODE_PRIVATE);

         final SharedPreferences.Editor editor = settings.edit();
        // -1 means the user has already rated or declined, so the counter stops
        long count = settings.getLong("CountView",0);
        // Stored 7 becomes 8 and the prompt shows; stored -1 stays -1 and nothing shows.
        if(count != -1) count += 1;
        editor.putLong("CountView", count);
        editor.apply();
        if(count != -1 && count >= 8) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.voteforme);

            builder.setPositiveButton(AppUtils.fromHtml("<font color='#b10607' size='16'>Đồng ý \n </font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityLauncher.openInPlayStore(activity, "com.peltelix");
                    // Agreeing stores the terminal -1 with commit, writing it synchronously before
                    // the dialog closes.
                    editor.putLong("CountView", -1);
                    editor.commit();
                    dialog.dismiss();
                }
            });

            builder.setNeutralButton(AppUtils.fromHtml(activity.getString(R.string.voteremind)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(AppUtils.fromHtml(activity.getString(R.string.no)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putLong("CountView", -1);
                    editor.commit();
                    dialog.dismiss();
                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The message view exists only after show(), so the styling has to run after it.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            textView.setPadding(20, 40,20, 30);
        }

    }
}
