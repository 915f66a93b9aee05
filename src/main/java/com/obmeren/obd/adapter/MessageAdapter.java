/*
 * Builds one view per text message from the given item layout. The view is measured against the
 * supplied LinearLayout, and the caller adds it there, reaching that layout through getLayout.
 */
package com.obmeren.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.obmeren.obd.R;

public class MessageAdapter {

    private final LinearLayout layout;
    private final int itemLayout;
    private final Context context;

    private TextView tvItem;

    public MessageAdapter(Context context, @LayoutRes int layoutRes, LinearLayout linearLayout) {
        this.context = context;
        this.itemLayout = layoutRes;
        this.layout = linearLayout;
    }

    public View createItemView(String message) {
        // With attachToRoot false the view gets the container's layout params but is not added to
        // it. The item layout must contain a tv_message TextView.
        View view = LayoutInflater.from(context).inflate(itemLayout, layout, false);

        tvItem = view.findViewById(R.id.tv_message);
        tvItem.setText(message);
        return view;
    }

    public LinearLayout getLayout() {
        return layout;
    }
}
