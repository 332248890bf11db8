/*
 * Converts remote Contact records to local MemberAccount records and back, field by field,
 * including four nested lists: addresses, phones, internet entries and mbn numbers.
 * convertDocument and toRemoteDocument copy scalar fields through inherited helpers and pass each
 * nested list to a private converter for its type; the list forms just map each element in order.
 * All methods are static and keep no state. The inbound list converters accept a null list, while
 * the outbound ones need a non-null list.
 */
package app.messages.response;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.contact.model.Contact;
import app.contact.model.ContactValueOne;
import app.contact.model.ContactValueThree;
import app.contact.model.ContactValueTwo;
import app.contact.model.PhoneNumber;
import app.contacts.model3.InternetInfo;
import app.contacts.model3.MbnInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.PhoneInfo;
import app.member.MemberAccount;

public class ModelMapper extends ValueHelper {

    /**
     * Builds one MbnInfo per address, in list order, copying id, created time, member id, value,
     * type and kind. A null list yields a new empty list rather than null.
     */
    private static ArrayList<MbnInfo> convertAddresses(ArrayList<ContactValueOne> addresses) {
        ArrayList<MbnInfo> mbnInfoList = new ArrayList<>();
        if (addresses != null) {
            MbnInfo mbnInfo;
            for (ContactValueOne address : addresses) {
                // A fresh MbnInfo is made on every pass, so each added element is a distinct
                // object even though the one variable is reused.
                mbnInfo = new MbnInfo();
                mbnInfo.setId(toLongCopy(address.getId()));
                mbnInfo.setCreatedTime(toLongCopy(address.getCreatedTime()));
                mbnInfo.setMemberId(toLongCopy(address.getMemberId()));
                mbnInfo.setValue(toStringCopy(address.getValue()));
                mbnInfo.setType(toIntCopy(address.getType()));
                mbnInfo.setKind(toIntCopy(address.getKind()));
                mbnInfoList.add(mbnInfo);
            }
        }
        return mbnInfoList;
    }

    /**
     * Same contract as convertAddresses: a null list gives an empty list, order is kept, and a
     * null element throws.
     */
    private static ArrayList<InternetInfo> convertInternets(ArrayList<ContactValueThree> addresses) {
        ArrayList<InternetInfo> addressList = new ArrayList<>();
        if (addresses != null) {
            InternetInfo internetInfo;
            for (ContactValueThree address : addresses) {
                internetInfo = new InternetInfo();
                internetInfo.setId(toLongCopy(address.getId()));
                internetInfo.setCreatedTime(toLongCopy(address.getCreatedTime()));
                internetInfo.setMemberId(toLongCopy(address.getMemberId()));
                internetInfo.setValue(toStringCopy(address.getValue()));
                internetInfo.setType(toIntCopy(address.getType()));
                internetInfo.setKind(toIntCopy(address.getKind()));
                addressList.add(internetInfo);
            }
        }
        return addressList;
    }

    /**
     * Maps each PhoneNumber to an MbnInfo2 in list order; a null list gives an empty list and a
     * null element throws. Unlike toRemoteMbns, it copies neither country code nor primary type.
     */
    private static ArrayList<MbnInfo2> convertMbns(ArrayList<PhoneNumber> numbers) {
        ArrayList<MbnInfo2> mbns = new ArrayList<>();
        if (numbers != null) {
            MbnInfo2 mbnInfo;
            for (PhoneNumber number : numbers) {
                mbnInfo = new MbnInfo2();
                mbnInfo.setMemberId(toLongCopy(number.getMemberId()));
                mbnInfo.setId(toLongCopy(number.getId()));
                mbnInfo.setCreatedTime(toLongCopy(number.getCreatedTime()));
                mbnInfo.setType(toIntCopy(number.getType()));
                mbnInfo.setMbn(toStringCopy(number.getMbn()));
                mbnInfo.setCountryId(toIntCopy(number.getCountryId()));
                mbnInfo.setNotes(toStringCopy(number.getNotes()));
                mbnInfo.setDeleted(toBooleanCopy(number.isDeleted()));
                mbnInfo.setDeletedTime(toLongCopy(number.getDeletedTime()));
                // These two copy the source's primary flag and route type
                mbnInfo.setPrimary(toBooleanCopy(number.isPrimary()));
                mbnInfo.setRouteType(toIntCopy(number.getRouteType()));
                // The source's organization string goes into the organization id field;
                // toRemoteMbns maps it back the same way.
                mbnInfo.setOrganizationId(toStringCopy(number.getOrganization()));
                mbnInfo.setVendorId(toIntCopy(number.getVendorId()));
                mbnInfo.setDisabled(toBooleanCopy(number.isDisabled()));
                mbns.add(mbnInfo);
            }

        }
        return mbns;
    }

