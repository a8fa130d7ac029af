/*
 * A screen shown as a bottom dialog where the user writes a title and content, adds optional
 * images, an app, an app set, a link or a group, and posts the result as a comment or reply.
 * checkIntent reads the launch type and its ids, and initData then builds a ReplyComposer with the
 * matching ReplyStrategy. Text edits and picker results flow into the composer. Its
 * onStrategyChanged and onReplyChanged callbacks push the draft back into the views and the post
 * button. Posting goes through presenter.submit with this activity as callback, and the draft is
 * saved again in onDestroy.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syrimex.market.IntentDialogActivity;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.CommentImageItemFactory;
import com.syrimex.market.dialog.ChooseGroupActivityDialog;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.comment.ActCommentTarget;
import com.syrimex.market.feature.comment.AppCommentTarget;
import com.syrimex.market.feature.comment.CommentDraft;
import com.syrimex.market.feature.comment.GroupReplyStrategy;
import com.syrimex.market.feature.comment.ImagePair;
import com.syrimex.market.feature.comment.ReplyComposer;
import com.syrimex.market.feature.comment.ReplyDispatcher;
import com.syrimex.market.feature.comment.ReplyStrategy;
import com.syrimex.market.feature.comment.TopicReplyStrategy;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.KeyboardUtils;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ArrowTipPopup;
import com.syrimex.market.widget.ClosableSlidingLayout;
import com.syrimex.market.widget.FontIconImageView;

import java.util.ArrayList;
import java.util.List;

import me.evdanor.adapter.ItemRecyclerAdapter;
import me.evdanor.adapter.RecyclerHeaderFooterItem;

/**
 * Implements the image-item listener for attached images, the composer's ReplyCallback for
 * strategy, draft and posting updates, and BusyChecker so the composer can ask whether a post must
 * wait. The request codes below tell apart the child screens started from onClick, onImageClick
 * and isBusy, and onActivityResult switches on them.
 */
@PageName(value="ReleaseComment")
public class PostCommentActivity extends IntentDialogActivity implements View.OnClickListener, CommentImageItemFactory.OnCommentImageListener, ReplyComposer.ReplyCallback, ReplyComposer.BusyChecker {
    /**
     * Each request code has its own branch in onActivityResult. Every branch reopens the keyboard
     * on focusedEdit, which the onClick and onImageClick handlers hide before starting their child
     * screen.
     */
    private static final int REQUEST_CODE_GET_APP = 201;
    private static final int REQUEST_CODE_GET_IMAGE = 202;
    private static final int REQUEST_CODE_APP_SET = 203;
    private static final int REQUEST_CODE_GROUP = 204;
    private static final int REQUEST_CODE_GROUP_DIALOG = 205;
    private static final int REQUEST_CODE_IMAGE_DETAIL = 206;
    /**
     * Preference key, read with default true, that gates the hint bubble over the add-app-set
     * button. dismissAddAppSetBubble writes false, so once a shown bubble is dismissed it is not
     * shown again.
     */
    private static final String PREF_ACTIVITY_COMMENT_SHOW_ADD_APP_SET_POP_BUBBLES = "PREF_ACTIVITY_COMMENT_SHOW_ADD_APP_SET_POP_BUBBLES";
    /**
     * Attachment buttons; onStrategyChanged shows or hides each one for the current strategy.
     */
    private View addImageLayout;
    private View addAppLayout;
    private View addAppSetLayout;
    private View addLinkLayout;
    private View removeAddedAppButton;
    private View removeAddedAppSetButton;
    private View syncToGroupLayout;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * Small markers telling which attachment kinds are present, updated in onReplyChanged.
     */
    private View imageAddedFlag;
    private View appAddedFlag;
    private View appSetAddedFlag;
    private View linkAddedFlag;
    private View groupAddedFlag;
    /**
     * Previews of the attached app and app set; their remove buttons are handled in onClick.
     */
    private View addedAppLayout;
    private View addedAppSetLayout;
    private RecyclerView addedImageList;
    private SelroVanImageView addedAppIcon;
    private SelroVanImageView addedAppSetIcon1;
    private SelroVanImageView addedAppSetIcon2;
    private SelroVanImageView addedAppSetIcon3;
    private FontIconImageView postButton;
    /**
     * The EditText that last received text, starting as contentEdit. Every keyboard hide and show
     * call targets it, so the keyboard comes back where the user was typing.
     */
    private EditText focusedEdit;
    private ViewGroup imageAndAppLayout;
    /**
     * Created in resetInput while a post is sent; showMessage and showError dismiss it when set.
     */
    private ProgressDialog progressDialog;

