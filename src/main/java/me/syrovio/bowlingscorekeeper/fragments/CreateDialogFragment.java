/*
 * Shows an AlertDialog holding one single-line, word-capitalised text field in a padded frame. The
 * type code taken from the arguments chooses the title and is passed back unchanged. Create trims
 * the text and calls the host's createName only if something remains; Cancel just closes the
 * dialog.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import me.syrovio.jklib.tools.UITools;

/**
 * Asks for the name of a new league (type code 0) or series (type code 1) and hands it to the
 * host activity, which must implement CreateReturn. An empty name creates nothing.
 */
public class CreateDialogFragment extends DialogFragment {

    public interface CreateReturn {
        void createName(String name, int typeCode);
    }

    /**
     * Set in onAttach and cleared in onDetach; the Create handler relies on the dialog still being
     * attached when it is pressed.
     */
    private CreateReturn mListener;

    /**
     * Bundle key under which create stores the type code and onCreateDialog reads it.
     */
    private static String TYPE_CODE = "type_code";

    private int typeCode;
    private EditText name;

    public CreateDialogFragment() {
        super();
    }

    /**
     * Use this rather than the bare constructor: onCreateDialog reads the code from the arguments,
     * and a fragment built without arguments returns null from getArguments.
     */
    public static CreateDialogFragment create(int typeCode) {
        CreateDialogFragment df = new CreateDialogFragment();
        Bundle bun = new Bundle();
        bun.putInt(TYPE_CODE, typeCode);
        df.setArguments(bun);
        return df;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement CreateReturn.
        mListener = (CreateReturn) activity;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A missing key gives 0, the league; any code other than 1 gets the league title.
        typeCode = getArguments().getInt(TYPE_CODE, 0);

        FrameLayout frameLayout = new FrameLayout(getContext());
        // 20dp of padding on the sides and 10dp above and below.
        int pad = (int) UITools.dp2px(getContext(), 20);
        frameLayout.setPadding(pad, (int) UITools.dp2px(getContext(), 10), pad, (int) UITools.dp2px(getContext(), 10));

        name = new EditText(getContext());
        name.setSingleLine(true);
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        name.setHint("Name");
        frameLayout.addView(name);

        builder.setView(frameLayout)
                .setTitle("Name your new " + (typeCode == 1 ? "series" : "league"))
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, "  Tuesday Nights " becomes "Tuesday Nights", while a name
                        // of only spaces trims to empty and the dialog closes without creating
                        // anything.
                        String text = name.getText().toString().trim();
                        if (!text.isEmpty()) {
                            mListener.createName(text, typeCode);
                        }
                    }
                })
                .setNegativeButton("Cancel", null);

        return builder.create();
    }
}
