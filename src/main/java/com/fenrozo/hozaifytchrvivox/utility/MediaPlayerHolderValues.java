/*
 * Holds mutable static values with no synchronization, shared by all code in the process.
 */
package com.fenrozo.hozaifytchrvivox.utility;

public class MediaPlayerHolderValues {

    public static int trackID = -1;
    /**
     * Starts as the text "-1", so compare it with equals, unlike the int trackID.
     */
    public static String parentTrackID = "-1";

    public static boolean needresumeing = false;
    public static int lastSeekPosition = 0;

    public static  boolean _doneloadingmediaplayerenstatnce = false;
}
