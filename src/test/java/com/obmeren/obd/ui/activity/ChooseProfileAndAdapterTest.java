/*
 * Drives the vehicle-profile picker and the Bluetooth device screen under Robolectric, and checks
 * that each choice ends up in Settings or in the address that SettingsActivity stores. Lists fill
 * from background loads, so the tests poll with AppHost.idleUntil through waitForList until the
 * RecyclerView's adapter holds exactly the expected titles in order. Before a row is clicked or
 * read, row forces a measure and layout at a fixed 720 by 1280 size so that view holders exist.
 * Two tests skip the screens: one drives SearchCommandsRecycleViewAdapter on a bare Activity, and
 * the other calls EnhancedProfileLoader directly with MutableLiveData targets. pairAdapter
 * prepares the shadowed default BluetoothAdapter with one bonded device.
 */
package com.obmeren.obd.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.language.differentchoicelist.adapter.CommandsRecyclerViewAdapter;
import com.alvetor.language.differentchoicelist.adapter.SearchCommandsRecycleViewAdapter;
import com.alvetor.language.differentchoicelist.loader.EnhancedProfileLoader;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;
import com.obmeren.obd.AppHost;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 13 and 14: the vehicle brand and profile (from the settings, searched) and the Bluetooth adapter. */
@RunWith(RobolectricTestRunner.class)
public class ChooseProfileAndAdapterTest {

    @Test
    public void brandThenProfileIsSavedAndShownInSettings() {
        // The settings screen is built first so that its preference listener can start the profile
        // screen, and so that the profile screen's result can later be delivered back to it.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        android.preference.Preference pref = settings.get().getPreferenceScreen()
                .findPreference(SettingsActivity.PREF_CONNECTION_PROFILE_KEY);
        // The listener is invoked directly instead of clicking a view. The intent it starts is
        // then reused to build AutoProfileActivity, so that screen receives the same extras the
        // settings screen sent.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        Intent started = shadowOf(settings.get()).getNextStartedActivity();
        AutoProfileActivity activity = Robolectric.buildActivity(AutoProfileActivity.class, started).setup().get();

        // The brand list must first equal all five brands in this order. Position 0 is Audi, and
        // clicking it loads Audi's profile names into the same list.
        row(waitForList(activity, "Audi", "BMW", "Ford", "Toyota", "Volkswagen"), 0).performClick();
        // A profile with two names gives two rows; the second name is chosen.
        row(waitForList(activity, "Generic OBD-II", "VAG CAN 2004-2009", "VAG CAN 2010+"), 2)
                .findViewById(android.R.id.text1).performClick();
        // The OK menu item finishes the screen, but not at once, so the test waits up to 5000 ms
        // for isFinishing before it reads the result code.
        shadowOf(activity).clickMenuItem(R.id.menu_item_ok);
        AppHost.idleUntil(activity::isFinishing, 5000);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Audi", Settings.getInstance(activity).getBrand());
        assertEquals("VAG CAN 2010+", Settings.getInstance(activity).getProfile());
        // Handing RESULT_OK back with the original request intent lets the settings screen refresh
        // the summary, which joins brand and profile with " : ".
        shadowOf(settings.get()).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("Audi : VAG CAN 2010+", pref.getSummary().toString());
    }

    @Test
    public void searchNarrowsTheBrandsAndOpensTheFoundBrand() {
        // The screen is built with no intent here, so it opens on the brand list.
        AutoProfileActivity activity = Robolectric.buildActivity(AutoProfileActivity.class).setup().get();
        waitForList(activity, "Audi", "BMW", "Ford", "Toyota", "Volkswagen");
        // Clicking the search item as a view expands it. The SearchView has no id lookup here, so
        // it is found by walking the decor view tree.
        activity.findViewById(R.id.menu_item_search).performClick();
        // The query "w" keeps BMW (capital W) and Volkswagen and drops Audi, Ford and Toyota, so
        // the filter must ignore case. That leaves two rows, with Volkswagen at position 1.
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("w", false);

        // Clicking a filtered row must open that brand's profiles; the expected names are the same
        // three that Audi showed.
        row(waitForList(activity, "BMW", "Volkswagen"), 1).performClick();
        waitForList(activity, "Generic OBD-II", "VAG CAN 2004-2009", "VAG CAN 2010+");
    }