    /**
     * Launch type from the intent extra "type". checkIntent accepts only 259, 261, 262 and 263,
     * and initData picks the strategy by the same values.
     */
    private int requestType;
    /**
     * Holds the draft being edited (reply), the current strategy and its listener. It is created
     * in initData, so it is null before that and still null in onDestroy if initData never ran.
     */
    private ReplyComposer presenter;
    private ItemRecyclerAdapter imageAdapter;
    /**
     * Handle returned by addFooterItem for the add-more footer; onReplyChanged toggles its
     * visibility.
     */
    private RecyclerHeaderFooterItem imageItemHelper;
    /**
     * Hint bubble anchored to addAppSetLayout, non-null only while shown.
     */
    private ArrowTipPopup addAppSetBubble;

    // 应用相关
    private int appId;
    private String appName;
    private String appPackageName;
    private int appVersionCode;
    private String appVersionName;
    /**
     * Read only for type 259. For every other type it stays false, which keeps the sync-to-group
     * row hidden in onStrategyChanged.
     */
    private boolean allowSyncToGroup;
    private int commentType;

    // 小组相关
    private int groupId;
    private boolean feedbackPm;
    private boolean recommendApp;
    private String feedbackTitle;
    private String feedbackMessage;

    // 话题相关
    private int topicId = -1;

    /**
     * Read only for type 263 and passed as the first ActCommentTarget argument.
     */
    private int actId;

