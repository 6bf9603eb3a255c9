package photo;

import android.net.Uri;

/** What to crop and how: the source picture, the output file, aspect ratio and output size in px. */
public class CropOptions {

    private final Uri uri;
    private final Uri output;
    private final int aspectX, aspectY, outputX, outputY;

    public CropOptions(Uri uri, Uri output, int aspectX, int aspectY, int outputX, int outputY) {
        this.uri = uri;
        this.output = output;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getOutput() {
        return output;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }
}
