/*
 * Wraps the array of ProfilePID entries for a profile. The custom Deserializer accepts only a JSON
 * array, and the constructor starts with an empty array. setHeader fills in a shared header on the
 * PIDs that lack their own.
 */
package com.alvetor.language.differentchoicelist.model.profileCommands;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;

@JsonDeserialize(using = ProfilePIDs.Deserializer.class)
public class ProfilePIDs {
    private ProfilePID[] profilePids;

    public ProfilePIDs() {
        profilePids = new ProfilePID[0];
    }

    /**
     * A null or empty header changes nothing. Otherwise only PIDs whose header is empty get it, so
     * explicit headers are kept. For example, headers ["", "X"] with setHeader("H1") become ["H1",
     * "X"].
     */
    public void setHeader(String header) {
        if (header == null) {
            return;
        }
        if (profilePids.length > 0 && !header.isEmpty()) {
            for (ProfilePID pid : profilePids
            ) {
                if (pid.getHeader().isEmpty()) {
                    pid.setHeader(header);
                }
            }
        }
    }

    public ProfilePID[] getProfilePids() {
        return profilePids;
    }

    public void setProfilePids(ProfilePID[] profilePids) {
        this.profilePids = profilePids;
    }

    public static class Deserializer extends JsonDeserializer<ProfilePIDs> {

        @Override
        public ProfilePIDs deserialize(JsonParser p, DeserializationContext context) throws IOException,
                JsonProcessingException {
            ProfilePIDs res = new ProfilePIDs();
            // Anything other than a JSON array at the current token throws IOException instead of
            // yielding an empty list.
            if (p.getCurrentToken() == JsonToken.START_ARRAY) {
                res.profilePids = p.readValueAs(ProfilePID[].class);
            } else {
                throw new IOException("Cannot deserialize ProfilePIDs");
            }
            return res;
        }
    }
}
