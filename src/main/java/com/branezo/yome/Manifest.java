package com.branezo.yome;

/**
 * Holds the permission name used for receiving GCM messages.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive GCM messages
     */
    public static final String C2D_MESSAGE = "com.branezo.yome.permission.C2D_MESSAGE";
  }
}
