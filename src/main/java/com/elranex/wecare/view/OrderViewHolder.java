/*
 * Binds one Order to a RecyclerView list row built from order_list_item. The constructor looks up
 * the row's views once, and each setData call fills them from the given order. The thumbnail loads
 * through Glide as a bitmap and is drawn with rounded corners once it is ready. setStatusText
 * builds the status label from two fields of the order, the status and the process status. The
 * creation time is shown reformatted when AppUtil can parse it, and as the raw string otherwise.
 */
package com.elranex.wecare.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.util.CommonUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.model.Order;
import com.elranex.wecare.util.AppUtil;

import java.util.Date;

/**
 * 信息显示 ViewHolder
 */
public class OrderViewHolder extends BaseViewHolder<Order> {

    private static final String TAG = "ProductViewHolder";

    private ImageView mIvOrderThumbnail;
    private TextView mTvOrderNumber;
    private TextView mTvOrderStatus;
    private TextView mTvOrderTitle;
    private TextView mTvOrderComment;
    private TextView mTvOrderTime;
    private TextView mTvOrderPrice;

    /**
     * Views are looked up once per holder, so when a row is recycled, setData only has to set new
     * content.
     */
    public OrderViewHolder(ViewGroup parent) {
        super(parent, R.layout.order_list_item);

        mIvOrderThumbnail = $(R.id.iv_order_item_thumbnail);
        mTvOrderNumber = $(R.id.tv_order_item_order_no);
        mTvOrderStatus = $(R.id.tv_order_item_status);
        mTvOrderTitle = $(R.id.tv_order_item_title);
        mTvOrderComment = $(R.id.tv_order_item_comment);
        mTvOrderTime = $(R.id.tv_order_item_time);
        mTvOrderPrice = $(R.id.tv_order_item_price);
    }

    @Override
    public void setData(Order data) {
        super.setData(data);

        // The request is asynchronous; onResourceReady replaces the plain bitmap with a copy
        // rounded at radius 35 before showing it.
        Glide.with(getContext()).
                asBitmap().load(data.getThumbnail().getUrl()).
                into(new BitmapImageViewTarget(mIvOrderThumbnail) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        mIvOrderThumbnail.setImageBitmap(CommonUtil.toRoundCorner(bitmap, 35));
                    }
                });

        setStatusText(data);
        mTvOrderNumber.setText("订单编号：" + data.getOrder_no());
        mTvOrderTitle.setText(data.getSubject());
        // TextUtils.isEmpty is true for both null and "", so either case shows the empty-remark
        // label instead of appending the comment.
        String comment = !TextUtils.isEmpty(data.getComment()) ? "备注：" + data.getComment() : "备注：空";
        mTvOrderComment.setText(comment);
        // When parseDate returns null, the raw created_at value is shown as received instead of
        // the "yyyy-MM-dd HH:mm" form.
        Date startTime = AppUtil.parseDate(data.getCreated_at());
        if (startTime != null){
            mTvOrderTime.setText(AppUtil.parseDateStr(startTime, "yyyy-MM-dd HH:mm"));
        }else{
            mTvOrderTime.setText(data.getCreated_at());
        }
        mTvOrderPrice.setText("￥ " + data.getPrice());
    }

    /**
     * Status 0 shows awaiting payment, and statuses 2 and 3 both show cancelled. Status 1 is
     * refined by the process status: -1 shows paid, 0 awaiting execution and 1 completed. Only
     * these pairs set a label.
     */
    private void setStatusText(Order data){
        int status = data.getStatus();
        int process = data.getProcess_status();
        if (status == 0){
            mTvOrderStatus.setText("待付款");
        }else if (status == 1){
            if (process == -1){
                mTvOrderStatus.setText("已付款");
            }else if (process == 0){
                mTvOrderStatus.setText("待执行");
            }else if (process == 1){
                mTvOrderStatus.setText("已完成");
            }
        }else if (status == 2){
            mTvOrderStatus.setText("已取消");
        }else if (status == 3){
            mTvOrderStatus.setText("已取消");
        }
    }
}
