/*
 * Shows up to three linked wheel pickers under a header with title, cancel and done buttons, all
 * driven by a SelectorAdapter. buildInActivity inflates the layout, wraps the adapter in one
 * WheelAdapter per level and fills the wheels through initData; most setters only act after that,
 * when mIsInit is true. When a wheel turns, onChanged stores the new index in the adapter and
 * refreshes each deeper level the adapter says has changed. Done reports the adapter's selected
 * indexes to the OnSelectListener; cancel, a root tap or the back key report onCancel.
 */
package com.alibaba.alimeeting.uisdk.actionsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimeeting.uisdk.R;
import com.alibaba.alimeeting.uisdk.wheel.AbstractWheelTextAdapter;
import com.alibaba.alimeeting.uisdk.wheel.OnWheelChangedListener;
import com.alibaba.alimeeting.uisdk.wheel.WheelView;

public class ActionSheetSelector extends ActionSheet implements OnWheelChangedListener {

    private View mBody;
    private View mHeader;
    private TextView mBtnCancel;
    private TextView mBtnDone;
    private TextView mTitle;
    private SelectorAdapter mSheetAdapter;
    private boolean mIsInit = false;
    private boolean mHasAnimateWhenDataChange = false;
    private OnSelectListener mSelectListener;
    /**
     * Initial indexes per level, read only by initData; levels beyond its length use the adapter's
     * default.
     */
    private int[] mSelectItems;

    /**
     * Weights of the three wheels in the row, applied only in buildContentView, so
     * setLayoutWeights must run before buildInActivity.
     */
    private int[] mLayoutWeights = new int[]{1, 1, 1};
    private WheelView[] mSelectors = new WheelView[3];
    private WheelAdapter[] mAdapters = new WheelAdapter[3];

    public void setAdapter(final SelectorAdapter adapter) {
        this.mSheetAdapter = adapter;
        // 如果还没初始化，则等调用buildContentView时候再setDelegate
        if (mIsInit) {
            // After build the wheels are rebound at once but keep their old counts and positions
            // until update calls initData.
            for (int i = 0; i < 3; i++) {
                mAdapters[i].setDelegate(adapter);
            }
        }
    }

    public void setSelectItems(final int[] selectItems) {
        this.mSelectItems = selectItems;
    }

    /**
     * Does nothing before buildInActivity; afterwards reloads counts and positions from the
     * adapter and mSelectItems.
     */
    public void update() {
        if (mIsInit) {
            initData();
        }
    }

    public void setLayoutWeights(final int layoutWeightA, final int layoutWeightB, final int layoutWeightC) {
        mLayoutWeights[0] = layoutWeightA;
        mLayoutWeights[1] = layoutWeightB;
        mLayoutWeights[2] = layoutWeightC;
    }

    public void setOnSelectListener(final OnSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    @Override
    public void onClick(final View v) {
        // The cancel and done buttons call the listener first and then hide; super.onClick still
        // runs but acts only when v is the root, where it hides and then calls onCancel.
        if (v == mBtnCancel) {
            onCancel();
            hide();
        } else if (v == mBtnDone) {
            onDone();
            hide();
        }
        super.onClick(v);
    }

    @Override
    protected void onCancel() {
        if (mSelectListener != null) {
            mSelectListener.onCancel();
        }
    }

    protected void onDone() {
        if (mSelectListener != null) {
            // Passes the adapter's full index array, which onChanged keeps current as wheels turn.
            mSelectListener.onSelect(mSheetAdapter.getSelectIndex());
        }
    }

    @Override
    protected View buildContentView(final Context context, final ViewGroup rootView) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View selectorLayout = inflater
                .inflate(R.layout.item_meeting_light_actionsheet_selector, rootView, false);

        mTitle = selectorLayout.findViewById(R.id.tv_title);
        mBtnCancel = selectorLayout.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnDone = selectorLayout.findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(this);
        mHeader = selectorLayout.findViewById(R.id.rl_header);

        mSelectors[0] = selectorLayout.findViewById(R.id.wv_first_selector);
        mAdapters[0] = createWheelAdapter(context, 0);
        mSelectors[0].setViewAdapter(mAdapters[0]);
        // Each wheel's weight comes from mLayoutWeights at build time; the cast requires the
        // wheels to sit in a LinearLayout in the inflated layout.
        LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) mSelectors[0].getLayoutParams();
        layParams.weight = mLayoutWeights[0];
        mSelectors[0].setLayoutParams(layParams);

