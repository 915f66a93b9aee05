/*
 * Screen for choosing a car brand and its enhanced connection profile. It hosts
 * EnhanceProfilesParentFragment and answers its callbacks for categories, items and selections
 * from EnhancedProfilesAndroidViewModel. A selection is turned from a flat list position into a
 * profile and a sub-name, then stored in Settings and in the callback view model. The view model's
 * progress flag drives a blocking dialog, and when profile data arrives the selection kept in the
 * callback view model is applied again. Back leaves with RESULT_OK once the fragment agrees.
 */
package com.obmeren.obd.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alvetor.language.differentchoicelist.activity.OnClickBackListener;
import com.alvetor.language.differentchoicelist.fragments.EnhanceProfilesParentFragment;
import com.alvetor.language.differentchoicelist.model.profileCommands.EnhancedProfile;
import com.alvetor.language.differentchoicelist.model.profileCommands.OnEnhanceProfilesCallBackListener;
import com.alvetor.language.differentchoicelist.util.JsonFileManager;
import com.alvetor.language.differentchoicelist.viewmodel.EnhanceProfilesCallBackViewModel;
import com.alvetor.language.differentchoicelist.viewmodel.EnhancedProfilesAndroidViewModel;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.model.profile.AutoProfile;

import java.util.List;
import java.util.Map;

public class AutoProfileActivity extends AppCompatActivity implements OnEnhanceProfilesCallBackListener {

    public static final int AUTO_PROFILE_REQUEST_CODE = 1;

    private ViewGroup flContainer;

