/*
 * Binds the fragment's recyclerView field to the view with id recyclerView inside source when
 * constructed, and clears it on unbind; ButterKnife fails the lookup if that view is missing.
 */
package com.elranex.wecare.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elranex.wecare.R;

public class ProductsListFragment2_ViewBinding implements Unbinder {
  private ProductsListFragment2 target;

  public ProductsListFragment2_ViewBinding(ProductsListFragment2 target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProductsListFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes unbind one-shot, so a second call throws.
    this.target = null;

    target.recyclerView = null;
  }
}
