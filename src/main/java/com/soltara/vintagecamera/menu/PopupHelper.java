/*
 * Builds an androidx PopupMenu anchored to a view from a menu resource id and passes item clicks
 * on to a PopupMenuListener. The constructor only stores its arguments; a popup exists only after
 * an initMenuPopup call, and each call creates a new PopupMenu that replaces the one in
 * mPopupMenu.
 */
package com.soltara.vintagecamera.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public class PopupHelper implements PopupMenu.OnMenuItemClickListener {
    private Context mContext;
    private View mView;
    private int mIdMenu;
    private PopupMenu mPopupMenu;
    private PopupMenuListener mPopupMenuListener;

    public PopupHelper(Context context, View view, int idMenu, PopupMenuListener popupMenuListener) {
        mContext = context;
        mView = view;
        mIdMenu = idMenu;
        mPopupMenuListener = popupMenuListener;
    }

    public PopupMenu initMenuPopup() {
        mPopupMenu = new PopupMenu(mContext, mView);
        Menu menu = mPopupMenu.getMenu();
        mPopupMenu.getMenuInflater().inflate(mIdMenu, menu);
        mPopupMenu.setOnMenuItemClickListener(this);
        return mPopupMenu;
    }


    /**
     * Inflates the resource into the caller's menu instead of the popup's own one; the popup is
     * still anchored to mView and reports clicks here.
     */
    public PopupMenu initMenuPopup(Menu menu) {
        mPopupMenu = new PopupMenu(mContext, mView);
        mPopupMenu.getMenuInflater().inflate(mIdMenu, menu);
        mPopupMenu.setOnMenuItemClickListener(this);
        return mPopupMenu;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mPopupMenuListener != null) {
            mPopupMenuListener.itemMenuPopupSelect(item);
        }
        // Returning false reports the click as not handled; with a null listener the click does
        // nothing.
        return false;
    }


    public interface PopupMenuListener {
        void itemMenuPopupSelect(MenuItem item);
    }
}
