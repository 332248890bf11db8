/*
 * Builds the shared body of a profile screen: a subclass sets its layout, calls findViews to fill
 * the protected view fields, then calls bindProfile or bindContactEntries. Both clear and refill
 * the phone, address and internet lists, and through loadMbnEntries they also refill the voice and
 * messaging MBN lists read from ContactManager for memberId. Every list row is inflated without a
 * parent and inserted at index 0, so rows appear in reverse of their input order. onCreate reads
 * the member id, the new-contact flag and localPrefix, and turns the MBN filter off;
 * setMbnFilterEnabled switches addMbnEntries between listing every MBN by its type and listing
 * only primary MBNs by their primary service. After the MBN lists are rebuilt, the onDataBound
 * hook lets subclasses react.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.common.util.AppPreferences;
import app.contacts.model2.CallMetadata;
import app.contacts.model2.ContactKind;
import app.contacts.model2.ContactKind.AddressKind;
import app.contacts.model2.ContactKind.EmailKind;
import app.contacts.model2.ContactKind.PhoneKind;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.InternetInfo;
import app.contacts.model3.MbnInfo;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.MbnType;
import app.contacts.model3.PhoneInfo;
import app.contacts.model3.ServiceType;
import app.data.manager.ContactManager;
import app.events.UiEventListener;
import app.member.model.TimeZoneInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ZoneType;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * Base for profile screens. It fills the voice and messaging MBN lists, phones, addresses,
 * internet entries, name, company, location and time zone from data passed in or read from
 * ContactManager.
 */
public abstract class BaseUserProfileActivity extends BaseAnimatedActivity implements UiEventListener {

    /**
     * Intent extra read in onCreate; when it is absent, memberId becomes -1, and loadMbnEntries
     * passes that value to ContactManager.getRoutes as it is.
     */
    public static final String MEMBER_ID_EXTRA_KEY = "member_id_extra";
    /**
     * Intent extra read in onCreate into isNewContact, which is false when the extra is absent.
     */
    public static final String IS_NEW_CONTACT_KEY = "IS_NEW_CONTACT";

    /**
     * All view fields stay null until findViews runs. The base onCreate calls neither
     * setContentView nor findViews, so a subclass must do both before calling any bind or listener
     * method here.
     */
    protected ImageButton exitButton;
    protected ImageButton optionsMenuButton;
    protected SecureTextView nameView;
    protected SecureTextView titleView;
    protected SecureTextView emailView;
    protected SecureTextView companyNameView;
    protected SecureTextView attachedFilesView;
    protected SecureTextView locationView;
    protected View mbnListContainer;
    /**
     * Null when the layout has no callViaSimContainer; addMbnEntries checks for that before using
     * it.
     */
    protected View callViaSimContainer;
    protected SecureTextView callViaSimTextView;
    protected View timeZoneContainer;
    protected SecureTextView timeZoneOffsetView;
    protected SecureTextView timeZoneCurrentView;
    protected ImageView phoneButton;
    protected ImageView internetButton;
    protected ImageView addressButton;
    protected ImageView avatarView;
    protected ImageView presenceStatusView;
    protected View topView;
    protected SecureTextView voiceTitleView;
    protected SecureTextView messageTitleView;
    /**
     * Set from the intent in onCreate; it selects which MBN routes are fetched and whether MBN
     * call icons are clickable.
     */
    protected long memberId;
    /**
     * Filter used by addPhones and bindContactEntries: an entry is skipped when this string
     * contains its number as a substring. With "0123456789" set, entries "0123456789" and "456789"
     * are both hidden; null turns the filter off.
     */
    @Nullable
    protected String excludedPhone;
    protected int unusedCount;
    protected boolean isNewContact;

    /**
     * Read in onCreate from AppPreferences.getServerName; setCompanyName puts it in front of the
     * company name when the caller asks and the value is non-empty.
     */
    protected @Nullable
    String localPrefix;

    /**
     * False after onCreate. When true, addMbnEntries lists only primary MBNs, grouped by their
     * primary service, and addMbnRow hides every primary flag.
     */
    private boolean mbnFilterEnabled;

    /**
     * Created by createProgressDialog; showProgressDialog and dismissProgressDialog do nothing
     * while it is null, so it must be created before it can be shown.
     */
    private ProgressDialog progressDialog;

