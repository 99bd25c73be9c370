/*
 * Shared string keys for image and crop parameters, plus a session timeout in seconds.
 */
package obnetec.childworld.common;

public class ChildWorldConstants {
    public static final String PAR_IMAGE_URI = "imageUri";
    public static final String PAR_IMAGE_DEGREE = "imageDegree";
    public static final String PAR_PATH_IMAGE = "ImagePath";
    public static final String PAR_CROP_HEIGHT = "CropHeight";
    public static final String PAR_CROP_WIDTH = "CropWidth";
    public static final String PAR_IMAGE_NAME = "ImageName";
    public static final String PAR_IS_OVAL = "IsOval";
    /**
     * Equals 300 seconds.
     */
    public static final long APP_SESSION_TIMEOUT_SEC = 5 * 60; //5 minutes ---> 5 * 60
}
