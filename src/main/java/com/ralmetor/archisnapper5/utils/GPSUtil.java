/*
 * Formats a coordinate in the degree/minute/second rational form used by EXIF GPS tags; the two
 * ref helpers supply the hemisphere letters separately.
 */
package com.ralmetor.archisnapper5.utils;

public class GPSUtil {
    /**
     * This buffer is shared by every convert call, which is why convert locks on the class.
     */
    private static StringBuilder sb = new StringBuilder(20);

    /** this doesn't check if result > 60 */
    public static final String convert(double latitude) {
        synchronized(GPSUtil.class) {
            // The sign is dropped here. For example, -33.5 becomes "33/1,30/1,0/1000", and
            // latitudeRef gives "S".
            latitude = Math.abs(latitude);
            int degree = (int) latitude;
            latitude *= 60;
            latitude -= (degree * 60.0d);
            int minute = (int) latitude;
            latitude *= 60;
            latitude -= (minute * 60.0d);
            int second = (int) (latitude * 1000.0d);

            sb.setLength(0);
            sb.append(degree);
            sb.append("/1,");
            sb.append(minute);
            sb.append("/1,");
            sb.append(second);
            sb.append("/1000");
            return sb.toString();
        }
    }

    public static String latitudeRef(double latitude) {
        return latitude < 0.0d ? "S" : "N";
    }

    public static String longitudeRef(double longitude){
        return longitude < 0.0d ? "W" : "E";
    }
}
