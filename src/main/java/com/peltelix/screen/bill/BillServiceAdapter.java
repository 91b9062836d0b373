package com.peltelix.screen.bill;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;

import java.util.ArrayList;

/**
 * Lists bill services. Tapping a service that has sub-services opens BillSubServiceFragment and
 * passes the service as the "bill" extra.
 */
public class BillServiceAdapter extends RecyclerView.Adapter<BillServiceAdapter.BillServiceViewHolder> {

	private Context context;
	private ArrayList<BillService> services = new ArrayList<>();

	public BillServiceAdapter(ArrayList<BillService> services, Context context) {
		// Holds the caller's list itself, not a copy. Changes the fragment makes show up here
		// after notifyDataSetChanged.
		this.services = services;
		this.context = context;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public BillServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflate the custom layout
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.bill_service_item_layout, parent, false);

		// Return a new holder instance
		BillServiceViewHolder vh = new BillServiceViewHolder(itemView);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final BillServiceViewHolder holder, int position) {
		// Rows are recycled, so the click listener is reattached on every bind to capture the
		// service at this position.
		final BillService service = services.get(position);

		// Set item views based on your views and data model
		Picasso.get().load(TextUtils.isEmpty(service.getIcon()) ? null : service.getIcon()).into(holder.iconView);
		holder.nameView.setText(service.getName());
		holder.descriptionView.setText(service.getDescription());

		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping a service without sub-services does nothing.
				if (service.getSubServices() != null && service.getSubServices().size() > 0) {
					Intent intent = new Intent(context, SingleFragmentActivity.class);
					intent.putExtra("fragment", BillSubServiceFragment.class.getName());
					// The service is serialized into the extra together with its whole sub-service
					// list.
					intent.putExtra("bill", service);
					context.startActivity(intent);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return services.size();
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public static class BillServiceViewHolder extends RecyclerView.ViewHolder {
		protected TextView nameView, descriptionView;
		protected ImageView iconView;

		protected CardView cardView;

		public BillServiceViewHolder(View v) {
			super(v);
			nameView = (TextView) v.findViewById(R.id.txt_name);
			descriptionView = (TextView) v.findViewById(R.id.txt_des);
			iconView = (ImageView) v.findViewById(R.id.img_icon);
			cardView = (CardView) v.findViewById(R.id.cv_root);
		}
	}
}
