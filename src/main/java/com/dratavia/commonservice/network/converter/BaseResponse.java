/*
 * Gson target for the envelope fields. It has getters only, so values are filled by Gson's field
 * reflection. A missing code or openid stays null.
 */
package com.dratavia.commonservice.network.converter;

/**
 * The envelope fields the converter checks: code "0", errorCode 0 (also when absent), or an
 * openid (OAuth token bodies).
 */
class BaseResponse {
    private String code;
    private int errorCode;
    private String openid;

    public String getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOpenid() {
        return openid;
    }
}
