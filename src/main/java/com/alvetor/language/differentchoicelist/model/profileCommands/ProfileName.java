/*
 * Holds one name entry and its description, bound to the short JSON keys nm and dscr through
 * annotated accessors; toString prints both.
 */
package com.alvetor.language.differentchoicelist.model.profileCommands;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProfileName {
    private String description;
    private String name;

    public String toString(){
        return "nm : " + name + ", dscr : " + description;
    }

    @JsonProperty("dscr")
    public String getDescription() {
        return description;
    }
    @JsonProperty("nm")
    public String getName() {
        return name;
    }

    @JsonProperty("dscr")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("nm")
    public void setName(String name) {
        this.name = name;
    }
}
