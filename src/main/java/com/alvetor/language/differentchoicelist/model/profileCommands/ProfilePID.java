/*
 * Holds one PID definition read from JSON under the short keys c, n, f, u and h for the code,
 * name, equation, unit and header, plus max and min. Field defaults apply when a key is missing:
 * header is empty, max is "100" and min is "0". The empty header lets ProfilePIDs.setHeader
 * recognise PIDs without their own header and fill them in later. All values stay strings, and the
 * class does not parse or evaluate them.
 */
package com.alvetor.language.differentchoicelist.model.profileCommands;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ProfilePID {
    private String header = "";
    private String equation;
    private String pid;
    /**
     * Also accepts the key Maximum when reading, so either spelling fills this field.
     */
    @JsonAlias({"max", "Maximum"})
    private String max = "100";

    private String name;
    /**
     * Also accepts the key Minimum when reading.
     */
    @JsonAlias({"min","Minimum"})
    private String min = "0";
    private String unit;


    public ProfilePID(){

    }

    /**
     * Lists every field in a fixed order, and the output always ends with a trailing comma and
     * space.
     */
    public String toString(){
        StringBuilder res = new StringBuilder();
        res.append("HEADER : ").append(header);
        res.append(", EQUATION : ").append(equation);
        res.append(", UNIT : ").append(unit);
        res.append(", NAME : ").append(name);
        res.append(", PID : ").append(pid);
        res.append(", MAX : ").append(max);
        res.append(", MIN : ").append(min);
        res.append(", ");
        return res.toString();
    }
    @JsonProperty("f")
    public String getEquation() {
        return equation;
    }

    @JsonProperty("h")
    public String getHeader() {
        return header;
    }

    @JsonProperty("max")
    public String getMax() {
        return max;
    }

    @JsonProperty("min")
    public String getMin() {
        return min;
    }

    @JsonProperty("n")
    public String getName() {
        return name;
    }

    @JsonProperty("c")
    public String getPID() {
        return pid;
    }

    @JsonProperty("u")
    public String getUnit() {
        return unit;
    }

    @JsonProperty("f")
    public void setEquation(String equation) {
        this.equation = equation;
    }

    @JsonProperty("h")
    public void setHeader(String header) {
        this.header = header;
    }

    @JsonProperty("max")
    public void setMax(String max) {
        this.max = max;
    }

    @JsonProperty("min")
    public void setMin(String min) {
        this.min = min;
    }

    @JsonProperty("n")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("c")
    public void setPID(String PID) {
        this.pid = PID;
    }

    @JsonProperty("u")
    public void setUnit(String unit) {
        this.unit = unit;
    }

}
