/*
 * Supplies extra quick-action menu items and the web page each item opens, only when the running
 * app's package name equals one specific value. getExtraItems builds six items with ids 1 to 6.
 * getItemUri takes such an id, maps it through a fixed name table to an index from 0 to 5, and
 * returns the matching product page address as a Uri. Both use the application context from
 * MainApplication.getInstance.
 */
package com.velvalia.main;

import android.content.Context;
import android.net.Uri;

import com.quickaction.widget.QuickActionExtraItem;

import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.velvalia.app02hd.R;

import java.util.ArrayList;

public class QuickActionProvider {
    private Context context = null;
    public QuickActionProvider() {
        context = MainApplication.getInstance();
    }

    /**
     * Returned as Object, so callers must cast it; for any other package name the result is null
     * rather than an empty list.
     */
    public Object getExtraItems() {
        DebugName.Debug(DebugName.QUICK_ACTION, "getExtraItems", "QuickActionExtraItem","package name = " + context.getPackageName());
        if (context.getPackageName().equals("com.abus.app2camplus.gcm")) {
            //data what id, Description, Resource
            QuickActionExtraItem list19000Item = new QuickActionExtraItem(1, context.getString(R.string.manual_tvac19000), context.getDrawable(R.drawable.menu_about));
            QuickActionExtraItem list19100Item = new QuickActionExtraItem(2, context.getString(R.string.manual_tvac19100), context.getDrawable(R.drawable.menu_about));
            QuickActionExtraItem list32020Item = new QuickActionExtraItem(3, context.getString(R.string.manual_PPIC32020), context.getDrawable(R.drawable.menu_about));
            QuickActionExtraItem list32520Item = new QuickActionExtraItem(4, context.getString(R.string.manual_PPIC32520), context.getDrawable(R.drawable.menu_about));
            QuickActionExtraItem list34520Item = new QuickActionExtraItem(5, context.getString(R.string.manual_PPIC34520), context.getDrawable(R.drawable.menu_about));
            QuickActionExtraItem list90000Item = new QuickActionExtraItem(6, context.getString(R.string.manual_PPIC90000), context.getDrawable(R.drawable.menu_about));

            ArrayList<QuickActionExtraItem> list = new ArrayList<QuickActionExtraItem>();
            list.add(list19000Item);
            list.add(list19100Item);
            list.add(list32020Item);
            list.add(list32520Item);
            list.add(list34520Item);
            list.add(list90000Item);
            return list;
        }
        return null;
    }

    public Uri getItemUri(int actionId) {
        // Precondition: actionId is 1 to 6. Any other value throws ArrayIndexOutOfBoundsException,
        // and the log line below indexes the table even when the package name does not match.
        final String[] ARRAY_MENU_ITEM_ID = {
                "MENU_ID_MANUAL_19000",
                "MENU_ID_MANUAL_19100",
                "MENU_ID_MANUAL_PPIC32020",
                "MENU_ID_MANUAL_PPIC32520",
                "MENU_ID_MANUAL_PPIC34520",
                "MENU_ID_MANUAL_PPIC90000"
        };

        // Stays empty for any other package name, and Uri.parse then gives an empty Uri rather
        // than null.
        String Important_url = "";
        if (context.getPackageName().equals("com.abus.app2camplus.gcm")) {
            String title = ARRAY_MENU_ITEM_ID[actionId-1];
            int index = -1;
            // Maps the name back to its position; for actionId 3 the title is the third entry,
            // index becomes 2 and the third address is chosen.
            switch (title) {
                case "MENU_ID_MANUAL_19000":
                    index = 0;
                    break;
                case "MENU_ID_MANUAL_19100":
                    index = 1;
                    break;
                case "MENU_ID_MANUAL_PPIC32020":
                    index = 2;
                    break;
                case "MENU_ID_MANUAL_PPIC32520":
                    index = 3;
                    break;
                case "MENU_ID_MANUAL_PPIC34520":
                    index = 4;
                    break;
                case "MENU_ID_MANUAL_PPIC90000":
                    index = 5;
                    break;
                default:
                    break;
            }

            if(index == 0) {
                Important_url = "http://www.vendor.example/product/TVAC19000A";
            } else if(index == 1) {
                Important_url = "http://www.vendor.example/product/TVAC19100A";
            } else if(index == 2) {
                Important_url = "http://www.vendor.example/product/PPIC32020";
            } else if(index == 3) {
                Important_url = "http://www.vendor.example/product/PPIC32520";
            } else if(index == 4) {
                Important_url = "http://www.vendor.example/product/PPIC34520";
            } else if(index == 5) {
                Important_url = "https://www.vendor.example/ger/Sicherheit-Zuhause/Videoueberwachung/Ueberwachungskameras/WLAN-Netzwerkkameras/WLAN-Aussenkameras/WLAN-Akku-Cam-mit-Basisstation";
            }
        }
        Uri uri = Uri.parse(Important_url);
        DebugName.Debug(DebugName.QUICK_ACTION, "getItemUri", "QuickActionExtraItem","actionId = " + (actionId-1) + " Item: " + ARRAY_MENU_ITEM_ID[actionId-1]);
        return uri;
    }
}
