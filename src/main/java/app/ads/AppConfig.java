/*
 * Holds process-wide settings and shared mutable state as public static fields that any class
 * reads and writes directly, such as the ad counter that AdManager advances. Because the fields
 * are static, none of them is written when an AppConfig instance is serialized.
 */
package app.ads;

import android.content.Context;

import app.model.Song;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Global configuration and shared state of the application
 */
public class AppConfig implements Serializable {



    public static int pageNumber = 1;
    public static String databaseName = "examplemusic-khmersong68.db";
    public static String packageName = "com.examplemusic.khmersong68";
    public static String apiVersion = "1";
    
    public static String baseUrl = "https://music.example/api/v1";



    public static int songIndex = 0;

    public static Context appContext;
    public static Boolean isLoading = false;
    public static Boolean isFirstLaunch = true;
    public static String queueKey = "";

    public static ArrayList<Song> songs = new ArrayList<>();
    public static Boolean isPremium = false;
    public static Boolean isLoggedIn = false;
    public static Boolean isDarkMode = false;
    public static Boolean isOffline = false;
    public static Boolean adsEnabled = true;
    /**
     * Kept as text rather than as a number.
     */
    public static String pageSize = "100";

    /**
     * 35000 milliseconds, which is 35 seconds.
     */
    public static int timeoutMillis = 35000;
    /**
     * Makes every 30th showAd call eligible for an ad, at counter values 0, 30, 60 and so on.
     */
    public static int adFrequency = 30;
    public static int adCounter = 0;
    public static Boolean notificationsEnabled = true;
    public static Boolean autoPlayEnabled = true;
    public static Boolean streaming = false;
    public static Boolean fromNotification = false;
    


}
