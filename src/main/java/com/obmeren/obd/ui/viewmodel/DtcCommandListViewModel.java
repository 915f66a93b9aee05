/*
 * Holds the list of started DTC command strings in LiveData for its observers. getStartedCommand
 * creates and publishes an empty list on first use, so callers never get null from it.
 * clearCommands empties that list in place without calling setValue, so observers are not notified
 * of the clear.
 */
package com.obmeren.obd.ui.viewmodel;

import android.app.Application;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public class DtcCommandListViewModel extends AndroidViewModel {

    private MutableLiveData<List<String>> startedCommand = new MutableLiveData<>();

    public DtcCommandListViewModel(@NonNull Application application) {
        super(application);
    }

    public void setObserverStartedCommand(@NonNull LifecycleOwner owner,
                                          @NonNull Observer<? super List<String>> observer) {
        // Off the main thread the observer is not attached.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            startedCommand.observe(owner, observer);
        }
    }

    public List<String> getStartedCommand() {
        // setValue must be called on the main thread, so first access from a background thread
        // would throw.
        if (startedCommand != null && startedCommand.getValue() == null) {
            startedCommand.setValue(new ArrayList<>());
        }
        return startedCommand.getValue();
    }

    public void setStartedCommand(List<String> commands) {
        startedCommand.setValue(commands);
    }

    public void clearCommands() {
        if (startedCommand != null && startedCommand.getValue() != null && !startedCommand.getValue().isEmpty()) {
            startedCommand.getValue().clear();
        }
    }
}
