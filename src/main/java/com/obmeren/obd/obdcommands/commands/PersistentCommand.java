package com.obmeren.obd.obdcommands.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * For commands with these characteristics:
 *
 * You know what the answer should be ;
 * It takes a lot of time to get said answer ;
 * The answer does not change often in a session.
 */
public abstract class PersistentCommand extends ObdCommand {
    /**
     * Static caches shared by all instances, keyed by simple class name, so classes with the same
     * simple name share one entry.
     */
    private static Map<String, String> knownValues = new HashMap<>();
    private static Map<String, ArrayList<Integer>> knownBuffers = new HashMap<>();

    /**
     * <p>Constructor for PersistentCommand.</p>
     *
     * @param command a {@link String} object.
     */
    public PersistentCommand(final String command) {
        super(command);
    }

    /**
     * Copy ctor.
     *
     * @param other a {@link ObdCommand} object.
     */
    public PersistentCommand(final ObdCommand other) {
        this(other.cmd);
    }

    /**
     * Reset the known values. The next obd command will really be sent.
     * Use this method when a new connection is made, the previous values
     * won't be valid anymore.
     */
    public static void reset() {
        // Replaces the maps, so the next run of each command goes to the device.
        knownValues = new HashMap<>();
        knownBuffers = new HashMap<>();
    }

    /**
     * Check if it can know the response for the provided command without needing to get it
     * from the distant OBD device.
     *
     * @param clz a PersistentCommand class or subclass.
     * @return true if it knows, false if it doesn't
     */
    public static boolean knows(Class clz) {
        final String commandClassName = clz.getSimpleName();
        return knownValues.containsKey(commandClassName);
    }

    /** {@inheritDoc} */
    @Override
    public void readResult(InputStream in) throws IOException {
        // super.readResult throws on an error response, so only responses that parse are cached.
        super.readResult(in);
        String commandName = getClass().getSimpleName();
        knownValues.put(commandName, rawData);
        // A copy is stored, so later changes to this instance's buffer leave the cache unchanged.
        knownBuffers.put(commandName, new ArrayList<>(buffer));
    }

    /** {@inheritDoc} */
    @Override
    public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {
        String commandName = getClass().getSimpleName();
        if (knownValues.containsKey(commandName)) {
            rawData = knownValues.get(commandName);
            // The cached path skips the device, the lock, the delays and the start and end times.
            // buffer becomes the cached list itself, so changing it changes the cache.
            buffer = knownBuffers.get(commandName);
            performCalculations();
        } else {
            super.run(in, out);
        }
    }
}
