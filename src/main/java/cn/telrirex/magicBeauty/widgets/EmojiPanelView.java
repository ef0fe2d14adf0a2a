/*
 * Builds an input bar that switches between the soft keyboard and a paged emoji grid. A global
 * layout listener on the activity's decor view compares the visible height with the window height.
 * On each change it calls onScrolled, which records the keyboard height and a placeholder height
 * for later switches. Emoji sets are split into pages of at most 20, and each ViewPager page is a
 * 7-column RecyclerView with a trailing delete cell; a HorizontalEmojiIndicators view is wired to
 * the same page list. Tapping an emoji inserts its path text at the cursor, and the switch button
 * swaps keyboard and panel by resizing the placeholder and panel layouts.
 */
package cn.telrirex.magicBeauty.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.listener.ScrollListener;

import cn.telrirex.magicBeauty.R;

import decoration.EmojiTextUtils;
import decoration.DisplayUtils;

import app.emoji.model.ImageInfo;
import app.emoji.model.ImageSet;
import app.emoji.model.PagedImageList;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScrollListener so it can receive its own keyboard-change callbacks; initView
 * registers this instance with checkKeyboardVisibility through the decor view listener.
 */
public class EmojiPanelView extends LinearLayout implements ScrollListener {

    private EditText editText;
    private ImageView switchButton;
    private LinearLayout emojiPanelLayout; /// 表情包面板布局
    private FrameLayout placeholderLayout; /// 表情机器规避键盘的占位布局
    private LinearLayout panelLayout;
    private HorizontalEmojiIndicators indicators;
    private ViewPager viewPager;
    /**
     * Created anew on each accepted setEmojiTypes call; its page list is the same one handed to
     * the indicators, so both index pages by the same pager position.
     */
    private EmojiPagerAdapter pagerAdapter;
    /**
     * Last non-empty list given to setEmojiTypes; showPanel reloads from it when nothing is loaded
     * yet, and getEmojiTypeSize counts it for the indicator icons.
     */
    private List<ImageSet> emojiTypes;
    private boolean panelLoaded; /// 表情包是否已经填充完毕

    private int savedPanelHeight; /// 占位布局的高度
    private int keyboardHeight; /// 键盘的高度
    private boolean keyboardShown; /// 键盘是否显示

    /**
     * 键盘隐藏标示位
     */
    public boolean lastKeyboardShown = false;



    public EmojiPanelView(Context context) {
        super(context);
        initView();
    }

    public EmojiPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmojiPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("CheckResult")
    private void preloadEmojis(List<ImageSet> emojiTypes) {
        List<PagedImageList> pages = buildPages(emojiTypes);
        pagerAdapter = new EmojiPagerAdapter(pages);
        // The adapter must be on the ViewPager before setViewPager, which throws for a pager
        // without an adapter and reads set icons from it; setEmojiPanel must also precede refresh,
        // which asks this view for the set count.
        viewPager.setAdapter(pagerAdapter);
        indicators.setEmojiPanel(this).setViewPager(viewPager).setPageGroups(pages).refresh();
        // Set only after adapter and indicators are in place; from then on showPanel animates the
        // panel instead of loading.
        panelLoaded = true;
    }

