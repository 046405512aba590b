/*
 * Shows one Order in an order_list_item_zb row through BaseView. createView looks up seven views
 * and must run before bindView. bindView swaps null for an empty Order, logs its id and name, and
 * loads the thumbnail with Glide. It then writes the order number, subject, comment, creation time
 * and price with their labels. Finally, setStatusText turns the numeric status, and for paid
 * orders the process_status, into a status label.
 */
package com.elranex.wecare.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseModel;
import com.elranex.library.base.BaseView;
import com.elranex.wecare.R;
import com.elranex.wecare.model.Order;
import com.elranex.wecare.util.LogUtil;

public class OrderView extends BaseView<Order> implements View.OnClickListener {
    private static final String TAG = "OrderView";

    private ImageView mIvOrderThumbnail;

    private TextView mTvOrderNo;

    private TextView mTvOrderTitle;

    private TextView mTvOrderComment;

    private TextView mTvOrderTime;

    private TextView mTvOrderStatus;

    private TextView mTvOrderPrice;

    public OrderView(Activity activity, ViewGroup container) {
        super(activity, R.layout.order_list_item_zb, container);
    }

    @Override
    public View createView() {
        mIvOrderThumbnail = findView(R.id.iv_order_item_thumbnail);
        mTvOrderNo = findView(R.id.tv_order_item_order_no);
        mTvOrderTitle = findView(R.id.tv_order_item_title);
        mTvOrderComment = findView(R.id.tv_order_item_comment);
        mTvOrderTime = findView(R.id.tv_order_item_time);
        mTvOrderStatus = findView(R.id.tv_order_item_status);
        mTvOrderPrice = findView(R.id.tv_order_item_price);

        return super.createView();
    }

    @Override
    public void bindView(Order order) {
        // The code below reads the inherited data field, so a null argument is treated as an empty
        // Order.
        super.bindView(order == null ? new Order() : order);

        // These debug lines run on every bind.
        LogUtil.d("           Id:" + data.getId());
        LogUtil.d("        Title:" + data.getName());

        Glide.with(context).asBitmap().load(data.getThumbnail().getUrl()).into(new BitmapImageViewTarget(mIvOrderThumbnail) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mIvOrderThumbnail.setImageBitmap(resource);
            }
        });

        mTvOrderNo.setText("订单编号：" + data.getOrder_no());
        mTvOrderTitle.setText(data.getSubject());
        mTvOrderComment.setText("备注：" + data.getComment());
        mTvOrderTime.setText(data.getCreated_at());
        // A price of 15 shows as "$: 15". The prefix is fixed text and does not depend on the
        // order.
        mTvOrderPrice.setText("$: " + data.getPrice());

        setStatusText(data);
    }

    /**
     * Status 0 is awaiting payment and status 1 is split by process_status: -1 paid, 0 awaiting
     * execution, 1 completed. Statuses 2 and 3 both read cancelled. Any other status, or status 1
     * with a process_status outside -1 to 1, makes no setText call, so the view keeps whatever
     * text it already had.
     */
    private void setStatusText(Order order) {
        int status = order.getStatus();
        int process_status = order.getProcess_status();
        if (status == 0) {
            mTvOrderStatus.setText("待付款");
        } else if (status == 1) {
            if (process_status == -1) {
                mTvOrderStatus.setText("已付款");
            } else if (process_status == 0) {
                mTvOrderStatus.setText("待执行");
            } else if (process_status == 1) {
                mTvOrderStatus.setText("已完成");
            }
        } else if (status == 2) {
            mTvOrderStatus.setText("已取消");
        } else if (status == 3) {
            mTvOrderStatus.setText("已取消");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless BaseModel.isCorrect accepts the bound data.
        if (!BaseModel.isCorrect(data)) return;

        switch (v.getId()) {

        }
    }
}
