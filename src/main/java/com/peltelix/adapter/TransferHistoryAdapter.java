/*
 * Shows received transfers in a RecyclerView, each row a TransferHistoryHolder inflated from
 * holder_transfer_history. The item click listener is handed to a holder once, at creation, while
 * data and listeners are rebound with the current item and position on every bind. setReceivedList
 * replaces the reference only, so the caller must notify the adapter; a null list counts as zero
 * rows.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.TransferReceived;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.holder.transfer.TransferHistoryHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

public class TransferHistoryAdapter extends RecyclerView.Adapter<ListItemHolder>
{
  private ApplicationController controller;
  private ArrayList<TransferReceived> receivedList;
  private ItemClickListener<TransferReceived> clickListener;
  
  public TransferHistoryAdapter(ApplicationController controller, ArrayList<TransferReceived> list, ItemClickListener<TransferReceived> listener)
  {
    this.controller = controller;
    receivedList = list;
    clickListener = listener;
  }
  
  public void setReceivedList(ArrayList<TransferReceived> receivedList)
  {
    this.receivedList = receivedList;
  }
  
  @Override
  public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    TransferHistoryHolder holder = new TransferHistoryHolder(LayoutInflater.from(controller).inflate(R.layout.holder_transfer_history, parent, false), controller);
    holder.setListener(clickListener);
    return holder;
  }
  
  @Override
  public void onBindViewHolder(ListItemHolder holder, int position)
  {
    TransferReceived received = receivedList.get(position);
    holder.bindData(received);
    // Passing the position on each bind makes a recycled holder report the row it shows now, not
    // the one it was created for.
    holder.bindListeners(position, received);
  }
  
  @Override
  public int getItemCount()
  {
    return receivedList == null ? 0 : receivedList.size();
  }
}
