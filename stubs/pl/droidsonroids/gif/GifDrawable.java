/* Stand-in for android-gif-drawable (pl.droidsonroids.gif): a drawable for a GIF resource. It
 * decodes the resource as a still picture (the first frame); the animation is not played. */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
    }
}
