/*
 * Fills consultant list rows from Consultant items for a RecyclerView-style quick adapter. Each
 * bind sets the text fields, looks up the store name in cached Store records, loads the avatar
 * with Glide and attaches a click handler. The click handler opens ConsultantActivity for that
 * consultant through the hosting BaseActivity.
 */
package com.elranex.wecare.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.CommonUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.ConsultantActivity;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.model.Store;

import java.util.List;

public class ConsultantQuickAdapter extends BaseQuickAdapter<Consultant, BaseViewHolder> {
    private static final String TAG = "ConsultantQuickAdapter";
    private BaseActivity mActivity;
    public ConsultantQuickAdapter(BaseActivity activity) {
        super(R.layout.consultant_list_item);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, Consultant item) {
        // Price is shown with a yen prefix, and the completed count is wrapped in a fixed Chinese
        // caption.
        helper.setText(R.id.tv_consultant_item_name, item.getName())
                .setText(R.id.tv_consultant_item_title, item.getTitle())
                .setText(R.id.tv_consultant_item_brief, item.getBrief())
                .setText(R.id.tv_consultant_item_price, "￥ " + item.getService_price())
                .setText(R.id.tv_consultant_item_completed_number, "  |  30 天服务 " + item.getCompleted_number() + " 人");
        // The store text is reset to a blank first because rows are recycled; without this a row
        // whose store has no match would keep the previous item's store name.
        helper.setText(R.id.tv_consultant_item_store," ");
        // The cache is queried again on every bind. A null result leaves the blank store text in
        // place.
        List<Store> stores = CacheManager.getInstance().getList(Store.class, "range=0", 0, 10);
        if (stores != null) {
            for (Store store : stores) {
                // Compares against the consultant's store gid, so a null gid throws here. If
                // several stores match, the last one's name is the one left on screen.
                if(item.getStore_gid().equals(store.getGid())) {
                    helper.setText(R.id.tv_consultant_item_store,store.getName());
                }
            }
        }

        final ImageView iv= helper.getView(R.id.iv_consultant_item_avatar);
        // Loads the avatar as a bitmap and rounds its corners with radius 15 before showing it,
        // replacing Glide's default display.
        Glide.with(mContext).asBitmap().load(item.getAvatar().getUrl()).into(new BitmapImageViewTarget(iv) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                iv.setImageBitmap(CommonUtil.toRoundCorner(resource,15));
            }
        });

        // A new listener is set on each bind so the captured item always matches the row's current
        // data.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.toActivity(ConsultantActivity.createIntent(mActivity, item.getId()));
            }
        });
    }



    private void toast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }
}
