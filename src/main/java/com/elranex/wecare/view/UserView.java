/*
 * Shows a User in the user_view layout and lets taps change it. createView looks up six views and
 * passes this for the head, star and sex views, the three that onClick handles. bindView draws the
 * avatar as a rounded bitmap, the star icon from the starred flag, and the sex badge's background,
 * text and color from getSex. It also sets the name, id and phone text. onClick either opens the
 * avatar URL in WebViewActivity, or flips starred or sex on the bound model and calls bindView
 * again so the display shows the change.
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
import com.elranex.library.ui.WebViewActivity;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.StringUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.model.User;

/**
 * 信息显示 View
 */
public class UserView extends BaseView<User> implements View.OnClickListener {

    private static final String TAG = "UserView";

    public ImageView ivUserViewHead;
    public ImageView ivUserViewStar;
    public TextView tvUserViewSex;
    public TextView tvUserViewName;
    public TextView tvUserViewId;
    public TextView tvUserViewNumber;

    public UserView(Activity activity, ViewGroup viewGroup){
        super(activity, R.layout.user_view, viewGroup);
    }

    @Override
    public View createView() {
        ivUserViewHead = findView(R.id.ivUserViewHead, this);
        ivUserViewStar = findView(R.id.ivUserViewStar, this);
        tvUserViewSex = findView(R.id.tvUserViewSex, this);
        tvUserViewName = findView(R.id.tvUserViewName);
        tvUserViewId = findView(R.id.tvUserViewId);
        tvUserViewNumber = findView(R.id.tvUserViewNumber);
        return super.createView();
    }

    @Override
    public void bindView(User data) {
        if(data == null){
            // An empty User replaces null before the base class binds it; everything after reads
            // this.data.
            data = new User();
        }
        super.bindView(data);

        // getHead serves both as the image source here and as the URL that a tap on the head
        // opens.
        Glide.with(context).asBitmap().load(this.data.getHead()).into(new BitmapImageViewTarget(ivUserViewHead) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // A radius of half the width turns a square bitmap into a circle; for example, a
                // 120-pixel-wide image gets radius 60.
                ivUserViewHead.setImageBitmap(CommonUtil.toRoundCorner(bitmap, bitmap.getWidth() / 2));
            }
        });
        ivUserViewStar.setImageResource(this.data.getStarred() ? R.drawable.star_light : R.drawable.star);
        // Sex 1 selects the female label with a pink badge and pink text; any other value,
        // including 0, shows male in blue.
        tvUserViewSex.setBackgroundResource(this.data.getSex() == 1 ? R.drawable.circle_pink : R.drawable.circle_blue);
        tvUserViewSex.setText(this.data.getSex() == 1 ? "女" : "男");
        tvUserViewSex.setTextColor(getColor(this.data.getSex() == 1 ? R.color.pink : R.color.blue));
        // The name is trimmed and the phone passed through StringUtil.getNoBlankString before
        // being shown.
        tvUserViewName.setText(StringUtil.getTrimedString(this.data.getName()));
        tvUserViewId.setText("ID:" + this.data.getId());
        tvUserViewNumber.setText("Phone:" + StringUtil.getNoBlankString(this.data.getPhone()));
    }

    @Override
    public void onClick(View view) {
        if(!BaseModel.isCorrect(this.data)){
            return;
        }
        // A tap on the head opens a page and does not rebind. Star and sex taps change the model
        // and then fall through to bindView.
        int id = view.getId();
        if (id == R.id.ivUserViewHead) {
            toActivity(WebViewActivity.createIntent(context, this.data.getName(), this.data.getHead()));
        } else {
            if (id == R.id.ivUserViewStar) {
                this.data.setStarred(!this.data.getStarred());
            } else if (id == R.id.tvUserViewSex) {
                // Sex 1 becomes 0 and every other value becomes 1, so after the first tap,
                // repeated taps alternate between 1 and 0.
                this.data.setSex(this.data.getSex() == 1 ? 0 : 1);
            }
            bindView(this.data);
        }
    }
}
