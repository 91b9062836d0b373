/*
 * Lists saved transfer payees in a RecyclerView through TransferPayeeHolder rows. The
 * TransferPayeeListener goes to each holder's constructor, so selection and deletion are reported
 * from the holder. onBindViewHolder passes only the payee, with no position. setPayees swaps the
 * list reference without notifying, and a null list shows no rows.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.TransferPayee;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.holder.transfer.TransferPayeeHolder;

import java.util.ArrayList;

public class TransferPayeeAdapter extends RecyclerView.Adapter<ListItemHolder>
{
  private ApplicationController controller;
  private ArrayList<TransferPayee> payees;
  private TransferPayeeListener listener;
  
  public TransferPayeeAdapter(ApplicationController controller, ArrayList<TransferPayee> list, TransferPayeeListener listener)
  {
    this.controller = controller;
    payees = list;
    this.listener = listener;
  }
  
  public void setPayees(ArrayList<TransferPayee> payees)
  {
    this.payees = payees;
  }
  
  @Override
  public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new TransferPayeeHolder(LayoutInflater.from(controller).inflate(R.layout.holder_transfer_payee, parent, false), controller, listener);
  }
  
  @Override
  public void onBindViewHolder(ListItemHolder holder, int position)
  {
    holder.bindData(payees.get(position));
  }
  
  @Override
  public int getItemCount()
  {
    return payees == null ? 0 : payees.size();
  }
  
  /**
   * Callbacks carry the TransferPayee itself. A listener that removes a payee has to update the
   * list and notify the adapter to change what is shown.
   */
  public static abstract interface TransferPayeeListener
  {
    public abstract void onPayeeSelected(TransferPayee payee);
    
    public abstract void onPayeeDeleted(TransferPayee payee);
  }
}
