/*
 * A reply editor view that keeps a ReplyComposer as the single holder of the draft and redraws
 * itself whenever the composer calls back. Clicks on the add-image, add-app, add-link, remove and
 * post controls either start picker activities or call setters on the composer. The composer
 * reports changes through onStrategyChanged, onReplyChanged and onDraftChanged, which refresh
 * visibility, the image list, the input hint and the send button. Typed text flows back into the
 * composer through InputTextWatcher. Sending goes through the composer's submit: resetInput shows
 * a progress dialog, and showMessage or showError closes it.
 */
package com.syrimex.market.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppChooserActivity;
import com.syrimex.market.activity.ImagePickerActivity;
import com.syrimex.market.activity.ImagePickerPreviewActivity;
import com.syrimex.market.adapter.itemfactory.CommentImageItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.comment.CommentDraft;
import com.syrimex.market.feature.comment.GroupReplyStrategy;
import com.syrimex.market.feature.comment.ImagePair;
import com.syrimex.market.feature.comment.ReplyComposer;
import com.syrimex.market.feature.comment.ReplyDispatcher;
import com.syrimex.market.feature.comment.ReplyStrategy;
import com.syrimex.market.feature.comment.TopicReplyStrategy;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Comment;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.KeyboardUtils;
import com.syrimex.market.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;

import me.evdanor.adapter.ItemRecyclerAdapter;
import me.evdanor.adapter.RecyclerHeaderFooterItem;

/**
 * Serves as its own click listener, as the listener for each attached image item, and as the
 * ReplyComposer callback, so every draft change comes back to this class.
 */
