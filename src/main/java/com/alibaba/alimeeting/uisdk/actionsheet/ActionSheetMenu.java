/*
 * Builds a vertical list of tappable text rows inside the bottom sheet, with an optional cancel
 * row set apart by extra margin. buildInActivity creates the empty LinearLayout and reads text
 * color and size from a fixed style, so setupMenu must come after it. Each row carries its
 * actionId as an Integer tag, which onClick reads to report the id to the MenuOnClickListener and
 * hide, or to treat the tap as a cancel. Cancels from the root, the back key or the cancel row
 * reach the listener's onCancel.
 */
package com.alibaba.alimeeting.uisdk.actionsheet;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimeeting.uisdk.R;

import java.util.List;

public class ActionSheetMenu extends ActionSheet {

    private int mTextSize = 12;
    private int mTextColor;

    @Override
    protected View buildContentView(final Context context, final ViewGroup rootView) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // set padding of the menu frame
        final int padding = dpToPx(context.getResources(), DEFAULT_PADDING);
        // Example: 5 dp at density 2.75 is 13.75 px, rounded to 14, on all four sides.
        layout.setPadding(padding, padding, padding, padding);
        // The base class field is private, so this class keeps its own reference, which setupMenu
        // fills with rows.
        mContentView = layout;
        // get config from theme
        getConfigFromTheme(context);
        return mContentView;
    }

    private void getConfigFromTheme(final Context context) {
        final Resources.Theme theme = context.getTheme();
        final int[] id = {android.R.attr.textColor, android.R.attr.textSize};
        // Values come from the fixed AliMeetingLight_Theme style, not the context's current theme;
        // index 0 is textColor and 1 is textSize, in the order of the id array.
        final TypedArray ta = theme.obtainStyledAttributes(R.style.AliMeetingLight_Theme, id);
        // Falls back to the cancel-text color resource, and below to 16 dp, when the style lacks
        // the attribute.
        mTextColor = ta.getColor(0, context.getResources().getColor(R.color.meeting_light_menu_item_cancel_text));
        mTextSize = ta.getDimensionPixelSize(1, dpToPx(context.getResources(), 16));
        ta.recycle();
    }

    private LinearLayout mContentView;
    private static final int DEFAULT_PADDING = 5;
    private static final int DEFAULT_ITEM_HEIGHT = 50;
    private static final int DEFAULT_CANCEL_MARGIN = 10;
    /**
     * Tag value of the cancel row; onClick treats any row tagged with it as cancel, including a
     * MenuItem whose actionId equals 1001.
     */
    public static final int MENU_ITEM_CANCEL = 1001;

    /**
     * 菜单项
     * 
     */
    public static class MenuItem {
        /**
         * 菜单标识id
         */
        public int actionId;
        /**
         * 标题
         */
        public String title;
        /**
         * 文字显示颜色, -1表示用系统配置
         */
        public int textColor;
        /**
         * 文字大小, -1表示用系统配置
         */
        public int textSize;

        public MenuItem() {
            super();
        }

        /**
         * Both omitted values default to -1, so the row keeps the theme color and pixel size.
         */
        public MenuItem(final int actionId, final String title) {
            this(actionId, title, -1);
        }

        public MenuItem(final int actionId, final String title, final int textColor) {
            this(actionId, title, textColor, -1);
        }

        public MenuItem(final int actionId, final String title, final int textColor, final int textSize) {
            super();
            this.actionId = actionId;
            this.title = title;
            this.textColor = textColor;
            this.textSize = textSize;
        }

    }

    /**
     * 菜单项点击状态回调
     * 
     */
    public interface MenuOnClickListener {
        /**
         * 菜单项点击
         * 
         * @param menuItemActionId
         *            菜单项menuItem的actionId
         */
        void onClick(int menuItemActionId);

        /**
         * 取消或点击了蒙层
         */
        void onCancel();
    }

    public void setOnClickListener(final MenuOnClickListener menuOnClickListener) {
        this.mListener = menuOnClickListener;
    }

    /**
     * 
     * @param cancelTitle
     *            不为空,表示需要展示取消按钮
     */
    public void setupMenu(final Context context, final List<MenuItem> menuItems, final String cancelTitle) {
        final int size = menuItems.size();

        // An empty list returns before removeAllViews, so rows from an earlier call stay and no
        // cancel row is added.
        if (size == 0) {
            return;
        }
        final Resources res = context.getResources();
        mContentView.removeAllViews();

        TextView menuView;
        MenuItem menuItem = menuItems.get(0);
        menuView = buildMenuView(mContentView, context, res);
        initMenuView(menuView, menuItem);
        // Backgrounds depend on position: a single item gets the single-row background; otherwise
        // the first gets top, the last bottom and those between middle, e.g. 4 items give top,
        // middle, middle, bottom.
        if (size == 1) {
            menuView.setBackgroundResource(R.drawable.bg_meeting_actionsheet_menu_item);
        } else {
            menuView.setBackgroundResource(R.drawable.bg_meeting_actionsheet_menu_top_item);

            // the middle menu items
            for (int i = 1; i < size - 1; i++) {
                menuItem = menuItems.get(i);
                menuView = buildMenuView(mContentView, context, res);
                initMenuView(menuView, menuItem);
                menuView.setBackgroundResource(R.drawable.bg_meeting_actionsheet_menu_middle_item);
            }
            // last menu item
            menuItem = menuItems.get(size - 1);
            menuView = buildMenuView(mContentView, context, res);
            initMenuView(menuView, menuItem);
            menuView.setBackgroundResource(R.drawable.bg_meeting_actionsheet_menu_bottom_item);
        }

        if (!TextUtils.isEmpty(cancelTitle)) {
            // menuView still holds the last list row here, so its bottom margin separates the list
            // from the cancel row.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuView.getLayoutParams();
            params.bottomMargin = dpToPx(res, DEFAULT_CANCEL_MARGIN);// add more margin for cancel
            menuView = buildMenuView(mContentView, context, res);
            initMenuView(menuView, MENU_ITEM_CANCEL, cancelTitle, mTextColor);
            menuView.setBackgroundResource(R.drawable.bg_meeting_actionsheet_menu_item);
        }
    }

    private void initMenuView(final TextView v, final MenuItem menuItem) {
        v.setText(menuItem.title);
        v.setTag(menuItem.actionId);
        v.setTextColor(menuItem.textColor == -1 ? mTextColor : menuItem.textColor);
        if (menuItem.textSize != -1) {
            // setTextSize(float) takes sp units, while rows default to the theme's pixel size.
            v.setTextSize(menuItem.textSize);
        }
    }

    /**
     * Used only for the cancel row; a textColor of -1 likewise resolves to the theme color.
     */
    private void initMenuView(final TextView v, final int actionId, final String title, final int textColor) {
        v.setText(title);
        v.setTag(actionId);
        v.setTextColor(textColor == -1 ? mTextColor : textColor);
    }

    /**
     * Creates a row with the theme color and pixel size, appends it with a fixed 50 dp height and
     * routes its clicks to onClick; callers then set text, tag and background.
     */
    private TextView buildMenuView(final LinearLayout layout, final Context context, final Resources res) {
        final TextView menuView = new TextView(context);

        menuView.setGravity(Gravity.CENTER);
        menuView.setTextColor(mTextColor);
        menuView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        menuView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        menuView.setOnClickListener(this);
        // add the new menu view
        layout.addView(menuView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ActionSheetMenu.dpToPx(res, DEFAULT_ITEM_HEIGHT)));
        return menuView;
    }

    private static int dpToPx(final Resources resources, final int dp) {
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Math.round rounds halves up, e.g. 50 dp at density 2.75 is 137.5, giving 138 px.
        return Math.round(dp * (displayMetrics.density));
    }

    @Override
    public void onClick(final View v) {
        if (v == mRootView) {
            hide();
            onCancel();
        } else {
            // The content layout itself carries no tag, so taps on its padding are ignored here.
            final Object tag = v.getTag();
            if (tag != null) {
                final int actionId = (Integer) tag;
                if (actionId == MENU_ITEM_CANCEL) {
                    hide();
                    onCancel();
                } else {
                    // Without a listener a normal row tap does nothing, not even hide.
                    if (mListener != null) {
                        mListener.onClick(actionId);
                        hide();
                    }
                }
            }
        }
    }

    @Override
    protected void onCancel() {
        // Forwards cancels from the root, the back key and the cancel row to the listener, if one
        // is set.
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    private MenuOnClickListener mListener;

}
