/*
 * A base FragmentActivity that, in onCreate, records itself, its launch Intent and a
 * LayoutInflater in fields for subclasses to use. It also provides shared helpers: finding views,
 * starting activities with a slide-in transition, toasts, a reusable progress dialog, threads, and
 * finishing with an exit animation. setContentView finds the layout root and an optional title.
 * When given a listener, it also sets up a GestureDetector that dispatchTouchEvent feeds with
 * every touch event. isAlive is true from onCreate until onDestroy, and showProgressDialog checks
 * it so no dialog is shown on a destroyed activity. The toast, dialog and activity-start helpers
 * post their work through runUiThread, so background threads can call them.
 */
package com.elranex.library.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.wecare.R;

/**
 * Activity 基类。子类在 onCreate 中 setContentView 后依次调用 initView、initData、initEvent
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Used as the thread name in runThread when the caller passes a null name.
     */
    private static final String TAG = "BaseActivity";

    /**
     * 就是 this，方便在匿名内部类中使用
     */
    protected BaseActivity context = null;
    /**
     * 启动这个 Activity 的 Intent
     */
    protected Intent intent = null;
    /**
     * 布局的根 View，setContentView 后才有
     */
    protected View view = null;
    /**
     * 布局中 id 为 tvBaseTitle 的标题，没有时为 null
     */
    protected TextView tvBaseTitle = null;
    /**
     * finish 时的退出动画，<= 0 时不设置
     */
    protected int exitAnim = R.anim.library_right_push_out;

    /**
     * Set in onCreate, so it is null in any subclass code that runs before super.onCreate.
     */
    protected LayoutInflater inflater = null;

    /**
     * Read on the UI thread by showProgressDialog and isAlive().
     */
    private boolean isAlive = false;
    /**
     * Created on the first showProgressDialog and then reused, so a later call changes the message
     * of the same dialog instead of stacking another one.
     */
    private ProgressDialog progressDialog = null;
    private OnBottomDragListener onBottomDragListener = null;
    /**
     * Null whenever no drag listener was given, which makes dispatchTouchEvent skip gesture
     * handling.
     */
    private GestureDetector gestureDetector = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four fields are assigned after super.onCreate, so code that runs inside
        // super.onCreate sees them still null.
        context = this;
        intent = getIntent();
        inflater = getLayoutInflater();
        isAlive = true;
    }

    /**
     * @return this，方便在内部类中使用
     */
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * 初始化 View，须在 setContentView 之后调用
     */
    public abstract void initView();

    /**
     * 初始化数据，须在 initView 之后调用
     */
    public abstract void initData();

    /**
     * 初始化事件（点击等），须在 initView 之后调用
     */
    public abstract void initEvent();

    @Override
    public void setContentView(int layoutResID) {
        // Passing null replaces any drag listener from an earlier call and removes the gesture
        // detector.
        setContentView(layoutResID, null);
    }

    /**
     * @param listener 不为 null 时，屏幕上横向快速滑动会调用 listener.onDragBottom(从右往左)
     */
    public void setContentView(int layoutResID, OnBottomDragListener listener) {
        super.setContentView(layoutResID);
        ViewGroup content = findViewById(android.R.id.content);
        // android.R.id.content is the frame the layout is inflated into, so its first child is the
        // root of the layout just set; view stays null if that frame has no children.
        view = content == null || content.getChildCount() <= 0 ? null : content.getChildAt(0);
        tvBaseTitle = findViewById(R.id.tvBaseTitle);

        onBottomDragListener = listener;
        gestureDetector = listener == null ? null : new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event can be null when the detector never saw the down event; without
                // a listener there is nothing to call.
                if (e1 == null || e2 == null || onBottomDragListener == null) {
                    return false;
                }
                float dx = e2.getRawX() - e1.getRawX();
                float dy = e2.getRawY() - e1.getRawY();
                // 横向距离足够且大于纵向距离才算
                if (Math.abs(dx) > getResources().getDisplayMetrics().density * 60
                        && Math.abs(dx) > 2 * Math.abs(dy)) {
                    onBottomDragListener.onDragBottom(dx < 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            // The detector's return value is ignored and the event is always passed on, so a fling
            // still reaches the views underneath.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @return 布局中的 View，没有时为 null
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result.
        return (V) findViewById(id);
    }

    /**
     * 找到 View 并设置点击事件
     */
    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return v;
    }

    //启动 Activity <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    public void toActivity(Intent intent) {
        toActivity(intent, true);
    }

    public void toActivity(Intent intent, boolean showAnimation) {
        // -1 selects plain startActivity in the three-argument overload.
        toActivity(intent, -1, showAnimation);
    }

    public void toActivity(Intent intent, int requestCode) {
        toActivity(intent, requestCode, true);
    }

    /**
     * @param requestCode < 0 时用 startActivity，否则 startActivityForResult
     * @param showAnimation 是否显示从右边进入的动画
     */
    public void toActivity(final Intent intent, final int requestCode, final boolean showAnimation) {
        // Posted so that background threads can call this. The null check runs inside the
        // runnable, so a null intent is silently ignored.
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (intent == null) {
                    return;
                }
                if (requestCode < 0) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, requestCode);
                }
                if (showAnimation) {
                    // Must come right after the start call to apply to that transition; the pair
                    // (0, 0) below turns the animation off.
                    overridePendingTransition(R.anim.library_right_push_in, R.anim.library_hold);
                } else {
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    //提示 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    /**
     * 短提示，可在任何线程调用
     */
    public void showShortToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * 长提示，可在任何线程调用
     */
    public void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    private void showToast(final String message, final int duration) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // The string concatenation means makeText never receives null; a null message is
                // shown as the text "null".
                Toast.makeText(getApplicationContext(), "" + message, duration).show();
            }
        });
    }

    /**
     * 显示进度框，可在任何线程调用
     */
    public void showProgressDialog(final String message) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips showing the dialog once the activity is destroyed or finishing, because
                // its window is going away.
                if (isAlive == false || isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    // The dialog needs this activity as its context rather than the application,
                    // because it is shown in the activity's window.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage(message == null ? "" : message);
                progressDialog.show();
            }
        });
    }

    /**
     * 隐藏进度框，可在任何线程调用
     */
    public void dismissProgressDialog() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes repeated dismiss calls harmless.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    //线程 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    /**
     * 在新的子线程中运行
     * @param name 线程名，方便调试
     */
    public Thread runThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name == null ? TAG : name);
        thread.start();
        return thread;
    }

    /**
     * 在 UI 线程运行，当前就是 UI 线程时立即运行
     */
    public void runUiThread(Runnable runnable) {
        if (runnable != null) {
            // runOnUiThread runs the runnable at once on the UI thread and posts it from any other
            // thread, so callers never need to check which thread they are on.
            runOnUiThread(runnable);
        }
    }

    /**
     * @return 已 onCreate 且未 onDestroy
     */
    public boolean isAlive() {
        // context becomes non-null only in onCreate, so this stays false before creation as well
        // as after onDestroy.
        return isAlive && context != null;
    }

    //结束 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    /**
     * 提示错误后结束
     */
    public void finishWithError(String message) {
        showShortToast(message);
        // The result is set before finish so the caller sees RESULT_CANCELED; the toast uses the
        // application context and can still show after this activity closes.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after super.finish. A subclass can set exitAnim to 0 or
        // below to keep the system default transition.
        if (exitAnim > 0) {
            overridePendingTransition(0, exitAnim);
        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy runs on the UI thread, so the dismiss runs immediately and closes the dialog
        // before the window is torn down.
        dismissProgressDialog();
        isAlive = false;
        super.onDestroy();
    }
}
