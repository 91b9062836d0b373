/*
 * Builds and starts Intents for the app's screens and for external links. Most in-app screens open
 * inside SingleFragmentActivity, which receives the fragment's class name under the "fragment"
 * extra plus extras for that screen, so sender and receiver must agree on each key and type. When
 * the Context is not an Activity (a service or the application), the Intent gets
 * FLAG_ACTIVITY_NEW_TASK, because Android will not start an activity from a non-activity context
 * without it. URL openers all end in openViewIntent, which turns a failed start into a toast
 * instead of an exception.
 */
package com.peltelix.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.peltelix.PackageDetailFragment;
import com.peltelix.PackageSelectFragment;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.DepositFragment;
import com.peltelix.database.model.TransferPayee;
import com.peltelix.screen.history.MonthlyHistoryFragment;
import com.peltelix.screen.intermediary.IntermediaryCreateFragment;
import com.peltelix.screen.ticket.TicketActivity;
import com.peltelix.screen.transfer.FormFragment;
import com.peltelix.screen.webview.WebViewActivity;
import com.peltelix.simconfig.SimConfigFragment;
import com.peltelix.utils.PhoneInfo;

import java.util.HashMap;
import java.util.Map;

public class ActivityLauncher {
    private static final String logTag = "g";

    /**
     * The three times are stored as long extras, so the fragment must read them back as longs
     * under exactly these keys or it gets defaults.
     */
    public static void openHistoryFragment(BaseActivity activity, long time, long startTime, long endTime, String title) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("fragment", MonthlyHistoryFragment.class.getName());
        intent.putExtra("time", time);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * fragment must be a fully qualified class name, as the other methods produce with getName();
     * no other extras are added.
     */
    public static void startFragment(Context context, String fragment) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment", fragment);
        context.startActivity(intent);
    }

    /**
     * Each map entry becomes a String extra under its own key, and a null map starts the screen
     * with only the fragment name. A map key named "fragment" would overwrite the chosen class,
     * because the entries are written after it.
     */
    public static void startFragmentWithArgs(Context context, String fragment, HashMap<String, String> args) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment", fragment);

        if (args != null) {
            for (Map.Entry<String, String> entry: args.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        context.startActivity(intent);
    }

    public static void openPackageDetail(BaseActivity activity, int packageId) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("fragment", PackageDetailFragment.class.getName());
        intent.putExtra("packageId", packageId);
        activity.startActivity(intent);
    }

    /**
     * Dual-SIM devices get SimConfigFragment and others get PackageSelectFragment, both with
     * reselect set. The Intent is started through fragment, so the result returns to that
     * fragment's onActivityResult with reqId. activity is used only as the Intent context and for
     * the SIM check.
     */
    public static void openSelectForResult(BaseActivity activity, BaseFragment fragment, int reqId) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        if (PhoneInfo.getInstance(activity).isDualSim()) {
            intent.putExtra("fragment", SimConfigFragment.class.getName());
            intent.putExtra("reselect", true);
        } else {
            intent.putExtra("fragment", PackageSelectFragment.class.getName());
            intent.putExtra("reselect", true);
        }
        fragment.startActivityForResult(intent, reqId);
    }

    /**
     * reqAmount is sent as the int extra "amount", and disableCancel is passed unchanged under
     * "disable_cancel".
     */
    public static void openCardFragment(BaseActivity activity, String title, int reqAmount, boolean disableCancel) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("fragment", DepositFragment.class.getName());
        intent.putExtra("title", title);
        intent.putExtra("amount", reqAmount);
        intent.putExtra("disable_cancel", disableCancel);
        activity.startActivity(intent);
    }

    public static void openTransferForm(BaseActivity activity, TransferPayee transferPayee) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("fragment", FormFragment.class.getName());
        // With a null payee the "transfer_payee" extra is left out entirely, so the form starts
        // with no payee extra.
        if (transferPayee != null) {
            intent.putExtra("transfer_payee", transferPayee);
        }
        activity.startActivity(intent);
    }

    /**
     * Starts TicketActivity directly rather than through SingleFragmentActivity; the new-task flag
     * is added only for non-activity contexts.
     */
    public static void openTicket(Context context) {
        Intent intent = new Intent(context, TicketActivity.class);
        if (context instanceof Activity) {
            Log.d(logTag, "open from activity");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openIntermediaryCreate(BaseActivity activity) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("fragment", IntermediaryCreateFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * setFlags replaces any flags the caller already put on intent, so for a non-activity context
     * only FLAG_ACTIVITY_NEW_TASK remains.
     */
    public static void startIntent(Context context, Intent intent) {
        if (context instanceof Activity) {
            Log.d(logTag, "open from activity");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // "header" is always false on this path; url and title are passed through unchanged.
        intent.putExtra("header", false);

        boolean isService = !(context instanceof Activity);
        if (isService) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Chooses the new-task flag from the context type, then delegates. openInPlayStore uses this
     * for its web fallback.
     */
    public static void openUrlWithTaskFlag(Context context, String url) {
        boolean isService = !(context instanceof Activity);
        openUrl(context, url, isService);
    }

    /**
     * isNewTask comes only from the caller here and is never derived from the context type.
     */
    public static void openUrl(Context context, String url, boolean isNewTask) {
        openViewIntent(context, url, isNewTask, false);
    }

    /**
     * The try covers both parsing and starting. If no app handles the URI
     * (ActivityNotFoundException) or anything else throws, the stack trace is printed and a long
     * toast with msg_e_600_not_support is shown, so the exception never reaches the caller.
     */
    public static void openViewIntent(Context context, String url, boolean isNewTask, boolean isGetResult) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (isNewTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.msg_e_600_not_support), Toast.LENGTH_LONG).show();
        }
    }

    public static void openInPlayStore(Context context, String packageName) {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (context instanceof Activity) {
                Log.d(logTag, "open from activity");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException ex){
            ex.printStackTrace();
            openUrlWithTaskFlag(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }
}
