package com.branezo.yome.beans;

import java.io.Serializable;

/**
 * The type Gallery model.
 */
public class GalleryModel implements Serializable {
    /**
     * The Image path.
     */
    public String imagePath;

    /**
     * Instantiates a new Gallery model.
     *
     * @param path the path
     */
    public GalleryModel(String path){
        imagePath = path;
    }

    /**
     * Instantiates a new Gallery model.
     *
     * @param imagePath the image path
     * @param title     the title
     * @param id        the id
     */
    public GalleryModel(String imagePath,String title , int id){
        this.imagePath=imagePath;
    }
}
