/*
 * Turns the text of one vCard into a ParsedVCard in a single forward pass over its lines. parse
 * cuts out the first BEGIN:VCARD/END:VCARD block. parseCard then walks that block with a
 * LineIterator, and readProperty folds grouped "itemN." lines into one key plus a label string.
 * parseLine sends VERSION, N, TEL, EMAIL and ORG to their handlers, which all write into the same
 * card. The iterator is shared so that readProperty and joinQuotedLines can consume extra lines,
 * and the main loop never sees those lines as properties. TEL handling reads the format stored by
 * VERSION, so the VERSION line must come before TEL lines for the matching dialect to be chosen.
 */
package app.vcard2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactKind.PhoneKind;
import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.util.QuotedPrintable;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Parses vCard text (versions 2.1, 3.0 and 4.0) into a ParsedVCard.

public class VCardParser {

    private static final String logTag = "e";

    private static final String colon = ":";
    private static final String semicolon = ";";
    private static final String comma = ",";
    private static final String dot = ".";
    private static final String dotRegex = "\\.";
    private static final String itemPrefix = "item";
    private static final String equalsSign = "=";
    private static final boolean enabled = true;

    // Matches one or more "type=" declarations, case-insensitively.
    private Pattern typePattern = Pattern.compile("(type=)+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * Result of readProperty: key is the property line with any itemN. prefix removed, and params
     * collects the same-group lines that follow it, each followed by ";", e.g. "X-ABLabel:Work;".
     */
    private static class Property {
        String key = "";
        String params = "";

        Property() {}
    }

    /**
     * Cursor over a private copy of a card's lines. next does not check bounds, so callers test
     * hasNext first. peek returns null at the end, which lets readProperty look ahead without
     * consuming a line.
     */
    private static class LineIterator implements Iterator<String> {

        private String[] items;
        private int position;

        public LineIterator(String[] lines) {
            items = Arrays.copyOf(lines, lines.length);
            position = 0;
        }

        @Override
        public boolean hasNext() {
            return position < items.length;
        }

        @Override
        public String next() {
            return items[position++];
        }

        @Nullable
        public String peek() {
            if(position < items.length) {
                return items[position];
            } else {
                return null;
            }
        }
    }

    private String sanitize(String text) {
        return TextFormatUtils.ellipsize(text);
    }

    /**
     * Returns the text after the 8-character "CHARSET=" prefix of the first matching parameter, so
     * "CHARSET=windows-1251" gives "windows-1251". Only all-upper or all-lower spelling is
     * recognized. With no match it returns UTF-8; a shorter parameter such as a bare "CHARSET"
     * throws inside the try, is logged, and also yields UTF-8.
     */
    @NonNull
    private String getCharset(@NonNull String[] params) {
        try {
            for(String param : params) {
                if(param.startsWith("CHARSET") || param.startsWith("charset")) {
                    return param.substring(8);
                }
            }
        } catch (Exception e) {
            Logger.warn(logTag, "Error getting charset.");
        }

        return "UTF-8";
    }

    /**
     * A null input, or a result that is empty after TextFormatUtils.stripPhoneChars, is logged and
     * becomes null, so callers add a phone number only for a non-null return.
     */
    @Nullable
    private String clearPhoneNumber(String raw) {
        String result = null;

        if(raw != null) {
            result = TextFormatUtils.stripPhoneChars(raw);

            if(result.isEmpty()) {
                Logger.error(logTag, "Phone number is empty. getClearedPhoneNumber Raw phone=" + sanitize(result));
                result = null;
            }

        } else {
            Logger.error(logTag, "Phone number is NULL. getClearedPhoneNumber");
        }

        return result;
    }

    /**
     * Defaults to ResidentPhone and overrides it only when the grouped item string carries an
     * X-ABLabel, whose text is then mapped by toPhoneType.
     */
    private PhoneKind getPhoneTypeFromLabel(String item) {
        PhoneKind result = PhoneKind.ResidentPhone;

        String label = getLabel(item);
        if(label != null) {
            result = toPhoneType(label);
        }

        return result;
    }

    /**
     * Counts "type=" runs, removes them, and picks the separator by that count: one declaration
     * means a comma list, several mean semicolon-separated declarations. "type=HOME;type=VOICE"
     * has 2 matches, becomes "HOME;VOICE" and splits to [HOME, VOICE], while "type=HOME,VOICE" has
     * 1 and splits on commas to the same result. Returns null for null or empty input, or when
     * there is no type= at all.
     */
    @Nullable
    private String[] splitTypes(String params) {
        String[] result = null;

        if(params != null && !params.isEmpty()) {
            int matches = 0;
            Matcher matcher = typePattern.matcher(params);

            int start = 0;
            while(matcher.find(start)) {
                matches++;
                // The next search starts one character after the match start, so back-to-back
                // declarations such as "type=type=" are counted once each, giving 2.
                start = matcher.start() + 1;
            }

            if(matches > 0) {
                String strWithoutTypeDeclarations = typePattern.matcher(params).replaceAll("");
                if(matches == 1) {
                    result = strWithoutTypeDeclarations.split(comma);
                } else {
                    result = strWithoutTypeDeclarations.split(semicolon);
                }

            }
        }

        return result;
    }

    /**
     * Scans the semicolon-separated item string for a piece of the form X-ABLabel:text and returns
     * the text after its first colon. The first such piece wins, and null means none was found. A
     * label that contains a colon is cut at that colon, because only args[1] is taken.
     */
    @Nullable
    private String getLabel(String item) {
        String result = null;

        if(item != null && !item.isEmpty()) {
            String[] params = item.split(semicolon);
            for(int i = 0; i< params.length; i++) {
                String label = params[i];
                String[] args = label.split(colon);
                String prefix = "X-ABLabel";
                if(args.length > 1) {
                    if(args[0].equals(prefix)) {
                        result = args[1];
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * True only when a parameter starting with ENCODING or encoding has QUOTED-PRINTABLE, in any
     * case, after its 9-character "ENCODING=" prefix. A bare "ENCODING" throws inside the try and
     * yields false.
     */
    private boolean isQuotedPrintable(@NonNull String[] params) {
        boolean result = false;

        try {
            for(String param : params) {
                if(param.startsWith("ENCODING") || param.startsWith("encoding")) {
                    result = param.substring(9).equalsIgnoreCase("QUOTED-PRINTABLE");
                    if(result) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(logTag, "Error getting encoding.");
        }

        return result;
    }

    /**
     * Collects the lines between each BEGIN:VCARD and END:VCARD pair; markers match ignoring case,
     * and both LF and CRLF breaks are accepted. A block with no END is not returned, and a second
     * BEGIN restarts the current block. With fastCheck the scan stops at the first END, so at most
     * one card comes back.
     */
    private ArrayList<String[]> splitCards(String data, boolean fastCheck) {
        ArrayList<String[]> result = new ArrayList<>();

        String[] lines = data.split("\\r?\\n");

        ArrayList<String> list = null;
        String beginVCard = "BEGIN:VCARD";
        String endVCard = "END:VCARD";

        for(String line : lines) {
            if(line.equalsIgnoreCase(beginVCard)) {
                list = new ArrayList<>();
                continue;
            }

            if(line.equalsIgnoreCase(endVCard)) {
                if(list != null) {
                    result.add(list.toArray(new String[list.size()]));
                }

                if(fastCheck) {
                    break;
                }

                continue;
            }

            if(list != null) {
                list.add(line);
            }
        }

        return result;
    }

    /**
     * Stores the trimmed value when TextFormatUtils.isValidEmail accepts it, and otherwise
     * whatever extractEmail finds in it. params are not read, and a null or empty value leaves the
     * card untouched.
     */
    private ParsedVCard addEmail(@Nullable String params, String value, ParsedVCard card) {
        if(value != null && !value.isEmpty()) {
            value = value.trim();

            if(TextFormatUtils.isValidEmail(value)) {
                card.setEmail(value);
            } else {
                String email = TextFormatUtils.extractEmail(value);

                card.setEmail(email);
            }
        }

        return card;
    }

    /**
     * Splits a property line into name, params and value and routes it to a handler. Returns null
     * for a line that is empty, lacks a colon, or whose name is not a VCardProperty constant, and
     * returns the card otherwise.
     */
    @Nullable
    private ParsedVCard parseLine(String line, String item, @NonNull LineIterator lines, ParsedVCard card) {
        if(line.isEmpty()) {
            Logger.warn(logTag, "Line is empty" + sanitize(line));
            return null;
        }

        String[] arg = line.split(colon);

        if(arg.length < 2) { // If a line doesn't have value (key:value) - it can be something like N as a header.
            Logger.warn(logTag, "Error getting attribute from line=" + sanitize(line));
            return null;
        }

        String key = arg[0];
        String[] headerArgs = key.split(semicolon);
        if(headerArgs.length < 1) {
            Logger.warn(logTag, "Error parsing attribute=" + sanitize(line));
            return null;
        }

        VCardProperty attribute;
        try {
            // valueOf needs the exact constant name, so a line such as "tel:..." in lower case, or
            // an X- extension property, lands in the catch and is skipped.
            attribute = VCardProperty.valueOf(headerArgs[0]);
        } catch (IllegalArgumentException ex) {
            Logger.warn(logTag, "Attribute is not contained in Enum=" + ex + ". Line=" + sanitize(line));
            return null;
        }

        String params = null;
        String value = null;

        try {
            if(key.contains(semicolon)) {
                // params is everything after the first semicolon of the name part, so
                // "TEL;TYPE=work;PREF=1" gives "TYPE=work;PREF=1"; it stays null when the name
                // part has no semicolon.
                params = key.substring(key.indexOf(semicolon) + 1);
            }
        } catch (Exception e) {
            Logger.warn(logTag, "Error getting attribute's params=" + sanitize(line));
        }

        try {
            // The value starts after the first colon only, so colons inside it survive:
            // "TEL;VALUE=uri:tel:+1555" gives "tel:+1555".
            value = line.substring(line.indexOf(colon) + 1);
        } catch (Exception e) {
            Logger.warn(logTag, "Error getting value=" + sanitize(line));
            return null;
        }

        // Constants without a case here fall through and change nothing on the card.
        switch (attribute) {
            case VERSION:
                parseVersion(value, card);
                break;
            case N:
                parseName(params, value, lines, card);
                break;
            case TEL:
                parseTel(params, item, value, card);
                break;
            case EMAIL:
                addEmail(params, value, card);
                break;
            case ORG:
                parseOrg(params, value, lines, card);
                break;
        }

        return card;
    }

    /**
     * For "item1.TEL;type=CELL:+1555" the key becomes "TEL;type=CELL:+1555". Each directly
     * following line that starts with "item1" adds its text between the first and second dot plus
     * ";", e.g. "X-ABLabel:Mobile;", and is consumed from the shared iterator. A line that starts
     * with item but has no dot yields an empty key, which parseLine rejects.
     */
    private Property readProperty(String line, LineIterator lines) {
        Property property = new Property();
        if(line.startsWith(itemPrefix)) { // if a line is item = (itemN.TEL;type..) - it's usually like that: itemN.X-ABLabel:label and we need to store this label.
            int index = line.indexOf(dot);
            if(index != -1) {
                String itemKey = line.substring(0, index);
                String itemLine;
                while(lines.hasNext()) {
                    itemLine = lines.peek();
                    if(itemLine != null && itemLine.startsWith(itemKey)) {
                        String[] params = itemLine.split(dotRegex);
                        if(params.length > 1) {
                            property.params = property.params + params[1] + semicolon;
                        }
                        lines.next();
                    } else {
                        break;
                    }
                }

                if(index + 1 < line.length()) {
                    property.key = line.substring(index + 1);
                }
            }
        } else {
            property.key = line;
        }
        return property;
    }

    /**
     * Splits the N value into its first three components and writes them through setFormattedName,
     * setPhone and setAddress. Quoted-printable values are first joined across soft line breaks
     * and then decoded with the declared charset. For example, "A;B;;;" splits to [A, B] because
     * split drops trailing empty strings, giving name "B" and first component "A".
     */
    private ParsedVCard parseName(@Nullable String params, String value, @NonNull LineIterator lines, ParsedVCard card) {
        String charset = "UTF-8";
        boolean encoded = false;

        if(params != null) {
            String[] args = params.split(semicolon);
            if(args.length > 0) {
                encoded = isQuotedPrintable(args);
                if(encoded) {
                    charset = getCharset(args);

                    value = joinQuotedLines(value, lines);
                }
            }
        }

        String[] names = value.split(semicolon);

        String company = null;
        String name = null;
        String address = null;

        for( int i = 0; i < names.length; i++) {
            switch (i) {
                case 0:
                    company = names[i];
                    break;
                case 1: {
                    name = names[i];
                    break;
                }
                case 2: {
                    address = names[i];
                    break;
                }
            }
        }

        // When the second component is blank, fall back to the first, then to the third.
        if(name == null || name.trim().isEmpty()) {
            // For "A;;" only [A] remains, so name becomes "A" and the first component is cleared
            // so it is not written a second time.
            if(company != null && !company.trim().isEmpty()) {
                name = company;
                company = null;
            } else if(address != null && !address.trim().isEmpty()) {
                name = address;
                address = null;
            }
        }

        card.setFormattedName(encoded ? QuotedPrintable.decode(name, charset) : name);
        card.setPhone(encoded ? QuotedPrintable.decode(company, charset) : company);
        card.setAddress(encoded ? QuotedPrintable.decode(address, charset) : address);

        return card;
    }


    /**
     * Sets the card name from the first ORG component and the organization from the first two
     * joined with ", ". So "Acme;Sales;East" gives name "Acme" and organization "Acme, Sales", and
     * later components are dropped. A value made only of semicolons splits to an empty array,
     * which leaves company null and is logged.
     */
    private ParsedVCard parseOrg(@Nullable String params, String value, @NonNull LineIterator lines, ParsedVCard card) {
        String charset = "UTF-8";
        boolean encoded = false;

        if(params != null) {
            String[] args = params.split(semicolon);
            if(args.length > 0) {
                encoded = isQuotedPrintable(args);
                if(encoded) {
                    charset = getCharset(args);

                    value = joinQuotedLines(value, lines);
                }
            }
        }

        String company = null;
        String[] companies = value.split(semicolon);
        if(companies.length > 0) {
            company = companies[0];
            card.setName(encoded ? QuotedPrintable.decode(company, charset) : company);
        }

        if(companies.length > 1) {
            // The join happens before decoding, so for quoted-printable values the combined string
            // is decoded as a whole.
            company += comma + " " + companies[1];
        }

        if(company != null) {
            card.setOrganization(encoded ? QuotedPrintable.decode(company, charset) : company);
        } else {
            Logger.error(logTag, "Company is NULL. wasn't able to parse org=" + sanitize(value));
        }

        return card;
    }

    // Dispatches TEL parsing on the card's vCard version.
    private ParsedVCard parseTel(@Nullable String params, String item, String Tel, ParsedVCard card) {
        // The format must already have been set by a VERSION line earlier in the card; the default
        // branch adds no number.
        switch (card.getFormat()) {
            case vCard21:
                return parseTelV21(params, item, Tel, card);
            case vCard30:
                return parseTelV30(params, item, Tel, card);
            case vCard40:
                return parseTelV40(params, item, Tel, card);
            default:
                Logger.warn(logTag, "Phone is not parsed. vCard version is invalid=" + card.getFormat());
                return card;
        }
    }

    /**
     * Version 2.1 names the type as a bare parameter, and only the first parameter is read. So
     * "TEL;WORK;VOICE" gives Phone, while "TEL;VOICE;CELL" gives ResidentPhone. Without params,
     * the grouped label decides.
     */
    private ParsedVCard parseTelV21(@Nullable String params, String item, String tel, ParsedVCard card) {
        PhoneKind phoneType = PhoneKind.ResidentPhone;
        if(params != null ) {
            // The first parameter holds the phone type, e.g. TEL;CELL:...
            String[] paramsArgs = params.split(semicolon);

            if(paramsArgs.length > 0) {
                String phoneTypeParam = paramsArgs[0];
                phoneType = toPhoneType(phoneTypeParam);
            }
        } else {
            phoneType = getPhoneTypeFromLabel(item);
        }

        String phoneNumber = clearPhoneNumber(tel);

        if(phoneNumber != null) {
            card.addPhoneNumber(new ParsedVCard.PhoneNumber(phoneType, phoneNumber));
        }

        return card;
    }

    /**
     * Falls back to the X-ABLabel only when params are missing or hold no type= declaration, so a
     * lone "PREF=1" still uses the label.
     */
    private ParsedVCard parseTelV30(@Nullable String params, String item, String tel, ParsedVCard card) {
        PhoneKind phoneType = PhoneKind.ResidentPhone;
        String[] phoneTypes = splitTypes(params);

        if(params != null && phoneTypes != null) {
            // Types come as type=HOME;type=VOICE - the first recognized one wins.
            for(String phoneTypeParam : phoneTypes) {
                phoneType = toPhoneType(phoneTypeParam);
                if (!phoneType.equals(PhoneKind.ResidentPhone)) {
                    break;
                }
            }

        } else {
            phoneType = getPhoneTypeFromLabel(item);
        }

        String phoneNumber = clearPhoneNumber(tel);

        if(phoneNumber != null) {
            card.addPhoneNumber(new ParsedVCard.PhoneNumber(phoneType, phoneNumber));
        }

        return card;
    }

    /**
     * Params are scanned one by one. A VALUE=uri parameter removes every "tel:" from the value.
     * Each TYPE parameter is unquoted and split, so TYPE="work,voice" gives [work, voice] and thus
     * Phone, and a later TYPE parameter overrides an earlier one. Only when params exist is the
     * ";ext" part cut off, so "tel:+1555;ext=12" ends as "+1555".
     */
    private ParsedVCard parseTelV40(@Nullable String params, String item, String phone, ParsedVCard card) {
        // With VALUE=uri the value carries a "tel:" prefix, which is removed; an ";ext" suffix is cut off.

            PhoneKind phoneType = PhoneKind.ResidentPhone;

            if(params != null) {
                String[] paramsArgs = params.split(semicolon);
                for(String paramArg : paramsArgs) {
                    if ((paramArg.startsWith("VALUE") || paramArg.startsWith("value")) && paramArg.substring(6).equalsIgnoreCase("uri")) {
                        String tel = "tel:";
                        String replacement = "";
                        phone = phone.replace(tel, replacement);
                    }

                    if (paramArg.startsWith("TYPE") || paramArg.startsWith("type")) {
                        paramArg = paramArg.replace("\"", "");
                        String[] phoneTypes = splitTypes(paramArg);
                        if(phoneTypes != null) {
                            for(String phoneTypeArg : phoneTypes) {
                                phoneType = toPhoneType(phoneTypeArg);

                                if (!phoneType.equals(PhoneKind.ResidentPhone)) {
                                    break;
                                }
                            }
                        }
                    }
                }

                final String ext = "ext";
                if(phone.contains(semicolon + ext)) {
                    phone = phone.substring(0, phone.indexOf(semicolon + ext));
                }
            } else {
                phoneType = getPhoneTypeFromLabel(item);
            }
            String phoneCleared = clearPhoneNumber(phone);

            if(phoneCleared != null) {
                card.addPhoneNumber(new ParsedVCard.PhoneNumber(phoneType, phoneCleared));
            }
        return card;
    }

    /**
     * Each pass consumes at least one line, plus any grouped or continuation lines taken by
     * readProperty or joinQuotedLines, so the loop ends when the shared iterator runs out. The
     * return of parseLine is ignored because the card is filled in place.
     */
    private ParsedVCard parseCard(String[] lines) {
        ParsedVCard card = new ParsedVCard();

        LineIterator linesIterator = new LineIterator(lines);

        while(linesIterator.hasNext()) {
            final Property property = readProperty(linesIterator.next(), linesIterator);

            parseLine(property.key, property.params, linesIterator, card);
        }

        return card;
    }

    /**
     * fromString maps any unrecognized string to 2.1, so a card always ends up with one of the
     * three formats once VERSION is seen.
     */
    private ParsedVCard parseVersion(String value, ParsedVCard card) {
        VCardVersion version = VCardVersion.fromString(value);

        card.setFormat(version);

        return card;
    }

    // Joins quoted-printable soft line breaks (lines ending with '=') into one value.
    private String joinQuotedLines(String value, @NonNull LineIterator lines) {
        // "=41=" followed by the line "=42" gives "=41=42". The loop stops at the first line
        // without a trailing "=" or at the end of the card, and the lines it consumes are never
        // parsed as properties.
        if (value.endsWith(equalsSign) && lines.hasNext()) {
            final StringBuilder line = new StringBuilder();
            line.append(stripSoftBreak(value));
            String newValue;
            do {
                newValue = lines.next();
                line.append(stripSoftBreak(newValue));
            } while (newValue.endsWith(equalsSign) && lines.hasNext());
            value = line.toString();
        }
        return value;
    }

    /**
     * Removes at most one trailing '='; an empty string is returned unchanged.
     */
    private String stripSoftBreak(String s) {
        if (s.length() > 0 && equalsSign.charAt(0) == s.charAt(s.length() - 1)) {
            s = s.substring(0, s.length() - 1);
        }

        return s;
    }

    @NonNull
    private PhoneKind toPhoneType(@NonNull String phoneTypeParam) {
        PhoneKind phoneType = PhoneKind.ResidentPhone;
        if (phoneTypeParam.equalsIgnoreCase("work")) {
            phoneType = PhoneKind.Phone;
        } else if (phoneTypeParam.equalsIgnoreCase("home") ||
                phoneTypeParam.equalsIgnoreCase("cell") ||
                phoneTypeParam.equalsIgnoreCase("mobile")) {
            phoneType = PhoneKind.Mobile;
        }

        return phoneType;
    }

    @Nullable
    public ParsedVCard parse(String card) {
        ParsedVCard parsedCard = null;
        ArrayList<String[]> cards = splitCards(card, true);

        if(!cards.isEmpty()) {
            parsedCard = parseCard(cards.get(0));
            Logger.debug(logTag, "Is parsed vCard result valid=" + parsedCard.validate());
        } else {
            Logger.warn(logTag, "Cards array is empty.");
        }

        return parsedCard;
    }
}
