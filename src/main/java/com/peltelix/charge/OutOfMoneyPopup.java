/*
 * Watches incoming SMS for a carrier's low-balance phrase and, when it appears, draws a floating
 * overlay with three actions: open a cash advance screen, open a top-up web page, or close. The
 * carrier code from app state selects which phrase to look for. The showing flag keeps a second
 * matching SMS from stacking another overlay. A Timer removes the overlay after 15 seconds unless
 * the user touches it first. Every removal path cancels the timer, clears showing and removes the
 * same view.
 */
package com.peltelix.charge;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tuenti.smsradar.Sms;
import com.peltelix.ApplicationController;
import com.peltelix.CashAdvanceFragment2;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.screen.webview.WebViewFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OutOfMoneyPopup {
    /**
     * Set on each display and then used by the click handlers and the timeout to remove the same
     * view.
     */
    private WindowManager windowManager = null;
    private View popupView;
    /**
     * True from a successful addView until a button or the timeout removes the view.
     */
    private boolean showing = false;
    private Timer dismissTimer = null;
    private Map<String, String> carrierMessages;

    public OutOfMoneyPopup() {
        carrierMessages = new HashMap<>();
        // Keys must equal the carrier code stored in the app state. The texts are compared against the
        // lowercased SMS, so they have to stay lowercase.
        carrierMessages.put("VIETTEL", "tai khoan goc cua quy khach hien tai chi con duoi");
        carrierMessages.put("VINA", "tai khoan chinh cua quy khach sap het");
        carrierMessages.put("MOBI", "tai khoan chinh cua quy khach chi con duoi");
    }

    /**
     * Returns without showing anything if the carrier is unknown or unlisted, the text is absent,
     * overlay drawing is not allowed, or a popup is already showing.
     */
    public void showLowBalanceWarning(Sms event, final Context context) {
        String carrier = ((ApplicationController) context.getApplicationContext()).getAppState().getNetwork();
        if (carrier == null) return;
        String targetText = carrierMessages.get(carrier);
        if (targetText == null) return;
        // The SMS is lowercased before the check, so a message written in capitals still matches
        // its lowercase phrase.
        if (event.getMsg().toLowerCase().contains(targetText)) {
        } else {
            return;
        }
        // Adding an overlay window needs the draw-over permission, so this check comes before any
        // view is built.
        if (!PermissionHelper.getInstance((ApplicationController) context.getApplicationContext()).canDrawOverlay()) return;
        if (showing) return;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window wraps its content and uses TYPE_APPLICATION_OVERLAY on Oreo and later,
        // TYPE_PHONE before that. It is not focusable, so key input stays with the app underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, DeviceHelper.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.popup_out_of_money, null, false);
        dismissTimer = new Timer();

        // Any touch cancels the auto-dismiss, so once the user interacts the overlay stays until a
        // button is pressed; returning false lets the buttons still receive the event.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissTimer.cancel();
                return false;
            }
        });
        TextView close = (TextView) popupView.findViewById(R.id.close);
        TextView card = (TextView) popupView.findViewById(R.id.card);
        TextView advancecash = (TextView) popupView.findViewById(R.id.advancecash);

        advancecash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(context, SingleFragmentActivity.class);
                i.putExtra("fragment", CashAdvanceFragment2.class.getName());
                // The context is not an activity, so the new-task flag is needed to start an
                // activity from it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                dismissTimer.cancel();
                showing = false;
                // removeView throws IllegalArgumentException if the view is no longer attached;
                // here it is caught and logged instead of propagating.
                try {
                    windowManager.removeView(popupView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(context, SingleFragmentActivity.class);
                i.putExtra("fragment", WebViewFragment.class.getName());
                i.putExtra("url", WebViewFragment.baseUrl);
                i.putExtra("title", "Nạp thẻ");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                dismissTimer.cancel();
                showing = false;
                try {
                    windowManager.removeView(popupView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissTimer.cancel();
                showing = false;
                try {
                    windowManager.removeView(popupView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        // showing is set only after addView returns, so if addView throws, the flag stays false
        // and a later SMS can try again.
        windowManager.addView(popupView, params);
        showing = true;

        // Created on the calling thread, which must have a Looper. The Timer runs on its own
        // thread and must not touch views, so the removal is posted back through this handler.
        Handler handler = new Handler();
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the Timer's background thread after this single
                // run.
                dismissTimer.cancel();
                handler.post(new Runnable() {
                    public void run() {
                        // Checked again on the handler's thread because a button may have removed
                        // the overlay after the task was posted.
                        if (showing) {
                            showing = false;
                            try {
                                windowManager.removeView(popupView);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, 15000L);
    }
}
