// Stand-in for the sign-in SDK: the response beside a me-request's profile; the app reads nothing
// of it.
package com.facebook;

public class GraphResponse {
}
