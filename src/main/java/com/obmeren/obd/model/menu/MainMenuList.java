/*
 * Builds the overflow menu items in display order from view ids and string resource ids.
 */
package com.obmeren.obd.model.menu;

import com.obmeren.obd.App;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;

import java.util.ArrayList;

public class MainMenuList extends ArrayList<MenuListItem> {
    public MainMenuList() {
        super();

        add(new MenuListItem(R.id.main_menu_app_settings, R.string.txt_btn_main_menu_settings));
        add(new MenuListItem(R.id.main_menu_our_apps, R.string.main_menu_our_apps));
        add(new MenuListItem(R.id.main_menu_rate_app, R.string.main_menu_rate_app));
        add(new MenuListItem(R.id.main_menu_user_guide, R.string.main_menu_user_guide));
        // The offer item is added only when the app-wide Settings report isRusFree as false, and
        // it then sits between the guide item and the about item.
        if (!Settings.getInstance(App.getInstance()).isRusFree()) {
            add(new MenuListItem(R.id.main_menu_rus_bepaid_oferta, R.string.rus_pay_public_offer_title));
        }
        add(new MenuListItem(R.id.main_menu_about_app, R.string.main_menu_about_app));
        add(new MenuListItem(R.id.main_menu_exit, R.string.main_menu_exit));
    }
}
