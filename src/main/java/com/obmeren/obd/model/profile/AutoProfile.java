/*
 * Holds a vehicle brand together with an enhanced-profile object and two arrays of header
 * commands. The constructor wraps the profile name in a new EnhancedProfile and starts both arrays
 * empty. initHeaders then loads the named header set from JSON through JsonFileManager and decides
 * whether the default headers also apply. getHeadersCommand merges both arrays into one ordered
 * array without duplicates, and getEnhancedProfileForBrandName builds a display label from the
 * brand and the profile name.
 */
package com.obmeren.obd.model.profile;

import android.content.Context;

import com.alvetor.language.differentchoicelist.model.headers.CommandHeader;
import com.alvetor.language.differentchoicelist.model.profileCommands.EnhancedProfile;
import com.alvetor.language.differentchoicelist.util.JsonFileManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Vehicle profile: brand, enhanced profile and the header commands used with it.
 */
public class AutoProfile {

    private String mBrand;
    private EnhancedProfile mEnhancedProfile;
    private String[] mHeaders;
    /**
     * Set to null by initHeaders when the chosen header set turns default headers off;
     * getHeadersCommand skips it in that case.
     */
    private String[] mDefaultHeader;

    public AutoProfile(String brand, String enhancedProfile) {
        mBrand = brand;
        mEnhancedProfile = getEmptyEnhancedProfile();
        mEnhancedProfile.setName(enhancedProfile);
        mHeaders = new String[0];
        mDefaultHeader = new String[0];
    }

    /**
     * Retrieve headers commands from headers file
     *
     * @param headersName name of headers set (head id)
     */
    public void initHeaders(Context context, String headersName) {
        // Both locals start empty, so a null name leaves mHeaders as an empty array instead of
        // keeping older values; after an exception mHeaders gets whatever result held at that
        // point.
        String[] defaultHeaders = new String[0];
        String[] result = new String [0];
        if (headersName != null) {
            try {
                final List<CommandHeader> comHeadsList = new JsonFileManager(context).getProfileHeads(headersName);
                // Stays true when no entry matches headersName, so the default headers still
                // apply.
                boolean useDefaultHeaders = true;
                // The default entry and the requested entry may come in any order; if several
                // entries share a name, the last one wins.
                for (CommandHeader commandHead : comHeadsList) {
                    if (commandHead.getName().equals(CommandHeader.DEFAULT_HEADERS_NAME))
                        defaultHeaders = commandHead.getHeaders();
                    if (commandHead.getName().equals(headersName)) {
                        result = commandHead.getHeaders();
                        useDefaultHeaders = commandHead.isUseDefaultHeaders();
                    }
                }
                // mDefaultHeader changes only when loading succeeds; after an exception it keeps
                // its earlier value.
                if (useDefaultHeaders)
                    mDefaultHeader = defaultHeaders;
                else
                    mDefaultHeader = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHeaders = result;
    }

    /**
     * Returns the enhanced profile
     *
     */
    public EnhancedProfile getEnhancedProfile() {
        return mEnhancedProfile;
    }

    public EnhancedProfile getEmptyEnhancedProfile() {
        return new EnhancedProfile();
    }

    /**
     * Returns brand and enhanced profile name as a string
     *
     * @return brand and enhanced profile name
     */
    public String getEnhancedProfileForBrandName() {
        StringBuilder name = new StringBuilder();
        name.append(mBrand);
        // The separator is added only when both parts are non-empty: brand "Brand" and profile
        // "Sport" give "Brand : Sport", while an empty brand gives just "Sport".
        if (name.length() > 0 && !mEnhancedProfile.getName().isEmpty()) {
            name.append(" : ");
        }
        name.append(mEnhancedProfile.getName());
        return name.toString();
    }

    /**
     * @return headers and default headers command string
     */
    public String[] getHeadersCommand() {
        // LinkedHashSet keeps first-seen order and drops repeats: headers {"A","B"} and defaults
        // {"B","C"} give ["A","B","C"].
        LinkedHashSet<String> headers = new LinkedHashSet<>();
        if (mHeaders != null) {
            Collections.addAll(headers, mHeaders);
        }
        if (mDefaultHeader != null) {
            Collections.addAll(headers, mDefaultHeader);
        }
        return headers.toArray(new String[headers.size()]);
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        this.mBrand = brand;
    }

    public void setEnhancedProfile(EnhancedProfile enhancedProfile) {
        this.mEnhancedProfile = enhancedProfile;
    }

}
