/*
 * A host screen for picker fragments: it reads a title and a fragment key from the launching
 * intent, or from saved state after recreation, and shows ChooseCityFragment for the key "city".
 * Any other key closes the screen at once. finishWithCity is how the fragment returns a pick: it
 * stores the city under "entry" as the result and leaves.
 */
package com.peltelix.screen.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.TicketCity;

public class ChooseDataActivity extends BaseActivity {
    private String fragment;
    private String title;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_detail);
        // Saved state takes priority over the intent, so a recreated screen keeps the title and
        // key stored in onSaveInstanceState.
        if (bundle != null) {
            title = bundle.getString("title");
            fragment = bundle.getString("fragment");
        } else if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            fragment = getIntent().getStringExtra("fragment");
        }

        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        setActionBarTitle(title);
        initFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("fragment", fragment);
    }

    /**
     * A null city leaves the result unset, so the caller sees the default cancelled result; the
     * "entry" extra is what TicketBookingFragment reads back.
     */
    public void finishWithCity(TicketCity city) {
        if (city != null) {
            Intent intent = new Intent();
            intent.putExtra("entry", city);
            setResult(RESULT_OK, intent);
        }
        onBackPressed();
    }

    /**
     * Called on every onCreate, including after recreation, so the fragment is replaced each time.
     */
    private void initFragment() {
        if ("city".equals(fragment)) {
            replaceFragment(ChooseCityFragment.newInstance(), R.id.fragment_container, null);
        } else {
            finish();
        }
    }
}
