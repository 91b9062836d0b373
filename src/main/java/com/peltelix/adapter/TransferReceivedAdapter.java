/*
 * Lists received transfers in a RecyclerView through TransferReceivedHolder rows, passing the
 * TransferReceivedListener to each holder when it is created, so a selection is reported with the
 * TransferReceived itself. The list is set once in the constructor and kept by reference. With no
 * setter, changes go through that same list plus a notify call. A null list shows no rows.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.TransferReceived;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.holder.transfer.TransferReceivedHolder;

import java.util.ArrayList;

public class TransferReceivedAdapter extends RecyclerView.Adapter<ListItemHolder>
{
  private ApplicationController controller;
  private ArrayList<TransferReceived> receivedList;
  private TransferReceivedListener listener;
  
  public TransferReceivedAdapter(ApplicationController controller, ArrayList<TransferReceived> list, TransferReceivedListener listener)
  {
    this.controller = controller;
    receivedList = list;
    this.listener = listener;
  }
  
  @Override
  public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new TransferReceivedHolder(LayoutInflater.from(controller).inflate(R.layout.holder_transfer_received, parent, false), controller, listener);
  }
  
  @Override
  public void onBindViewHolder(ListItemHolder holder, int position)
  {
    // Only the item is bound; the holder gets no position.
    holder.bindData(receivedList.get(position));
  }
  
  @Override
  public int getItemCount()
  {
    return receivedList == null ? 0 : receivedList.size();
  }
  
  public static abstract interface TransferReceivedListener
  {
    public abstract void onReceivedSelected(TransferReceived received);
  }
}
