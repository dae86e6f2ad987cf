/*
 * Part of the stand-in for Google Play services' Places (no counterpart in the real library):
 * answers GeoDataApi from the class-path resource /places.json, of the shape
 *   {"places": [{"id": "...", "name": "...", "address": "...", "lat": 12.97, "lng": 77.59}, ...]}
 * A prediction's description is "name, address". Autocomplete keeps the places whose description
 * contains the typed text (ignoring case), those starting with it first, and among equals those
 * inside the given bounds first (the bounds bias, not restrict). A lookup by id succeeds when
 * every id asked for is in the list.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Unlike Google Play services, which asks its servers through the connected client, this reads and
 * parses /places.json again on every call and builds the whole answer before the PendingResult is
 * returned. It never reads the client argument and ignores the filter. An unreadable or malformed
 * resource gives an ERROR status with no entries instead of an exception. getPlaceById reports
 * ERROR when no id is passed or any id is unknown, but still returns the places it found: ids
 * {known, unknown} give one place and "NOT_FOUND [unknown]".
 */
final class PlacesData implements GeoDataApi {

    private static final String RESOURCE = "/places.json";

    private static final class Entry {
        final Place place;
        final String description;

        Entry(Place place, String description) {
            this.place = place;
            this.description = description;
        }
    }

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        List<Entry> entries;
        try {
            entries = load();
        } catch (IOException | JSONException e) {
            return new PendingResult<>(new AutocompletePredictionBuffer(
                    new Status(Status.ERROR, "cannot read " + RESOURCE + ": " + e.getMessage()),
                    Collections.<AutocompletePrediction>emptyList()));
        }
        final String text = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Entry> matches = new ArrayList<>();
        if (text.length() > 0) {
            for (Entry entry : entries) {
                if (entry.description.toLowerCase(Locale.ROOT).contains(text)) {
                    matches.add(entry);
                }
            }
        }
        Collections.sort(matches, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                int byStart = rankStart(a) - rankStart(b);
                return byStart != 0 ? byStart : rankBounds(a) - rankBounds(b);
            }

            private int rankStart(Entry entry) {
                return entry.description.toLowerCase(Locale.ROOT).startsWith(text) ? 0 : 1;
            }

            private int rankBounds(Entry entry) {
                return bounds != null && bounds.contains(entry.place.getLatLng()) ? 0 : 1;
            }
        });
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Entry entry : matches) {
            predictions.add(new AutocompletePrediction(entry.place.getId(), entry.description));
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(
                new Status(Status.SUCCESS, null), predictions));
    }

    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Entry> entries;
        try {
            entries = load();
        } catch (IOException | JSONException e) {
            return new PendingResult<>(new PlaceBuffer(
                    new Status(Status.ERROR, "cannot read " + RESOURCE + ": " + e.getMessage()),
                    Collections.<Place>emptyList()));
        }
        List<Place> found = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String placeId : placeIds) {
            Place place = null;
            for (Entry entry : entries) {
                if (entry.place.getId().equals(placeId)) {
                    place = entry.place;
                    break;
                }
            }
            if (place != null) {
                found.add(place);
            } else {
                missing.add(placeId);
            }
        }
        Status status;
        if (placeIds.length == 0 || !missing.isEmpty()) {
            status = new Status(Status.ERROR, "NOT_FOUND " + missing);
        } else {
            status = new Status(Status.SUCCESS, null);
        }
        return new PendingResult<>(new PlaceBuffer(status, found));
    }

    private static List<Entry> load() throws IOException, JSONException {
        InputStream in = PlacesData.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new FileNotFoundException("class-path resource " + RESOURCE);
        }
        String text;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            text = out.toString("UTF-8");
        } finally {
            in.close();
        }
        JSONArray places = new JSONObject(text).getJSONArray("places");
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            String name = place.getString("name");
            LatLng latLng = new LatLng(place.getDouble("lat"), place.getDouble("lng"));
            entries.add(new Entry(new Place(place.getString("id"), name, latLng),
                    name + ", " + place.getString("address")));
        }
        return entries;
    }
}
