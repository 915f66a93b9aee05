/*
 * Builds the user guide entries, each with a view id, a title resource id and a description loaded
 * through context.getText, which returns a CharSequence and so keeps any styled text in the
 * resources.
 */
package com.obmeren.obd.model.menu;

import android.content.Context;
import android.text.TextUtils;

import com.obmeren.obd.R;

import java.util.ArrayList;

public class UserGuideMenu extends ArrayList<MenuListItem> {

    public UserGuideMenu(Context context) {
        super();

        add(new MenuListItem(
                R.id.user_guide_menu_intro,
                R.string.user_guide_menu_intro,
                TextUtils.concat(
                        context.getText(R.string.user_guide_menu_intro_description_1),
                        context.getText(R.string.user_guide_menu_intro_description_2)
                )
        ));
        add(new MenuListItem(
                R.id.user_guide_menu_connection_issue,
                R.string.user_guide_menu_connection_issue,
                context.getText(R.string.user_guide_menu_connection_issue_description)
        ));
        add(new MenuListItem(
                R.id.user_guide_menu_clear_codes_issue,
                R.string.user_guide_menu_clear_codes_issue,
                context.getText(R.string.user_guide_menu_clear_codes_issue_description)
        ));
        add(new MenuListItem(
                R.id.user_guide_menu_not_find_error,
                R.string.user_guide_menu_not_find_error,
                context.getText(R.string.user_guide_menu_not_find_error_description)
        ));
    }
}
