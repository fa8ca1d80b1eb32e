// Stand-in for the sign-in SDK: the error a sign-in callback may be given.
package com.facebook;

public class FacebookException extends RuntimeException {
}
