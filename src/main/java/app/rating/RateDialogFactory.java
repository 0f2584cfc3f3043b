/*
 * Builds the rating dialog from a RateDialogConfig: message, optional title, cancel flag, optional
 * custom view and two buttons. The right button opens the chosen store and marks the app rated;
 * the left one only records a remind-later flag.
 */
package app.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.velvalia.main.CustomDialog;

final class RateDialogFactory {
    public static CustomDialog buildDialog(final Activity activity, final RateDialogConfig config) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setContent(config.getMessageText(activity));
        if (config.shouldShowTitle()) {
            dialog.setTitle(config.getTitleText(activity));
        }

        dialog.setCancelable(config.isCancelable());
        View view = config.getView();
        if (view != null) {
            dialog.setCustomContent(view);
        }

        dialog.setRightButton(config.getPositiveText(activity), new View.OnClickListener() {
            public void onClick(View v) {
                // Any value other than GOOGLEPLAY, which here can only be AMAZON, takes the Amazon
                // intent.
                boolean googlePlay = config.getStoreType() == StoreType.GOOGLEPLAY;
                Intent intent;
                if (googlePlay) {
                    intent = StoreIntents.createGooglePlayIntent(activity);
                } else {
                    intent = StoreIntents.createAmazonIntent(activity);
                }
                try {
                    activity.startActivity(intent);
                    // Because setRated comes after startActivity, an ActivityNotFoundException
                    // jumps past it to the catch.
                    RatePreferences.setRated(activity, true);
                } catch (ActivityNotFoundException e) {
                    // no app opens the store link: not rated, so the prompt comes again
                }

            }
        });
        dialog.setLeftButton(config.getNeutralText(activity), new View.OnClickListener() {
            public void onClick(View v) {
                RatePreferences.setRemindLater(activity, true);
            }
        });
        return dialog;
    }

}
