/*
 * Handles links opened inside a WebView by sending them to other activities instead of letting the
 * WebView load them. Static helpers test whether a string starts with http:, https: or mailto:.
 * Web links are rewritten to carry a "myweburl_gen2:" prefix. Two launchers start either a plain
 * view intent or the SecureLinkifyActionChooser activity from the application context.
 * shouldOverrideUrlLoading runs the same scheme tests inline and hands matching links to the
 * chooser.
 */
package com.dravenex.secureline.shim.android.system.linkify;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyWebViewClient extends WebViewClient{


    /**
     * Returns (true, prefixed string) when the input starts with http: or https:, and otherwise
     * (false, the input unchanged); for example "http:abc" becomes (true,
     * "myweburl_gen2:http:abc").
     */
    @NonNull
    public static Pair<Boolean, String> checkHttpUrl(String intentData) {
        boolean blackBerryAppWeb = false;
        // find() reports the first occurrence, so requiring start() == 0 makes this a
        // case-sensitive prefix test; "HTTP:abc" or " http:abc" does not match.
        Matcher regexMatcher = Pattern.compile("http:").matcher(intentData);
        if (regexMatcher.find() && (regexMatcher.start() == 0)) {
            blackBerryAppWeb = true;
            intentData = "myweburl_gen2:" + intentData;
        } else {
            // https: is only tried when http: did not match, so a string is never prefixed twice.
            regexMatcher = Pattern.compile("https:").matcher(intentData);
            if (regexMatcher.find() && (regexMatcher.start() == 0)) {
                blackBerryAppWeb = true;
                intentData = "myweburl_gen2:" + intentData;
            }
        }
        return new Pair<>(blackBerryAppWeb, intentData);
    }

    /**
     * Only flags whether the string begins with the lowercase "mailto:" scheme; the returned
     * string is always the input as given.
     */
    @NonNull
    public static Pair<Boolean, String> checkMailtoUrl(String intentData) {
        boolean isMailto = false;
        Matcher regexMatcher = Pattern.compile("mailto:").matcher(intentData);
        if (regexMatcher.find() && (regexMatcher.start() == 0)) {
            isMailto = true;
        }
        return new Pair<>(isMailto, intentData);
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The activity is started from the application context rather than an Activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CTAppExtension.getAppContext().startActivity(intent);
    }

    public static void openInChooser(String url) {
        // An explicit intent aimed at the chooser activity, carrying the link as its data URI.
        Intent secureLinkifyIntent = new Intent(CTAppExtension.getAppContext(), SecureLinkifyActionChooser.class);
        secureLinkifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        secureLinkifyIntent.setData(Uri.parse(url));
        CTAppExtension.getAppContext().startActivity(secureLinkifyIntent);
    }

    // Overrides every link the WebViewClient finds; http, https and mailto links
    // are opened in the SecureLinkify chooser.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String intentData) {

        // A prefixed web link parses to a URI whose scheme is "myweburl_gen2", the same string
        // findProviders maps to the open-URL service.
        boolean openUrl = false;

        Matcher regexMatcher = Pattern.compile("http:").matcher(intentData);
        if (regexMatcher.find() && (regexMatcher.start() == 0)) {
            openUrl = true;
            intentData = "myweburl_gen2:" + intentData;
        }

        // Once an http: link has been prefixed it no longer starts with "https:", so this second
        // test cannot prefix it again.
        regexMatcher = Pattern.compile("https:").matcher(intentData);
        if (regexMatcher.find() && (regexMatcher.start() == 0)) {
            openUrl = true;
            intentData = "myweburl_gen2:" + intentData;
        }

        // Mail links keep their own scheme and are passed on unchanged.
        regexMatcher = Pattern.compile("mailto:").matcher(intentData);
        if (regexMatcher.find() && (regexMatcher.start() == 0)) {
            openUrl = true;
        }

        if (openUrl) {
            Intent secureLinkifyIntent = new Intent(CTAppExtension.getAppContext(), SecureLinkifyActionChooser.class);
            secureLinkifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            secureLinkifyIntent.setData(Uri.parse(intentData));
            CTAppExtension.getAppContext().startActivity(secureLinkifyIntent);
        }

        // Returning true stops the WebView from loading any URL itself, so links matching none of
        // the three schemes are simply dropped.
        return true;


    }

}
