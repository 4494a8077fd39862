/*
 * Gives an action-bar item a two-entry submenu, and each entry starts an activity through
 * CommonUtil. With no action view and hasSubMenu returning true, the framework calls
 * onPrepareSubMenu before showing the menu, and the entries are rebuilt there each time.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.FriendPickerActivity;
import me.obnolio.uuchat.ui.SearchResultsActivity;
import me.obnolio.uuchat.util.CommonUtil;

public class PlusActionProvider extends ActionProvider {

    private Context context;

    public PlusActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Clearing first keeps repeated preparations from adding the entries twice.
        subMenu.clear();
        subMenu.add(context.getString(R.string.label_add))
                .setIcon(R.drawable.ic_add_chat)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        CommonUtil.launchActivity(context, FriendPickerActivity.class);
                        // True marks the click as handled.
                        return true;
                    }
                });
        subMenu.add(context.getString(R.string.label_add_friends))
                .setIcon(R.drawable.ic_add_friends)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        CommonUtil.launchActivity(context, SearchResultsActivity.class);
                        // Returns false, unlike the first entry, so the click is not reported as
                        // handled and the menu's normal item handling goes on after the launch.
                        return false;
                    }
                });
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }
}