    /**
     * Inflates one MBN row and inserts it at the top of parent. mbnType picks which icons show and
     * is compared with the entry's primary type for the primary flag. The number colour marks
     * disabled entries, and the country name and flag come from AvatarLoader using the entry's
     * country id and code.
     */
    private void addMbnRow(MobileNumber mbnEntry, MbnType mbnType, LayoutInflater layoutInflater, ViewGroup parent) {
        // The row is inflated with no parent, so its XML layout params are dropped; the addView
        // call at the end supplies WRAP_CONTENT params instead.
        View item = layoutInflater.inflate(R.layout.ct_profile_mbn, null);
        ImageView mbnChatIcon = (ImageView) item.findViewById(R.id.mbn_chat_icon);
        ImageView mbnCallIcon = (ImageView) item.findViewById(R.id.mbn_call_icon);
        ImageView primaryFlag = (ImageView) item.findViewById(R.id.mbn_primary_flag);
        // When memberId differs from the value of AppPreferences.getCachedTimestamp, the call icon
        // carries the raw MBN as its tag and sends clicks to this activity, so the click handler
        // can read which number was tapped. When the two match, the icon is made inert and its
        // background removed.
        if (memberId != AppPreferences.getCachedTimestamp(this)) {
            mbnCallIcon.setTag(mbnEntry.getMbn());
            mbnCallIcon.setOnClickListener(this);
            mbnCallIcon.setClickable(true);
        } else {
            mbnCallIcon.setClickable(false);
            mbnCallIcon.setBackground(null);
        }
        ImageView mbnCountryFlag = (ImageView) item.findViewById(R.id.mbn_country_flag);
        TextView mbnNumberTextview = (SecureTextView) item.findViewById(R.id.mbn_number);
        if (mbnEntry.isDisabled()) {
            mbnNumberTextview.setTextColor(getResources().getColor(R.color.holo_red_dark));
        } else {
            mbnNumberTextview.setTextColor(getResources().getColor(R.color.holo_blue_dark));
        }

        TextView mbnCountryName = (SecureTextView) item.findViewById(R.id.mbn_country_name);
        String mbnText = TextFormatUtils.formatPhoneNumber(mbnEntry.getMbn());

        // A primary entry gets the flag on a row whose type ordinal matches its primary type, or
        // on any row when its primary type equals ServiceType.VoiceAndMessaging's ordinal. For
        // example, a primary entry with that both-services primary type is flagged in the voice
        // list and in the messaging list.
        boolean shouldShowPrimaryFlag = mbnEntry.isPrimary()
                && (mbnType.ordinal() == mbnEntry.getPrimaryType()
                || mbnEntry.getPrimaryType() == ServiceType.VoiceAndMessaging.ordinal());

        primaryFlag.setVisibility(shouldShowPrimaryFlag ? View.VISIBLE : View.INVISIBLE);
        // In filter mode every listed entry is primary, so the flag is hidden after the choice
        // above, whatever that choice was.
        if (mbnFilterEnabled) {
            primaryFlag.setVisibility(View.INVISIBLE);
        }

        int countryId = mbnEntry.getCountryId();
        String countryCode = mbnEntry.getCountryCode();
        // addMbnEntries passes only VoiceOnly or MessagingOnly, so each row it builds shows
        // exactly one of the two icons; the VoiceAndMessaging and default branches are not reached
        // from it.
        switch (mbnType) {
            case VoiceOnly:
                mbnChatIcon.setVisibility(View.INVISIBLE);
                mbnCallIcon.setVisibility(View.VISIBLE);
                break;
            case MessagingOnly:
                mbnChatIcon.setVisibility(View.VISIBLE);
                mbnCallIcon.setVisibility(View.INVISIBLE);
                break;
            case VoiceAndMessaging:
                mbnChatIcon.setVisibility(View.VISIBLE);
                mbnCallIcon.setVisibility(View.VISIBLE);
                break;
            default:
                mbnChatIcon.setVisibility(View.INVISIBLE);
                mbnCallIcon.setVisibility(View.INVISIBLE);
                break;
        }

        // The whole formatted number is underlined, from index 0 to its full length, with span
        // flags 0.
        SpannableString spanString = new SpannableString(mbnText);
        spanString.setSpan(new UnderlineSpan(), 0, mbnText.length(), 0);
        mbnNumberTextview.setText(spanString);
        mbnCountryName.setText(AvatarLoader.getCountryName(countryId));
        mbnCountryFlag.setImageBitmap(AvatarLoader.loadAvatar(this, countryCode));
        // Index 0 places each new row above earlier ones, so entries A, B, C arrive on screen as
        // C, B, A.
        parent.addView(item, 0, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Splits mbnList between the voice and messaging containers and counts the rows on each side.
     * It then sets the titles and container visibility from those counts and calls onDataBound. An
     * entry that serves both voice and messaging adds one row and one count to each side: a
     * voice-only entry plus a voice-and-messaging entry give voiceCount 2 and messagingCount 1.
     */
    private void addMbnEntries(ArrayList<MobileNumber> mbnList, ViewGroup voiceParent, ViewGroup messagingParent) {
        int voiceCount = 0;
        int messagingCount = 0;

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mbnFilterEnabled) {
            // Only primary MBNs are listed, grouped by their primary service
            for (MobileNumber mbn : mbnList) {
                if (!mbn.isPrimary()) {
                    continue;
                }
                // Non-primary entries were skipped above. Primary ones are routed by comparing
                // getPrimaryType with ServiceType ordinals, and any other value adds no row.
                int serviceType = mbn.getPrimaryType();
                if (serviceType == ServiceType.Voice.ordinal()) {
                    addMbnRow(mbn, MbnType.VoiceOnly, layoutInflater, voiceParent);
                    voiceCount++;
                } else if (serviceType == ServiceType.Messaging.ordinal()) {
                    addMbnRow(mbn, MbnType.MessagingOnly, layoutInflater, messagingParent);
                    messagingCount++;
                } else if (serviceType == ServiceType.VoiceAndMessaging.ordinal()) {
                    addMbnRow(mbn, MbnType.VoiceOnly, layoutInflater, voiceParent);
                    addMbnRow(mbn, MbnType.MessagingOnly, layoutInflater, messagingParent);
                    voiceCount++;
                    messagingCount++;
                }
            }
        } else {
            // Without the filter, every entry is routed by comparing getType with MbnType
            // ordinals; an entry whose type matches none of the three adds no row and no count.
            for (MobileNumber mbn : mbnList) {
                int serviceType = mbn.getType();
                if (serviceType == MbnType.VoiceOnly.ordinal()) {
                    addMbnRow(mbn, MbnType.VoiceOnly, layoutInflater, voiceParent);
                    voiceCount++;
                } else if (serviceType == MbnType.MessagingOnly.ordinal()) {
                    addMbnRow(mbn, MbnType.MessagingOnly, layoutInflater, messagingParent);
                    messagingCount++;
                } else if (serviceType == MbnType.VoiceAndMessaging.ordinal()) {
                    addMbnRow(mbn, MbnType.VoiceOnly, layoutInflater, voiceParent);
                    addMbnRow(mbn, MbnType.MessagingOnly, layoutInflater, messagingParent);
                    voiceCount++;
                    messagingCount++;
                }
            }
        }
        // Each title is shown only when its side has at least one row, but its plural text is
        // still set from the count through getQuantityString.
        voiceTitleView.setVisibility(voiceCount > 0 ? View.VISIBLE : View.GONE);
        messageTitleView.setVisibility(messagingCount > 0 ? View.VISIBLE : View.GONE);
        voiceTitleView.setText(getResources().getQuantityString(R.plurals.profVoiceMbnTitlePlural, voiceCount));
        messageTitleView.setText(getResources().getQuantityString(R.plurals.profMessageMbnTitlePlural, messagingCount));
        // The whole MBN block, and the call-via-SIM container when the layout has one, is hidden
        // only when both counts are zero.
        mbnListContainer.setVisibility(voiceCount > 0 || messagingCount > 0 ? View.VISIBLE : View.GONE);
        if (callViaSimContainer != null) {
            callViaSimContainer.setVisibility(voiceCount > 0 || messagingCount > 0 ? View.VISIBLE : View.GONE);
        }
        // Runs at the end of each MBN rebuild that gets this far. loadMbnEntries returns earlier
        // when the routes or a container are missing, and then this hook is not called.
        onDataBound();
    }

    /**
     * Binds a profile in a fixed order: location, MBN routes for memberId (read from
     * ContactManager, not from mbnInfo), then addresses, internet entries and phones taken from
     * mbnInfo.
     */
    private void bindContactDetails(MbnInfo3 mbnInfo) {
        setLocationCode(mbnInfo.getLocationId());
        loadMbnEntries();
        addAddresses(mbnInfo.getContactAddresses());
        addInternetEntries(mbnInfo.getContactInternets());
        addPhones(mbnInfo.getContactPhones());
    }

    /**
     * Clears phones_list first, so a null list leaves it empty rather than stale. Each phone not
     * caught by excludedPhone gets a row labelled by matching its type against PhoneKind ordinals,
     * with profUnknown for any other value, and shows its number formatted by TextFormatUtils.
     */
    protected void addPhones(ArrayList<PhoneInfo> phones) {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup phoneParentView = (ViewGroup) findViewById(R.id.phones_list);
        phoneParentView.removeAllViews();
        if (phones == null) {
            return;
        }
        for (PhoneInfo phone : phones) {
            if (excludedPhone != null && excludedPhone.contains(phone.getPhoneNumber())) {
                continue;
            }
            View item = layoutInflater.inflate(R.layout.ct_profile_contact, null);
            String phoneValue = phone.getPhoneNumber();
            int type = phone.getType();

            TextView phoneTypeTextview = (SecureTextView) item.findViewById(R.id.item_type);
            TextView phoneValueTextview = (SecureTextView) item.findViewById(R.id.item_value);
            if (type == PhoneKind.Phone.ordinal()) {
                phoneTypeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profWorkPhone)));
            } else if (type == PhoneKind.Mobile.ordinal()) {
                phoneTypeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profMobilePhone)));
            } else if (type == PhoneKind.ResidentPhone.ordinal()) {
                phoneTypeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profResidentPhone)));
            } else {
                phoneTypeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profUnknown)));
            }
            phoneValueTextview.setText(TextFormatUtils.formatPhoneNumber(phoneValue));
            phoneParentView.addView(item, 0, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and carries the given message, but does not show
     * it; call showProgressDialog afterwards.
     */
    protected void createProgressDialog(@StringRes int msgId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(msgId));
        progressDialog.setCancelable(false);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected boolean isMbnFilterEnabled() {
        return mbnFilterEnabled;
    }

    /**
     * Looks the zone up in ContactManager and falls back to a new TimeZoneInfo set to UTC's id
     * when none is found. It then shows the zone label with its GMT offset and the current local
     * time in that zone.
     */
    protected void setTimeZone(long timeZoneId) {
        TimeZoneInfo timeZone = ContactManager.getInstance().getTimeZone(timeZoneId);
        if (timeZone == null) {
            timeZone = new TimeZoneInfo();
            timeZone.setTimeZoneId(ZoneType.UTC.getId());
        }
        ZoneType timeZoneOffset = ZoneType.fromTimeZoneId(timeZone.getTimeZoneId());
        timeZoneOffsetView.setText(getString(timeZoneOffset.getLabelRes()) + " ("
                + getString(R.string.profGmtOffset, timeZone.formatOffset()) + ")");
        // If formatting the local time throws, only the current-time line is hidden; the offset
        // line set above stays.
        try {
            timeZoneCurrentView.setText(getString(R.string.profCurrentTimeIs,
                    DateTimeUtils.formatDayAndTime(this, timeZone.localTimeMillis())));
        } catch (Exception exception) {
            timeZoneCurrentView.setVisibility(View.GONE);
        }
    }

    /**
     * The exit and options buttons send clicks to this activity, while the time zone container has
     * its listener cleared, so tapping it does nothing. findViews must run first.
     */
    protected void setClickListeners() {
        exitButton.setOnClickListener(this);
        optionsMenuButton.setOnClickListener(this);
        timeZoneContainer.setOnClickListener(null);
    }

    protected void setMbnFilterEnabled(boolean mbnFilterEnabled) {
        this.mbnFilterEnabled = mbnFilterEnabled;
    }

    /**
     * Picks the name layout from the saved ContactsNameFormat: FIRST_LAST joins the two parts with
     * ContactInfo.joinWords, and every other format goes through ContactInfo.prependName.
     */
    protected void setNameText(String firstName, String lastName) {
        if (ContactsNameFormat.loadSaved(this).equals(ContactsNameFormat.FIRST_LAST)) {
            nameView.setText(ContactInfo.joinWords(firstName, lastName));
        } else {
            nameView.setText(ContactInfo.prependName(firstName, lastName, true));
        }
    }

    /**
     * Uses the same format switch as setNameText, passing the alias as well to
     * ContactInfo.joinNameParts or ContactInfo.formatDisplayName.
     */
    protected void setFullNameText(String firstName, String aliasName, String lastName) {
        if (ContactsNameFormat.loadSaved(this).equals(ContactsNameFormat.FIRST_LAST)) {
            nameView.setText(ContactInfo.joinNameParts(firstName, aliasName, lastName));
        } else {
            nameView.setText(ContactInfo.formatDisplayName(firstName, aliasName, lastName));
        }
    }

    /**
     * A null or empty name hides companyNameView and resizes topView to full width and 100 dp
     * high, converted to pixels by the screen density: at density 2.0 the height is 200 px.
     */
    protected void setCompanyName(String companyName, boolean includeLocalPrefix) {
        if (companyName == null || companyName.equalsIgnoreCase("")) {
            int h = (int) (getResources().getDisplayMetrics().density * 100.0f);
            topView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, h));
            companyNameView.setVisibility(View.GONE);
        } else {
            String displayedCompanyName = companyName;
            // localPrefix is added only when the caller asks and it is non-empty; with prefix "P"
            // and company "C" the text shown is "P - C".
            if (includeLocalPrefix && !TextUtils.isEmpty(localPrefix)) {
                displayedCompanyName = localPrefix + " - " + companyName;
            }
            companyNameView.setText(displayedCompanyName);
        }
    }

    /**
     * Only positive codes are looked up as countries; zero and negative codes show the
     * unknown-location string.
     */
    protected void setLocationCode(int mbnLocationCode) {
        if (mbnLocationCode > 0) {
            locationView.setText(AvatarLoader.getCountryName(mbnLocationCode));
        } else {
            locationView.setText(R.string.unknownLocation);
        }
    }

    protected void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Entry point for a full profile: sets the presence icon and the title, using an empty string
     * when the title is null or empty. It then binds location, MBNs, addresses, internet entries
     * and phones through bindContactDetails.
     */
    protected void bindProfile(MbnInfo3 userProfile) {
        CommonUtils.setIconResource(presenceStatusView, userProfile.getPresenceStatus());
        String title = !TextUtils.isEmpty(userProfile.getTitle()) ? userProfile.getTitle() : "";
        titleView.setText(title);
        bindContactDetails(userProfile);
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first; the exit animation is applied afterwards,
        // with no enter animation.
        super.onBackPressed();
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give memberId -1 and isNewContact false.
        memberId = getIntent().getLongExtra(MEMBER_ID_EXTRA_KEY, -1);
        isNewContact = getIntent().getBooleanExtra(IS_NEW_CONTACT_KEY, false);
        // Each new activity starts with the MBN filter off; a subclass can turn it on before
        // binding.
        setMbnFilterEnabled(false);
        localPrefix = AppPreferences.getServerName(this);
    }

    /**
     * Looks up every shared view by id. It must run after the subclass has set its content view,
     * and before setClickListeners or any bind method. Ids missing from the layout leave their
     * field null.
     */
    protected void findViews() {
        avatarView = (ImageView) findViewById(R.id.profileUserAvatar);
        nameView = (SecureTextView) findViewById(R.id.profileUserName);
        titleView = (SecureTextView) findViewById(R.id.profileUserTitle);
        emailView = (SecureTextView) findViewById(R.id.profileUserEmail);
        companyNameView = (SecureTextView) findViewById(R.id.profileUserCompanyName);

        voiceTitleView = (SecureTextView) findViewById(R.id.mbn_voice_title);
        messageTitleView = (SecureTextView) findViewById(R.id.mbn_message_title);
        mbnListContainer = findViewById(R.id.mbn_list_container);

        callViaSimContainer = findViewById(R.id.callViaSimContainer);
        callViaSimTextView = (SecureTextView) findViewById(R.id.callViaSimText);

        attachedFilesView = (SecureTextView) findViewById(R.id.quantityAttachedFiles);
        locationView = (SecureTextView) findViewById(R.id.location_line2_text);

        exitButton = (ImageButton) findViewById(R.id.exit_page);
        optionsMenuButton = (ImageButton) findViewById(R.id.options_menu);

        phoneButton = (ImageView) findViewById(R.id.phone_button);
        internetButton = (ImageView) findViewById(R.id.internet_button);
        addressButton = (ImageView) findViewById(R.id.address_button);
        presenceStatusView = (ImageView) findViewById(R.id.presenceStatus);
        topView = findViewById(R.id.pageTopThreeView);

        timeZoneOffsetView = (SecureTextView) findViewById(R.id.timeZoneOffsetValue);
        timeZoneCurrentView = (SecureTextView) findViewById(R.id.timeZoneCurrentValue);
        timeZoneContainer = findViewById(R.id.timeZoneValueContainer);
    }

    @Override
    public void onResponse(String requestId, Object object, Object obj) throws Exception {
    }

    /**
     * Uses the same clearing and null handling as addPhones. Each address row is labelled by
     * matching its type against AddressKind ordinals, with profUnknown for other values, and shows
     * the value unformatted.
     */
    protected void addAddresses(ArrayList<MbnInfo> addressList) {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.address_list);
        mainLayout.removeAllViews();
        if (addressList == null) {
            return;
        }
        for (MbnInfo addressInfo : addressList) {
            View item = layoutInflater.inflate(R.layout.ct_profile_contact, null);
            int addressKind = addressInfo.getType();
            String value = addressInfo.getValue();

            TextView addressTypeView = (SecureTextView) item.findViewById(R.id.item_type);
            TextView addressValueView = (SecureTextView) item.findViewById(R.id.item_value);
            if (addressKind == AddressKind.Business.ordinal()) {
                addressTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profBusiness)));
            } else if (addressKind == AddressKind.Resident.ordinal()) {
                addressTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profResident)));
            } else if (addressKind == AddressKind.Workshop.ordinal()) {
                addressTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profWorkshop)));
            } else {
                addressTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profUnknown)));
            }
            addressValueView.setText(value);
            mainLayout.addView(item, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Follows the same pattern for the internet list: types are matched against six EmailKind
     * ordinals, anything else is labelled profUnknown, and values are shown as given.
     */
    protected void addInternetEntries(ArrayList<InternetInfo> emailList) {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.internet_list);
        contentLayout.removeAllViews();
        if (emailList == null) {
            return;
        }
        for (InternetInfo internet : emailList) {
            View item = layoutInflater.inflate(R.layout.ct_profile_contact, null);
            String emailValue = internet.getValue();
            int emailType = internet.getType();

            TextView emailTypeView = (SecureTextView) item.findViewById(R.id.item_type);
            TextView emailValueView = (SecureTextView) item.findViewById(R.id.item_value);

            if (emailType == EmailKind.WorkEmail.ordinal()) {
                emailTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profWorkEmail)));
            } else if (emailType == EmailKind.HomeEmail.ordinal()) {
                emailTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profHomeEmail)));
            } else if (emailType == EmailKind.OtherEmail.ordinal()) {
                emailTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profOtherEmail)));
            } else if (emailType == EmailKind.ImAddress.ordinal()) {
                emailTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profIMAddress)));
            } else if (emailType == EmailKind.WorkWebPage.ordinal()) {
                emailTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profWorkWebPage)));
            } else if (emailType == EmailKind.HomeWebPage.ordinal()) {
                emailTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profHomeWebPage)));
            } else {
                emailTypeView.setText(getString(R.string.profTwoDots, getString(R.string.profUnknown)));
            }
            emailValueView.setText(emailValue);
            contentLayout.addView(item, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Rebuilds the voice and messaging MBN lists for memberId. The routes are fetched and ordered
     * by CommonUtils.sortContactsByStatus before any view is touched.
     */
    protected void loadMbnEntries() {
        ContactManager dataManager = ContactManager.getInstance();
        ArrayList<MobileNumber> mbnList = dataManager.getRoutes(memberId);

        // A null route list returns before the containers are cleared, so rows from an earlier
        // bind stay on screen and onDataBound is not called.
        if (mbnList == null) {
            return;
        }
        ArrayList<MobileNumber> sortedMbnList = CommonUtils.sortContactsByStatus(mbnList);
        ViewGroup voiceParent = (ViewGroup) findViewById(R.id.mbn_voice_list);
        // A layout without the voice or messaging list skips the MBN section entirely.
        if (voiceParent == null) {
            return;
        }
        voiceParent.removeAllViews();
        ViewGroup messagingParent = (ViewGroup) findViewById(R.id.mbn_message_list);
        if (messagingParent == null) {
            return;
        }
        messagingParent.removeAllViews();
        addMbnEntries(sortedMbnList, voiceParent, messagingParent);
    }

    /**
     * Alternative to bindProfile that fills the address, phone and internet lists from one mixed
     * CallMetadata list, then reloads the MBN lists. The phone, internet and address buttons are
     * hidden first.
     */
    protected void bindContactEntries(ArrayList<CallMetadata> contactList) {
        phoneButton.setVisibility(View.INVISIBLE);
        internetButton.setVisibility(View.INVISIBLE);
        addressButton.setVisibility(View.INVISIBLE);

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All three lists are cleared up front, so a null contactList leaves them empty.
        ViewGroup addressParent = (ViewGroup) findViewById(R.id.address_list);
        addressParent.removeAllViews();
        ViewGroup phoneParent = (ViewGroup) findViewById(R.id.phones_list);
        phoneParent.removeAllViews();
        ViewGroup emailParent = (ViewGroup) findViewById(R.id.internet_list);
        emailParent.removeAllViews();

        if (contactList != null) {
            for (CallMetadata metadataItem : contactList) {
                View item = layoutInflater.inflate(R.layout.ct_profile_contact, null);

                TextView typeTextview = (SecureTextView) item.findViewById(R.id.item_type);
                TextView valueTextview = (SecureTextView) item.findViewById(R.id.item_value);
                // The type is used as an index into ContactKind.values(), and any index at or past
                // the number of constants maps to Unknown. Rows of any kind other than Address,
                // Phone or Internet are inflated but never added.
                ContactKind contactType = metadataItem.getType() >= ContactKind.values().length
                        ? ContactKind.Unknown : ContactKind.values()[metadataItem.getType()];
                if (contactType.equals(ContactKind.Address)) {
                    String addressValue = metadataItem.getValue();
                    int addressType = metadataItem.getSubType();
                    if (addressType == AddressKind.Business.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profBusiness)));
                    } else if (addressType == AddressKind.Resident.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profResident)));
                    } else if (addressType == AddressKind.Workshop.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profWorkshop)));
                    } else {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profUnknown)));
                    }
                    valueTextview.setText(addressValue);
                    addressParent.addView(item, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
                if (contactType.equals(ContactKind.Phone)) {
                    // Phones caught by excludedPhone skip to the next item, using the same
                    // substring rule as addPhones.
                    if (excludedPhone != null && excludedPhone.contains(metadataItem.getValue())) {
                        continue;
                    }
                    String value = metadataItem.getValue();
                    int subType = metadataItem.getSubType();

                    if (subType == PhoneKind.Phone.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profWorkPhone)));
                    } else if (subType == PhoneKind.Mobile.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profMobilePhone)));
                    } else if (subType == PhoneKind.ResidentPhone.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profResidentPhone)));
                    } else {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profUnknown)));
                    }
                    valueTextview.setText(TextFormatUtils.formatPhoneNumber(value));
                    phoneParent.addView(item, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
                // Internet subtypes get the same EmailKind labels as in addInternetEntries.
                if (contactType.equals(ContactKind.Internet)) {
                    String value = metadataItem.getValue();
                    int subType = metadataItem.getSubType();
                    if (subType == EmailKind.WorkEmail.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profWorkEmail)));
                    } else if (subType == EmailKind.HomeEmail.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profHomeEmail)));
                    } else if (subType == EmailKind.OtherEmail.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profOtherEmail)));
                    } else if (subType == EmailKind.ImAddress.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profIMAddress)));
                    } else if (subType == EmailKind.WorkWebPage.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profWorkWebPage)));
                    } else if (subType == EmailKind.HomeWebPage.ordinal()) {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profHomeWebPage)));
                    } else {
                        typeTextview.setText(getString(R.string.profTwoDots, getString(R.string.profUnknown)));
                    }
                    valueTextview.setText(value);
                    emailParent.addView(item, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
            }
        }
        // The MBN lists are rebuilt from ContactManager last, which also triggers onDataBound when
        // the routes and containers exist.
        loadMbnEntries();
    }

    /**
     * Hook called at the end of each MBN rebuild that reaches addMbnEntries; it is empty here, so
     * subclasses override it only when they need it.
     */
    protected void onDataBound() {
    }
}
