/*
 * Shows a profile screen for one contact or member and acts as the passive view of a presenter.
 * The launching intent supplies the contact id and an optional secure flag. onCreate binds every
 * view, then builds the presenter and has it start and render. After that the presenter fills
 * text, shows or hides sections and adds rows through the set, show, hide and add methods. Taps
 * from onClick and from the options popup go back to presenter methods or start other screens.
 * Dynamic rows are inflated into small holder objects and inserted at the top of their containers.
 * The options popup and progress dialog live in nullable fields and are torn down in onPause and
 * onDestroy.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.member_profile;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.contacts.model2.ContactKind.AddressKind;
import app.contacts.model2.ContactKind.EmailKind;
import app.contacts.model2.ContactKind.PhoneKind;
import app.contacts.model2.MobileNumber;
import app.log.Logger;
import app.contacts.model3.PresenceStatus;
import app.error.codes.ServerErrorCode;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChangeAvatarDialog;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.R;

/**
 * A profile of current or non-SecureLine member
 */
public class MemberProfileActivity extends BaseAnimatedActivity implements MemberProfileContract.MemberProfileView, CTChangeAvatarDialog.AvatarChangeListener {

    /**
     * Intent extra key for the contact id; getContactId reads it as a long and falls back to -1
     * when it is absent.
     */
    public static final String idExtraKey = "ID_EXTRA";
    /**
     * Intent extra key for the secure flag; getIsSecureExtra checks whether the extra is present
     * at all, not just its value.
     */
    public static final String isSecureExtraKey = "IS_SECURE_EXTRA";
    /**
     * Assigned in onCreate; click handlers and onAvatarChanged dereference it without a null
     * check, so they rely on onCreate having run.
     */
    MemberProfileContract.ProfileState presenter;
    /**
     * Tag for the debug messages logged when a row cannot be inflated.
     */
    private final String logTag = MemberProfileActivity.class.getSimpleName();

    //UI
    private ImageView profileAvatar;
    private ImageView favoriteButton;
    private ImageView optionsButton;
    private ImageView closeButton;
    private ImageView changeAvatarButton;
    private ImageView presenceIcon;
    private SecureTextView nameText;

    private SecureTextView titleText;

    private SecureTextView emailText;
    private SecureTextView companyText;
    private View bottomSpaceBar;
    //status
    private View statusHeader;
    private SecureTextView statusValue;
    //profile details
    private View profileDetailsHeader;
    private View profileDetailsContent;
    private View phoneContainer;
    private View emailContainer;
    //actions
    private SecureTextView actionsHeader;
    private View actionsContainer;
    private View messageActionButton;
    private View callActionButton;
    private View videoCallActionButton;
    //media
    private View mediaHeader;
    private View mediaContainer;
    private View viewMediaButton;
    private SecureTextView attachedFilesCount;
    //history
    private View callHistoryHeader;
    private View callHistoryContainer;
    private SecureTextView callHistoryTime;
    private SecureTextView callHistoryDay;
    private View messageHistoryHeader;
    private View messageHistoryContainer;
    private SecureTextView messageHistoryTime;
    private SecureTextView messageHistoryDay;
    //mbn
    private View mbnListContainer;
    private View mbnListArrow;
    private SecureTextView mbnVoiceTitle;
    private ViewGroup mbnVoiceContainer;
    private SecureTextView mbnMessageTitle;
    private ViewGroup mbnMessageContainer;
    //call via sim
    private View callViaSimContainer;
    private SecureTextView callViaSimText;
    //location
    private View locationTitle;
    private SecureTextView locationText;
    //time zone
    private View timeZoneTitle;
    private View timeZoneValueContainer;
    private View timeZoneArrow;
    private SecureTextView timeZoneOffsetText;
    private SecureTextView timeZoneCurrentText;
    //metadata
    private ViewGroup phoneList;
    private ViewGroup internetList;
    private ViewGroup addressList;

    /**
     * Options menu now on screen, or null when none is shown; its own dismiss listener and onPause
     * both reset it.
     */
    @Nullable
    private PopupWindow optionsPopup;
    /**
     * Blocking progress dialog now on screen, or null; showProgressDialog replaces it and
     * dismissProgressDialog always resets it to null.
     */
    @Nullable
    private ProgressDialog progressDialog;

    /**
     * Yields -1 when the launching intent carries no ID_EXTRA, and that value is passed on to the
     * presenter unchanged.
     */
    private long getContactId(){
        return getIntent().getLongExtra(idExtraKey, -1L);
    }

