/*
 * Drives a drill-down chooser shown in child fragments: a brand list, then a single-choice profile
 * list for the chosen brand, with a filtered list pushed over either one while the action-bar
 * search is used. Each child gets its list creator from this fragment by tag through
 * getListCreator, and a shared ShareCommandsManager holds the brand, profile and filter creators
 * along with the current selection. Each child tag doubles as its back-stack entry name, so back
 * handling, title and menu updates and the search listener all decide what is shown by reading
 * entry names from the child back stack. Activity-scoped ViewModel data adds the brand list once
 * it arrives and refreshes the profile list when it changes, and the chosen brand and profile are
 * written back into the fragment arguments.
 */
package com.alvetor.language.differentchoicelist.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.alvetor.language.differentchoicelist.R;
import com.alvetor.language.differentchoicelist.activity.OnClickBackListener;
import com.alvetor.language.differentchoicelist.adapter.CommandsRecyclerViewAdapter;
import com.alvetor.language.differentchoicelist.model.ShareCommandsManager;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.BaseListCreator;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.OnItemCallBackListener;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.OnUpdateItemsListener;
import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;
import com.alvetor.language.differentchoicelist.model.profileCommands.OnEnhanceProfilesCallBackListener;
import com.alvetor.language.differentchoicelist.model.profileCommands.listcreator.FilterCommandListCreator;
import com.alvetor.language.differentchoicelist.viewmodel.EnhancedProfilesAndroidViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EnhanceProfilesParentFragment extends Fragment implements OnClickBackListener,
        OnUpdateItemsListener, OnItemCallBackListener, CommandsChildFragment.OnListCreatorListener {

    public static final String TAG = "EnhanceProfilesParentFragment";
    /**
     * Argument keys. EXTRA_BRAND and EXTRA_PROFILE hold the preselected brand and profile keys and
     * are overwritten by changeProfile. The two title keys give the action-bar titles for the
     * brand and profile lists.
     */
    public static final String EXTRA_BRAND = "EXTRA_BRAND";
    public static final String EXTRA_PROFILE = "EXTRA_PROFILE";
    public static final String EXTRA_BRAND_TITLE = "EXTRA_BRAND_TITLE";
    public static final String EXTRA_PROFILE_TITLE = "EXTRA_PROFILE_TITLE";

    /**
     * Suffixes appended to a shared prefix by the tag getters at the end of the class; the result
     * names both a child fragment and its back-stack entry.
     */
    public static final String TAG_CHILD_BRAND = "_CHILD_BRAND";
    public static final String TAG_CHILD_PROFILES = "_CHILD_PROFILES";
    public static final String TAG_CHILD_FILTER_COMMANDS = "_CHILD_FILTER_COMMANDS";

    /**
     * Obtained from the activity, so the data observed here is shared at activity scope rather
     * than owned by this fragment.
     */
    private EnhancedProfilesAndroidViewModel enhancedProfilesViewModel;
    /**
     * Both items are looked up in onCreateOptionsMenu and stay null until the menu is built. The
     * OK item is shown for every visible list except the brand list.
     */
    private MenuItem menuItemSearch;
    private MenuItem menuItemOk;
    /**
     * parentTitle is the activity title read in onActivityCreated. currentTitle is the last title
     * chosen by updateActionBarTitle and is reapplied when the activity is created again.
     */
    private String parentTitle;
    private String currentTitle;
    private SearchQuery searchQueryListener;
    /**
     * Tells the final back press whether the last profile choice came through the filter list,
     * which decides whether selections are pushed from the filter creator or the profile creator.
     */
    boolean pushFromFilter = false;
    /**
     * Last non-empty search query, put back into the SearchView whenever the filter list is on
     * top. A back press or the close button clears it.
     */
    private String searchText = "";
    /**
     * Holds the brand, profile and filter list creators and the current selection. Because the
     * instance is retained, it outlives activity re-creation together with this fragment.
     */
    private final ShareCommandsManager shareManager = new ShareCommandsManager();

    public EnhanceProfilesParentFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with the two list titles and the preselected brand and profile keys in
     * its arguments. The keys are applied by initCurrentProfileFromArgs once the brand list is
     * added.
     */
    public static EnhanceProfilesParentFragment
    getInstance(String brandTitle, String profileTitle, String brand, String profile) {
        EnhanceProfilesParentFragment fragment = new EnhanceProfilesParentFragment();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BRAND_TITLE, brandTitle);
        bundle.putString(EXTRA_PROFILE_TITLE, profileTitle);
        bundle.putString(EXTRA_BRAND, brand);
        bundle.putString(EXTRA_PROFILE, profile);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the menu callbacks below would not run. The search listener is
        // registered as a lifecycle observer so that its start and stop handlers follow this
        // fragment.
        setHasOptionsMenu(true);
        searchQueryListener = new SearchQuery(searchText);
        getLifecycle().addObserver(searchQueryListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager places the returned view into the
        // container.
        return inflater.inflate(R.layout.fragment_enhance_profiles_parent, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            if (activity.getSupportActionBar() != null) {
                // The current activity title is kept as parentTitle. It is the fallback title
                // whenever no child tag maps to a more specific one, and the title until a child
                // sets one.
                parentTitle = activity.getSupportActionBar().getTitle().toString();
                // When the activity is created again, currentTitle still holds the last child's
                // title and takes precedence over the activity title.
                activity.getSupportActionBar().setTitle(currentTitle != null ? currentTitle : parentTitle);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Only an activity implementing this callback receives the results of the shared
            // manager.
            if (getActivity() instanceof OnEnhanceProfilesCallBackListener) {
                shareManager.setOnCommandCallBackListener((OnEnhanceProfilesCallBackListener) activity);
            }
        }
        // After the first pass the instance is retained, so the observer setup and the initial
        // brand list below run once per retained instance.
        if (getRetainInstance()) {
            return;
        }


        addObserver();
        setRetainInstance(true);

        // The brand list is added at once when brand titles are already available. Otherwise the
        // brand-data observer adds it when they arrive.
        currentTitle = parentTitle;
        List<String> brandList = shareManager.pullBrandTitleList();
        if (brandList != null) {
            addBrandFragment();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // Whenever a tagged child other than the filter list attaches, the search item is
        // collapsed. Through the collapse listener this also clears the listener's query. The
        // filter child is exempt because it is pushed while the user is typing.
        if (childFragment.getTag() != null
                && !childFragment.getTag().equals(getFilterCommandsChildFragmentTag())) {
            if (menuItemSearch != null && menuItemSearch.collapseActionView()) {
                menuItemSearch.collapseActionView();
            }
        }
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The items are looked up by id in the menu passed in; this method inflates no menu of its
        // own.
        menuItemSearch = menu.findItem(R.id.menu_item_search);
        menuItemOk = menu.findItem(R.id.menu_item_ok);

        if (menuItemSearch.getItemId() == R.id.menu_item_search) {
            final SearchView searchView = (SearchView) menuItemSearch.getActionView();
            searchView.setOnQueryTextListener(searchQueryListener);
            // Replaces the SearchView's own close handling. Clearing the field also forgets the
            // listener's query and searchText, and collapses the search item.
            ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchQueryListener != null) {
                        searchQueryListener.resetQuery();
                    }
                    menuItemSearch.collapseActionView();
                    searchText = "";
                }
            });
            // Expansion is always allowed. Any collapse, whether from the close button, hideFilter
            // or onAttachFragment, clears the listener's query.
            menuItemSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (searchQueryListener != null) {
                        searchQueryListener.resetQuery();
                    }
                    return true;
                }
            });

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The top back-stack entry name tells which list is visible, or is null before any child
        // was added.
        String fragmentTag = getLastFragmentTagChildStack();

        // With the brand list on top, the OK item is left as it is. In every other case, including
        // an empty stack, updateActionBarItems recomputes it.
        if (fragmentTag == null || !fragmentTag.equals(getBrandChildFragmentTag())) {
            updateActionBarItems(fragmentTag);
        }

        // With the filter list on top, the search item is reopened with the last query. The
        // listener's query is set first, so the change callback triggered by setQuery compares
        // against the same text.
        if (fragmentTag != null && fragmentTag.equals(getFilterCommandsChildFragmentTag())) {
            if (searchQueryListener != null){
                searchQueryListener.setQueryText(searchText);
            }
            menuItemSearch.expandActionView();
            SearchView searchView = (SearchView) (menuItemSearch.getActionView());
            searchView.setQuery(searchText, false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // OK first runs this fragment's back handling to store the current choice. It then
        // immediately pops every child entry, starting with the first one, and finally passes the
        // back press to the activity.
        if (item.getItemId() == R.id.menu_item_ok) {
            onBackPressed();
            String name = getChildFragmentManager().getBackStackEntryAt(0).getName();
            getChildFragmentManager().popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // Any back press drops the remembered search text.
        searchText = "";

        // With two or more entries, the top entry is inspected together with the one beneath it.
        // popBackStack is asynchronous, so indexes read after it still refer to the stack as it
        // was.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {

            int stackSize = getChildFragmentManager().getBackStackEntryCount();

            // get removed fragment tag
            int position = stackSize - 1;
            String currentTag = getChildFragmentManager().getBackStackEntryAt(position).getName();

            //get replacement fragment tag
            position = stackSize - 2;

            final String replaceTag = getChildFragmentManager().getBackStackEntryAt(position).getName();
            // Leaving the profile list: the title switches to the list beneath, and the profile
            // selection is copied into the arguments before the entry is popped.
            if (currentTag.equals(getProfilesChildFragmentTag())) {
                updateActionBarTitle(replaceTag);
                changeProfile(shareManager.getProfileCreator());
                pushFromFilter = false;
                getChildFragmentManager().popBackStack();
            }
            if (currentTag.equals(getFilterCommandsChildFragmentTag())) {
                // Leaving the filter list with a selection made over the profile list pops both
                // the filter and profile entries and takes the choice from the filter creator.
                // Example: with the stack brand, profiles, filter (size 3), both top entries are
                // popped and the title comes from index 0, the brand entry.
                if (shareManager.isFilterHasSelectedItem()) {
                    if (replaceTag.equals(getProfilesChildFragmentTag())) {
                        shareManager.setBrandDescription(shareManager.getFilterCommandCreator());
                        pushFromFilter = true;
                        getChildFragmentManager().popBackStack(getProfilesChildFragmentTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        changeProfile(shareManager.getFilterCommandCreator());
                        shareManager.pushFromFilterSelectedItems(false);
                        position = stackSize - 3;
                        updateActionBarTitle(getChildFragmentManager().getBackStackEntryAt(position).getName());
                    }
                } else {
                    // Without a filter selection, the pop targets the profile entry and everything
                    // above it, and the profile creator's choice is kept.
                    getChildFragmentManager().popBackStack(getProfilesChildFragmentTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    changeProfile(shareManager.getProfileCreator());
                    pushFromFilter = false;
                }
            }
            // The result is false after handling a stack of two or more entries, and true when at
            // most one entry remains.
            return false;
        } else {
            // At the last list, the pending selection is reported with a false argument from
            // whichever creator produced it, filter or profile. The title goes back to parentTitle
            // because a null tag maps to it.
            if (pushFromFilter) {
                shareManager.pushFromFilterSelectedItems(false);
                updateActionBarTitle(null);
            } else {
                shareManager.pushFromProfileSelectedItems(false);
                updateActionBarTitle(null);
            }
            return true;
        }
    }

    @Override
    public boolean changeRulSelectionItem(boolean selectionState, int clickedItemPosition) {
        return false;
    }

    @Override
    public BaseListCreator getListCreator(String fragmentTag) {
        BaseListCreator listCreator = null;
        if (fragmentTag.equals(getBrandChildFragmentTag())) {
            listCreator = shareManager.getBrandCreator();
        }
        if (fragmentTag.equals(getProfilesChildFragmentTag())) {
            listCreator = shareManager.getProfileCreator();
        }
        if (fragmentTag.equals(getFilterCommandsChildFragmentTag())) {
            listCreator = shareManager.getFilterCommandCreator();
        }
        return listCreator;
    }

    @Override
    public void itemClickListener(int clickedItemPosition) {
        shareManager.setBrandCommandType(clickedItemPosition);
        addProfilesFragment();
    }

    @Override
    public void onUpdateItems() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(getProfilesChildFragmentTag());
        if (fragment != null) {
            initProfilesData();
            if (fragment instanceof OnUpdateItemsListener) {
                ((OnUpdateItemsListener) fragment).onUpdateItems();
            }
        }
    }

    private void addObserver() {
        // Without an activity no observers are set, and the brand list then appears only if brand
        // titles were already available in onActivityCreated.
        if (getActivity() == null) {
            return;
        }

        enhancedProfilesViewModel = ViewModelProviders.of(getActivity()).get(EnhancedProfilesAndroidViewModel.class);

        enhancedProfilesViewModel.setObserverAllProfilesByBrandData(this,
                new Observer<Map<String, List<Pair<String, String>>>>() {
                    @Override
                    public void onChanged(Map<String, List<Pair<String, String>>> stringListMap) {
                        onUpdateItems();
                    }
                });

        // Each arrival of brand data calls addBrandFragment, which ignores repeats once the brand
        // child exists.
        enhancedProfilesViewModel.setObserverBrandData(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                addBrandFragment();
            }
        });
    }

    private void initCurrentProfileFromArgs() {
        // set pre-selected item from category list
        if (getArguments() != null) {
            String brand = getArguments().getString(EXTRA_BRAND);
            String profile = getArguments().getString(EXTRA_PROFILE);
            // The selection is applied only when both keys are present and non-empty. An exception
            // from the manager is printed and otherwise ignored, which leaves no preselection.
            try {
                if (brand != null && !brand.isEmpty() && profile != null && !profile.isEmpty()) {
                    shareManager.setInitSelectionProfile(brand, profile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A creator with a non-empty command title carries a choice. That choice becomes the brand
     * description, and its brand and profile keys go into the arguments so a later
     * initCurrentProfileFromArgs restores it. Without a title, the earlier choice is restored from
     * the arguments instead.
     */
    private void changeProfile(BaseListCreator listCreator) {
        String profileKey = listCreator.getCommandTitle();
        if (profileKey != null && !profileKey.isEmpty()) {
            shareManager.setBrandDescription(listCreator);

            if (getArguments() != null) {
                getArguments().putString(EXTRA_BRAND, shareManager.getBrand());
                getArguments().putString(EXTRA_PROFILE, profileKey);
            }
        } else {
            initCurrentProfileFromArgs();
        }
    }

    private void addBrandFragment() {
        // Guards against adding the brand list twice, since both onActivityCreated and the
        // brand-data observer call this.
        if (getChildFragmentManager().findFragmentByTag(getBrandChildFragmentTag()) != null) {
            return;
        }

        List<String> categoryList = shareManager.pullBrandTitleList();
        List<ItemCommandModel> itemCommandModelList = shareManager.initCategoryItemModelList(categoryList);
        addBrandFragment(itemCommandModelList);
        // The preselection from the arguments is applied after the brand items are set.
        initCurrentProfileFromArgs();
    }

    private void addBrandFragment(List<ItemCommandModel> itemCommandsList) {
        addChildFragment(getBrandChildFragmentTag(), CommandsRecyclerViewAdapter.ChoiceType.DEFAULT, shareManager.getBrandCreator());
        // This fragment is the brand list's click callback, which routes brand clicks to
        // itemClickListener.
        shareManager.setBrandItems(itemCommandsList, null, this);
    }

    private void addProfilesFragment() {
        // The profile list is single-choice and is filled right after its transaction is queued.
        addChildFragment(getProfilesChildFragmentTag(), CommandsRecyclerViewAdapter.ChoiceType.SINGLE_CHOICE, shareManager.getProfileCreator());
        initProfilesData();
    }

    private void addFilterCommandFragment(@Nullable CommandsRecyclerViewAdapter.ChoiceType choiceType) {
        // Runs before the filter child is committed, so updateActionBarItems does not find the
        // filter fragment yet. It therefore uses the top entry, the list being filtered, to decide
        // the OK item.
        updateActionBarItems(getFilterCommandsChildFragmentTag());
        addChildFragment(getFilterCommandsChildFragmentTag(), choiceType, shareManager.getFilterCommandCreator());
    }

    private void addChildFragment(@NonNull final String fragmentTag, @NonNull CommandsRecyclerViewAdapter.ChoiceType choiceType,
                                  @NonNull BaseListCreator listCreator) {
        // The title and the creator's choice type are set while the transaction is still pending.
        updateActionBarTitle(fragmentTag);
        listCreator.setChoiceType(choiceType);
        CommandsChildFragment commandsChildFragment = CommandsChildFragment.getInstance();
        // The same tag serves as fragment tag and back-stack name. Lookups by tag and by entry
        // name both depend on this. The commit is asynchronous.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.child_fragment_container, commandsChildFragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .commit();
    }

    private void initProfilesData() {
        List<Pair<String, String>> profileList = shareManager.pullProfileList();
        List<ItemCommandModel> itemCommandModelList = shareManager.initProfileItemModelList(profileList);
        shareManager.setProfileItems(itemCommandModelList, null);
    }

    /**
     * Example: for the profiles tag with EXTRA_PROFILE_TITLE absent, getString falls back to
     * parentTitle. For the filter tag the title stays currentTitle, that of the list being
     * filtered. Any other, null or empty tag gives parentTitle.
     */
    private void updateActionBarTitle(String childFragmentTag) {
        String profilesTitle = "";
        String brandsTitle = "";

        if (getArguments() != null) {
            brandsTitle = getArguments().getString(EXTRA_BRAND_TITLE, parentTitle);
            profilesTitle = getArguments().getString(EXTRA_PROFILE_TITLE, parentTitle);
        }

        String newTitle = parentTitle;

        // Each check replaces the title only on a match, so an unknown tag keeps parentTitle.
        if (childFragmentTag != null && !childFragmentTag.isEmpty()) {
            newTitle = childFragmentTag.equals(getBrandChildFragmentTag())
                    ? brandsTitle
                    : parentTitle;

            newTitle = childFragmentTag.equals(getProfilesChildFragmentTag())
                    ? profilesTitle
                    : newTitle;

            newTitle = childFragmentTag.equals(getFilterCommandsChildFragmentTag())
                    ? currentTitle
                    : newTitle;
        }

        // currentTitle is stored even without an activity, so onActivityCreated can apply it
        // later.
        currentTitle = newTitle;


        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(newTitle);
        }
        updateActionBarItems(childFragmentTag);
    }

    /**
     * Decides the OK item from the list actually shown, looking one entry lower when the filter is
     * on top. Example: a stack of brand, filter with the filter fragment present gives position 0,
     * the brand entry, so OK is hidden. A stack of brand, profiles, filter gives profiles, so OK
     * is shown.
     */
    private void updateActionBarItems(String childFragmentTag) {
        int changFragmentPosition = getChildFragmentManager().getBackStackEntryCount() - 1;

        if (changFragmentPosition < 0) {
            return;
        }

        // A null tag stands for the top entry.
        if (childFragmentTag == null) {
            childFragmentTag = getChildFragmentManager().getBackStackEntryAt(changFragmentPosition).getName();
        }

        if (childFragmentTag.equals(getFilterCommandsChildFragmentTag())) {
            // Stepping down only when the filter fragment is found covers the call made while the
            // filter transaction is still pending, when the top entry is still the filtered list.
            changFragmentPosition = getChildFragmentManager().findFragmentByTag(getFilterCommandsChildFragmentTag()) != null
                    ? changFragmentPosition - 1
                    : changFragmentPosition;
            if (changFragmentPosition < 0) {
                return;
            }
            childFragmentTag = getChildFragmentManager().getBackStackEntryAt(changFragmentPosition).getName();
        }

        if (menuItemOk != null) {
            boolean isVisible = !childFragmentTag.equals(getBrandChildFragmentTag());
            // Nothing changes when the visibility already matches.
            if (menuItemOk.isVisible() == isVisible) {
                return;
            }
            menuItemOk.setVisible(isVisible);
        }
    }

    @Nullable
    private String getLastFragmentTagChildStack() {
        // Null is returned when the child stack is empty.
        int position = getChildFragmentManager().getBackStackEntryCount() - 1;

        if (position < 0) {
            return null;
        }
        return getChildFragmentManager().getBackStackEntryAt(position).getName();
    }

    /**
     * Each tag is the fixed prefix plus one suffix, so the brand tag ends in _CHILD_BRAND.
     */
    private String getBrandChildFragmentTag() {
        return "CommandsChildFragment_TAG".concat(TAG_CHILD_BRAND);
    }


    private String getProfilesChildFragmentTag() {
        return "CommandsChildFragment_TAG".concat(TAG_CHILD_PROFILES);
    }

    private String getFilterCommandsChildFragmentTag() {
        return "CommandsChildFragment_TAG".concat(TAG_CHILD_FILTER_COMMANDS);
    }

    /**
     * Handles typing in the action-bar search. It keeps the query, picks the list under search,
     * copies that list into the filter creator, and pushes or refreshes the filter child. While
     * the fragment is stopped it ignores changes.
     */
    private class SearchQuery implements SearchView.OnQueryTextListener, LifecycleObserver {

        /**
         * Tag of the list being searched: the top entry, or the entry beneath when the filter list
         * is on top.
         */
        private String fragmentTag = null;
        /**
         * Click wrapper used only when the brand list is searched. It is kept across changes and
         * dropped for profile searches.
         */
        private OnItemCallBackListener onItemClickListenerWrapper = null;
        private boolean isActive = true;
        /**
         * isFiltered tracks whether the filter child is on the stack; queryText is the last
         * accepted query.
         */
        public boolean isFiltered = false;
        public String queryText;

        public SearchQuery(String infoQueryText) {
            queryText = infoQueryText;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // While stopped, every change is swallowed.
            if (!isActive) {
                return true;
            }

            boolean isListForFilter = true;

            // An empty text that differs from the stored query while no filter is shown is
            // replaced by the stored query. So is an empty text while the filter has a selection.
            // Any other text becomes the new query. Example: queryText "ab", isFiltered false and
            // newText "" search for "ab" again.
            if (newText.isEmpty() && !newText.equals(queryText) && !isFiltered) {
                newText = queryText;
            } else if (newText.isEmpty() && shareManager.isFilterHasSelectedItem()) {
                newText = queryText;
            } else {
                queryText = newText;
            }

            // An empty query closes the filter. If a filtered choice exists, the back handling
            // stores it first.
            if (newText.isEmpty()) {
                if (isFiltered && shareManager.isFilterHasSelectedItem()) {
                    onBackPressed();
                }
                hideFilter();
                return true;
            }
            queryText = newText;

            // Before the brand child is on the stack there is no list to search yet.
            if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                return true;
            }
            // True means the top entry is a plain list, so the filter creator must be refilled
            // from it. False means the filter is already on top and its items are reused.
            isListForFilter = initChildFragment();
            List<ItemCommandModel> list = getListForSearch(fragmentTag);
            // Brand searches reuse or create the wrapper around the filter creator's listener;
            // profile searches use none.
            onItemClickListenerWrapper = (onItemClickListenerWrapper == null
                    && fragmentTag.equals(getBrandChildFragmentTag()))
                    ? getItemClickListenerWrapper(shareManager.getFilterCommandCreator())
                    : fragmentTag.equals(getBrandChildFragmentTag())
                    ? onItemClickListenerWrapper
                    : null;

            BaseListCreator listCreator = shareManager.getFilterCommandCreator();
            // With an existing filter adapter and an unchanged query, the current selection stays.
            // A changed query clears the selected positions first.
            if (listCreator.getAdapter() == null || isListForFilter) {
                shareManager.setFilterItems(list, null, onItemClickListenerWrapper);
            } else if (!searchText.equals(queryText)) {
                ((FilterCommandListCreator) listCreator).clearFilterSelectedItemsPositions();
            }

            // Each non-empty query is kept in searchText for onPrepareOptionsMenu.
            shareManager.search(queryText);
            if (!queryText.isEmpty()) {
                setSearchText(queryText);
            }

            Fragment filterFragment = getChildFragmentManager().findFragmentByTag(getFilterCommandsChildFragmentTag());
            // The first non-empty query pushes the filter child. The brand filter uses the default
            // choice type like the brand list; the profile filter is single-choice. Later queries
            // only refresh the filter child.
            if (filterFragment == null) {
                isFiltered = true;
                CommandsRecyclerViewAdapter.ChoiceType choiceType = CommandsRecyclerViewAdapter.ChoiceType.SINGLE_CHOICE;
                choiceType = fragmentTag != null && fragmentTag.equals(getBrandChildFragmentTag())
                        ? CommandsRecyclerViewAdapter.ChoiceType.DEFAULT : choiceType;
                addFilterCommandFragment(choiceType);

            } else if (filterFragment instanceof OnUpdateItemsListener) {
                ((OnUpdateItemsListener) filterFragment).onUpdateItems();
            }

            return true;
        }

        private OnItemCallBackListener getItemClickListenerWrapper(final OnItemCallBackListener onItemCallBackListener) {
            // A click in the filtered brand list clears the query, passes the click on and pops
            // the filter. It then acts as a brand click with the filter's first selected position,
            // or does nothing when no position is selected.
            return new OnItemCallBackListener() {
                @Override
                public boolean changeRulSelectionItem(boolean selectionState, int clickedItemPosition) {
                    return onItemCallBackListener.changeRulSelectionItem(selectionState, clickedItemPosition);
                }

                @Override
                public void itemClickListener(int clickedItemPosition) {
                    resetQuery();
                    onItemCallBackListener.itemClickListener(clickedItemPosition);
                    hideFilter();
                    List<Integer> list = shareManager.getFilterCommandCreator().getSelectedItemsPositions();
                    clickedItemPosition = list != null && !list.isEmpty() ? list.get(0) : -1;
                    if (clickedItemPosition >= 0) {
                        EnhanceProfilesParentFragment.this.itemClickListener(clickedItemPosition);
                    }
                }
            };
        }

        private void hideFilter() {
            // The pop is immediate, so the filter is gone before the search item collapses and
            // before callers look it up again. The collapse also clears the query through the
            // collapse listener.
            final Fragment fragment = getChildFragmentManager().findFragmentByTag(getFilterCommandsChildFragmentTag());
            if (fragment != null) {
                isFiltered = false;
                getChildFragmentManager().popBackStackImmediate(fragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                menuItemSearch.collapseActionView();
            }
        }

        /**
         * Reads the top entry name and needs a non-empty stack, which onQueryTextChange checks
         * first.
         */
        private boolean initChildFragment() {
            boolean isListForFilter;
            String lastFragmentTag = null;
            int position = getChildFragmentManager().getBackStackEntryCount() - 1;
            lastFragmentTag = getChildFragmentManager().getBackStackEntryAt(position).getName();
            if (lastFragmentTag == null) {
                return false;
            } else if (lastFragmentTag.equals(getFilterCommandsChildFragmentTag())) {
                isListForFilter = false;
                // get replacement fragment tag
                position -= 1;
                fragmentTag = getChildFragmentManager().getBackStackEntryAt(position).getName();
            } else {
                isListForFilter = true;
                fragmentTag = lastFragmentTag;
            }

            return isListForFilter;
        }

        private List<ItemCommandModel> getListForSearch(String currentFragmentTag) {
            final BaseListCreator listCreator = getListCreator(currentFragmentTag);
            CommandsRecyclerViewAdapter adapter = listCreator.getAdapter();
            // The filter creator gets a separate list holding the same item objects as the
            // searched adapter.
            List<ItemCommandModel> list = new ArrayList<>(1);
            list.addAll(adapter.getItemCommandModelList());
            return list;
        }

        /**
         * Called on close, on collapse and after a filtered brand click.
         */
        void resetQuery() {
            queryText = "";
        }

        /**
         * Used by onPrepareOptionsMenu so that the restored search text matches the stored query.
         */
        public void setQueryText(String queryText) {
            this.queryText = queryText;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void startListener() {
            isActive = true;
            Fragment fragment = getChildFragmentManager().findFragmentByTag(getFilterCommandsChildFragmentTag());
            if (fragment != null) {
                isFiltered = true;
            } else {
                isFiltered = false;
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void stopListener() {
            // Paired with startListener; onQueryTextChange checks this flag first.
            isActive = false;
        }
    }

    /**
     * Only called with non-empty text; clearing happens by direct assignment elsewhere.
     */
    private void setSearchText(String text) {
        searchText = text;
    }

}
