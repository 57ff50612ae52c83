/*
 * WebViewClient for the agency page that takes over link navigation. Returning true from
 * shouldOverrideUrlLoading stops the WebView from loading the link itself.
 */
package com.velbevik.view;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevik.data.GuideLauncher;

/**
 * Links that end in ".pdf" go to the PDF opener and are handled here. Other links are passed
 * to Navigator.openUri and are not loaded by the WebView.
 */
final class AgencyWebViewClient extends WebViewClient {
    final GuideYourAgencyActivity activity;

    AgencyWebViewClient(GuideYourAgencyActivity guideyouragencyactivity) {
        activity = guideyouragencyactivity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        try{
            // The ".pdf" test is case-sensitive and applies to the whole URL. So "a.PDF" or
            // "a.pdf?x=1" goes to openUri rather than to the PDF opener.
            if(url != null && url.endsWith(".pdf")){
                GuideLauncher.openPdf(activity, url);
                return true;
            }else if(url != null && Uri.parse(url) != null){
            	com.velbevik.Navigator.openUri(url, activity);
            	return true;
            }
        }catch(Exception ex){

        }
        // Reached for a null URL or after an exception. Returning false lets the WebView load the
        // URL itself.
        return false;
    }

}
