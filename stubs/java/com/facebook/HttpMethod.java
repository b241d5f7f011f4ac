// Stand-in for the Facebook SDK's request method (see StandInFacebook).
package com.facebook;

public enum HttpMethod {
    GET, POST
}
