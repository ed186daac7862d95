/*
 * Shows a list dialog of items, each labelled with its upper-cased name, and passes the tapped
 * item and a type code back to the host activity through UseReturn. create puts the type code and
 * items into the fragment arguments and onCreateDialog reads them back, so the fragment must be
 * built through create. The neutral button opens a CreateDialogFragment for the same type code,
 * and Cancel just closes the dialog.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

import me.syrovio.bowlingscorekeeper.items.BasicItem;

public class UseDialogFragment extends DialogFragment {

    /**
     * The host activity must implement this, because onAttach casts the activity to it.
     */
    public interface UseReturn {
        public void useName(BasicItem item, int typeCode);
    }

    private UseReturn mListener;

    /**
     * Bundle keys that create writes and onCreateDialog reads.
     */
    private static String TYPE_CODE = "type_code";
    private static String ITEMS = "items";

    private int typeCode;
    private ArrayList<BasicItem> items;

    public UseDialogFragment() {
        super();
    }

    public static UseDialogFragment create(int typeCode, ArrayList<? extends Parcelable> items) {
        UseDialogFragment df = new UseDialogFragment();
        Bundle bun = new Bundle();
        bun.putInt(TYPE_CODE, typeCode);
        bun.putParcelableArrayList(ITEMS, items);
        df.setArguments(bun);
        return df;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host does not implement UseReturn; onDetach sets it
        // back to null.
        mListener = (UseReturn) activity;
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

        // Kept in fields so the click listeners below can read them; a missing type code reads as
        // 0, and any code other than 1 gets the leagues title.
        typeCode = getArguments().getInt(TYPE_CODE, 0);
        items = getArguments().getParcelableArrayList(ITEMS);

        builder.setItems(getTitlesFromArray(items), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index matches the list index because getTitlesFromArray builds
                        // titles in list order.
                        mListener.useName(items.get(which), typeCode);
                    }
                })
                .setTitle("Pick a " + (typeCode == 1 ? "series" : "leagues") + " to hold your new score")
                .setNeutralButton("Create New", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CreateDialogFragment dfrag = CreateDialogFragment.create(typeCode);
                        dfrag.show(getFragmentManager(), "dialog2");
                    }
                })
                .setNegativeButton("Cancel", null);

        return builder.create();
    }

    /**
     * Builds one upper-cased title per item in list order; an empty list gives an empty array.
     */
    private CharSequence[] getTitlesFromArray(ArrayList<BasicItem> items){
        CharSequence[] t = new CharSequence[items.size()];
        for(int i = 0; i < items.size(); i++){
            t[i] = items.get(i).getName().toUpperCase();
        }
        return t;
    }
}
