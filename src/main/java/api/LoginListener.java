/*
 * Callbacks for the social login flow: onStartLoad and onFinishLoad bracket a login or password
 * request, and a result method such as onFBSuccessApi, onSuccessApi, onRequestPass or onFailureApi
 * follows.
 */
package api;

/**
 * What SocialLoginHelper reports to the landing screen.
 */
public interface LoginListener {
    void onSuccessApi(String responseMessage, String uid, String uidSignature, String timestamp, String provider);

    void onFailureApi(String type);

    void onRequestPass();

    void onStartLoad();

    void onFinishLoad();

    void onFBSuccessApi(String responseMessage, String uid, String uidSignature, String timestamp, String provider);

    void onAccountsLinkedSuccessfully(String responseMessage, String uid, String uidSignature, String timestamp, String provider);
}
