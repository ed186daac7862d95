/*
 * Removes duplicate IDs from an item list in place and picks the surviving copy by modified date,
 * or by created date when modified is empty.
 */
package me.syrovio.bowlingscorekeeper.layout_helpers;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.jklib.date.DateHolder;

public class ItemTools {
    // Removes items sharing an ID, keeping the most recently modified one
    public static void removeDuplicates(List<? extends BasicItem> items){
        // Runs parallel to items: ids[k] holds the ID recorded for items[k], and both shift
        // together on removal so their indexes stay aligned.
        Integer[] ids = new Integer[items.size()];


        // Walks from the end, so each item is checked against later items already recorded.
        // Example: IDs [3,5,3]; index 2 records 3, index 1 records 5, and index 0 matches index 2,
        // so the older of those two copies is removed.
        for(int i = items.size() - 1; i >= 0 ; i--){
            int idMatch = Arrays.asList(ids).indexOf(items.get(i).getID());
            if(idMatch == -1){
                ids[i] = items.get(i).getID();
            }else{
                Log.w("IMPORT DUPLICATE", "" + items.get(i).getID());
                BasicItem keep = getNewer(items.get(i), items.get(idMatch));
                // Ties keep the later copy, because getNewer returns b unless a is strictly after
                // it.
                if(keep == items.get(i)){
                    collapseArrayEnd(ids, idMatch);
                    items.remove(idMatch);

                    ids[i] = items.get(i).getID();
                }else{
                    collapseArrayEnd(ids, i);
                    items.remove(i);
                }
            }
        }
    }

    private static void collapseArrayEnd(Integer[] arr, int pos){
        // Shifts the entries after pos one place left and puts -1 in the freed last slot.
        System.arraycopy(arr,pos + 1, arr, pos,arr.length - 1 -pos);
        arr[arr.length -1] = -1;
    }

    private static BasicItem getNewer(BasicItem a, BasicItem b){
        DateHolder dateA = new DateHolder(a.getDateModified().equals("") ? a.getDateCreated() : a.getDateModified(), "yyyy-MM-dd HH:mm:ss");
        DateHolder dateB = new DateHolder(b.getDateModified().equals("") ? b.getDateCreated() : b.getDateModified(), "yyyy-MM-dd HH:mm:ss");
        if(dateA.getCalendar().after(dateB.getCalendar()))
            return a;
        else
            return b;
    }
}
