package com.alibaba.alimeeting.uisdk.actionsheet;

/**
 * ActionSheetSelector calls setSelectIndex() on each wheel change before asking shouldChangeItem()
 * for later levels. It uses getDefaultSelectIndex() for unset or reset levels and passes
 * getSelectIndex() to onSelect on done.
 */
public interface SelectorAdapter {

    /**
     * 获取级联级数
     */
    int getMaxLevel();

    /**
     * 获取级联级数对应的数据项
     *
     * @param level       级联级数，从0,1,2...
     * @param selectIndex 数据项索引
     */
    String getData(int level, int selectIndex);

    /**
     * 获取级联级数对应下的数据总数
     *
     * @param level 级联级数，从0,1,2...
     */
    int getDataCount(int level);

    /**
     * 设置选中值
     *
     * @param level       级联级数
     * @param selectIndex 选中值
     */
    void setSelectIndex(int level, int selectIndex);

    /**
     * 获取对应级联级数的选中index值
     */
    int getSelectIndex(int level);

    /**
     * 获取所有选中index值
     */
    int[] getSelectIndex();

    /**
     * 根据所选设置对应选项，判断是否需要重新设置
     */
    boolean shouldChangeItem(int level);

    /**
     * 获取选中字符串值
     */
    String[] getSelectValues();
    /**
     * 获取对应Index选中值
     */
    String getSelectValue(int level);

    /**
     * 返回给定级联级数下默认选中值
     */
    int getDefaultSelectIndex(int level);
}