    /**
     * Fills the fields for the requested type and reports whether they are enough to open the
     * screen; any other type returns false. Missing id extras fall back to the field's current
     * value, which starts at 0 for appId, groupId and actId and at -1 for topicId, so each
     * positive-id check fails when its extra is absent. Example: type 261 with only a group id of
     * 5 leaves topicId at -1 and returns false.
     */
    @Override
    public final boolean checkIntent(Intent intent) {
        requestType = intent.getIntExtra("type", -1);
        if (requestType == 259) {
            appId = intent.getIntExtra("PARAM_OPTIONAL_INT_APP_ID", appId);
            appPackageName = intent.getStringExtra("PARAM_OPTIONAL_STRING_APP_PACKAGE_NAME");
            appVersionCode = intent.getIntExtra("PARAM_OPTIONAL_INT_APP_VERSION_CODE", 0);
            appVersionName = intent.getStringExtra("PARAM_OPTIONAL_STRING_APP_VERSION_NAME");
            appName = intent.getStringExtra("PARAM_OPTIONAL_STRING_APP_NAME");
            commentType = intent.getIntExtra("PARAM_OPTIONAL_INT_APP_COMMENT_TYPE", 0);
            allowSyncToGroup = intent.getBooleanExtra("PARAM_OPTIONAL_BOOLEAN_APP_ALLOW_SYNC_TO_GROUP", false);
            // App comments need a positive id plus a non-empty package name and app name; the
            // version fields may be missing.
            return appId > 0 && !TextUtils.isEmpty(appPackageName) && !TextUtils.isEmpty(appName);
        } else if (requestType == 262) {
            groupId = intent.getIntExtra("PARAM_OPTIONAL_INT_GROUP_ID", groupId);
            feedbackPm = intent.getBooleanExtra("PARAM_OPTIONAL_BOOLEAN_GROUP_FEEDBACK_PM", false);
            feedbackTitle = getIntent().getStringExtra("PARAM_OPTIONAL_STRING_GROUP_FEEDBACK_TITLE");
            feedbackMessage = getIntent().getStringExtra("PARAM_OPTIONAL_STRING_GROUP_FEEDBACK_MESSAGE");
            recommendApp = intent.getBooleanExtra("PARAM_OPTIONAL_BOOLEAN_GROUP_RECOMMEND_APP", false);
            return groupId > 0;
        } else if (requestType == 261) {
            topicId = intent.getIntExtra("PARAM_OPTIONAL_INT_TOPIC_ID", topicId);
            groupId = intent.getIntExtra("PARAM_OPTIONAL_INT_GROUP_ID", groupId);
            // Topic replies need both the topic id and its group id.
            return topicId > 0 && groupId > 0;
        } else if (requestType == 263) {
            actId = intent.getIntExtra("PARAM_OPTIONAL_INT_ACT_ID", actId);
            appId = intent.getIntExtra("PARAM_OPTIONAL_INT_APP_ID", appId);
            appPackageName = intent.getStringExtra("PARAM_OPTIONAL_STRING_APP_PACKAGE_NAME");
            appVersionCode = intent.getIntExtra("PARAM_OPTIONAL_INT_APP_VERSION_CODE", 0);
            appVersionName = intent.getStringExtra("PARAM_OPTIONAL_STRING_APP_VERSION_NAME");
            appName = intent.getStringExtra("PARAM_OPTIONAL_STRING_APP_NAME");
            // Unlike type 259, this type does not require a package name.
            return actId > 0 && appId > 0 && !TextUtils.isEmpty(appName);
        } else {
            return false;
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_post_comment;
    }

    /**
     * Only binds the view fields and wires the sliding container; listeners and data are set up in
     * initData.
     */
    @Override
    public final void initViews() {
        titleEdit = (EditText) findViewById(R.id.edit_postCommentActivity_title);
        contentEdit = (EditText) findViewById(R.id.edit_postCommentActivity_content);
        addImageLayout = findViewById(R.id.layout_postCommentActivity_addImage);
        imageAddedFlag = findViewById(R.id.view_postCommentActivity_imageAddedFlag);
        addedImageList = (RecyclerView) findViewById(R.id.recycler_postCommentActivity_addedImage);
        addAppLayout = findViewById(R.id.layout_postCommentActivity_addApp);
        appAddedFlag = findViewById(R.id.view_postCommentActivity_appAddedFlag);
        addedAppLayout = findViewById(R.id.layout_postCommentActivity_addedApp);
        addedAppIcon = (SelroVanImageView) findViewById(R.id.image_postCommentActivity_addedAppIcon);
        removeAddedAppButton = findViewById(R.id.image_postCommentActivity_removeAddedApp);
        addAppSetLayout = findViewById(R.id.layout_postCommentActivity_addAppSet);
        appSetAddedFlag = findViewById(R.id.view_postCommentActivity_appSetAddedFlag);
        addedAppSetLayout = findViewById(R.id.layout_postCommentActivity_addedAppSet);
        addedAppSetIcon1 = (SelroVanImageView) findViewById(R.id.image_postCommentActivity_addedAppIcon1);
        addedAppSetIcon2 = (SelroVanImageView) findViewById(R.id.image_postCommentActivity_addedAppIcon2);
        addedAppSetIcon3 = (SelroVanImageView) findViewById(R.id.image_postCommentActivity_addedAppIcon3);
        removeAddedAppSetButton = findViewById(R.id.image_postCommentActivity_removeAddedAppSet);
        addLinkLayout = findViewById(R.id.layout_postCommentActivity_addLink);
        linkAddedFlag = findViewById(R.id.view_postCommentActivity_linkAddedFlag);
        syncToGroupLayout = findViewById(R.id.layout_postCommentActivity_syncToGroup);
        groupAddedFlag = findViewById(R.id.view_postCommentActivity_groupAddedFlag);
        imageAndAppLayout = (ViewGroup) findViewById(R.id.layout_postCommentActivity_imageAndApp);
        postButton = (FontIconImageView) findViewById(R.id.image_postCommentActivity_post);

        // Sliding the content scroll view away closes the screen through dismiss.
        ClosableSlidingLayout closableSlidingLayout = (ClosableSlidingLayout) findViewById(R.id.layout_postCommentActivity_closeableSliding);
        closableSlidingLayout.setTarget(findViewById(R.id.scroll_postCommentActivity_content));
        closableSlidingLayout.setSlideListener(new ClosableSlidingLayout.SlideCloseListener() {
            @Override
            public final void onSlideClose() {
                dismiss();
            }
        });

        outsideTouchIgnored = true;
    }

    /**
     * Click and text listeners are attached in initData instead.
     */
    @Override
    public final void setListeners() {

    }

    /**
     * Sets up everything that needs both the views and the intent fields: text watchers, click
     * listeners, the image list, the composer and its strategy, the first keyboard focus and the
     * app-set hint. Order matters. The strategy is set and announced before loadDraft, so the
     * views are configured first. The feedback prefill runs after loadDraft, so it can test
     * whether a restored draft is empty.
     */
    @Override
    public final void initData() {
        // Every edit records this field as focusedEdit, so the keyboard can later be reopened
        // where the user was typing. The presenter is created further down in this method, so the
        // null check covers changes made before that. Title text is trimmed and goes to setTitle.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                focusedEdit = titleEdit;
                if (presenter != null) {
                    presenter.setTitle(s.toString().trim());
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                // Content text is trimmed and goes to setContent.
                focusedEdit = contentEdit;
                if (presenter != null) {
                    presenter.setContent(s.toString().trim());
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        addAppLayout.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
        addAppSetLayout.setOnClickListener(this);
        addLinkLayout.setOnClickListener(this);
        removeAddedAppButton.setOnClickListener(this);
        removeAddedAppSetButton.setOnClickListener(this);
        syncToGroupLayout.setOnClickListener(this);
        postButton.setOnClickListener(this);

        // Attached images scroll horizontally in a single row.
        addedImageList.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
        // The factory added through addFooterItem has a click that re-triggers the add-image button. Its
        // helper gets setVisible(true) in onReplyChanged only while fewer than 4 images are attached.
        imageAdapter = new ItemRecyclerAdapter((List<?>) null);
        // Regular image items report to this activity's onImageClick and onCancelClick.
        imageAdapter.addItemFactory(new CommentImageItemFactory(this));
        imageItemHelper = imageAdapter.addFooterItem(new CommentImageItemFactory(new CommentImageItemFactory.OnCommentImageListener() {
            @Override
            public final void onImageClick(int index, CommentDraft.DraftImage draftImage) {
                addImageLayout.performClick();
            }

            @Override
            public final void onCancelClick(int index) {

            }
        }));
        addedImageList.setAdapter(imageAdapter);

        // The composer is built with this activity. The strategy chosen next depends on
        // requestType, and any type that checkIntent does not accept throws here.
        presenter = new ReplyComposer(this);
        ReplyStrategy strategy = null;
        if (requestType == 259) {
            // The comment type from the intent, 0 when absent, is copied to reportType on the
            // target.
            strategy = new AppCommentTarget(appId, appPackageName, appVersionCode, appVersionName);
            ((AppCommentTarget) strategy).reportType = commentType;
        } else if (requestType == 263) {
            strategy = new ActCommentTarget(actId, appId, appPackageName, appVersionCode, appVersionName);
        } else if (requestType == 262) {
            // For group posts, feedbackPm becomes reportMode and recommendApp is passed through
            // unchanged.
            strategy = new GroupReplyStrategy(groupId);
            ((GroupReplyStrategy) strategy).reportMode = feedbackPm;
            ((GroupReplyStrategy) strategy).recommendApp = recommendApp;
        } else if (requestType == 261) {
            strategy = new TopicReplyStrategy(topicId, groupId);
        } else {
            throw new IllegalArgumentException("Unknown type is " + requestType);
        }
        // Sequence: save the current draft, switch the strategy, let the listener reconfigure the
        // views through onStrategyChanged, then loadDraft and register this activity as the busy
        // checker.
        presenter.saveDraft();
        presenter.strategy = strategy;
        presenter.listener.onStrategyChanged(presenter, strategy);
        presenter.loadDraft();
        presenter.busyChecker = this;
        // Feedback text from the intent is only a default. It is applied when a group feedback
        // post opens with an empty reply, so a restored draft is not overwritten.
        if (requestType == 262 && feedbackPm && presenter.reply.isEmpty()) {
            presenter.setContent(feedbackMessage);
            presenter.setTitle(feedbackTitle);
        }

        // contentEdit gets focus and the keyboard first. titleEdit becomes focusable only in a
        // message posted 100 ms later on the main looper, so the initial focus lands on the
        // content field.
        focusedEdit = contentEdit;
        KeyboardUtils.showKeyboard(focusedEdit);
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
            }
        }, 100);

        // Schedules the hint bubble; see showAddAppSetBubble.
        showAddAppSetBubble(true);
    }

