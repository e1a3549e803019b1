/*
 * Event object carrying a type string, an optional origin URL and a parameter map, built through
 * constructors, setters or the static factories.
 */
package com.dratavia.platform.eventbus.entities;

import java.util.Map;

/**
 * 基事件
 */
public class BaseEvent {

    /**
     * The no-arg constructor leaves all three fields null until setters run.
     */
    public BaseEvent() {
    }

    /**
     * Copies field values only; the params map is shared by both events, so changes to it show in
     * each.
     */
    public BaseEvent(BaseEvent event) {
        this.type = event.getType();
        this.origUrl = event.getOrigUrl();
        this.params = event.getParams();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrigUrl() {
        return origUrl;
    }

    public void setOrigUrl(String origUrl) {
        this.origUrl = origUrl;
    }

    public BaseEvent(String type) {
        this.type = type;
    }

    public BaseEvent(String type, Map<String, Object> params) {
        this.type = type;
        this.params = params;
    }

    public BaseEvent(String type, String origUrl, Map<String, Object> params) {
        this.type = type;
        this.origUrl = origUrl;
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    private String type;//事件类型
    private String origUrl;
    private Map<String, Object> params;

    /*=========以下为链式调用===========*/
    public static BaseEvent withType(String type) {
        // Factory results leave origUrl null, and withType also leaves params null.
        return new BaseEvent(type);
    }

    public static BaseEvent withTypeAndMap(String type, Map<String, Object> params) {
        return new BaseEvent(type, params);
    }
}
