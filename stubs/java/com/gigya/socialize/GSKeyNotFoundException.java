// Stand-in for the Gigya socialize SDK (not served by any registry): the exception its typed getters throw.
package com.gigya.socialize;

public class GSKeyNotFoundException extends Exception {
    public GSKeyNotFoundException(String key) {
        super("GSObject does not contain a value for key " + key);
    }
}
