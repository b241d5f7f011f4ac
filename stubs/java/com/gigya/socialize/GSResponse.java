// Stand-in for the Gigya socialize SDK (not served by any registry): a method's answer, an error
// code (0 for success), its message and the data fields.
package com.gigya.socialize;

public class GSResponse {
    private final int errorCode;
    private final String errorMessage;
    private final GSObject data;

    public GSResponse(int errorCode, String errorMessage, GSObject data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data == null ? new GSObject() : data;
        this.data.put("errorCode", errorCode);
        if (errorMessage != null) this.data.put("errorMessage", errorMessage);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public GSObject getData() {
        return data;
    }

    public String getString(String key, String defaultValue) {
        return data.getString(key, defaultValue);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return data.getBool(key, defaultValue);
    }

    public GSObject getObject(String key, GSObject defaultValue) {
        return data.getObject(key, defaultValue);
    }

    public GSArray getArray(String key, GSArray defaultValue) {
        return data.getArray(key, defaultValue);
    }
}
