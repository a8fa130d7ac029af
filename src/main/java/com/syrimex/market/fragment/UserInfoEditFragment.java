/*
 * Shows the signed-in account's profile (avatar, nickname, gender, signature, background image,
 * phone and password entry) and lets the user change each field. Clicks go through onClick, which
 * either opens a MessageDialog driven by one of the two inner helper classes or starts another
 * activity with a request code. onActivityResult handles those codes: picker and camera results
 * are passed on to the crop screen, and crop results are uploaded. After each successful change
 * the stored account is updated through AccountManager and beginExternalProcess is called. The
 * imageUsage field is shared state: showImageChooser sets it and onActivityResult reads it later
 * to choose between avatar and background handling.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.AppDirs;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.BindPhoneActivity;
import com.syrimex.market.activity.FastAccountSetPasswordActivity;
import com.syrimex.market.activity.ImageCutActivity;
import com.syrimex.market.activity.ImagePickerActivity;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.activity.ModifyPasswordActivity;
import com.syrimex.market.activity.VerifyPhoneActivity;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.image.CompressConfig;
import com.syrimex.market.feature.loginscene.LoginSceneLoader;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.PageRecreateController;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ChangeNicknameRequest;
import com.syrimex.market.net.request.ChangeSexRequest;
import com.syrimex.market.net.request.ChangeSignatureRequest;
import com.syrimex.market.net.request.UploadUserAvatarImageRequest;
import com.syrimex.market.net.request.UploadUserBackgImageRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.net.response.BackgroundResponse;
import com.syrimex.market.net.response.PictureResponse;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.Base64Util;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.InputUtils;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.FontIconImageView;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

import java.io.File;

/**
 * Every clickable region registered in onViewStateRestored is handled by this fragment's own
 * onClick, so a new clickable row needs both a listener registration and a matching id branch in
 * onClick.
 */
@PageName(value = "AccountCenterEdit")
public class UserInfoEditFragment extends SelroVanFragment implements View.OnClickListener {

    /**
     * Tells the shared NicknameSignatureEditHelper which field its confirm button edits; both
     * fields use the same edit dialog layout.
     */
    enum ModifyType {
        NICK_NAME, SIGNATURE
    }

    /**
     * Decides both the crop request code (103 for avatar, 104 for background) and the compression
     * presets handed to the crop screen.
     */
    enum ImageUsage {
        AVATAR,
        BACKGROUND
    }

    private ScrollView scrollView;
    private SelroVanImageView portraitView;
    private TextView nickNameView;
    private TextView sexView;
    private FontIconImageView sexIcon;
    private TextView signatureView;
    private SelroVanImageView backgroundView;
    private LinearLayout phoneLayout;
    private TextView phoneView;
    private TextView noticeView;
    private View passwordLine;
    private LinearLayout passwordLayout;
    private TextView passwordView;

    /**
     * Set by showImageChooser just before the picker or camera is launched, and read in
     * onActivityResult for codes 101 and 102; it stays null until a chooser has been shown once.
     */
    private ImageUsage imageUsage;

