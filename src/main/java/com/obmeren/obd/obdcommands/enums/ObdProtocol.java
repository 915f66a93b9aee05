package com.obmeren.obd.obdcommands.enums;

/**
 * ELM327 protocol numbers '1'..'C' in adapter order (the DefaultHeaderCommand indexes follow it).
 * UDS and KWP2000 are tags for the manufacturer DTC requests, not protocols the adapter selects.
 */
public enum ObdProtocol {

    SAE_J1850_PWM("1"),
    SAE_J1850_VPW("2"),
    ISO_9141_2("3"),
    ISO_14230_4_KWP("4"),
    ISO_14230_4_KWP_FAST("5"),
    ISO_15765_4_CAN("6"),
    ISO_15765_4_CAN_B("7"),
    ISO_15765_4_CAN_C("8"),
    ISO_15765_4_CAN_D("9"),
    SAE_J1939_CAN("A"),
    USER1_CAN("B"),
    USER2_CAN("C"),
    UDS("U"),
    KWP2000("K");

    private final String value;

    ObdProtocol(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Protocols 6 to C and UDS run over CAN.
     */
    public boolean isCanProtocol() {
        return this == UDS || (ordinal() >= ISO_15765_4_CAN.ordinal() && ordinal() <= USER2_CAN.ordinal());
    }
}
