/*
 * Gives activities that extend it shared plumbing: resources and the application controller cached
 * in onCreate, a toolbar with an up arrow, toasts, three kinds of dialog, a login redirect and
 * fragment transactions. Each dialog kind lives in one field, and access to it is locked on the
 * TAG string, so a show call either reuses a dialog still on screen or builds a new one. The
 * request dialog runs in a fixed order: showRequestDialog opens a blocking spinner,
 * updateRequestDialog turns it into a closable result, and dismissRequestDialog or onDestroy
 * closes it. Helpers that read resources or the fragment manager need onCreate to have run first.
 */
package com.peltelix.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.api.PeltelixApi;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.screen.login.LoginActivity;

import org.json.JSONObject;

/**
 * Define main behaviour for Activity
 */

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity
{
    // Names
    private static final String TAG = "BaseActivity";
    // Object
    private ApplicationController app;
    /**
     * Set in onCreate; showToastById, showProcessing and the dialog helpers read it, so calling
     * them before onCreate throws a NullPointerException.
     */
    private Resources resources;
    private FragmentManager fragmentManager;
    /**
     * Holds only the latest transaction; replaceFragment and addFragment each begin and commit a
     * fresh one.
     */
    private FragmentTransaction fragmentTransaction;
    // Dialogs
    private MaterialDialog progressDialog;
    /**
     * Set to null by dismissRequestDialog, and rebuilt by showRequestDialog whenever it is null or
     * no longer showing.
     */
    private SweetAlertDialog loadingDialog;
    /**
     * Each showErrorDialog call dismisses the previous dialog if it is showing, so these helpers
     * keep at most one error dialog on screen.
     */
    private MaterialDialog errorDialog;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);

      this.resources = getResources();
      // The cast requires the application object to be an ApplicationController; any other type
      // throws ClassCastException here.
      this.app = (ApplicationController) getApplicationContext();
      this.fragmentManager = getSupportFragmentManager();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow that setupToolbar enables arrives as android.R.id.home and acts like the
        // back key; returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Application controller
    protected ApplicationController getApp()
    {
        return app;
    }

    // Resources
    protected Resources getCachedResources()
    {
        return resources;
    }

    // Setup action bar
    protected void setupToolbar(Toolbar toolbar)
    {
        setSupportActionBar(toolbar);
        // getSupportActionBar returns null when no action bar is installed, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setActionBarTitle(String title)
    {
        // Does nothing when the activity has no support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    // Toast
    public void showToast(String message)
    {
        Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
    }

    public void showToastById(int stringId)
    {
        showToast(resources.getString(stringId));
    }

    public void showSnack(View root) {
        // Shows fixed text on the given view; tapping CLOSE runs onBackPressed instead of only
        // hiding the bar.
        Snackbar.make(root, "This is main activity", Snackbar.LENGTH_LONG)
                .setAction("CLOSE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // The progress dialog is closed first; the request and error dialogs follow only after
        // their dismiss listeners are cleared.
        dismissProgressDialog();
        // Their dismiss listeners lead on to other screens, which a destroyed activity doesn't take.
        synchronized (TAG) {
            if (loadingDialog != null) loadingDialog.setOnDismissListener(null);
            if (errorDialog != null) errorDialog.setOnDismissListener(null);
        }
        dismissRequestDialog();
        // The error dialog field is not cleared after this dismissal, unlike the progress and
        // request dialogs.
        if(errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    // Progress bar
    public void showProcessing() {
        showProgressDialog(resources.getString(R.string.title_processing));
    }

    public void showProgressDialog(String title)
    {
        synchronized (TAG) {
            // A dialog already showing is reused, so a second call keeps the first title; only a
            // missing or closed dialog is rebuilt with the new title.
            if(progressDialog == null || !progressDialog.isShowing()) {
                // progress(true, 0) gives an indeterminate spinner; because it is neither
                // cancelable nor closed by an outside tap, only dismissProgressDialog can close
                // it.
                progressDialog = new MaterialDialog.Builder(this).title(title)
                        .content(resources.getString(R.string.msg_waiting)).progress(true, 0).canceledOnTouchOutside(false).cancelable(false).build();
            }
            progressDialog.show();
        }
    }

    public void dismissProgressDialog()
    {
        synchronized (TAG) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    // Dialog
    public void showErrorDialogById(int messageId) {
        showErrorDialog(this.resources.getString(R.string.title_error), this.resources.getString(messageId));
    }

    // Dialog
    public void showErrorDialog(String title, String message)
    {
        synchronized (TAG) {
            // An exception from dismissing the old dialog is printed and ignored, so the new
            // dialog still appears.
            if(errorDialog != null && errorDialog.isShowing()) {
                try {
                    errorDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The close button or an outside tap dismisses it; unlike showErrorDialogWithListener,
            // no dismiss listener is attached.
            errorDialog = new MaterialDialog.Builder(this).title(title)
                    .content(message).canceledOnTouchOutside(true).positiveText(R.string.close).build();
            errorDialog.show();
        }
    }

    public void showErrorDialogWithListener(String title, String message,
                                            DialogInterface.OnDismissListener onDismissListener)
    {
        synchronized (TAG) {
            if(errorDialog != null && errorDialog.isShowing()) {
                try {
                    errorDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            errorDialog = new MaterialDialog.Builder(this).title(title)
                    .content(message).canceledOnTouchOutside(true).positiveText(R.string.close).dismissListener(onDismissListener).build();
            errorDialog.show();
        }
    }

    // Http request dialog
    public void showRequestDialog()
    {
        synchronized (TAG) {
            // Repeated calls reuse a showing dialog and reset it to the waiting state instead of
            // stacking a second one.
            if(loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            }
            // Set again on every call because updateRequestDialog makes the dialog closable; a new
            // show restores the blocking state.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setTitleText(resources.getString(R.string.title_requesting))
                    .setContentText(resources.getString(R.string.msg_waiting)).changeAlertType(5);
            loadingDialog.show();
        }
    }

    /**
     * message becomes the dialog title and title its content text; if the request dialog is not
     * showing, nothing happens and the listener is never attached.
     */
    public void updateRequestDialog(String message, String title, int type,
                                    DialogInterface.OnDismissListener onDismissListener)
    {
        synchronized (TAG) {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.setTitleText(message).setContentText(title).changeAlertType(type);
                // After the update, back or an outside tap closes the dialog, and that dismissal
                // runs the given listener.
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.setOnDismissListener(onDismissListener);
            }
        }
    }

    public void dismissRequestDialog()
    {
        synchronized (TAG) {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    // Login
    public void navigateToLogin(int requestCode) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(loginIntent, requestCode);
    }
    public boolean checkLogin(JSONObject response, int requestCode)
    {
        // If handleLoginError reports no login, LoginActivity is started and its result comes back
        // through onActivityResult with requestCode.
        boolean logged = PeltelixApi.handleLoginError(this, response);
        if(!logged) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, requestCode);
        }
        return logged;
    }

    protected void replaceFragment(Fragment fragment, int layoutId, String tag)
    {
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        this.fragmentTransaction.replace(layoutId, fragment);
        // A null tag keeps the change off the back stack, so back does not undo it; any non-null
        // tag, even an empty one, makes it undoable.
        if(tag != null) {
            this.fragmentTransaction.addToBackStack(tag);
        }
        // commit runs later, so findFragment called right after may not see the new fragment yet.
        this.fragmentTransaction.commit();
    }

    protected void addFragment(Fragment fragment, int layoutId, String tag)
    {
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        // add places the fragment over those already in layoutId instead of removing them.
        this.fragmentTransaction.add(layoutId, fragment);
        if(tag != null) {
            this.fragmentTransaction.addToBackStack(tag);
        }
        this.fragmentTransaction.commit();
    }

    protected Fragment findFragment(int layoutId)
    {
        return this.fragmentManager.findFragmentById(layoutId);
    }

    public void setStatusBarColor2(int  color) {
        // setStatusBarColor only exists from Lollipop on, so older devices keep their colour;
        // color is a colour resource id resolved through ContextCompat, not a raw colour value.
        if (DeviceHelper.isLollipopOrAbove()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
        }
    }
}
