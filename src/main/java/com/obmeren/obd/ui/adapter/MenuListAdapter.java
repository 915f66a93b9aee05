/*
 * Shows MenuListItem entries in a single-line list layout. Each item's title is resolved from a
 * string resource id and coloured with the app's primary colour. Row views are recycled through
 * convertView, with a ViewHolder kept in the tag.
 */
package com.obmeren.obd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obmeren.obd.R;
import com.obmeren.obd.model.menu.MenuListItem;

import java.util.ArrayList;

public class MenuListAdapter extends ArrayAdapter<MenuListItem> {
    //region CONSTRUCTOR
    public MenuListAdapter(Context context, ArrayList<MenuListItem> menuListItems) {
        super(context, android.R.layout.simple_list_item_1, menuListItems);
    }
    //endregion

    //region PUBLIC METHODS
    @NonNull
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).
                    inflate(android.R.layout.simple_list_item_1, parent, false);
            // The holder is stored in the tag once per new row, so recycled rows reuse its
            // TextView lookup.
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        MenuListItem listItem = getItem(position);

        // getTitle returns a string resource id, which getString turns into the displayed text.
        // The colour is reapplied on every bind, recycled rows included.
        holder.tv.setText(getContext().getString(listItem.getTitle()));
        holder.tv.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_color));
        return convertView;
    }
    //endregion

    //region HOLDER
    private class ViewHolder {
        View view;
        TextView tv;

        public ViewHolder(View itemView) {
            view = itemView;
            tv = itemView.findViewById(android.R.id.text1);
        }
    }
    //endregion
}