    /**
     * 表情项的ViewHolder
     */
    public final class EmojiViewHolder extends RecyclerView.ViewHolder {
        public ImageView emojiImage;
        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiImage = itemView.findViewById(R.id.img_emoji);
        }
    }

    /**
     * 构建ViewPager适配器,仅仅应该用于构造ViewPager.
     */
    public final class EmojiPagerAdapter extends PagerAdapter {
        private List<PagedImageList> pageGroups; ///< 分组数据

        public EmojiPagerAdapter(List<PagedImageList> pageGroups) {
            this.pageGroups = pageGroups;
        }

        /**
         * 获取分组的图标
         * @param position
         * @return
         */
        public Drawable getPageIcon(int position) {
            Drawable drawable;
            // A null list or a position past the end falls back to a fixed drawable, as does a
            // page without items below.
            if (pageGroups == null || position >= pageGroups.size()) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.emoji_01_angry);
                return drawable;
            }

            PagedImageList pagedImageList = pageGroups.get(position);
            if (pagedImageList.getItems() != null && pagedImageList.getItems().size() > 0) {
                // The first item's getIndex value is used as a drawable resource id, so the icon
                // is that page's first emoji.
                drawable = ContextCompat.getDrawable(getContext(),
                        ((ImageInfo) pagedImageList.getItems().get(0)).getIndex());
                return drawable;
            }

            drawable = ContextCompat.getDrawable(getContext(), R.drawable.emoji_01_angry);
            return drawable;
        }

        @Override
        public int getCount() {
            return pageGroups == null ? 0 : pageGroups.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the RecyclerView itself as the page key, so an identity test
            // matches page and view.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a new grid of 7 columns; a full page of 20 emojis plus the delete cell
            // gives 21 cells, exactly 3 rows.
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setAdapter(new EmojiGridAdapter(getContext(), pageGroups.get(position).getItems()));
            container.addView(recyclerView);
            return recyclerView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View)object);
        }
    }

    /**
     * 用于显示表情的适配器
     */
    public final class EmojiGridAdapter extends RecyclerView.Adapter<EmojiViewHolder> {
        /**
         * 每页显示的表情数
         */
        private static final int PAGE_SIZE = 20;
        private Context context;
        private List<ImageInfo> emojis;

        public EmojiGridAdapter(Context context, List<ImageInfo> emojis) {
            this.context = context;
            this.emojis = emojis;
        }

        private void onItemClick(int position, View v) {
            /// 这里做插入表情的操作
            insertEmoji(EmojiPanelView.this, emojis.get(position).getPath());
        }

        @Override
        public void onBindViewHolder(@NonNull final EmojiViewHolder holder, final int position) {
            // The extra position counted by getItemCount lands here; for a page of 5 emojis,
            // positions 0 to 4 are emojis and 5 is the delete cell.
            if (position == emojis.size()) { /// 最后一个位置显示删除按钮
                holder.emojiImage.setImageResource(R.drawable.emoji_delete_drawable);
            } else {
                holder.emojiImage.setImageResource(emojis.get(position).getIndex());
                // The listener captures this bind's position, so each rebind replaces it with the
                // current one.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(position, v);
                    }
                });
            }
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_emoji,
                    parent, false));
        }

        /**
         * Example: 20 emojis give 21 cells, 5 give 6, a null list 0; more than 20 is capped at 21,
         * though pages built by createPagedLists hold at most 20.
         */
        @Override
        public int getItemCount() {
            /// 删除按钮占用一个位置
            return emojis == null ? 0 : emojis.size() <= PAGE_SIZE ? emojis.size() + 1 : PAGE_SIZE + 1;
        }
    }

    private void initView() {
        // Inflated without attaching so the lookups below run first; addView at the end puts the
        // tree inside this LinearLayout.
        final View view = LayoutInflater.from(getContext())
                .inflate(R.layout.view_emoji_panel, this, false);
        editText = view.findViewById(R.id.edit_text);
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Delegates to onEditTouch, whose true result stops the EditText's own touch
                // handling.
                return EmojiPanelView.this.onEditTouch(v, event);
            }
        });
        switchButton = view.findViewById(R.id.img_switch);
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiPanelView.this.onSwitchClick(v);
            }
        });
        placeholderLayout = view.findViewById(R.id.layout_null);
        emojiPanelLayout = view.findViewById(R.id.layout_emoji_panel);
        panelLayout = view.findViewById(R.id.layout_panel);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The indicators view comes from the same layout and is wired to the pager only later, in
        // preloadEmojis. The registration just below casts the context to Activity, so this view
        // must be built from an Activity context or construction throws ClassCastException.
        indicators = view.findViewById(R.id.emoji_indicators);

        /// 注册键盘关闭的事件
        registerKeyboardListener((Activity)getContext(), EmojiPanelView.this);

        addView(view);
    }

    /**
     * 注册键盘开起或是关闭的相关监听事件
     * @param activity
     * @param scrollListener
     */
    public void registerKeyboardListener(Activity activity, ScrollListener scrollListener) {
        // The decor view spans the whole window, so its height serves as the screen height in
        // checkKeyboardVisibility.
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass of the window; checkKeyboardVisibility forwards
                // only changes of state.
                checkKeyboardVisibility(decorView, scrollListener);
            }
        });
    }

    /**
     * 检查键盘可视状态的修改
     *
     * @param decorView
     * @param mScrollListener
     */
    private void checkKeyboardVisibility(View decorView, ScrollListener mScrollListener) {
        // 获取当前界面可视部分
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.bottom - r.top;
        int screenHeight = decorView.getHeight();
        /// 键盘高度=界面高度-可视高度-导航栏高度
        int actualHeight = screenHeight - visibleHeight - DisplayUtils.getNavigationBarHeight(getContext());
        // The keyboard counts as shown when less than 80 percent of the window is visible.
        // Example: window 2000 px, visible 1200 px gives 0.6, so shown; with a 100 px navigation
        // bar actualHeight is 700.
        boolean isKeyboardShow = visibleHeight/(double)screenHeight < 0.8;

        if (isKeyboardShow != lastKeyboardShown) { // 如果两次状态不一致，视为键盘状态修改
            // Placeholder height for when the panel replaces the keyboard: visible height minus
            // 48dp; if dp2px(48) is 144 px, 1200 px visible gives 1056.
            int panelHeight = visibleHeight - DisplayUtils.dp2px(48);
            mScrollListener.onScrolled(isKeyboardShow, actualHeight, panelHeight);
        }

        // Updated on every pass; the first comparison starts from false, so a hidden keyboard at
        // start sends no callback.
        lastKeyboardShown = isKeyboardShow;
    }

    /**
     * 编辑框的点击事件
     * @param view
     * @param event
     * @return
     */
    private boolean onEditTouch(View view, MotionEvent event) {
        // Any touch, including move and up events, calls showKeyboard; returning true consumes the
        // event.
        showKeyboard();
        return true;
    }

    private void onSwitchClick(View view) {
        // keyboardShown comes from onScrolled; with the keyboard up the button turns into a
        // keyboard icon and the emoji panel takes the keyboard's place.
        if (keyboardShown) {
            switchButton.setImageResource(R.drawable.input_keyboard_drawable);
            // The placeholder is pinned at the recorded height before the keyboard leaves, so the
            // edit box keeps its position as the window grows back; the emoji panel then gets the
            // keyboard's height.
            setEmojiAreaExpanded(false);
            hideKeyboard();
            setPanelHeight(keyboardHeight);
        } else {
            switchButton.setImageResource(R.drawable.input_smile_drawable);
            // With the keyboard hidden, raising it also collapses the emoji panel 200 ms later
            // through showKeyboard.
            showKeyboard();
        }
    }

    /**
     * 展示键盘,输入框获取焦点,显示表情区域
     */
    private void showKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && editText != null) {
            // Posted so focus and showSoftInput run from the message queue after the current event
            // is handled.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    focusAndShowKeyboard(inputMethodManager);
                }
            });

            /// 200毫秒后收起表情面板
            Handler handler = new Handler();
            // expandEditArea runs after the keyboard request, collapsing the emoji panel. new
            // Handler() binds to the calling thread's looper, which is the UI thread for these
            // touch and click callers.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandEditArea();
                }
            }, 200);
        }
    }

    /**
     * 占位布局撑满剩余空间,表情面板高度归零
     */
    private void expandEditArea() {
        // Weight 1 with height 0 lets the placeholder take all space left in the parent
        // LinearLayout.
        setEmojiAreaExpanded(true);
        setPanelHeight(0);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null && editText != null) {
            // Hides the soft input by the edit box's window token; nothing happens if the service
            // or the view is missing.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 设置占位布局是否撑满剩余空间
     * @param expand
     */
    private void setEmojiAreaExpanded(boolean expand) {
        // The cast requires the placeholder's parent to be a LinearLayout.
        LayoutParams layoutParams = (LayoutParams) placeholderLayout.getLayoutParams();
        if (expand) {    /// 编辑框面板上升
            layoutParams.weight = 1;
            layoutParams.height = 0;
            placeholderLayout.setLayoutParams(layoutParams);
        } else {    /// 编辑框面板下落
            layoutParams.weight = 0;
            // savedPanelHeight stays 0 until the keyboard has been seen shown once.
            layoutParams.height = savedPanelHeight;
            placeholderLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 关闭面板
     */
    public void hidePanel() {
        animatePanel(false);
        if (panelLayout != null) {
            panelLayout.setVisibility(GONE);
        }
        // Resets the switch to the smile icon, the one onSwitchClick shows in keyboard mode.
        switchButton.setImageResource(R.drawable.input_smile_drawable);
        hideKeyboard();
    }

    /**
     * 设置表情面板的高度
     * @param height
     */
    private void setPanelHeight(int height) {
        if (emojiPanelLayout != null) {
            LayoutParams layoutParams = (LayoutParams) emojiPanelLayout.getLayoutParams();
            // Height in pixels: 0 collapses the panel, keyboardHeight makes it fill the space the
            // keyboard left.
            layoutParams.height = height;
            emojiPanelLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 构建分组内容,等分并进行动态的分页
     * @param imageSetList
     * @return
     */
    private List<PagedImageList> buildPages(List<ImageSet> imageSetList) {
        List<PagedImageList> pages = new ArrayList<>();
        // Pages of all sets are concatenated in set order, so a pager position indexes this flat
        // list; a set with null images adds nothing.
        for (int i = 0; i < imageSetList.size(); ++i) {
            ImageSet imageSet = imageSetList.get(i);
            List<PagedImageList> pageImageList = createPagedLists(imageSet.getImages(), imageSet.getType());
            if (pageImageList != null) {
                pages.addAll(pageImageList);
            }
        }

        return pages;
    }

    /**
     * 将一组表情按每页的数量拆分成多页
     * @param images
     * @param imageType
     * @return
     */
    private List<PagedImageList> createPagedLists(List<ImageInfo> images, int imageType) {
        if (images == null) {
            return null;
        }

        // Every page carries the set's type and the set's total page count. For
        // example, 45 images split into [0,20), [20,40) and [40,45). An empty list gives an empty
        // result, not null.
        List<PagedImageList> pages = new ArrayList<>(images.size());
        // pageSize here is the number of pages, not items per page.
        final int total = images.size(), pageSize = countPages(images);
        PagedImageList pagedImageList;
        for (int i = 0; i < pageSize; ++i) {
            pagedImageList = new PagedImageList();
            pagedImageList.setType(imageType);
            pagedImageList.setPageSize(pageSize);
            /// 计算分页逻辑
            int startIndex = i * EmojiGridAdapter.PAGE_SIZE;
            int endIndex = startIndex + EmojiGridAdapter.PAGE_SIZE;
            // The last page is cut at total; when total is an exact multiple such as 40, the else
            // branch gives the same range 20 to 40.
            if (endIndex < total) {
                pagedImageList.setItems(subList(images, startIndex, endIndex));
            } else {
                pagedImageList.setItems(subList(images, startIndex, total));
            }

            pages.add(pagedImageList);
        }

        return pages;
    }

    /**
     * 截取集合中指定范围的内容
     * @param imageInfos
     * @param startIndex
     * @param endIndex
     */
    private List<ImageInfo> subList(List<ImageInfo> imageInfos, int startIndex, int endIndex) {
        // Fills a new list, so later changes to the returned list do not reach the source list.
        List<ImageInfo> result = new ArrayList<>();
        for (int i = startIndex; i < endIndex; ++i) {
            result.add(imageInfos.get(i));
        }

        return result;
    }

    /**
     * 统计总共页数
     * @param images
     * @return
     */
    private int countPages(List<ImageInfo> images) {
        final int total = images.size();
        // Ceiling division: 45 gives 2 with remainder 5, so 3 pages; 40 gives 2; 0 gives 0.
        int pageSize = total / EmojiGridAdapter.PAGE_SIZE;
        if (total % EmojiGridAdapter.PAGE_SIZE != 0) {
            pageSize++;
        }

        return pageSize;
    }

    /**
     * 给编辑框聚焦输入焦点 + 打开键盘
     * @param inputMethodManager
     */
    private void focusAndShowKeyboard(InputMethodManager inputMethodManager) {
        /// 编辑框获取焦点
        editText.requestFocus();
        /// 抬起键盘
        inputMethodManager.showSoftInput(editText, 0);
    }

    /**
     * 插入表情
     * @param emojiPanelView
     * @param emoji
     */
    public static void insertEmoji(EmojiPanelView emojiPanelView, String emoji) {
        // Static entry the grid adapter calls with the outer view instance.
        emojiPanelView.insertEmojiText(emoji);
    }

    /**
     * 将表情内容插入编辑框
     * @param emoji
     */
    private void insertEmojiText(String emoji) {
        // Insertion goes at the selection start, so selected text stays and the emoji goes before
        // it.
        int index = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        // A space is put before each emoji before formatting.
        emoji = " " + emoji;
        editable.insert(index, EmojiTextUtils.format(editText,
                emoji,
                EmojiTextUtils.EmojiInsertMode.EMOJI));
    }

    /**
     * 展示面板
     */
    public void showPanel() {
        // If nothing is loaded yet, this loads from the stored sets instead of showing; with no
        // stored sets nothing loads. The keyboard request follows in both cases.
        if (panelLoaded) {
            if (panelLayout != null) {
                panelLayout.setVisibility(VISIBLE);
            }
            animatePanel(true);
        } else {
            setEmojiTypes(emojiTypes);
        }

        showKeyboard();
    }

    /**
     * 判断面板是否显示
     * @return
     */
    public boolean isPanelShowing() {
        // True only when the panel layout exists and is VISIBLE; INVISIBLE and GONE both count as
        // hidden.
        return !(panelLayout == null || panelLayout.getVisibility() != VISIBLE);
    }

    /**
     * 面板弹出或收起时的动画
     * @param show
     */
    private void animatePanel(boolean show) {
        // Y values are fractions of the parent height: showing slides from one parent height below
        // up into place, hiding slides down from place by one parent height; X stays fixed.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, show ? 1f : 0f,
                Animation.RELATIVE_TO_PARENT, show ? 0f : 1f);
        translateAnimation.setDuration(200);
        panelLayout.startAnimation(translateAnimation);
    }

    /**
     * 设置表情包分组
     * @param emojiTypes
     */
    public void setEmojiTypes(List<ImageSet> emojiTypes) {
        // A null or empty list is ignored and keeps any earlier sets; each accepted call rebuilds
        // adapter and indicators.
        if (emojiTypes != null && emojiTypes.size() > 0) {
            this.emojiTypes = emojiTypes;
            preloadEmojis(this.emojiTypes);
        }
    }

    /**
     * 返回表情包分组的总数
     * @return
     */
    public int getEmojiTypeSize() {
        return emojiTypes == null ? 0 : emojiTypes.size();
    }

    /**
     * 键盘的开启和关闭会通过回调传入当前的可视高度
     * @param isShow
     * @param actualHeight
     * @param panelHeight
     */
    @Override
    public void onScrolled(boolean isShow, int actualHeight, int panelHeight) {
        // keyboardShown follows every change, but heights are recorded only on show, so after a
        // hide onSwitchClick still has the last keyboard values.
        keyboardShown = isShow;
        if (isShow) {
            savedPanelHeight = panelHeight;
            keyboardHeight = actualHeight;
        }
    }

    /**
     * 当面板被触摸的时候,如果是其他事件也要处理
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a 2000 px screen at density 3 gives 254dp = 762 px, so touches with a screen y
        // below 1238 close a showing panel. The event is still passed to super in every case.
        if (event.getRawY() < DisplayUtils.getScreenHeight() - DisplayUtils.dp2px(254) && isPanelShowing()) {
            hidePanel();
        }

        /// 其他事件交给下一层view进行处理
        return super.onTouchEvent(event);
    }
}
