package com.peltelix.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.peltelix.ApplicationController;
import com.peltelix.api.PeltelixApi;
import com.peltelix.screen.login.LoginActivity;
import com.peltelix.screen.login.LoginFragment;
import com.peltelix.utils.ResponseHolder;

import org.json.JSONObject;

/**
 * Base fragment handler event
 */
public abstract class BaseFragment extends Fragment
{
    private ApplicationController app;
    private Resources resources;
    private BaseActivity activity;

    /**
     * The host must be a BaseActivity and the application an ApplicationController. Otherwise
     * these casts throw ClassCastException.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.resources = activity.getResources();
        this.app = (ApplicationController) activity.getApplicationContext();
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every onStart, so each return to the fragment records another screen view.
        // app is already set because onAttach precedes onStart.
        app.trackScreenView(resolvePageName());
    }

    /**
     * @return name of current page, or the canonical class name if none is given
     */
    private String resolvePageName() {
        final String customPageName = getPageName();
        // A null or empty page name falls back to the class's canonical name, which is itself null
        // for anonymous and local classes.
        return TextUtils.isEmpty(customPageName) ? getClass().getCanonicalName() : customPageName;
    }

    /**
     * @return name of current page
     */
    public abstract String getPageName();

    /**
     * @return application controller instance
     */
    public ApplicationController getApp()
    {
        return app;
    }

    /**
     * @return application resources instance
     */
    public Resources getCachedResources()
    {
        return resources;
    }

    /**
     * Checks the response with request code 1003.
     *
     * @return result of the login check; when false, the login screen is opened
     */
    public boolean checkLogin(JSONObject response)
    {
        return checkLogin(response, 1003);
    }

    /**
     * @return result of the login check; when false, the login screen is opened
     */
    public boolean checkLogin(JSONObject response, int requestCode)
    {
        // Uses the application context, not the host activity.
        boolean logged = PeltelixApi.handleLoginError(this.app, response);
        if(!logged) {
            navigateToLogin(requestCode);
        }
        return logged;
    }

    /**
     * Navigate to login activity, unless the login screen is already current
     *
     * @param requestCode request code
     */
    public void navigateToLogin(int requestCode)
    {
        // The ResponseHolder value marks the login screen as already open. A repeated failed check
        // while it is set only logs and does not start a second LoginActivity.
        final boolean login = LoginFragment.class.getSimpleName().equals(ResponseHolder.getInstance().getValue());
        if(!login) {
            // Navigate to login
            ResponseHolder.getInstance().setValue(LoginFragment.class.getSimpleName());

            final Intent intent = new Intent(this.activity, LoginActivity.class);
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult.
            startActivityForResult(intent, requestCode);
        } else {
            Log.d("BaseFragment", "navigateToLogin current is login");
        }
    }

    /**
     * @return true if this fragment require login before. Otherwise false
     */
    public boolean isLoginRequired() {
        return false;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onPageReady() {
    }
}
