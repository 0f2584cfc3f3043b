/*
 * Starts the app from its launcher with the cameras named by the cameras property, which are saved
 * to the database and, when pppp.devices is empty, also added to a fresh CameraStandIn. It waits
 * until the list no longer shows the connecting text, prints each row's texts and draws the window
 * to a PNG. The finally block closes the opened activities and the CameraStandIn, if one was made.
 */
package com.velvalia.main;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.velvalia.app02hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.CameraStandIn;

/**
 * Starts the app as its users do, on Robolectric (the Android host here): the manifest's launcher
 * activity, the permissions granted, the splash, then the camera list connecting to the camera
 * stand-in. Run it with {@code mvn -q test -Dtest=AppStart}; it prints the list and saves a
 * picture of it to target/app-start.png.
 * <p>
 * -Dcameras=DID:securityCode[,...] names the cameras (default HDXX-000001-ABCDE:pass1): the
 * stand-in answers to them and the app has them in its list. With -Dpppp.devices set (a stand-in
 * started by hand, see standin.CameraStandIn) no stand-in is started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Each entry is DID:code, split on ":"; an entry without a colon fails on didAndCode[1].
        String[] cameras = System.getProperty("cameras", "HDXX-000001-ABCDE:pass1").split(",");
        CameraStandIn standIn = null;
        if (System.getProperty("pppp.devices", "").isEmpty()) {
            standIn = AppLaunch.cameras();
        }
        for (String camera : cameras) {
            String[] didAndCode = camera.split(":");
            if (standIn != null) standIn.addCamera(didAndCode[0], didAndCode[1]);
            // The DID also serves as the camera's name.
            AppLaunch.savedCamera(didAndCode[0], didAndCode[0], didAndCode[1]);
        }
        try {
            ActivityMain main = AppLaunch.main().get();
            ListView list = main.findViewById(R.id.lst_cams);
            assertNotNull(list);
            String connecting = main.getString(R.string.info_connecting);
            long end = System.currentTimeMillis() + 60000;
            // The deadline is checked inside the condition and starts before await's own, so after
            // 60 s the wait ends quietly and the list is printed as it stands.
            AppLaunch.await("the cameras", () -> System.currentTimeMillis() > end || !AppLaunch.texts(list).contains(connecting));
            for (int i = 0; i < list.getCount(); i++) {
                // getView with a null convert view builds a fresh row for each index, including
                // rows not on screen.
                System.out.println("camera " + (i + 1) + ": " + AppLaunch.texts(list.getAdapter().getView(i, null, list)));
            }
            View screen = main.getWindow().getDecorView();
            // The NATIVE graphics mode set on the class lets draw render real pixels into this
            // bitmap.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream out = new FileOutputStream(new File("target", "app-start.png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture of the camera list: target/app-start.png");
        } finally {
            AppLaunch.closeAll();
            if (standIn != null) standIn.close();
        }
    }
}
