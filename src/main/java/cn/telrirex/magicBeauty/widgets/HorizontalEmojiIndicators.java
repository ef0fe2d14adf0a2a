/*
 * Draws two rows under the emoji pager: dots for the pages of the current emoji set, and one icon
 * per set. refresh builds both rows and two maps keyed by pager position, one holding each page's
 * set type and index within its set, the other its type and set ordinal. When the pager changes
 * page, onPageSelected rebuilds or re-highlights the dots, remembers per type which dot was
 * selected, and highlights the matching set icon. Clicking a dot or icon looks up a pager position
 * in those maps and moves the pager there. setEmojiPanel and setViewPager, with an adapter already
 * set, must be called before refresh.
 */
package cn.telrirex.magicBeauty.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.telrirex.magicBeauty.R;

import decoration.DisplayUtils;

import app.emoji.model.IndicatorPosition;
import app.emoji.model.PagedImageList;

import java.util.List;
import java.util.Objects;

/**
 * 支持自定义内容的指示器,包括两行
 * 第一行表示类型的选择
 * 第二行表示类型中的具体页数的切换
 */
public class HorizontalEmojiIndicators extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * refresh reads the set count from it, so setEmojiPanel must come first.
     */
    private EmojiPanelView emojiPanel;
    private LinearLayout typeRow;
    private LinearLayout pageRow;
    /**
     * Taken from the pager in setViewPager; createPageIcon reads set icons from it.
     */
    private PagerAdapter pagerAdapter;

    private List<PagedImageList> pageGroups; /// 分组的数据集合
    private ViewPager viewPager; /// viewpager的组件

    /**
     * 键:当前分页的数据索引
     * 值:分组类型/该分组内的指示图标索引
     */
    private SparseArray<IndicatorPosition> typeIndicators = new SparseArray<>();
    /**
     * 键:当前分页的数据索引
     * 值:分组类型/分组图标索引
     */
    private SparseArray<IndicatorPosition> pageIndicators = new SparseArray<>();

    /**
     * 键:分组类型
     * 值:该分组选中的指示图标索引
     */
    private SparseIntArray selectedIndexes = new SparseIntArray();

    /**
     * 圆点行当前所属的分组类型
     */
    private int dotsPage;

    public HorizontalEmojiIndicators(Context context) {
        super(context);
        setupRows();
    }

    public HorizontalEmojiIndicators(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupRows();
    }

    public HorizontalEmojiIndicators(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRows();
    }

    private void setupRows() {
        setOrientation(VERTICAL);
        // The dots row is added first and the icons row second, so onPageSelected treats child 0
        // as the dots row.
        typeRow = createRow(true);
        addView(typeRow);

        pageRow = createRow(false);
        addView(pageRow);
    }

    /**
     * 创建一行布局
     * @param top
     * @return
     */
    private LinearLayout createRow(boolean top) {
        LinearLayout row = new LinearLayout(getContext());
        // Both rows are full width and 44dp high.
        LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(44F));
        if (top) {
            row.setGravity(Gravity.CENTER);
            row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_F2F2F2));
        } else {
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
        }
        row.setLayoutParams(layoutParams);

        return row;
    }

    private void addPageIndicators(LinearLayout row, int pageSize) {
        final int count = row.getChildCount();
        // Children beyond pageSize are dropped and only missing positions are created, so with a
        // cleared row every icon is new.
        trimChildren(row, count, pageSize);

        for (int i = 0; i < pageSize; ++i) {
            View child = i < count ? row.getChildAt(i) : null;
            if (child == null) {
                ImageView imageView = createPageIcon(i);
                // Copied to a final local so each listener keeps its own index.
                final int index = i;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPageClick(index, v);
                    }
                });
                // Added to pageRow; the only caller passes pageRow as row.
                pageRow.addView(imageView);
            }
        }
    }

    private void addTypeIndicators(LinearLayout row, int pageSize, final int type) {
        /// 清除上一次残留的布局
        final int count = row.getChildCount();
        trimChildren(row, count, pageSize);

        for (int i = 0; i < pageSize; ++i) {
            View child = i < count ? row.getChildAt(i) : null;
            if (child == null) {
                ImageView imageView = createDot(i);
                final int index = i;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // type is the set shown when the dots were built; the click finds that
                        // set's page with this dot index.
                        onTypeClick(index, type, v);
                    }
                });
                typeRow.addView(imageView);
            }
        }
    }

    /**
     * 创建分组图标
     * @param pageSize
     * @return
     */
    private ImageView createPageIcon(int pageSize) {
        ImageView pageIcon = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dp2px(60),
                DisplayUtils.dp2px(48));
        pageIcon.setLayoutParams(layoutParams);
        pageIcon.setBackgroundColor(ContextCompat.getColor(getContext(),
                pageSize == 0 ? R.color.base_DCDCDC : R.color.base_FFFFFF));
        final int padding = DisplayUtils.dp2px(8);
        pageIcon.setPadding(padding, padding, padding, padding);
        // Only this view's own pager adapter supplies an image; otherwise the icon stays empty.
        if (pagerAdapter instanceof EmojiPanelView.EmojiPagerAdapter) {
            pageIcon.setImageDrawable(((EmojiPanelView.EmojiPagerAdapter) pagerAdapter).getPageIcon(pageSize));
        }

        return pageIcon;
    }

    /**
     * 加载每组的表情
     * @param pageSize
     * @param type
     */
    private void showTypeRow(int pageSize, final int type) {
        // Records which set the dots belong to, so onPageSelected can tell when the pager enters
        // another set.
        dotsPage = type;
        if (typeRow == null) {
            typeRow = createRow(true);
            typeRow.removeAllViews();
            addTypeIndicators(typeRow, pageSize, type);
            addView(typeRow);
        } else {
            // Cleared first, so addTypeIndicators creates every dot anew.
            typeRow.removeAllViews();
            addTypeIndicators(typeRow, pageSize, type);
        }
    }

    /**
     * 加载每组的分页工具列表
     * @param pageSize
     */
    private void showPageRow(int pageSize) {
        if (pageRow == null) {
            pageRow = createRow(false);
            pageRow.removeAllViews();
            addPageIndicators(pageRow, pageSize);
            addView(pageRow);
        } else {
            // Cleared first, so addPageIndicators creates every icon anew.
            pageRow.removeAllViews();
            addPageIndicators(pageRow, pageSize);
        }
    }

    /**
     * 计算每页图标的位置以及统计每个图标的分页总数
     */
    private void computeTypeIndicators() {
        typeIndicators.clear();
        int current = 0;
        for (int i = 0; i < pageGroups.size(); ++i) {
            int type = pageGroups.get(i).getType();
            // The first page of a type, with no earlier entry of that type, gets 0 and later pages
            // count up. Example: types A,A,A,B give indexes 0,1,2,0.
            if (containsType(true, type)) {
                typeIndicators.put(i, new IndicatorPosition(type, ++current));
            } else {
                current = 0;
                typeIndicators.put(i, new IndicatorPosition(type, current));
            }
        }
    }

    /**
     * 计算每一页的位置
     */
    private void computePageIndicators() {
        pageIndicators.clear();
        int current = -1;
        for (int i = 0; i < pageGroups.size(); ++i) {
            int type = pageGroups.get(i).getType();

            // A type not yet seen bumps the ordinal from -1; repeats reuse it. Example: types
            // A,A,A,B give 0,0,0,1.
            if (containsType(false, type)) {
                pageIndicators.put(i, new IndicatorPosition(type, current));
            } else {
                pageIndicators.put(i, new IndicatorPosition(type, ++current));
            }
        }
    }

    /**
     * 添加圆点标记
     * @param current
     * @return
     */
    private ImageView createDot(int current) {
        ImageView imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dp2px(6),
                DisplayUtils.dp2px(6));
        layoutParams.leftMargin = DisplayUtils.dp2px(4);
        layoutParams.rightMargin = DisplayUtils.dp2px(4);
        imageView.setLayoutParams(layoutParams);
        // Only the first dot starts selected.
        imageView.setImageDrawable(current == 0 ? ContextCompat.getDrawable(getContext(),
                R.drawable.indicator_selected) : ContextCompat.getDrawable(getContext(),
                R.drawable.indicator_normal));
        return imageView;
    }

    private boolean containsType(boolean findType, int type) {
        // Keys are pager positions put in order from 0, so get(i) reads the i-th entry; the scan
        // covers only pages recorded so far, which the compute methods rely on.
        SparseArray<IndicatorPosition> indicators = findType ? typeIndicators : pageIndicators;
        for (int i = 0, size = indicators.size(); i < size; ++i) {
            IndicatorPosition indicator = findType ? typeIndicators.get(i) : pageIndicators.get(i);
            if (indicator != null && indicator.getType() == type) {
                return true;
            }
        }

        return false;
    }

    public void refresh() {
        // Without pages only the icon row is drawn; the dots and both maps keep their earlier
        // state.
        if (pageGroups != null && pageGroups.size() > 0) {
            /// 绘制第一行
            showTypeRow(pageGroups.get(0).getPageSize(), pageGroups.get(0).getType());
            /// 计算坐标位置
            computeTypeIndicators();
            computePageIndicators();
        }
        /// 绘制第二行
        showPageRow(emojiPanel.getEmojiTypeSize());
    }

    /**
     * 设置面板
     * @param emojiPanel
     * @return
     */
    public HorizontalEmojiIndicators setEmojiPanel(EmojiPanelView emojiPanel) {
        this.emojiPanel = emojiPanel;
        return this;
    }

    /**
     * 设置ViewPager
     * @param viewPager
     * @return
     */
    public HorizontalEmojiIndicators setViewPager(ViewPager viewPager) {
        // Throws if the pager or its adapter is null, so the adapter must be set before this call;
        // this view then listens for page changes.
        Objects.requireNonNull(viewPager, "viewpager my be null");
        this.viewPager = viewPager;
        Objects.requireNonNull(this.pagerAdapter = this.viewPager.getAdapter(), "pageradapter my be null");
        this.viewPager.addOnPageChangeListener(HorizontalEmojiIndicators.this);

        return this;
    }

    public HorizontalEmojiIndicators setPageGroups(List<PagedImageList> pageGroups) {
        // A null or empty list is ignored and any earlier groups stay.
        if (pageGroups != null && pageGroups.size() > 0) {
            this.pageGroups = pageGroups;
            return this;
        }

        return this;
    }

    /**
     * 获取分组的类型
     * @param position
     * @return
     */
    public int getGroupType(int position) {
        // Returns -1 when there are no groups or the position is past the end.
        if (pageGroups != null && position < pageGroups.size()) {
            return pageGroups.get(position).getType();
        }

        return -1;
    }

    /**
     * 处理点击事件
     * @param index
     * @param page
     * @param v
     */
    private void onTypeClick(int index, int page, View v) {
       // page here is a set type, passed on unchanged.
       jumpToTypeFirstPage(index, page);
    }

    /**
     * 点击分页图标事件
     * @param index
     * @param v
     */
    private void onPageClick(int index, View v) {
        jumpToPage(index);
    }

    /**
     * 跳到指定类型的首页
     * @param index
     * @param page
     */
    private void jumpToTypeFirstPage(int index, int page) {
        // Moves the pager to the first position whose dot index and set type both match; with no
        // match nothing happens.
        for (int i = 0, n = typeIndicators.size(); i < n; ++i) {
            IndicatorPosition indicator = typeIndicators.get(i);
            if (indicator.getIndex() == index && indicator.getType() == page) {
                int viewIndex = typeIndicators.keyAt(i);
                /// 跳转到viewpager指定的页面
                viewPager.setCurrentItem(viewIndex);
                break;
            }
        }
    }

    private void jumpToPage(int index) {
        // Finds the page of set ordinal index whose dot index equals the dot last selected for
        // that type; selectedIndexes gives 0 for a type never visited, so such a set opens on its
        // first page. Example: if dot 2 of set A was last selected, clicking A's icon returns to
        // A's third page.
        for (int i = 0, n = pageIndicators.size(); i < n; ++i) {
            IndicatorPosition indicator = pageIndicators.get(i);
            if (indicator.getIndex() == index) {
                int currentIndex = pageIndicators.keyAt(i);
                IndicatorPosition typeIndicator = typeIndicators.get(currentIndex);
                /// 获取选中的位置
                int selectedIndex = selectedIndexes.get(indicator.getType());
                if (typeIndicator.getIndex() == selectedIndex) {
                    viewPager.setCurrentItem(currentIndex);
                    break;
                }
            }
        }
    }

    /**
     * 裁剪最大的范围
     * @param rows
     * @param size
     * @param max
     */
    private void trimChildren(LinearLayout rows, int size, int max) {
        // Removes trailing children past max; a row already short enough is left alone.
        if (size > max) {
            /// 移除多出的部分
            rows.removeViews(max, size - max);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 更新表情选择行
     * @param size
     * @param position
     * @param page
     */
    private void updateTypeSelection(final int size, int position, int page) {
        // Each dot is compared with the page's index within its set; the match is selected and
        // stored for that type in selectedIndexes, which jumpToPage later reads.
        for (int i = 0; i < size; ++i) {
            ImageView imageView = (ImageView) typeRow.getChildAt(i);
            IndicatorPosition indicator = typeIndicators.get(position);
            if (indicator.getIndex() == i) {
                selectedIndexes.put(page, i);
                imageView.setImageResource(R.drawable.indicator_selected);
            } else {
                imageView.setImageResource(R.drawable.indicator_normal);
            }
        }
    }

    /**
     * 更新页面选择行
     * @param position
     */
    private void updatePageSelection(int position) {
        // The icon whose index equals the page's set ordinal gets the highlight color; all others
        // are reset to the plain color.
        int count = pageRow.getChildCount();
        for (int i = 0; i < count; ++i) {
            ImageView imageView =  (ImageView)pageRow.getChildAt(i);
            IndicatorPosition indicator = pageIndicators.get(position);
            if (indicator.getIndex() == i) {
                imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_DCDCDC));
            } else {
                imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_FFFFFF));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Child 0 is the dots row; any other LinearLayout child is the icons row.
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i) instanceof LinearLayout) {
                if (i == 0) {
                    if (typeRow != null) {
                        // getPageSize gives the page count of the set at this position, the number
                        // of dots it needs.
                        int currentPageSize = pageGroups.get(position).getPageSize();
                        final int size = typeRow.getChildCount();
                        int page = getGroupType(position);
                        // The dots are rebuilt when the new group has a different page count or is
                        // another group. For example, moving from a 3-page group to a 1-page group
                        // leaves a single dot.
                        if (size != currentPageSize || page != dotsPage) {
                            showTypeRow(currentPageSize, page);
                            updateTypeSelection(currentPageSize, position, page);
                        } else {
                            // Same set with the same count: only the selection moves.
                            updateTypeSelection(size, position, page);
                        }
                    }
                }  else {
                     if (pageRow != null) {
                         updatePageSelection(position);
                     }
                }
            }
        }
    }

    /**
     * 状态改变的处理
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
