package com.obmeren.obd.obdcommands.session;

/**
 * An ECU that answered 0100: its id as it appears in the reply headers and a display name.
 */
public class Ecu {

    private final String id;
    private final String name;

    public Ecu(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
