// Stand-in for the image slider library's SlideModel (not served by any registry here): one picture
// of an ImageSlider, given by its URL, centre-cropped or not.
package com.denzcoskun.imageslider.models;

public class SlideModel {
    public final String imageUrl;
    public final boolean centerCrop;

    public SlideModel(String imageUrl, boolean centerCrop) {
        this.imageUrl = imageUrl;
        this.centerCrop = centerCrop;
    }
}