    @Test
    public void searchListChecksTheChosenItemAndSearchesTheNewItems() {
        // A plain Activity supplies the context for the RecyclerView; no screen of the app is
        // involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchCommandsRecycleViewAdapter adapter = new SearchCommandsRecycleViewAdapter(
                com.alvetor.language.differentchoicelist.R.layout.item_category,
                models("Audi", "BMW", "Ford", "Volkswagen"), null, null);
        // With single choice, setting a new position unchecks the old one. The assertions below
        // read this through the row's CheckedTextView.
        adapter.setChooseType(CommandsRecyclerViewAdapter.ChoiceType.SINGLE_CHOICE);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);

        adapter.setSinglePosition(0);
        assertTrue(checked(list, 0));
        adapter.setSinglePosition(1);
        assertFalse(checked(list, 0));

        // BMW stays checked when "w" leaves BMW and Volkswagen.
        adapter.getFilter().filter("w");
        // Filtering publishes its results later, so the item count is polled. After the filter,
        // BMW moves from position 1 to 0, and the check must follow the item rather than its old
        // position.
        AppHost.idleUntil(() -> adapter.getItemCount() == 2, 5000);
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));

        // After the items are replaced, "o" must search the new list, which leaves Ford and
        // Toyota. Had the filter searched the old four items, "o" would have left Ford and
        // Volkswagen instead.
        adapter.updateItems(models("Ford", "Toyota"));
        adapter.getFilter().filter("o");
        AppHost.idleUntil(() -> titles(list).equals(Arrays.asList("Ford", "Toyota")), 5000);
    }

    @Test
    public void brandsLoadAgainAndAShownProfileMapIsNotChangedByTheLoader() {
        // The loader receives a fresh MutableLiveData of its own; the brand and name targets are
        // passed with each call.
        EnhancedProfileLoader loader = new EnhancedProfileLoader(RuntimeEnvironment.getApplication(), new MutableLiveData<>());
        MutableLiveData<List<String>> first = new MutableLiveData<>();
        MutableLiveData<List<String>> second = new MutableLiveData<>();
        loader.loadBrand(first);
        AppHost.idleUntil(() -> first.getValue() != null, 5000);
        // Asked until the first load's thread has ended.
        AppHost.idleUntil(() -> {
            // Each poll asks again, because a request made while the first load is still running
            // may not fill second.
            loader.loadBrand(second);
            return second.getValue() != null;
        }, 5000);

        MutableLiveData<Map<String, List<Pair<String, String>>>> names = new MutableLiveData<>();
        loader.loadEnhanceProfileNamesByBrand(names, "Audi");
        AppHost.idleUntil(() -> names.getValue() != null, 5000);
        // The map posted for Audi is kept. After the BMW load posts a map containing BMW, the kept
        // map must still hold only the Audi key, so the loader must not add the new brand to the
        // map already shown.
        Map<String, List<Pair<String, String>>> shown = names.getValue();
        loader.loadEnhanceProfileNamesByBrand(names, "BMW");
        AppHost.idleUntil(() -> names.getValue().containsKey("BMW"), 5000);
        assertEquals(Collections.singleton("Audi"), shown.keySet());
    }

    @Test
    public void bluetoothScreenListsThePairedDeviceAndSavesTheChosenAddress() {
        Application app = RuntimeEnvironment.getApplication();
        // Location and both Bluetooth permissions are granted and location is turned on, so the
        // screen does not show the location prompt checked in the next test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The device is paired before the activity is built, so the bonded list already exists
        // when the screen reads it.
        BluetoothDevice device = pairAdapter();

        BluetoothConnectionActivity activity = Robolectric.buildActivity(BluetoothConnectionActivity.class).setup().get();
        // The paired device is expected at adapter position 2 of rv_devices, with "OBDII" as its
        // title.
        View row = row(activity.findViewById(R.id.rv_devices), 2);
        assertEquals("OBDII", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The click goes to text1 inside the row, not to the row itself. Afterwards the saved
        // address must equal the device's address.
        row.findViewById(android.R.id.text1).performClick();

        assertEquals(device.getAddress(), SettingsActivity.getBluetoothDeviceAddress(app));
    }

    @Test
    public void bluetoothScreenAsksForLocationWhenItIsMissing() {
        // No permissions are granted and location is not enabled here. The screen must show its
        // container prompt, and clicking it must request ACCESS_FINE_LOCATION alone.
        pairAdapter();
        BluetoothConnectionActivity activity = Robolectric.buildActivity(BluetoothConnectionActivity.class).setup().get();
        View prompt = activity.findViewById(R.id.container);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Enables the shadowed default adapter, names one remote device "OBDII" and makes it the only
     * bonded device. The device is returned so a test can compare its address.
     */
    private static BluetoothDevice pairAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:1D:A5:68:98:8A");
        shadowOf(device).setName("OBDII");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    private static RecyclerView waitForList(Activity activity, String... titles) {
        List<String> expected = Arrays.asList(titles);
        // The list is looked up again on each poll because it may be absent while the screen is
        // still loading. The comparison needs the exact titles in the given order.
        AppHost.idleUntil(() -> expected.equals(titles(activity.findViewById(R.id.rv_commands))), 5000);
        return activity.findViewById(R.id.rv_commands);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // A null list or adapter gives an empty list, so early polls compare unequal instead of
        // throwing.
        if (list != null && list.getAdapter() != null) {
            // Titles are read from the adapter's model list rather than from bound views, so items
            // that are not laid out still count.
            for (ItemCommandModel model : ((CommandsRecyclerViewAdapter) list.getAdapter()).getItemCommandModelList()) {
                titles.add(model.getTitle());
            }
        }
        return titles;
    }

    private static List<ItemCommandModel> models(String... titles) {
        List<ItemCommandModel> models = new ArrayList<>();
        for (String title : titles) {
            // Each model gets an empty second argument; only the title matters to these tests.
            models.add(new ItemCommandModel(title, ""));
        }
        return models;
    }

    private static boolean checked(RecyclerView list, int position) {
        // This relies on text1 in the row being a CheckedTextView, as the library's item_category
        // layout provides.
        return ((CheckedTextView) row(list, position).findViewById(android.R.id.text1)).isChecked();
    }

    private static View row(RecyclerView list, int position) {
        // Views are not laid out on their own here. Without this measure and layout,
        // findViewHolderForAdapterPosition returns null, and only positions that fit in 1280
        // pixels get holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Searches depth first and returns the first view of the type, checking the view itself before
     * its children; it returns null if nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
