/*
 * Serves avatar images for ImageViews from two in-memory LRU caches: circular drawables keyed by
 * ids, flags and ImageSize ordinal, and plain bitmaps keyed per conversation. Each show method
 * builds a key, tags the view with it, then either applies a cached drawable at once or shows a
 * placeholder and hands a loader task to BackgroundExecutors. AvatarLoadTask.setAvatarDrawable
 * compares that tag before applying a result. generateConversationAvatar fills the bitmap cache on
 * a worker thread, and the evict and remove methods drop entries by rebuilding the same keys. One
 * shared instance comes from getInstance.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.contacts.model2.ContactBean;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.schema.DatabaseSchema;
import app.log.Logger;
import app.member.model.MemberInfo;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.executive.service.BackgroundExecutors;
import com.dravenex.secureline.ui.view.dravenex.component.BadgedImageView;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.sl2_bb.R;

public class AvatarManager implements AvatarLoader {

    private static final String TAG = "c";

    /**
     * Upper bound in KB for drawableCache; the constructor takes a fifth of the heap, capped here.
     */
    private static final int drawableCacheLimitKb = 4096;
    /**
     * Total KB for bitmapCache, with entries measured in KB by sizeOf. One 96x96 ARGB_8888 bitmap
     * is 96*96*4 = 36864 bytes = 36 KB, so about fourteen such bitmaps fit.
     */
    private static final int bitmapCacheKb = 512;
    /**
     * In dp; applyCircleBorder turns it into pixels for the current screen density.
     */
    static final int borderWidthDp = 1;

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object.
     */
    private static AvatarManager instance = new AvatarManager();

    /**
     * Guards bitmapCache. drawableCache reads and writes in getCachedDrawable and cacheDrawable
     * lock the instance instead.
     */
    private final Object lock = new Object();

    /**
     * Declared without type arguments, so getCachedDrawable casts what it reads.
     */
    private LruCache drawableCache;
    private LruCache<String, Bitmap> bitmapCache;

    /*Cache Implementation of Avatar*/
    private AvatarManager() {
        // With a 256 MB heap, memoryKb is 262144 and a fifth is 52428, so the cap of 4096 KB
        // applies. With a 16 MB heap the size stays at 3276 KB.
        int memoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = memoryKb / 5;
        if (cacheSize > drawableCacheLimitKb) {
            cacheSize = drawableCacheLimitKb;
        }
        // Integer division, so 3276 KB is logged as 3 Mb.
        Logger.debug(TAG, "set avatar cache size as : " + cacheSize / 1024 + "Mb");
        this.drawableCache = new LruCache<String, RoundedBitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, RoundedBitmapDrawable value) {
                Bitmap bm = value.getBitmap();
                // A drawable without a bitmap is charged a flat 50 KB so that it still counts
                // against the limit.
                return bm != null ? bm.getByteCount() / 1024 : 50;
            }
        };

        this.bitmapCache = new LruCache<String, Bitmap>(bitmapCacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value != null ? value.getByteCount() / 1024 : 50;
            }
        };
    }

    @Nullable
    private Bitmap getCachedBitmap(String key) {
        synchronized (lock) {
            return bitmapCache.get(key);
        }
    }

    /**
     * Rebuilds the instance only if the field is null; otherwise it returns the one created at
     * class load.
     */
    public static AvatarManager getInstance() {
        if (instance == null) {
            instance = new AvatarManager();
        }

        return instance;
    }

    /**
     * Draws up to two white initials centred on a square in defaultAvatarColor and returns it as a
     * circular drawable. Both sides come from getWidth, and getHeight only sets the text size.
     */
    static RoundedBitmapDrawable createInitialsDrawable (Context context, String userFirstName, String userlastName, ImageSize avatarDimension) {
        // set the bitmap's width and height without using the actual image
        Bitmap canvasBitmap = Bitmap.createBitmap(avatarDimension.getWidth(), avatarDimension.getWidth(), Bitmap.Config.ARGB_8888);
        // Font color
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(avatarDimension.getHeight());
        textPaint.setTextAlign(Paint.Align.CENTER);
        String initials = initials(userFirstName, userlastName);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(ContextCompat.getColor(context, R.color.defaultAvatarColor));
        // ascent is negative, so this is half the glyph height above the baseline. For ascent -30
        // and descent 8, offset is -11 and the baseline sits 11 px below the middle, which centres
        // the letters vertically.
        float offset = (textPaint.descent() + textPaint.ascent()) / 2;
        // With Align.CENTER, the x coordinate is the horizontal middle of the text.
        canvas.drawText(initials, canvas.getWidth() / 2, (int) (canvas.getHeight() / 2 - offset), textPaint);
        return toRoundedDrawable(context, canvasBitmap);
    }

    /**
     * Same drawing as createInitialsDrawable but returns the raw square bitmap.
     * generateConversationAvatar rounds it with BitmapUtils instead.
     */
    static Bitmap createInitialsBitmap (Context context, String userFirstName, String userlastName, ImageSize avatarDimension) {
        // set the bitmap width and height
        Bitmap canvasBitmap = Bitmap.createBitmap(avatarDimension.getWidth(), avatarDimension.getWidth(), Bitmap.Config.ARGB_8888);
        // Font color
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(avatarDimension.getHeight());
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Default Avatar Text
        String initials = initials(userFirstName, userlastName);
        Canvas canvas = new Canvas(canvasBitmap);
        // Canvas Background
        canvas.drawColor(ContextCompat.getColor(context, R.color.defaultAvatarColor));
        float offset = (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(initials, canvas.getWidth() / 2, (int) (canvas.getHeight() / 2 - offset), textPaint);
        return canvasBitmap;
    }

    /**
     * Any exception from the removal is swallowed, so callers never fail on eviction.
     */
    private void removeBitmap(String cacheKey) {
        synchronized (lock) {
            try {
                bitmapCache.remove(cacheKey);
            } catch (Exception e) {
                // no action required
            }
        }
    }

    /*Default circle border for the Avatar */
    static void applyCircleBorder(ImageView view, boolean isAvatarCircular) {
        if (isAvatarCircular) {
            // One dp in pixels; at density 2.75, 1 dp becomes 2.75, which rounds to 3 px.
            int stroke = AvatarManager.dpToPx(view.getContext(), borderWidthDp);
            ShapeDrawable background = new ShapeDrawable(new OvalShape());
            background.getPaint().setColor(Color.WHITE);
            background.getPaint().setStrokeWidth(stroke);
            view.setBackground(background);
            // the padding lets the white oval show around the image as a border
            view.setPadding(stroke, stroke, stroke, stroke);
        } else {
            // Only the background is cleared; padding set by an earlier circular call stays on the
            // view.
            view.setBackground(null);
        }
    }

    /**
     * First write wins: an existing entry for the key is kept, and a new bitmap replaces it only
     * after removeBitmap.
     */
    private void cacheBitmap(String cacheKey, Bitmap bitmap) {
        synchronized (lock) {
            if (bitmapCache.get(cacheKey) == null) {
                bitmapCache.put(cacheKey, bitmap);
            }
        }
    }

    /**
     * Every drawable made here is circular, whatever the caller's circular flag.
     */
    static RoundedBitmapDrawable toRoundedDrawable(Context context, Bitmap bm) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bm);
        drawable.setCircular(true);
        return drawable;
    }

    static int dpToPx(Context context, int dps) {
        Resources resources = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, resources.getDisplayMetrics()));
    }

    /**
     * Keys for single users and conversations; both flag slots are false, so these never match
     * group or collage keys.
     */
    private String avatarKey(long businessId, long userId, boolean isContact, ImageSize dimension) {
        return buildAvatarKey(businessId, userId, isContact, false, false, dimension);
    }

    /**
     * isFlagged fills the isContact slot and withFlag fills the isContactFlagged slot of
     * buildAvatarKey.
     */
    private String avatarKeyWithFlag(long entityId, long groupId, boolean isFlagged, boolean withFlag, ImageSize dimension) {
        return buildAvatarKey(entityId, groupId, isFlagged, withFlag, false, dimension);
    }

    /**
     * Dot-joined fields, for example conversation 42 at ordinal 2 gives
     * "42.-1.true.false.false.2". Reordering the ImageSize enum changes every key.
     */
    private String buildAvatarKey(long entityId, long groupId, boolean isContact, boolean isContactFlagged, boolean isContactGroup,  ImageSize dimension) {
        return entityId + "." + groupId + "." + isContact + "." + isContactFlagged + "." + isContactGroup + "." +  dimension.ordinal();
    }

    /**
     * Keys for bitmapCache. One-to-one chats use the id, for example "42". All group chats share
     * one key, and so do all dispatch chats. Any other type throws.
     */
    private String conversationKey(long ownerId, ConversationType type) {
        switch (type) {
            case OneToOne:
                return Long.toString(ownerId);
            case Group:
                return "GROUP_AVATAR";
            case Dispatch:
                return "DISP_AVATAR";
            default:
                throw new RuntimeException("Invalid conversation type");
        }
    }

    /**
     * "anna" and "lee" give "AL". A null or empty part is skipped, so both missing gives an empty
     * string and no text is drawn.
     */
    private static String initials(String firstName, String lastName) {
        String shortName = "";
        if (!TextUtils.isEmpty(firstName)) {
            shortName += firstName.charAt(0);
        }

        if (!TextUtils.isEmpty(lastName)) {
            shortName += lastName.charAt(0);
        }

        return shortName.toUpperCase();
    }

    /**
     * Locks the instance, the same monitor as cacheDrawable, rather than lock.
     */
    @Nullable
    private synchronized RoundedBitmapDrawable getCachedDrawable(String cacheKey) {
        Object obj = drawableCache.get(cacheKey);
        if (obj != null) {
            return (RoundedBitmapDrawable) obj;
        }
        return null;
    }

    /**
     * Empties both caches; views already showing a drawable keep it.
     */
    @Override
    public void clearCache() {
        drawableCache.evictAll();
        bitmapCache.evictAll();
    }

    @Override
    public void showDispatchAvatar(ImageView view, boolean wrapContentMode) {
        // No cache or loader is involved. wrapContentMode is passed as the circular flag for the
        // border.
        view.setImageDrawable(ContextCompat.getDrawable(view.getContext() ,R.drawable.ct_dispatch_avatar));
        applyCircleBorder(view, wrapContentMode);
    }

    @Override
    public void showConversationAvatar(ImageView view, long conversationId, boolean wrapContentMode, ImageSize avatarType) {
        // Conversation keys put the conversation id first, -1 as group and isContact true.
        String cacheKey = avatarKey(conversationId, -1, true, avatarType);
        RoundedBitmapDrawable avatarDrawable = getCachedDrawable(cacheKey);
        // the loader only applies its result while the view still carries this key
        view.setTag(R.string.avatarLoaderIdTagKey, cacheKey);
        if (avatarDrawable != null) {
            view.setImageDrawable(avatarDrawable);
            applyCircleBorder(view, wrapContentMode);
        } else {
            // A reused view that already shows an image keeps it until the loader applies the new
            // one; only an empty view gets the default avatar.
            if (view.getDrawable() == null) {
                view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.user_default_avatar));
            }
            UserAvatarLoader task = new UserAvatarLoader(view, conversationId, -1, true, wrapContentMode, avatarType, cacheKey);
            BackgroundExecutors.getInstance().executeAvatarLoader(task);
        }
    }

    @Override
    public void showGroupAvatar(ImageView view, long conversationId, boolean wrapContentMode, ImageSize avatarType) {
        // The isContactGroup slot is true, which keeps this apart from showCollageAvatar's key for
        // the same conversation.
        String groupAvatarKey = buildAvatarKey(conversationId, conversationId, false, false, true, avatarType);
        RoundedBitmapDrawable drawable = getCachedDrawable(groupAvatarKey);
        view.setTag(R.string.avatarLoaderIdTagKey, groupAvatarKey);
        if (drawable != null) {
            view.setImageDrawable(drawable);
            applyCircleBorder(view, wrapContentMode);
        } else {
            // The group placeholder gets its border now, before the collage loads.
            view.setImageDrawable(ContextCompat.getDrawable(view.getContext() ,R.drawable.ct_group_avatar));
            applyCircleBorder(view, wrapContentMode);
            ContactCollageAvatarLoader task = new ContactCollageAvatarLoader(view, conversationId,
                    wrapContentMode, avatarType, groupAvatarKey);
            BackgroundExecutors.getInstance().executeAvatarLoader(task);
        }
    }

    @Override
    public void showContactAvatar(ImageView view, long businessId, long userId, boolean wrapContentMode, ImageSize avatarType) {
        String cacheKey = avatarKey(businessId, userId, false, avatarType);
        RoundedBitmapDrawable drawable = getCachedDrawable(cacheKey);
        view.setTag(R.string.avatarLoaderIdTagKey, cacheKey);
        if (drawable != null) {
            view.setImageDrawable(drawable);
            applyCircleBorder(view, wrapContentMode);
        } else {
            // On a miss the placeholder always replaces the current image, and no border is
            // applied here.
            view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.user_default_avatar));
            UserAvatarLoader task = new UserAvatarLoader(view, businessId, userId, false, wrapContentMode, avatarType, cacheKey);
            BackgroundExecutors.getInstance().executeAvatarLoader(task);
        }
    }

    @Override
    @WorkerThread
    public void removeCachedAvatar(long businessId, long userId, long standardContactId, boolean isContact) {
        // Boxed, because both lookups can report no conversation with null.
        Long conversationId;
        if (isContact) {
            conversationId = ConversationManager.getInstance().findConversationIdByMember(businessId, userId);
        } else {
            conversationId = ConversationManager.getInstance().findConversationIdForParticipant(businessId, standardContactId);
        }
        if (conversationId != null) {
            // Only the one-to-one bitmap keyed by the conversation id is removed; drawableCache
            // entries are left in place.
            removeBitmap(conversationKey(conversationId, ConversationType.OneToOne));
        }
    }

    @Override
    public void evictAvatars(long businessId, long userId, boolean isContact) {
        // Rebuilds the avatarKey form for each ImageSize. Only keys made with the same businessId,
        // userId and isContact are removed.
        for (ImageSize size : ImageSize.values()) {
            drawableCache.remove(avatarKey(businessId, userId, isContact, size));
        }
    }

    @Override
    public void showContactRecordAvatar(ImageView view, MemberInfo contact, boolean wrapContentMode, ImageSize avatarType) {
        // Keyed by member id with -1 as group, so contact records share entries per member and
        // size.
        String cacheKey = avatarKey(contact.getMemberId(), -1, false, avatarType);
        RoundedBitmapDrawable drawable = getCachedDrawable(cacheKey);
        view.setTag(R.string.avatarLoaderIdTagKey, cacheKey);
        if (drawable != null) {
            view.setImageDrawable(drawable);
            applyCircleBorder(view, wrapContentMode);
        } else {
            // The initials placeholder is always drawn at CONTACT_ITEM size, whatever avatarType
            // the caller asked for.
            view.setImageDrawable(createInitialsDrawable(view.getContext(), contact.getFirstName(), contact.getLastName(), ImageSize.CONTACT_ITEM));
            CachedFileAvatarLoader task = new CachedFileAvatarLoader(view, contact, wrapContentMode, avatarType, cacheKey);
            BackgroundExecutors.getInstance().executeAvatarLoader(task);
        }
    }

    @Override
    @Nullable
    @WorkerThread
    public Bitmap generateConversationAvatar(Context context, long conversationId, int conversationType) {
        Bitmap source = null;
        try {
            // An out-of-range conversationType index, or a type conversationKey rejects, throws
            // here and ends in the catch below with null.
            String avatarCacheKey = conversationKey(conversationId, ConversationType.values()[conversationType]);
            source = getCachedBitmap(avatarCacheKey);
            if (source == null) {
                ContactRecord contactRecord = ConversationManager.getInstance().getConversationDetails(conversationId);
                if (contactRecord != null) {
                    // The cache key comes from the conversationType argument, but the branch
                    // follows the stored row's type.
                    if (contactRecord.type == ConversationType.OneToOne.ordinal()) {
                        if (contactRecord.avatarData != null && contactRecord.avatarData.length > 0) {
                            source = BitmapUtils.toCircularBitmap(BitmapFactory.decodeByteArray(contactRecord.avatarData, 0, contactRecord.avatarData.length, null));
                        } else if (!TextUtils.isEmpty(contactRecord.firstName) || !TextUtils.isEmpty(contactRecord.lastName)) {
                            source = BitmapUtils.toCircularBitmap(createInitialsBitmap(context, contactRecord.firstName, contactRecord.lastName, ImageSize.NOTIFICATION_AVATAR));
                        }
                    } else if (contactRecord.type == ConversationType.Group.ordinal()) {
                        // Group and dispatch bitmaps are the plain resources, not rounded by
                        // BitmapUtils.
                        source = BitmapFactory.decodeResource(context.getResources(), R.drawable.ct_group_avatar);
                    } else {
                        source = BitmapFactory.decodeResource(context.getResources(), R.drawable.ct_dispatch_avatar);
                    }
                }
                if (source != null) {
                    cacheBitmap(avatarCacheKey, source);
                }
            }
        } catch (Exception ex) {
            // A failure is logged and whatever source held, usually null, is returned.
            Logger.warn(TAG, "Error on generating avatar for conversation = " + ex.getMessage());
        }
        return source;
    }

    @Override
    public void showCollageAvatar(ImageView view, long conversationId, boolean wrapContentMode, ImageSize avatarType) {
        // Flag slot true and group slot false; evictMemberAvatars rebuilds this form.
        String groupAvatarKey = avatarKeyWithFlag(conversationId, conversationId, false, true, avatarType);
        RoundedBitmapDrawable drawable = getCachedDrawable(groupAvatarKey);
        view.setTag(R.string.avatarLoaderIdTagKey, groupAvatarKey);
        if (drawable != null) {
            view.setImageDrawable(drawable);
            applyCircleBorder(view, wrapContentMode);
        } else {
            view.setImageDrawable(ContextCompat.getDrawable(view.getContext() ,R.drawable.ct_group_avatar));
            applyCircleBorder(view, wrapContentMode);
            CollageGroupAvatarLoader task = new CollageGroupAvatarLoader(view, conversationId,
                    wrapContentMode, avatarType, groupAvatarKey);
            BackgroundExecutors.getInstance().executeAvatarLoader(task);
        }
    }

    @Override
    public void evictMemberAvatars(long memberId) {
        for (ImageSize size : ImageSize.values()) {
            // Matches showCollageAvatar's key when conversationId equals memberId, for every
            // ImageSize.
            String avatarKey = avatarKeyWithFlag(memberId, memberId, false, true, size);
            drawableCache.remove(avatarKey);
        }
    }

    @Override
    @WorkerThread
    public void evictEmptyAvatar(long memberId) {
        // Looks the contact up with -1 as the business id.
        ContactBean contact = ContactManager.getInstance().getContactAvatarInfo(-1L, memberId);
        if (contact != null) {
            byte[] avatarData = contact.getAvatarData();
            if (avatarData == null || avatarData.length == 0) {
                // Only members with no stored avatar bytes are evicted, so a cached initials
                // drawable can be rebuilt. Keys take the form
                // "-1.<memberId>.false.false.false.<ordinal>".
                evictAvatars(-1, memberId, false);
            }
        }
    }

    @Override
    public void loadMemberLogo(BadgedImageView view, long memberId, boolean isMyUserId) {
        // No cache lookup; every call schedules a DomainLogoLoader under this key.
        String memberLogoKey = "logo_domain_memberid:"+memberId;
        // The tag goes on the inner ImageView that the loader's result targets.
        view.getImageView().setTag(R.string.avatarLoaderIdTagKey, memberLogoKey);
        view.getImageView().setImageResource(R.drawable.building_icon_gray);

        if(isMyUserId){
            view.setSelectedColor(view.getImageView().getContext());
        }else{
            view.setNotSelectedColor(view.getImageView().getContext());
        }

        DomainLogoLoader task = new DomainLogoLoader(view, memberId, memberLogoKey);
        BackgroundExecutors.getInstance().executeAvatarLoader(task);
    }

    @Override
    public void showUserAvatar(ImageView view, long memberId, String localImagePath, String localImageName, String processedlocation, boolean userName, ImageSize dimension) {
        // Uses memberId in both id slots and is tagged only; no cached drawable is checked first.
        String memberLogoKey = avatarKey(memberId, memberId, false, dimension);
        view.setTag(R.string.avatarLoaderIdTagKey, memberLogoKey);
        // The default avatar shows until the loader applies a result.
        view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.user_default_avatar));
        LocalImageAvatarLoader task = new LocalImageAvatarLoader(view, localImagePath, localImageName, processedlocation, userName, dimension, memberLogoKey);
        BackgroundExecutors.getInstance().executeAvatarLoader(task);
    }

    @Override
    public void loadLogo(ImageView view, long memberId) {
        // Unlike the other show methods, no placeholder is set, so the view keeps its current
        // image while loading.
        String memberLogoKey = "logo_memberid:"+memberId;
        view.setTag(R.string.avatarLoaderIdTagKey, memberLogoKey);
        OrganizationLogoLoader task = new OrganizationLogoLoader(view, memberId, memberLogoKey);
        BackgroundExecutors.getInstance().executeAvatarLoader(task);

    }

    @Override
    public void showDefaultGroupAvatar(ImageView view, boolean wrapContent) {
        view.setImageDrawable(ContextCompat.getDrawable(view.getContext() ,R.drawable.ct_group_avatar));
        applyCircleBorder(view, wrapContent);
    }

    /**
     * Locks the instance, so the check and put happen together. An existing drawable for the key
     * is kept, so racing loads store only the first.
     */
    synchronized void cacheDrawable(String cacheKey, RoundedBitmapDrawable avatarDrawable) {
        if (getCachedDrawable(cacheKey) == null) {
            drawableCache.put(cacheKey, avatarDrawable);
        }
    }

    /* Conversation row with the contact's name and avatar data */
    public static class ContactRecord {
        public String firstName;
        public String lastName;
        public byte[] avatarData;
        public Long memberId;
        public Long standardContactId;
        public long conversationId;
        /**
         * Holds a ConversationType ordinal, which generateConversationAvatar compares against.
         */
        public int type;

        public ContactRecord(ContentValues contentValues) {
            this.firstName = contentValues.getAsString(DatabaseSchema.Contacts.FIRST_NAME.name());
            this.lastName = contentValues.getAsString(DatabaseSchema.Contacts.LAST_NAME.name());
            // memberId and standardContactId stay boxed and may be null when the column is absent.
            this.memberId = contentValues.getAsLong(DatabaseSchema.Conversations.MEMBER_ID.name());
            this.standardContactId = contentValues.getAsLong(DatabaseSchema.Conversations.STANDARD_CONTACT_ID.name());
            // Unboxed into long and int here and on the next line, so the row must contain
            // CONVERSATION_ID and TYPE or construction throws.
            this.conversationId = contentValues.getAsLong(DatabaseSchema.Conversations.CONVERSATION_ID.name());
            this.type = contentValues.getAsInteger(DatabaseSchema.Conversations.TYPE.name());
            this.avatarData = contentValues.getAsByteArray(DatabaseSchema.Contacts.AVATAR_DATA.name());
        }
    }
}
