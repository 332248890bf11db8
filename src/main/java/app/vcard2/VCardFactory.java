package app.vcard2;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.cache.bitmap.MediaFile;
import app.contacts.model2.CallMetadata;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.MemberInfo;
import app.data.manager.ContactManager;

import java.util.ArrayList;

public class VCardFactory {

    /**
     * Only spaces become hyphens, e.g. "a b c" gives "a-b-c-Card.vcf" and null gives
     * "My-Profile-Card.vcf"; members with the same display name share one file name.
     */
    private static String fileNameFor(final @Nullable String memberName) {
        return (memberName != null ? memberName.replace(" ", "-") : "My-Profile") + "-Card.vcf";
    }

    /**
     * Reads routes and links through ContactManager, so it must run off the main thread.
     */
    @WorkerThread
    public static String toVCard(MemberInfo member) {
        VCardVersion vCardVersion = VCardVersion.vCard21;
        return new VCard(vCardVersion, member, ContactManager.getInstance().getRoutes(member.getMemberId()), ContactManager.getInstance().getLinks(member.getMemberId(), -1L)).toString();
    }

    public static String toDetailedVCard(MemberInfo member, ArrayList<MobileNumber> groups, ArrayList<CallMetadata> callMetadata) {
        VCardVersion vCardVersion = VCardVersion.vCard21;
        return new VCard(vCardVersion, member, groups, callMetadata).toString();
    }

    /**
     * Create vCard file (.vcf) in local cache for this application.
     *
     * @param member - user profile.
     * @return - the cached vCard file, or null if the cache file is not ready.
     */
    @Nullable
    @WorkerThread
    public static MediaFile saveVCardToCache(final MemberInfo member) {
        // Returns null without writing anything when the cache file is not ready.
        MediaFile cacheMediaFile = MediaFile.of(MediaFile.StorageAction.CACHE, MediaFile.MediaType.SHARE, fileNameFor(member.getDisplayName()));
        if (!cacheMediaFile.isReady())
            return null;
        cacheMediaFile.release();
        if (cacheMediaFile.exists())
            cacheMediaFile.isValid();
        cacheMediaFile.moveTo(VCardFactory.toVCard(member));
        return cacheMediaFile;
    }

}