    private EnhanceProfilesCallBackViewModel<AutoProfile> enhanceProfilesCallBackViewModel;
    private EnhancedProfilesAndroidViewModel enhancedProfilesViewModel;
    /**
     * Built from Settings in onCreate; setSelectedItemsPositions changes this same object in
     * place.
     */
    private AutoProfile activeAutoProfile;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_profile);
        activeAutoProfile = new AutoProfile(Settings.getInstance(this).getBrand(), Settings.getInstance(this).getProfile());
        // Both view models are scoped to this activity, so a selection kept in them outlives a
        // configuration change.
        enhanceProfilesCallBackViewModel = ViewModelProviders.of(this).get(EnhanceProfilesCallBackViewModel.class);
        enhancedProfilesViewModel = ViewModelProviders.of(AutoProfileActivity.this).get(EnhancedProfilesAndroidViewModel.class);
        // Applies the current progress state at once, before the observer delivers a value.
        showProgressDialog(enhancedProfilesViewModel.isProgress());
        enhancedProfilesViewModel.setObserverProgress(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable Boolean aBoolean) {
                AutoProfileActivity.this.showProgressDialog(aBoolean);
            }
        });
        enhancedProfilesViewModel.setObserverProfilesByBrandData(this, new Observer<Map<String, List<EnhancedProfile>>>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable Map<String, List<EnhancedProfile>> stringListMap) {
                // The stored selection is applied again only if one was kept and the new data
                // still contains its category.
                if (enhanceProfilesCallBackViewModel.isHasCallBackData()) {
                    String category = enhanceProfilesCallBackViewModel.getSelectedCategory();
                    if (stringListMap.containsKey(category)) {
                        setSelectedItemsPositions(category, enhanceProfilesCallBackViewModel.getSelectedProfilePosition());
                    }
                }
            }
        });
        initView();
        // After recreation the fragment manager restores the fragment under this tag, so adding it
        // again would stack a second copy.
        if (getSupportFragmentManager().findFragmentByTag(EnhanceProfilesParentFragment.TAG) == null) {
            showFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_bar_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // With no fragment the screen closes. A fragment that implements OnClickBackListener
        // decides, and true means close. A fragment of any other kind makes back do nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(EnhanceProfilesParentFragment.TAG);
        if (fragment == null) {
            setResult(RESULT_OK, null);
            finish();
        } else if (fragment instanceof OnClickBackListener) {
            if (((OnClickBackListener) fragment).onBackPressed()) {
                setResult(RESULT_OK, null);
                finish();
            }
        }
    }

    @Override
    public List<String> getCategoryList() {
        return enhancedProfilesViewModel.getAllBrandsAsync();
    }

    @Override
    public List<Pair<String, String>> getItemsByCategoryList(String category) {
        return enhancedProfilesViewModel.getEnhanceProfileNamesByBrandAsync(category);
    }

    @Override
    public void setSelectedItemsPositions(String category, List<Integer> positionsOfSelectedItems) {
        // Ignores a null or empty category and a null or empty position list.
        if (!(category == null || category.isEmpty() || positionsOfSelectedItems == null || positionsOfSelectedItems.size() == 0)) {
            try {
                enhanceProfilesCallBackViewModel.setValue(new Pair<String, List<Integer>>(category, positionsOfSelectedItems));
                // An alias, so every change below also updates activeAutoProfile.
                AutoProfile autoProfile = activeAutoProfile;
                // Falls back to reading the brand's profiles through JsonFileManager when the view
                // model returns null.
                List<EnhancedProfile> mBrandProfiles = enhancedProfilesViewModel.getProfilesAsync(category);
                if (mBrandProfiles == null) {
                    mBrandProfiles = new JsonFileManager(this).getProfiles(category);
                }
                autoProfile.setBrand(category);
                int currentCount = 0;
                int subItemPosition = 0;
                int posBrand = 0;
                // Maps the flat position: each profile takes as many positions as it has names, or
                // one if its array is empty, and profiles with a null array take none. For name
                // counts 2, 0, 3 and position 3, the running total goes 2, 3, 6, so the third
                // profile is chosen with sub-position 3 - 6 + 3 = 0. If the total never passes the
                // position, the first profile and sub-position 0 are used.
                for (EnhancedProfile enhancedProfile : mBrandProfiles){
                    if (enhancedProfile.getEnhancedProfileNames() == null) {
                        continue;
                    }
                    currentCount = currentCount + ((enhancedProfile.getEnhancedProfileNames().length == 0) ? 1 : enhancedProfile.getEnhancedProfileNames().length);
                    if (currentCount > positionsOfSelectedItems.get(0)) {
                        posBrand = mBrandProfiles.indexOf(enhancedProfile);
                        subItemPosition = positionsOfSelectedItems.get(0) - currentCount + enhancedProfile.getEnhancedProfileNames().length;
                        break;
                    }
                }
                if (positionsOfSelectedItems.size() > 0) {
                    autoProfile.setEnhancedProfile(mBrandProfiles.get(posBrand));
                    // The sub-position is negative when the chosen entry is a profile with no
                    // names (for counts 2, 0 and position 2 it is 2 - 3 + 0 = -1), and then the
                    // name is left unchanged.
                    if ((autoProfile.getEnhancedProfile().getEnhancedProfileNames() != null) && (subItemPosition >= 0) && (autoProfile.getEnhancedProfile().getEnhancedProfileNames().length > subItemPosition)) {
                        String profile = autoProfile.getEnhancedProfile().getEnhancedProfileNames()[subItemPosition].getName();
                        autoProfile.getEnhancedProfile().setName(profile);
                    }
                } else {
                    autoProfile.setEnhancedProfile(null);
                }
                Settings.getInstance(this).setBrand(activeAutoProfile.getBrand());
                Settings.getInstance(this).setProfile(activeAutoProfile.getEnhancedProfile().getName());
                enhanceProfilesCallBackViewModel.setLastSelectedProfile(autoProfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean checkItemsLimit(int count) {
        return true;
    }

    private void initView() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.text_choose_brand));
        }
        flContainer = findViewById(R.id.fl_container);
    }

    /**
     * Looks up the container again if needed and returns silently if the layout lacks it. It opens
     * the fragment on the last selected profile when the view model holds one, otherwise on the
     * active one, and stores that choice back so the view model has it from then on.
     */
    private void showFragment() {
        if (flContainer == null) {
            flContainer = findViewById(R.id.fl_container);
        }
        if (flContainer == null) {
            return;
        }
        AutoProfile selectedProfile;
        if (enhanceProfilesCallBackViewModel.isHasSelectedProfile()) {
            selectedProfile = enhanceProfilesCallBackViewModel.getLastSelectedProfile();
        } else {
            selectedProfile = activeAutoProfile;
        }
        enhanceProfilesCallBackViewModel.setLastSelectedProfile(selectedProfile);
        String brandTitle = getString(R.string.text_choose_brand);
        String category = selectedProfile.getBrand();
        String profileTitle = getString(R.string.text_choose_connection_profile);
        String subItem = selectedProfile.getEnhancedProfile().getName();
        EnhanceProfilesParentFragment fragment = EnhanceProfilesParentFragment.getInstance(brandTitle, profileTitle, category, subItem);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(flContainer.getId(), fragment, EnhanceProfilesParentFragment.TAG);
        // Adding to the back stack under the same tag lets findFragmentByTag locate the fragment
        // in onBackPressed.
        transaction.addToBackStack(EnhanceProfilesParentFragment.TAG).commit();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity goes away so its window does not outlive it.
        showProgressDialog(false);
        super.onDestroy();
    }

    /**
     * Showing creates a non-cancelable, indeterminate dialog only when none exists and reuses it
     * on repeated calls. Hiding dismisses it and drops the reference, so the next show builds a
     * new one.
     */
    private void showProgressDialog(boolean isVisible) {
        if (isVisible) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.txt_loading));
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
