/*
 * Shows an expandable list of contacts under a header with a city picker, letting the user filter
 * by province and dial a contact by tapping it. onCreateView builds everything: the list with its
 * ContactListAdapter, the header's autocomplete field backed by ContactListAdapter.CITIES, and
 * listeners that keep at most one group open, hide the keyboard after a city is picked and reopen
 * the dropdown on touch or clear. A province saved in the app state, when present, is put back
 * into the field and the adapter before the view is returned.
 */
package com.peltelix.screen.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;

import com.jiongbull.jlog.JLog;
import com.peltelix.R;
import com.peltelix.RefreshListener;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.utils.AppConstants;
import com.peltelix.utils.AppUtils;

public class ConvertContactFragment2 extends BaseFragment implements RefreshListener {
    private BaseActivity activity;
    private ExpandableListView listView = null;
    private ContactListAdapter adapter = null;
    /**
     * Index of the open group, or -1 before any group has been expanded.
     */
    private int expandedGroup = -1;
    private AutoCompleteTextView provinceView;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must be a BaseActivity or this cast throws; the reference is later used for
        // toasts and the input method service.
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_helpfull_contact, container, false);
        listView = (ExpandableListView) v.findViewById(R.id.gridView);

        View header = inflater.inflate(R.layout.taxi_header, null, false);
        listView.addHeaderView(header);
        adapter = new ContactListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, android.view.View v, int groupPosition, int childPosition, long id) {
                try {
                    ContactInfo c = (ContactInfo) adapter.getChild(groupPosition, childPosition);
                    // A failure here, such as no app handling the dial intent, is caught and shown
                    // as a toast instead of crashing; returning false leaves the click unconsumed.
                    startActivity(new Intent(Intent.ACTION_DIAL, AppUtils.buildTelUri(c.getNumber())));
                    getApp().trackEvent(AppConstants.TYPE_CONTACT, AppConstants.ACTION_CALL, c.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showToastById(R.string.msg_e_600_not_support);
                }
                return false;
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing the previous group first keeps only one group expanded at a time.
                if (expandedGroup != -1 && groupPosition != expandedGroup) {
                    listView.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });

        provinceView = (AutoCompleteTextView) v.findViewById(R.id.province);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, ContactListAdapter.CITIES);
        provinceView.setAdapter(adapter1);
        provinceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null) {
                    mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The dropdown may be filtered by typed text, so pos is a position in the filtered
                // list; looking the chosen string up in CITIES gives its index in the full array,
                // or -1 if it is absent.
                adapter.selectCity(java.util.Arrays.asList(ContactListAdapter.CITIES).indexOf(parent.getItemAtPosition(pos)));
            }
        });
        provinceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                JLog.i("aaa", "On touch" + motionEvent.getAction());
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    provinceView.showDropDown();
                }
                // Returning false lets the field still handle the touch as usual, so focus and
                // text editing keep working alongside the forced dropdown.
                return false;
            }
        });
        header.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text removes the filter, so the dropdown reopens with every city.
                provinceView.setText("");
                provinceView.showDropDown();
            }
        });

        // Expanding group 0 from code also goes through the expand listener, so expandedGroup
        // starts at 0.
        listView.expandGroup(0);
        KeyboardUtils.bindHideKeyboardOnTouch(getActivity(), v);

        if (getApp().getAppState().getProvince() != null) {
            provinceView.setText(getApp().getAppState().getProvince());
            adapter.showCity(getApp().getAppState().getProvince());
        }
        return v;
    }

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.title_contact);
    }

    @Override
    public void onRefresh() {

    }
}
