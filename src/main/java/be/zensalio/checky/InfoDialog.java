/*
 * Shows a message in an alert dialog with a single OK button; the message and the optional title
 * pass through the fragment's arguments from show to onCreateDialog.
 */
package be.zensalio.checky;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InfoDialog extends DialogFragment {

    private CharSequence message;
    private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are only set by show below, so the dialog has to be opened through that
        // method.
        message = getArguments().getCharSequence("message");
        title = getArguments().getString("title");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.dialog_ok, null);

        AlertDialog dialog;
        // With a title, the message goes into its own TextView with a link movement method, so
        // links in HTML-built text can be tapped; without a title the message is set as plain
        // dialog text.
        if (title != null) {
            builder.setTitle(title);
            dialog = builder.create();
            TextView t = new TextView(dialog.getContext());
            t.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            t.setMovementMethod(LinkMovementMethod.getInstance());
            t.setText(message);
            dialog.setView(t, 15, 15, 15, 15);
        } else {
            builder.setMessage(message);
            dialog = builder.create();
        }

        return dialog;
    }

    /**
     * Message and title are kept in the fragment's arguments, so a recreated dialog shows them too.
     */
    public void show(FragmentManager fm, CharSequence message, String title) {
        Bundle args = new Bundle();
        args.putCharSequence("message", message);
        args.putString("title", title);
        setArguments(args);
        show(fm, "infoDialog");
    }
}
