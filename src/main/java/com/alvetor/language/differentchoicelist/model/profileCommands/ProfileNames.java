/*
 * Wraps an array of ProfileName entries read from JSON. The custom Deserializer accepts only a
 * JSON array and reads each element as a ProfileName. The no-argument constructor starts with an
 * empty array, so the getter never returns null for an instance built that way.
 */
package com.alvetor.language.differentchoicelist.model.profileCommands;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;

@JsonDeserialize(using = ProfileNames.Deserializer.class)
public class ProfileNames {
    private ProfileName[] profileNames;

    public ProfileNames() {
        profileNames = new ProfileName[0];
    }

    public ProfileName[] getProfileNames() {
        return profileNames;
    }

    public static class Deserializer extends JsonDeserializer<ProfileNames> {

        @Override
        public ProfileNames deserialize(JsonParser p, DeserializationContext context) throws IOException,
                JsonProcessingException {
            ProfileNames res = new ProfileNames();
            // The parser must be positioned on the array's opening token. A JSON object, string or
            // any other token throws IOException, so the enclosing profile fails to load.
            if(p.getCurrentToken()== JsonToken.START_ARRAY) {
                res.profileNames = p.readValueAs(ProfileName[].class);
            } else {
                throw new IOException("Cannot deserialize ProfilePIDs");
            }
            return res;
        }
    }
}
