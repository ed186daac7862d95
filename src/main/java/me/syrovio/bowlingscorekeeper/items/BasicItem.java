/*
 * Base for parcelable items, with ID, name, notes and date accessors, plus a list position that
 * stays -1 until setItemPos is called.
 */
package me.syrovio.bowlingscorekeeper.items;

import android.os.Parcelable;

public abstract class BasicItem implements Parcelable{
    private int item_pos = -1;

    public int getItemPos(){
        return item_pos;
    }

    public void setItemPos(int pos){
        item_pos = pos;
    }

    public abstract int getID();
    public abstract String getName();
    public abstract String getNotes();
    public abstract String getDateModified();
    public abstract String getDateCreated();

    public abstract void setNotes(String notes);
}
