/*
 * Bottom-sheet dialog activity that lets the user edit the tags of one MedalGroup passed in
 * through the intent. It shows the user's own tags, which can be removed, above a set of suggested
 * tags, which can be added, plus a text field with server-side autocomplete and an add button.
 * onCreate reads the group, wires the views and the input watcher, then posts the rest of the
 * setup (description link, tag lists, add button) to run later on the main thread. Adding, whether
 * by the button or by tapping a suggested tag, and removing by tapping one of the user's own tags
 * each send a request while a shared progress dialog is shown. On success the views are patched in
 * place rather than rebuilt, and RESULT_OK is set. The flags addButtonActive and searchPending,
 * the current search request and the lazily created progress dialog are shared by all of these
 * callbacks.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.DialogActivity;
import com.syrimex.market.R;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.MedalGroup;
import com.syrimex.market.model.MedalInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.TagSearchRequest;
import com.syrimex.market.net.request.UserGeneTagAddRequest;
import com.syrimex.market.net.request.UserGeneTagDeleteRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.view.LinearBreakedLayout;
import com.syrimex.market.view.StateCallbackScrollView;
import com.syrimex.market.widget.ClosableSlidingLayout;
import com.syrimex.market.widget.ColorStateListBuilder;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

import java.util.List;

/**
 * Dialog-style activity. The window overrides further down make it full screen width and 70% of
 * the screen height, anchored to the bottom with a custom window animation.
 */
@PageName(value = "GeneAdd")
public class AddGeneDialogActivity extends DialogActivity {

    /**
     * Intent extra key. The caller must put a Serializable MedalGroup under it, or the dialog
     * closes at once in onCreate.
     */
    private static String EXTRA_TAG_SET = "tagSet";

    /**
     * Created on the main thread in onCreate and used only to post the deferred setup block.
     */
    private Handler handler;

    AutoCompleteTextView tagInput;

    LinearBreakedLayout mineTagsLayout;

    LinearBreakedLayout hotTagsLayout;

    private TextView describeText;

    TextView addButton;

    private TextView mineEmptyText;

    private TextView hotEmptyText;

    /**
     * Group being edited. Its title identifies the group in add and delete requests, and its items
     * and hiddenItems lists seed the two tag layouts.
     */
    MedalGroup geneInfo;

    /**
     * Records which style the add button currently has, so the watcher only rebuilds its drawables
     * when the state actually changes. Every successful add resets it to false along with the
     * inactive styling.
     */
    boolean addButtonActive;

    /**
     * True from the moment a search is created until its success or error callback runs. Together
     * with tagSearchRequest it lets the next keystroke cancel a search that is still in flight.
     */
    boolean searchPending;

