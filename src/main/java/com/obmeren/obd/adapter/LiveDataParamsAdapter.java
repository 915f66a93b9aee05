/*
 * Lists OBD commands by their display name in a multiple-choice row layout for selecting commands.
 */
package com.obmeren.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmeren.obd.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;

import java.util.List;

public class LiveDataParamsAdapter extends ArrayAdapter<ObdCommand> {

    public LiveDataParamsAdapter(@NonNull Context context, @NonNull List<ObdCommand> objects) {
        super(context, R.layout.cust_list_item_multiple_choice, objects);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cust_list_item_multiple_choice, parent, false);
            // The row's text view is cached in the tag so recycled rows skip the lookup. The
            // layout must contain a CheckedTextView with id android.R.id.text1.
            convertView.setTag(convertView.findViewById(android.R.id.text1));
        }
        CheckedTextView ctv = (CheckedTextView) convertView.getTag();
        // Only the text is set here; the checked state is not touched.
        ctv.setText(getItem(position).getCommandName(getContext()));
        return convertView;
    }
}
