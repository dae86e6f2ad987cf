package com.branezo.yome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.branezo.yome.adapter.GalleryAdapter;
import com.branezo.yome.beans.GalleryModel;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Gallery#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Gallery extends Fragment{
    String TAG = "GalleryFrag";
    private static final String ALBUM_ID = "ALBUM_ID";
    private static final String ARG_PARAM2 = "param2";
    private static final String IMAGE_CACHE_DIR = "thumbs";
    ArrayList<GalleryModel> galleryModelArrayList;
    GalleryAdapter galleryAdapter;
    private static int count = 0;

    private String mAlbumIdParam;

    private int mImageThumbSize;
    private int mImageThumbSpacing;

    View parent_scroll;

    public Gallery() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment Gallery.
     */
    public static Gallery newInstance(String albumId) {
        Gallery fragment = new Gallery();
        Bundle args = new Bundle();
        args.putString(ALBUM_ID, albumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAlbumIdParam = getArguments().getString(ALBUM_ID);
        }
    }

    /**
     * The adapter is attached to an empty list. Items arrive later from the Graph request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parent_scroll = inflater.inflate(R.layout.fragment_gallery, container, false);
        // The grid and the adapter share galleryModelArrayList, so appending to the list and
        // notifying the adapter is enough to show new items.
        GridView view = (GridView)parent_scroll.findViewById(R.id.test);
        galleryModelArrayList = new ArrayList<>();
        galleryAdapter = new GalleryAdapter(getActivity().getApplicationContext(), galleryModelArrayList);
        view.setAdapter(galleryAdapter);
        loadAlbumById(mAlbumIdParam);
        return parent_scroll;
    }


    /**
     * Requests the /{albumId}/photos edge with the current Facebook access token. Only the first
     * page in "data" is read, and later pages are not requested.
     */
    private void loadAlbumById(String albumId) {
        // If mAlbumIdParam is null, concatenation makes the path "/null/photos".
        GraphRequest getUserPhotos = new GraphRequest(AccessToken.getCurrentAccessToken(), ("/" + albumId + "/photos"), null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        try{
                            JSONObject responseObject = graphResponse.getJSONObject();
                            // A failed request carries no JSON body
                            if (responseObject == null) {
                                Log.e(TAG, "error in getting album/photo");
                                return;
                            }
                            JSONArray profileImages = responseObject.getJSONArray("data");
                            // Each entry's "source" URL becomes one grid item. If an entry lacks
                            // "source", a JSONException stops the loop, and the items added so far
                            // are still reported to the adapter.
                            for (int p=0; p<profileImages.length(); p++){
                                Log.d(TAG, "Profile - "+profileImages.getJSONObject(p).getString("source"));
                                galleryModelArrayList.add(new GalleryModel(profileImages.getJSONObject(p).getString("source")));
                            }
                            // This notifies the adapter once, after the whole page is added,
                            // instead of once per item.
                            galleryAdapter.notifyDataSetChanged(); }catch (JSONException e){ Log.e(TAG, "error in getting album/photo"); galleryAdapter.notifyDataSetChanged(); }
                    }
                } );
        getUserPhotos.executeAsync();
    }


}
