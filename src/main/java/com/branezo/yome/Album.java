/*
 * Lists the Facebook albums of the stored user. onCreate initialises the SDK, connects an empty
 * list to AlbumAdapter on a RecyclerView, then calls loadAlbum. loadAlbum sends an asynchronous
 * Graph request for that user's albums, and its callback adds one Album bean per returned entry to
 * the shared list and notifies the adapter. A failed or malformed response is only logged.
 */
package com.branezo.yome;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.branezo.yome.adapter.AlbumAdapter;
import com.branezo.yome.beans.MyUserDetails;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;

public class Album extends AppCompatActivity{
    /**
     * Shared by onCreate and the Graph callback: the adapter holds this same list, so added items
     * appear once the adapter is notified.
     */
    ArrayList<com.branezo.yome.beans.Album> albumList ;

    AlbumAdapter albumAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before loadAlbum builds its request, because that request reads the SDK's
        // current access token.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.content_album);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_theme_color));
        }

        Toolbar t = (Toolbar) findViewById(R.id.toolbar_my_trips);
        setSupportActionBar(t);
        getSupportActionBar().setTitle("My Album");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        albumList = new ArrayList<>();
        RecyclerView albumRecycler = (RecyclerView) findViewById(R.id.album_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        albumRecycler.setLayoutManager(layoutManager);
        albumAdapter = new AlbumAdapter(albumList,this);
        albumRecycler.setAdapter(albumAdapter);
        loadAlbum();

    }

    public void loadAlbum(){
        // The Graph path is built from the stored Facebook user id; a null id would produce the
        // path "/null/albums".
        MyUserDetails myUserDetails = MyUserDetails.getMyRideDetails(getApplicationContext());

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+myUserDetails.getFbUserId()+"/albums",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                      try{
                          Log.d("albums", "fb-images " + response.getJSONObject().getJSONArray("data"));
                          // If the response has no data array, the exception goes to the catch
                          // below and nothing is added.
                          JSONArray array = response.getJSONObject().getJSONArray("data");
                          // Each entry needs name, id and cover_photo. getString throws at the
                          // first missing key, so the albums before it stay in the list and the
                          // rest are dropped.
                          for(int i = 0 ; i < array.length() ; i++)
                          {
                              com.branezo.yome.beans.Album album = new com.branezo.yome.beans.Album();
                              album.setAlbumName(array.getJSONObject(i).getString("name"));
                              album.setAlbumId(array.getJSONObject(i).getString("id"));
                              album.setAlbumImage(array.getJSONObject(i).getString("cover_photo"));
                              albumList.add(album);
                              // Notifies once per album, so three albums refresh the adapter three
                              // times.
                              albumAdapter.notifyDataSetChanged();
                          }

                          JSONArray image = new JSONArray();


                      }catch (Exception e){

                          Log.e("album", e.getMessage());
                      }

                    }
                }
        ).executeAsync();

    }
}
