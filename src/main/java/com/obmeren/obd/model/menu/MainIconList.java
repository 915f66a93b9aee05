/*
 * Builds the main screen's icon entries in a fixed order, each with a view id, a localized title,
 * a drawable and either a target activity name or a click listener. Titles are read from the
 * activity's resources once, at construction. Only the ECU entry has a listener, which checks
 * activity.isConnected and either asks the user to connect or shows the ECU chooser. The purchase
 * entry is the only one flagged as not needing a connection.
 */
package com.obmeren.obd.model.menu;

import com.obmeren.obd.R;
import com.obmeren.obd.ui.activity.MainActivity;

import java.util.ArrayList;

public class MainIconList extends ArrayList<MainIconModel> {
    public MainIconList(final MainActivity activity) {
        super();

        // Flagged false, so it does not require a connected car.
        add(new MainIconModel(
                R.id.btn_menu_buy_app,
                activity.getResources().getString(R.string.txt_main_menu_buy_app),
                R.drawable.ic_menu_buy_app,
                "PurchaseActivity",
                null,
                false
        ));

        // Uses the constructor without a class name, so getActivityClassName is null here and the
        // listener handles the click.
        add(new MainIconModel(
                R.id.btn_main_menu_ecu,
                activity.getResources().getString(R.string.txt_btn_main_menu_ecu),
                R.drawable.ic_menu_ecu,
                view -> {
                    if (!activity.isConnected()) {
                        // Passes this button's id along with the connect request.
                        activity.showConnectToCarDialog(R.id.btn_main_menu_ecu);
                    } else {
                        activity.showChooseEcuDialog();
                    }
                },
                true
        ));
        // Activity targets are given as simple class names in strings, not as Class objects.
        add(new MainIconModel(
                R.id.btn_menu_vehicle_info,
                activity.getResources().getString(R.string.txt_btn_main_menu_vehicle_information),
                R.drawable.ic_menu_car_info,
                "VehicleInfoActivity",
                null,
                true
        ));
        add(new MainIconModel(
                R.id.btn_menu_dtc,
                activity.getResources().getString(R.string.txt_btn_main_menu_read_dtc),
                R.drawable.ic_menu_trouble_codes,
                "DtcActivity",
                null,
                true
        ));
        add(new MainIconModel(
                R.id.btn_menu_dynamic_data,
                activity.getResources().getString(R.string.txt_btn_main_menu_dynamic_data),
                R.drawable.ic_menu_live_data,
                "LiveDataActivity",
                null,
                true
        ));

        add(new MainIconModel(
                R.id.btn_menu_monitor_tests,
                activity.getResources().getString(R.string.txt_btn_main_menu_monitor_tests),
                R.drawable.ic_menu_monitor_tests,
                "MonitorTestsActivity",
                null,
                true
        ));
        add(new MainIconModel(
                R.id.btn_menu_freeze_frame,
                activity.getResources().getString(R.string.txt_btn_main_menu_freeze_frame),
                R.drawable.ic_menu_freeze_frame,
                "FreezeFrameActivity",
                null,
                true
        ));
        add(new MainIconModel(
                R.id.btn_menu_charts,
                activity.getResources().getString(R.string.txt_btn_main_menu_charts),
                R.drawable.ic_menu_charts,
                "ChartsActivity",
                null,
                true
        ));
    }
}
