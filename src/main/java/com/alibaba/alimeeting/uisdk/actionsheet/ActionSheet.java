/*
 * Overlays an activity window with a dim full-screen root layout that holds a subclass-built
 * content view at its bottom, fading the root and sliding the content in and out. buildInActivity
 * must run first, because show, hide, isShow and onClick all use the views it creates. A tap on
 * the root hides the sheet and calls onCancel, while the content's own click listener keeps taps
 * on the sheet from reaching the root.
 */
package com.alibaba.alimeeting.uisdk.actionsheet;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.alimeeting.uisdk.R;

public abstract class ActionSheet implements View.OnClickListener {
    private int mBackgroudColor = 0xC0404040;
    private int mBackgroudResId = 0;
    private Context mContext;
    private View mContentView;

    /**
     * 根布局
     */
    ViewGroup mRootView;

    /**
     * Both background setters only take effect if called before buildInActivity, since
     * buildRootLayout reads the values once.
     */
    public void setBackgroudColor(final int backgroudColor) {
        this.mBackgroudColor = backgroudColor;
    }

    public void setBackgroudResource(final int backgroudResId) {
        this.mBackgroudResId = backgroudResId;
    }

    public void buildInActivity(final Activity act) {
        // Runs only once; a later call with mRootView already set adds no second layer.
        if (mRootView == null) {
            // 新增至activity最外层
            mContext = act.getApplicationContext();
            mRootView = buildRootLayout(act);
            mRootView.setAlpha(0.0f);
            mRootView.setOnClickListener(this);

            mContentView = buildContentView(act, mRootView);
            mRootView.addView(mContentView, generateContentViewLayoutParams());
            mContentView.setOnClickListener(this);

            act.getWindow().addContentView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * 构建根容器布局，子类可覆盖此方法 注：mContentView 呈现在此布局底部,子类可修改layoutParams参数调整大小及位置等
     */
    protected ViewGroup buildRootLayout(final Context context) {
        final FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A resource id above zero wins over the color; the default 0 means mBackgroudColor is
        // used.
        if (mBackgroudResId > 0) {
            layout.setBackgroundResource(mBackgroudResId);
        } else {
            layout.setBackgroundColor(mBackgroudColor);
        }
        return layout;
    }

    /**
     * 构建根布局显示的主体内容布局，子类覆盖此方法
     * 
     * @param rootView
     *            buildRootLayout方法构建的根容器布局
     */
    protected abstract View buildContentView(Context context, ViewGroup rootView);

    /**
     * 生成mContentView的布局参数，默认呈现在父容器底部居中且宽度与父容器一致，子类可覆盖此方法定制其它的展现样式
     * 
     */
    protected ViewGroup.LayoutParams generateContentViewLayoutParams() {
        // These are FrameLayout params to match the FrameLayout from buildRootLayout; an override
        // of that method returning another ViewGroup needs matching params here.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * 展示ActionSheet
     *
     */
    public void show() {
        // 展示根背景布局，一般而言需覆盖父容器
        ViewCompat.animate(mRootView).alpha(1.0f).setDuration(200).withStartAction(new Runnable() {

            @Override
            public void run() {
                // Made visible when the 200 ms fade starts, so the root is clickable and isShow is
                // true during the fade-in.
                mRootView.setVisibility(View.VISIBLE);
            }
        }).start();

        // Slide animations are loaded on first use and reused; clearAnimation cancels a slide
        // still running before the new one starts.
        if (mSlideInUpAnimation == null) {
            mSlideInUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.actionsheet_slide_in_up);
        }
        mContentView.clearAnimation();
        mContentView.startAnimation(mSlideInUpAnimation);

    }

    /**
     * 隐藏ActionSheet
     *
     */
    public void hide() {
        ViewCompat.animate(mRootView).alpha(0.0f).setDuration(200).withEndAction(new Runnable() {

            @Override
            public void run() {
                // GONE is set only when the fade-out ends, so isShow still returns true while the
                // sheet is hiding.
                mRootView.setVisibility(View.GONE);
            }
        }).start();

        if (mSlideOutDownAnimation == null) {
            mSlideOutDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.actionsheet_slide_out_down);
        }
        mContentView.clearAnimation();
        mContentView.startAnimation(mSlideOutDownAnimation);
    }

    private Animation mSlideInUpAnimation;
    private Animation mSlideOutDownAnimation;

    @Override
    public void onClick(final View v) {
        if (v == mRootView) {
            hide();
            onCancel();
        }
    }

    /**
     * Returns true when the sheet was visible and is now hiding, so the caller can consume the
     * back press; false leaves it to the caller.
     */
    public boolean handleBackKeyPressed() {
        if (isShow()) {
            hide();
            onCancel();
            return true;
        }
        return false;
    }

    public boolean isShow() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    protected void onCancel() {
        // override it if needed
    }
}
