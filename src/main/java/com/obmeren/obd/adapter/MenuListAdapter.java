/*
 * Renders a list of menu items as single-line rows, each showing the item's title from a string
 * resource in the app's primary colour. Rows are recycled: each newly inflated row gets a holder
 * caching its text view as its tag, and later calls reuse that holder.
 */
package com.obmeren.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obmeren.obd.R;
import com.obmeren.obd.model.menu.MenuListItem;

import java.util.ArrayList;

public class MenuListAdapter extends ArrayAdapter<MenuListItem> {

    public MenuListAdapter(Context context, ArrayList<MenuListItem> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // Keeping the holder as the tag lets a recycled row be rebound without looking up its
            // text view again.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        MenuListItem listItem = getItem(position);
        // getTitle() is passed to getString, so it must return a valid string resource id; an
        // unknown id makes getString throw Resources.NotFoundException.
        holder.tv.setText(getContext().getString(listItem.getTitle()));
        holder.tv.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_color));
        return convertView;
    }


    private class ViewHolder {
        View view;
        TextView tv;

        public ViewHolder(View v) {
            view = v;
            tv = view.findViewById(android.R.id.text1);
        }
    }
}
