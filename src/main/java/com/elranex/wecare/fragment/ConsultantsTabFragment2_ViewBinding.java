/*
 * Butter Knife view binding for ConsultantsTabFragment2. The constructor looks up the banner,
 * refresh layout, pager and scroll view by id and writes them into the fragment's fields. It also
 * routes clicks on the report and store views to onViewClicked through debounced listeners. unbind
 * reverses this, nulling the fields and detaching both listeners.
 */
package com.elranex.wecare.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elranex.wecare.R;
import com.elranex.wecare.view.JudgeNestedScrollView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

public class ConsultantsTabFragment2_ViewBinding implements Unbinder {
  private ConsultantsTabFragment2 target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View viewReport;

  private View viewStore;

  public ConsultantsTabFragment2_ViewBinding(final ConsultantsTabFragment2 target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or has the wrong type, with a message naming the
    // field.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'nestedScrollView'", JudgeNestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.view_report, "method 'onViewClicked'");
    viewReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_store, "method 'onViewClicked'");
    viewStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ConsultantsTabFragment2 target = this.target;
    // target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.refreshLayout = null;
    target.viewPager = null;
    target.nestedScrollView = null;

    viewReport.setOnClickListener(null);
    viewReport = null;
    viewStore.setOnClickListener(null);
    viewStore = null;
  }
}
