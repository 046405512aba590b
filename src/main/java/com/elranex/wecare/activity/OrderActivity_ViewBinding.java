/*
 * Looks up the three views OrderActivity needs by id under a root view and assigns them to its
 * fields, then sets those fields back to null on unbind.
 */
package com.elranex.wecare.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elranex.wecare.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class OrderActivity_ViewBinding implements Unbinder {
  private OrderActivity target;

  public OrderActivity_ViewBinding(OrderActivity target) {
    // With no root view given, the window's decor view is used, so lookup covers the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public OrderActivity_ViewBinding(OrderActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type. The quoted field name
    // appears in that error message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'tableLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    OrderActivity target = this.target;
    // Unbinding works only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.tableLayout = null;
    target.viewPager = null;
  }
}