public class PostCommentEditView extends FrameLayout implements View.OnClickListener,
        CommentImageItemFactory.OnCommentImageListener, ReplyComposer.ReplyCallback {
    /**
     * Package-private rather than private; it is bound in initView and is the only text source for
     * the draft content.
     */
    EditText input;
    private FontIconImageView postButton;
    private View appAddedFlag;
    private SelroVanImageView addedAppIcon;
    private View imageAddedFlag;
    private ViewGroup addedAppLayout;
    private View urlAddedFlag;
    private FrameLayout addImageLayout;
    private FrameLayout addAppLayout;
    private FrameLayout addLinkLayout;

    /**
     * Holds each callback passed to setCallback. An entry is removed only when the same instance
     * is set again.
     */
    private List<Object> callbacks;
    private PostCommentView.PostCommentCallback callback;
    private ChooseJumpCallback chooseJumpCallback;
    /**
     * Created in initView with this view as its callback. Its reply field is the draft read by the
     * click handlers, and its strategy decides which attach buttons are shown.
     */
    private ReplyComposer publisher;
    /**
     * Created lazily on the first resetInput and reused afterwards.
     */
    private ProgressDialog sendingDialog;
    private ViewGroup imageAndAppLayout;
    private ItemRecyclerAdapter imageAdapter;
    /**
     * Footer item returned by addFooterItem; onReplyChanged toggles whether it is shown.
     */
    private RecyclerHeaderFooterItem imageAddLimiter;

    private ViewGroup parentLayout;
    private TextView parentUserName;
    private TextView parentCommentContent;

    public PostCommentEditView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so the layout is inflated and the listeners are wired however
     * the view is created.
     */
    public PostCommentEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflates into this FrameLayout with attachToRoot set to true, so every findViewById
        // below searches the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_comment_edit, this, true);

        parentLayout = (ViewGroup) findViewById(R.id.layout_postCommentEditView_parent);
        ImageView removeCiteView = (ImageView) findViewById(R.id.image_postCommentEditView_removeCite);
        postButton = (FontIconImageView) findViewById(R.id.image_postCommentEditView_post);
        parentUserName = (TextView) findViewById(R.id.text_postCommentEditView_parentUserName);
        parentCommentContent = (TextView) findViewById(R.id.text_postCommentEditView_parentCommentContent);

        input = (EditText) findViewById(R.id.edit_postCommentEditView_input);

        addedAppLayout = (ViewGroup) findViewById(R.id.layout_postCommentEditView_addedApp);
        addedAppIcon = (SelroVanImageView) findViewById(R.id.image_postCommentEditView_addedAppIcon);
        View removeAddedAppView = findViewById(R.id.image_postCommentEditView_removeAddedApp);

        urlAddedFlag = findViewById(R.id.view_postCommentEditView_urlAddedFlag);

        addImageLayout = (FrameLayout) findViewById(R.id.layout_postCommentEditView_addImage);
        addAppLayout = (FrameLayout) findViewById(R.id.layout_postCommentEditView_addApp);
        addLinkLayout = (FrameLayout) findViewById(R.id.layout_postCommentEditView_addLink);

        imageAddedFlag = findViewById(R.id.view_postCommentEditView_imageAddedFlag);
        appAddedFlag = findViewById(R.id.view_postCommentEditView_appAddedFlag);

        RecyclerView addedImageList = (RecyclerView) findViewById(R.id.recycler_postCommentEditView_addedImage);

        imageAndAppLayout = (ViewGroup) findViewById(R.id.layout_postCommentEditView_imageAndApp);

        // Horizontal layout, so the attached images show as a single scrolling row.
        addedImageList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Starts with no data; onReplyChanged later sets the list from the draft's images.
        imageAdapter = new ItemRecyclerAdapter((List) null);
        // Data items use this view as their listener, so taps on them reach onImageClick and
        // onCancelClick below.
        imageAdapter.addItemFactory(new CommentImageItemFactory(this));
        // Trailing "add image" item; clicking it opens the image picker
        imageAddLimiter = imageAdapter.addFooterItem(new CommentImageItemFactory(new CommentImageItemFactory.OnCommentImageListener() {
            @Override
            public void onCancelClick(int position) {
            }

            @Override
            public void onImageClick(int position, CommentDraft.DraftImage draftImage) {
                // Goes through the add-image click handler, so the four-image limit check in
                // onClick also applies to the footer.
                addImageLayout.performClick();
            }
        }));
        addedImageList.setAdapter(imageAdapter);

        // Builds the cancel icon in code, in gray at size 24, instead of taking it from a layout
        // resource.
        TextDrawable cross = new FontDrawable(getContext(), FontDrawable.Icon.CANCEL_BIG)
                .withColor(getContext().getResources().getColor(R.color.selrovan_gray));
        cross.setSize(24.0F);
        removeCiteView.setImageDrawable(cross);
        removeCiteView.setOnClickListener(this);

        postButton.setOnClickListener(this);
        addLinkLayout.setOnClickListener(this);
        removeAddedAppView.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
        addAppLayout.setOnClickListener(this);

        // The composer is constructed after every view is bound, so its callbacks never find an
        // unset field.
        publisher = new ReplyComposer(this);

        // Every edit, including setText calls made in code, pushes the trimmed text into the
        // composer.
        input.addTextChangedListener(new InputTextWatcher());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_postCommentEditView_addImage:
                // Four images is the cap. At four or more, only a toast is shown.
                if (publisher.reply.getImageCount() >= 4) {
                    ToastUtils.show(getContext(), getContext().getString(R.string.toast_commentReplyAddView_imageTooMuch));
                } else {
                    KeyboardUtils.hideSoftInput(input);

                    // The picker is told how many more images it may return, and it also receives
                    // the current URLs. For example, with 1 image attached, maxCount is 4 - 1 = 3.
                    int maxCount = 4 - publisher.reply.getImageCount();
                    String[] draftImages = this.publisher.reply.getImageUrls();
                    getContext().startActivity(ImagePickerActivity.newMultiIntent(getContext(), maxCount, draftImages));
                }
                break;
            case R.id.layout_postCommentEditView_addApp:
                ((LogEvent) StatFactory.createMetricEvent().action("upload_start", "application"))
                        .lookup("addComment")
                        .param("addCommentSeletApp", "")
                        .send(getContext());

                // The chooser gets the group id for group replies and the tag id for topic
                // replies. For any other strategy, including null, it gets no id.
                if (publisher.strategy instanceof GroupReplyStrategy) {
                    GroupReplyStrategy strategy = (GroupReplyStrategy) publisher.strategy;
                    AppChooserActivity.launch(getContext(), strategy.groupId);
                } else if (publisher.strategy instanceof TopicReplyStrategy) {
                    TopicReplyStrategy strategy = (TopicReplyStrategy) publisher.strategy;
                    AppChooserActivity.launch(getContext(), strategy.tagId);
                } else {
                    AppChooserActivity.launch(getContext());
                }
                break;
            case R.id.layout_postCommentEditView_addLink:
                StatFactory.createEventBuilder("reply_comment_upload_url").send(getContext());

                // Adding a link requires the account's comment title. Without it, a toast is shown
                // and no dialog opens.
                if (!AccountManager.hasCommentTitle()) {
                    ToastUtils.show(getContext(), R.string.url_permission_deny_msg);
                    break;
                }

                // One handler object serves as both the content-inflated listener and the confirm
                // listener, so on OK it can read the field it set up.
                CommentDraft.UrlDialogHandler dialogHandler = new CommentDraft.UrlDialogHandler(this.publisher);

                // The cast requires the view's context to be an Activity; any other context throws
                // ClassCastException here.
                MessageDialog.Builder builder = new MessageDialog.Builder((Activity) getContext());
                // An empty linkUrl means no link is set yet, so the dialog asks for input.
                // Otherwise it edits the existing link.
                builder.setTitle2(TextUtils.isEmpty(publisher.reply.linkUrl) ?
                        R.string.text_commentReplyAddView_inputUrl : R.string.text_edit);
                builder.setContentLayout(R.layout.dialog_app_china_content_edit,
                        (MessageDialog.OnContentInflatedListener) dialogHandler);
                builder.setConfirmButton(R.string.ok, (MessageDialog.OnButtonClickListener) dialogHandler);
                builder.setCancelButton(R.string.cancel);
                builder.show();
                break;
            case R.id.image_postCommentEditView_removeCite:
                publisher.setPost(null);
                break;
            case R.id.image_postCommentEditView_post:
                // callback is dereferenced here, so setCallback must be given a non-null callback
                // before the post button is used. submit runs only when canSend returns true.
                if (this.callback.canSend()) {
                    this.publisher.submit(getContext(), callback);
                }
                break;
            case R.id.image_postCommentEditView_removeAddedApp:
                // Clears the attached app through the composer, then confirms with a toast.
                this.publisher.setAppInfo(null);
                ToastUtils.show(getContext(), R.string.toast_commentReplyAddView_appDeleteSuccess);
                break;
            default:
                break;
        }
    }

    public final void focusInput() {
        // Shows the keyboard for the input. showError also calls this to send the user back to
        // editing.
        KeyboardUtils.showSoftInput(input, true);
    }

    public ReplyComposer getPublisher() {
        return publisher;
    }

    public void setCallback(PostCommentView.PostCommentCallback callback) {
        // The field is assigned before the remove call, so that call drops any earlier entry of
        // this same instance. Setting one callback twice therefore leaves one entry, while a
        // different callback set earlier stays in the list.
        this.callback = callback;
        if (callbacks != null && this.callback != null) {
            callbacks.remove(this.callback);
        }
        if (callbacks == null) {
            callbacks = new LinkedList<>();
        }
        callbacks.add(callback);
    }

    public void setChooseJumpCallback(ChooseJumpCallback chooseJumpCallback) {
        this.chooseJumpCallback = chooseJumpCallback;
    }

    @Override
    public final void onStrategyChanged(ReplyComposer publisher, ReplyStrategy strategy) {
        // Image adding needs only a non-null strategy. The app button also needs allowsImage, and
        // the link button also needs allowsSubject. INVISIBLE keeps their space in the layout.
        addImageLayout.setVisibility(strategy != null ? VISIBLE : INVISIBLE);
        addAppLayout.setVisibility(strategy != null && strategy.allowsImage() ? VISIBLE : INVISIBLE);
        addLinkLayout.setVisibility(strategy != null && strategy.allowsSubject() ? VISIBLE : INVISIBLE);
        updateSendButton(publisher);
    }

    @Override
    public final void onReplyChanged(ReplyComposer publisher, CommentDraft reply) {
        // setText would fire InputTextWatcher, which calls setContent again. When the trimmed text
        // already matches, skipping the set avoids that round trip.
        if (!input.getText().toString().trim().equals(reply.content)) {
            input.setText(reply.content);
        }

        if (reply.hasImages()) {
            imageAdapter.setDataList(reply.images);
            imageAddedFlag.setVisibility(VISIBLE);
            // The add footer stays only while fewer than four images are attached: with 3 images
            // it shows, with 4 it hides.
            this.imageAddLimiter.setVisible(reply.images.size() < 4);
        } else {
            imageAdapter.setDataList((List) null);
            imageAddedFlag.setVisibility(INVISIBLE);
            this.imageAddLimiter.setVisible(false);
        }

        if (reply.hasPackage()) {
            // With a package, the app icon is loaded and both the flag and the app row are shown.
            // Without one, the icon drawable is cleared along with hiding the row.
            addedAppIcon.loadImage(reply.packageInfo.iconUrl, 7701);
            appAddedFlag.setVisibility(VISIBLE);
            addedAppLayout.setVisibility(View.VISIBLE);
        } else {
            addedAppIcon.setImageDrawable(null);
            appAddedFlag.setVisibility(INVISIBLE);
            addedAppLayout.setVisibility(INVISIBLE);
        }

        urlAddedFlag.setVisibility(reply.hasLinkUrl() ? View.VISIBLE : View.INVISIBLE);
        // The shared row uses GONE, not INVISIBLE, only when there are neither images nor an app,
        // so in that case it takes no space.
        imageAndAppLayout.setVisibility(reply.hasImages() || reply.hasPackage() ? View.VISIBLE : View.GONE);
        updateSendButton(publisher);
    }

    @Override
    public final void onDraftChanged(ImagePair draft) {
        String inputHint;
        // The hint has three cases. A second comment gives a hint naming its author, or the
        // anonymous label if the nickname is empty. A first item alone gives a hint naming the
        // floor host. Anything else gives the plain add-comment hint.
        if (draft.hasSecond()) {
            String nickName = draft.second.account.nickName;
            if (TextUtils.isEmpty(nickName)) {
                nickName = getContext().getString(R.string.anonymous);
            }
            inputHint = String.format(getContext().getString(R.string.reply_input_hint_v2), nickName);
        } else if (draft.first != null && draft.second == null) {
            inputHint = String.format(getContext().getString(R.string.reply_input_hint_v2),
                    getContext().getString(R.string.text_comment_floorHost));
        } else {
            inputHint = getContext().getString(R.string.text_commentReplyAddView_addcomment);
        }
        input.setHint(inputHint);

        if (draft.hasSecond()) {
            Comment comment = draft.second;
            // The parent label shows the raw nickname, without the anonymous substitution used for
            // the hint.
            parentUserName.setText(comment.account.nickName);
            parentCommentContent.setText(comment.commentContent);
            parentLayout.setVisibility(VISIBLE);
        } else {
            parentUserName.setText(null);
            parentCommentContent.setText(null);
            parentLayout.setVisibility(GONE);
        }
    }

    private void updateSendButton(ReplyComposer publisher) {
        // The enabled state comes from the composer, and the icon color follows it: the skin's
        // primary color when enabled, gray when disabled.
        postButton.setEnabled(publisher.canSubmit());
        int primaryColor = SkinManager.getSkin(getContext()).getPrimaryColor();
        int disableColor = getResources().getColor(R.color.selrovan_gray);
        postButton.setIconColor(postButton.isEnabled() ? primaryColor : disableColor);
    }

    @Override
    public final void resetInput() {
        // Hides the keyboard and shows the sending dialog. The dialog can be closed with back, but
        // not by touching outside it, and it has no cancel listener.
        KeyboardUtils.hideSoftInput(this.input);
        if (sendingDialog == null) {
            sendingDialog = new ProgressDialog((Activity) getContext());
            sendingDialog.setTitle(null);
            sendingDialog.setMessage(R.string.sending);
            sendingDialog.setIndeterminate(true);
            sendingDialog.setCancelable(true);
            sendingDialog.setOnCancelListener(null);
            sendingDialog.setCanceledOnTouchOutside(false);
        }
        sendingDialog.show();
    }

    @Override
    public final void showMessage(String message) {
        // Success path: closes the dialog, empties the input and logs an upload_done metric for
        // comments.
        dismissSendingDialog();
        // On success the typed text is cleared. The watcher then sets the content to the empty
        // string.
        input.setText(null);
        ((LogEvent) StatFactory.createMetricEvent().action("upload_done", "comment")).submit(getContext());

        if (this.callbacks != null) {
            for (Object callback : this.callbacks) {
            }
        }
    }

    @Override
    public final void showError(String errorMsg) {
        // Failure path: closes the dialog, keeps the typed text, reopens the keyboard and logs an
        // upload_exception metric.
        dismissSendingDialog();
        focusInput();
        ((LogEvent) StatFactory.createMetricEvent().action("upload_exception", "comment")).submit(getContext());

        if (this.callbacks != null) {
            for (Object callback : this.callbacks) {
            }
        }
    }

    @Override
    public final void onImageClick(int i, CommentDraft.DraftImage draftImage) {
        // A failed image is handed to ReplyDispatcher to be sent again. Any other image opens the
        // preview at position i with the current URLs, from where it can be deleted.
        if (draftImage.isFailed()) {
            ReplyDispatcher.submit(getContext(), draftImage);
        } else {
            KeyboardUtils.hideSoftInput(input);

            String[] draftImages = this.publisher.reply.getImageUrls();
            getContext().startActivity(ImagePickerPreviewActivity.createDeleteIntent(getContext(), draftImages, i));
        }
    }

    @Override
    public final void onCancelClick(int i) {
        // i is the position of the tapped item and is passed straight to the composer. The
        // footer's own onCancelClick is empty, so the add item cannot be removed this way.
        this.publisher.removeImage(i);
    }

    interface ChooseJumpCallback {
    }

    /**
     * Only afterTextChanged does any work; the other two TextWatcher methods are empty.
     */
    final class InputTextWatcher implements TextWatcher {
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // The content is stored trimmed, which is why onReplyChanged compares against the
            // trimmed input text.
            PostCommentEditView.this.publisher.setContent(s.toString().trim());
        }
    }

    private void dismissSendingDialog() {
        // Guarded because the dialog exists only after the first resetInput, and showMessage or
        // showError may run before that.
        if (sendingDialog != null) {
            sendingDialog.dismiss();
        }
    }
}
