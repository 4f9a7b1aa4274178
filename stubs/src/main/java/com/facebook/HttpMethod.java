// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
