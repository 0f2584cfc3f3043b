/*
 * Builds and shows the about dialog as soon as the object is constructed. It inflates the about
 * layout into a CustomDialog with only an OK button and fills in the app, SDK and API version
 * lines. Two boolean resources decide whether the privacy and GPL entries appear. The privacy
 * entry opens a web page through a view intent. The GPL entry opens a second CustomDialog that
 * holds a WebView from HtmlViewFactory and is kept in the dialog field.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.p2p.pppp_api.PPPP_APIs;
import com.velvalia.app02hd.R;

public class AboutDialog {
    private CustomDialog dialog;
    private Activity activity;

    /**
     * Constructing the object is enough to display the dialog, since there is no separate show
     * call, so the activity must be able to host a dialog at that moment.
     */
    public AboutDialog(Activity activity , String title, String versionName) {
        this.activity = activity;
        buildDialog(title, versionName);
    }

    @SuppressLint("SetTextI18n")
    private void buildDialog(String title, String versionName) {
        View aboutView = View.inflate(activity, R.layout.about, null);

        CustomDialog aboutDialog = new CustomDialog(activity);
        aboutDialog.setTitle(title);
        aboutDialog.setCustomContent(aboutView);
        aboutDialog.setLeftButtonEnabled(false);
        aboutDialog.setRightButton(activity.getResources().getString(R.string.btn_ok), null);

        TextView versionText = aboutView.findViewById(R.id.app_version);
        TextView sdkVersionText = aboutView.findViewById(R.id.sdk_ver);
        TextView apiVersionText = aboutView.findViewById(R.id.api_ver);

        versionText.setText(("v" + versionName));
        // A long press appends a fixed number in parentheses, so "v1.2" becomes "v1.2(71)" until
        // the dialog is rebuilt; returning true consumes the press.
        versionText.setOnLongClickListener(v -> {
            versionText.setText(("v" + versionName + "(" + 71 + ")"));
            return true;
        });

        MainHelper mainHelper = new MainHelper(activity);
        // Double quotes are stripped from the SDK version name, so a stored value of "3.1" with
        // its quotes shows as plain 3.1.
        sdkVersionText.setText((activity.getString(R.string.SDK_ver) + " " + mainHelper.getSdkVersionName().replace("\"", "")));
        apiVersionText.setText((activity.getString(R.string.API_ver) + " " + PPPP_APIs.getApiVersion()));

        initPrivacyLink(aboutView);
        initGplInfo(aboutView);

        aboutDialog.show2();
    }

    private void initGplInfo(View aboutView) {
        TextView gplAnnouncement = (TextView) aboutView.findViewById(R.id.GPLinformation);
        DebugName.Debug(DebugName.GPL_Announcement," initGPL_Announment", "AboutDialog", "is GPL in about = " + activity.getResources().getBoolean(R.bool.support_gpl_announcement_in_about));
        // The flag decides both visibility and whether a click handler is attached; when false the
        // entry is removed from layout with GONE.
        if(activity.getResources().getBoolean(R.bool.support_gpl_announcement_in_about)) {
            gplAnnouncement.setVisibility(View.VISIBLE);
            gplAnnouncement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HtmlViewFactory gplAnnouncementView = new HtmlViewFactory();
                    WebView gplAnnouncementWebView = gplAnnouncementView.createView();
                    // Each click builds a new dialog and overwrites the field, so only the most
                    // recent GPL dialog stays referenced.
                    dialog = new CustomDialog(activity);
                    dialog.setCustomContent(gplAnnouncementWebView);
                    dialog.setCancelable(true);
                    dialog.setLeftButton(activity.getText(R.string.btn_ok), null);
                    dialog.show2();
                }
            });
        } else {
            gplAnnouncement.setVisibility(View.GONE);
        }
    }

    private void initPrivacyLink(View view){
        if(activity.getResources().getBoolean(R.bool.support_privacy_protection)) {
            TextView privacyLinkVW = view.findViewById(R.id.privacy_protection);
            privacyLinkVW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri pdfUri = Uri.parse("http://www.vendor.example/ger/Datenschutzerklaerung");
                    Intent intent = new Intent(Intent.ACTION_VIEW, pdfUri);
                    // NEW_TASK lets the app that views the link start in a task of its own; when
                    // the privacy flag is off, this listener is never set.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
        } else {
            view.findViewById(R.id.privacy_protection).setVisibility(View.GONE);
        }
    }
}
