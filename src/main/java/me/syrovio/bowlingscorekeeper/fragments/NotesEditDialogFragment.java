/*
 * Edits the notes of an item passed under the "GAME" argument. The dialog holds one EditText in a
 * padded FrameLayout, filled in advance with the current notes. "save" writes the text into the
 * item, stores it through BowlingDatabase2.updateNotes and asks the host activity, which must
 * implement Refresh, to refresh. "cancel" only closes the dialog.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.layout_helpers.Refresh;
import me.syrovio.jklib.tools.UITools;

public class NotesEditDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private BasicItem item;
    private EditText notes;

    /**
     * The item goes into the arguments so onCreateDialog can find it again after the fragment is
     * recreated.
     */
    public static NotesEditDialogFragment create(BasicItem game) {
        Bundle bun = new Bundle();
        bun.putParcelable("GAME", game);

        NotesEditDialogFragment ddf = new NotesEditDialogFragment();
        ddf.setArguments(bun);

        return ddf;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        item = getArguments().getParcelable("GAME");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Create the FrameLayout container
        FrameLayout frameLayout = new FrameLayout(getContext());
        // Padding of 20dp on the sides and 10dp at the top and bottom, each converted to pixels
        // because setPadding takes pixels.
        frameLayout.setPadding((int) UITools.dp2px(getContext(), 20), (int) UITools.dp2px(getContext(), 10), (int) UITools.dp2px(getContext(), 20), (int) UITools.dp2px(getContext(), 10));

        // Create the multi-line EditText widget
        notes = new EditText(getContext());

        notes.setMinHeight((int) UITools.dp2px(getContext(), 50));
        // The multi-line flag lets the Enter key add line breaks instead of ending the input.
        notes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Shows the item's current notes, so saving without changes writes the same text back.
        notes.setText(item.getNotes());

        frameLayout.addView(notes);


        builder.setView(frameLayout)
                .setTitle("Edit Notes")
                .setPositiveButton("save", this)
                .setNeutralButton("cancel", null);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only "save" has a listener. "cancel" is registered with null, so it never reaches this
        // method.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Save
            this.item.setNotes(this.notes.getText().toString());
            // The note is set on the item first, so the database update writes the new text. The
            // refresh comes last so the host redraws with the saved value.
            BowlingDatabase2.updateNotes(getContext(), item);
            ((Refresh) getActivity()).refresh();
        }
    }
}
