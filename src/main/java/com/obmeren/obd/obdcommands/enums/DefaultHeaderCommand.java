/*
 * Maps fourteen numbered protocol slots to their ObdProtocol and a default header string, and
 * offers lookups from either the slot index or the protocol to that header or to the entry itself.
 * Every lookup is a linear scan over values() in declaration order that stops at the first match,
 * so a miss costs a full pass and yields an empty string or null.
 */
package com.obmeren.obd.obdcommands.enums;

public enum DefaultHeaderCommand {

    SAE_J1850_PWM(1, ObdProtocol.SAE_J1850_PWM, "616AF1"),
    SAE_J1850_VPW(2, ObdProtocol.SAE_J1850_VPW, "686AF1"),
    ISO_9141_2(3, ObdProtocol.ISO_9141_2, "686AF1"),
    ISO_14230_4_KWP(4, ObdProtocol.ISO_14230_4_KWP, "C233F1"),
    ISO_14230_4_KWP_FAST(5, ObdProtocol.ISO_14230_4_KWP_FAST, "C233F1"),
    ISO_15765_4_CAN_11_500(6, ObdProtocol.ISO_15765_4_CAN, "7DF"),
    ISO_15765_4_CAN_29_500(7, ObdProtocol.ISO_15765_4_CAN_B, "DB33F1"),
    ISO_15765_4_CAN_11_250(8, ObdProtocol.ISO_15765_4_CAN_C, "7DF"),
    ISO_15765_4_CAN_29_250(9, ObdProtocol.ISO_15765_4_CAN_D, "DB33F1"),
    SAE_J1939_CAN_29_250(10, ObdProtocol.SAE_J1939_CAN, ""),
    USER1_CAN_11_125(11, ObdProtocol.USER1_CAN, "8110FC"),
    USER2_CAN_11_50(12, ObdProtocol.USER2_CAN, ""),
    UDS(13, ObdProtocol.UDS, ""),
    KWP2000(14, ObdProtocol.KWP2000, "");

    /**
     * Slot number from 1 to 14, unique across entries and used as the key by the int overloads; 0
     * or anything above 14 matches nothing.
     */
    private final int index;
    private final ObdProtocol obdProtocol;
    /**
     * Header text returned to callers; several entries share the same value and four carry an
     * empty one.
     */
    private final String command;

    DefaultHeaderCommand(int index, ObdProtocol obdProtocol, String command) {
        this.index = index;
        this.obdProtocol = obdProtocol;
        this.command = command;
    }


    /**
     * Returns the header of the entry whose index matches, e.g. 8 gives "7DF"; an unmatched index
     * gives an empty string, never null.
     */
    public static String getCommand(int index) {
        try {
            for (DefaultHeaderCommand entry : values()) {
                if (entry.index == index) {
                    return entry.command;
                }
            }
        } catch (IllegalArgumentException e) {
            e.getStackTrace();
        }
        return "";
    }

    /**
     * Keyed by protocol instead; each ObdProtocol appears in only one entry here, so the result is
     * that entry's header, or an empty string for an unlisted or null protocol.
     */
    public static String getCommand(ObdProtocol obdProtocol) {
        try {
            for (DefaultHeaderCommand entry : values()) {
                if (entry.obdProtocol == obdProtocol) {
                    return entry.command;
                }
            }
        } catch (IllegalArgumentException e) {
            e.getStackTrace();
        }
        return "";
    }

    /**
     * Returns the entry rather than its header, and null when no index matches, so callers must
     * check the result before use.
     */
    public static DefaultHeaderCommand getDefaultHeaderCommand(int index) {
        try {
            for (DefaultHeaderCommand entry : values()) {
                if (entry.index == index) {
                    return entry;
                }
            }
        } catch (IllegalArgumentException e) {
            e.getStackTrace();
        }
        return null;
    }

    /**
     * Protocol-keyed form of the lookup above; an unlisted or null protocol yields null.
     */
    public static DefaultHeaderCommand getDefaultHeaderCommand(ObdProtocol obdProtocol) {
        try {
            for (DefaultHeaderCommand entry : values()) {
                if (entry.obdProtocol == obdProtocol) {
                    return entry;
                }
            }
        } catch (IllegalArgumentException e) {
            e.getStackTrace();
        }
        return null;
    }

    public String getCommand() {
        return command;
    }
}
