/*
 * Lists received transfers for confirmation, each row a TransferReceivedConfirmHolder that gets
 * the listener and the showConfirm flag when it is created. The three-argument constructor
 * delegates with showConfirm true. Each holder captures the flag and there is no setter, so it is
 * fixed for the adapter's life. setReceivedList swaps the reference without notifying, and a null
 * list shows no rows.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.TransferReceived;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.holder.transfer.TransferReceivedConfirmHolder;

import java.util.ArrayList;

public class TransferReceivedConfirmAdapter extends RecyclerView.Adapter<ListItemHolder>
{
  private ApplicationController controller;
  private ArrayList<TransferReceived> receivedList;
  private TransferReceivedConfirmListener listener;
  /**
   * The initializer is overwritten by the four-argument constructor, which both constructors
   * reach.
   */
  private boolean showConfirm = true;
  
  public TransferReceivedConfirmAdapter(ApplicationController controller, ArrayList<TransferReceived> list, TransferReceivedConfirmListener listener, boolean showConfirm)
  {
    this.controller = controller;
    receivedList = list;
    this.listener = listener;
    this.showConfirm = showConfirm;
  }
  
  public TransferReceivedConfirmAdapter(ApplicationController controller, ArrayList<TransferReceived> list, TransferReceivedConfirmListener listener)
  {
    this(controller, list, listener, true);
  }
  
  public void setReceivedList(ArrayList<TransferReceived> receivedList)
  {
    this.receivedList = receivedList;
  }
  
  @Override
  public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new TransferReceivedConfirmHolder(LayoutInflater.from(controller).inflate(R.layout.holder_transfer_received_confirm, parent, false), controller, listener, showConfirm);
  }
  
  @Override
  public void onBindViewHolder(ListItemHolder holder, int position)
  {
    // Only the item is bound; no position reaches the holder.
    holder.bindData(receivedList.get(position));
  }
  
  @Override
  public int getItemCount()
  {
    return receivedList == null ? 0 : receivedList.size();
  }
  
  public static abstract interface TransferReceivedConfirmListener
  {
    public abstract void onReceivedConfirmed(TransferReceived received);
  }
}