    /**
     * Builds a new MemberAccount from a Contact using the ...Value helpers for scalars, while
     * toRemoteDocument uses the ...Copy helpers. A null document throws at the first getter.
     * Several fields cross under other names: summary becomes organization logo, display name
     * becomes title, nickname becomes email, alias becomes phone number, title becomes zip code,
     * rank becomes location id, label becomes thumbnail, updated and modified times become last
     * activity and last update, and priority becomes time zone. toRemoteDocument uses the same
     * pairs in reverse.
     */
    public static MemberAccount convertDocument(Contact document) {
        MemberAccount localMember = new MemberAccount();
        localMember.setMemberId(toLongValue(document.getMemberId()));
        localMember.setCreatedTime(toLongValue(document.getCreatedTime()));
        localMember.setMemberType(toIntValue(document.getMemberType()));
        localMember.setGlobalId(toStringValue(document.getGlobalId()));
        localMember.setFirstName(toStringValue(document.getFirstName()));
        localMember.setLastName(toStringValue(document.getLastName()));
        // Organization id is passed straight through with no helper, here and in toRemoteDocument.
        localMember.setOrganizationId(document.getOrganizationId());
        localMember.setOrganizationName(toStringValue(document.getOrganization()));
        localMember.setOrganizationLogo(toStringValue(document.getSummary()));
        localMember.setOrganizationLogoSquare(toStringValue(document.getOrganizationLogoSquare()));
        localMember.setTitle(toStringValue(document.getDisplayName()));
        localMember.setEmail(toStringValue(document.getNickname()));
        localMember.setPhoneNumber(toStringValue(document.getAlias()));
        localMember.setZipCode(toStringValue(document.getTitle()));
        localMember.setLocationId(toIntValue(document.getRank()));
        localMember.setThumbnail(toStringValue(document.getLabel()));
        localMember.setLastActivity(toLongValue(document.getUpdatedTime()));
        localMember.setLastUpdate(toLongValue(document.getModifiedTime()));
        localMember.setSipProtocol(toStringValue(document.getSipProtocol()));
        localMember.setSipUrl(toStringValue(document.getSipUrl()));
        localMember.setSipPort(toIntValue(document.getSipPort()));
        localMember.setPresenceStatus(toIntValue(document.getPresenceStatus()));
        localMember.setLastSeen(toLongValue(document.getLastSeen()));
        localMember.setStatusMessage(toStringValue(document.getStatusMessage()));
        // Each nested converter returns a new list even for null input. For example, a Contact
        // with two phone numbers and a null address list gives a MemberAccount with two MbnInfo2
        // entries and an empty address list.
        localMember.setContactAddresses(
                convertAddresses(document.getContactValuesOne()));
        localMember.setContactPhones(
                convertPhones(document.getContactValuesTwo()));
        localMember.setContactInternets(
                convertInternets(document.getContactValuesThree()));
        localMember.setMbns(
                convertMbns(document.getPhoneNumbers()));
        localMember.setTimeZone(toIntValue(document.getPriority()));
        return localMember;

    }

    /**
     * Returns a new list of the same size and order as the input, and an empty input gives an
     * empty list. A null element throws inside convertDocument.
     */
    @NonNull
    public static ArrayList<MemberAccount> convertDocuments(@NonNull ArrayList<Contact> inputList) {
        ArrayList<MemberAccount> results = new ArrayList<>();
        for (Contact record : inputList) {
            results.add(convertDocument(record));
        }
        return results;
    }

    /**
     * Kind maps to contact type and value maps to phone number. toRemotePhones reverses
     * exactly this pairing. A null list gives an empty list.
     */
    private static ArrayList<PhoneInfo> convertPhones(ArrayList<ContactValueTwo> phones) {
        ArrayList<PhoneInfo> phoneList = new ArrayList<>();
        if (phones != null) {
            PhoneInfo phoneInfo;
            for (ContactValueTwo phone : phones) {
                phoneInfo = new PhoneInfo();
                phoneInfo.setId(toLongCopy(phone.getId()));
                phoneInfo.setCreatedTime(toLongCopy(phone.getCreatedTime()));
                phoneInfo.setMemberId(toLongCopy(phone.getMemberId()));
                phoneInfo.setPhoneNumber(toStringCopy(phone.getValue()));
                phoneInfo.setType(toIntCopy(phone.getType()));
                phoneInfo.setContactType(toIntCopy(phone.getKind()));
                phoneList.add(phoneInfo);
            }
        }
        return phoneList;
    }

