/*
 * Shows the info_waiting_activity layout and exposes createIntent so other screens can start it;
 * onCreate runs the base-class sequence of view, data and event hooks in that order.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.wecare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The init hooks and click handler have empty bodies, so only a left-to-right drag acts on this
 * screen.
 */
public class InfoWaitingActivity extends BaseActivity implements
    View.OnClickListener, OnBottomDragListener {
    List<CheckBox> checkBoxList = new ArrayList<>();

    public static Intent createIntent(Context context) {
      return new Intent(context, InfoWaitingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.info_waiting_activity, this);
      // Keeps the launching intent in the field inherited from BaseActivity.
      intent = getIntent();

      initView();
      initData();
      initEvent();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
      // Returning early on a right-to-left drag leaves the screen open.
      if (rightToLeft) {
        return;
      }

      finish();
    }
}
