/*
 * Cancellable fullscreen dialog that lists stop points in a vertical RecyclerView, or shows an
 * empty-list message with a close button. onCreate looks up the views and calls setupViews, which
 * hides the title and both buttons before updateList chooses what to show. Row events from the
 * adapter reach the caller only through itemListener.
 */
package com.peltelix.screen.ticket;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.adapter.TripPointAdapter;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.StopPoint;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Lists stop points; a tap on a row hands that point to the caller's listener and closes
 * the dialog.
 */
public class TicketListDialog extends Dialog implements
		View.OnClickListener {
	private RecyclerView recyclerView;
	private TextView titleView;

	private Button negativeButton;
	private Button positiveButton;

	private ArrayList<StopPoint> items;
	private TripPointAdapter adapter;

    private ApplicationController app;
	/**
	 * Taps and long presses are both forwarded to the caller as a tap.
	 */
	private ItemClickListener<StopPoint> itemListener = new ItemClickListener<StopPoint>() {
		@Override
		public void onItemClick(View view, int position, StopPoint tripPoint) {
			onItemLongClick(view, position, tripPoint);
		}

		@Override
		public void onItemLongClick(View view, int position, StopPoint tripPoint) {
			// The constructor does not check clickListener, so it must be non-null; it runs before
			// dismiss, while the dialog is still showing.
			clickListener.onItemClick(view, position, tripPoint);
			TicketListDialog.this.dismiss();
		}
	};
	private ItemClickListener<StopPoint> clickListener;

	public TicketListDialog(BaseActivity activity, ArrayList<StopPoint> items,
			ItemClickListener<StopPoint> clickListener) {
		super(activity, R.style.DialogFullscreen);
		this.clickListener = clickListener;
		// A null list becomes empty so updateList can call isEmpty and show the empty message.
		this.items = items == null ? new ArrayList<StopPoint>() : items;
        this.app = (ApplicationController)activity.getApplicationContext();
        this.setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_recycler_view);
		titleView = (TextView) findViewById(R.id.dialog_title);
		recyclerView = (RecyclerView) findViewById(R.id.dialog_recycler);
		negativeButton = (Button) findViewById(R.id.dialog_button_negative);
		positiveButton = (Button) findViewById(R.id.dialog_button_positive);
		setupViews();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Both buttons only dismiss. The negative one stays hidden by setupViews, so only the
		// positive close button, shown for an empty list, can be pressed.
		switch (v.getId()) {
		case R.id.dialog_button_negative:
			this.dismiss();
			break;
		case R.id.dialog_button_positive:
			this.dismiss();
			break;
		}
	}

	private void setupViews() {
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
        // Relabelled as a close button, which updateList shows only when there are no items.
        positiveButton.setText(R.string.close);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
		updateList();
	}

	private void updateList() {
		// Example: with no items the title shows the empty message and the close button appears in
		// place of the list.
		if (items.isEmpty()) {
			titleView.setText(R.string.msg_empty);
			titleView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			positiveButton.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.GONE);

			// The adapter, layout manager and divider are set up once; a later call only swaps the
			// data, since adding the decoration again would stack dividers.
			if (adapter == null) {
				adapter = new TripPointAdapter(app, items, itemListener);
				recyclerView.setLayoutManager(new LinearLayoutManager(app,
						OrientationHelper.VERTICAL, false));
				recyclerView.addItemDecoration(new DividerItemDecoration(app, R.drawable.divider));
				recyclerView.setAdapter(adapter);
			} else {
				adapter.setTripPoints(items);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
