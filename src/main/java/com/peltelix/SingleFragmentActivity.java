package com.peltelix;

import android.content.Context;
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
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            arguments.remove("fragment");
            Fragment fragment = createFragment(this, getIntent().getStringExtra("fragment"), arguments);
            if (fragment == null) {
                finish();
                return;
            }
            replaceFragment(fragment, R.id.fragment_container, null);
        }
    }

    /**
     * The fragment of the class named (the "fragment" extra of this activity and of MainActivity2)
     * with those arguments, or null when the name is missing or names no Fragment.
     */
    static Fragment createFragment(Context context, String name, Bundle arguments)
    {
        if (name == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(name);
            if (!Fragment.class.isAssignableFrom(type)) {
                Log.w(TAG, name + " is no Fragment");
                return null;
            }
            return Fragment.instantiate(context, name, arguments);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No class " + name);
            return null;
        }
    }

    /**
     * Hands the hosted fragment the result of a request that its activity itself started (e.g.
     * through navigateToLogin); the support library already delivers those a fragment started.
     */
    static void deliverResult(Fragment hosted, int requestCode, int resultCode, Intent data)
    {
        if ((requestCode >> 16) == 0 && hosted != null) {
            hosted.onActivityResult(requestCode, resultCode, data);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        deliverResult(findFragment(R.id.fragment_container), requestCode, resultCode, data);
    }
}
