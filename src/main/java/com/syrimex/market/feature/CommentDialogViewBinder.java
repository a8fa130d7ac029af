/*
 * Fills a comment dialog's content view from the parent of the comment it was given: avatar, name,
 * device, role badge, text, images and position label. MessageDialog calls initView once the
 * content layout is inflated. Every field is guarded against a missing parent, so the dialog then
 * shows the anonymous name, an empty body and a hidden badge and image grid.
 */
package com.syrimex.market.feature;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.model.Comment;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.TableImagesView;

public final class CommentDialogViewBinder implements MessageDialog.OnContentInflatedListener {
    /**
     * The comment passed in; only its parent is displayed by initView.
     */
    private Comment comment;
    private TextView nameView;
    private TextView positionView;
    private TextView roleView;
    private TextView deviceView;
    private TextView contentView;
    private TextView durationView;
    private SelroVanImageView avatarView;
    private TableImagesView imagesView;

    public CommentDialogViewBinder(Comment comment) {
        this.comment = comment;
    }

    @Override
    public void initView(View contentView) {
        this.nameView = (TextView) contentView.findViewById(R.id.text_commentDialog_userName);
        this.positionView = (TextView) contentView.findViewById(R.id.text_commentDialog_position);
        this.roleView = (TextView) contentView.findViewById(R.id.text_commentDialog_userRole);
        this.deviceView = (TextView) contentView.findViewById(R.id.text_commentDialog_deviceName);
        this.durationView = (TextView) contentView.findViewById(R.id.text_commentDialog_use_duration);
        this.contentView = (TextView) contentView.findViewById(R.id.text_commentDialog_content);
        this.avatarView = (SelroVanImageView) contentView.findViewById(R.id.image_commentDialog_userPortrait);
        this.imagesView = (TableImagesView) contentView.findViewById(R.id.layout_commentDialog_images);

        Context context = contentView.getContext();

        // The dialog shows the parent of the given comment, not the comment itself; with no
        // parent, each field below falls back to null, anonymous or hidden.
        Comment current = comment.parent;
        // With no parent the image view is asked to load a null URL; the numeric argument is
        // passed through as it stands.
        avatarView.loadImage(current != null ? current.accountAvatar() : null, 7704);
        // Both a null and an empty account name fall back to the localized anonymous string.
        if (!TextUtils.isEmpty(current != null ? current.accountName() : null)) {
            nameView.setText(current.accountName());
        } else {
            nameView.setText(context.getResources().getString(R.string.anonymous));
        }
        deviceView.setText(current != null ? current.deviceName() : null);
        // The badge needs both a title and a subtitle. The subtitle is parsed as a colour string
        // and tints the badge's existing GradientDrawable background, so the layout must give
        // roleView that drawable type.
        if (current != null && !StringUtils.isEmpty(current.accountTitle())
                && !StringUtils.isEmpty(current.accountSubtitle())) {
            roleView.setText(current.accountTitle());

            GradientDrawable drawable = (GradientDrawable) roleView.getBackground();
            drawable.setColor(Color.parseColor(current.accountSubtitle()));
            roleView.setVisibility(View.VISIBLE);
        } else {
            roleView.setText(null);
            roleView.setVisibility(View.GONE);
        }

        // nullToEmpty keeps trim() from running on a null body, so a missing parent or comment
        // text shows an empty string.
        String content =
                StringUtils.nullToEmpty(current != null ? current.commentContent : null).trim();
        this.contentView.setText(content);
        // Adds 10 dp of bottom padding under the text, converted to pixels for the current screen
        // density.
        this.contentView.setPadding(0, 0, 0, DensityUtil.dpToPx(context, 10));

        // The grid is shown only for a non-empty image list; otherwise its list is reset to null
        // and it is removed from layout with GONE.
        if (current != null && current.images != null && current.images.size() > 0) {
            imagesView.setImageList(current.images);
            imagesView.setVisibility(View.VISIBLE);
        } else {
            imagesView.setImageList(null);
            imagesView.setVisibility(View.GONE);
        }

        // The position label text is computed by the parent comment from the context.
        positionView.setText(current != null ? current.floorText(context) : null);
    }
}
