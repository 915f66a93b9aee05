/*
 * Shows one page of a user guide menu per dialog. Previous or Next creates a new dialog for the
 * neighbouring position, shows it and then dismisses the current one, so only one page is visible
 * at a time. Cancel only dismisses. The boundary buttons are disabled, which keeps position within
 * 0 to size minus 1.
 */
package com.obmeren.obd.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.obmeren.obd.R;
import com.obmeren.obd.model.menu.MenuListItem;
import com.obmeren.obd.model.menu.UserGuideMenu;

public class UserGuideDialog extends AlertDialog implements View.OnClickListener {

    private final String ANSWERS_USER_GUIDE = "USER_GUIDE_109";

    final UserGuideMenu menuItems;
    /**
     * This must be a valid index into menuItems, because onCreate reads the item at it straight
     * away.
     */
    final int position;

    public UserGuideDialog(Context context, UserGuideMenu menuItems, int position) {
        super(context);
        this.menuItems = menuItems;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_user_guide);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvDescription = findViewById(R.id.tv_description);
        AppCompatButton btnPrevious = findViewById(R.id.btn_previous);
        AppCompatButton btnNext = findViewById(R.id.btn_next);
        AppCompatButton btnCancel = findViewById(R.id.btn_cancel);

        MenuListItem item = menuItems.get(position);
        tvTitle.setText(item.getTitle());
        tvDescription.setText(item.getDescription());
        btnCancel.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // A one-item menu disables both Previous and Next, leaving only Cancel active.
        if (position == 0) {
            btnPrevious.setEnabled(false);
        }
        if (position == menuItems.size() - 1) {
            btnNext.setEnabled(false);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_previous:
                UserGuideDialog dGuide = new UserGuideDialog(getContext(), menuItems, position - 1);
                dGuide.show();
                break;
            case R.id.btn_next:
                dGuide = new UserGuideDialog(getContext(), menuItems, position + 1);
                dGuide.show();
                break;
        }
        // Runs for every button, including cancel; for Previous and Next it comes after the next
        // page is already shown.
        dismiss();
    }
}
