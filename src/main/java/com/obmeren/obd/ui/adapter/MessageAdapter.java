/*
 * Inflates one row per message string from the item layout passed at construction and fills the
 * TextView with id tv_message. The container is used only as the layout parent and the row is not
 * attached, so the caller adds it to the layout returned by getLayout.
 */
package com.obmeren.obd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeren.obd.R;

public class MessageAdapter {

    //region FIELDS
    private final Context context;
    private final int itemLayout;
    private final LinearLayout layout;
    private TextView tvItem;
    //endregion

    //region CONSTRUCTOR
    public MessageAdapter(Context context, int itemLayout, LinearLayout mainLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.layout = mainLayout;
    }
    //endregion

    //region PUBLIC METHODS
    public View createItemView(String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(itemLayout, layout, false);
        tvItem = view.findViewById(R.id.tv_message);
        tvItem.setText(message);
        return view;
    }

    public LinearLayout getLayout() {
        return layout;
    }
    //endregion
}
