/*
 * Wraps a UserView in a custom layout that can be created in code or from XML. The three
 * constructors defer to BaseViewLayout, and init builds a UserView for the given activity and
 * hands it to createView.
 */
package com.elranex.wecare.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.elranex.wecare.model.User;

/**
 * 信息显示 View Layout
 */
public class UserViewLayout extends BaseViewLayout<User> {

    public UserViewLayout(Context context) {
        super(context);
    }

    public UserViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Activity activity) {
        super.init(activity);
        createView(new UserView(activity, null));
    }
}