    /**
     * Looks up every view and registers this fragment as their click listener; showData writes
     * into these fields, so this lookup must have run before it.
     */
    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {

        scrollView = (ScrollView) findChildView(R.id.scroll_userInfoEditFragment_root);

        portraitView = (SelroVanImageView) findChildView(R.id.image_userInfoEditFragment_portrait);
        nickNameView = (TextView) findChildView(R.id.text_userInfoEditFragment_nickName);
        sexView = (TextView) findChildView(R.id.text_userInfoEditFragment_sex);
        signatureView = (TextView) findChildView(R.id.text_userInfoEditFragment_signature);
        backgroundView = (SelroVanImageView) findChildView(R.id.image_userInfoEditFragment_background);
        phoneLayout = (LinearLayout) findChildView(R.id.layout_userInfoEditFragment_phone);
        phoneView = (TextView) findChildView(R.id.text_userInfoEditFragment_phone);
        passwordLayout = (LinearLayout) findChildView(R.id.layout_userInfoEditFragment_password);

        sexIcon = (FontIconImageView) findChildView(R.id.fontIcon_userInfoEditFragment_sex);

        noticeView = (TextView) findChildView(R.id.text_userInfoEditFragment_notice);
        passwordLine = findChildView(R.id.view_userInfoEditFragment_passwordLine);
        passwordView = (TextView) findChildView(R.id.text_userInfoEditFragment_password);

        // Each id registered here must have a matching branch in onClick, or taps on that row do
        // nothing.
        findChildView(R.id.layout_userInfoEditFragment_portrait).setOnClickListener(this);
        findChildView(R.id.layout_userInfoEditFragment_nickName).setOnClickListener(this);
        findChildView(R.id.layout_userInfoEditFragment_sex).setOnClickListener(this);
        findChildView(R.id.layout_userInfoEditFragment_signature).setOnClickListener(this);
        findChildView(R.id.layout_userInfoEditFragment_background).setOnClickListener(this);
        findChildView(R.id.text_userInfoEditFragment_logout).setOnClickListener(this);

        // The phone and password rows are kept as fields because showData switches their
        // visibility; they keep this listener whether shown or hidden.
        phoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);

    }

    @Override
    public final void showData() {

        // All values come from the locally stored AccountInfo; nothing is fetched from the network
        // here.
        final AccountInfo userInfo = getFeatureConfig();

        portraitView.loadImage(userInfo.avatarUrl, 7704);
        nickNameView.setText(userInfo.nickName);

        // Three gender states: male and female get their own text and icon, anything else shows
        // the hint text with the icon cleared and hidden.
        if (userInfo.isMale()) {
            sexView.setText(getResources().getText(R.string.render_male));
            sexIcon.setIcon(FontDrawable.Icon.MALE);
            sexIcon.setVisibility(View.VISIBLE);
        } else if (userInfo.isFemale()) {
            sexView.setText(getResources().getText(R.string.render_famale));
            sexIcon.setIcon(FontDrawable.Icon.FEMALE);
            sexIcon.setVisibility(View.VISIBLE);
        } else {
            sexView.setText(getResources().getText(R.string.render_hint));
            sexIcon.setImageDrawable(null);
            sexIcon.setVisibility(View.GONE);
        }

        // An empty or null signature shows an upload prompt string instead of blank text.
        if (!TextUtils.isEmpty(userInfo.signature)) {
            signatureView.setText(userInfo.signature);
        } else {
            signatureView.setText(getResources().getString(R.string.signature_upload));
        }

        if (!TextUtils.isEmpty(userInfo.backgroundUrl)) {
            backgroundView.loadImage(userInfo.backgroundUrl, 7708);
        } else {
            backgroundView.setImageResource(R.drawable.image_loading_square);
        }

        // The phone row is shown formatted when a phone exists, shown with a bind prompt for an
        // app account without a phone, and hidden otherwise, so a third-party account with no
        // phone sees no phone row at all.
        if (!StringUtils.isEmpty(userInfo.phone)) {
            phoneView.setText(StringUtils.formatPhone(userInfo.phone));
            phoneLayout.setVisibility(View.VISIBLE);
        } else if (userInfo.isAppAccount()) {
            phoneView.setText(R.string.text_userEdit_bind);
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneView.setText(null);
            phoneLayout.setVisibility(View.GONE);
        }

        // Third-party accounts hide the password row and show a notice whose format string
        // receives the login type name twice; the early return skips the password and notice reset
        // below.
        if (!userInfo.isAppAccount()) {

            passwordLine.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);

            String type;
            Context context = getActivity();

            // The login type is checked in a fixed order, and any account matching none of the
            // four named types falls back to the generic third-party string.
            if (userInfo.isQqAccount()) {
                type = context.getString(R.string.qq);
            } else if (userInfo.isWeixinAccount()) {
                type = context.getString(R.string.weChat);
            } else if (userInfo.isWeiboAccount()) {
                type = context.getString(R.string.weibo);
            } else if (userInfo.isFacebookAccount()) {
                type = context.getString(R.string.facebook);
            } else {
                type = context.getString(R.string.thirdParty);
            }

            noticeView.setText(getString(R.string.account_third_notice, type, type));
            noticeView.setVisibility(View.VISIBLE);
            return;

        }

        // The same isAccountPropertyOne test is used in onClick to choose between the set-password
        // and modify-password screens, so the label and the screen stay in agreement only while
        // both use it.
        if (userInfo.isAccountPropertyOne()) {
            passwordView.setText(R.string.fragment_account_center_set_password);
        } else {
            passwordView.setText(R.string.fragment_account_center_modify_password);
        }

        // Reset for app accounts so a notice filled by an earlier showData call for a different
        // account type does not stay visible.
        passwordLine.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        noticeView.setText(null);
        noticeView.setVisibility(View.GONE);

    }

    /**
     * Always reports the view as ready, and loadData below is empty, because showData only reads
     * the stored account.
     */
    @Override
    public final boolean isViewReady() {
        return true;
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_user_info_edit;
    }

    /**
     * Each branch first submits a stat event tagged with the feature id, then opens a dialog or
     * starts an activity; results of activities started for a result come back in
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.layout_userInfoEditFragment_portrait) {

            StatFactory.createEventWithString("image", getFeatureId()).submit(getActivity());
            showImageChooser(ImageUsage.AVATAR);

        } else if (id == R.id.layout_userInfoEditFragment_nickName) {

            StatFactory.createEventWithString("nickname", getFeatureId()).submit(getActivity());

            MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
            builder.title = getString(R.string.text_userEdit_modify_nickName);
            // The helper is passed both as content listener and confirm listener, so the EditText
            // it finds in initView is the same one it reads in onButtonClick.
            NicknameSignatureEditHelper helper = new NicknameSignatureEditHelper(getFeatureConfig().nickName,
                    getString(R.string.edit_hint_nickName), ModifyType.NICK_NAME);
            builder.setContentLayout(R.layout.dialog_app_china_content_edit, helper);
            builder.setConfirmButton(R.string.ok, helper);
            builder.setCancelButton(R.string.cancel);
            builder.show();

        } else if (id == R.id.layout_userInfoEditFragment_sex) {

            StatFactory.createEventWithString("sex", getFeatureId()).submit(getActivity());

            MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
            builder.title = getString(R.string.text_userEdit_modify_gender);
            SexPickerDialogHelper helper = new SexPickerDialogHelper();
            builder.setContentLayout(R.layout.dialog_content_sex, helper);
            builder.setConfirmButton(R.string.ok, helper);
            builder.setCancelButton(R.string.cancel);
            builder.show();

        } else if (id == R.id.layout_userInfoEditFragment_signature) {

            StatFactory.createEventWithString("signature", getFeatureId()).submit(getActivity());

            MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
            builder.title = getString(R.string.text_userEdit_modify_signature);
            NicknameSignatureEditHelper helper = new NicknameSignatureEditHelper(getFeatureConfig().signature,
                    getString(R.string.text_userEdit_only_pre20), ModifyType.SIGNATURE);
            builder.setContentLayout(R.layout.dialog_app_china_content_edit, helper);
            builder.setConfirmButton(R.string.ok, helper);
            builder.setCancelButton(R.string.cancel);
            builder.show();

        } else if (id == R.id.layout_userInfoEditFragment_background) {

            StatFactory.createEventWithString("background", getFeatureId()).submit(getActivity());
            showImageChooser(ImageUsage.BACKGROUND);

        } else if (id == R.id.text_userInfoEditFragment_logout) {

            // Logout order: log out, read the saved skin preferences, clear the login scene cache,
            // restore the skin if one was saved, then start MainActivity.
            StatFactory.createEventWithString("logOut", getFeatureId()).submit(getActivity());

            AccountManager.logout(getActivity());

            FragmentActivity activity = getActivity();
            String lastSkin = PrefsHelper.getString2(activity, null, "LastSkin", null);
            // The colour defaults to 0 and is applied only when the saved skin name equals
            // USER_CUSTOM, compared ignoring case.
            int lastSkinColor = PrefsHelper.getInt2(activity, null, "LastSkinColor", 0);

            LoginSceneLoader.clearSceneCache(activity);

            // 恢复上次使用的皮肤
            if (!TextUtils.isEmpty(lastSkin)) {
                // valueOf needs the stored name to match an enum constant exactly; a name that
                // matches none throws IllegalArgumentException.
                Skin skin = Skin.valueOf(lastSkin);
                SkinManager.setSkin(activity, skin);
                if (Skin.USER_CUSTOM.name().equalsIgnoreCase(lastSkin)) {
                    SkinManager.setSkinColor(activity, lastSkinColor);
                }
                // Sent only when a skin was restored, so pages already on screen are told to
                // recreate with it.
                PageRecreateController.sendRecreateBroadcast(activity);
            }

            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);

        } else if (id == R.id.layout_userInfoEditFragment_phone) {

            // An empty phone opens the bind screen with code 106; otherwise the verify screen
            // opens with code 107; onActivityResult reads a "phone" extra for both codes.
            if (StringUtils.isEmpty(getFeatureConfig().phone)) {

                ((LogEvent) StatFactory.createEventWithString("bindPhone", getFeatureConfig().userName))
                        .lookup("bind_phone_num_click").send(getActivity());

                // 绑定手机号码
                startActivityForResult(BindPhoneActivity.createIntent(getActivity(), false), 106);

            } else {

                ((LogEvent) StatFactory.createEventWithString("reBindPhone",
                        getFeatureId())).lookup("rebind_phone_num_click").send(getActivity());

                // 修改手机号码
                Intent intent = new Intent(getActivity(), VerifyPhoneActivity.class);
                startActivityForResult(intent, 107);

            }

        } else if (id == R.id.layout_userInfoEditFragment_password) {

            // Accounts passing isAccountPropertyOne get the set-password screen with code 105,
            // whose OK result calls beginExternalProcess; others open the modify-password screen
            // without waiting for a result.
            if (getFeatureConfig().isAccountPropertyOne()) {

                StatFactory.createEventWithString("setPassword", getFeatureId()).submit(getActivity());

                startActivityForResult(FastAccountSetPasswordActivity.createIntent(getActivity()), 105);

            } else {

                StatFactory.createEventWithString("password", getFeatureId()).submit(getActivity());

                Intent intent = ModifyPasswordActivity.createIntent(getActivity());
                startActivity(intent);

            }

        }

    }

    /**
     * Stores the requested usage, titles the dialog for avatar or background, and offers two
     * items: album (request 101) or camera (request 102).
     */
    private void showImageChooser(ImageUsage imageUsage) {

        this.imageUsage = imageUsage;

        String title;

        if (imageUsage == ImageUsage.BACKGROUND) {
            title = getString(R.string.title_account_center_choose_background);
        } else {
            title = getString(R.string.title_userEdit_choose_header);
        }

        String[] items = new String[]{
                getString(R.string.arr_account_center_from_album),
                getString(R.string.arr_account_center_now_shoot)
        };

        MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
        builder.title = title;
        builder.setItems(items, new MessageDialog.OnItemSelectListener() {
            @Override
            public final boolean onItemSelected(int position) {

                // Position 0 is the album item and position 1 the camera item, matching the order
                // of the items array above.
                if (position == 0) {

                    Intent intent = ImagePickerActivity.newIntent(getActivity());
                    startActivityForResult(intent, 101);

                } else if (position == 1) {

                    // The photo file is deleted before capture, so the exists check for code 102
                    // only passes once the camera has written a new file to this path.
                    File file = AppDirs.getTakePhotoFile(getActivity());
                    file.delete();
                    try {
                        // If starting the capture intent throws, for example when no app can
                        // handle it, a toast is shown instead of leaving the dialog with no
                        // effect.
                        startActivityForResult(MediaScanner.createCaptureIntent(file), 102);
                    } catch (Exception e) {
                        ToastUtils.showToast(getActivity(), R.string.tips_startcapture_nothave);
                    }

                }

                return true;

            }
        });
        builder.setCancelButton(R.string.cancel);
        builder.show();

    }

    /**
     * Any result other than RESULT_OK is ignored. Picker (101) and camera (102) results go to the
     * crop screen with 103 or 104, crop results are uploaded, 106 and 107 update the phone text,
     * and 105 calls beginExternalProcess.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case 101: {

                String imagePath = data.getStringExtra("RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH");

                // Example: an avatar picked from the album goes to crop with code 103, a medium
                // main preset and a small vice preset; a background goes with code 104, a large
                // main preset and no vice image.
                int lastRequestCode = imageUsage == ImageUsage.AVATAR ? 103 : 104;
                CompressConfig mainConfig = imageUsage == ImageUsage.AVATAR ?
                        CompressConfig.createMedium() : CompressConfig.createLarge();
                CompressConfig viceConfig = imageUsage == ImageUsage.AVATAR ?
                        CompressConfig.createSmall() : null;

                startActivityForResult(ImageCutActivity.newIntent(getActivity(), imagePath, mainConfig, viceConfig),
                        lastRequestCode);

                break;
            }

            case 102: {

                // The camera wrote to the same fixed file that showImageChooser used, so it is
                // looked up again here rather than read from the result intent.
                File file = AppDirs.getTakePhotoFile(getActivity());
                if (!file.exists()) {
                    return;
                }

                int lastRequestCode = imageUsage == ImageUsage.AVATAR ? 103 : 104;
                CompressConfig mainConfig = imageUsage == ImageUsage.AVATAR ?
                        CompressConfig.createMedium() : CompressConfig.createLarge();
                CompressConfig viceConfig = imageUsage == ImageUsage.AVATAR ?
                        CompressConfig.createSmall() : null;

                startActivityForResult(ImageCutActivity.newIntent(getActivity(), file.getPath(), mainConfig, viceConfig),
                        lastRequestCode);

                break;
            }

            // The avatar upload needs both the main and vice images; a missing path, a missing
            // file or empty bytes for either aborts silently with no message.
            case 103: {

                String mainImagePath = data.getStringExtra("RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH");
                String viceImagePath = data.getStringExtra("RETURN_OPTIONAL_STRING_VICE_IMAGE_PATH");
                if (TextUtils.isEmpty(mainImagePath) || TextUtils.isEmpty(viceImagePath)) {
                    return;
                }

                File mainFile = new File(mainImagePath);
                File viceFile = new File(viceImagePath);
                if (!mainFile.exists() || !viceFile.exists()) {
                    return;
                }

                byte[] mainBytes = FileUtil.readFileBytes(mainFile);
                byte[] viceBytes = FileUtil.readFileBytes(viceFile);
                if (mainBytes == null || mainBytes.length <= 0 || viceBytes == null || viceBytes.length <= 0) {
                    return;
                }

                // The vice image becomes the reduced Base64 string and the main image the
                // original; they are passed to the request in that order.
                final String reduced = Base64Util.encode(viceBytes);
                final String original = Base64Util.encode(mainBytes);
                if (TextUtils.isEmpty(original) || TextUtils.isEmpty(reduced)) {
                    return;
                }

                // The progress dialog is dismissed in both onSuccess and onError, so every
                // completed request closes it.
                final ProgressDialog progressDialog = showMessageDialog(getString(R.string.tips_uploading_back_image));

                new UploadUserAvatarImageRequest(getActivity(), getFeatureToken(), reduced, original, new ResponseListener<PictureResponse>() {

                    @Override
                    public final void onSuccess(PictureResponse response) {

                        progressDialog.dismiss();

                        if (response == null || !response.isSuccess()) {
                            ToastUtils.showToast(getActivity(), R.string.account_network_error);
                            return;
                        }

                        ToastUtils.showToast(getActivity(), R.string.tips_uploadimage_success);
                        // Stores both the small and the full picture paths from the response, then
                        // calls beginExternalProcess.
                        AccountManager.updateAvatarUrls(getActivity(), response.smallPicturePath, response.picturePath);

                        beginExternalProcess();

                    }

                    @Override
                    public final void onError(RequestError error) {
                        progressDialog.dismiss();
                        error.showMessage(getActivity());
                    }

                }).commitFor(this);

                break;
            }

            // The background upload uses only the main image and sends its raw bytes, not a Base64
            // string.
            case 104: {

                String mainImagePath = data.getStringExtra("RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH");
                if (TextUtils.isEmpty(mainImagePath)) {
                    return;
                }

                File mainFile = new File(mainImagePath);
                if (!mainFile.exists()) {
                    return;
                }

                byte[] mainBytes = FileUtil.readFileBytes(mainFile);
                if (mainBytes == null || mainBytes.length <= 0) {
                    return;
                }

                final ProgressDialog progressDialog = showMessageDialog(getString(R.string.tips_uploading_back_image));

                new UploadUserBackgImageRequest(getActivity(), getFeatureToken(), mainBytes, new ResponseListener<BackgroundResponse>() {

                    @Override
                    public final void onSuccess(BackgroundResponse response) {

                        progressDialog.dismiss();

                        // Success here is judged by a non-empty background URL in the response,
                        // not by a success flag; a null response is treated the same as an empty
                        // URL.
                        String image = response != null ? response.background : null;
                        if (TextUtils.isEmpty(image)) {

                            ToastUtils.showToast(getActivity(), R.string.account_network_error);

                        } else {

                            ToastUtils.showToast(getActivity(), R.string.tips_upload_back_image_success);
                            AccountManager.updateBackUrl(getActivity(), image);

                            beginExternalProcess();

                        }

                    }

                    @Override
                    public final void onError(RequestError error) {
                        progressDialog.dismiss();
                        error.showMessage(getActivity());
                    }

                }).commitFor(this);

                break;
            }

            // Only the visible phone text is updated, formatted the same way as in showData; the
            // stored account is not changed in this branch.
            case 106: {

                // 绑定成功
                String phone = data.getStringExtra("phone");
                phoneView.setText(StringUtils.formatPhone(phone));

                break;
            }
            case 107: {

                // 更改手机号码成功
                String phone = data.getStringExtra("phone");
                phoneView.setText(StringUtils.formatPhone(phone));

                break;
            }

            // Reached after the set-password screen returns OK.
            case 105: {
                beginExternalProcess();
                break;
            }

        }

    }

    /**
     * Scrolls the root ScrollView found in onViewStateRestored.
     */
    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollViewToTop(scrollView);
    }

    /**
     * Fills the shared edit dialog and handles its confirm button; modifyType decides whether the
     * nickname or the signature request is sent.
     */
    final class NicknameSignatureEditHelper implements MessageDialog.OnContentInflatedListener, MessageDialog.OnButtonClickListener {

        private String initialText;
        private String editHint;

        private EditText editText;
        private ModifyType modifyType;
        private TextView editHintView;

        NicknameSignatureEditHelper(String initialText, String editHint, ModifyType modifyType) {
            this.initialText = initialText;
            this.editHint = editHint;
            this.modifyType = modifyType;
        }

        /**
         * Prefills the stored text with the cursor at its end, so initialText must not be null;
         * the hint line is shown only when a hint was given.
         */
        @Override
        public final void initView(View contentLayout) {
            editText = (EditText) contentLayout.findViewById(R.id.edit_dialogContent);
            editHintView = (TextView) contentLayout.findViewById(R.id.text_dialogContent_editHint);
            editText.setText(initialText);
            editText.setSelection(initialText.length());
            if (editHint != null) {
                editHintView.setText(editHint);
                editHintView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns true when nickname validation fails and false once a request has been sent; the
         * signature branch has no check that returns true.
         */
        @Override
        public final boolean onButtonClick(MessageDialog messageDialog, View clickedButton) {

            if (modifyType == ModifyType.NICK_NAME) {

                String newNickName;

                final EditText nickNameEt = editText;
                Context context = nickNameEt.getContext();
                // The nickname is trimmed before checks. Example: with a maximum of 10, "
                // abcdefghijk " trims to 11 characters, so it is rejected with a toast and the
                // field is focused again.
                String nickName = nickNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.showToast(nickNameEt.getContext(), R.string.edit_hint_nick_name);
                    InputUtils.focusInput(nickNameEt);
                    nickName = null;
                } else {
                    int maxLength = context.getResources().getInteger(R.integer.nick_name_max_length);
                    if (nickName.length() > maxLength) {
                        ToastUtils.showToast(nickNameEt.getContext(),
                                context.getString(R.string.input_check_max_length, maxLength));
                        InputUtils.focusInput(nickNameEt);
                        nickName = null;
                    }
                }
                newNickName = nickName;

                if (newNickName == null) {
                    return true;
                }

                // The hint line is reused to show a sending message while the request runs.
                editHintView.setText(R.string.sending);
                final ProgressDialog progressDialog = showMessageDialog(getString(R.string.message_appSetDetail_progress_modify));

                new ChangeNicknameRequest(getActivity(), getFeatureToken(), newNickName, new ResponseListener<AccountLoginParser>() {

                    @Override
                    public final void onSuccess(AccountLoginParser response) {

                        progressDialog.dismiss();

                        if (response != null && response.isSuccess()) {
                            // The stored nickname is taken from the account data in the response,
                            // not from the text that was sent.
                            AccountManager.updateNickName(getActivity(), ((AccountInfo) response.data).nickName);
                            beginExternalProcess();
                        } else {
                            String message;
                            if (response != null) {
                                message = response.message;
                            } else {
                                message = getString(R.string.toast_appSetInfoEdit_failure);
                            }
                            ToastUtils.showToast(getActivity(), message);
                        }

                    }

                    @Override
                    public final void onError(RequestError error) {
                        progressDialog.dismiss();
                        error.showMessage(getActivity());
                    }

                }).commitFor(UserInfoEditFragment.this);

                // The confirm button is made unclickable after the request is committed, so a
                // second tap cannot send it again.
                clickedButton.setClickable(false);

                StatFactory.createEventWithString("nicknameConfirm", getFeatureId()).submit(getActivity());

            } else if (modifyType == ModifyType.SIGNATURE) {

                // The signature is trimmed but not checked for emptiness, so an empty signature is
                // sent as is.
                String signature = editText.getText().toString().trim();

                editHintView.setText(R.string.sending);

                // 签名最多保留前 20 个字
                final String signatureCopy;
                // Keeps the first 20 chars: a 25-character signature is sent as its first 20;
                // substring counts UTF-16 units, not visible characters.
                if (signature.length() > 20) {
                    signatureCopy = signature.substring(0, 20);
                } else {
                    signatureCopy = signature;
                }

                final ProgressDialog progressDialog = showMessageDialog(getString(R.string.message_appSetDetail_progress_modify));

                new ChangeSignatureRequest(getActivity(), getFeatureToken(), signatureCopy, new ResponseListener<AccountLoginParser>() {

                    @Override
                    public final void onSuccess(AccountLoginParser response) {

                        progressDialog.dismiss();

                        if (response != null && response.isSuccess()) {
                            // The stored signature comes from the response data, so a server
                            // change to the text is kept.
                            AccountManager.updateSignature(getActivity(), ((AccountInfo) response.data).signature);
                            beginExternalProcess();
                        } else {
                            String message;
                            if (response != null) {
                                message = response.message;
                            } else {
                                message = getString(R.string.toast_appSetInfoEdit_failure);
                            }
                            ToastUtils.showToast(getActivity(), message);
                        }

                    }

                    @Override
                    public final void onError(RequestError error) {
                        progressDialog.dismiss();
                        error.showMessage(getActivity());
                    }

                }).commitFor(UserInfoEditFragment.this);

                clickedButton.setClickable(false);

                StatFactory.createEventWithString("signatureConfirm", getFeatureId()).submit(getActivity());

            }

            return false;
        }
    }

    /**
     * Fills the gender dialog with two radio buttons and, on confirm, sends the selected gender
     * code.
     */
    final class SexPickerDialogHelper implements MessageDialog.OnContentInflatedListener, MessageDialog.OnButtonClickListener {

        private RadioButton manButton;
        private RadioButton womanButton;
        private TextView sexHintView;

        @Override
        public final void initView(View contentLayout) {

            manButton = (RadioButton) contentLayout.findViewById(R.id.radio_dialogContent_man);
            womanButton = (RadioButton) contentLayout.findViewById(R.id.radio_dialogContent_woman);
            sexHintView = (TextView) contentLayout.findViewById(R.id.text_dialogContent_sexHint);

            // Each radio button's indicator is a state list of the same font icon at size 12: the
            // checked state keeps the icon's own colour and the default state is grey.
            TextDrawable manChecked = new FontDrawable(manButton.getContext(), FontDrawable.Icon.SELECTED);
            manChecked.setTextSize(12.0F);
            TextDrawable manDefault = new FontDrawable(manButton.getContext(), FontDrawable.Icon.SELECTED)
                    .setTextColor(manButton.getContext().getResources().getColor(R.color.selrovan_gray));
            manDefault.setTextSize(12.0F);
            manButton.setButtonDrawable(new StateListBuilder().addChecked(manChecked).addDefault(manDefault).build());

            TextDrawable womanChecked = new FontDrawable(womanButton.getContext(), FontDrawable.Icon.SELECTED);
            womanChecked.setTextSize(12.0F);
            TextDrawable womanDefault = new FontDrawable(womanButton.getContext(), FontDrawable.Icon.SELECTED)
                    .setTextColor(manButton.getContext().getResources().getColor(R.color.selrovan_gray));
            womanDefault.setTextSize(12.0F);
            womanButton.setButtonDrawable(new StateListBuilder().addChecked(womanChecked).addDefault(womanDefault).build());

            // Preselects the current gender; an unknown gender leaves both buttons unchecked.
            if (getFeatureConfig().isMale()) {
                manButton.setChecked(true);
            } else if (getFeatureConfig().isFemale()) {
                womanButton.setChecked(true);
            }

        }

        @Override
        public final boolean onButtonClick(MessageDialog messageDialog, View clickedButton) {

            StatFactory.createEventWithString("sexConfirm", getFeatureId()).submit(getActivity());

            // Disabled before the request is built so the confirm button cannot send a second
            // request.
            clickedButton.setClickable(false);

            // With neither button checked, the unknown gender code is sent.
            int sexCode;
            if (manButton.isChecked()) {
                sexCode = AccountInfo.genderCode(true);
            } else if (womanButton.isChecked()) {
                sexCode = AccountInfo.genderCode(false);

            } else {
                sexCode = AccountInfo.unknownGender();
            }

            sexHintView.setText(R.string.sending);

            final int code = sexCode;
            final ProgressDialog progressDialog = showMessageDialog(getString(R.string.message_appSetDetail_progress_modify));

            new ChangeSexRequest(getActivity(), getFeatureToken(), code, new ResponseListener<AccountLoginParser>() {

                @Override
                public final void onSuccess(AccountLoginParser response) {

                    progressDialog.dismiss();

                    if (response != null && response.isSuccess()) {
                        // Stores the code that was sent rather than a value from the response,
                        // then calls beginExternalProcess.
                        AccountManager.updateGender(getActivity(), code);
                        beginExternalProcess();
                    } else {
                        ToastUtils.showToast(getActivity(), response == null ? getString(R.string.toast_appSetInfoEdit_failure) : response.message);
                    }

                }

                @Override
                public final void onError(RequestError error) {
                    progressDialog.dismiss();
                    error.showMessage(getActivity());
                }

            }).commitFor(UserInfoEditFragment.this);

            return false;
        }
    }
}