    /**
     * Three-state result: null when the extra was not supplied, otherwise the stored boolean. The
     * false default of getBooleanExtra is never used because hasExtra is checked first, so
     * "unspecified" stays distinct from false.
     */
    @Nullable
    private Boolean getIsSecureExtra(){
        return getIntent().hasExtra(isSecureExtraKey) ? getIntent().getBooleanExtra(isSecureExtraKey, false) : null;
    }

    @Override
    public void onResponse(String theEventKey, Object theEventData, Object theRequestData) throws Exception {

    }

    /**
     * Called back by the change-avatar dialog through AvatarChangeListener and simply forwarded to
     * the presenter.
     */
    @Override
    public void onAvatarChanged() {
        presenter.onAvatarChanged();
    }

    /**
     * Only the fixed buttons are wired here. The avatar, time zone row, number list row and
     * call-via-sim row get this listener later from presenter-driven methods, so whether they
     * react depends on which of those methods the presenter calls.
     */
    private void setClickListeners() {
        favoriteButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        callActionButton.setOnClickListener(this);
        messageActionButton.setOnClickListener(this);
        viewMediaButton.setOnClickListener(this);
    }

    /**
     * The variant depends on presenter.isSecure(). The member variant takes no id, while the
     * contact variant is given the presenter's id. CommonUtils.showDialogSafely then shows it
     * under the dialog's TAG.
     */
    private void showChangeAvatarDialog(){
        CTChangeAvatarDialog dialog = presenter.isSecure()
                ? CTChangeAvatarDialog.newMemberInstance()
                : CTChangeAvatarDialog.newContactInstance(presenter.getId());
        CommonUtils.showDialogSafely(this, CTChangeAvatarDialog.TAG, dialog);
    }