    /**
     * Unlike convertAddresses, there is no null check here. A null list throws
     * NullPointerException, so callers must pass at least an empty list.
     */
    private static ArrayList<ContactValueOne> toRemoteAddresses(ArrayList<MbnInfo> addresses) {
        ArrayList<ContactValueOne> addressList = new ArrayList<>();
        // Iterating a null list throws NullPointerException before any element is read. A null
        // element throws at its first getter.
        for (MbnInfo address : addresses) {
            ContactValueOne remoteAddress = new ContactValueOne();
            remoteAddress.setId(toLongCopy(address.getId()));
            remoteAddress.setCreatedTime(toLongCopy(address.getCreatedTime()));
            remoteAddress.setMemberId(toLongCopy(address.getMemberId()));
            remoteAddress.setValue(toStringCopy(address.getValue()));
            remoteAddress.setType(toIntCopy(address.getType()));
            remoteAddress.setKind(toIntCopy(address.getKind()));
            addressList.add(remoteAddress);
        }
        return addressList;
    }

    /**
     * Needs a non-null list, like toRemoteAddresses. Order is kept.
     */
    private static ArrayList<ContactValueThree> toRemoteInternets(ArrayList<InternetInfo> addresses) {
        ArrayList<ContactValueThree> remoteAddressList = new ArrayList<>();
        // Each InternetInfo becomes a new ContactValueThree with the same six fields, so this is
        // the inverse of convertInternets.
        for (InternetInfo address : addresses) {
            ContactValueThree remoteAddress = new ContactValueThree();
            remoteAddress.setId(toLongCopy(address.getId()));
            remoteAddress.setCreatedTime(toLongCopy(address.getCreatedTime()));
            remoteAddress.setMemberId(toLongCopy(address.getMemberId()));
            remoteAddress.setValue(toStringCopy(address.getValue()));
            remoteAddress.setType(toIntCopy(address.getType()));
            remoteAddress.setKind(toIntCopy(address.getKind()));
            remoteAddressList.add(remoteAddress);
        }
        return remoteAddressList;
    }

    /**
     * Maps each MbnInfo2 to a PhoneNumber in list order, with no null check on the list or its
     * elements. Along with the fields convertMbns reads, it also sets country code and primary
     * type.
     */
    private static ArrayList<PhoneNumber> toRemoteMbns(ArrayList<MbnInfo2> mbnInfoList) {
        ArrayList<PhoneNumber> numbers = new ArrayList<>();
        for (MbnInfo2 mbnInfo : mbnInfoList) {
            PhoneNumber phoneNumber = new PhoneNumber();
            phoneNumber.setMemberId(toLongCopy(mbnInfo.getMemberId()));
            phoneNumber.setId(toLongCopy(mbnInfo.getId()));
            phoneNumber.setCreatedTime(toLongCopy(mbnInfo.getCreatedTime()));
            phoneNumber.setType(toIntCopy(mbnInfo.getType()));
            phoneNumber.setMbn(toStringCopy(mbnInfo.getMbn()));
            phoneNumber.setCountryId(toIntCopy(mbnInfo.getCountryId()));
            phoneNumber.setCountryCode(toStringCopy(mbnInfo.getCountryCode()));
            phoneNumber.setNotes(toStringCopy(mbnInfo.getNotes()));
            phoneNumber.setDeleted(toBooleanCopy(mbnInfo.isDeleted()));
            phoneNumber.setPrimary(toBooleanCopy(mbnInfo.isPrimary()));
            phoneNumber.setRouteType(toIntCopy(mbnInfo.getRouteType()));
            phoneNumber.setPrimaryType(toIntCopy(mbnInfo.getPrimaryType()));
            phoneNumber.setDeletedTime(toLongCopy(mbnInfo.getDeletedTime()));
            // Organization id goes back into the organization field, the reverse of the pairing in
            // convertMbns.
            phoneNumber.setOrganization(toStringCopy(mbnInfo.getOrganizationId()));
            phoneNumber.setVendorId(toIntCopy(mbnInfo.getVendorId()));
            phoneNumber.setDisabled(toBooleanCopy(mbnInfo.isDisabled()));
            numbers.add(phoneNumber);
        }
        return numbers;
    }

