/*
 * Shows one GuardianMessage in a guardian_message_list_item row through BaseView. createView looks
 * up views by the consultant item's IDs, and bindView, which must come after it, writes the
 * message's type, title, content, timestamp and sender into them. The avatar ImageView is looked
 * up but bindView never sets it.
 */
package com.elranex.wecare.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseModel;
import com.elranex.library.base.BaseView;
import com.elranex.wecare.R;
import com.elranex.wecare.model.GuardianMessage;

public class GuardianMessageView extends BaseView<GuardianMessage> implements View.OnClickListener {
    private static final String TAG = "GuardianMessageView";

    public ImageView mIvGuardianMessageAvatar;

    public TextView mTvGuardianMessageName;

    public TextView mTvGuardianMessageTitle;

    public TextView mTvGuardianMessageBrief;

    public TextView mTvGuardianMessagePrice;

    public TextView mTvGuardianMessageCompletedNumber;

    public GuardianMessageView(Activity activity, ViewGroup container) {
        super(activity, R.layout.guardian_message_list_item, container);
    }

    @Override
    public View createView() {
        // The layout reuses the consultant item IDs, and the field names follow those IDs rather
        // than the content each view receives.
        mIvGuardianMessageAvatar = findView(R.id.iv_consultant_item_avatar);
        mTvGuardianMessageName = findView(R.id.tv_consultant_item_name);
        mTvGuardianMessageTitle = findView(R.id.tv_consultant_item_title);
        mTvGuardianMessageBrief = findView(R.id.tv_consultant_item_brief);
        mTvGuardianMessagePrice = findView(R.id.tv_consultant_item_price);
        mTvGuardianMessageCompletedNumber = findView(R.id.tv_consultant_item_completed_number);
        return super.createView();
    }

    @Override
    public void bindView(GuardianMessage message) {
        super.bindView(message == null ? new GuardianMessage() : message);

        // Mapping: type goes to the name view, content to the brief view, timestamp to the price
        // view, and sender to the completed-number view. A null message is bound as an empty
        // GuardianMessage first.
        mTvGuardianMessageName.setText(data.getType());
        mTvGuardianMessageTitle.setText(data.getTitle());
        mTvGuardianMessageBrief.setText(data.getContent());
        mTvGuardianMessagePrice.setText(data.getTimestamp());
        mTvGuardianMessageCompletedNumber.setText(data.getFrom());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless BaseModel.isCorrect accepts the bound data.
        if (!BaseModel.isCorrect(data)) return;
        switch (v.getId()) {

        }
    }
}
