/*
 * Each call returns new Glide options that scale a picture to fill its view and crop what
 * overflows.
 */
package decoration;

import com.bumptech.glide.request.RequestOptions;

/** Glide options of the profile and post pictures. */
public class ImageOptions {

    public RequestOptions getOptions() {
        return new RequestOptions().centerCrop();
    }
}
