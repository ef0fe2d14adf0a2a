package media;

/** The kinds of media the pickers offer. */
public class MediaTypes {

    public static int ofImage() {
        return 1;
    }
}
