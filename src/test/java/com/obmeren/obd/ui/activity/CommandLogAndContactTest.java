/*
 * Checks the command log that CmdLogger writes and the developer contact form in
 * ContactDeveloperActivity. The log test opens an Elm327StandIn with a stubs file, connects a
 * Socket to its port, runs OBD command objects directly on the socket's streams, and reads the log
 * file from the app's files directory. The contact tests build the activity from getStartIntent
 * and reach its three text fields by position inside ll_contact_form.
 */
package com.obmeren.obd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;


import com.google.android.material.textfield.TextInputLayout;
import com.obmeren.obd.R;
import com.obmeren.obd.elm327.Elm327StandIn;
import com.obmeren.obd.obdcommands.commands.protocol.EchoOffCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ObdVoltageCommand;
import com.obmeren.obd.obdcommands.utils.CmdLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

/** Jobs 18 and 21: the command log, and writing to the developer with it attached. */
@RunWith(RobolectricTestRunner.class)
public class CommandLogAndContactTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void commandsAndRepliesGoToTheLogOnlyWhileItIsOn() throws Exception {
        File log = new File(app.getFilesDir(), CmdLogger.LOG_FILE_NAME);
        // Try-with-resources closes the socket and then the adapter, even when an assertion fails.
        try (Elm327StandIn adapter = new Elm327StandIn(0, "stubs/vehicle-example.txt");
             Socket socket = new Socket("127.0.0.1", adapter.getPort())) {
            // Logging is switched on before the first command, so both the sent "AT RV" and its
            // "12.6V" reply must appear in the file.
            CmdLogger.setWriteCmdLog(true);
            new ObdVoltageCommand().run(socket.getInputStream(), socket.getOutputStream());
            String text = new String(Files.readAllBytes(log.toPath()));
            assertTrue(text, text.contains("AT RV") && text.contains("12.6V"));

            CmdLogger.setWriteCmdLog(false);
            // With logging off, EchoOffCommand still runs, but the file must stay exactly equal to
            // the text read before.
            new EchoOffCommand().run(socket.getInputStream(), socket.getOutputStream());
            assertEquals(text, new String(Files.readAllBytes(log.toPath())));
        } finally {
            // The logging switch is static and outlives this test, so it is turned back on here
            // even if an assertion fails.
            CmdLogger.setWriteCmdLog(true);
        }
    }

    @Test
    public void anEmptyProblemIsRefused() {
        // The second argument of getStartIntent becomes part of the email subject, as the next
        // test shows. Here it is empty, and the problem field is also left empty.
        ContactDeveloperActivity activity = Robolectric.buildActivity(ContactDeveloperActivity.class,
                ContactDeveloperActivity.getStartIntent(app, "")).setup().get();
        activity.findViewById(R.id.btn_send).performClick();

        // Sending with field 0 empty must put the problem error on that field and start no
        // activity.
        assertEquals(app.getString(R.string.contact_developer_problem_error), field(activity, 0).getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFilledFormOpensAnEmailChooserWithTheLog() {
        ContactDeveloperActivity activity = Robolectric.buildActivity(ContactDeveloperActivity.class,
                ContactDeveloperActivity.getStartIntent(app, "Connection issue")).setup().get();
        // The fields are filled by index, following the child order of ll_contact_form: 0 is the
        // problem, 1 the brand and 2 the model.
        field(activity, 0).getEditText().setText("No answer from the ECU");
        field(activity, 1).getEditText().setText("Skoda");
        field(activity, 2).getEditText().setText("Octavia");
        activity.findViewById(R.id.btn_send).performClick();

        // The email intent is wrapped in a chooser, and the inner intent sits in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("Connection issue"));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // Brand and model must appear in the body as a label, a tab and then the value.
        assertTrue(text, text.contains("No answer from the ECU") && text.contains("Brand\tSkoda")
                && text.contains("Model\tOctavia"));
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first attachment must be the log file, exposed through the app's file provider under
        // the logs path.
        assertEquals(Uri.parse("content://com.obmeren.obd.newstyle.fileprovider/logs/obd_logs.txt"), files.get(0));
    }

    private static TextInputLayout field(ContactDeveloperActivity activity, int index) {
        // The cast assumes every child of ll_contact_form at these indexes is a TextInputLayout.
        return (TextInputLayout) ((LinearLayout) activity.findViewById(R.id.ll_contact_form)).getChildAt(index);
    }
}
