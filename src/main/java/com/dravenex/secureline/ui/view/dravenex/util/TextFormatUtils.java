package com.dravenex.secureline.ui.view.dravenex.util;

import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.EditText;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.vcard.Pair2;

/**
 * Text helpers: phone number cleaning and formatting, validation of e-mails, names and domains,
 * masking of numbers for the logs, and search highlighting.
 */
public final class TextFormatUtils {

    private static final Pattern PHONE_SEPARATORS = Pattern.compile("[\\s()\\-.:/]");
    private static final Pattern EMAIL_IN_TEXT =
            Pattern.compile("[A-Za-z0-9_%+\\-]+(?:\\.[A-Za-z0-9_%+\\-]+)*@[A-Za-z0-9\\-]+(?:\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}(?![A-Za-z0-9\\-]|\\.[A-Za-z0-9])");
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9_%+\\-]+(?:\\.[A-Za-z0-9_%+\\-]+)*@[A-Za-z0-9\\-]+(?:\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,7}$");
    private static final Pattern NAME = Pattern.compile("^[\\p{L}\\p{N}]+(?:[ \\-][\\p{L}\\p{N}]+)*$");
    private static final Pattern COMPANY_NAME = Pattern.compile("^[\\p{L}\\p{N}][\\p{L}\\p{N} &.,'\\-]*$");
    private static final Pattern DOMAIN = Pattern.compile("^(?:https?://)?[A-Za-z0-9\\-]+(?:\\.[A-Za-z0-9\\-]+)+$");
    private static final Pattern PIN_SHA256 = Pattern.compile("pin-sha256=[\"']?([^\"';\\s]+)[\"']?");
    private static final Pattern NUMBER_SUFFIX = Pattern.compile("^.+\\((\\d+)\\)\\s*$");
    private static final Pattern LINK_SCHEME = Pattern.compile("href=\"http://", Pattern.CASE_INSENSITIVE);
    private static final int MIN_PHONE_DIGITS = 7;
    private static final int MAX_PHONE_DIGITS = 15;
    private static final int SHOWN_CHARS = 3;

    private TextFormatUtils() {
    }

    /** Drops spaces, brackets, dashes, dots, colons and slashes from a number; text with letters is only trimmed. */
    public static String stripPhoneChars(@Nullable String number) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        if (containsLetters(trimmed)) {
            return trimmed;
        }
        return PHONE_SEPARATORS.matcher(trimmed).replaceAll("");
    }

    /** Formats a number for display in the device's country style; anything else comes back as it is. */
    public static String formatPhoneNumber(@Nullable String number) {
        if (TextUtils.isEmpty(number) || containsLetters(number)) {
            return number;
        }
        String formatted = PhoneNumberUtils.formatNumber(stripPhoneChars(number), Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }

    public static String formatNumber(@Nullable String number) {
        return formatPhoneNumber(number);
    }

    /** Digits in groups of three with spaces between ("+1 480 555 010 0"). */
    public static String formatWithSpaces(@Nullable String number) {
        String stripped = stripPhoneChars(number);
        if (TextUtils.isEmpty(stripped) || containsLetters(stripped)) {
            return number;
        }
        StringBuilder builder = new StringBuilder();
        int start = stripped.startsWith("+") ? 1 : 0;
        builder.append(stripped, 0, start);
        for (int i = start; i < stripped.length(); i++) {
            if (i > start && (i - start) % 3 == 0) {
                builder.append(' ');
            }
            builder.append(stripped.charAt(i));
        }
        return builder.toString();
    }

    public static boolean containsLetters(@Nullable String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** An already stripped number (optional leading "+") with 7 to 15 digits. */
    public static boolean isValidPhoneLength(@Nullable String number) {
        if (number == null) {
            return false;
        }
        String digits = number.startsWith("+") ? number.substring(1) : number;
        return digits.length() >= MIN_PHONE_DIGITS && digits.length() <= MAX_PHONE_DIGITS
                && TextUtils.isDigitsOnly(digits);
    }

    public static boolean isValidPhoneNumber(@Nullable String number) {
        return isValidPhoneLength(stripPhoneChars(number));
    }

    /** Prefixes "+" to an international number written without it. */
    public static String ensurePlusPrefix(@Nullable String number) {
        if (number == null || number.startsWith("+")) {
            return number;
        }
        String stripped = stripPhoneChars(number);
        if (stripped.length() > 9 && isValidPhoneLength(stripped)) {
            return "+" + stripped;
        }
        return number;
    }

    public static boolean isValidEmail(@Nullable String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** The first e-mail address in the text, or the text itself when it holds none. */
    public static String extractEmail(@Nullable String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = EMAIL_IN_TEXT.matcher(text);
        return matcher.find() ? matcher.group() : text;
    }

    /** Group or contact names: letters and digits in words joined by one space or hyphen. */
    public static boolean isValidName(@Nullable String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /** Company names: letters and digits with spaces and the punctuation of firm names (& . , ' -). */
    public static boolean isValidCompanyName(@Nullable String name) {
        return name != null && COMPANY_NAME.matcher(name.trim()).matches();
    }

    /** A login name is an e-mail address or a single word without spaces. */
    public static boolean isValidUsername(@Nullable String username) {
        return username != null && !username.trim().isEmpty()
                && (isValidEmail(username) || !username.trim().contains(" "));
    }

    public static boolean isValidDomain(@Nullable String domain) {
        return domain != null && DOMAIN.matcher(domain.trim()).matches();
    }

    /** "https://host:port" of a URL; throws for text without a scheme. */
    public static String getUrlOrigin(@Nullable String url) throws MalformedURLException {
        URL parsed = new URL(url);
        if (TextUtils.isEmpty(parsed.getHost())) {
            throw new MalformedURLException("No host in " + url);
        }
        return parsed.getProtocol() + "://" + parsed.getHost()
                + (parsed.getPort() != -1 ? ":" + parsed.getPort() : "");
    }

    /** First label of the URL's host ("qa1" for "https://qa1.host.example"). */
    @Nullable
    public static String extractSubdomain(@Nullable String url) {
        if (url == null) {
            return null;
        }
        String host = url.replaceFirst("^[A-Za-z]+://", "");
        int end = host.length();
        for (char stop : new char[]{'.', ':', '/'}) {
            int index = host.indexOf(stop);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        return host.substring(0, end);
    }

    /** "+" and "%20" become spaces. */
    public static String decodeUrl(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text.replace("+", " ").replace("%20", " ");
        }
    }

    /** The first run of exactly {@code length} digits, or null. */
    @Nullable
    public static String extractCodeDigits(@Nullable String text, int length) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("(?<!\\d)\\d{" + length + "}(?!\\d)").matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /** The pin-sha256 values of a Public-Key-Pins header, in order. */
    public static List<String> extractPinSha256(@Nullable String header) {
        List<String> pins = new ArrayList<>();
        if (header != null) {
            Matcher matcher = PIN_SHA256.matcher(header);
            while (matcher.find()) {
                pins.add(matcher.group(1));
            }
        }
        return pins;
    }

    /** The number in a trailing "(n)" after some text, else 0. */
    public static int parseNumberSuffix(@Nullable String text) {
        if (text == null) {
            return 0;
        }
        Matcher matcher = NUMBER_SUFFIX.matcher(text);
        if (matcher.matches()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** Appends " (n)" with the first n that no existing subject uses. */
    public static String makeUniqueName(String name, @Nullable List<String> existing) {
        if (existing == null || !existing.contains(name)) {
            return name;
        }
        int max = 0;
        for (String subject : existing) {
            max = Math.max(max, parseNumberSuffix(subject));
        }
        return name + " (" + (max + 1) + ")";
    }

    public static String truncateWithSuffix(@Nullable String text, int maxLength, String suffix) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength)) + suffix;
    }

    /** Shortens a value for the logs to its first characters. */
    @Nullable
    public static String ellipsize(@Nullable String text) {
        return ellipsizeWith(text, "...");
    }

    @Nullable
    public static String ellipsizeWith(@Nullable String text, String suffix) {
        if (text == null || text.length() <= SHOWN_CHARS) {
            return text;
        }
        return text.substring(0, SHOWN_CHARS) + suffix;
    }

    /** Keeps only the last four characters of a value for the logs. */
    @Nullable
    public static String ellipsizeLastFour(@Nullable String text, String prefix) {
        if (text == null || text.length() <= 4) {
            return text;
        }
        return prefix + text.substring(text.length() - 4);
    }

    /** Replaces all but the last four digits of every run of five or more digits with X. */
    @Nullable
    public static String maskAllButLastFour(@Nullable String text) {
        return maskDigitRuns(text, 5);
    }

    /** Replaces all but the last four digits of every run of seven or more digits with X. */
    @Nullable
    public static String maskSevenDigitRuns(@Nullable String text) {
        return maskDigitRuns(text, 7);
    }

    private static String maskDigitRuns(@Nullable String text, int minRun) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("\\d{" + minRun + ",}").matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String run = matcher.group();
            StringBuilder masked = new StringBuilder();
            for (int i = 0; i < run.length() - 4; i++) {
                masked.append('X');
            }
            masked.append(run, run.length() - 4, run.length());
            matcher.appendReplacement(buffer, masked.toString());
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /** A number fully hidden but its last four digits. */
    @Nullable
    public static String redact(@Nullable String text) {
        return maskAllButLastFour(text);
    }

    /** The query's first occurrence in the text, in bold. */
    public static CharSequence highlightMatch(@Nullable String query, @Nullable String text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(query)) {
            int start = text.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
            if (start >= 0) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), 0);
            }
        }
        return spannable;
    }

    public static CharSequence highlightQuery(@Nullable String query, @Nullable String text) {
        return highlightMatch(query, text);
    }

    public static void moveCursorToEnd(@Nullable EditText editText) {
        if (editText != null && editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    public static String firstWord(@Nullable String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        int space = trimmed.indexOf(' ');
        return space < 0 ? trimmed : trimmed.substring(0, space);
    }

    public static String getRestAfterFirstWord(@Nullable String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        int space = trimmed.indexOf(' ');
        return space < 0 ? "" : trimmed.substring(space + 1).trim();
    }

    /** First word and the rest of a display name. */
    public static Pair2<String, String> splitName(@Nullable String displayName) {
        return new Pair2<>(firstWord(displayName), getRestAfterFirstWord(displayName));
    }

    /** Points the plain-http links of an HTML text at https. */
    public static String rewriteLinkSchemes(@Nullable String html) {
        if (html == null) {
            return null;
        }
        return LINK_SCHEME.matcher(html).replaceAll("href=\"https://");
    }
}
