/*
 * Process-wide static state for the logged-in user (credentials, login flags, an app-open counter)
 * plus two favorites strings kept in private preferences. Each favorites string has a save and
 * load pair that also moves data out of a file: loading reads the file named by the storage key in
 * Cache.DIR if it exists, copies it into preferences, deletes the file and otherwise reads
 * preferences with an empty default. Saving deletes that file and writes the current value, so
 * preferences become the only store. Both pairs run the same steps over different keys.
 */
package obnetec.childworld;

import java.io.File;

import obnetec.childworld.common.Cache;

public class App {

    public static final String APPLICATION_NAME = "obnetecKids";


    public static final String PERSIST_STRING = "PERSIST_";
    /**
     * Used both as the file name under Cache.DIR and as the preferences key.
     */
    public static final String STORAGE_FILE_NAME = "PERSIST_macKidsFav1";
    public static final String STORAGE_FILE_NAME2 = "PERSIST_macKidsFav2";


    // user credentials
    public static String userCitizenCode = "";
    public static String userId = "";
    public static String userPassword = "";
    public static String userFavorites;
    public static String userFavorites2;

    public static boolean loginWithFingerprint;

    public static boolean duringLogin = false;

    public static int _openAppCounter = 0;

    public static boolean kidSelected = false;

    public static void SaveUserSettings() {

        try {
            // Null or blank favorites are saved as empty, so clearing them replaces the
            // previously stored value in preferences.
            if ( (App.userFavorites == null) ||(App.userFavorites.trim().length() == 0)){
                // Blank or null favorites are stored as an empty string, never as null.
                App.userFavorites = "";
            }

            StringBuilder filePath = new StringBuilder(Cache.DIR.toString());
            filePath.append(File.separator);
            filePath.append(STORAGE_FILE_NAME);
            String completeFilePath = filePath.toString();

            // The file is deleted first, so a later load cannot overwrite the saved value with
            // older file contents.
            if (Cache.isFileExsist(completeFilePath)){
                Cache.deleteFile(completeFilePath);
            }

            Cache.writeStringToPrivatePreferences(
                    STORAGE_FILE_NAME,
                    App.userFavorites);
            return;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure is only printed; callers get no signal, and the stored value may be left
            // unchanged.
            return;
        }
    }

    public static void loadUserSettings() {
        try {
            StringBuilder filePath = new StringBuilder(Cache.DIR.toString());
            filePath.append(File.separator);
            filePath.append(STORAGE_FILE_NAME);
            String completeFilePath = (filePath.toString());

            if (Cache.isFileExsist(completeFilePath)){

                // The file content is copied into preferences and the file removed, so the next
                // load reads preferences instead.
                String priviousString = Cache.readStringFromFilePath(filePath);

                Cache.deleteFile(completeFilePath);

                Cache.writeStringToPrivatePreferences(STORAGE_FILE_NAME, priviousString);
                App.userFavorites = priviousString;

            }
            else {
                // Empty string when nothing was saved before.
                App.userFavorites = Cache.getStringFromPrivatePreferences(STORAGE_FILE_NAME, "");
            }


        }
        catch (Exception e){
            e.printStackTrace();
            return;
        }

    }

    /**
     * Same steps as SaveUserSettings, for the second favorites key.
     */
    public static void SaveUserSettings2() {

        try {
            if ( (App.userFavorites2 == null) ||(App.userFavorites2.trim().length() == 0)){
                App.userFavorites2 = "";
            }

            StringBuilder filePath = new StringBuilder(Cache.DIR.toString());
            filePath.append(File.separator);
            filePath.append(STORAGE_FILE_NAME2);
            String completeFilePath = filePath.toString();

            if (Cache.isFileExsist(completeFilePath)){
                Cache.deleteFile(completeFilePath);
            }

            Cache.writeStringToPrivatePreferences(
                    STORAGE_FILE_NAME2,
                    App.userFavorites2);
            return;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Same file-to-preferences move as loadUserSettings, for the second favorites key.
     */
    public static void loadUserSettings2() {
        try {
            StringBuilder filePath = new StringBuilder(Cache.DIR.toString());
            filePath.append(File.separator);
            filePath.append(STORAGE_FILE_NAME2);
            String completeFilePath = (filePath.toString());

            if (Cache.isFileExsist(completeFilePath)){

                String priviousString = Cache.readStringFromFilePath(filePath);

                Cache.deleteFile(completeFilePath);

                Cache.writeStringToPrivatePreferences(STORAGE_FILE_NAME2, priviousString);
                App.userFavorites2 = priviousString;

            }
            else {
                App.userFavorites2 = Cache.getStringFromPrivatePreferences(STORAGE_FILE_NAME2, "");
            }


        }
        catch (Exception e){
            e.printStackTrace();
            return;
        }

    }

}
