/*
 * Shows a form for changing the admin password and sends the old, new and confirmation texts,
 * exactly as typed, as one event-bus command of type 1. Each save opens a waiting dialog. The
 * dialog closes when a type 1 event that carries a code reaches onCommandResult. The fragment is
 * subscribed only between onResume and onPause, so an answer posted while it is paused never
 * reaches it and leaves the dialog open.
 */
package app.advancedsetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.device.info.PasswordChangeInfo;
import app.event.CommandEvent;
import app.event.PayloadCommandEvent;

import com.velvalia.app02hd.R;
import com.velvalia.ui.WaitingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Setup password
 */
public class AdminPasswordFragment extends Fragment {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private WaitingDialog progressDialog;

    /**
     * The command is posted first and the dialog is shown after it. The dialog is kept in
     * progressDialog so that onCommandResult can close it later.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The inputs are read at the moment of the click, so the command carries whatever the
            // three fields hold then.
            postCommand(1,
                    new PasswordChangeInfo(oldPasswordInput.getText().toString(),
                            newPasswordInput.getText().toString(),
                            confirmPasswordInput.getText().toString()));
            progressDialog = new WaitingDialog(getActivity(), getText(R.string.tips_waiting).toString());
            progressDialog.show();
        }
    };

    /**
     * The event's code is left null. Receivers use that null code to tell a command apart from the
     * result posted back for it.
     */
    private void postCommand(int type, Object payload) {
        CommandEvent event = new PayloadCommandEvent();
        event.setType(type);
        event.setPayload(payload);
        EventBus.getDefault().post(event);
    }

    private void initViews(View view) {
        ((TextView)view.findViewById(R.id.textViewTitle)).setText(R.string.txtAdminPasswd);
        oldPasswordInput = (EditText)view.findViewById(R.id.editTextOldPassword);
        newPasswordInput = (EditText)view.findViewById(R.id.editTextNewPassword);
        confirmPasswordInput = (EditText)view.findViewById(R.id.editTextConfirmPassword);
        Button buttonSave = (Button) view.findViewById(R.id.btnSave);
        buttonSave.setOnClickListener(saveClickListener);
    }

    public static AdminPasswordFragment newInstance() {
        return new AdminPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_advanced_setting_admin_and_security_code,
                container, false);
        initViews(view);
        return view;
    }

    /**
     * The hosting screen's answer to the password change (command 1) closes the waiting dialog.
     */
    @Subscribe
    public void onCommandResult(PayloadCommandEvent event) {
        // This fragment subscribes to the same event class it posts, so its own command reaches it
        // too, with a null code. The code check keeps that echo from counting as the answer. The
        // null check covers a result that arrives before any save.
        if (event.getCode() != null && event.getType() == 1 && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with the unregister in onPause, so the fragment is never registered
        // twice, which EventBus rejects.
        EventBus.getDefault().register(this);
    }
}
