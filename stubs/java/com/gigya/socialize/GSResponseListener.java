// Stand-in for the Gigya socialize SDK (not served by any registry): the callback of every request.
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
