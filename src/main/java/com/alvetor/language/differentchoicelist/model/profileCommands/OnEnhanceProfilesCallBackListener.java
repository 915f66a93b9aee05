/*
 * Callbacks for a brand-grouped list: a limit check, category names, per-brand string pairs and
 * storing selected positions per brand.
 */
package com.alvetor.language.differentchoicelist.model.profileCommands;

import android.util.Pair;

import java.util.List;

public interface OnEnhanceProfilesCallBackListener {

    boolean checkItemsLimit(int count);

    List<String> getCategoryList();

    List<Pair<String, String>> getItemsByCategoryList(String brand);

    void setSelectedItemsPositions(String brand, List<Integer> items);
}
