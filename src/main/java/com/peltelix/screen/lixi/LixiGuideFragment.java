/*
 * Guide screen with a floating create button over a scrolling view. Tapping the button opens
 * CreateLixiFragment inside SingleFragmentActivity in create mode. Before that it raises
 * LixiListFragment's shared needsRefresh flag, so the list reloads the next time it resumes.
 * Scrolling down hides the button and any other scroll change shows it again.
 */
package com.peltelix.screen.lixi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;

public class LixiGuideFragment extends BaseFragment implements View.OnClickListener {

    private FloatingActionButton fab;
    private NestedScrollView scrollView;

    private BaseActivity baseActivity;

    @Override
    public String getPageName() {
        return null;
    }

    public static LixiGuideFragment newInstance() {
        return new LixiGuideFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException when the fragment attaches.
        this.baseActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vGroup = inflater.inflate(R.layout.fragment_lixi_guide, container, false);
        this.fab = (FloatingActionButton) vGroup.findViewById(R.id.lixi_float_create);
        this.scrollView = (NestedScrollView) vGroup.findViewById(R.id.lixi_scroll_view);
        // Shown at creation so the button is visible before any scroll event arrives.
        this.fab.show();
        bindListeners();
        return vGroup;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lixi_float_create) {
            Intent intent = new Intent(this.baseActivity, SingleFragmentActivity.class);
            // The hosted fragment's class name plus type 0 select the create mode, while
            // LixiListFragment's edit path sends type 1 with pre-filled fields.
            intent.putExtra("fragment", CreateLixiFragment.class.getName());
            intent.putExtra("type", 0);
            // Set before starting the screen so that LixiListFragment.onResume reloads once after
            // creation finishes.
            LixiListFragment.needsRefresh = true;
            startActivity(intent);
        }
    }

    private void bindListeners() {
        this.fab.setOnClickListener(this);
        this.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // hide the button while scrolling down, show it again when scrolling up
                if (scrollY > oldScrollY) {
                    LixiGuideFragment.this.fab.hide();
                } else {
                    // An unchanged vertical offset also lands here, so a purely horizontal scroll
                    // shows the button.
                    LixiGuideFragment.this.fab.show();
                }
            }
        });
    }
}
