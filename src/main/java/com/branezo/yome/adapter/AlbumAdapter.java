/*
 * Shows a list of Album items as cards, each with the album name and a circular cover thumbnail,
 * and opens GalleryImages for the tapped album. Because getItemViewType returns the position,
 * RecyclerView asks onCreateViewHolder for a separate holder per position, and all filling of the
 * card happens there, so onBindViewHolder stays empty. The cover URL is fetched asynchronously
 * from the Facebook Graph API and loaded by Picasso when the response arrives. The album id
 * travels from the card's tag to the click handler, which is this adapter itself.
 */
package com.branezo.yome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.yome.GalleryImages;
import com.branezo.yome.R;
import com.branezo.yome.background.Helpers;
import com.branezo.yome.beans.Album;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> implements View.OnClickListener {
    ArrayList<Album> albumList;

    Activity activity;
    public AlbumAdapter(ArrayList<Album> albumList, Activity activity) {
        this.albumList = albumList;
        this.activity = activity;
    }

    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_layer, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // viewType equals the position here, so the third card (viewType 2) reads
        // albumList.get(2).
        Album myAlbum = albumList.get(viewType);
        TextView albumName= (TextView) holder.cardView.findViewById(R.id.album_name);
        albumName.setText(myAlbum.getAlbumName());


        // onClick later reads this tag to know which album was tapped.
        view.setTag(myAlbum.getAlbumId());
        view.setOnClickListener(this);
        Bundle params = new Bundle();
        params.putString("type", "thumbnail");
        // With redirect false the Graph API answers with JSON holding data.url instead of
        // redirecting to the image, which is why the callback reads that path.
        params.putBoolean("redirect", false);
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+myAlbum.getAlbumImage()+"/picture",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            ImageView coverImage = (ImageView) holder.cardView.findViewById(R.id.album_image);
                            Picasso.with(activity).load(response.getJSONObject().getJSONObject("data").getString("url"))
                                    .transform(new Helpers.CircleTransform())
                                    .placeholder(R.drawable.com_facebook_profile_picture_blank_square).into(coverImage);
                            Log.d("Album cvr image","" +response.getJSONObject().getJSONObject("data").getString("url"));
                        } catch (Exception e) {
                            Log.e("album cover", e.getMessage());

                        }

                    }
                }
        ).executeAsync();

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own type keeps RecyclerView from reusing a card built for
        // another album.
        return position;
    }


    @Override
    public void onBindViewHolder(AlbumAdapter.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return this.albumList.size();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, GalleryImages.class);
        // The tag is turned into a string, so GalleryImages receives ALBUM_ID as a String extra.
        intent.putExtra("ALBUM_ID", ""+view.getTag());
        activity.startActivity(intent);

    }

    /**
     * View holder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View cardView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView;

        }
    }
}
