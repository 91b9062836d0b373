/*
 * Shows wallet functions in a RecyclerView, one PaymentFunctionHolder per row, inflated from
 * holder_wallet_function. Each holder gets the click listener once, when it is created. bindData
 * and bindListeners run on every bind with the current item and position, since a recycled holder
 * moves to new positions. setFunctions swaps the list reference without notifying, and a null list
 * yields no rows.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.WalletFunction;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.holder.home.PaymentFunctionHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

public class WalletFunctionAdapter extends RecyclerView.Adapter<ListItemHolder>
{
  private ApplicationController controller;
  private ArrayList<WalletFunction> functions;
  private ItemClickListener<WalletFunction> clickListener;
  
  public WalletFunctionAdapter(ApplicationController controller, ArrayList<WalletFunction> list, ItemClickListener<WalletFunction> listener)
  {
    this.controller = controller;
    clickListener = listener;
    functions = list;
  }
  
  public void setFunctions(ArrayList<WalletFunction> functions)
  {
    this.functions = functions;
  }
  
  @Override
  public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Inflated against the parent without attaching, since RecyclerView adds the row view itself.
    PaymentFunctionHolder holder = new PaymentFunctionHolder(LayoutInflater.from(controller).inflate(R.layout.holder_wallet_function, parent, false), controller);
    holder.setListener(clickListener);
    return holder;
  }
  
  @Override
  public void onBindViewHolder(ListItemHolder holder, int position)
  {
    WalletFunction function = functions.get(position);
    holder.bindData(function);
    holder.bindListeners(position, function);
  }
  
  @Override
  public int getItemCount()
  {
    return functions == null ? 0 : functions.size();
  }
}
