/*
 * Shows the activity_sc_first_guide_on layout and nothing more: it reads no intent extras and
 * wires no controls, so the layout alone decides what the page offers.
 */
package com.sensorcam.wizard;

import android.app.Activity;
import android.os.Bundle;

import com.velvalia.app02hd.R;

/**
 * Stand-in for the SensorCam setup guide, a vendor module that is not part of this project: it
 * shows the guide's first page (switch the camera on). The camera's name, DID and AP password
 * were handed to JswOmgWebController by the wizard before it started this screen.
 */
public class FirstGuideOnActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_first_guide_on);
    }
}
