package com.peltelix;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.peltelix.base.BaseActivity;
import com.peltelix.listener.HomeListenerManager;
import com.peltelix.promotion.PromotionFragment;
import com.peltelix.simconfig.ServiceCheckFragment;

/**
 * The main screen (the launcher). Hosts the fragment named in the "fragment" extra, HomeCostFragment
 * by default, or PromotionFragment when the "tab" extra is "promotion"; the extras go to it as
 * arguments. "notification_id" closes that notification and "scan_service" opens the scan of
 * subscribed services. A "com.peltelix.message" broadcast (a push message stored, messages read)
 * refreshes the home screen.
 */
public class MainActivity2 extends BaseActivity
{
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setActionBarTitle(getString(R.string.app_name));

        if (savedInstanceState == null) {
            replaceFragment(createFragment(getIntent()), R.id.fragment_container, null);
            handleExtras(getIntent());
            // Each opening of the main screen counts towards the prompt to rate the app.
            new VoteDialog().showVoteDialog(this);
        }
        registerReceiver(messageReceiver, new IntentFilter("com.peltelix.message"));
    }

    /**
     * The fragment the intent asks for, with the intent's extras as its arguments; HomeCostFragment
     * when the name is missing or names no Fragment.
     */
    private Fragment createFragment(Intent intent)
    {
        String name = intent.getStringExtra("fragment");
        if ("promotion".equals(intent.getStringExtra("tab"))) {
            name = PromotionFragment.class.getName();
        }
        Fragment fragment = SingleFragmentActivity.createFragment(this, name, intent.getExtras());
        return fragment != null ? fragment : Fragment.instantiate(this, HomeCostFragment.class.getName(), intent.getExtras());
    }

    private void handleExtras(Intent intent)
    {
        int notificationId = intent.getIntExtra("notification_id", -1);
        if (notificationId != -1) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
        if (intent.getBooleanExtra("scan_service", false)) {
            getApp().setPendingScan(false);
            Intent scan = new Intent(this, SingleFragmentActivity.class);
            scan.putExtra("fragment", ServiceCheckFragment.class.getName());
            startActivity(scan);
        }
    }

    /** Tells the home screen and the hosted fragment to show what changed. */
    private void refresh()
    {
        HomeListenerManager.getInstance().notifyHomeRefresh();
        refreshFragment();
    }

    private void refreshFragment()
    {
        Fragment fragment = findFragment(R.id.fragment_container);
        if (fragment instanceof RefreshListener) {
            ((RefreshListener) fragment).onRefresh();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshFragment();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /** Results of requests the activity itself started go to the hosted fragment too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        SingleFragmentActivity.deliverResult(findFragment(R.id.fragment_container), requestCode, resultCode, data);
    }
}
