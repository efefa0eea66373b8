/* Stand-in for the android-gif-drawable library's listener (not served here): told each time a
 * GifDrawable finishes a loop of its frames. */
package pl.droidsonroids.gif;

public interface AnimationListener {
    /** Called on the main thread after the last frame of a loop; loopNumber counts from 0. */
    void onAnimationCompleted(int loopNumber);
}
