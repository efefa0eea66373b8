/*
 * Holds the custom permission name strings for cloud and ADM push messages for this package.
 */
package com.caltara.loothub;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.caltara.loothub.permission.C2D_MESSAGE";

    public static final String RECEIVE_ADM_MESSAGE="com.caltara.loothub.permission.RECEIVE_ADM_MESSAGE";
  }
}
