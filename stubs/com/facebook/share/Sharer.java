/* Stand-in for the Facebook SDK's Sharer (the real SDK needs Facebook's servers and sign-in):
   holds the Result type of a share. */
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
