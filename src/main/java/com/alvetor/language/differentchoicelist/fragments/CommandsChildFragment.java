/*
 * Shows one list in a RecyclerView whose adapter comes from the parent fragment, which must
 * implement OnListCreatorListener and hand back a BaseListCreator for this fragment's tag. The
 * adapter is set when the view is created, and set again on each onUpdateItems call, with the
 * creator's choice type applied to it first. Calls that arrive before the view exists are dropped.
 */
package com.alvetor.language.differentchoicelist.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.language.differentchoicelist.R;
import com.alvetor.language.differentchoicelist.adapter.CommandsRecyclerViewAdapter;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.BaseListCreator;
import com.alvetor.language.differentchoicelist.model.commands.listcreator.OnUpdateItemsListener;

/**
 * One list of the parent's stack: shows the adapter of the list creator that the parent gives
 * for this fragment's tag.
 */
public class CommandsChildFragment extends Fragment implements OnUpdateItemsListener {

    /**
     * Null until onViewCreated, which is why onUpdateItems checks it before touching the list.
     */
    private RecyclerView rvCommands;

    public interface OnListCreatorListener {
        BaseListCreator getListCreator(String fragmentTag);
    }

    /**
     * Carries no arguments: the tag given when the fragment is added is what picks its list.
     */
    public static CommandsChildFragment getInstance() {
        return new CommandsChildFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commands_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvCommands = view.findViewById(R.id.rv_commands);
        rvCommands.setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter();
    }

    @Override
    public void onUpdateItems() {
        if (rvCommands != null) {
            setAdapter();
        }
    }

    private void setAdapter() {
        // With no parent fragment, or a parent that is not a listener, the current adapter stays
        // in place.
        if (!(getParentFragment() instanceof OnListCreatorListener)) {
            return;
        }
        BaseListCreator creator = ((OnListCreatorListener) getParentFragment()).getListCreator(getTag());
        // A null creator or adapter still reaches setAdapter below and clears the shown list.
        CommandsRecyclerViewAdapter adapter = creator == null ? null : creator.getAdapter();
        if (adapter != null) {
            adapter.setChooseType(creator.getChoiceType());
        }
        rvCommands.setAdapter(adapter);
    }
}
