/*
 * Gives one eagerly created instance through getInstance; the instance carries no state or
 * behaviour of its own.
 */
package decoration;

/**
 * The image engine handed to the picture picker. The system's picker draws its own thumbnails,
 * so the engine holds nothing.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }
}
