/*
 * Shows a fullscreen, untitled dialog that lists bank branches in a vertical RecyclerView. Tapping
 * a branch passes it to the caller's callback and then closes the dialog. The constructor stores
 * the list and callback, onCreate binds the layout views, and setUpViews sets the buttons and
 * title before showBranches fills the list. When the list is empty, the title changes to an
 * empty-list message, the list is hidden, and only the positive button (labelled R.string.close)
 * is shown; pressing any button just dismisses.
 */
package com.peltelix.screen.transfer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.adapter.BankBranchAdapter;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.BankBranch;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

public class BankBranchDialog extends Dialog implements View.OnClickListener {

    private ApplicationController controller;

    private TextView titleView;
    private RecyclerView recyclerView;
    private Button negativeButton;
    private Button positiveButton;

    private BankBranchAdapter adapter;
    private ArrayList<BankBranch> branches = new ArrayList<>();

    private ItemClickListener<BankBranch> callback;

    /**
     * Given to the adapter as the row click handler. The caller's callback runs first and the
     * dialog is dismissed afterwards. Long presses do nothing.
     */
    private ItemClickListener<BankBranch> itemListener = new ItemClickListener<BankBranch>() {
        @Override
        public void onItemClick(View view, int position, BankBranch bankBranch) {
            callback.onItemClick(view, position, bankBranch);
            dismiss();
        }

        @Override
        public void onItemLongClick(View view, int position, BankBranch bankBranch) {

        }
    };

    /**
     * The branch list is stored by reference and only read when the views are built in onCreate,
     * so it must not be null. The activity's application context must be an ApplicationController,
     * or the cast throws ClassCastException.
     */
    public BankBranchDialog(BaseActivity activity, ArrayList<BankBranch> branches, ItemClickListener<BankBranch> callback) {
        super(activity, R.style.DialogFullscreen);
        this.callback = callback;
        this.branches = branches;
        controller = (ApplicationController) activity.getApplicationContext();
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recycler_view);
        titleView = (TextView) findViewById(R.id.dialog_title);
        recyclerView = (RecyclerView) findViewById(R.id.dialog_recycler);
        negativeButton = (Button) findViewById(R.id.dialog_button_negative);
        positiveButton = (Button) findViewById(R.id.dialog_button_positive);
        setUpViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Both buttons share this handler, and any click closes the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        dismiss();
    }

    private void setUpViews() {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        positiveButton.setText(R.string.close);
        // Both buttons start hidden; showBranches shows the positive button again only when there
        // are no branches.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        // The default title is set before showBranches because that method overwrites it with the
        // empty-list message when needed.
        titleView.setText(R.string.transfer_choose_bank_branch);
        showBranches();
    }

    private void showBranches() {
        if(branches.isEmpty()){
            titleView.setText(R.string.msg_empty_bank_branch);
            recyclerView.setVisibility(View.GONE);
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.GONE);
            // The adapter, layout manager and divider are set up once; adding the decoration on
            // every call would stack another divider each time.
            if (adapter == null) {
                adapter = new BankBranchAdapter(controller, branches, itemListener);
                recyclerView.setLayoutManager(new LinearLayoutManager(controller, LinearLayoutManager.VERTICAL, false));
                recyclerView.addItemDecoration(new DividerItemDecoration(controller, R.drawable.divider));
                recyclerView.setAdapter(adapter);
            } else {
                // On later calls the existing adapter receives the list and redraws every row.
                adapter.setBranches(branches);
                adapter.notifyDataSetChanged();
            }
        }

    }

}
