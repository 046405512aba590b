/*
 * Shows a list of menu items over a dim background as a transient screen and reports the choice
 * through the activity result. onCreate applies the window theme and layout, then runs initView,
 * initData and initEvent in that order, because initData and initEvent use the views found by
 * initView. A click on an item finishes with RESULT_OK and its index. The dim area and the cancel
 * text finish without a result.
 */
package com.elranex.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.wecare.R;

/**
 * 底部菜单：标题为 INTENT_TITLE，列出 INTENT_ITEMS；点击一项后以 RESULT_OK 返回其位置 RESULT_ITEM_ID，
 * 点击空白处或取消时以 RESULT_CANCELED 返回
 */
public class BottomMenuWindow extends BaseActivity {

    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_ITEMS = "INTENT_ITEMS";

    public static final String RESULT_ITEM_ID = "RESULT_ITEM_ID";

    /**
     * @param names 菜单项，位置即返回的 RESULT_ITEM_ID
     */
    public static Intent createIntent(Context context, String[] names) {
        return new Intent(context, BottomMenuWindow.class).putExtra(INTENT_ITEMS, names);
    }

    private TextView tvBottomMenuTitle;
    private ListView lvBottomMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window style is in place when the layout
        // is inflated.
        setTheme(R.style.Library_Window);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_bottom_menu_window);
        exitAnim = 0;

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvBottomMenuTitle = findView(R.id.library_tvBottomMenuTitle);
        lvBottomMenu = findView(R.id.library_lvBottomMenu);
    }

    @Override
    public void initData() {
        String title = intent.getStringExtra(INTENT_TITLE);
        tvBottomMenuTitle.setText(title == null ? "" : title);
        // A null or empty title hides the header. createIntent never sets one, so a caller wanting
        // a title has to add INTENT_TITLE itself.
        tvBottomMenuTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);

        String[] names = intent.getStringArrayExtra(INTENT_ITEMS);
        // A missing item array shows an empty list instead of failing.
        lvBottomMenu.setAdapter(new ArrayAdapter<>(context, R.layout.library_bottom_menu_item,
                names == null ? new String[0] : names));
    }

    @Override
    public void initEvent() {
        lvBottomMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index into the INTENT_ITEMS array, since the ArrayAdapter shows
                // the array in order.
                setResult(RESULT_OK, new Intent().putExtra(RESULT_ITEM_ID, position));
                finish();
            }
        });
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result at RESULT_CANCELED.
                finish();
            }
        };
        findView(R.id.library_vBottomMenuDim, cancel);
        findView(R.id.library_tvBottomMenuCancel, cancel);
    }
}
