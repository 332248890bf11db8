/*
 * Reads contacts from the Android contacts provider and turns them into ContactBean objects whose
 * phone numbers are held as ContactRecord entries. queryContacts and buildContactFromCursor share
 * the same steps: read the contact row, then walk its data rows in MIME-type order, filling in
 * name, company and email, and collecting phone records that are not duplicates and not already
 * stored for an excluded contact. The numbers to exclude come from getNormalizedNumbers, and
 * containsNumber does the matching. The async loaders check the contacts permission on the calling
 * thread, run the query on TaskExecutor, then post the result back to the main looper. The rest
 * are standalone helpers: mapping phone type codes to kinds and labels, filling in a missing first
 * name, and copying a contact avatar into the cache.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.tests.vcard.TaskExecutor;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactKind;
import app.contacts.model2.LogSection;
import app.contacts.model3.ContactRecord;

import com.dravenex.enums.ContactsSortBy;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.CacheFileUtils;
import com.dravenex.sl2_bb.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactUtils {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = "j";

    /**
     * Receives results from the async loaders. onResult runs on the main thread and may get null
     * when nothing matched. onFailure is called synchronously, before any work starts, when a
     * contacts permission is missing.
     */
    public interface ContactCallback<T> {
        void onResult(@Nullable T result);
        void onFailure();
    }

    public ContactUtils() {
    }

    /**
     * Maps a phone TYPE code, given as a decimal string, to a ContactKind.PhoneKind. Text that
     * does not parse, and any code not listed, falls back to ResidentPhone. For example "2"
     * (TYPE_MOBILE) gives Mobile, and "17" (TYPE_WORK_MOBILE) gives Phone.
     */
    @NonNull
    public static ContactKind.PhoneKind parsePhoneKind(String kindId) {
        int typeInt;
        try {
            typeInt = Integer.parseInt(kindId);
        } catch (NumberFormatException e) {
            // Let's consider it a normal phone and continue
            return ContactKind.PhoneKind.ResidentPhone;
        }
        // Every business-related phone type, work mobile and work pager included, collapses to the
        // single Phone kind.
        switch (typeInt) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return ContactKind.PhoneKind.Mobile;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                return ContactKind.PhoneKind.Phone;
            default:
                // Let's consider it a normal phone and continue
                return ContactKind.PhoneKind.ResidentPhone;
        }
    }

    /**
     * Fills in a first name only when it is empty. If a last name exists it is moved into the
     * first name slot and the last name is cleared, so first "" and last "Smith" become first
     * "Smith" and last "". If both are empty, defaultName is used. A bean with a first name is
     * left untouched.
     */
    public static void applyDefaultName(ContactBean contactBean, String defaultName) {
        if (TextUtils.isEmpty(contactBean.getFirstName())) {
            if (TextUtils.isEmpty(contactBean.getLastName())) {
                contactBean.setFirstName(defaultName);
            } else {
                contactBean.setFirstName(contactBean.getLastName());
                contactBean.setLastName("");
            }
        }
    }

    /**
     * Copies a contact avatar from a content URI into the app cache and returns the saved path, or
     * null when an IOException is raised. The file name is the URI path with every "/" removed,
     * then "_" and the contact id, then an extension sniffed from the content. For example, path
     * "/a/photo" with id 5 and JPEG data gives "aphoto_5.jpg". The extension defaults to "jpg"
     * whenever the type cannot be found.
     */
    @Nullable
    @WorkerThread
    public static String cacheContactAvatar(Context context, @Nullable String avatarUri, long contactId) {
        InputStream avatarISForMime = null;
        InputStream avatarBufferedInputStream = null;

        String resultFilePath = null;
        try {
            Uri avatarUriParsed = Uri.parse(avatarUri);
            // This stream is the one saved to the cache. It is kept apart from the sniffing
            // stream, so the saved bytes start at the beginning of the image.
            InputStream avatarInputStream = context.getContentResolver().openInputStream(avatarUriParsed);
            String fileName = avatarUriParsed.getPath().replaceAll("/", "") +"_"+ contactId;
            // A second stream is opened only to detect the MIME type
            avatarISForMime = context.getContentResolver().openInputStream(avatarUriParsed);
            String contentType;
            String ext = "jpg";
            if (avatarISForMime != null) {
                // URLConnection.guessContentTypeFromStream needs a stream that supports mark and
                // reset, which BufferedInputStream provides.
                avatarBufferedInputStream = new BufferedInputStream(avatarISForMime);
                contentType = URLConnection.guessContentTypeFromStream(avatarBufferedInputStream);
                Logger.debug(TAG, "standard contact avatar Mime Type="+ contentType);
                if (contentType != null) {
                    // The MIME type is turned into a file extension. Both a null and an empty
                    // result from MimeTypeMap keep the "jpg" default.
                    String mimeExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                    if (mimeExt != null && !mimeExt.isEmpty()) {
                        ext = mimeExt;
                        Logger.debug(TAG, "standard contact avatar ext="+ ext);
                    } else {
                        Logger.debug(TAG, "standard contact avatar ext not recognized. Adding .jpg");
                    }
                } else {
                    Logger.debug(TAG, "standard contact avatar MIME not recognized. Adding .jpg");
                }
            } else {
                Logger.debug(TAG, "standard contact avatar stream wasn't opened. Adding .jpg");
            }

            fileName = fileName +"."+ ext;
            resultFilePath = CacheFileUtils.saveStreamToCache(context, avatarInputStream, fileName);
        } catch (IOException e) {
            Logger.error(TAG, "Device Contact avatar IOException reading: "+ e.getMessage());
        } finally {
            try {
                if (avatarBufferedInputStream != null) {
                    avatarBufferedInputStream.close();
                }
            } catch (IOException e) {
                Logger.logError(TAG, LogSection.General, "createCacheFromDeviceContactAvatar() avatarBufferedInputStream.close() exception: "+ e.getMessage());
            }
            try {
                if (avatarISForMime != null) {
                    avatarISForMime.close();
                }
            } catch (IOException e) {
                Logger.logError(TAG, LogSection.General, "createCacheFromDeviceContactAvatar() avatarISForMime.close() exception: "+ e.getMessage());
            }
        }
        return resultFilePath;
    }

    /**
     * Removes from each bean the phone numbers already stored for contactId, matched exactly after
     * stripping formatting. If the manager returns no numbers, the input list itself comes back
     * unchanged. Otherwise it builds a new list. The beans and records are changed in place: phone
     * values are overwritten with their stripped form, and each kept bean gets a replaced record
     * list. Beans left with no records are dropped. Non-phone records are always kept, so a bean
     * with only such records survives.
     */
    @Deprecated
    @NonNull
    @WorkerThread
    public static ArrayList<ContactBean> filterExistingPhoneNumbers(long contactId, @NonNull ArrayList<ContactBean> contacts) {
        ArrayList<ContactBean> filteredContacts = new ArrayList<>();
        ArrayList<String> fullNumbers = ContactManager.getInstance().getPhoneNumbers(contactId, true);
        if (fullNumbers == null || fullNumbers.isEmpty()) {
            return contacts;
        }
        for (ContactBean bean : contacts) {
            ArrayList<ContactRecord> contactRecords = bean.getContactNumbers();
            ArrayList<ContactRecord> filteredRecords = new ArrayList<>();
            if (contactRecords != null) {
                for (ContactRecord record : contactRecords) {
                    if (record.getChannel().equals(ContactRecord.Channel.Phone)) {
                        record.setValue(TextFormatUtils.stripPhoneChars(record.getValue()));
                        if (!fullNumbers.contains(record.getValue())) {
                            filteredRecords.add(record);
                        }
                    } else {
                        filteredRecords.add(record);
                    }
                }
            }
            if (!filteredRecords.isEmpty()) {
                bean.setContactNumbers(filteredRecords);
                filteredContacts.add(bean);
            }
        }

        return filteredContacts;
    }

    /**
     * Runs a contacts query and builds one ContactBean per contact that ends up with at least one
     * phone record. The cursor order follows sortBy, and setting cancelled stops the scan early
     * with the partial list. When contactId is given, any phone number already stored for that
     * contact in ContactManager is left out. A contact whose numbers are all left out is dropped
     * entirely. The contacts cursor is always closed, even if reading it throws.
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @NonNull
    @WorkerThread
    public static ArrayList<ContactBean> queryContacts(
            ContentResolver contentResolver,
            ContactsSortBy sortBy,
            @Nullable String selection,
            @Nullable String[] selectionArgs,
            AtomicBoolean cancelled,
            @Nullable Long contactId) {
        ArrayList<ContactBean> listContacts = new ArrayList<>();
        // Sorting by last name uses the alternative sort key. Any other value, including
        // FIRST_NAME, uses the primary sort key.
        String sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY +" ASC";
        switch (sortBy) {
            case LAST_NAME:
                sortOrder = ContactsContract.Contacts.SORT_KEY_ALTERNATIVE +" ASC";
                break;
            case FIRST_NAME:
            default:
                sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY +" ASC";
                break;
        }
        Cursor contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                sortOrder
        );

        try {
        if (contactCursor != null && contactCursor.getCount() > 0) {
            ArrayList<String> dbNumbers = null;
            if (contactId != null) {
                // Loaded once before the loop, so every contact is compared against the same
                // normalized list, with no repeated manager lookups.
                dbNumbers = getNormalizedNumbers(contactId);
            }

            // moveToNext runs before the cancel check, so cancelling stops the loop before the
            // next contact is built. Contacts already added stay in the result.
            while (contactCursor.moveToNext() && !cancelled.get()) {
                ContactBean contactBean = new ContactBean();
                Map<String, String> addressMap = new HashMap<>();
                String contactIdString = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                String hasPhone = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                long contactID = Long.parseLong(contactIdString);
                int has_phone_number = Integer.parseInt(hasPhone);
                contactBean.setRowId(contactID);
                contactBean.setDisplayName(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                contactBean.setDisplayNameAlt(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE)));

                // Contacts flagged as having no phone number are skipped without querying their
                // data rows, so they never appear in the result.
                if (has_phone_number > 0) {
                    // Fetches every data row of this contact, ordered by MIME type. The rows are
                    // then sorted into buckets by the switch below.
                    Cursor dataCursor = contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID + "='" + contactIdString + "'",
                            null,
                            ContactsContract.Data.MIMETYPE + " ASC");
                    if (dataCursor != null) {
                        ArrayList<ContactRecord> arrayData = new ArrayList<>();
                        int phoneCount = 0;
                        while (dataCursor.moveToNext()) {
                            String mimeType = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                            int idx;
                            // Maps each MIME type to a bucket: 0 structured name, 1 postal
                            // address, 2 organization, 3 phone, 4 email. Any other type gets -1
                            // and is ignored.
                            switch (mimeType) {
                                case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                                    idx = 2;
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                                    idx = 3;
                                    break;
                                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                                    idx = 4;
                                    break;
                                case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                                    idx = 1;
                                    break;
                                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                                    idx = 0;
                                    break;
                                default:
                                    idx = -1;
                                    break;
                            }
                            switch (idx) {
                                // If a contact has more than one structured-name row, the last one
                                // read wins. The same holds for company and email below.
                                case 0:
                                    contactBean.setFirstName(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                                    contactBean.setLastName(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                                    contactBean.setMiddleName(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
                                    break;
                                case 1:
                                    // The postal fields are collected into a map local to this
                                    // loop pass. A second address row overwrites the first.
                                    addressMap.put("POBOX", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
                                    addressMap.put("STREET", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
                                    addressMap.put("CITY", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
                                    addressMap.put("STATE", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));
                                    addressMap.put("ZIP", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
                                    addressMap.put("COUNTRY", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
                                    addressMap.put("TYPE", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
                                    break;
                                case 2:
                                    contactBean.setCompany(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                                    break;
                                case 3:
                                    // Each phone row becomes a record carrying the contact id, the
                                    // display name as key, the raw number, the TYPE code as label
                                    // and the presence value as type. The contact's thumbnail is
                                    // taken from whichever phone row was read last.
                                    ContactRecord cr = new ContactRecord();
                                    cr.setId(contactID);
                                    cr.setKey(contactBean.getDisplayName());
                                    cr.setChannel(ContactRecord.Channel.Phone);
                                    cr.setValue(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    cr.setLabel(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                                    cr.setType(dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.Data.CONTACT_PRESENCE)));
                                    contactBean.setThumbnail(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                                    boolean duplicateRecord = false;

                                    // Compare digits only to detect the same number already stored on this contact
                                    ArrayList<ContactRecord> vips = contactBean.getContactNumbers();
                                    // Compares digits only, against the records already stored on
                                    // the bean from earlier rows. For example, "(555) 123-4567"
                                    // counts as a duplicate of "555.123.4567", and only the first
                                    // one is kept.
                                    if (vips != null) {
                                        for (ContactRecord r : vips) {
                                            if (r.getValue().replaceAll("[^0-9]", "").equalsIgnoreCase(cr.getValue().replaceAll("[^0-9]", ""))) {
                                                duplicateRecord = true;
                                            }
                                        }
                                    }
                                    // The count includes duplicates and excluded numbers. It
                                    // tracks how many phone rows the contact has, not how many
                                    // records were kept.
                                    phoneCount++;
                                    if (!duplicateRecord) {
                                        if (contactId == null) {
                                            arrayData.add(cr);
                                        } else {
                                            // containsNumber matches by substring against the
                                            // normalized list, so a number stored with a "+" and
                                            // country prefix still matches the same local number
                                            // here.
                                            if (!containsNumber(dbNumbers, cr.getValue())) {
                                                arrayData.add(cr);
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                    contactBean.setEmail(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                                    break;
                            }
                            // Once a second phone row has been seen, every record kept so far is
                            // enabled. For example, two rows with the same digits leave one
                            // record, and it is enabled because phoneCount is 2. A contact with a
                            // single phone row keeps its record's default enabled state.
                            if (phoneCount > 1) {
                                for (ContactRecord r : arrayData) {
                                    r.setEnabled(true);
                                }
                            }
                            // The record list is stored on the bean after every data row. This is
                            // what lets the duplicate check on the next phone row see the numbers
                            // collected so far.
                            contactBean.setContactNumbers(arrayData);
                        }
                        dataCursor.close();

                        // A contact is kept only if at least one phone record survived. If it has
                        // neither a first nor a last name, its display name becomes the first
                        // name.
                        if (contactBean.getContactNumbers() != null && !contactBean.getContactNumbers().isEmpty()) {
                            if (TextUtils.isEmpty(contactBean.getFirstName()) && TextUtils.isEmpty(contactBean.getLastName()) && !TextUtils.isEmpty(contactBean.getDisplayName())) {
                                contactBean.setFirstName(contactBean.getDisplayName());
                            }
                            listContacts.add(contactBean);
                        }
                    }
                }
            }
        }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        return listContacts;
    }

    /**
     * Loads contacts for the UI without blocking it. A null callback makes this return without
     * doing anything. A missing permission calls onFailure right away on the caller's thread.
     * Otherwise queryContacts runs on TaskExecutor with a cancel flag that is never set, and the
     * result is posted to the main looper. contextId is passed through as the contact whose stored
     * numbers are excluded.
     */
    @UiThread
    public static void loadContactsAsync(
            Context context,
            ContactsSortBy sortBy,
            @Nullable String selection,
            @Nullable String[] selectionArgs,
            ContactCallback<ArrayList<ContactBean>> callback,
            @Nullable Long contextId) {
        if (callback == null) {
            return;
        }
        if (!PermissionHelper.missingContactsPermission(context).isEmpty()) {
            callback.onFailure();
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContactBean> res = ContactUtils.queryContacts(
                        context.getContentResolver(),
                        sortBy,
                        selection,
                        selectionArgs,
                        new AtomicBoolean(false),
                        contextId);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(res);
                    }
                });
            }
        });
    }

    /**
     * Returns the raw contacts cursor with the same sort choice as queryContacts, so a caller can
     * build beans one row at a time with buildContactFromCursor. The caller owns the cursor and
     * must close it. The result may be null.
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @Nullable
    @WorkerThread
    public static Cursor queryContactsCursor(
            ContentResolver contentResolver,
            ContactsSortBy sortBy,
            @Nullable String selection,
            @Nullable String[] selectionArgs) {
        String sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY +" ASC";
        switch (sortBy) {
            case LAST_NAME:
                sortOrder = ContactsContract.Contacts.SORT_KEY_ALTERNATIVE +" ASC";
                break;
            case FIRST_NAME:
            default:
                sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY +" ASC";
                break;
        }
        return contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * Fetches the numbers stored for contactId, strips their formatting and puts "+" in front of
     * any that lack one. For example, a stripped value "15550100" becomes "+15550100". A null
     * result from the manager becomes an empty list. The list is updated in place and returned.
     */
    public static ArrayList<String> getNormalizedNumbers(long contactId) {
        ArrayList<String> dbNumbers = ContactManager.getInstance().getPhoneNumbers(contactId, false);
        if (dbNumbers == null)
            dbNumbers = new ArrayList<>();

        for (int i = 0; i < dbNumbers.size(); i++) {
            String item = dbNumbers.get(i);
            item = TextFormatUtils.stripPhoneChars(item);
            if (!item.contains("+")) {
                item = "+" + item;
            }
            dbNumbers.set(i, item);
        }
        return dbNumbers;
    }

    /**
     * Builds a bean from the row the cursor is currently on, without moving the cursor. The steps
     * are the same as in queryContacts, but here the numbers to exclude are passed in as
     * existedNumbers. Passing null excludes nothing. Returns null in four cases: the id or
     * has-phone value does not parse, the contact has no phone, the data query gives no cursor, or
     * no phone record survives.
     */
    @Nullable
    public static ContactBean buildContactFromCursor(
            Cursor contactCursor,
            @Nullable ArrayList<String> existedNumbers,
            ContentResolver contentResolver) {
        if (existedNumbers == null) {
            existedNumbers = new ArrayList<>();
        }
        ContactBean contactBean = new ContactBean();
        Map<String, String> addressMap = new HashMap<>();
        String contactIdString = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
        String hasPhone = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        long contactID;
        int has_phone_number;
        // A null column value raises NullPointerException from parseInt or parseLong, and text
        // that is not a number raises NumberFormatException. Both are logged, and the row is
        // skipped by returning null.
        try {
            contactID = Long.parseLong(contactIdString);
            has_phone_number = Integer.parseInt(hasPhone);
        } catch (NumberFormatException | NullPointerException e) {
            Logger.warn(TAG, "Error parsing id or hasPhone value from cursor="+ e.getMessage());
            return null;
        }
        contactBean.setRowId(contactID);
        contactBean.setDisplayName(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        contactBean.setDisplayNameAlt(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE)));

        if (has_phone_number > 0) {
            String[] selectionArgs = new String[]{ contactIdString };
            // Binds the contact id as a selection argument and reads the data rows in MIME-type
            // order.
            Cursor dataCursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=?",
                    selectionArgs,
                    ContactsContract.Data.MIMETYPE + " ASC");
            if (dataCursor != null) {
                ArrayList<ContactRecord> arrayData = new ArrayList<>();
                int phoneCount = 0;
                while (dataCursor.moveToNext()) {
                    String mimeType = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                    int idx;
                    switch (mimeType) {
                        case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                            idx = 2;
                            break;
                        case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                            idx = 3;
                            break;
                        case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                            idx = 4;
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                            idx = 1;
                            break;
                        case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                            idx = 0;
                            break;
                        default:
                            idx = -1;
                            break;
                    }
                    // Same buckets as in queryContacts: 0 name, 1 address, 2 company, 3 phone, 4
                    // email.
                    switch (idx) {
                        case 0:
                            contactBean.setFirstName(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                            contactBean.setLastName(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                            contactBean.setMiddleName(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
                            break;
                        case 1:
                            addressMap.put("POBOX", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
                            addressMap.put("STREET", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
                            addressMap.put("CITY", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
                            addressMap.put("STATE", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));
                            addressMap.put("ZIP", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
                            addressMap.put("COUNTRY", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
                            addressMap.put("TYPE", dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
                            break;
                        case 2:
                            contactBean.setCompany(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                            break;
                        case 3:
                            ContactRecord cr = new ContactRecord();
                            cr.setId(contactID);
                            cr.setKey(contactBean.getDisplayName());
                            cr.setChannel(ContactRecord.Channel.Phone);
                            cr.setValue(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            cr.setLabel(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                            cr.setType(dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.Data.CONTACT_PRESENCE)));
                            contactBean.setThumbnail(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                            boolean duplicateRecord = false;

                            // Compare digits only to detect the same number already stored on this contact
                            ArrayList<ContactRecord> arr = contactBean.getContactNumbers();
                            if (arr != null) {
                                for (ContactRecord r : arr) {
                                    // Digit-only comparison against the records collected from
                                    // earlier rows of this contact, so numbers that differ only in
                                    // formatting are treated as duplicates.
                                    if (r.getValue().replaceAll("[^0-9]", "").equalsIgnoreCase(cr.getValue().replaceAll("[^0-9]", ""))) {
                                        duplicateRecord = true;
                                    }
                                }
                            }
                            phoneCount++;
                            if (!duplicateRecord) {
                                // Every non-duplicate number is also checked against
                                // existedNumbers. Since that list is never null here, an empty
                                // list lets every number through.
                                if (!containsNumber(existedNumbers, cr.getValue())) {
                                    arrayData.add(cr);
                                }
                            }
                            break;
                        case 4:
                            contactBean.setEmail(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                            break;
                    }
                    // As in queryContacts, once a second phone row is seen, every record kept so
                    // far is enabled.
                    if (phoneCount > 1) {
                        for (ContactRecord r : arrayData) {
                            r.setEnabled(true);
                        }
                    }
                    contactBean.setContactNumbers(arrayData);
                }
                dataCursor.close();

                if (contactBean.getContactNumbers() != null && !contactBean.getContactNumbers().isEmpty()) {
                    if (TextUtils.isEmpty(contactBean.getFirstName()) && TextUtils.isEmpty(contactBean.getLastName()) && !TextUtils.isEmpty(contactBean.getDisplayName())) {
                        contactBean.setFirstName(contactBean.getDisplayName());
                    }
                    return contactBean;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the first contact whose phone number matches, through the PhoneLookup filter URI,
     * with the number URI-encoded as a path segment. Returns null when the query gives no cursor
     * or finds no match. Only the id column is requested, and it is read as a string and converted
     * to Long.
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @Nullable
    @WorkerThread
    private static Long findContactIdByPhone(ContentResolver contentResolver, String phoneNumber) {
        Uri msgFilterUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor crsr = contentResolver.query(
                msgFilterUri,
                new String[] { ContactsContract.PhoneLookup._ID },
                null,
                null,
                null
        );
        if (crsr == null) {
            return null;
        }
        Long contactId = null;
        if (crsr.moveToFirst()) {
            contactId = Long.valueOf(crsr.getString(crsr.getColumnIndex(ContactsContract.PhoneLookup._ID)));
        }
        if (!crsr.isClosed()) {
            crsr.close();
        }
        return contactId;
    }

    /**
     * Loads one contact by id by calling queryContacts with an _ID selection and no excluded
     * numbers. A contact with no phone record is dropped by that query, so this returns null for
     * it, just as for a missing id.
     */
    @Nullable
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @WorkerThread
    private static ContactBean findContactById(ContentResolver contentResolver, long contactId) {
        String selection = ContactsContract.Contacts._ID + "=?";
        String[] selectionArgs = new String[] { String.valueOf(contactId) };
        ArrayList<ContactBean> contactBeans = queryContacts(
                contentResolver,
                ContactsSortBy.FIRST_NAME,
                selection,
                selectionArgs,
                new AtomicBoolean(false),
                null);
        if (contactBeans.isEmpty()) {
            return null;
        } else {
            return contactBeans.get(0);
        }
    }

    /**
     * Loads a single contact by id off the main thread and posts it back to the main looper. The
     * callback rules and permission check are the same as in loadContactsAsync, and
     * ignoredTestOption does not affect the lookup.
     */
    @UiThread
    public static void loadContactAsync(Context context, long contactId, boolean ignoredTestOption, ContactCallback<ContactBean> callback) {
        if (callback == null) {
            return;
        }
        if (!PermissionHelper.missingContactsPermission(context).isEmpty()) {
            callback.onFailure();
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactBean res = findContactById(context.getContentResolver(), contactId);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(res);
                    }
                });
            }
        });
    }

    /**
     * Resolves a phone number to a contact in two steps on one worker task: first PhoneLookup
     * finds the id, then findContactById builds the bean. If either step finds nothing, the
     * callback gets null on the main thread.
     */
    @UiThread
    public static void loadContactByPhoneAsync(
            Context context,
            @NonNull String phoneNumber,
            ContactCallback<ContactBean> callback) {
        if (callback == null) {
            return;
        }
        if (!PermissionHelper.missingContactsPermission(context).isEmpty()) {
            callback.onFailure();
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Long contactId = findContactIdByPhone(context.getContentResolver(), phoneNumber);
                ContactBean res = contactId == null
                        ? null
                        : findContactById(context.getContentResolver(), contactId);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(res);
                    }
                });
            }
        });
    }

    /**
     * Strips formatting from phoneNumber, then returns true if any entry in the list contains it
     * as a substring. For example, if stripping "555-0100" gives "5550100", it matches a stored
     * "+15550100". A number that strips to an empty string matches any non-empty list.
     */
    private static boolean containsNumber(@NonNull ArrayList<String> normalizedPhoneNumbers, String phoneNumber) {
        phoneNumber = TextFormatUtils.stripPhoneChars(phoneNumber);
        for (String normalizedNumber : normalizedPhoneNumbers) {
            if (normalizedNumber.contains(phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a phone TYPE code, given as a decimal string, into a localized label from string
     * resources. Text that does not parse, and any code outside 1 to 20, gives an empty string.
     */
    @NonNull
    public static String getPhoneLabel(Context context, String type) {
        String label = "";
        int typeId;
        try {
            typeId = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return label;
        }
        switch (typeId) {
            case 1: {
                label = context.getString(R.string.dataKindsPhoneHome);
                break;}
            case 2:
                label = context.getString(R.string.dataKindsPhoneMobile);
                break;
            case 3:
                label = context.getString(R.string.dataKindsPhoneWork);
                break;
            case 7:
                label = context.getString(R.string.dataKindsPhoneOther);
                break;
            case 4:
                label = context.getString(R.string.dataKindsPhoneFaxWork);
                break;
            case 5:
                label = context.getString(R.string.dataKindsPhoneFaxHome);
                break;
            case 6:
                label = context.getString(R.string.dataKindsPhonePager);
                break;
            case 8:
                label = context.getString(R.string.dataKindsPhoneCallback);
                break;
            case 9:
                label = context.getString(R.string.dataKindsPhoneCar);
                break;
            case 10:
                label = context.getString(R.string.dataKindsPhoneCompanyMain);
                break;
            case 11:
                label = context.getString(R.string.dataKindsPhoneIsdn);
                break;
            case 12:
                label = context.getString(R.string.dataKindsPhoneMain);
                break;
            case 13:
                label = context.getString(R.string.dataKindsPhoneOtherFax);
                break;
            case 14:
                label = context.getString(R.string.dataKindsPhoneRadio);
                break;
            case 15:
                label = context.getString(R.string.dataKindsPhoneTelex);
                break;
            case 16:
                label = context.getString(R.string.dataKindsPhoneTtyTdd);
                break;
            case 17:
                label = context.getString(R.string.dataKindsPhoneWorkMobile);
                break;
            case 18:
                label = context.getString(R.string.dataKindsPhoneWorkPager);
                break;
            case 19:
                label = context.getString(R.string.dataKindsPhoneAssistant);
                break;
            case 20:
                label = context.getString(R.string.dataKindsPhoneMms);
                break;
        }
        return label;
    }
}
