/*
 * Stand-in for Google Play services' Places AutocompleteFilter. The app passes none (null); the
 * stand-in autocomplete ignores a filter.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
