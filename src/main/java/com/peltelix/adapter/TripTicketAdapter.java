/*
 * Lists bookings in a RecyclerView with two row layouts. getItemViewType returns each booking's
 * getConfirmedSeats value, and onCreateViewHolder maps 0 to a TripBoughtHolder and every other
 * value to a TripRemindHolder. A booking with 0 there shows fare, route, pickup and code with
 * cancel and share actions; one with 2 shows quantity, price and a pay button. Pay and cancel both
 * reach the shared ItemClickListener as onItemLongClick with position -1, while share calls
 * TicketRepository directly. setTickets only swaps the list reference.
 */
package com.peltelix.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.Booking;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.screen.ticket.TicketRepository;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class TripTicketAdapter
  extends RecyclerView.Adapter<ListItemHolder>
{
  private ApplicationController controller;
  private BaseActivity activity;
  private ItemClickListener<Booking> clickListener;
  private ArrayList<Booking> tickets;
  
  public TripTicketAdapter(ApplicationController controller, BaseActivity activity, ArrayList<Booking> list, ItemClickListener<Booking> listener)
  {
    this.controller = controller;
    this.activity = activity;
    clickListener = listener;
    tickets = list;
  }
  
  public void setTickets(ArrayList<Booking> tickets)
  {
    this.tickets = tickets;
  }
  
  @Override
  public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // viewType is the raw seat count, not a small set of codes. RecyclerView keeps a separate
    // recycled pool per value, so bookings with 1, 2 and 3 seats each get their own
    // TripRemindHolder pool, though the layout is the same.
    if (viewType == 0) {
      return new TripBoughtHolder(LayoutInflater.from(controller).inflate(R.layout.holder_trip_bought, parent, false), controller, activity, clickListener);
    }
    return new TripRemindHolder(LayoutInflater.from(controller).inflate(R.layout.holder_trip_remind, parent, false), controller, clickListener);
  }
  
  @Override
  public void onBindViewHolder(ListItemHolder holder, int position)
  {
    // Both holders cast the bound object to Booking, and the list's generic type guarantees that
    // cast.
    holder.bindData(tickets.get(position));
  }
  
  @Override
  public int getItemCount()
  {
    return tickets == null ? 0 : tickets.size();
  }
  
  @Override
  public int getItemViewType(int position)
  {
    // RecyclerView asks only for positions below getItemCount, which is 0 when tickets is null, so
    // a null list is not indexed here.
    return tickets.get(position).getConfirmedSeats();
  }
  
  private class TripRemindHolder
    extends ListItemHolder
  {
    private ApplicationController controller;
    private Resources resources;
    private Booking ticket;
    private TextView descText;
    private TextView priceText;
    private TextView payButton;
    private ItemClickListener<Booking> clickListener;
    
    private TripRemindHolder(View itemView, ApplicationController controller, ItemClickListener<Booking> listener)
    {
      super(itemView);
      this.controller = controller;
      // Resources are fetched once at construction and reused for every bind.
      resources = this.controller.getResources();
      clickListener = listener;
      descText = ((TextView)itemView.findViewById(R.id.holder_trip_need_pay_desc));
      priceText = ((TextView)itemView.findViewById(R.id.holder_trip_need_pay_price));
      payButton = ((TextView)itemView.findViewById(R.id.holder_trip_need_pay_btn));
    }
    
    @Override
    public void bindData(Object data)
    {
      ticket = ((Booking)data);
      // The quantity is boxed into the ticket_remind_pay pattern; the price goes through
      // NumberFormatter.formatLong before it fills format_amount.
      descText.setText(String.format(resources.getString(R.string.ticket_remind_pay), new Object[] { Integer.valueOf(ticket.getQuantity()) }));
      priceText.setText(String.format(resources.getString(R.string.format_amount), new Object[] { NumberFormatter.getInstance().formatLong(ticket.getPrice()) }));
      // A new anonymous listener is attached on every bind. It reads the holder's ticket field at
      // click time, so it acts on the booking bound most recently.
      payButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (TripTicketAdapter.TripRemindHolder.this.clickListener != null) {
            // Position is -1 because the holder does not track its adapter position, so receivers
            // identify the row by the Booking argument. The pay action is reported as a long
            // click.
            TripTicketAdapter.TripRemindHolder.this.clickListener.onItemLongClick(v, -1, ticket);
          }
        }
      });
    }
  }
  
  /**
   * The holder itself is the single OnClickListener for the cancel and share views, and it
   * dispatches on the clicked view's id.
   */
  private class TripBoughtHolder
    extends ListItemHolder
    implements View.OnClickListener
  {
    private ApplicationController controller;
    private BaseActivity activity;
    private ItemClickListener<Booking> clickListener;
    private Booking ticket;
    private TextView tripTimeText;
    private TextView tripFareText;
    private TextView tripFromText;
    private TextView tripToText;
    private TextView tripNameText;
    private TextView pickupText;
    private TextView cancelText;
    private TextView shareText;
    
    private TripBoughtHolder(View itemView, ApplicationController controller, BaseActivity activity, ItemClickListener<Booking> listener)
    {
      super(itemView);
      this.controller = controller;
      this.activity = activity;
      clickListener = listener;
      tripTimeText = ((TextView)itemView.findViewById(R.id.holder_ticket_trip_time));
      tripFareText = ((TextView)itemView.findViewById(R.id.holder_ticket_trip_fare));
      tripFromText = ((TextView)itemView.findViewById(R.id.holder_ticket_trip_from));
      tripToText = ((TextView)itemView.findViewById(R.id.holder_ticket_trip_to));
      tripNameText = ((TextView)itemView.findViewById(R.id.holder_ticket_trip_name));
      pickupText = ((TextView)itemView.findViewById(R.id.holder_ticket_pickup));
      cancelText = ((TextView)itemView.findViewById(R.id.holder_ticket_trip_cancel));
      shareText = ((TextView)itemView.findViewById(R.id.holder_ticket_trip_share));
    }
    
    @Override
    public void bindData(Object data)
    {
      ticket = ((Booking)data);
      bindTicket();
      // Setting the same listener again on each bind replaces the previous registration, so
      // handlers do not pile up on recycled views.
      cancelText.setOnClickListener(this);
      shareText.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
      case R.id.holder_ticket_trip_cancel: 
        if (clickListener != null) {
          // Cancel goes out through the same onItemLongClick callback as the remind row's pay
          // button, also with position -1. A listener serving both rows can tell them apart only
          // by the view or the booking.
          clickListener.onItemLongClick(v, -1, ticket);
        }
        break;
      case R.id.holder_ticket_trip_share: 
        // Share is handled here without the listener, using the activity passed to the adapter.
        TicketRepository.getInstance(controller).shareTicket(activity, ticket);
      }
    }
    
    /**
     * Fills every text view from the current ticket on each bind, so values left from a recycled
     * row are overwritten.
     */
    private void bindTicket()
    {
      Resources resources = controller.getResources();
      tripFareText.setText(String.format(resources.getString(R.string.format_amount), new Object[] { NumberFormatter.getInstance().formatLong(ticket.getPrice()) }));
      tripFromText.setText(ticket.getFromName());
      tripToText.setText(ticket.getToName());
      tripTimeText.setText(DateFormatter.formatFullDateTimeFromSeconds(ticket.getPickupDate()));
      // The code is substituted into the ticket_code pattern and the result is parsed as HTML by
      // AppUtils.fromHtml, so markup in that resource styles the text.
      tripNameText.setText(AppUtils.fromHtml(String.format(resources.getString(R.string.ticket_code), new Object[] { ticket.getCode() })));
      if (ticket.getPickupPoint() != null)
      {
        // getAbsoluteTime is narrowed to int before formatting.
        String pickupTime = DateFormatter.formatDurationMinutes(controller, (int)ticket.getPickupPoint().getAbsoluteTime());
        // A fixed prefix is prepended to the format_trip_point text, which receives the formatted
        // minutes and the point's name.
        pickupText.setText("Đón " + String.format(resources.getString(R.string.format_trip_point), new Object[] { pickupTime, ticket.getPickupPoint().getName() }));
      }
      else
      {
        // Without a pickup point, the text is cleared rather than left alone; a recycled holder
        // would otherwise still show the previous booking's pickup.
        pickupText.setText("");
      }
    }
  }
}
