/*
 * Carries a token response: access token, refresh token and token type strings, an error code, a
 * union id, and a project id and name, all read-only.
 */
package com.dratavia.module_common_business.data;

public class UltraOauthModel {

    private String weixinUnionId;
    private String access_token;
    private String token_type;
    private String refresh_token;
    private int errorCode;
    /**
     * Kept as an int here, while HouseEntity keeps projectId as a String, so comparing the two
     * needs a conversion.
     */
    private int projectId;
    private String projectName;

    public String getWeixinUnionId() {
        return weixinUnionId;
    }

    public int getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