    @Override
    public final int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }

    /**
     * Together with the full screen width from getWindowWidth, this places the window as a
     * full-width sheet along the bottom edge.
     */
    @Override
    public final int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public final int getWindowWidth() {
        return ScreenUtils.getScreenWidth(this);
    }

    /**
     * Routes taps on the attachment buttons, the remove buttons and the post button. Buttons that
     * open another screen hide the keyboard first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_postCommentActivity_addImage: {
                // A reply holds at most 4 images; at 4 the tap only shows a toast.
                if (presenter.reply.getImageCount() >= 4) {
                    ToastUtils.showLongToast(getBaseContext(), getString(R.string.toast_commentReplyAddView_imageTooMuch));
                    return;
                }

                KeyboardUtils.hideKeyboard(focusedEdit);

                // The picker may fill only the free slots. With 1 image attached it gets maxCount
                // 3, together with the current image URLs.
                int maxCount = 4 - presenter.reply.getImageCount();
                String[] curImage = presenter.reply.getImageUrls();
                Intent intent = ImagePickerActivity.newMultiIntent(getBaseContext(), maxCount, curImage);
                startActivityForResult(intent, REQUEST_CODE_GET_IMAGE);
                break;
            }

            case R.id.layout_postCommentActivity_addAppSet: {
                KeyboardUtils.hideKeyboard(focusedEdit);

                StatFactory.createEvent("add_comment_appSet").submit(getBaseContext());

                // Using the button removes the hint bubble, and dismissAddAppSetBubble also
                // records that the bubble must not appear again.
                dismissAddAppSetBubble();

                startActivityForResult(new Intent(getBaseContext(), AppSetChooserActivity.class), REQUEST_CODE_APP_SET);
                break;
            }

            case R.id.layout_postCommentActivity_addApp:
                KeyboardUtils.hideKeyboard(focusedEdit);

                StatFactory.createMetricEvent().
                        createPairEvent("upload_start", "application")
                        .lookup("addComment")
                        .putString("addCommentSeletApp", "")
                        .send(getBaseContext());

                // groupId is passed to the app chooser. It is 0 unless the launch type set it,
                // which only 261 and 262 do.
                startActivityForResult(AppChooserActivity.createIntent(getBaseContext(), groupId), REQUEST_CODE_GET_APP);
                break;

            case R.id.layout_postCommentActivity_addLink:
                StatFactory.createEventBuilder("reply_comment_upload_url").send(getBaseContext());

                // Links are offered only to accounts passing hasCommentTitle. The dialog title
                // switches to "edit" once a linkUrl is already set.
                if (AccountManager.hasCommentTitle()) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(this);
                    builder.title = getString(!TextUtils.isEmpty(presenter.reply.linkUrl) ? R.string.text_edit : R.string.text_comment_input_url);
                    // One handler, built around the composer, serves as both the content-layout
                    // handler and the confirm handler.
                    CommentDraft.UrlDialogHandler handler = new CommentDraft.UrlDialogHandler(presenter);
                    builder.setContentLayout(R.layout.dialog_app_china_content_edit, handler);
                    builder.setConfirmButton(R.string.ok, handler);
                    builder.setCancelButton(R.string.cancel);
                    builder.show();
                } else {
                    ToastUtils.showToast(getBaseContext(), R.string.url_permission_deny_msg);
                }
                break;

            case R.id.layout_postCommentActivity_syncToGroup: {
                boolean invokeActivity = true;

                // 评论应用时判断应用有没有包名
                if (presenter.strategy instanceof AppCommentTarget
                        && TextUtils.isEmpty(((AppCommentTarget) presenter.strategy).packageName)) {
                    invokeActivity = false;
                    ToastUtils.showToast(getBaseContext(), R.string.toast_no_package_name_on_sync_to_group);
                }
                if (!invokeActivity) {
                    return;
                }

                KeyboardUtils.hideKeyboard(focusedEdit);

                StatFactory.createEventBuilder("add_comment_group").send(getBaseContext());

                // The currently chosen group id, or 0 when none is chosen, is sent to the chooser
                // as its checked id.
                GroupInfo groupInfo = presenter.reply.group;
                int checkedGroupId = groupInfo != null ? groupInfo.id : 0;

                startActivityForResult(GroupChooserActivity.createIntent(getBaseContext(), checkedGroupId), REQUEST_CODE_GROUP);
            }
            break;

            case R.id.image_postCommentActivity_post: {
                // When ensureLoggedIn returns false, the post stops here.
                if (!ensureLoggedIn(view)) {
                    return;
                }

                // submit receives this activity as its callback; resetInput, showMessage and
                // showError below implement that side.
                presenter.submit(getBaseContext(), this);
            }
            break;

            case R.id.image_postCommentActivity_removeAddedApp:
                // The removal and its toast happen only when the draft actually has an app;
                // otherwise the tap does nothing.
                if (presenter.reply.hasPackage()) {
                    presenter.setAppInfo(null);
                    ToastUtils.showToast(getBaseContext(), R.string.toast_comment_app_delete_success);
                }
                break;

            case R.id.image_postCommentActivity_removeAddedAppSet:
                if (presenter.reply.hasAppSet()) {
                    presenter.setAppSet(null);
                    ToastUtils.showToast(getBaseContext(), R.string.toast_comment_appSet_delete_success);
                }
                break;
        }
    }

    /**
     * A tap on an image whose upload failed resubmits it to ReplyDispatcher instead of opening the
     * preview. Any other image opens the preview with delete support at the tapped index, and a
     * chosen deletion comes back in onActivityResult.
     */
    @Override
    public final void onImageClick(int index, CommentDraft.DraftImage draftImage) {
        if (draftImage.isFailed()) {
            ReplyDispatcher.submit(getBaseContext(), draftImage);
            return;
        }

        KeyboardUtils.hideKeyboard(focusedEdit);

        String[] imageUrls = presenter.reply.getImageUrls();
        Intent intent = ImagePickerPreviewActivity.createDeleteIntent(getBaseContext(), imageUrls, index);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_DETAIL);
    }

    @Override
    public final void onCancelClick(int index) {
        presenter.removeImage(index);
    }

    /**
     * Reconfigures the title, hints and attachment buttons for the strategy; a null strategy
     * clears the texts and hides every button. The add-image row shows for any non-null strategy,
     * while each other button depends on one strategy flag. The sync row also needs
     * allowSyncToGroup. The post button is refreshed last.
     */
    @Override
    public final void onStrategyChanged(ReplyComposer composer, ReplyStrategy strategy) {
        setTitle(strategy != null ? getString(strategy.getTitleRes()) : null);
        titleEdit.setHint(strategy != null ? getString(strategy.getHintRes()) : null);
        contentEdit.setHint(strategy != null ? getString(strategy.getInputHintRes()) : null);
        addImageLayout.setVisibility(strategy != null ? View.VISIBLE : View.GONE);
        addAppLayout.setVisibility(strategy != null && strategy.allowsImage() ? View.VISIBLE : View.GONE);
        addLinkLayout.setVisibility(strategy != null && strategy.allowsSubject() ? View.VISIBLE : View.GONE);
        addAppSetLayout.setVisibility(strategy != null && strategy.allowsTitle() ? View.VISIBLE : View.GONE);
        syncToGroupLayout.setVisibility(allowSyncToGroup && strategy != null && strategy.isTopicReply() ? View.VISIBLE : View.GONE);

        updatePostButton(composer);
    }

    @Override
    public final void onDraftChanged(ImagePair imagePair) {

    }

    /**
     * Mirrors the composer's draft into the views: texts, image list, attached app, app set, link
     * and group markers, and finally the post button.
     */
    @Override
    public final void onReplyChanged(ReplyComposer composer, CommentDraft draft) {
        // Texts are compared after trimming, matching the trimmed values the watchers store. When
        // they already match, setText is skipped, so the cursor stays in place and the watcher
        // does not fire again. Example: typing "abc " stores "abc", the trimmed field equals it,
        // and the trailing space survives.
        if (!titleEdit.getText().toString().trim().equals(draft.title)) {
            titleEdit.setText(draft.title);
        }
        if (!contentEdit.getText().toString().trim().equals(draft.content)) {
            contentEdit.setText(draft.content);
        }

        if (draft.hasImages()) {
            imageAdapter.setDataList(draft.images);
            imageAddedFlag.setVisibility(View.VISIBLE);
            // Example: with 3 images the add-more footer stays; adding the fourth hides it.
            imageItemHelper.setVisible(draft.images.size() < 4);
        } else {
            imageAdapter.setDataList((List<?>) null);
            // The image marker uses INVISIBLE and keeps its space, while the app and app-set
            // markers below use GONE.
            imageAddedFlag.setVisibility(View.INVISIBLE);
            imageItemHelper.setVisible(false);
        }

        if (draft.hasPackage()) {
            addedAppIcon.loadImage(draft.packageInfo.iconUrl, 7701);
            appAddedFlag.setVisibility(View.VISIBLE);
            addedAppLayout.setVisibility(View.VISIBLE);
        } else {
            addedAppIcon.setImageDrawable(null);
            appAddedFlag.setVisibility(View.GONE);
            addedAppLayout.setVisibility(View.GONE);
        }

        if (draft.hasAppSet()) {
            addedAppSetIcon1.loadImage(draft.appSet.icon1, 8803);
            addedAppSetIcon2.loadImage(draft.appSet.icon2, 8803);
            addedAppSetIcon3.loadImage(draft.appSet.icon3, 8803);
            appSetAddedFlag.setVisibility(View.VISIBLE);
            addedAppSetLayout.setVisibility(View.VISIBLE);
        } else {
            addedAppSetIcon1.setImageDrawable(null);
            addedAppSetIcon2.setImageDrawable(null);
            addedAppSetIcon3.setImageDrawable(null);
            appSetAddedFlag.setVisibility(View.GONE);
            addedAppSetLayout.setVisibility(View.GONE);
        }

        linkAddedFlag.setVisibility(draft.hasLinkUrl() ? View.VISIBLE : View.INVISIBLE);
        groupAddedFlag.setVisibility(draft.hasGroup() ? View.VISIBLE : View.INVISIBLE);

        // The shared attachment area stays visible only while an image, app or app set is
        // attached; link and group appear only as markers.
        imageAndAppLayout.setVisibility(draft.hasImages() || draft.hasPackage() || draft.hasAppSet() ? View.VISIBLE : View.GONE);

        updatePostButton(composer);
    }

    /**
     * Enables the post button when the composer reports the draft can be submitted. It then tints
     * the icon with the skin's primary color, or with gray when the button is disabled.
     */
    private void updatePostButton(ReplyComposer composer) {
        postButton.setEnabled(composer.canSubmit());
        int primaryColor = SkinManager.getInstance(getBaseContext()).getPrimaryColor();
        int disableColor = getResources().getColor(R.color.selrovan_gray);
        postButton.setIconColor(postButton.isEnabled() ? primaryColor : disableColor);
    }

    /**
     * Lets the composer hold back a post to offer a group. For an app comment with a package name,
     * an empty draft and no group, it opens ChooseGroupActivityDialog, stores isShowDialogForGroup
     * and returns true. Once that flag is stored, the first check returns false. The dialog's
     * answer arrives as REQUEST_CODE_GROUP_DIALOG, which clicks post again.
     */
    @Override
    public final boolean isBusy() {
        if (PrefsHelper.getBoolean2(this, null, "isShowDialogForGroup", false)) {
            return false;
        }
        if (presenter.strategy instanceof AppCommentTarget
                && !TextUtils.isEmpty(((AppCommentTarget) presenter.strategy).packageName)
                && presenter.draft.isEmpty() && !presenter.reply.hasGroup()) {
            startActivityForResult(new Intent(getBaseContext(), ChooseGroupActivityDialog.class), REQUEST_CODE_GROUP_DIALOG);
            PrefsHelper.putBoolean(this, null, "isShowDialogForGroup", true);
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard and shows an indeterminate sending dialog. The dialog can be cancelled
     * with back but not by touching outside, and it is kept in the field so showMessage or
     * showError can close it.
     */
    @Override
    public final void resetInput() {
        KeyboardUtils.hideKeyboard(focusedEdit);

        String message = getString(R.string.message_comment_progress_sending);
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        this.progressDialog = progressDialog;
    }

    /**
     * Closes the progress dialog, toasts the message and finishes with RESULT_OK. For an app
     * comment with an empty draft and a chosen group, the result carries the group name and id
     * plus showDialog=1; otherwise the intent has no extras.
     */
    @Override
    public final void showMessage(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ToastUtils.showToast(getBaseContext(), message);
        Intent intent = new Intent();
        if (presenter.strategy instanceof AppCommentTarget && presenter.draft.isEmpty() && presenter.reply.hasGroup()) {
            intent.putExtra("name", presenter.reply.group.name);
            intent.putExtra("showDialog", 1);
            intent.putExtra("id", presenter.reply.group.id);
        }
        // Clearing the fields fires the watchers, which set the composer's title and content to
        // empty before onDestroy saves the draft.
        titleEdit.setText(null);
        contentEdit.setText(null);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps the screen open. It closes the progress dialog, reopens the keyboard where the user
     * was typing and shows a long toast, so the text can be edited and posted again.
     */
    @Override
    public final void showError(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (focusedEdit != null) {
            KeyboardUtils.showKeyboard(focusedEdit);
        }
        ToastUtils.showLongToast(getBaseContext(), message);
    }

    /**
     * Applies child screen results to the composer. A cancelled result or missing data leaves the
     * draft as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GET_APP:
                KeyboardUtils.showKeyboard(focusedEdit);
                if (resultCode == RESULT_OK) {
                    AppInfo getAppInfo = null;
                    if (data != null) {
                        // The chosen app arrives as a Serializable AppInfo under "asset"; the
                        // upload_done event and setAppInfo run only when it is present.
                        getAppInfo = (AppInfo) data.getSerializableExtra("asset");
                    }
                    if (getAppInfo != null) {
                        StatFactory.createMetricEvent().
                                createPairEvent("upload_done", "application")
                                .submit(getBaseContext());
                        presenter.setAppInfo(getAppInfo);
                    }
                }
                break;
            case REQUEST_CODE_GET_IMAGE: {
                KeyboardUtils.showKeyboard(focusedEdit);
                String[] images = null;
                if (resultCode == RESULT_OK && data != null) {
                    images = data.getStringArrayExtra("RETURN_MULTIPLE_CHOICE_STRING_ARRAY_IMAGE_PATH");
                }
                if (images != null && images.length > 0) {
                    ReplyComposer composer = presenter;
                    Context context = getBaseContext();
                    CommentDraft reply = composer.reply;
                    boolean added = false;
                    // Each returned path becomes a DraftImage appended to reply.images and is
                    // handed to ReplyDispatcher at once. No count check happens here; the limit of
                    // 4 rests on the maxCount given to the picker. The listener is then notified
                    // once for the whole batch.
                    if (images != null && images.length > 0) {
                        if (reply.images == null) {
                            reply.images = new ArrayList<>();
                        }
                        for (String image : images) {
                            CommentDraft.DraftImage draftImage = new CommentDraft.DraftImage(image);
                            reply.images.add(draftImage);
                            ReplyDispatcher.submit(context, draftImage);
                        }
                        added = true;
                    }
                    if (added) {
                        composer.listener.onReplyChanged(composer, composer.reply);
                    }
                }
                break;
            }
            case REQUEST_CODE_APP_SET:
                KeyboardUtils.showKeyboard(focusedEdit);
                if (resultCode == RESULT_OK) {
                    AppSet appSet = null;
                    if (data != null) {
                        appSet = (AppSet) data.getSerializableExtra("appSet");
                    }
                    if (appSet != null) {
                        // A set flagged as deleted is refused with a toast instead of being
                        // attached.
                        if (!appSet.deleted) {
                            presenter.setAppSet(appSet);
                        } else {
                            ToastUtils.showToast(getBaseContext(), R.string.toast_comment_add_appSet_failure);
                        }
                    }
                }
                break;
            case REQUEST_CODE_GROUP_DIALOG: {
                KeyboardUtils.showKeyboard(focusedEdit);
                if (resultCode == RESULT_OK) {
                    // Reads the group chosen in ChooseGroupActivityDialog, where a missing id or
                    // name leaves the group unset. On RESULT_OK, post is clicked again either way.
                    // isBusy now finds isShowDialogForGroup set and returns false, so the dialog
                    // does not reopen.
                    int groupId = -1;
                    String name = null;
                    if (data != null) {
                        groupId = data.getIntExtra("RETURN_REQUIRED_STRING_CHECKED_GROUP_ID", -1);
                    }
                    if (data != null) {
                        name = data.getStringExtra("RETURN_REQUIRED_INT_CHECKED_GROUP_NAME");
                    }
                    if (groupId > 0 && !TextUtils.isEmpty(name)) {
                        presenter.setGroupInfo(new GroupInfo(groupId, name));
                    }
                    postButton.performClick();
                }
                break;
            }
            case REQUEST_CODE_GROUP: {
                KeyboardUtils.showKeyboard(focusedEdit);
                if (resultCode == RESULT_OK) {
                    int groupId = -1;
                    String name = null;
                    if (data != null) {
                        groupId = data.getIntExtra("RETURN_REQUIRED_INT_CHECKED_GROUP_ID", -1);
                    }
                    if (data != null) {
                        name = data.getStringExtra("RETURN_REQUIRED_STRING_CHECKED_GROUP_NAME");
                    }
                    // A positive id with a non-empty name selects the group. Anything else, such
                    // as id -1 when the chooser returned none, clears a previously chosen group.
                    if (groupId > 0 && !TextUtils.isEmpty(name)) {
                        presenter.setGroupInfo(new GroupInfo(groupId, name));
                    } else {
                        presenter.setGroupInfo(null);
                    }
                }
                break;
            }
            case REQUEST_CODE_IMAGE_DETAIL:
                KeyboardUtils.showKeyboard(focusedEdit);
                // -1 means nothing was deleted; a returned position removes that image and
                // confirms with a toast.
                int deletePosition = -1;
                if (resultCode == RESULT_OK && data != null) {
                    deletePosition = data.getIntExtra("RETURN_INT_DELETE_POSITION", -1);
                }
                if (deletePosition != -1) {
                    presenter.removeImage(deletePosition);
                    ToastUtils.showLongToast(getBaseContext(), R.string.toast_imageChoose_delete_success);
                }
                break;
        }
    }

    /**
     * Called with true, it only posts itself with false to the main looper, so the bubble is built
     * in a later main-thread message rather than during initData. Called with false, it shows the
     * bubble only for a positive groupId while the preference is still true, and replaces any
     * bubble already showing.
     */
    private void showAddAppSetBubble(boolean show) {
        if (show) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    showAddAppSetBubble(false);
                }
            });
        } else {
            // Example: types 259 and 263 never set groupId, so it stays 0 and no bubble appears.
            if (groupId > 0 && PrefsHelper.getBoolean2(getBaseContext(), null, PREF_ACTIVITY_COMMENT_SHOW_ADD_APP_SET_POP_BUBBLES, true)) {
                dismissAddAppSetBubble();
                if (addAppSetLayout != null) {
                    addAppSetBubble = new ArrowTipPopup(getBaseContext(), getString(R.string.bubble_comment_add_appSet), (byte) 0);
                    addAppSetBubble.show2(addAppSetLayout);
                }
            }
        }
    }

    /**
     * Only an existing bubble is dismissed, and only then is the preference set to false; without
     * a bubble the preference is left as it was.
     */
    private void dismissAddAppSetBubble() {
        if (addAppSetBubble != null) {
            addAppSetBubble.dismiss();
            addAppSetBubble = null;

            PrefsHelper.putBoolean(getBaseContext(), null, PREF_ACTIVITY_COMMENT_SHOW_ADD_APP_SET_POP_BUBBLES, false);
        }
    }

    /**
     * Saves the draft when initData created the composer, and removes any bubble, which also turns
     * the hint off for later visits.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.saveDraft();
        }
        dismissAddAppSetBubble();
        super.onDestroy();
    }
}
