package com.branezo.yome.beans;

/**
 * One Facebook photo album of the user: its name, its id and the id of its cover photo.
 */
public class Album {

    String albumName;
    String albumId;
    /**
     * The cover_photo id of the album; its picture is fetched from /{id}/picture.
     */
    String albumImage;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }
}
