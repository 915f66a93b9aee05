/*
 * Delivers the outcome of one OBD command to the UI. onResult and onError post the listener call
 * onto the given Handler's thread, then send a FINISHED_COMMAND_NAME message carrying the
 * command's name through the same handler, so the message is queued after the listener call. The
 * adapter constructor builds its own listener, which adds one item view to the adapter's layout on
 * the first outcome and updates that row on later ones.
 */
package com.obmeren.obd.service;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.ui.adapter.BaseItemAdapter;
import com.obmeren.obd.util.Log;

/**
 * Class for updating UI on message from handler with actual results from the vehicle.
 */
public class UiObdCommandWrapper {

    private static final String TAG = "UiObdCommandWrapper";
    /**
     * The "what" code of the handler message whose obj is the name of the finished command.
     */
    public static int FINISHED_COMMAND_NAME = 1;
    protected final ObdCommand command;
    protected final ResultListener resultListener;
    protected Context context;
    /**
     * Null until the first outcome; after that it marks that the row already exists in the
     * adapter's layout.
     */
    private View itemView;
    private final Handler handler;
    /**
     * Only the adapter constructor sets this, so getAdapter returns null for wrappers built with a
     * ResultListener.
     */
    private BaseItemAdapter adapter;

    public BaseItemAdapter getAdapter() {
        return adapter;
    }

    public UiObdCommandWrapper(Context context,
                               ObdCommand command,
                               Handler handler,
                               ResultListener resultListener) {
        this.context = context;
        this.command = command;
        this.handler = handler;
        this.resultListener = resultListener;
    }

    public UiObdCommandWrapper(final Context context,
                               final ObdCommand command,
                               final Handler handler,
                               final BaseItemAdapter adapter) {
        this.context = context;
        this.command = command;
        this.handler = handler;
        // Success and error take the same path: the row is redrawn from the command's state, and
        // the error text is only passed in.
        this.resultListener = new ResultListener() {
            @Override
            public void onSuccess(ObdCommand command) {
                updateUiItem(adapter, command);
            }

            @Override
            public void onError(String errorMessage) {
                updateUiItem(adapter, command);
            }
        };
        this.adapter = adapter;
    }

    /**
     * The listener runs later on the handler's thread, while the name message is sent at once from
     * the calling thread.
     */
    public void onResult() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // getFormattedResult is evaluated on the handler's thread, inside the posted
                // runnable.
                Log.d(TAG, "UiObdCommandWrapper#onResult -> formattedResult = " + command.getFormattedResult(context));
                resultListener.onSuccess(command);
            }
        });
        sendResultCommandName(command.getName());
    }

    public void onError(final String errorMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "UiObdCommandWrapper#onError -> errorMessage = " + errorMessage);
                resultListener.onError(errorMessage);
            }
        });
        sendResultCommandName(command.getName());
    }

    /**
     * Reached only from the posted runnables, so it runs on the handler's thread. The first call
     * creates the view and attaches it to the layout; later calls only ask the adapter to update
     * it.
     */
    private void updateUiItem(BaseItemAdapter adapter, ObdCommand command) {
        if (itemView == null) {
            itemView = adapter.createItemView(command);
            adapter.getLayout().addView(itemView);
        } else {
            adapter.updateView(command);
        }
    }

    private void sendResultCommandName(String name) {
        // obtainMessage(what, obj) takes a Message from the shared pool with the name as its obj.
        handler.sendMessage(handler.obtainMessage(FINISHED_COMMAND_NAME, name));
    }

    public ObdCommand getCommand() {
        return command;
    }

    public interface ResultListener {
        void onSuccess(ObdCommand command);

        void onError(String errorMessage);
    }

}