    /**
     * Builds a new Contact from a MemberAccount using the same field pairs as convertDocument, in
     * reverse. None of the four outbound list converters checks for null, so each nested list
     * getter must return a list, or this throws NullPointerException.
     */
    public static Contact toRemoteDocument(MemberAccount localMember) {
        Contact remoteMember = new Contact();
        remoteMember.setMemberId(toLongCopy(localMember.getMemberId()));
        remoteMember.setCreatedTime(toLongCopy(localMember.getCreatedTime()));
        remoteMember.setMemberType(toIntCopy(localMember.getMemberType()));
        remoteMember.setGlobalId(toStringCopy(localMember.getGlobalId()));
        remoteMember.setFirstName(toStringCopy(localMember.getFirstName()));
        remoteMember.setLastName(toStringCopy(localMember.getLastName()));
        remoteMember.setOrganizationId(localMember.getOrganizationId());
        remoteMember.setOrganization(toStringCopy(localMember.getOrganizationName()));
        remoteMember.setOrganizationLogoSquare(toStringCopy(localMember.getOrganizationLogoSquare()));
        remoteMember.setSummary(toStringCopy(localMember.getOrganizationLogo()));
        remoteMember.setDisplayName(toStringCopy(localMember.getTitle()));
        remoteMember.setNickname(toStringCopy(localMember.getEmail()));
        remoteMember.setAlias(toStringCopy(localMember.getPhoneNumber()));
        remoteMember.setTitle(toStringCopy(localMember.getZipCode()));
        remoteMember.setRank(toIntCopy(localMember.getLocationId()));
        remoteMember.setLabel(toStringCopy(localMember.getThumbnail()));
        remoteMember.setUpdatedTime(toLongCopy(localMember.getLastActivity()));
        remoteMember.setModifiedTime(toLongCopy(localMember.getLastUpdate()));
        remoteMember.setSipProtocol(toStringCopy(localMember.getSipProtocol()));
        remoteMember.setSipUrl(toStringCopy(localMember.getSipUrl()));
        remoteMember.setSipPort(toIntCopy(localMember.getSipPort()));
        remoteMember.setPresenceStatus(toIntCopy(localMember.getPresenceStatus()));
        remoteMember.setLastSeen(toLongCopy(localMember.getLastSeen()));
        remoteMember.setStatusMessage(toStringCopy(localMember.getStatusMessage()));
        // The nested lists are converted in the same order as in convertDocument; each call
        // returns a new list.
        remoteMember.setContactValuesOne(
                toRemoteAddresses(localMember.getContactAddresses()));
        remoteMember.setContactValuesTwo(
                toRemotePhones(localMember.getContactPhones()));
        remoteMember.setContactValuesThree(
                toRemoteInternets(localMember.getContactInternets()));
        remoteMember.setPhoneNumbers(
                toRemoteMbns(localMember.getMbns()));
        // Time zone goes back into priority, mirroring convertDocument.
        remoteMember.setPriority(toIntCopy(localMember.getTimeZone()));
        return remoteMember;

    }

    /**
     * Maps each member in order into a new list of the same size. A null list throws at the loop,
     * and a null element throws inside toRemoteDocument.
     */
    public static ArrayList<Contact> toRemoteDocuments(ArrayList<MemberAccount> localMembers) {
        ArrayList<Contact> remoteMemberList = new ArrayList<>();
        for (MemberAccount localMember : localMembers) {
            remoteMemberList.add(toRemoteDocument(localMember));
        }
        return remoteMemberList;
    }

    /**
     * There is no null check on the list, as with the other outbound converters, and a null
     * element also throws. Each entry's phone number becomes the value and its contact type
     * becomes the kind.
     */
    private static ArrayList<ContactValueTwo> toRemotePhones(ArrayList<PhoneInfo> phoneInfoList) {
        ArrayList<ContactValueTwo> phoneList = new ArrayList<>();
        for (PhoneInfo phoneInfo : phoneInfoList) {
            ContactValueTwo remotePhone = new ContactValueTwo();
            remotePhone.setId(toLongCopy(phoneInfo.getId()));
            remotePhone.setCreatedTime(toLongCopy(phoneInfo.getCreatedTime()));
            remotePhone.setMemberId(toLongCopy(phoneInfo.getMemberId()));
            remotePhone.setValue(toStringCopy(phoneInfo.getPhoneNumber()));
            remotePhone.setType(toIntCopy(phoneInfo.getType()));
            remotePhone.setKind(toIntCopy(phoneInfo.getContactType()));
            phoneList.add(remotePhone);
        }
        return phoneList;
    }
}
