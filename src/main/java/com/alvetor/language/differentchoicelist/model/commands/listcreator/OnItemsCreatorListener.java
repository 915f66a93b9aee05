/*
 * Contract for building a list's adapter from item models, preselected positions and a click
 * listener, and for replacing the shown items later.
 */
package com.alvetor.language.differentchoicelist.model.commands.listcreator;

import com.alvetor.language.differentchoicelist.model.commands.model.ItemCommandModel;

import java.util.List;

public interface OnItemsCreatorListener {
    void setItems(List<ItemCommandModel> commandModelList, List<Integer> selectedItemsPositions, OnItemCallBackListener callBackListener);

    void onUpdateItems(List<ItemCommandModel> commandModels);
}
