/*
 * Builds a WebView, using the application context from MainApplication.getInstance. It loads a
 * notice page whose address comes from a string resource: the Chinese resource when the default
 * locale's language is zh, and the other one for every other language.
 */
package com.velvalia.main;

import android.content.Context;
import android.webkit.WebView;

import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.velvalia.app02hd.R;

import java.util.Locale;

public class HtmlViewFactory {
    private Context context = null;
    public HtmlViewFactory() {
        context = MainApplication.getInstance();
    }

    public WebView createView() {
        WebView webView = new WebView(context);
        String language = Locale.getDefault().getLanguage();		// 取得当前语系
        DebugName.Debug(DebugName.GPL_Announcement, "showGPLAnnouncement", "DlgGPLAnnouncement", "package name =" + context.getPackageName() + "\n" + "is Language Chinese = " + language.equals("zh"));
        int resId = language.equals("zh")?(R.string.gpl_announcement_zh):(R.string.gpl_announcement_us);
        webView.loadUrl(context.getString(resId));
        return webView;
    }
}
