package com.caltara.loothub.utilities;

/**
 * Constants shared by the web layer.
 */
public class AppConstants {

    public enum RequestType {
        GET, POST
    }
}
