/*
 * Reads asset files as text and caches each result by path in a process-wide singleton, so each
 * path is read at most once. Both load methods check the cache, decode the bytes as UTF-8 without
 * newlines, pass the text through checkToInvalidCharacter and store the (path, text) pair.
 */
package com.alvetor.language.differentchoicelist.util;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileReader {
   private static FileReader instance;
   /**
    * Shared by both load methods and keyed only by path, so a path first loaded through one method
    * returns that cached text from the other; entries are never removed.
    */
   private List<Pair<String, String>> loadedFilesList = new ArrayList<>();

   /**
    * Created on first call; every later call returns the same instance and cache.
    */
   public static FileReader getInstance() {
      if (instance == null){
         instance = new FileReader();
      }
      return instance;
   }

   private FileReader() {
   }

   public String loadJSONFromAsset(Context context, String path) {
      int index = checkReadFile(path);
      if (index >= 0) {
         return loadedFilesList.get(index).second;
      }

      String json;
      try {
         json = readFile(context, path);
      } catch (Exception ex) {
         ex.printStackTrace();
         // A failed read is stored as an empty string, so this and later calls return "" without
         // trying again.
         json = null;
      }

      Pair<String, String> pairData = new Pair<>(path, checkToInvalidCharacter(json));
      loadedFilesList.add(pairData);

      return pairData.second;
   }

   public String loadEncryptJSONFromAsset(Context context, String path) {
      int index = checkReadFile(path);
      if (index >= 0) {
         return loadedFilesList.get(index).second;
      }

      String json = null;
      try {
         // If readByteFromFile fails it returns null, the String constructor then throws, and the
         // last catch leaves json null, which is cached as an empty string.
         byte[] bytes = readByteFromFile(context, path);
         json = new String(bytes, "UTF-8");
         json = json.replaceAll("\n", "");

      } catch (IOException e) {
         e.printStackTrace();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }

      Pair<String, String> pairData = new Pair<>(path, checkToInvalidCharacter(json));
      loadedFilesList.add(pairData);
      return pairData.second;
   }

   private String readFile(Context context, String path) {
      String json = null;
      try {
         InputStream is = context.getAssets()
                                 .open(path);
         int size = is.available();
         byte[] buffer = new byte[size];
         is.read(buffer);
         is.close();
         json = new String(buffer, "UTF-8");
         json = json.replaceAll("\n", "");

      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return json;
   }

   private byte[] readByteFromFile(Context context, String path) {
      try {
         InputStream is = context.getAssets()
                                 .open(path);
         int size = is.available();
         byte[] buffer = new byte[size];
         is.read(buffer);
         is.close();
         return buffer;
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Linear search over the cache; returns the index of the first entry with this path, or -1.
    */
   private int checkReadFile(String path){
      for(Pair<String, String> pair : loadedFilesList){
         if (pair.first.equals(path)){
            return loadedFilesList.indexOf(pair);
         }
      }
      return -1;
   }

   private String checkToInvalidCharacter(String json){
      if (json == null || json.length() == 0) return "";
      json = json.trim();
      json = json.replace("\ufeff", "");
      return json;
   }
}
