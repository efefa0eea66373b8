/* Stand-in for the Facebook SDK's FacebookException (the real SDK needs Facebook's servers and
   sign-in): a plain runtime exception. */
package com.facebook;

public class FacebookException extends RuntimeException {
}
