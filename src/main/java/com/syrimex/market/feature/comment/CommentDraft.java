/*
 * Holds the draft of a reply being composed: title, text, attached images, an app or app set, a
 * link and a group. The package-private setters are the edit path. setContent and setTitle report
 * whether anything changed, setPackage and setRelated keep at most one of the app and app set, and
 * removeImage hands the removed image to ReplyDispatcher. Each DraftImage tracks one attachment's
 * upload status and logs metric events as it changes, and UrlDialogHandler fills and checks the
 * link through a MessageDialog.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DrawableTintUtil;
import com.syrimex.market.util.KeyboardUtils;
import com.syrimex.market.util.ToastUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 回复内容
 */
public final class CommentDraft {
    public String title;
    public List<DraftImage> images;
    public AppInfo packageInfo;
    public AppSet appSet;
    public String linkUrl;
    public GroupInfo group;
    public String content;

    /**
     * Empty only when there is no title, content, image, app, set, linkUrl or group. CommentHistory
     * does not store empty drafts.
     */
    public final boolean isEmpty() {
        return TextUtils.isEmpty(title)
                && TextUtils.isEmpty(content)
                && !hasImages()
                && !hasPackage()
                && !hasAppSet()
                && !hasLinkUrl()
                && !hasGroup();
    }

    public final boolean hasImages() {
        return images != null && images.size() > 0;
    }

    /**
     * 包含应用
     */
    public final boolean hasPackage() {
        return packageInfo != null;
    }

    public final boolean hasAppSet() {
        return appSet != null;
    }

    public final boolean hasLinkUrl() {
        return !TextUtils.isEmpty(linkUrl);
    }

    public final boolean hasGroup() {
        return group != null;
    }

    final boolean removeImage(int image) {
        // Returns false and changes nothing when the list is null or empty, or when the index is
        // at or past its size. For three images, index 3 is refused and index 2 removes the last
        // one.
        if (images != null && !images.isEmpty() && images.size() > image) {
            ReplyDispatcher.cancelIfDone(images.remove(image));
            return true;
        } else {
            return false;
        }
    }

    final boolean setContent(String url) {
        // Returns true only when the value changed. Setting null always returns true, even when
        // the content is already null.
        if (url != null && url.equals(this.content))
            return false;
        this.content = url;
        return true;
    }

    final boolean setTitle(String title) {
        // Follows the same rule as setContent.
        if (title != null && title.equals(this.title))
            return false;

        this.title = title;
        return true;
    }

    /**
     * Setting an app clears any app set, but passing null clears only the app and leaves an app
     * set in place. setRelated mirrors this rule the other way round.
     */
    final void setPackage(AppInfo packageInfo) {
        this.packageInfo = packageInfo;
        if (packageInfo != null)
            appSet = null;
    }

    final void setRelated(AppSet related) {
        this.appSet = related;
        if (related != null)
            packageInfo = null;
    }

    public final boolean allImagesUploaded() {
        // True when there is no list or it is empty. Otherwise every image must pass isUploaded,
        // which needs both the 31003 status and a non-empty uploadedUrl.
        if (images != null) {
            for (DraftImage img : images) {
                if (!img.isUploaded()) {
                    return false;
                }
            }
        }
        return true;
    }

    public final int getImageCount() {
        return images != null ? images.size() : 0;
    }

    public final String[] getImageUrls() {
        // Returns null rather than an empty array when there are no images. The array holds each
        // image's localPath, not its uploadedUrl, in list order.
        if (getImageCount() == 0) {
            return null;
        }
        String[] results = new String[getImageCount()];
        int index = 0;
        for (DraftImage image : images) {
            results[index] = image.localPath;
            index++;
        }
        return results;
    }

    /**
     * 回复内容中的图片
     */
    public static final class DraftImage {
        public String localPath;
        public String uploadedUrl;
        /**
         * Starts at 31001, the value isPending tests for, so a new image counts as pending until
         * setStatus changes it.
         */
        public int status = 31001;
        public int progress;
        boolean uploading;

        public DraftImage(String localPath) {
            this.localPath = localPath;
        }

        public final boolean isPending() {
            return status == 31001;
        }

        public final boolean isUploading() {
            return status == 31002;
        }

        public final boolean isUploaded() {
            return status == 31003
                    && !TextUtils.isEmpty(uploadedUrl);
        }

        public final boolean isFailed() {
            return status == 31004;
        }

        final void setStatus(Context context, int status) {
            this.status = status;
            // Entering 31002 resets progress to 0 and logs upload_start, while 31003 and 31004 log
            // upload_done and upload_exception. Any other value, 31001 included, is stored without
            // an event.
            if (status == 31002) {
                progress = 0;
                StatFactory.createMetricEvent().createPairEvent("upload_start", "picture").submit(context);
            } else if (status == 31003) {
                StatFactory.createMetricEvent().createPairEvent("upload_done", "picture").submit(context);
            } else if (status == 31004) {
                StatFactory.createMetricEvent().createPairEvent("upload_exception", "picture").submit(context);
            }
        }

    }

    /**
     * 输入链接的Dialog处理器
     */
    public static final class UrlDialogHandler implements MessageDialog.OnButtonClickListener, MessageDialog.OnContentInflatedListener {
        private EditText input;
        private ReplyComposer holder;

        public UrlDialogHandler(ReplyComposer holder) {
            this.holder = holder;
        }
        @Override
        public final void initView(View content) {
            // initView must run before onButtonClick, since this is where input is assigned. The
            // field's background is tinted with the skin's primary color.
            input = ((EditText) content.findViewById(R.id.edit_dialogContent));
            input.setHint("http://");
            int themeColor = SkinManager.getInstance(content.getContext()).getPrimaryColor();
            Drawable drawable = DrawableTintUtil.getTintedDrawable(content.getResources(), R.drawable.bg_edit_dialog, themeColor);
            input.setBackgroundDrawable(drawable);

            String originUrl = holder.reply.linkUrl;
            if (TextUtils.isEmpty(originUrl)) {
                input.setText("http://");
            } else {
                input.setText(originUrl);
            }
            KeyboardUtils.showSoftInput(input);
        }

        @Override
        public final boolean onButtonClick(MessageDialog dialog, View value) {
            String url = input.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(url)) {
                holder.setLinkUrl(null);
                return false;
            }

            boolean isSuccess = false;
            if (url.contains("http") && Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?").matcher(url).find()) {
                isSuccess = true;
            }
            // Only a rejected URL returns true, together with a toast. A valid or empty one goes
            // to holder.setLinkUrl and returns false.
            if (isSuccess) {
                holder.setLinkUrl(url);
                return false;
            } else {
                ToastUtils.show(dialog.getContext(), R.string.toast_commentReplyAddView_urlInvaild);
                return true;
            }
        }
    }
}
