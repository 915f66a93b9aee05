/*
 * Loads assets and maps them with Jackson into brand names, vehicle profiles and command headers.
 * Brand and header files go through FileReader.loadJSONFromAsset; the profile file goes through
 * loadEncryptJSONFromAsset and then this class's stronger checkToInvalidCharacter before parsing.
 * Each parse builds a fresh ObjectReader that ignores unknown properties. getBrandList,
 * getEnhanceProfileNamesByBrand and getProfileHeads return null when reading or parsing throws an
 * IOException.
 */
package com.alvetor.language.differentchoicelist.util;

import android.content.Context;
import android.util.Pair;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.alvetor.language.differentchoicelist.model.headers.CommandHeader;
import com.alvetor.language.differentchoicelist.model.profileCommands.EnhancedProfile;
import com.alvetor.language.differentchoicelist.model.profileCommands.ProfileName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonFileManager {
   private static final String HEADER_DIR = "headers";

   private static final String PROFILE_DIR = "profile";

   private final Context context;
   /**
    * Overwritten by every getObjectReader call, so it holds only the reader for the most recent
    * type.
    */
   private ObjectReader reader;

   public JsonFileManager(Context context) {
      this.context = context;
   }

   public List<String> getBrandList() {
      try {
         // Arrays.asList gives a fixed-size list backed by the parsed array, so adding or removing
         // throws.
         return Arrays.asList(getBrandsJson());
      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Flattens the brand's profiles: a profile with enhanced names adds one pair per name from
    * those entries, one without adds a pair from its own name and description; e.g. P1 with names
    * [N1, N2] and P2 with none give [(N1,..), (N2,..), (P2,..)].
    */
   public List<Pair<String, String>> getEnhanceProfileNamesByBrand(String brand) {
      try {
         List<EnhancedProfile> profileList = getProfiles(brand);

         List<Pair<String, String>> resultList = new ArrayList<>(profileList.size());
         for (EnhancedProfile enhancedProfile : profileList) {
            String description = enhancedProfile.getDescription();

            if (enhancedProfile.getEnhancedProfileNames() != null && enhancedProfile.getEnhancedProfileNames().length > 0) {
               for (ProfileName profileName : enhancedProfile.getEnhancedProfileNames()) {
                  resultList.add(new Pair<>(profileName.getName(), profileName.getDescription()));
               }
            } else
               resultList.add(new Pair<>(enhancedProfile.getName(), description));
         }
         return resultList;
      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }
   }

   public List<EnhancedProfile> getProfiles(String brand) throws IOException {
      TypeReference typeReference = new TypeReference<List<EnhancedProfile>>(){};
      String json = FileReader.getInstance()
                              .loadEncryptJSONFromAsset(context, getProfilesFilePath());
      // The cached text is already trimmed and free of the byte-order mark; this second pass also
      // unescapes it.
      json = checkToInvalidCharacter(json);
      Log.logMarina("JsonManager #getProfiles: ", " json = " + json, 0);

      List<EnhancedProfile> allProfiles = getObjectReader(typeReference).readValue(json);
      Log.logMarina("JsonManager #getProfiles: ", " allProfiles = " + allProfiles.size(), 0);

      List<EnhancedProfile> profiles = new ArrayList<>();

      // Only profiles whose isBrandContain accepts the brand are kept, and each kept profile's PID
      // set receives that profile's header.
      for (EnhancedProfile profile : allProfiles) {
         if (profile.isBrandContain(brand)){
            profile.getProfilePIDs().setHeader(profile.getHeader());
            profiles.add(profile);
         }
      }

      Log.logMarina("JsonManager #getProfiles: ", " result profilesForBrand = " + profiles.size(), 0);
      return profiles;
   }

   private String[] getBrandsJson() throws IOException {
      TypeReference typeReference = new TypeReference<String[]>(){};
      String json = FileReader.getInstance()
                              .loadJSONFromAsset(context, getBrandsFilePath());
      return getObjectReader(typeReference).readValue(json);
   }

   /**
    * Unwraps a JSON array stored as a quoted, escaped string: three backslashes and a quote first
    * become '' so they survive, other backslash escapes except \n lose their backslash, '' turns
    * back into \", and quotes before [{ or after }] are dropped. E.g. "[{\"n\":\"A\"}]" becomes
    * [{"n":"A"}].
    */
   private String checkToInvalidCharacter(String json) {
      if (json == null || json.length() == 0) return "";

      json = json.trim();
      json = json.replace("\ufeff", "");
      json = json.replaceAll("\\\\{3}+\\\"", "''");
      json = json.replaceAll("(\\\\)([^n])", "$2");
      json = json.replaceAll("''", "\\\\\"");
      json = json.replaceAll("(\\\"+(\\[\\{))", "[{");
      json = json.replaceAll("((\\}\\])+\\\")", "}]");
      return json;
   }

   public List<CommandHeader> getProfileHeads(String headerName) {
      try {
         TypeReference typeReference = new TypeReference<List<CommandHeader>>() {
         };
         String json = FileReader.getInstance()
                                 .loadJSONFromAsset(context, getHeadersFilePath());
         List<CommandHeader> commandHeaders = getObjectReader(typeReference).readValue(json);
         List<CommandHeader> headers = new ArrayList<>();
         // Keep the default header and the requested one
         for (CommandHeader commandHeader : commandHeaders) {
            // Headers keep file order; if headerName equals the default name, each matching header
            // is added twice.
            if (commandHeader.getName().equals(CommandHeader.DEFAULT_HEADERS_NAME)){
               headers.add(commandHeader);
            }
            if (commandHeader.getName().equals(headerName)){
               headers.add(commandHeader);
            }
         }

         return headers;
      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private <T> void instantiateMapper(TypeReference<T> typeReference){
      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      reader = objectMapper.readerFor(typeReference);
   }

   /**
    * Builds a new ObjectMapper on every call, so no mapper or reader is reused across parses.
    */
   private <T> ObjectReader getObjectReader(TypeReference<T> typeReference){
      instantiateMapper(typeReference);
      return reader;
   }

   private String getBrandsFilePath() {
      return PROFILE_DIR + "/" + "vehicle_brands";
   }

   /**
    * Static, unlike the other path helpers, so callers need no instance.
    */
   public static String getHeadersFilePath() {
      return HEADER_DIR + "/" + "headers_can_11";
   }

   private String getProfilesFilePath() {
      return PROFILE_DIR + "/" + "profiles";
   }
}
