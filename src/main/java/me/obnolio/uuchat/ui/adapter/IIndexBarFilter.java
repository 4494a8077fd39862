package me.obnolio.uuchat.ui.adapter;

/**
 * 索引条过滤器 获取用户选择的索引字段，并且过滤列表
 */
public interface IIndexBarFilter {

    /**
     * @param percent  百分比
     * @param position 位置
     * @param text     索引字段
     */
    public void filterList(float percent, int position, String text);
}
