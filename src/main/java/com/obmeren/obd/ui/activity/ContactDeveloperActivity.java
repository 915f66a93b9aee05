/*
 * Builds five text fields at run time and mirrors what the user types into ContactDeveloperItem
 * objects, kept at the same positions as the fields. On send it requires the first field and hands
 * all five texts to ContactDeveloperModel and ShareLogManager for an e-mail with the log. The
 * activity registers itself on SendEmailChooserBroadcastReceiver in onCreate and removes itself in
 * onDestroy. When the chooser reports back it closes with RESULT_OK.
 */
package com.obmeren.obd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.obmeren.obd.R;
import com.obmeren.obd.model.sharelogdeveloper.ContactDeveloperModel;
import com.obmeren.obd.model.sharelogdeveloper.ReceiverCallBack;
import com.obmeren.obd.model.sharelogdeveloper.SendEmailChooserBroadcastReceiver;
import com.obmeren.obd.model.sharelogdeveloper.ShareLogManager;
import com.obmeren.obd.ui.model.contactdeveloper.ContactDeveloperItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Form to write to the developer: the problem (required) and the vehicle, sent by e-mail with the
 * command log attached.
 */
public class ContactDeveloperActivity extends AppCompatActivity implements ReceiverCallBack {

    /**
     * Key under which getStartIntent stores the subject and send reads it back.
     */
    private static final String EXTRA_SUBJECT = "EXTRA_SUBJECT";

    /**
     * items and fields share indexes in the order of the titles array: send relies on index 0
     * being the problem and 1 to 4 being brand, model, year and engine.
     */
    private final List<ContactDeveloperItem> items = new ArrayList<>();
    private final List<TextInputLayout> fields = new ArrayList<>();

    /**
     * The subject may be null; send then uses an empty subject.
     */
    public static Intent getStartIntent(Context context, String subject) {
        Intent intent = new Intent(context, ContactDeveloperActivity.class);
        intent.putExtra(EXTRA_SUBJECT, subject);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_developer);
        // The action bar can be absent, for example with a theme without one, so title and up
        // button are set only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.main_menu_write_to_developer);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Labels come from the model; the order is problem, brand, model, year, engine.
        ContactDeveloperModel labels = new ContactDeveloperModel();
        int[] titles = {labels.getProblemRes(), labels.getBrandRes(), labels.getModelRes(), labels.getYearRes(), labels.getEngineRes()};
        LinearLayout form = findViewById(R.id.ll_contact_form);
        for (int title : titles) {
            // Each item starts with empty text and no error, so a field the user never touches is
            // sent as an empty string.
            final ContactDeveloperItem item = new ContactDeveloperItem(getString(title), "", null);
            // Inflated with attachToRoot false so that the call returns the field itself, which
            // can be cast and is added to the form below; with true it would return the form.
            final TextInputLayout field = (TextInputLayout) getLayoutInflater().inflate(R.layout.item_contact_developer, form, false);
            field.setHint(item.getTitle());
            field.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit copies the whole text into the item and clears any earlier error,
                    // so the "problem required" message goes away as soon as the user types.
                    item.setText(s.toString());
                    item.setErrorText(null);
                    field.setError(null);
                }
            });
            form.addView(field);
            items.add(item);
            fields.add(field);
        }
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // The receiver keeps this activity in a static field until onDestroy removes it.
        SendEmailChooserBroadcastReceiver.setReceiverCallBack(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the callback only if it still points to this instance, so a newer instance that
        // registered in its own onCreate keeps its registration.
        if (SendEmailChooserBroadcastReceiver.getReceiverCallBack() == this) {
            SendEmailChooserBroadcastReceiver.setReceiverCallBack(null);
        }
        super.onDestroy();
    }

    /**
     * The chooser reports the picked e-mail app: the message is on its way, so the form closes.
     */
    @Override
    public void onReceive(Intent intent) {
        setResult(RESULT_OK);
        finish();
    }

    private void send() {
        ContactDeveloperItem problem = items.get(0);
        // trim makes a field of only spaces count as empty; the error then shows on the first
        // field and no e-mail is built.
        if (problem.getText().trim().isEmpty()) {
            problem.setErrorText(getString(R.string.contact_developer_problem_error));
            fields.get(0).setError(problem.getErrorText());
            return;
        }
        ContactDeveloperModel model = new ContactDeveloperModel(problem.getText(), items.get(1).getText(),
                items.get(2).getText(), items.get(3).getText(), items.get(4).getText());
        ShareLogManager shareLogManager = new ShareLogManager();
        String subject = getIntent().getStringExtra(EXTRA_SUBJECT);
        // A missing subject extra becomes an empty string.
        Intent emailIntent = shareLogManager.shareLogsByEmail(this, subject == null ? "" : subject,
                model.shareLogsEmailMessage(this));
        // The result does not come back from this call; it arrives later through onReceive.
        shareLogManager.sendEmailWithCallBack(this, emailIntent);
    }
}
