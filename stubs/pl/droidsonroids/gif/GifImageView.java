/* Stand-in for the android-gif-drawable library's GifImageView (not served here): an ImageView
 * whose setImageResource plays GIF resources through a GifDrawable. */
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays GIF resources passed to setImageResource, but the constructor ignores attrs. A GIF given
 * as android:src in XML is therefore left to ImageView and is not animated, unlike the library's
 * view, which plays it.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** GIF resources become a playing GifDrawable; any other resource is set as usual. */
    @Override
    public void setImageResource(int resId) {
        byte[] bytes = readResource(resId);
        if (bytes == null || bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I'
                || bytes[2] != 'F') {
            super.setImageResource(resId);
            return;
        }
        Drawable old = getDrawable();
        if (old instanceof GifDrawable) {
            ((GifDrawable) old).stop();
        }
        setImageDrawable(new GifDrawable(bytes));
    }

    private byte[] readResource(int resId) {
        try {
            InputStream in = getResources().openRawResource(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Resources.NotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
