/*
 * Loads the brand list, the profiles of a brand and the profile name pairs of a brand on
 * background threads, and posts each result into the LiveData the caller passes in. Each of the
 * three kinds of load keeps its own worker thread in a field. A new request cancels the previous
 * thread of that kind unless it is still running, not cancelled, and (for the per-brand loads) for
 * the same brand. Every worker posts true to the shared showProgress LiveData before reading and
 * false after it or after a caught exception. Per-brand results are merged into a copy of the
 * current map, keyed by brand.
 */
package com.alvetor.language.differentchoicelist.loader;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.alvetor.language.differentchoicelist.model.profileCommands.EnhancedProfile;
import com.alvetor.language.differentchoicelist.util.JsonFileManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnhancedProfileLoader {

    /**
     * Source of the brand list and the per-brand profile data, built from the Context in the
     * constructor.
     */
    private final JsonFileManager jsonFileManager;
    /**
     * Shared by all three workers: each posts true when it starts and false when it finishes or
     * when its catch block runs; postValue is used because the writes come from worker threads.
     */
    private final MutableLiveData<Boolean> showProgress;
    /**
     * One slot per kind of load, replaced on every new start; the load methods read it to decide
     * whether a request is a repeat.
     */
    private BrandThread brandTask;
    private BrandThread profileByBrandTask;
    private BrandThread profileNamesByBrandTask;

    public EnhancedProfileLoader(Context context, MutableLiveData<Boolean> showProgress) {
        this.jsonFileManager = new JsonFileManager(context);
        this.showProgress = showProgress;
    }

    public void loadBrand(final MutableLiveData<List<String>> brandListData) {
        // Returns while the previous task is still running and not cancelled; a finished or failed
        // load can be started again.
        if (brandTask != null && !brandTask.isCancel && brandTask.isAlive())
            return;
        if (brandTask != null)
            brandTask.cancel();
        brandTask = new BrandThread(null, getEnhanceProfileBrandsTask(brandListData));
        brandTask.start();
    }

    public void loadProfileByBrand(final MutableLiveData<Map<String, List<EnhancedProfile>>> enhancedProfileLiveData, final String brand) {
        // A repeat is skipped only for the same brand: while "A" is loading, another request for
        // "A" returns here, but a request for "B" cancels the "A" thread and starts a new one.
        if (profileByBrandTask != null && !profileByBrandTask.isCancel && profileByBrandTask.isAlive() && profileByBrandTask.getBrand().equals(brand))
            return;
        if (profileByBrandTask != null)
            profileByBrandTask.cancel();
        profileByBrandTask = new BrandThread(brand, getProfileByBrandTask(enhancedProfileLiveData, brand));
        profileByBrandTask.start();
    }

    public void loadEnhanceProfileNamesByBrand(final MutableLiveData<Map<String, List<Pair<String, String>>>> enhancedProfileLiveData, final String brand) {
        // Same rule as the profile load: only a live, uncancelled thread for the same brand blocks
        // a new request.
        if (profileNamesByBrandTask != null && !profileNamesByBrandTask.isCancel && profileNamesByBrandTask.isAlive() && profileNamesByBrandTask.getBrand().equals(brand))
            return;
        if (profileNamesByBrandTask != null)
            profileNamesByBrandTask.cancel();
        profileNamesByBrandTask = new BrandThread(brand, getEnhanceProfileNamesByBrandTask(enhancedProfileLiveData, brand));
        profileNamesByBrandTask.start();
    }

    /**
     * Reads the brand's profiles on the worker thread and stores them in the map under that brand;
     * an IOException is logged and the progress flag is reset.
     */
    private Runnable getProfileByBrandTask(final MutableLiveData<Map<String, List<EnhancedProfile>>> profilesDataByBrand, final String brand) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    showProgress.postValue(true);
                    List<EnhancedProfile> profileList = jsonFileManager.getProfiles(brand);
                    // With a null LiveData the profiles are still read, but nothing is posted.
                    if (profilesDataByBrand != null) {
                        // If the LiveData already holds a map, a copy of it gets the new entry, so
                        // entries for other brands are kept and the map the main thread holds is
                        // never changed here.
                        Map<String, List<EnhancedProfile>> profilesListMap = new HashMap();
                        if (profilesDataByBrand.getValue() != null)
                            profilesListMap.putAll(profilesDataByBrand.getValue());
                        profilesListMap.put(brand, profileList);
                        profilesDataByBrand.postValue(profilesListMap);

                    }
                    showProgress.postValue(false);
                } catch (IOException e) {
                    e.printStackTrace();
                    showProgress.postValue(false);
                }
            }
        };
    }

    /**
     * Same flow as the profile task, but with the brand's profile name pairs; any Exception is
     * logged and resets the progress flag.
     */
    private Runnable getEnhanceProfileNamesByBrandTask(final MutableLiveData<Map<String, List<Pair<String, String>>>> allProfilesByBrandData, final String brand) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    showProgress.postValue(true);
                    List<Pair<String, String>> profileList = jsonFileManager.getEnhanceProfileNamesByBrand(brand);
                    if (allProfilesByBrandData != null) {
                        // A copy of the current map is filled, so a map {A: list} with brand B
                        // becomes {A, B}, and loading A again replaces only A's list.
                        Map<String, List<Pair<String, String>>> profileByBrandMap = new HashMap();
                        if (allProfilesByBrandData.getValue() != null)
                            profileByBrandMap.putAll(allProfilesByBrandData.getValue());
                        profileByBrandMap.put(brand, profileList);
                        allProfilesByBrandData.postValue(profileByBrandMap);

                    }
                    showProgress.postValue(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress.postValue(false);
                }
            }
        };
    }

    /**
     * Unlike the per-brand tasks, brandsData has no null check; a null would raise
     * NullPointerException inside the try, which the catch logs before resetting progress.
     */
    public Runnable getEnhanceProfileBrandsTask(final MutableLiveData<List<String>> brandsData) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    showProgress.postValue(true);
                    List<String> brandList = jsonFileManager.getBrandList();
                    brandsData.postValue(brandList);
                    showProgress.postValue(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress.postValue(false);
                }
            }
        };
    }

    /**
     * Sleeps on the calling thread; an interrupt ends the sleep early and is only logged, and the
     * thread's interrupt status is cleared by the thrown exception.
     */
    private void pause(int mlTime) {
        try {
            Thread.sleep(mlTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Worker thread that runs one load task and remembers its brand (null for the brand list load)
     * and whether it was cancelled; the load methods read both in their guards.
     */
    class BrandThread extends Thread {
        private final String brand;
        /**
         * Set only by cancel; once true, the owning load method treats this thread as finished.
         */
        private boolean isCancel = false;

        public BrandThread(String brand, Runnable runnable) {
            super(runnable);
            this.brand = brand;
        }

        /**
         * Marks the thread cancelled and interrupts it; the task itself reads neither the flag nor
         * the interrupt status.
         */
        public void cancel() {
            this.isCancel = true;
            this.interrupt();
        }

        public String getBrand() {
            return brand;
        }


        public boolean isCancel() {
            return isCancel;
        }
    }
}
