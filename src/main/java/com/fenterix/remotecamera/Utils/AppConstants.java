/*
 * Gathers shared string keys, tags and timeout numbers as public static fields that other classes
 * read by name; the fields are not final, so an assignment anywhere changes the value for every
 * later reader.
 */
package com.fenterix.remotecamera.Utils;

public class AppConstants {
    public static String logTag = "SayCheeseApp";
    public static String peerAddressKey = "peerAddress";
    public static String isGroupOwnerKey = "isGroupOwner";
    public static String isCameraKey = "isCamera";
    public static String remoteShutterFragmentTag = "remoteShutterFragment";
    public static String cameraFragmentTag = "cameraFragment";
    public static String prefsName = "FenteRixPrefences";
    /**
     * Key values are compared as text wherever they are read, so changing one loses access to
     * anything stored under the old text.
     */
    public static String shouldDisconnectKey = "should_disconnect";
    public static String shouldKeepPersistentGroupKey = "should_keep_persistent_group";
    public static String groupOwnerKey = "group_owner";
    public static String tutorialShownKey = "tutorial_showm";
    public static String wikigameInstalledKey = "wikigame_installed";
    public static String isFirstTimeKey = "isFirstTime";
    public static String KEY_SAVE_DEVICES = "save_devices";
    public static int socketTimeout = 70_000;
    public static int connectTimeout = 14_000;

    // 12hrs
    public static long persistDurationMillis = 12*60*60*1000;
}
