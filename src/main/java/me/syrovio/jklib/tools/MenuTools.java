/*
 * Inflates a menu resource into a standalone MenuBuilder with no activity or view attached, so its
 * items can be read directly.
 */
package me.syrovio.jklib.tools;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuInflater;

public class MenuTools {
    public static MenuBuilder menuFromRes(Context context, @MenuRes int menuResId) {
        MenuBuilder menu = new MenuBuilder(context);

        MenuInflater mi = new MenuInflater(context);
        mi.inflate(menuResId, menu);

        return menu;
    }
}
