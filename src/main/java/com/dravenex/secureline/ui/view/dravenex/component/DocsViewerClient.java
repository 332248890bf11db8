/*
 * Routes a WebView's navigations and tracks pages shown through the docs.google.com viewer. Every
 * link passes through shouldOverrideUrlLoading, which stops the WebView's own load. PDF links are
 * reloaded wrapped in the viewer URL, links matching a trustedHosts entry are handed to
 * LinkifyWebViewClient, and other URLs are not loaded. For viewer pages, onPageStarted sets
 * awaitingDocs and onPageFinished checks it; a finish with no start before it triggers delayed
 * reloads until the retry budget is spent. Progress, errors and exhaustion go to an optional
 * DocsViewerCallback until detachListener clears it.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import app.log.Logger;

import com.dravenex.secureline.shim.android.system.linkify.LinkifyWebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

public class DocsViewerClient extends WebViewClient
{
    public final static String TAG = DocsViewerClient.class.getSimpleName();

    /**
     * Entries are matched as substrings anywhere in the full URL string, not compared against the
     * parsed host.
     */
    private String[] trustedHosts = new String[]{ "www.vendor.example/privacy-statement", "support@vendor.example" };
    private final String viewerHost = "docs.google.com";

    @Nullable
    private DocsViewerCallback listener;
    private boolean active;

    /**
     * Set to 0 by reset() and jumped to maxRetries once a viewer page finishes after a start, so
     * no further retry is scheduled.
     */
    private int retryCount;
    private final int maxRetries = 5;
    /**
     * Two seconds between a start-less finish and the reload it schedules.
     */
    private final long retryDelayMillis = 2 * 1000;
    private boolean awaitingDocs; //Workaround for delay to receive onPageStart Callback from WebviewClient

    private void removeToolbar( WebView webView, String url )
    {
        if ( isDocsUrl( url ) )
        {
            // The injected script removes the first element with role toolbar from the page; it
            // runs only for viewer URLs, at both start and finish.
            webView.loadUrl( "javascript:(function() { document.querySelector('[role=\"toolbar\"]').remove();})()" );
        }
    }

    private boolean isDocsUrl( String url )
    {
        // Plain substring test, so a URL that carries viewerHost in its path or query also counts
        // as a viewer URL.
        return url.contains( viewerHost );
    }

    private boolean isPdfUrl( String urlString )
    {
        try
        {
            URL url = new URL( urlString );
            // getFile() is the path plus the query, so ".pdf" in either qualifies. The host needs
            // to contain the literal only as a substring.
            return url.getHost().contains( "vendor.example" ) && url.getFile().contains( ".pdf" );
        }
        catch ( MalformedURLException e )
        {
            Logger.warn( TAG, "Error parsing URL loading=" + e.getMessage() );
            return false;
        }
    }

    private boolean isTrustedUrl( String urlString )
    {
        for ( String host : trustedHosts )
        {
            if ( urlString.contains( host ) )
            {
                return true;
            }
        }
        return false;
    }

    private void openUnknownLink( String urlString )
    {
        LinkifyWebViewClient.openUrl( urlString );
    }

    private void openLinkified( String urlString )
    {
        // Each check returns a flag and the URL to open. The http form wins, and mailto is tried
        // only when it fails; if neither matches, nothing is opened.
        Pair<Boolean, String> httpResult = LinkifyWebViewClient.checkHttpUrl( urlString );
        if ( httpResult.first )
        {
            LinkifyWebViewClient.openInChooser( httpResult.second );
            return;
        }
        Pair<Boolean, String> mailtoResult = LinkifyWebViewClient.checkMailtoUrl( urlString );
        if ( mailtoResult.first )
        {
            LinkifyWebViewClient.openInChooser( mailtoResult.second );
        }
    }

    private void handleDocsPageFinished( WebView view, String url )
    {
        // awaitingDocs is true only if onPageStarted ran for a viewer URL since the last accepted
        // finish, so this load is accepted.
        if ( awaitingDocs )
        {
            removeToolbar( view, url );
            awaitingDocs = false;
            // Spending the budget here makes any later start-less finish take the exhaustion
            // branch instead of retrying.
            retryCount = maxRetries;

            if ( listener != null )
            {
                listener.onLoadFinished( url );
            }
        }
        else if ( retryCount < maxRetries )
        {
            Logger.debug( TAG, "onPageStarted wasnt called for docs.google before onPageFinished. Retry attempt=" + retryCount );
            // Example: after reset, retryCount climbs from 0 to 5 over five delayed reloads, and
            // the next start-less finish reports exhaustion. The count is bumped inside the
            // delayed task, and the reload is skipped once detachListener has cleared active.
            view.postDelayed( () ->
            {
                retryCount++;
                if ( active ) view.loadUrl( url );
            }, retryDelayMillis );
        }
        else
        {
            // onRetriesExhausted always follows onLoadFinished for the same URL on this path.
            if ( listener != null )
            {
                listener.onLoadFinished( url );
                listener.onRetriesExhausted();
            }

            Logger.debug( TAG, "onPageStarted wasnt called for docs.google before onPageFinished. MAX ATTEMPTS REACHED" );
        }
    }

    private void routeUrl( WebView view, String url )
    {
        if ( isPdfUrl( url ) )
        {
            Logger.debug( TAG, "Load pdf with GoogleD" );
            // The original URL is percent-encoded into the viewer's url query parameter.
            view.loadUrl( "https://docs.google.com/viewer?url=" + Uri.encode( url ) );
        }
        else if ( isTrustedUrl( url ) )
        {
            openLinkified( url );
        }
    }

    public void detachListener()
    {
        listener = null;
        // Clearing active keeps already-posted retry tasks from reloading.
        active = false;
    }

    public void reset()
    {
        // Call before a new viewer load; otherwise a spent budget or a stale awaitingDocs flag
        // carries over from the previous load.
        retryCount = 0;
        awaitingDocs = false;
    }

    @Override
    public void onPageFinished( WebView view, String url )
    {
        super.onPageFinished( view, url );

        Logger.debug( TAG, "PageFinished.Url=" + url );

        if ( isDocsUrl( url ) )
        {
            handleDocsPageFinished( view, url );
        }
    }

    @Override
    public void onPageStarted( WebView view, String url, Bitmap favicon )
    {
        Logger.debug( TAG, "PageStarted.Url=" + url );

        if ( listener != null )
        {
            listener.onLoadStarted( url );
        }

        // Must be set before the page finishes, because handleDocsPageFinished reads it to decide
        // whether to accept the load or retry.
        if ( isDocsUrl( url ) ) awaitingDocs = true;

        super.onPageStarted( view, url, favicon );
        removeToolbar( view, url );
    }

    @Override
    public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error )
    {
        super.onReceivedError( view, request, error );
        Logger.debug( TAG, "onReceivedErrorWebView=" + error.getDescription() + ".code=" + error.getErrorCode() + ".Url=" + request.getUrl() );

        if ( listener != null )
        {
            // Only the description text reaches the listener; the code and URL are only logged.
            listener.onLoadError( error.getDescription().toString() );
        }
    }

    @Override
    public void onReceivedHttpError( WebView view, WebResourceRequest request, WebResourceResponse errorResponse )
    {
        super.onReceivedHttpError( view, request, errorResponse );
        // HTTP errors are only logged and never reported to the listener.
        Logger.debug( TAG, "onReceivedHttpErrorWebView=" + errorResponse.getReasonPhrase() + ".code=" + errorResponse.getStatusCode() + ".Url=" + request.getUrl() );
    }

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
    {
        String url = request.getUrl().toString();
        Logger.debug( TAG, "shouldOverrideUrlLoading.Url=" + url );

        routeUrl( view, url );
        // Returning true tells the WebView not to load the URL itself; routeUrl alone decides
        // whether anything is loaded.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url )
    {
        Logger.debug( TAG, "shouldOverrideUrlLoading(DEPRECATED).Url=" + url );

        routeUrl( view, url );
        // Overload for older platform levels, routed the same way.
        return true;
    }

    public interface DocsViewerCallback
    {
        void onRetriesExhausted();

        void onLoadStarted( String loadingUrl );

        void onLoadError( String description );

        void onLoadFinished( String url );
    }

    public DocsViewerClient( @Nullable DocsViewerCallback listener )
    {
        this.listener = listener;
        active = true;
        // The retry budget starts at 0 and awaitingDocs starts false.
        reset();
    }
}
