/*
 * Shows a feed of Article rows in a RecyclerView, in three layouts that share a common set of
 * views. onBindViewHolder fills the shared views through bindMoment, then adds the part specific
 * to each layout, such as the URL click or the picture grid. Expand state and translation state
 * are stored on each Article, so a recycled holder shows the right state when it is bound again.
 * Translation follows the steps START, CENTER, END: onItemSelected marks the row CENTER and posts
 * finishTranslation, while onItemRemoved returns it to START. updateTranslation redraws only the
 * rows that are currently laid out.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.UrlGridAdapter;
import app.alignment.Alignment;
import app.decoration.DecorationUtils;
import app.decoration.ThreadUtils;
import app.gallery.model.Article;
import app.gallery.model.SourceAndTime;
import app.gallery.model.Resource;
import app.listener.ItemActionListener;
import app.listener.RefreshListener;
import app.popup.CommentPopupMenu;
import app.span.SpanLinkMovementMethod;

import cn.telrirex.magicBeauty.R;
import cn.telrirex.magicBeauty.widgets.NineGridView;
import cn.telrirex.magicBeauty.widgets.VerticalCommentWidget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the ItemActionListener to DecorationUtils.showMenu, so the menu choices come
 * back to onItemSelected, onItemRemoved, onItemMoved and onItemClicked, each with the row
 * position.
 */
