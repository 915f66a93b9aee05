/*
 * Holds one profile read from JSON, with each field bound to a named key by paired @JsonProperty
 * accessors, among them connection_cmnds, obd2, pids and multiname. The pids and multiname values
 * go through the custom array deserializers of ProfilePIDs and ProfileNames. The constructor seeds
 * both with empty holders, so they stay non-null unless the JSON sets them to null. The header
 * value is held here as a plain string and is not applied to the PIDs by this class.
 */
package com.alvetor.language.differentchoicelist.model.profileCommands;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(creatorVisibility = JsonAutoDetect.Visibility.ANY,
        fieldVisibility = JsonAutoDetect.Visibility.ANY)

public class EnhancedProfile {

    private String name;
    private String description;
    private String connectionCommands;
    private String header;
    private Boolean useOBD2;
    private String[] brands;
    private ProfilePIDs profilePIDs;
    private ProfileNames profileNames;

    public EnhancedProfile(){
        this.profilePIDs = new ProfilePIDs();
        this.profileNames = new ProfileNames();
    }

    @Override
    public String toString() {
        // Prints only the name and brands. Each brand is followed by a tab, so the text inside the
        // brackets ends with a tab; when brands is null it prints empty brackets.
        StringBuilder res = new StringBuilder();
        res.append("name : ").append(name);
        res.append("\nbrands : [");
        if (brands != null) {
            for (String brand : brands) {
                res.append(brand).append("\t");
            }
        }
        res.append("]");
        return res.toString();
    }

    /**
     * Returns null only when profileNames was set to null; otherwise it returns the holder's
     * array, which is empty by default.
     */
    public ProfileName[] getEnhancedProfileNames(){
        if (profileNames == null) {
            return null;
        }
        return profileNames.getProfileNames();
    }

    /**
     * Case-sensitive exact match against each entry; brands must be non-null before this is
     * called, because the loop dereferences it.
     */
    public boolean isBrandContain(String brand){
        for (String item : brands) {
            if (item.equals(brand)) {
                return true;
            }
        }
        return false;
    }

    @JsonProperty("brands")
    public String[] getBrands() {
        return brands;
    }
    @JsonProperty("connection_cmnds")
    public String getConnectionCommands() {
        return connectionCommands;
    }
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }
    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("multiname")
    public ProfileNames getProfileNames() {
        return profileNames;
    }

    @JsonProperty("pids")
    public ProfilePIDs getProfilePIDs() {
        return profilePIDs;
    }

    @JsonProperty("obd2")
    public Boolean getUseOBD2() {
        return useOBD2;
    }
    @JsonProperty("brands")
    public void setBrands(String[] brands) {
        this.brands = brands;
    }

    @JsonProperty("connection_cmnds")
    public void setConnectionCommands(String connectionCommands) {
        this.connectionCommands = connectionCommands;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("header")
    public void setHeader(String header) {
        this.header = header;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("multiname")
    public void setProfileNames(ProfileNames profileNames) {
        this.profileNames = profileNames;
    }

    @JsonProperty("pids")
    public void setProfilePIDs(ProfilePIDs profilePIDs) {
        this.profilePIDs = profilePIDs;
    }

    @JsonProperty("obd2")
    public void setUseOBD2(Boolean useOBD2) {
        this.useOBD2 = useOBD2;
    }
}
