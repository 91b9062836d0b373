/*
 * Hosts a booking flow for hotel or flight. It reads the booking type from the launching intent,
 * hides the action bar and places a GoTadiWebFragment in the fragment container. That fragment
 * calls navigateToConfirm to add a GoTadiConfirmFragment, which later calls
 * navigateToPaymentDetail to add an order detail screen, showing the action bar again each time.
 * Back presses go first to whichever of the two known fragments is in the container, and only
 * reach the default handling when that fragment returns true.
 */
package com.peltelix.screen.gotadi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.helper.ActivityLauncher;

public class GoTadiActivity extends BaseActivity {

    private static final String TAG = GoTadiActivity.class.getSimpleName();

    /**
     * Booking type from the last loaded intent; loadContent accepts only "hotel" or "flight",
     * ignoring case.
     */
    private String bookingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        // Runs on every creation, so a recreated activity reloads its content from the intent
        // again.
        loadContent(getIntent(), savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance reloads with no saved state, so a new web
        // fragment replaces the current content for the new type.
        loadContent(intent, null);
    }

    @Override
    public void onBackPressed() {
        // Each known fragment decides whether the back press may continue: the web fragment steps
        // back through its history first, and the confirm fragment asks the user before leaving.
        Fragment fragment = findFragment(R.id.fragment_container);
        if (fragment != null && fragment instanceof GoTadiWebFragment) {
            if (((GoTadiWebFragment) fragment).handleBackPressed()) {
                super.onBackPressed();
            }
        } else if (fragment != null && fragment instanceof GoTadiConfirmFragment) {
            if (((GoTadiConfirmFragment) fragment).handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only "hotel" and "flight", in any case, are handled. Any other or missing type shows a
     * dialog whose button opens the store listing for "com.peltelix" and finishes this screen.
     */
    private void loadContent(Intent intent, Bundle savedInstanceState) {
        // The intent wins whenever it is non-null; saved state is read only when the intent is
        // null.
        if (intent != null) {
            bookingType = intent.getStringExtra("type");
        } else if (savedInstanceState != null) {
            bookingType = savedInstanceState.getString("type");
        }

        if (!"hotel".equalsIgnoreCase(bookingType) && !"flight".equalsIgnoreCase(bookingType)) {
            new MaterialDialog.Builder(this)
                    .title(R.string.title_notify)
                    .content(R.string.msg_e_603_not_support_update)
                    .positiveText(R.string.close)
                    .canceledOnTouchOutside(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            ActivityLauncher.openInPlayStore(GoTadiActivity.this, "com.peltelix");
                            finish();
                        }
                    })
                    .build()
                    .show();
        } else {
            // bookingType is non-null here, because a null value fails both checks above and takes
            // the dialog branch.
            if (bookingType.equalsIgnoreCase("hotel")) {
                setActionBarTitle(getCachedResources().getString(R.string.gotadi_title_hotel));
            } else {
                setActionBarTitle(getCachedResources().getString(R.string.gotadi_title_flight));
            }

            // Hidden for the web step, whose layout has its own title and close button.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            replaceFragment(GoTadiWebFragment.newInstance(bookingType), R.id.fragment_container, null);
        }
    }

    public void navigateToConfirm(String type, String data) {
        Log.d(TAG, "navigateToConfirm: " + data);

        // The confirm step relies on the activity action bar for its title, so it is shown again.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        addFragment(GoTadiConfirmFragment.newInstance(type, data), R.id.fragment_container, null);
    }

    public void navigateToPaymentDetail(String type, String orderId) {
        Log.d(TAG, "navigateToPaymentDetail: " + type + " -- " + orderId);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        // Added on top of the container, as in navigateToConfirm, rather than replacing the
        // current fragment.
        addFragment(GotadiOrderDetailFragment.newInstance(type, orderId), R.id.fragment_container, null);
    }

}
