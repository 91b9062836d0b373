/*
 * Fills and clears the two view fields of a ChooseBankHolder: the constructor looks up each view
 * by id in the item layout and assigns it, and unbind nulls them and drops the holder reference.
 */
package com.peltelix.holder.transfer;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class ChooseBankHolder_ViewBinding implements Unbinder {
  private ChooseBankHolder target;

  public ChooseBankHolder_ViewBinding(ChooseBankHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type,
    // and the quoted field name appears in that error.
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'mCardView'", CardView.class);
    target.mImgLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mImgLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChooseBankHolder target = this.target;
    // A second unbind fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCardView = null;
    target.mImgLogo = null;
  }
}
