package com.peltelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;

/**
 * Hosts one fragment: the one whose class name is in the "fragment" extra, with every other extra
 * as its arguments, under a toolbar showing the "title" extra. A name that is no Fragment is not
 * hosted and the activity closes. On recreation the fragment manager restores the fragment.
 */
public class SingleFragmentActivity extends BaseActivity
{
    private static final String TAG = "SingleFragmentActivity";

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        title = savedInstanceState != null ? savedInstanceState.getString("title") : getIntent().getStringExtra("title");
        if (title != null) {
            setActionBarTitle(title);
        }

        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent());
            if (fragment == null) {
                finish();
                return;
            }
            replaceFragment(fragment, R.id.fragment_container, null);
        }
    }

    /**
     * The fragment the intent names, with the intent's other extras as its arguments, or null when
     * the name is missing or names no Fragment.
     */
    private Fragment createFragment(Intent intent)
    {
        String name = intent.getStringExtra("fragment");
        if (name == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(name);
            if (!Fragment.class.isAssignableFrom(type)) {
                Log.w(TAG, name + " is no Fragment");
                return null;
            }
            Bundle arguments = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            arguments.remove("fragment");
            return Fragment.instantiate(this, name, arguments);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No class " + name);
            return null;
        }
    }

    public void setToolbarTitle(String title)
    {
        this.title = title;
        setActionBarTitle(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    /**
     * Back is offered to the hosted fragment first: one that has a page to go back to (a web page,
     * isLoginRequired) steps back there (onPageReady); otherwise the activity goes back.
     */
    @Override
    public void onBackPressed()
    {
        Fragment fragment = findFragment(R.id.fragment_container);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isLoginRequired()) {
            ((BaseFragment) fragment).onPageReady();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Results of requests the activity itself started (e.g. through navigateToLogin) go to the
     * hosted fragment too; the support library already delivers those a fragment started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0) {
            Fragment fragment = findFragment(R.id.fragment_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
