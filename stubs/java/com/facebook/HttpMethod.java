/*
 * Stand-in for the Facebook Android SDK's HttpMethod. The app only sends GET requests.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
