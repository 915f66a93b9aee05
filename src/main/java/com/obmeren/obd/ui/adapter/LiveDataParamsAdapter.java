/*
 * Lists ObdCommand objects as checkable rows, each showing the command's name as resolved with the
 * context. Row views are reused through convertView, and the inner CheckedTextView is stored in
 * the view's tag so later binds skip the lookup.
 */
package com.obmeren.obd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.obmeren.obd.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;

import java.util.List;

public class LiveDataParamsAdapter extends ArrayAdapter<ObdCommand> {

    public LiveDataParamsAdapter(Context context, List<ObdCommand> data) {
        super(context, R.layout.cust_list_item_multiple_choice, data);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView,
                        @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).
                    inflate(R.layout.cust_list_item_multiple_choice, parent, false);
            // The tag holds the CheckedTextView found under android.R.id.text1, which the layout
            // must contain; the cast below depends on it.
            convertView.setTag(convertView.findViewById(android.R.id.text1));
        }

        CheckedTextView tv = (CheckedTextView) convertView.getTag();
        tv.setText(getItem(position).getCommandName(getContext()));
        return convertView;
    }
}