        mSelectors[1] = selectorLayout.findViewById(R.id.wv_second_selector);
        mAdapters[1] = createWheelAdapter(context, 1);
        mSelectors[1].setViewAdapter(mAdapters[1]);
        layParams = (LinearLayout.LayoutParams) mSelectors[1].getLayoutParams();
        layParams.weight = mLayoutWeights[1];
        mSelectors[1].setLayoutParams(layParams);

        mSelectors[2] = selectorLayout.findViewById(R.id.wv_third_selector);
        mAdapters[2] = createWheelAdapter(context, 2);
        mSelectors[2].setViewAdapter(mAdapters[2]);
        layParams = (LinearLayout.LayoutParams) mSelectors[2].getLayoutParams();
        layParams.weight = mLayoutWeights[2];
        mSelectors[2].setLayoutParams(layParams);

        mBody = selectorLayout.findViewById(R.id.ll_body);

        // Wheels are positioned before the changing listeners are added, so these first
        // setCurrentItem calls do not reach onChanged.
        initData();
        mSelectors[0].addChangingListener(this);
        mSelectors[1].addChangingListener(this);
        mSelectors[2].addChangingListener(this);

        // From here the guarded setters and update take effect.
        mIsInit = true;
        return selectorLayout;
    }

    private void initData() {
        // Without an adapter nothing is loaded or hidden.
        if (mSheetAdapter != null) {
            final int maxLevel = getMaxLevel();
            final int num = mSelectItems == null ? 0 : mSelectItems.length;
            for (int i = 0; i < maxLevel; i++) {
                mAdapters[i].notifyDataChange();
                // Example: mSelectItems {2} with three levels sets wheel 0 to index 2 and wheels 1
                // and 2 to the adapter's defaults.
                mSelectors[i].setCurrentItem(i < num ? mSelectItems[i] : mSheetAdapter.getDefaultSelectIndex(i));
                mSelectors[i].setWheelForeground(R.drawable.fg_meeting_wheel);
                mSelectors[i].setVisibility(View.VISIBLE);
            }
            // Wheels past the level count are hidden, e.g. an adapter with two levels hides the
            // third.
            for (int i = maxLevel; i < 3; i++) {
                mSelectors[i].setVisibility(View.GONE);
            }
        }
    }

    private WheelAdapter createWheelAdapter(final Context context, final int level) {
        final WheelAdapter adapter = new WheelAdapter(context, level);
        // 如果已事先设置SelectorAdapter，则直接把SelectorAdapter绑定至WheelAdapter
        if (mSheetAdapter != null) {
            adapter.setDelegate(mSheetAdapter);
        }
        return adapter;
    }

    @Override
    public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
        // Ignores calls that report no actual move.
        if (oldValue == newValue) {
            return;
        }

        // 3 stays as the level only if the wheel is none of the three, in which case the refresh
        // loop below runs zero times.
        int level = 3;
        for (int i = 0; i < 3; i++) {
            final WheelView v = mSelectors[i];
            if (wheel == v) {
                level = i;
                break;
            }
        }
        // 选中项数据发生变更，则调用SelectorAdapter.setSelectIndex
        mSheetAdapter.setSelectIndex(level, newValue);
        // 判断后续级别的选中项是否需要变更
        final int maxLevel = getMaxLevel();
        // Only deeper levels are checked: turning wheel 0 from 1 to 4 stores 4 for level 0, then
        // levels 1 and 2 each get a fresh count and jump to their default if shouldChangeItem says
        // so, scrolling only when mHasAnimateWhenDataChange is set.
        for (int i = level + 1; i < maxLevel; i++) {
            // 调用SelectorAdapter.shouldChangeItem判断选中数据是否需变更
            if (mSheetAdapter.shouldChangeItem(i)) {
                // 通知数据变更
                mAdapters[i].notifyDataChange();
                // 选中项索引变更
                mSelectors[i].setCurrentItem(mSheetAdapter.getDefaultSelectIndex(i), mHasAnimateWhenDataChange);
            }
        }
    }

    /**
     * 设置当一级选项变更导致其它级别选项数据变更时是否采用滚动动画
     */
    public void setHasAnimateWhenDataChange(final boolean hasAnimate) {
        this.mHasAnimateWhenDataChange = hasAnimate;
    }

    /**
     * 设置滚轮选项中，可见选项个数
     */
    public void setVisibleItemCount(final int visibleItemCount) {
        // Like the other mIsInit-guarded setters below, this is dropped silently when called
        // before buildInActivity and is not replayed later.
        if (mIsInit) {
            for (int i = 0; i < 3; i++) {
                mSelectors[i].setVisibleItems(visibleItemCount);
            }
        }
    }

    public void setSelectorTextSize(final int textSize) {
        if (mIsInit) {
            for (int i = 0; i < 3; i++) {
                mAdapters[i].setTextSize(textSize);
            }
        }
    }

    public void setSelectorTextColor(final int textColor) {
        if (mIsInit) {
            for (int i = 0; i < 3; i++) {
                mAdapters[i].setTextColor(textColor);
            }
        }
    }

    public void setBtnTextSize(final int textSize) {
        if (mIsInit) {
            mBtnCancel.setTextSize(textSize);
            mBtnDone.setTextSize(textSize);
        }
    }

    /**
     * Has no mIsInit check and calls all three wheel adapters, which exist only once
     * buildContentView has run.
     */
    public void setItemResource(final int resourceId, final int textViewId) {
        for (final WheelAdapter adapter : mAdapters) {
            adapter.setItemResource(resourceId);
            adapter.setItemTextResource(textViewId);
        }
    }

    public void setCancelBtnText(final String text) {
        if (mIsInit) {
            mBtnCancel.setText(text);
        }
    }

    public void setCancelBtnTextColor(final int textColor) {
        if (mIsInit) {
            mBtnCancel.setTextColor(textColor);
        }
    }

    public void setDoneBtnText(final String text) {
        if (mIsInit) {
            mBtnDone.setText(text);
        }
    }

    public void setDoneBtnTextColor(final int textColor) {
        if (mIsInit) {
            mBtnDone.setTextColor(textColor);
        }
    }

    public void setHeaderBackgroundResource(final int resourceId) {
        if (mIsInit) {
            mHeader.setBackgroundResource(resourceId);
        }
    }

    public void setBodyBackgroundResource(final int resourceId) {
        if (mIsInit) {
            mBody.setBackgroundResource(resourceId);
        }
    }

    public void setTitle(final String title) {
        if (mIsInit) {
            mTitle.setText(title);
        }
    }

    /**
     * 获取级联级数
     */
    private int getMaxLevel() {
        // Caps the adapter's level count at the three wheels, e.g. 5 gives 3.
        return Math.min(mSheetAdapter.getMaxLevel(), 3);
    }

    /**
     * Feeds one wheel from the delegate for a fixed level; the item count is cached and changes
     * only in notifyDataChange.
     */
    private static class WheelAdapter extends AbstractWheelTextAdapter {
        private final int mLevel;
        /**
         * getItemsCount returns 0 until the first notifyDataChange.
         */
        private int mCount;
        private SelectorAdapter mDelegate;

        public WheelAdapter(final Context context, final int level) {
            super(context);
            this.mLevel = level;
        }

        public void setDelegate(final SelectorAdapter delegate) {
            this.mDelegate = delegate;
        }

        @Override
        protected CharSequence getItemText(final int index) {
            // Index is the row within this level; the text is asked from the delegate on each
            // call.
            return mDelegate.getData(mLevel, index);
        }

        @Override
        public int getItemsCount() {
            return mCount;
        }

        public void notifyDataChange() {
            notifyDataChangedEvent();
            mCount = mDelegate.getDataCount(mLevel);
        }
    }

    public interface OnSelectListener {
        /**
         * 选中项发生变更时通知
         *
         * @param selectItem 记录所有选中的索引值
         */
        void onSelect(int[] selectItem);

        /**
         * 取消时通知
         */
        void onCancel();
    }
}
