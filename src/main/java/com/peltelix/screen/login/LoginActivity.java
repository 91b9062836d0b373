/*
 * Hosts the login and registration fragments in a single container and keeps the action-bar title
 * in step with whichever one is shown. The login fragment goes in at creation. The registration
 * methods swap in the code step and then the detail step. Back navigation restores the login title
 * and passes the stored email, set through setEmail, back into the login fragment.
 */
package com.peltelix.screen.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.helper.KeyboardUtils;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Any name other than the two registration fragments gives the login title.
        updateTitle(LoginFragment.class.getSimpleName());

        replaceFragment(LoginFragment.resolvePageName(), R.id.fragment_container, null);

    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the back stack pops, while the focused view still exists.
        KeyboardUtils.hideKeyboard(this);
        super.onBackPressed();
        // Checked after super.onBackPressed, so this is the fragment left in the container.
        Fragment fragment = findFragment(R.id.fragment_container);
        if (fragment != null && fragment instanceof LoginFragment) {
            Log.d(TAG, "backPress: " + fragment);
            updateTitle(LoginFragment.class.getSimpleName());
            ((LoginFragment) fragment).setPhoneNumber(email);
        }
    }

    public void showRegisterFragment() {
        KeyboardUtils.hideKeyboard(this);
        updateTitle(RegisterCodeFragment.class.getSimpleName());
        replaceFragment(RegisterCodeFragment.newInstance(), R.id.fragment_container, "register");
    }

    public void showRegisterDetail(String referralCode, String userName) {
        KeyboardUtils.hideKeyboard(this);
        updateTitle(RegisterByPhoneFragment.class.getSimpleName());
        // Removes the top back-stack entry before the detail fragment replaces the container.
        // popBackStack runs asynchronously on the fragment manager.
        getSupportFragmentManager().popBackStack();
        replaceFragment(RegisterByPhoneFragment.newInstance(referralCode, userName), R.id.fragment_container, "register");
    }

    /**
     * Picks the title by the fragment's simple class name. "RegisterCodeFragment" gives title_reg,
     * "RegisterByPhoneFragment" gives title_register, and any other name, such as "LoginFragment",
     * gives login.
     */
    private void updateTitle(String name) {
        if (RegisterCodeFragment.class.getSimpleName().equals(name)) {
            setActionBarTitle(getCachedResources().getString(R.string.title_reg));
        } else if (RegisterByPhoneFragment.class.getSimpleName().equals(name)) {
            setActionBarTitle(getCachedResources().getString(R.string.title_register));
        } else {
            setActionBarTitle(getCachedResources().getString(R.string.login));
        }
    }

    public void setEmail(String _email) {
        this.email = _email;
    }

    public void finishWithResult() {
        // The caller gets RESULT_OK with an empty intent carrying no extras.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
