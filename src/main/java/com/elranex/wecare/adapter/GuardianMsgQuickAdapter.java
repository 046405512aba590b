/*
 * Renders guardian message cards for a quick adapter. Each bind fills the header by sender code,
 * the date tiles and the title and content. It then fills one of two optional panels. Message type
 * 3 fills up to two product slots, each with its price logic and a click that opens
 * ProductActivity. Type 4 fills up to six image slots. The fixed id arrays index these slots in
 * parallel, and slots left over from a previous bind are hidden.
 */
package com.elranex.wecare.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.CommonUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.ProductActivity;
import com.elranex.wecare.model.GuardianMessage;
import com.elranex.wecare.model.HttpFile;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.util.AppUtil;

import java.util.Date;

public class GuardianMsgQuickAdapter extends BaseQuickAdapter<GuardianMessage, BaseViewHolder> {
    private static final String TAG = "GuardianMsgQuickAdapter";
    private BaseActivity mActivity;
    /**
     * Six image slots. A type 4 message with more than six images would index past this array and
     * throw.
     */
    private int[] imageViewIds = new int[]{
            R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3, R.id.iv_image_4, R.id.iv_image_5, R.id.iv_image_6
    };
    /**
     * These product arrays are parallel: index i addresses the same slot in each. Only two slots
     * exist, so a third product would throw.
     */
    private int[] productImageIds = new int[]{R.id.iv_product_view_thumbnail, R.id.iv_product_view_thumbnail2};
    private int[] productTitleIds = new int[]{R.id.tv_product_view_title, R.id.tv_product_view_title2};
    private int[] productSubtitleIds = new int[]{R.id.tv_product_view_subtitle, R.id.tv_product_view_subtitle2};
    private int[] productPriceIds = new int[]{R.id.tv_product_view_price, R.id.tv_product_view_price2};
    private int[] productOriPriceIds = new int[]{R.id.tv_product_view_original_price, R.id.tv_product_view_original_price2};
    private int[] productViewIds = new int[]{R.id.ll_product_view_1, R.id.ll_product_view_2};

    public GuardianMsgQuickAdapter(BaseActivity activity) {
        super(R.layout.guardian_message_list_item);
        mActivity = activity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only delegates to the base implementation.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, GuardianMessage item) {
        // The sender code must be numeric, or parseInt throws. Codes other than 0, 1 and 2 leave
        // the header text and icon from whatever this recycled row showed before.
        int from = Integer.parseInt(item.getFrom());
        if (from == 0) {
            helper.setText(R.id.tv_msg_header_title, "系统消息");
            helper.setImageResource(R.id.iv_msg_header_icon, R.drawable.guardian_msg_icon_system);
        } else if (from == 1) {
            helper.setText(R.id.tv_msg_header_title, "管家");
            helper.setImageResource(R.id.iv_msg_header_icon, R.drawable.guardian_msg_icon_assistant);
        } else if (from == 2) {
            helper.setText(R.id.tv_msg_header_title, "咨询顾问");
            helper.setImageResource(R.id.iv_msg_header_icon, R.drawable.guardian_msg_icon_consultant);
        }

        // If the timestamp cannot be parsed, the three time fields keep their previous values.
        // Otherwise the month tile gets a Chinese month suffix, the day tile the day, and the
        // header the hour and minute.
        Date date = AppUtil.parseDate(item.getTimestamp());
        if (date != null) {
            helper.setText(R.id.tv_msg_card_time, AppUtil.parseDateStr(date, "MM") + "月");
            helper.setText(R.id.tv_msg_card_time2, AppUtil.parseDateStr(date, "dd"));
            helper.setText(R.id.tv_msg_header_time, AppUtil.parseDateStr(date, "HH:mm"));
        }
        helper.setText(R.id.tv_msg_content_title, item.getTitle());
        helper.setText(R.id.tv_msg_content_info, item.getContent());
        // The type string is converted through AppUtil.string2int rather than parseInt, unlike the
        // sender code above.
        int type = AppUtil.string2int(item.getType());
        // type 3 carries products, type 4 carries images; a recycled row shows only its own panel
        helper.getView(R.id.ll_products_content).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        helper.getView(R.id.ll_images_content).setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        if (type == 3) {
            helper.getView(R.id.ll_products_content).setVisibility(View.VISIBLE);
            int i = 0;
            // Slot index i advances once per product, so product n fills slot n.
            for (final Product product : item.get_data().getProducts()) {
                final int imageViewId = productImageIds[i];
                helper.getView(productViewIds[i]).setVisibility(View.VISIBLE);
                // The thumbnail is loaded as a bitmap and set through the holder by id after
                // rounding with radius 35. The id is captured in a final local for the callback.
                Glide.with(mContext).asBitmap().load(product.getThumbnail().getUrl()).into(new BitmapImageViewTarget(helper.getView(imageViewId)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        helper.setImageBitmap(imageViewId, CommonUtil.toRoundCorner(resource, 35));
                    }
                });
                helper.setText(productTitleIds[i], product.getTitle());
                helper.setText(productSubtitleIds[i], product.getSubtitle());
                // Only a discount strictly between 0 and 100 counts as a percentage off. Integer
                // division truncates: price 199 at discount 85 gives 16915 / 100 = 169.
                if(product.getDiscount()>0&&product.getDiscount()<100){
                    int price = product.getPrice() * product.getDiscount() / 100;
                    helper.setText(productPriceIds[i], "￥" + price);
                    TextView textView = helper.getView(productOriPriceIds[i]);
                    // OR-ing in the strike-through flag keeps the paint's other flags intact.
                    textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textView.setText("￥" + product.getPrice());
                    textView.setVisibility(View.VISIBLE);
                }else {
                    helper.setText(productPriceIds[i], "￥" + product.getPrice());
                    // INVISIBLE rather than GONE keeps the space of the original-price line, so
                    // undiscounted rows keep the same layout.
                    helper.getView(productOriPriceIds[i]).setVisibility(View.INVISIBLE);
                }

                // The listener captures this product, so each slot opens its own ProductActivity.
                helper.getView(productViewIds[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.toActivity(ProductActivity.createIntent(mActivity, product.getId()));
                    }
                });

                i++;
            }
            // Hides product slots that this message does not use but that a previous bind may have
            // shown.
            for (int j = i; j < 2; j++) {
                helper.getView(productViewIds[j]).setVisibility(View.GONE);
            }
        } else if (type == 4) {
            helper.getView(R.id.ll_images_content).setVisibility(View.VISIBLE);
            int i = 0;
            for (HttpFile file : item.getImages()) {
                final int imageViewId = imageViewIds[i];
                helper.getView(imageViewId).setVisibility(View.VISIBLE);
                Glide.with(mContext).asBitmap().load(file.getUrl()).into(new BitmapImageViewTarget(helper.getView(imageViewId)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        helper.setImageBitmap(imageViewId, CommonUtil.toRoundCorner(resource, 35));
                    }
                });

                i++;
            }
            // Hides the image slots beyond this message's image count for the same recycling
            // reason.
            for (int j = i; j < 6; j++) {
                helper.getView(imageViewIds[j]).setVisibility(View.GONE);
            }
        }
        // A tap on the card itself only shows the title in a long toast.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast(" " + item.getTitle());
            }
        });
    }


    /**
     * Shows a long toast in the adapter's context.
     */
    private void toast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }
}