public class FriendCircleAdapter extends RecyclerView.Adapter<FriendCircleAdapter.FriendCircleViewHolder>
    implements ItemActionListener {

  private Context context;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private LayoutInflater inflater;
  private RequestOptions requestOptions;
  private DrawableTransitionOptions transitionOptions;
  /**
   * Stays null until setMoments or addMoments is called, which is why each entry point checks it
   * for null before indexing.
   */
  private List<Article> moments;//数据
  /**
   * Holds 44dp converted to pixels, used as the Glide override size for the avatar.
   */
  private int avatarSize;
  /**
   * Stays null unless the context implements RefreshListener; CommentPopupMenu receives it either
   * way.
   */
  private RefreshListener callback;
  /**
   * Created lazily and shared by all rows; each button tap writes its own row position into it
   * before the menu is shown.
   */
  private CommentPopupMenu popupMenu;
  private View headerView;

  public FriendCircleAdapter(Context context, RecyclerView recyclerView) {
    this.context = context;
    this.recyclerView = recyclerView;
    // The RecyclerView needs a LinearLayoutManager already set before this adapter is built,
    // because updateTranslation uses it to find laid-out rows.
    this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    this.avatarSize = DecorationUtils.dp(44.0f);
    this.inflater = LayoutInflater.from(context);
    // These options are shared with every UrlGridAdapter, so the avatar request works on a clone
    // and its override does not change them.
    this.requestOptions = new RequestOptions().centerCrop();
    this.transitionOptions = DrawableTransitionOptions.withCrossFade();
    if (context instanceof RefreshListener) {
      this.callback = (RefreshListener) context;
    }
  }

  /**
   * Binds the views that every layout has. position is the one captured at bind time, and the
   * long-click, popup and translation listeners all use it.
   */
  private void bindMoment(FriendCircleViewHolder holder, Article moment, int position) {
    holder.contentText.setText(moment.getRich());
    bindExpandToggle(holder, moment);
    holder.contentText.setOnLongClickListener(view -> onMomentLongClick(moment, position, view));

    //设置翻译效果
    applyTranslationState(position, holder, moment.getTranslationState(), moment.getRich(), false);

    // User and sourceAndTime may be null. In that case their views are cleared, so that a recycled holder
    // does not show the row it last showed.
    Resource user = moment.getUser();
    if(user!=null)
    {
      holder.userNameText.setText(user.getUrl());
      Glide.with(this.context)
          .load(user.getName())
          .apply(requestOptions.clone().override(avatarSize, avatarSize))
          .transition(transitionOptions)
          .into(holder.avatarImage);
    } else {
      holder.userNameText.setText(null);
      Glide.with(this.context).clear(holder.avatarImage);
    }

    SourceAndTime sourceAndTime = moment.getSourceAndTime();
    if (sourceAndTime!=null) {
      holder.sourceText.setText(sourceAndTime.getSource());
      holder.publishTimeText.setText(sourceAndTime.getPublishTime());
    } else {
      holder.sourceText.setText(null);
      holder.publishTimeText.setText(null);
    }

    // The block is hidden when there are neither praises nor comments. The divider lineView shows
    // only when both exist, for example praises and no comments give a visible praise text and a
    // hidden line.
    if (moment.hasPraises() || moment.hasComments()) {
      holder.praiseAndCommentLayout.setVisibility(View.VISIBLE);
      if (moment.hasComments() && moment.hasPraises()) {
        holder.lineView.setVisibility(View.VISIBLE);
      } else {
        holder.lineView.setVisibility(View.GONE);
      }
      //点赞
      if (moment.hasPraises()) {
        holder.praiseContentText.setVisibility(View.VISIBLE);
        holder.praiseContentText.setText(moment.getSummary());
      } else {
        holder.praiseContentText.setVisibility(View.GONE);
      }
      //评论
      if (moment.hasComments()) {
        holder.commentWidget.setVisibility(View.VISIBLE);
        holder.commentWidget.setComments(moment.getComments(),false);
      } else {
        holder.commentWidget.setVisibility(View.GONE);
      }
    } else {
      holder.praiseAndCommentLayout.setVisibility(View.GONE);
    }
    // The popup toggles: a tap while it is showing dismisses it instead of moving it.
    holder.praiseOrCommentButton.setOnClickListener(view -> showPopupMenu(position, view));

    holder.locationText.setOnClickListener(view -> onLocationClick(view));
  }

  /**
   * Shows the 全文/收起 toggle only when isValidSummary() holds. Otherwise it resets maxLines to
   * unlimited, so a recycled holder that was collapsed to 4 lines does not cut off this row.
   */
  private void bindExpandToggle(FriendCircleViewHolder holder, Article moment) {
    if (moment.isValidSummary()) {
      holder.expandStateText.setVisibility(View.VISIBLE);
      updateExpandState(holder, moment.isPinned());
      holder.expandStateText.setOnClickListener(view -> onExpandClick(moment, holder, view));
    } else {
      holder.expandStateText.setVisibility(View.GONE);
      holder.contentText.setMaxLines(Integer.MAX_VALUE);
    }
  }

  /**
   * Finds the ViewHolder through the layout manager's child view, which means it works only for
   * positions currently on screen.
   */
  private void updateTranslation(int position, Alignment status, SpannableStringBuilder translation) {
    // Only a row that is currently laid out is redrawn. An off-screen row picks up the translation
    // state stored on its Article the next time it is bound.
    View itemView = layoutManager.findViewByPosition(position);
    if (itemView != null) {
      RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
      if (holder instanceof FriendCircleViewHolder) {
        applyTranslationState(position, (FriendCircleViewHolder) holder, status, translation, true);
      }
    }
  }

  /**
   * Opens the menu in the END variant when the row is already translated and in the START variant
   * otherwise. Returning true consumes the long press.
   */
  private boolean onMomentLongClick(Article moment, int position, View view) {
    if (moment.getTranslationState()==Alignment.END){
      DecorationUtils.showMenu(context, this, position, view, Alignment.END);
    } else {
      DecorationUtils.showMenu(context, this, position, view, Alignment.START);
    }
    return true;
  }

  /**
   * Does nothing when the context is not an Activity.
   */
  private void showPopupMenu(int position, View view) {
    if (!(context instanceof Activity)) {
      return;
    }
    if (popupMenu == null) {
      popupMenu = new CommentPopupMenu(context);
    }
    popupMenu.setCallback(callback).setPosition(position);
    if (popupMenu.isShowing()) {
      popupMenu.dismiss();
    } else {
      popupMenu.show(view);
    }
  }

  private void onLocationClick(View view) {
    Toast.makeText(context, "You Click Location", Toast.LENGTH_SHORT).show();
  }

  /**
   * Runs later, from ThreadUtils.post, so it checks the bounds again in case the list has changed
   * since onItemSelected. The shown text is the row's own getRich() content.
   */
  private void finishTranslation(int position) {
    if (moments == null || position >= moments.size()) {
      return;
    }
    Article moment = moments.get(position);
    moment.setTranslationState(Alignment.END);
    updateTranslation(position, Alignment.END, moments.get(position).getRich());
  }

  private void onUrlLayoutClick(View view) {
    Toast.makeText(context, "You Click Layout Url", Toast.LENGTH_SHORT).show();
  }

  /**
   * The pinned flag lives on the Article, so the expanded or collapsed state survives scrolling
   * and rebinding.
   */
  private void onExpandClick(Article moment, FriendCircleViewHolder holder, View view) {
    if (moment.isPinned()) {
      moment.setPinned(false);
    } else {
      moment.setPinned(true);
    }
    updateExpandState(holder, moment.isPinned());
  }

  private boolean onTranslationLongClick(int position, View view) {
    DecorationUtils.showMenu(context, this, position, view, Alignment.END);
    return true;
  }

  /**
   * Collapsed means at most 4 lines of content; expanded removes the limit.
   */
  private void updateExpandState(FriendCircleViewHolder holder, boolean isExpand) {
    if (isExpand) {
      holder.contentText.setMaxLines(Integer.MAX_VALUE);
      holder.expandStateText.setText("收起");
    } else {
      holder.contentText.setMaxLines(4);
      holder.expandStateText.setText("全文");
    }
  }

  /**
   * START hides the whole block. CENTER shows the translating icon and text, with no divider and
   * no content. Any other value is treated as translated and shows the divider, the content and a
   * long-click menu. That long-click listener is set only in this branch and stays on the view
   * afterwards.
   */
  private void applyTranslationState(
      int position, FriendCircleViewHolder holder,
      Alignment status, SpannableStringBuilder translation, boolean isAnimated) {
    if (status == Alignment.START) {
      holder.translationLayout.setVisibility(View.GONE);
    } else if (status == Alignment.CENTER) {
      holder.translationLayout.setVisibility(View.VISIBLE);
      holder.dividerLine.setVisibility(View.GONE);
      holder.translatingIcon.setVisibility(View.VISIBLE);
      holder.translationDescText.setText(R.string.translating);
      holder.translationContentText.setVisibility(View.GONE);
      DecorationUtils.applyTextStyle(holder.translationDescText, isAnimated);
    } else {
      holder.translationLayout.setVisibility(View.VISIBLE);
      holder.dividerLine.setVisibility(View.VISIBLE);
      holder.translatingIcon.setVisibility(View.GONE);
      holder.translationDescText.setText(R.string.translated);
      holder.translationContentText.setVisibility(View.VISIBLE);
      holder.translationContentText.setText(translation);
      DecorationUtils.applyTextStyle(holder.translationContentText, isAnimated);
      // The long press always opens the END variant of the menu.
      holder.translationContentText.setOnLongClickListener(
          view -> onTranslationLongClick(position, view));
    }
  }

  /**
   * Starts a translation for a valid row: the state goes to CENTER now and to END when the posted
   * finishTranslation runs.
   */
  @Override
  public void onItemSelected(int position) {
    if (moments == null || position >= moments.size()) {
      return;
    }
    Article moment = moments.get(position);
    // The translation state is written to the Article before the view update, so a rebind during the posted
    // wait also shows the translating state.
    moment.setTranslationState(Alignment.CENTER);
    updateTranslation(position, Alignment.CENTER, null);
    ThreadUtils.post(() -> finishTranslation(position));
  }

  @Override
  public void onItemRemoved(int position) {
    if (moments == null || position >= moments.size()) {
      return;
    }
    Article moment = moments.get(position);
    moment.setTranslationState(Alignment.START);
    updateTranslation(position, Alignment.START, null);
  }

  @Override
  public void onItemMoved(int position) {
    // Only shows a toast; the list and the Article stay unchanged.
    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onItemClicked(int position) {
    // Only shows a toast, like onItemMoved.
    Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onBindViewHolder(FriendCircleViewHolder holder, int position) {
    // The guard keeps a stale position from indexing past the end of the list.
    if (holder == null || moments == null || position >= moments.size()) {
      return;
    }
    Article moment = moments.get(position);
    bindMoment(holder, moment, position);

    // Fields common to all types are bound first; each subtype only adds its own part. A new
    // UrlGridAdapter is built on every bind from getPictures().
    if (holder instanceof OnlyWordViewHolder) {
        OnlyWordViewHolder vh = ((OnlyWordViewHolder) holder);
    } else if (holder instanceof WordAndUrlViewHolder) {
      WordAndUrlViewHolder vh = ((WordAndUrlViewHolder) holder);
      // The click listener is set again on each bind, replacing the one from the previous row.
      vh.urlLayout.setOnClickListener(view -> onUrlLayoutClick(view));
    } else if (holder instanceof WordAndImagesViewHolder) {
      WordAndImagesViewHolder vh = ((WordAndImagesViewHolder) holder);
      vh.imageGrid.setAdapter(new UrlGridAdapter(context,
          requestOptions, transitionOptions, moment.getPictures()));
    }
  }

  @Override
  public FriendCircleViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
    // The layout comes from Article.getViewType(): 0 is text only, 1 is text with images and 2 is
    // text with URL. Any other value returns null.
    switch (itemType) {
      case 0:
        return new OnlyWordViewHolder(
            inflater.inflate(R.layout.item_recycler_firend_circle_only_word, parent, false));
      case 1:
        return new WordAndImagesViewHolder(
            inflater.inflate(R.layout.item_recycler_firend_circle_word_and_images, parent,false));
      case 2:
        return new WordAndUrlViewHolder(
            inflater.inflate(R.layout.item_recycler_firend_circle_word_and_url, parent,false));
    }
    return null;
  }

  /**
   * Appends to the end and reports only the new range. For example, 10 existing rows plus 5 new
   * ones give notifyItemRangeInserted(10, 5). A new list is created only when none exists; after
   * setMoments, the caller's list itself is appended to.
   */
  public void addMoments(List<Article> moments) {
    if (moments == null) {
      return;
    }
    if (this.moments == null) {
      this.moments = new ArrayList<>();
    }
    int start = this.moments.size();
    this.moments.addAll(moments);
    notifyItemRangeInserted(start, moments.size());
  }

  /**
   * Keeps the caller's list rather than a copy, so later addMoments calls change that same list,
   * and everything is rebound.
   */
  public void setMoments(List<Article> moments) {
    this.moments = moments;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, and RecyclerView then asks for no view types or bindings.
    return moments == null ? 0 : moments.size();
  }

  @Override
  public int getItemViewType(int position) {
    // There is no null guard here; RecyclerView calls this only for positions below
    // getItemCount().
    return moments.get(position).getViewType();
  }

  /**
   * Looks up every shared view once per holder. The subclasses add only the views found in their
   * own layout.
   */
  public static class FriendCircleViewHolder extends RecyclerView.ViewHolder {
    public TextView wxTitleText;
    public TextView wxNameText;
    public TextView wxCommentText;

    public ImageView wxAvatarImage;
    public TextView userNameText;
    public TextView contentText;
    public TextView expandStateText;
    public TextView sourceText;
    public TextView publishTimeText;
    public TextView locationText;
    public ImageView avatarImage;
    public ImageView praiseOrCommentButton;

    public TextView praiseContentText;
    public VerticalCommentWidget commentWidget;
    public LinearLayout praiseAndCommentLayout;
    public View lineView;

    public TextView translationDescText;

    public LinearLayout translationLayout;
    public TextView translationContentText;
    public ImageView translatingIcon;
    public View dividerLine;
    public ImageView backIcon;


    public FriendCircleViewHolder(View itemView) {
      super(itemView);
      wxAvatarImage = itemView.findViewById(R.id.wx_touxiang);
      wxTitleText = itemView.findViewById(R.id.wx_pyq_title);
      wxCommentText = itemView.findViewById(R.id.wx_pyq_pz);
      wxNameText = itemView.findViewById(R.id.wx_name);

      commentWidget = itemView.findViewById(R.id.vertical_comment_widget);
      userNameText = itemView.findViewById(R.id.txt_user_name);
      praiseContentText = itemView.findViewById(R.id.praise_content);
      lineView = itemView.findViewById(R.id.view_line);
      avatarImage = itemView.findViewById(R.id.img_avatar);
      sourceText = itemView.findViewById(R.id.txt_source);
      publishTimeText = itemView.findViewById(R.id.txt_publish_time);
      praiseOrCommentButton = itemView.findViewById(R.id.img_click_praise_or_comment);
      locationText = itemView.findViewById(R.id.txt_location);
      contentText = itemView.findViewById(R.id.txt_content);
      expandStateText = itemView.findViewById(R.id.txt_state);
      translationContentText = itemView.findViewById(R.id.txt_translation_content);

      translationLayout = itemView.findViewById(R.id.layout_translation);
      praiseAndCommentLayout = itemView.findViewById(R.id.layout_praise_and_comment);
      dividerLine = itemView.findViewById(R.id.view_divide_line);
      translatingIcon = itemView.findViewById(R.id.img_translating);
      translationDescText = itemView.findViewById(R.id.txt_translation_desc);
      backIcon = itemView.findViewById(R.id.img_back);
      // Lets clickable spans inside the praise text respond to taps.
      praiseContentText.setMovementMethod(new SpanLinkMovementMethod());
    }
  }

  public static class OnlyWordViewHolder extends FriendCircleViewHolder {

    public OnlyWordViewHolder(View itemView) {
      super(itemView);
    }
  }

  public static class WordAndUrlViewHolder extends FriendCircleViewHolder {
    /**
     * Present only in the word-and-URL layout; onBindViewHolder attaches its click handler.
     */
    public LinearLayout urlLayout;
    public WordAndUrlViewHolder(View itemView) {
      super(itemView);
      urlLayout = itemView.findViewById(R.id.layout_url);
    }
  }

  public static class WordAndImagesViewHolder extends FriendCircleViewHolder {
    /**
     * Present only in the word-and-images layout; it receives a new UrlGridAdapter built from
     * getPictures() on each bind.
     */
    public NineGridView imageGrid;
    public WordAndImagesViewHolder(View itemView) {
      super(itemView);
      imageGrid = itemView.findViewById(R.id.nine_grid_view);
    }
  }
}
