/*
 * A DialogFragment that shows one message and an OK button; Builder passes the message in as a
 * fragment argument.
 */
package com.synotor.myfreecash.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows a message with an OK button.
 */
public class GenericDialogFramgent extends DialogFragment {

    private static final String MESSAGE = "message";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message comes from the arguments, which the fragment keeps across recreation, so a
        // rotated dialog still shows it. OK has no listener and only dismisses. With no message
        // set, getString returns null and the dialog shows no text.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder message(String message) {
            arguments.putString(MESSAGE, message);
            return this;
        }

        public GenericDialogFramgent build() {
            GenericDialogFramgent dialog = new GenericDialogFramgent();
            dialog.setArguments(arguments);
            return dialog;
        }
    }
}
