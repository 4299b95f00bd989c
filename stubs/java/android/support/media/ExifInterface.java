// Stand-in for the old support library's ExifInterface, which no registry here serves.
package android.support.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the old support library's ExifInterface, which Picasso reads orientations with and
 * no registry here serves: the androidx class under the old name.
 */
public class ExifInterface extends androidx.exifinterface.media.ExifInterface {

    public ExifInterface(InputStream inputStream) throws IOException {
        super(inputStream);
    }
}