    /**
     * Opens the shared files screen for this id and secure flag. It slides in vertically, and this
     * screen gets no exit animation (0).
     */
    private void openMediaGallery(){
        startActivity(ScreenIntents.sharedFilesForUserIntent(this, presenter.getId(), presenter.isSecure()));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void openAutoReplySettings(){
        startActivity(ScreenIntents.automaticRepliesIntent(this));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void openPersonalSignature() {
        startActivity(ScreenIntents.personalSignatureIntent(this));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Returns without doing anything when presenter.canCommunicate() is false, even if the row was
     * made tappable by setCallViaSimState.
     */
    private void openWorkspaceIfAllowed(){
        if(!presenter.canCommunicate()){
            return;
        }

        startActivity(ScreenIntents.callViaSimMbnIntent(this));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void openMbnList(){
        startActivity(ScreenIntents.changePrimaryMbnIntent(this));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * A new popup is built on every tap. Dismissing an already showing popup first fires its
     * listener, which sets the field to null before the new instance is assigned.
     */
    private void showOptionsMenu(View view){
        View contentView = getLayoutInflater().inflate(R.layout.my_profile_popup_menu, null);
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
        optionsPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable combined with setOutsideTouchable(true) lets a touch
        // outside the popup dismiss it.
        optionsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionsPopup.setOutsideTouchable(true);
        // The listener resets the field rather than a local copy, so after any dismissal the
        // isShowing checks see null instead of a closed popup.
        optionsPopup.setOnDismissListener(() -> optionsPopup = null);

        // Each menu item runs its action and then dismisses the popup, which in turn resets
        // optionsPopup through the dismiss listener.
        contentView.findViewById(R.id.sync_profile).setOnClickListener(view1 -> {
            presenter.syncProfile();
            optionsPopup.dismiss();
        });

        contentView.findViewById(R.id.change_avatar).setOnClickListener(view12 -> {
            showChangeAvatarDialog();
            optionsPopup.dismiss();
        });

        contentView.findViewById(R.id.auto_reply).setOnClickListener(view13 -> {
            openAutoReplySettings();
            optionsPopup.dismiss();
        });
        contentView.findViewById(R.id.personal_signature).setOnClickListener(view14 -> {
            openPersonalSignature();
            optionsPopup.dismiss();
        });

        // Anchors the popup just below the options button that was tapped.
        optionsPopup.showAsDropDown(view);
    }

    /**
     * Shared handler for every view that registered this activity; it dispatches on the view id,
     * and ids with no matching case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.favoriteBtn:
                presenter.toggleFavorite();
                break;
            case R.id.optionsBtn:
                showOptionsMenu(view);
                break;
            case R.id.closeBtn:
                closeWithAnimation();
                break;
            case R.id.messageActionBtn:
                presenter.refreshConnectionState();
                break;
            case R.id.callActionBtn:
                presenter.onPrimaryAction();
                break;
            case R.id.viewMediaButton:
                openMediaGallery();
                break;
            // The avatar image and the pencil button lead to the same dialog; both receive this
            // listener only from setAvatarEditable.
            case R.id.changeAvatarButton:
            case R.id.profileAvatar:
                showChangeAvatarDialog();
                break;
            // This container has a listener only after setCallViaSimState was called with canOpen
            // true.
            case R.id.callViaSimContainer:
                openWorkspaceIfAllowed();
                break;
            case R.id.mbnListContainer:
                openMbnList();
                break;
            // addMbnVoiceItem stores the raw number as the call icon's tag. The instanceof test
            // skips icons with a missing or non-String tag, for example a null tag.
            case R.id.mbn_call_icon:
                if(view.getTag() instanceof String){
                    presenter.updateName((String)view.getTag());
                }
                break;
        }
    }

    /**
     * Any previous dialog is dismissed first, so at most one is ever shown. The dialog is not
     * cancelable, so the back key cannot close it; only dismissProgressDialog or onDestroy removes
     * it.
     */
    private void showProgressDialog(@StringRes int messageId) {
        dismissProgressDialog();
        if (isFinishing()) return; // уходит с экрана
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(messageId));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The order matters: layout first, then bindViews, listeners and presenter. start and
     * renderView are expected to call view methods that use the bound fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profile);
        bindViews();
        setClickListeners();
        // Receives null for the secure flag when the extra is absent and -1 for a missing id.
        presenter = new MemberProfilePresenter2(this, getIsSecureExtra(), getContactId());
        presenter.start();
        presenter.renderView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeWithAnimation();
    }

    @Override
    public void setName(@NonNull String name) {
        nameText.setText(name);
    }

    @Override
    public void setCompany(@NonNull String company) {
        companyText.setText(company);
    }

    @Override
    public void setEmail(@NonNull String email) {
        emailText.setText(email);
    }

    @Override
    public void setBottomBarBlue(){
        bottomSpaceBar.setBackground(ContextCompat.getDrawable(this, R.drawable.ct_blue_round0));
    }

    @Override
    public void setBottomBarGreen(){
        bottomSpaceBar.setBackground(ContextCompat.getDrawable(this, R.drawable.ct_green_round0));
    }

    @Override
    public void setStandardTitle() {
        actionsHeader.setText(R.string.profStandardTitle);
    }

    @Override
    public void setSecureTitle() {
        actionsHeader.setText(R.string.profSecureTitle);
    }

    /**
     * Only the pencil button's visibility follows editable. Both the button and the avatar image
     * get this listener in either case, so the avatar image stays tappable even when editable is
     * false.
     */
    @Override
    public void setAvatarEditable(boolean editable) {
        changeAvatarButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        changeAvatarButton.setOnClickListener(this);
        profileAvatar.setOnClickListener(this);
    }

    /**
     * Full reverse of setAvatarEditable: hides the button, removes both listeners and marks the
     * avatar image as not clickable.
     */
    @Override
    public void hideAvatarChange() {
        changeAvatarButton.setVisibility(View.GONE);
        changeAvatarButton.setOnClickListener(null);
        profileAvatar.setOnClickListener(null);
        profileAvatar.setClickable(false);
    }

    /**
     * Makes the time zone value row tappable and shows its arrow; hideTimeZoneArrow undoes both
     * steps, while hideTimeZone hides the whole section.
     */
    @Override
    public void showTimeZone() {
        timeZoneValueContainer.setOnClickListener(this);
        timeZoneArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTimeZoneArrow() {
        timeZoneValueContainer.setOnClickListener(null);
        timeZoneArrow.setVisibility(View.GONE);
    }

    @Override
    public void hideTimeZone() {
        timeZoneTitle.setVisibility(View.GONE);
        timeZoneValueContainer.setVisibility(View.GONE);
    }

    /**
     * Builds the hour text, a space, then the profGmtOffset string filled with the UTC argument,
     * all in parentheses after the hour.
     */
    @Override
    public void setTimeZoneOffset(@NonNull String hour, @NonNull String UTC) {
        timeZoneOffsetText.setText(hour+" ("+ getString(R.string.profGmtOffset, UTC) +")");
    }

    @Override
    public void showUnknownLocation() {
        locationText.setText(R.string.unknownLocation);
    }

    /**
     * The numeric region id is turned into a country name by AvatarLoader.getCountryName.
     */
    @Override
    public void setLocationText(int geoRegion) {
        locationText.setText(AvatarLoader.getCountryName(geoRegion));
    }

    @Override
    public void hideLocation(){
        locationTitle.setVisibility(View.GONE);
        locationText.setVisibility(View.GONE);
    }

    @Override
    public void setFavoriteState(boolean isFavorite) {
        // True picks the selected yellow icon; false restores the plain icon.
        favoriteButton.setImageDrawable(ContextCompat.getDrawable(this, isFavorite ? R.drawable.profile_favorite_icon_yellow_selected : R.drawable.profile_favorite_icon));
    }

    @Override
    public void setPresenceStatus(@NonNull PresenceStatus status) {
        presenceIcon.setImageResource(status.getIconRes());
    }

    @Override
    public void hidePresence() {
        presenceIcon.setVisibility(View.GONE);
    }

    @Override
    public void hideEmail(){
        emailText.setVisibility(View.GONE);
    }

    @Override
    public void hideEmailContainer(){
        emailContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideCompany() {
        companyText.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(@NonNull String title) {
        titleText.setText(title);
    }

    @Override
    public void hideTitle(){
        titleText.setVisibility(View.GONE);
    }

    /**
     * The phone is formatted by TextFormatUtils. A non-null type appends " - " and its short
     * label, so Mobile gives "<formatted> - <short label>". A null type gives just the formatted
     * number.
     */
    @Override
    public void setTitleWithStatus(@NonNull String phone, @Nullable PhoneKind primaryPhoneType) {
        String primaryTypeText = primaryPhoneType != null
                ? " - "+getString(primaryPhoneType.getShortLabelRes())
                : "";
        titleText.setText(TextFormatUtils.formatPhoneNumber(phone)+primaryTypeText);
    }

    @Override
    public void setAttachedFilesCount(int count) {
        attachedFilesCount.setText(String.valueOf(count));
    }

    @Override
    public void hideFavoriteButton() {
        favoriteButton.setVisibility(View.GONE);
    }

    @Override
    public void hideOptionsButton() {
        optionsButton.setVisibility(View.GONE);
    }

    @Override
    public void hideMbnArrow(){
        mbnListArrow.setVisibility(View.GONE);
        mbnListContainer.setOnClickListener(null);
    }

    @Override
    public void showMbnList(){
        mbnListArrow.setVisibility(View.VISIBLE);
        mbnListContainer.setOnClickListener(this);
    }

    /**
     * The same timestamp is formatted twice with two different DateTimeUtils format codes: one
     * result fills the day field and the other the time field.
     */
    @Override
    public void setMessageHistory(long timestamp) {
        messageHistoryDay.setText(DateTimeUtils.formatTime(this, timestamp, 5));
        messageHistoryTime.setText(DateTimeUtils.formatTime(this, timestamp, 4));
    }

    @Override
    public void setStatus(@NonNull PresenceStatus status) {
        statusValue.setText(status.getTextRes());
        statusValue.setTextColor(status.getColor(this));
    }

    /**
     * With a null time only the short "last seen" label is shown; otherwise the label, a space and
     * the formatted time. The color comes from the status in both cases.
     */
    @Override
    public void setLastSeenStatus(@NonNull PresenceStatus status, @Nullable Long lastSeenTime) {
        String lastSeenText = getString(R.string.textLastSeenShort);
        String statusText = lastSeenTime != null
                ? lastSeenText + " " + DateTimeUtils.formatTime(this, lastSeenTime.longValue(), 1)
                : lastSeenText;
        statusValue.setText(statusText);
        statusValue.setTextColor(status.getColor(this));
    }

    /**
     * Makes the voice section visible for every row added. The chat icon is set INVISIBLE so it
     * keeps its space and rows stay aligned. When canCall is false, the tag is still set but the
     * listener, clickability and background are removed, so the icon is inert.
     */
    @Override
    public void addMbnVoiceItem(@NonNull MobileNumber metaInfo, boolean isPrimary, boolean canCall) {
        mbnVoiceTitle.setVisibility(View.VISIBLE);
        mbnVoiceContainer.setVisibility(View.VISIBLE);
        // Gets the system inflater from the application context. If it is null, inflateMbnItem
        // returns null and this method returns with the section already visible but no row added.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        MbnItemHolder holder = inflateMbnItem(inflater);
        if(holder == null) return;
        holder.chatIcon.setVisibility(View.INVISIBLE);
        holder.callIcon.setVisibility(View.VISIBLE);
        if(canCall) {
            holder.callIcon.setTag(metaInfo.getMbn());
            holder.callIcon.setOnClickListener(this);
        } else {
            holder.callIcon.setTag(metaInfo.getMbn());
            holder.callIcon.setOnClickListener(null);
            holder.callIcon.setClickable(false);
            holder.callIcon.setBackground(null);
        }
        holder.primaryFlag.setVisibility(isPrimary ? View.VISIBLE : View.INVISIBLE);
        bindMbnItem(holder, metaInfo);
        // Inserting at index 0 puts each new row on top, so rows appear in the reverse order of
        // the calls.
        mbnVoiceContainer.addView(holder.root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Mirror of addMbnVoiceItem for the message list: the call icon is hidden and the chat icon
     * carries the number tag and, when canMessage is true, this activity as listener.
     */
    @Override
    public void addMbnMessageItem(@NonNull MobileNumber metaInfo, boolean isPrimary, boolean canMessage) {
        mbnMessageTitle.setVisibility(View.VISIBLE);
        mbnMessageContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        MbnItemHolder holder = inflateMbnItem(inflater);
        if(holder == null) return;
        holder.callIcon.setVisibility(View.INVISIBLE);
        holder.chatIcon.setVisibility(View.VISIBLE);
        if(canMessage) {
            holder.chatIcon.setTag(metaInfo.getMbn());
            holder.chatIcon.setOnClickListener(this);
        } else {
            holder.chatIcon.setTag(metaInfo.getMbn());
            holder.chatIcon.setOnClickListener(null);
            holder.chatIcon.setClickable(false);
            holder.chatIcon.setBackground(null);
        }
        holder.primaryFlag.setVisibility(isPrimary ? View.VISIBLE : View.INVISIBLE);
        bindMbnItem(holder, metaInfo);
        mbnMessageContainer.addView(holder.root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setVoiceMbnTitle(int count) {
        // getQuantityString picks the plural form from count, so for example 1 and 3 can select
        // different wordings.
        mbnVoiceTitle.setText(getResources().getQuantityString(R.plurals.profVoiceMbnTitlePlural, count));
    }

    @Override
    public void setMessageMbnTitle(int count) {
        mbnMessageTitle.setText(getResources().getQuantityString(R.plurals.profMessageMbnTitlePlural, count));
    }

    /**
     * Empties and hides both number sections. The add methods make them visible again, so calling
     * this before a refill avoids duplicate rows.
     */
    @Override
    public void clearMbnLists(){
        mbnVoiceContainer.removeAllViews();
        mbnMessageContainer.removeAllViews();
        mbnVoiceTitle.setVisibility(View.GONE);
        mbnVoiceContainer.setVisibility(View.GONE);
        mbnMessageTitle.setVisibility(View.GONE);
        mbnMessageContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideCallVia() {
        callViaSimContainer.setVisibility(View.GONE);
    }

    /**
     * canOpen only decides whether the row is tappable, and isEnabled only decides the text color,
     * black or tertiary. For example, canOpen true with isEnabled false gives a grey but tappable
     * row, and openWorkspaceIfAllowed still checks canCommunicate.
     */
    @Override
    public void setCallViaSimState(boolean canOpen, boolean isEnabled) {
        callViaSimContainer.setVisibility(View.VISIBLE);
        callViaSimContainer.setOnClickListener(canOpen ? this : null);
        callViaSimText.setTextColor(ContextCompat.getColor(this, isEnabled ? R.color.black : R.color.textTertiaryColor));
    }

    @Override
    public void setCallHistory(long theStartTime) {
        callHistoryDay.setText(DateTimeUtils.formatTime(this, theStartTime, 5));
        callHistoryTime.setText(DateTimeUtils.formatTime(this, theStartTime, 4));
    }

    /**
     * Empties the time field so no value from an earlier setCallHistory remains next to the "no
     * calls" text.
     */
    @Override
    public void showNoCalls() {
        callHistoryDay.setText(R.string.thereAreNoCalls);
        callHistoryTime.setText("");
    }

    @Override
    public void showNoMessages() {
        messageHistoryDay.setText(R.string.thereAreNoMessages);
    }

    @Override
    public void showSyncingMessage() {
        Toast.makeText(this, R.string.sl2IsSyncingNow, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(@NonNull String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the profile-size avatar into profileAvatar through AvatarManager, passing number as
     * the third argument and -1 as the second.
     */
    @Override
    public void startVideoCall(final long number) {
        AvatarManager.getInstance().showContactAvatar(profileAvatar, -1L, number, true, ImageSize.USER_PROFILE);
    }

    @Override
    public void startVideoCallById(long contactId){
        // Loads the conversation avatar for contactId into profileAvatar at profile size.
        AvatarManager.getInstance().showConversationAvatar(profileAvatar, contactId, true, ImageSize.USER_PROFILE);
    }

    /**
     * Same avatar load as startVideoCall, but with number as the second argument and -1 as the
     * third.
     */
    @Override
    public void startVoiceCall(final long number) {
        AvatarManager.getInstance().showContactAvatar(profileAvatar, number, -1L, true, ImageSize.USER_PROFILE);
    }

    @Override
    public void showAvatarUpdatingToast() {
        Toast.makeText(this, R.string.updatingAvatarProgress, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCreatingChatProgress() {
        showProgressDialog(R.string.createNewChatProgress);
    }

    @Override
    public void showAvatarUpdatingProgress() {
        showProgressDialog(R.string.updatingAvatarProgress);
    }

    /**
     * Can be called at any time; the field is reset to null even when no dialog was showing.
     */
    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void hideActions(){
        actionsHeader.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.GONE);
    }

    @Override
    public void showActions(){
        actionsHeader.setVisibility(View.VISIBLE);
        actionsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCallButtons() {
        callActionButton.setVisibility(View.VISIBLE);
        videoCallActionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCallButtons() {
        callActionButton.setVisibility(View.GONE);
        videoCallActionButton.setVisibility(View.GONE);
    }

    /**
     * The media block and both history blocks are hidden together as one group.
     */
    @Override
    public void hideMediaSection() {
        mediaHeader.setVisibility(View.GONE);
        mediaContainer.setVisibility(View.GONE);
        callHistoryHeader.setVisibility(View.GONE);
        callHistoryContainer.setVisibility(View.GONE);
        messageHistoryHeader.setVisibility(View.GONE);
        messageHistoryContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideStatus(){
        statusHeader.setVisibility(View.GONE);
        statusValue.setVisibility(View.GONE);
    }

    @Override
    public void hideProfileDetails() {
        profileDetailsHeader.setVisibility(View.GONE);
        profileDetailsContent.setVisibility(View.GONE);
    }

    /**
     * Opens the conversation with the extra arguments true and 0L, then finishes this screen so
     * going back from the chat does not return here.
     */
    @Override
    public void openChatAndFinish(long convId) {
        startActivity(ScreenIntents.conversationIntent(this, convId, true, 0L));
        overridePendingTransition(R.anim.screen_vertical_appear, R.anim.screen_vertical_disappear);
        finish();
    }

    /**
     * Removes only the dynamically added rows; the fixed phone and email rows filled by
     * setMobileItem and setEmailItem are untouched.
     */
    @Override
    public void clearContactLists() {
        phoneList.removeAllViews();
        internetList.removeAllViews();
        addressList.removeAllViews();
    }

    /**
     * A null type, or any kind without a case here, keeps the profUnknown label. The label is
     * wrapped by profTwoDots, and the number is formatted before the row is inserted at the top.
     */
    @Override
    public void addPhoneItem(@Nullable PhoneKind phoneType, @NonNull String number) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        ContactItemHolder holder = inflateContactItem(inflater);
        if(holder == null) return;
        int typeResId = R.string.profUnknown;
        if(phoneType != null) {
            switch (phoneType)
            {
                case Mobile:
                    typeResId = R.string.profMobilePhone;
                    break;
                case Phone:
                    typeResId = R.string.profWorkPhone;
                    break;
                case ResidentPhone:
                    typeResId = R.string.profResidentPhone;
                    break;
            }
        }

        holder.typeText.setText(getString(R.string.profTwoDots, getString(typeResId)));
        holder.valueText.setText(TextFormatUtils.formatPhoneNumber(number));
        phoneList.addView(holder.root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Same scheme as addPhoneItem with six mapped kinds; here the value is shown as given, without
     * formatting.
     */
    @Override
    public void addEmailItem(@Nullable EmailKind emailType, @NonNull String value) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        ContactItemHolder holder = inflateContactItem(inflater);
        if(holder == null) return;
        int typeResId = R.string.profUnknown;
        if(emailType != null) {
            switch (emailType)
            {
                case HomeEmail:
                    typeResId = R.string.profHomeEmail;
                    break;
                case WorkEmail:
                    typeResId = R.string.profWorkEmail;
                    break;
                case OtherEmail:
                    typeResId = R.string.profOtherEmail;
                    break;
                case ImAddress:
                    typeResId = R.string.profIMAddress;
                    break;
                case HomeWebPage:
                    typeResId = R.string.profHomeWebPage;
                    break;
                case WorkWebPage:
                    typeResId = R.string.profWorkWebPage;
                    break;
            }
        }

        holder.typeText.setText(getString(R.string.profTwoDots, getString(typeResId)));
        holder.valueText.setText(value);
        internetList.addView(holder.root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Same scheme as addPhoneItem with three mapped address kinds, falling back to profUnknown;
     * the address text is shown as given.
     */
    @Override
    public void addAddressItem(@Nullable AddressKind addressType,@NonNull  String address) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        ContactItemHolder holder = inflateContactItem(inflater);
        if(holder == null)return;
        int typeResId = R.string.profUnknown;
        if(addressType != null) {
            switch (addressType)
            {
                case Resident:
                    typeResId = R.string.profResident;
                    break;
                case Workshop:
                    typeResId = R.string.profWorkshop;
                    break;
                case Business:
                    typeResId = R.string.profBusiness;
                    break;
            }
        }

        holder.typeText.setText(getString(R.string.profTwoDots, getString(typeResId)));
        holder.valueText.setText(address);
        addressList.addView(holder.root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills the fixed email row inside emailContainer, not the dynamic internet list; it relies on
     * the item_type and item_value ids in that container.
     */
    @Override
    public void setEmailItem(@NonNull String value) {
        TextView typeTextView = emailContainer.findViewById(R.id.item_type);
        TextView valueTextView = emailContainer.findViewById(R.id.item_value);
        typeTextView.setText(getString(R.string.profTwoDots, getString(R.string.profEmail)));
        valueTextView.setText(value);
    }

    /**
     * Fills the fixed phone row inside phoneContainer the same way, with the value passed through
     * the phone formatter.
     */
    @Override
    public void setMobileItem(@NonNull String value) {
        TextView typeTextView = phoneContainer.findViewById(R.id.item_type);
        TextView valueTextView = phoneContainer.findViewById(R.id.item_value);
        typeTextView.setText(getString(R.string.profTwoDots, getString(R.string.textMobile)));
        valueTextView.setText(TextFormatUtils.formatPhoneNumber(value));
    }

    @Override
    public void hidePhoneItem(){
        phoneContainer.setVisibility(View.GONE);
    }

    @Override
    public void showErrorDialog(@NonNull VoiceFacade.CallResult error) {
        VoiceCallUtils.showVoiceCallError(this, error);
    }

    @Override
    public void showNoPhoneToast() {
        Toast.makeText(this, R.string.contactHaveNoAnyPhoneNumber, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports false once the activity is finishing; isValid below answers the same way.
     */
    @Override
    public boolean isReady() {
        return !isFinishing();
    }

    @Override
    public void showNoNetworkToast() {
        Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void closeWithAnimation() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public boolean isValid() {
        return !isFinishing();
    }

    @Override
    public void showSystemUnknownToast() {
        Toast.makeText(this, ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setTimeZoneCurrent(@NonNull String time) {
        timeZoneCurrentText.setText(time);
    }

    /**
     * The presenter is stopped before the dialog is dismissed. The null check covers destruction
     * before onCreate assigned the presenter.
     */
    @Override
    protected void onDestroy() {
        if(presenter != null) {
            presenter.stop();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener is removed before dismissing, so dismissal does not run it. The field is
        // then reset in every case, and the next options tap builds a fresh popup.
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.setOnDismissListener(null);
            optionsPopup.dismiss();
        }
        optionsPopup = null;
    }

    /**
     * Must run after setContentView. Any id missing from the layout leaves its field null, and the
     * first method that uses that field would fail.
     */
    private void bindViews() {
        profileAvatar = findViewById(R.id.profileAvatar);
        favoriteButton = findViewById(R.id.favoriteBtn);
        optionsButton = findViewById(R.id.optionsBtn);
        closeButton = findViewById(R.id.closeBtn);
        changeAvatarButton = findViewById(R.id.changeAvatarButton);
        presenceIcon = findViewById(R.id.presenceStatus);
        nameText = findViewById(R.id.name);
        // title is looked up in com.solmetro.gd.R rather than the app's own R.
        titleText = findViewById(com.solmetro.gd.R.id.title);
        emailText = findViewById(R.id.email);
        companyText = findViewById(R.id.company);
        bottomSpaceBar = findViewById(R.id.semiTranspSpaceBottom);
        //status
        statusHeader = findViewById(R.id.statusHeader);
        statusValue = findViewById(R.id.statusValue);
        //profile details
        profileDetailsHeader = findViewById(R.id.profileDetailsSectionHeader);
        profileDetailsContent = findViewById(R.id.profileDetailsSectionContent);
        phoneContainer = findViewById(R.id.profDetailsPhoneContainer);
        emailContainer = findViewById(R.id.profDetailsEmailContainer);
        //actions
        actionsHeader = findViewById(R.id.actionsHeader);
        actionsContainer = findViewById(R.id.actionsContainer);
        messageActionButton = findViewById(R.id.messageActionBtn);
        callActionButton = findViewById(R.id.callActionBtn);
        videoCallActionButton = findViewById(R.id.videoCallActionBtn);
        //media
        mediaHeader = findViewById(R.id.mediaHeader);
        mediaContainer = findViewById(R.id.viewMediaContainer);
        viewMediaButton = findViewById(R.id.viewMediaButton);
        attachedFilesCount = findViewById(R.id.quantityAttachedFiles);
        //history
        callHistoryHeader = findViewById(R.id.callHistoryHeader);
        callHistoryContainer = findViewById(R.id.callHistoryContainer);
        callHistoryTime = findViewById(R.id.callHistoryTime);
        callHistoryDay = findViewById(R.id.callHistoryDay);
        messageHistoryHeader = findViewById(R.id.messageHistoryHeader);
        messageHistoryContainer = findViewById(R.id.messageHistoryContainer);
        messageHistoryTime = findViewById(R.id.messageHistoryTime);
        messageHistoryDay = findViewById(R.id.messageHistoryDay);
        //mbn information
        mbnListContainer = findViewById(R.id.mbnListContainer);
        mbnListArrow = findViewById(R.id.mbnListContainerArrow);
        mbnVoiceTitle = findViewById(R.id.mbnVoiceTitle);
        mbnVoiceContainer = findViewById(R.id.mbnVoiceContainer);
        mbnMessageTitle = findViewById(R.id.mbnMessageTitle);
        mbnMessageContainer = findViewById(R.id.mbnMessageContainer);
        //call via sim
        callViaSimContainer = findViewById(R.id.callViaSimContainer);
        callViaSimText = findViewById(R.id.callViaSimText);
        //location
        locationTitle = findViewById(R.id.locationTitle);
        locationText = findViewById(R.id.locationText);
        //time zone
        timeZoneTitle = findViewById(R.id.timeZoneTitle);
        timeZoneValueContainer = findViewById(R.id.timeZoneValueContainer);
        timeZoneArrow = findViewById(R.id.timeZoneValueContainerArrow);
        timeZoneOffsetText = findViewById(R.id.timeZoneOffsetValue);
        timeZoneCurrentText = findViewById(R.id.timeZoneCurrentValue);
        //metadata
        phoneList = findViewById(R.id.phoneList);
        internetList = findViewById(R.id.internetList);
        addressList = findViewById(R.id.addressList);
    }

    /**
     * Logs and returns null when the inflater is null; both callers return early on null. The row
     * is inflated without a parent and attached later with explicit layout params.
     */
    @Nullable
    private MbnItemHolder inflateMbnItem(@Nullable LayoutInflater inflater){
        if(inflater == null){
            Logger.debug(logTag, "Error inflating MBN view. LayoutInflater is NULL");
            return null;
        }
        return new MbnItemHolder(inflater.inflate(R.layout.ct_profile_mbn, null));
    }

    /**
     * Underlines the whole formatted number from index 0 to its length. Disabled numbers are drawn
     * dark red and others dark blue. The country name comes from the country id, and the flag
     * bitmap is loaded by country code.
     */
    private void bindMbnItem(@NonNull MbnItemHolder holder, @NonNull MobileNumber metaInfo){
        String formatedNumber = TextFormatUtils.formatPhoneNumber(metaInfo.getMbn());
        Spannable spannableString = new SpannableString(formatedNumber);
        spannableString.setSpan(new UnderlineSpan(), 0, formatedNumber.length(), 0);
        holder.numberText.setText(spannableString);
        holder.numberText.setTextColor(ContextCompat.getColor(this, metaInfo.isDisabled() ? R.color.holo_red_dark : R.color.holo_blue_dark));
        holder.countryName.setText(AvatarLoader.getCountryName(metaInfo.getCountryId()));
        holder.countryFlag.setImageBitmap(AvatarLoader.loadAvatar(this, metaInfo.getCountryCode()));
    }

    @Nullable
    private ContactItemHolder inflateContactItem(@Nullable LayoutInflater inflater){
        if(inflater == null){
            Logger.debug(logTag, "Error inflating Metadata view. LayoutInflater is NULL");
            return null;
        }
        return new ContactItemHolder(inflater.inflate(R.layout.ct_profile_contact, null));
    }

    /**
     * Caches the child views of one inflated number row so the add methods can configure icons,
     * flag and text without repeated lookups.
     */
    private static class MbnItemHolder{
        View root;

        View chatIcon;
        View callIcon;
        View primaryFlag;
        ImageView countryFlag;
        SecureTextView countryName;
        SecureTextView numberText;

        public MbnItemHolder(View root){
            this.root = root;
            chatIcon = root.findViewById(R.id.mbn_chat_icon);
            callIcon = root.findViewById(R.id.mbn_call_icon);
            primaryFlag = root.findViewById(R.id.mbn_primary_flag);
            countryFlag = root.findViewById(R.id.mbn_country_flag);
            countryName = root.findViewById(R.id.mbn_country_name);
            numberText = root.findViewById(R.id.mbn_number);
        }
    }

    /**
     * Caches the type and value text views of one inflated row, shared by the phone, email and
     * address lists.
     */
    private static class ContactItemHolder{
        View root;

        SecureTextView typeText;
        SecureTextView valueText;

        public ContactItemHolder(View root){
            this.root = root;
            this.typeText = root.findViewById(R.id.item_type);
            this.valueText = root.findViewById(R.id.item_value);
        }
    }
}
