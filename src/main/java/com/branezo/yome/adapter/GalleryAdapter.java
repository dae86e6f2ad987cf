/*
 * Grid adapter of the Gallery fragment: one square photo per GalleryModel of an album. The list is
 * the fragment's own, so the fragment adds photos to it and calls notifyDataSetChanged. Tapping a
 * photo hands its URL to EditInfo as the GALLERY_ITEM_UPDATE extra. EditInfo reads that extra only
 * in onCreate, so it is started with FLAG_ACTIVITY_CLEAR_TOP: the album and gallery screens above
 * it and the old EditInfo are finished, and a new EditInfo is created with the picked photo.
 */
package com.branezo.yome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branezo.yome.EditInfo;
import com.branezo.yome.R;
import com.branezo.yome.beans.GalleryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    private static final String GALLERY_ITEM_UPDATE = "GALLERY_ITEM_UPDATE";
    Context context;
    ArrayList<GalleryModel> galleryList;

    public GalleryAdapter(Context context, ArrayList<GalleryModel> galleryList) {
        this.context = context;
        this.galleryList = galleryList;
    }

    @Override
    public int getCount() {
        return galleryList.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(context).inflate(R.layout.gallery_image_item, parent, false);
        }
        final String imagePath = galleryList.get(position).imagePath;
        ImageView photo = (ImageView) item.findViewById(R.id.gallery_image);
        Picasso.with(context).load(imagePath).placeholder(R.drawable.profile_large_place_holder)
                .fit().centerCrop().into(photo);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The held context is the application context, so the start needs NEW_TASK; with
                // CLEAR_TOP it goes back to the task that holds EditInfo and replaces it.
                Intent intent = new Intent(context, EditInfo.class);
                intent.putExtra(GALLERY_ITEM_UPDATE, imagePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return item;
    }
}
