package models;

/**
 * The backend's answer to a login: the tokens later calls send.
 */
public class LoginResponse {
    public String accessToken, refreshToken, refreshTokenHeader;
}