    TagSearchRequest tagSearchRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_gene);

        outsideTouchIgnored = true;

        geneInfo = (MedalGroup) getIntent().getSerializableExtra(EXTRA_TAG_SET);

        // With no group there is nothing to show, and later code reads geneInfo directly. So the
        // dialog is dismissed and the rest of onCreate is skipped.
        if (geneInfo == null) {
            dismiss();
            return;
        }

        ClosableSlidingLayout addGeneRoot = (ClosableSlidingLayout) findViewById(R.id.layout_add_gene_root);
        StateCallbackScrollView scrollView = (StateCallbackScrollView) findViewById(R.id.scrollView_add_gene);
        tagInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_add_gene);
        describeText = (TextView) findViewById(R.id.text_add_gene_describe);
        addButton = (TextView) findViewById(R.id.btn_add_gene);
        mineTagsLayout = (LinearBreakedLayout) findViewById(R.id.breakedLayout_mine_tags);
        hotTagsLayout = (LinearBreakedLayout) findViewById(R.id.breakedLayout_hot_tags);
        mineEmptyText = (TextView) findViewById(R.id.text_empty_tag_mine);
        hotEmptyText = (TextView) findViewById(R.id.text_empty_tag_hot);

        // Gives the sliding layout the scroll view to watch, and closes the dialog when the user
        // slides it away.
        addGeneRoot.setTarget(scrollView);

        addGeneRoot.setSlideListener(new ClosableSlidingLayout.SlideCloseListener() {
            @Override
            public void onSlideClose() {
                dismiss();
            }
        });

        tagInput.addTextChangedListener(new TextWatcher() {

            // Captured in beforeTextChanged and read in afterTextChanged to decide the add button
            // style.
            private CharSequence currentText;

            // Same 10-character limit that the add button enforces before sending.
            private final int maxLength = 10;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currentText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only or empty input sends no search, and the current dropdown adapter
                // is left as it is.
                String searchKey = s.toString().trim();
                if (!TextUtils.isEmpty(searchKey)) {
                    // Cancels the previous search if it has not finished yet, so an older, slower
                    // reply is less likely to overwrite suggestions for the newer text.
                    if (searchPending && tagSearchRequest != null) {
                        tagSearchRequest.cancel();
                    }
                    searchPending = true;
                    tagSearchRequest = new TagSearchRequest(AddGeneDialogActivity.this, searchKey, new ResponseListener<List<MedalInfo>>() {
                        @Override
                        public void onSuccess(List<MedalInfo> infoList) {
                            searchPending = false;
                            // Each result's name becomes one dropdown row. With 7 results the
                            // dropdown is capped at 200dp and scrolls; with 3 it wraps its
                            // content.
                            if (infoList != null && infoList.size() > 0) {
                                ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(AddGeneDialogActivity.this, R.layout.list_item_tag_search_dropdown);

                                for (MedalInfo info : infoList) {
                                    mAdapter.add(info.name);
                                }

                                if (infoList.size() > 5) {
                                    tagInput.setDropDownHeight(DensityUtil.dpToPx(AddGeneDialogActivity.this, 200));
                                } else {
                                    tagInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                }

                                tagInput.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty adapter clears suggestions left over from an earlier
                                // search.
                                tagInput.setAdapter(new ArrayAdapter<String>(AddGeneDialogActivity.this, R.layout.list_item_tag_search_dropdown));
                            }
                        }

                        @Override
                        public void onError(RequestError e) {
                            searchPending = false;
                            // On failure the dropdown is also emptied, so no stale suggestions
                            // remain.
                            tagInput.setAdapter(new ArrayAdapter<String>(AddGeneDialogActivity.this, R.layout.list_item_tag_search_dropdown));
                        }
                    });

                    tagSearchRequest.commitFor(AddGeneDialogActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Active styling applies when the captured text is 1 to 10 characters long. For
                // example, length 0 or 11 gives the hint-coloured outline, and length 4 gives the
                // pressed-state colours.
                if (currentText.length() > 0 && currentText.length() <= maxLength) {
                    if (!addButtonActive) {
                        ColorStateList colorStateList = ColorStateListBuilder.createPressedColorStateList(AddGeneDialogActivity.this);
                        addButton.setTextColor(colorStateList);

                        // Pressed state shows a filled default-solid pill. Otherwise the button
                        // shows a transparent pill with a 0.5 stroke.
                        GradientDrawable shapeDrawable = new ShapeBuilder(AddGeneDialogActivity.this).useDefaultSolid().setCornerRadius(20f).build();
                        GradientDrawable bgShape = new ShapeBuilder(AddGeneDialogActivity.this).setSolidColor(R.color.transparent).setStrokeWidth(0.5f).setCornerRadius(20f).build();
                        Drawable addButtonDrawable = new StateListBuilder().addPressed(shapeDrawable).addDefault(bgShape).build();
                        addButton.setBackgroundDrawable(addButtonDrawable);

                        addButtonActive = true;
                    }
                } else {
                    if (addButtonActive) {
                        // Back to the inactive look: hint-coloured text and outline. This same
                        // drawable is built again at startup and after each successful add.
                        GradientDrawable bgShape = new ShapeBuilder(AddGeneDialogActivity.this).setSolidColor(R.color.transparent)
                                .setCornerRadius(20f).setStroke(0.5f, getResources().getColor(R.color.text_hint)).build();
                        addButton.setTextColor(getResources().getColor(R.color.text_hint));
                        addButton.setBackgroundDrawable(bgShape);

                        addButtonActive = false;
                    }
                }
            }
        });

        handler = new Handler();

        // The remaining setup runs after two posts, first through the decor view's queue and then
        // through the handler, so it runs after onCreate has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The second string is wrapped in an anchor with an empty href. The
                        // URLSpan this produces only marks the range, because it is swapped for a
                        // GeneIntroSpan below.
                        String html = getString(R.string.text_add_gene_describe) + "<a href=\"\">" + getString(R.string.text_add_gene_describe2) + "</>";
                        describeText.setText(Html.fromHtml(html));
                        describeText.setMovementMethod(LinkMovementMethod.getInstance());

                        CharSequence text = describeText.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) describeText.getText();
                            int end = text.length();
                            // Every URLSpan range is recorded before clearSpans removes all spans
                            // from the copy. Each range then gets a GeneIntroSpan, which draws it
                            // in the skin's primary colour and opens the intro page when tapped.
                            URLSpan spans[] = spanText.getSpans(0, end, URLSpan.class);
                            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

                            ssb.clearSpans();

                            for (URLSpan span : spans) {
                                GeneIntroSpan spanD = new GeneIntroSpan(AddGeneDialogActivity.this);
                                ssb.setSpan(spanD, spanText.getSpanStart(span), spanText.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            describeText.setText(ssb);
                        }

                        // A tap on the description view itself opens the same intro page and logs
                        // the same event as the span.
                        describeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebPageActivity.start(AddGeneDialogActivity.this, "http://market.example/backend-web/html/tag_description.html", "基因说明", null);

                                StatFactory.createEvent("gene_introduce").send(AddGeneDialogActivity.this);
                            }
                        });

                        // Tag views are built before updateEmptyHints, because the hints depend on
                        // the child counts of the two layouts.
                        refreshTagViews();

                        updateEmptyHints();

                        GradientDrawable bgShape = new ShapeBuilder(AddGeneDialogActivity.this).setSolidColor(R.color.transparent).setCornerRadius(20f)
                                .setStroke(0.5f, getResources().getColor(R.color.text_hint)).build();
                        // Initial inactive styling, matching the default false value of
                        // addButtonActive.
                        addButton.setTextColor(getResources().getColor(R.color.text_hint));
                        addButton.setBackgroundDrawable(bgShape);

                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The name is trimmed, so "  abc " is sent as "abc". The same 1 to
                                // 10 length rule as the watcher is then checked, each failure with
                                // its own toast.
                                final String itemTag = tagInput.getText().toString().trim();

                                if (StringUtils.isEmpty(itemTag)) {
                                    ToastUtils.show(AddGeneDialogActivity.this, getString(R.string.toast_gene_name));
                                    return;
                                }

                                if (itemTag.length() > 10) {
                                    ToastUtils.show(AddGeneDialogActivity.this, getString(R.string.toast_gene_name_length));
                                    return;
                                }

                                showProgressDialog(getString(R.string.message_gene_progress_add));

                                // Sends the session id, the group title and the trimmed input
                                // text. The progress dialog shown just above is dismissed in both
                                // callbacks.
                                UserGeneTagAddRequest addGeneRequest = new UserGeneTagAddRequest(AddGeneDialogActivity.this, getSessionId(), geneInfo.title, tagInput.getText().toString().trim(), new ResponseListener<BaseResponse>() {
                                    @Override
                                    public void onSuccess(BaseResponse response) {

                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        if (response != null && response.isSuccess()) {
                                            // RESULT_OK is set after every successful add or
                                            // delete, so the caller learns that the group changed
                                            // even if the user keeps editing.
                                            setResult(RESULT_OK);
                                            ToastUtils.showMessage(AddGeneDialogActivity.this, getString(R.string.toast_gene_add_success));

                                            // Clearing the input also runs the text watcher. The
                                            // explicit block after it puts the button back into
                                            // its inactive styling.
                                            tagInput.setText("");

                                            if (addButtonActive) {
                                                GradientDrawable bgShape = new ShapeBuilder(AddGeneDialogActivity.this).setSolidColor(R.color.transparent)
                                                        .setCornerRadius(20f).setStroke(0.5f, getResources().getColor(R.color.text_hint)).build();
                                                addButton.setTextColor(getResources().getColor(R.color.text_hint));
                                                addButton.setBackgroundDrawable(bgShape);
                                                addButtonActive = false;
                                            }

                                            // Builds a local MedalInfo with only name and seq set.
                                            // seq is the current child count, so with 3 own tags
                                            // the new one gets seq 3 and is appended last.
                                            MedalInfo medalInfo = new MedalInfo();
                                            medalInfo.name = itemTag;
                                            medalInfo.seq = mineTagsLayout.getChildCount();

                                            mineTagsLayout.addView(createMineTagView(medalInfo));

                                            if (medalInfo != null) {
                                                // Any suggested tag whose view tag equals the new
                                                // entry is replaced, at the same index, by a greyed
                                                // view that has no click listener, so it cannot be
                                                // added twice.
                                                for (int index = 0; index < hotTagsLayout.getChildCount(); index++) {
                                                    View view = hotTagsLayout.getChildAt(index);
                                                    if (view != null && view.getTag() != null && view.getTag().equals(medalInfo)) {
                                                        hotTagsLayout.removeView(view);
                                                        boolean addButtonActive = false;
                                                        hotTagsLayout.addView(addButtonActive ? createHotTagView(medalInfo) : createSelectedTagView(medalInfo), index);
                                                    }
                                                }
                                            }

                                            updateEmptyHints();

                                        } else {
                                            // The server's own message is preferred. The generic
                                            // failure text is used only when the response or its
                                            // message is missing.
                                            ToastUtils.showMessage(AddGeneDialogActivity.this, (response == null || TextUtils.isEmpty(response.message)) ? getString(R.string.toast_gene_add_failed) : response.message);
                                        }
                                    }

                                    @Override
                                    public void onError(RequestError e) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        // The request error shows its own message. No view or flag
                                        // is changed here.
                                        e.showMessage(AddGeneDialogActivity.this);
                                    }
                                });
                                addGeneRequest.commitFor(AddGeneDialogActivity.this);

                                StatFactory.createEvent("gene_commit").send(AddGeneDialogActivity.this);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Rebuilds both layouts from geneInfo, renumbering seq by list position. Null entries are
     * skipped but still consume their index. Suggested tags already in items appear greyed, and
     * the rest get a plus icon: with hiddenItems [A, B] and items [B], A is addable and B is
     * greyed.
     */
    private void refreshTagViews() {
        mineTagsLayout.removeAllViews();
        hotTagsLayout.removeAllViews();

        if (geneInfo.items != null && geneInfo.items.size() > 0) {
            for (int index = 0; index < geneInfo.items.size(); index++) {
                MedalInfo medalInfo = geneInfo.items.get(index);
                if (medalInfo != null) {
                    medalInfo.seq = index;
                    mineTagsLayout.addView(createMineTagView(medalInfo));
                }
            }
        }

        if (geneInfo.hiddenItems != null && !geneInfo.hiddenItems.isEmpty()) {
            for (int index = 0; index < geneInfo.hiddenItems.size(); index++) {
                MedalInfo medalInfo = geneInfo.hiddenItems.get(index);

                if (medalInfo != null) {
                    medalInfo.seq = index;

                    if (geneInfo.items != null && geneInfo.items.size() > 0 && geneInfo.items.contains(medalInfo)) {
                        hotTagsLayout.addView(createSelectedTagView(medalInfo));
                    } else {
                        hotTagsLayout.addView(createHotTagView(medalInfo));
                    }
                }
            }
        }
    }

    /**
     * Each empty-state text is shown when its layout is null or has no children, and hidden
     * otherwise. It is called after every change to the layouts.
     */
    final void updateEmptyHints() {
        if (mineTagsLayout != null && mineTagsLayout.getChildCount() > 0) {
            mineEmptyText.setVisibility(View.GONE);
        } else {
            mineEmptyText.setVisibility(View.VISIBLE);
        }

        if (hotTagsLayout != null && hotTagsLayout.getChildCount() > 0) {
            hotEmptyText.setVisibility(View.GONE);
        } else {
            hotEmptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getWindowWidth() {
        return ScreenUtils.getScreenWidth(this);
    }

    @Override
    public int getWindowHeight() {
        // Height is 70% of the screen, truncated to an int. For example, a 1920 px screen gives
        // 1344 px.
        return (int) (ScreenUtils.getScreenHeight(this) * 0.7f);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }

    /**
     * Suggested-tag view: description-coloured outline with a plus icon at the right, 25dp tall.
     * The MedalInfo stored as its view tag is read by the click listener and by the matching
     * loops.
     */
    private TextView createHotTagView(MedalInfo medalInfo) {
        TextView tagText = new TextView(this);
        tagText.setText(medalInfo.name);
        tagText.setGravity(Gravity.CENTER);
        // Right padding is only 2dp because the icon and its 2dp drawable padding fill that side.
        // The greyed view, which has no icon, uses 9dp on both sides.
        tagText.setPadding(DensityUtil.dpToPx(this, 9), 0, DensityUtil.dpToPx(this, 2), 0);
        tagText.setTextSize(DensityUtil.getSmallTextSize(this));
        tagText.setCompoundDrawablePadding(DensityUtil.dpToPx(this, 2));

        TextDrawable plusIcon = new FontDrawable(this, FontDrawable.Icon.ICON_PLUS).setTextColor(getResources().getColor(R.color.text_description));
        plusIcon.setTextSize(20f);
        tagText.setCompoundDrawablesWithIntrinsicBounds(null, null, plusIcon, null);
        tagText.setTextColor(getResources().getColor(R.color.text_description));

        LinearBreakedLayout.BreakLayoutParams layoutParams = new LinearBreakedLayout.BreakLayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(this, 25));

        tagText.setLayoutParams(layoutParams);
        tagText.setBackgroundDrawable(new ShapeBuilder(this).setSolidColor(R.color.transparent).setStroke(0.5f, getResources().getColor(R.color.text_description)).setCornerRadius(11).build());

        tagText.setOnClickListener(new HotTagClickListener());
        tagText.setTag(medalInfo);

        return tagText;
    }

    /**
     * Adds the tapped suggested tag by name, using the same request, progress dialog and view
     * updates as the add button.
     */
    public final class HotTagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The view tag was set in createHotTagView. A view without one sends nothing and logs
            // nothing.
            final MedalInfo medalInfo = (MedalInfo) v.getTag();

            if (medalInfo != null) {
                showProgressDialog(getString(R.string.message_gene_progress_add));

                UserGeneTagAddRequest addGeneRequest = new UserGeneTagAddRequest(AddGeneDialogActivity.this, getSessionId(), geneInfo.title, medalInfo.name, new ResponseListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (response != null && response.isSuccess()) {
                            setResult(RESULT_OK);
                            ToastUtils.showMessage(AddGeneDialogActivity.this, getString(R.string.toast_gene_add_success));

                            // Clears the input and resets the button exactly as a typed add does,
                            // so a half-typed name is discarded after a suggested tag is added.
                            tagInput.setText("");

                            if (addButtonActive) {
                                GradientDrawable bgShape = new ShapeBuilder(AddGeneDialogActivity.this).setSolidColor(R.color.transparent)
                                        .setCornerRadius(20f).setStroke(0.5f, getResources().getColor(R.color.text_hint)).build();
                                addButton.setTextColor(getResources().getColor(R.color.text_hint));
                                addButton.setBackgroundDrawable(bgShape);
                                addButtonActive = false;
                            }

                            // Only the name is copied, and seq is set to the end position.
                            // Matching against the suggested views below depends on
                            // MedalInfo.equals for this copy.
                            MedalInfo medalInfo1 = new MedalInfo();
                            medalInfo1.name = medalInfo.name;
                            medalInfo1.seq = mineTagsLayout.getChildCount();

                            mineTagsLayout.addView(createMineTagView(medalInfo1));

                            if (medalInfo1 != null) {
                                for (int index = 0; index < hotTagsLayout.getChildCount(); index++) {
                                    View view = hotTagsLayout.getChildAt(index);
                                    if (view != null && view.getTag() != null && view.getTag().equals(medalInfo1)) {
                                        hotTagsLayout.removeView(view);
                                        boolean addButtonActive = false;
                                        hotTagsLayout.addView(addButtonActive ? createHotTagView(medalInfo1) : createSelectedTagView(medalInfo1), index);
                                    }
                                }
                            }

                            updateEmptyHints();

                        } else {
                            ToastUtils.showMessage(AddGeneDialogActivity.this, (response == null || TextUtils.isEmpty(response.message)) ? getString(R.string.toast_gene_add_failed) : response.message);
                        }
                    }

                    @Override
                    public void onError(RequestError e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        e.showMessage(AddGeneDialogActivity.this);
                    }
                });
                addGeneRequest.commitFor(AddGeneDialogActivity.this);

                // Logs the suggested tag's id with the click. This runs right after the request is
                // committed, without waiting for its outcome.
                StatFactory.createEventWithInt("hot_gene_click", medalInfo.id).send(AddGeneDialogActivity.this);
            }
        }
    }

    /**
     * Greyed, icon-free view with no click listener. It marks a suggested tag the user already
     * has, so it cannot be tapped.
     */
    private TextView createSelectedTagView(final MedalInfo medalInfo) {
        TextView tagText = new TextView(this);
        tagText.setText(medalInfo.name);
        tagText.setGravity(Gravity.CENTER);
        tagText.setPadding(DensityUtil.dpToPx(this, 9), 0, DensityUtil.dpToPx(this, 9), 0);
        tagText.setTextSize(DensityUtil.getSmallTextSize(this));
        tagText.setTextColor(getResources().getColor(R.color.text_hint));

        LinearBreakedLayout.BreakLayoutParams layoutParams = new LinearBreakedLayout.BreakLayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(this, 25));

        tagText.setLayoutParams(layoutParams);
        tagText.setBackgroundDrawable(new ShapeBuilder(this).setSolidColor(R.color.transparent).setStroke(0.5f, getResources().getColor(R.color.text_hint)).setCornerRadius(11).build());

        tagText.setTag(medalInfo);

        return tagText;
    }

    /**
     * The user's own tag: drawn in the skin's primary colour with a minus icon. Tapping it deletes
     * the tag through MineTagDeleteListener.
     */
    private TextView createMineTagView(final MedalInfo medalInfo) {
        TextView tagText = new TextView(this);
        tagText.setText(medalInfo.name);
        tagText.setGravity(Gravity.CENTER);
        tagText.setPadding(DensityUtil.dpToPx(this, 9), 0, DensityUtil.dpToPx(this, 2), 0);
        tagText.setTextSize(DensityUtil.getSmallTextSize(this));
        tagText.setCompoundDrawablePadding(DensityUtil.dpToPx(this, 2));

        TextDrawable minusIcon = new FontDrawable(this, FontDrawable.Icon.ICON_REDUCE);
        minusIcon.setTextSize(20f);
        tagText.setCompoundDrawablesWithIntrinsicBounds(null, null, minusIcon, null);
        tagText.setTextColor(SkinManager.getInstance(getBaseContext()).getPrimaryColor());

        LinearBreakedLayout.BreakLayoutParams layoutParams = new LinearBreakedLayout.BreakLayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(this, 25));

        tagText.setLayoutParams(layoutParams);
        tagText.setBackgroundDrawable(new ShapeBuilder(this).setSolidColor(R.color.transparent).setStrokeWidth(0.5f).setCornerRadius(11).build());

        tagText.setOnClickListener(new MineTagDeleteListener());
        tagText.setTag(medalInfo);

        return tagText;
    }

    /**
     * Deletes the tapped tag by name. On success it removes the tapped view itself and turns any
     * matching suggested tag back into an addable plus view at the same index.
     */
    public final class MineTagDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            final MedalInfo medalInfo = (MedalInfo) view.getTag();

            if (medalInfo != null) {
                showProgressDialog(getString(R.string.message_gene_progress_delete));

                UserGeneTagDeleteRequest deleteGeneRequest = new UserGeneTagDeleteRequest(AddGeneDialogActivity.this, getSessionId(), geneInfo.title, medalInfo.name, new ResponseListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (response != null && response.isSuccess()) {
                            setResult(RESULT_OK);
                            ToastUtils.showMessage(AddGeneDialogActivity.this, getString(R.string.toast_gene_delete_success));

                            // Removes the exact view that was clicked, captured as the final
                            // onClick parameter, rather than searching the layout for it.
                            mineTagsLayout.removeView(view);

                            if (medalInfo != null) {
                                for (int index = 0; index < hotTagsLayout.getChildCount(); index++) {
                                    View view = hotTagsLayout.getChildAt(index);
                                    if (view != null && view.getTag() != null && view.getTag().equals(medalInfo)) {
                                        hotTagsLayout.removeView(view);
                                        boolean addButtonActive = true;
                                        hotTagsLayout.addView(addButtonActive ? createHotTagView(medalInfo) : createSelectedTagView(medalInfo), index);
                                    }
                                }
                            }

                            updateEmptyHints();

                        } else {
                            // Same message choice as the add path, but with the delete-specific
                            // fallback text.
                            ToastUtils.showMessage(AddGeneDialogActivity.this, (response == null || TextUtils.isEmpty(response.message)) ? getString(R.string.toast_gene_delete_failed) : response.message);
                        }
                    }

                    @Override
                    public void onError(RequestError e) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        e.showMessage(AddGeneDialogActivity.this);
                    }
                });
                deleteGeneRequest.commitFor(AddGeneDialogActivity.this);

                // Logs the removed tag's id. This runs before the delete request has answered.
                StatFactory.createEventWithInt("mine_gene_click", medalInfo.id).send(AddGeneDialogActivity.this);
            }
        }
    }

    /**
     * Created on first use and reused by every add and delete. Only its message changes between
     * calls.
     */
    ProgressDialog progressDialog;

    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(null);
            progressDialog.setIndeterminate(true);
            // Back can cancel the dialog, but no cancel listener is set, so the request keeps
            // running. Callbacks therefore check isShowing before dismissing.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(null);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);

        progressDialog.show();
    }

    /**
     * Static nested span that holds only the activity passed in. It draws the link text in the
     * skin's primary colour, and a tap opens the same intro page and logs the same event as the
     * description view's own click.
     */
    static final class GeneIntroSpan extends ClickableSpan {

        private Activity activity;

        GeneIntroSpan(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(SkinManager.getInstance(activity).getPrimaryColor());
        }

        @Override
        public void onClick(View widget) {
            WebPageActivity.start(activity, "http://market.example/backend-web/html/tag_description.html", "基因说明", null);

            StatFactory.createEvent("gene_introduce").send(activity);
        }
    }
}
