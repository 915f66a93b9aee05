/*
 * Runs OBD command jobs in the background. Producer runnables on a single-thread executor turn
 * lists of UiObdCommandWrapper into ObdCommandJobs and put them on a one-slot blocking queue. A
 * consumer thread started in onCreate takes each job, runs its command over the ObdSocket streams,
 * or over a demo stream in emulator mode, and reports through job.onResult. Because the queue
 * holds one job, a producer waits in put until the consumer has taken the previous job. Clients
 * bind to reach the instance, set the socket and start or stop producers; onDestroy interrupts
 * both threads and closes the socket.
 */
package com.obmeren.obd.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obmeren.obd.obdcommands.exceptions.MisunderstoodCommandException;
import com.obmeren.obd.obdcommands.exceptions.UnsupportedCommandException;
import com.obmeren.obd.service.ObdCommandJob.ObdCommandJobState;
import com.obmeren.obd.ui.activity.MainActivity;
import com.obmeren.obd.ui.activity.SettingsActivity;
import com.obmeren.obd.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * OBD background service is implemented as Android Service.
 */
public class ObdService extends Service {

    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "com.obmeren.obd.service.ObdService";
    private final IBinder binder = new ObdServiceBinder();
    protected boolean isRunning = false;
    /**
     * Volatile because the binding client writes it while the producer and consumer threads read
     * it.
     */
    protected volatile boolean isStopProducer;
    /**
     * Capacity 1 keeps producers at most one job ahead of the consumer.
     */
    private BlockingQueue<ObdCommandJob> queue = new LinkedBlockingQueue<>(1);
    /**
     * Incremented once per queueJob call, so the first job gets id 1.
     */
    protected Long queueCounter = 0L;
    private ObdSocket socket;
    /**
     * Lives for the whole service lifetime, because executeQueue returns only after the thread is
     * interrupted.
     */
    private Thread consumerThread = new Thread() {
        @Override
        public void run() {
            try {
                executeQueue();
            } catch (InterruptedException e) {
                e.printStackTrace();

                // restore interrupted status.
                consumerThread.interrupt();
            }
        }
    };
    /**
     * With a single thread, producer runnables run one after another in submission order; an
     * infinite producer holds the thread until it sees the stop flag.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "#onCreate()");

        // Start the thread
        consumerThread.start();
        Log.d(TAG, "onCreate: consumerThread.start()");
    }

    @Override
    public void onDestroy() {
        // Ends the consumer and any producer and releases the adapter connection.
        consumerThread.interrupt();
        // shutdownNow interrupts a producer blocked in queue.put, and queueJob then marks that job
        // QUEUE_ERROR.
        executor.shutdownNow();
        closeBluetoothConnection();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the binder through which same-process clients get this service instance.
     */
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "#onBind(intent = [" + intent + "])");
        return binder;
    }

    /**
     * Makes one pass over the list in order, checking the stop flag before each command, so a stop
     * takes effect only before the next command.
     */
    public void startProducer(List<UiObdCommandWrapper> commandList) {
        isStopProducer = false;

        Runnable producer = new Runnable() {
            @Override
            public void run() {
                for (UiObdCommandWrapper commandWrapper : commandList) {
                    if (isStopProducer) {
                        break;
                    }

                    // The emulator setting is read per command, so a change applies mid-list; the
                    // 1 s pause paces demo output.
                    if (SettingsActivity.isEmulatorModeEnabled(getApplicationContext())) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    queueJob(new ObdCommandJob(commandWrapper));
                }
            }
        };

        executor.execute(producer);
    }

    /**
     * Repeats the list from the start until stopProducer is called. For example, [A, B] queues A,
     * B, A, B and so on.
     */
    public void startProducerInfinitely(List<UiObdCommandWrapper> commandList) {
        isStopProducer = false;

        Runnable producer = new Runnable() {
            @Override
            public void run() {
                // An empty list returns at once, because commandList.get(0) would otherwise throw.
                if (commandList.isEmpty()) {
                    return;
                }

                // Cycle through the command list until the producer is stopped
                while (!isStopProducer) {
                    // The counter resets on each pass; the inner loop breaks after the last index,
                    // so the outer loop restarts at index 0.
                    int cmdListCounter = 0;
                    while (!isStopProducer) {
                        if (SettingsActivity.isEmulatorModeEnabled(getApplicationContext())) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        queueJob(new ObdCommandJob(commandList.get(cmdListCounter)));

                        cmdListCounter++;
                        if (cmdListCounter >= commandList.size()) {
                            break;
                        }
                    }
                }
            }
        };

        executor.execute(producer);
    }

    /**
     * Assigns the next id, then blocks until the queue slot is free. An interrupted put leaves the
     * job marked QUEUE_ERROR but never queued, so the consumer never calls its onResult.
     */
    public void queueJob(ObdCommandJob job) {
        queueCounter++;
        Log.d(TAG, "Adding job[" + queueCounter + "] to queue..");

        job.setId(queueCounter);
        try {
            queue.put(job);
            Log.d(TAG, "Job queued successfully.");
        } catch (InterruptedException e) {
            job.setState(ObdCommandJobState.QUEUE_ERROR);
            Log.logCrashlyticsException(e);

            Log.e(TAG, "Failed to queue job.");
        }
    }

    /**
     * Loops until this thread is interrupted. It maps each failure to a job state by exception
     * type and calls onResult for every job it has taken, whether the run succeeded or not.
     */
    private void executeQueue() throws InterruptedException {
        Log.d(TAG, "Executing queue..");

        while (!Thread.currentThread().isInterrupted()) {
            ObdCommandJob job = null;
            try {
                job = queue.take();

                Log.d(TAG, "Taking job[" + job.getId() + "] from queue..");
                // Jobs in any other state are only logged, but still get onResult below with their
                // existing state.
                if (job.getState().equals(ObdCommandJobState.NEW)) {
                    Log.d(TAG, "Job state is NEW. Run it..");

                    // Set first, so that onResult reports success unless a later step replaces
                    // this state with an error state.
                    job.setState(ObdCommandJobState.RUNNING);

                    // Without a socket, and outside emulator mode, the job fails with
                    // EXECUTION_ERROR; the 100 ms pause slows this error path down.
                    if (socket == null && !SettingsActivity.isEmulatorModeEnabled(getApplicationContext())) {
                        job.setState(ObdCommandJobState.EXECUTION_ERROR, "Can't run command on a closed socket.");

                        Log.logCrashlyticsException(new Throwable("Can't run command on a closed socket."));
                        Log.e(TAG, "Can't run command on a closed socket.");

                        Thread.sleep(100);
                    } else {
                        boolean isRun = false;
                        // Retry the command until it is understood by the adapter, the producer is
                        // stopped or the consumer is interrupted
                        while (!isRun) {
                            try {
                                InputStream in;
                                OutputStream out;
                                if (SettingsActivity.isEmulatorModeEnabled(getApplicationContext())) {
                                    in = job.getCommand().getDemoStream((int) (Math.random() * 100));

                                    // stub code
                                    out = new OutputStream() {
                                        // Writes are discarded, so in emulator mode the command's
                                        // request goes nowhere.
                                        @Override
                                        public void write(int oneByte) throws IOException {
                                        }
                                    };
                                } else {
                                    in = socket.getInputStream();
                                    out = socket.getOutputStream();
                                }
                                // Sends the command on out and reads the reply from in; a reply
                                // the adapter did not understand surfaces as
                                // MisunderstoodCommandException below.
                                job.getCommand().run(in, out);
                                isRun = true;
                            } catch (MisunderstoodCommandException e) {
                                Log.w(TAG, "#executeQueue()", e);
                                // The job then fails like any other command error.
                                if (isStopProducer || Thread.currentThread().isInterrupted()) {
                                    throw e;
                                }
                            }
                        }
                    }
                } else {
                    Log.logCrashlyticsException(new Throwable("Job state was not new, so it shouldn't be in queue. BUG ALERT!"));
                    Log.e(TAG, "Job state was not new, so it shouldn't be in queue. BUG ALERT!");
                }
            } catch (InterruptedException i) {
                Log.logCrashlyticsException(i);

                // restore interrupted status.
                Thread.currentThread().interrupt();
            } catch (UnsupportedCommandException u) {
                // Caught ahead of the broader handlers, so unsupported commands end as
                // NOT_SUPPORTED rather than EXECUTION_ERROR.
                Log.logCrashlyticsException(u);
                if (job != null) {
                    job.setState(ObdCommandJobState.NOT_SUPPORTED, "Not supported command!");
                }

                Log.d(TAG, "Command not supported. -> " + u.getMessage());
            } catch (IOException io) {
                Log.logCrashlyticsException(io);
                if (job != null) {
                    // A message containing "Broken pipe" marks a lost connection as BROKEN_PIPE;
                    // any other message, or a null one, gives EXECUTION_ERROR.
                    if (io.getMessage() != null && io.getMessage().contains("Broken pipe")) {
                        job.setState(ObdCommandJobState.BROKEN_PIPE, io.getMessage());
                    } else {
                        job.setState(ObdCommandJobState.EXECUTION_ERROR, io.getMessage());
                    }
                }

                Log.e(TAG, "IO error. -> " + io.getMessage());
            } catch (Exception e) {
                // Also receives a MisunderstoodCommandException rethrown by the retry loop, and
                // any runtime failure from the command.
                Log.logCrashlyticsException(e);
                if (job != null) {
                    job.setState(ObdCommandJobState.EXECUTION_ERROR, e.getMessage());
                }

                Log.e(TAG, "Failed to run command. -> " + e.getMessage());
            }

            // job is null only when take itself was interrupted.
            if (job != null) {
                job.onResult();
            }
        }
    }

    /**
     * Builds a notification that reopens MainActivity as a launcher task. A panel-locked
     * notification is ongoing; any other is dismissed when tapped.
     */
    public Notification getNotification(String title, String text, int icon,
                                        boolean isLockedInPanel, boolean vibrate) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Newer Android platform levels require an explicit mutability flag on every
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());
        // From API 26 on, notifications need a channel; a channel with this id must be registered
        // for the notification to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("com.obmeren.obd.connect");
        }

        if (isLockedInPanel) {
            mBuilder.setOngoing(true);
        } else {
            mBuilder.setAutoCancel(true);
        }

        if (vibrate) {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        return mBuilder.build();
    }

    public void closeBluetoothConnection() {
        // Close errors are only logged. The field is cleared either way, so later jobs fail with
        // the closed-socket error unless emulator mode is on.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }

            socket = null;
        }
    }

    private byte hexCharToByte(char c) {
        return (byte) c;
    }

    public ObdSocket getSocket() {
        return socket;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * The consumer reads this field at the start of each job, so a new socket is used from the
     * next job onward.
     */
    public void setSocket(ObdSocket socket) {
        this.socket = socket;
    }

    /**
     * Producers check the flag before each command; the consumer also uses it to stop retrying
     * misunderstood commands.
     */
    public void stopProducer() {
        isStopProducer = true;
    }

    /**
     * Binder handed out by onBind; getService gives bound clients in the same process direct
     * access to this service.
     */
    public class ObdServiceBinder extends Binder {
        public ObdService getService() {
            return ObdService.this;
        }
    }
}
