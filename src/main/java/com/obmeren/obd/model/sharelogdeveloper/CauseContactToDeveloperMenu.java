/*
 * Builds a fixed menu of four items, each pairing a view id with a string resource, in this order:
 * connection issue, bug report, feature request, other.
 */
package com.obmeren.obd.model.sharelogdeveloper;

import com.obmeren.obd.R;
import com.obmeren.obd.model.menu.MenuListItem;

import java.util.ArrayList;

/**
 * Equipped simple menu with causes of contact to developer.
 */
public class CauseContactToDeveloperMenu extends ArrayList<MenuListItem> {

    /**
     * Package-private, so only classes in this package can create the menu.
     */
    CauseContactToDeveloperMenu() {
        super();

        add(new MenuListItem(R.id.cause_contact_menu_connection_issue, R.string.cause_contact_menu_connection_issue));
        add(new MenuListItem(R.id.cause_contact_menu_report_bug, R.string.cause_contact_menu_report_bug));
        add(new MenuListItem(R.id.cause_contact_menu_request_new_functional, R.string.cause_contact_menu_request_new_functional));
        add(new MenuListItem(R.id.cause_contact_menu_other, R.string.cause_contact_menu_other));

    }

}
