/*
 * Carries a brand name, its header strings and a flag for falling back to default headers. Jackson
 * binds these to the JSON keys brand, headers and use_default_headers through the paired annotated
 * getters and setters.
 */
package com.alvetor.language.differentchoicelist.model.headers;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(creatorVisibility = JsonAutoDetect.Visibility.ANY, fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CommandHeader {
    public static String DEFAULT_HEADERS_NAME = "Default";
    private String brand = null;
    private String[] headers = new String[0];
    /**
     * With headers starting as an empty array, JSON that omits both keys yields default headers
     * and no custom entries.
     */
    private boolean useDefaultHeaders = true;

    @JsonProperty("use_default_headers")
    public Boolean isUseDefaultHeaders() {
        return useDefaultHeaders;
    }

    @JsonProperty("brand")
    public String getName() {
        return brand;
    }
    @JsonProperty("headers")
    public String[] getHeaders() {
        return headers;
    }
    @JsonProperty("headers")
    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    /**
     * Overloads the getter's name; Jackson treats it as the setter because both carry the same
     * use_default_headers key.
     */
    @JsonProperty("use_default_headers")
    public void isUseDefaultHeaders(Boolean b) {
        this.useDefaultHeaders = b;
    }

    @JsonProperty("brand")
    public void setName(String name) {
        this.brand = name;
    }
}
