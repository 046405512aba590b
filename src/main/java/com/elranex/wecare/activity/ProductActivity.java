/*
 * Shows one product's detail page. onCreate reads the id, open flag and range from the launching
 * Intent, then calls initView, initData and initEvent in that order, because the data loaded in
 * initData fills the widgets bound in initView. initData checks CacheManager first; on a miss it
 * fetches the product over HTTP and caches it before handing it to setProductView. setProductView
 * stores the product in mProduct and fills the views on the UI thread. The buy button opens
 * payment or login depending on login state, and share sends a WeChat webpage message using the
 * thumbnail that setProductView preloads.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.util.AppUtil;
import com.elranex.wecare.util.Constant;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;

public class ProductActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener
{

    private static final String TAG = "ProductActivity";

    /**
     * Extra key that onCreate reads into mRange; RANGE_ALL is used when the key is absent.
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL =  0;
    public static final int RANGE_RECOMMEND = 1;

    private int mRange = RANGE_ALL;
    /**
     * Set from INTENT_IS_OPEN; when true, finish hands RESULT_OK with RESULT_STATUS "openapp" back
     * to the caller.
     */
    private boolean mIsOpen = false;
    /**
     * Product id from INTENT_ID, and 0 when absent, which onCreate treats as no product. It also
     * keys the cache lookup and goes into the share link and the pay intent.
     */
    private long mProductId = 0;

    /**
     * Null until setProductView runs; the UI runnable and shareByWx both read it.
     */
    private Product mProduct;
    private RatingBar mRatingBar;
    private ImageView mIvProductDetailPicture;
    private TextView
        mTvProductTitle,
        mTvProductPrice,
        mTvProductPrice2,
        mTvProductCount,
        mTvProductDescription,
        mTvProductService,
        mTvProductNotice;
    private Button mBtnBottom;

    @NonNull
    public static Intent createIntent(Context context, int range)
    {
        return new Intent(context, ProductActivity.class).putExtra(INTENT_RANGE, range);
    }

    @NonNull
    public static Intent createIntent(Context context, long id)
    {
        return new Intent(context, ProductActivity.class).putExtra("INTENT_ID", id);
    }

    /**
     * Same as the id variant but also sets INTENT_IS_OPEN, which makes finish return a result to
     * the caller.
     */
    @NonNull
    public static Intent createIntent(Context context, long id, boolean isOpen)
    {
        return new Intent(context, ProductActivity.class)
                .putExtra("INTENT_ID", id).putExtra("INTENT_IS_OPEN", isOpen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_activity, this);

        intent = getIntent();
        mRange  = intent.getIntExtra(INTENT_RANGE, mRange);
        mIsOpen = intent.getBooleanExtra("INTENT_IS_OPEN", false);
        mProductId = intent.getLongExtra("INTENT_ID", mProductId);
        // A missing or non-positive id ends the activity before any view is bound or data loaded,
        // so later methods can assume mProductId is greater than 0.
        if (mProductId <=  0) {
            finishWithError("商品不存在");
            return;
        }

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView()
    {
        mRatingBar = (RatingBar) findView(R.id.rc_rate);
        mTvProductTitle = (TextView) findView(R.id.tv_product_detail_title);
        mTvProductPrice = (TextView) findView(R.id.tv_product_view_price);
        mTvProductPrice2 = (TextView) findView(R.id.tv_product_view_price2);
        mTvProductCount = (TextView) findView(R.id.tv_product_count);
        mTvProductDescription = (TextView) findView(R.id.tv_product_detail_description);
        mTvProductService = (TextView) findView(R.id.tv_product_detail_service);
        mTvProductNotice = (TextView) findView(R.id.tv_product_detail_notice);
        mBtnBottom = (Button) findView(R.id.btn_bottom);
        mIvProductDetailPicture = (ImageView) findView(R.id.iv_product_detail_picture);
    }

    @Override
    public void initData()
    {
        // The cache read and the request start run on a worker thread; setProductView posts its
        // view updates to the UI thread, so it works when called from either thread.
        runThread("initData",new Runnable() {
            @Override
            public void run() {
                // The cache key is the id as a string, the same form save writes below, so a
                // product fetched once is read from cache on later opens.
                Product tempProduct = CacheManager.getInstance().get(Product.class, "" + mProductId);
                if (tempProduct != null) {
                    setProductView(tempProduct);
                } else {
                    // The id is narrowed to int for the request. On a null result the user sees a
                    // failure toast and the views stay empty.
                    HttpRequest.getProductById((int) mProductId, 122, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String result, Exception e) {
                            LogUtil.d("resultJson=" + result);
                            if (result == null) {
                                showLongToast("加载失败");
                                return;
                            }
                            // Wrapping the response in brackets lets parseArray read a single
                            // object as a one-element list.
                            List<Product> productList = JSON.parseArray("[" + result + "]", Product.class);
                            if (productList != null && productList.get(0) != null) {
                                Product tProduct = productList.get(0);
                                // Saved under the id from the response rather than under
                                // mProductId.
                                CacheManager.getInstance().save(Product.class, tProduct, tProduct.getId() + "");
                                setProductView(tProduct);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Stores the product first so that shareByWx can read it, then fills the views on the UI
     * thread. A null product leaves mProduct null and the views unchanged.
     */
    private void setProductView(Product product) {
        mProduct = product;
        if (mProduct == null) {
            Log.w(TAG, "setProductView  mProduct == null >> mProduct = new User();");
            return;
        }

        // 更新UI
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first image is shown; a product with no images shows none.
                if (mProduct.getImage() != null && !mProduct.getImage().isEmpty()) {
                    Glide.with(context).asBitmap().load(mProduct.getImage().get(0).getUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mIvProductDetailPicture.setImageBitmap(resource);
                        }
                    });
                }
                mTvProductTitle.setText(mProduct.getTitle());
                // A star value of 0 is shown as a full five-star rating.
                mRatingBar.setRating(mProduct.getStar() == 0 ? 5 : mProduct.getStar());
                // Discount is a percentage, and only 1 to 99 applies; any other value shows the
                // plain price and hides the struck-through price.
                if (mProduct.getDiscount() > 0 && mProduct.getDiscount() < 100) {
                    // Integer arithmetic truncates: price 199 at discount 85 gives 199*85/100 =
                    // 16915/100 = 169.
                    int price = mProduct.getPrice() * mProduct.getDiscount() / 100;
                    mTvProductPrice.setText("￥" + price);

                    // Strikes through the original price shown next to the discounted one.
                    mTvProductPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    mTvProductPrice2.setText("￥" + mProduct.getPrice());
                    mTvProductPrice2.setVisibility(View.VISIBLE);
                    mBtnBottom.setText("￥ " + price + " 购 买");
                } else {
                    mTvProductPrice.setText("￥" + mProduct.getPrice());
                    // INVISIBLE rather than GONE, so the view keeps its space in the layout.
                    mTvProductPrice2.setVisibility(View.INVISIBLE);
                    mBtnBottom.setText("￥ " + mProduct.getPrice() + " 购 买");
                }

                // A count of 0 or less leaves out the total and shows only the number sold.
                if (mProduct.getCount() > 0) {
                    mTvProductCount.setText("总量" + mProduct.getCount() + " | 已购" + mProduct.getSale());
                } else {
                    mTvProductCount.setText("已购" + mProduct.getSale());
                }

                mTvProductDescription.setText(mProduct.getDescription());

                mTvProductService.setText(mProduct.getService());

                mTvProductNotice.setText(mProduct.getNotice());
                // 要分享的图片
                Glide.with(context).asBitmap().load(mProduct.getThumbnail().getUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Kept for shareByWx; until this arrives, sharing falls back to the
                        // bundled app logo.
                        mThumbnailBitmap = resource;
                    }
                });
            }
        });
    }

    @Override
    public void initEvent()
    {
        findView(R.id.btn_bottom).setOnClickListener(this);
        findView(R.id.tv_share).setOnClickListener(this);
    }

    /**
     * Only a left-to-right drag closes the page; the other direction is ignored.
     */
    @Override
    public void onDragBottom(boolean rightToLeft)
    {
        if (rightToLeft == true) {
            return; // 禁止左滑
        }
        finish();
    }

    /**
     * Overriding finish means every exit path, including the drag gesture, sets the result when
     * mIsOpen is true. The result has to be set before super.finish.
     */
    @Override
    public void finish()
    {
        if (mIsOpen) {
            setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "openapp"));
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Paying requires a login, so a logged-out user is sent to the login screen instead of
            // the pay page.
            case R.id.btn_bottom: {
                if (WecareApplication.getInstance().isLoggedIn()) {
                    toActivity(PayActivity.createIntent(context, mProductId));
                } else {
                    toActivity(LoginActivity.createIntent(context));
                }
                break;
            }
            case R.id.tv_share: {
                shareByWx();
                break;
            }
        }
    }

    /**
     * Reads mProduct for the title, so it does nothing until the product has been loaded.
     */
    private void shareByWx() {
        if (mProduct == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://api.shop.example/launch.html?product_id=" + mProductId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mProduct.getTitle();
        msg.description = "我在留学小管家发现了一个不错的商品，赶快来看看吧。";

        if (mThumbnailBitmap != null) {
            // Scaled to a fixed WX_THUMB_SIZE square, so a non-square thumbnail is stretched.
            Bitmap thumbBitmap=Bitmap.createScaledBitmap(mThumbnailBitmap, Constant.WX_THUMB_SIZE, Constant.WX_THUMB_SIZE, true);
            msg.thumbData = AppUtil.bmpToByteArray(thumbBitmap, true);
        } else {
            Bitmap thumbBmp= BitmapFactory.decodeResource(getResources(), R.drawable.app_logo_small);
            msg.thumbData = AppUtil.bmpToByteArray(thumbBmp, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string, built from the "webpage" tag, identifies this request when
        // WeChat replies.
        req.transaction = AppUtil.buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the message to a chat conversation rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        WecareApplication.getInstance().getWxApi().sendReq(req);
    }

    /**
     * Set asynchronously by the Glide callback in setProductView and null until then; while it is
     * null, shareByWx uses the bundled logo.
     */
    private Bitmap mThumbnailBitmap = null;

}
