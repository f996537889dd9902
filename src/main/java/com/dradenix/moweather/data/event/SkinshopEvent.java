/*
 * Carries one state, DOWNLOAD, APPLY or DELETE; the private no-argument constructor makes callers
 * pass a state.
 */
package com.dradenix.moweather.data.event;

/**
 * 下载，应用，删除后刷新页面
 *
 */
public class SkinshopEvent {
    public enum stateEnum {DOWNLOAD, APPLY, DELETE }
    private stateEnum state;

    public stateEnum getState() {
        return state;
    }

    private SkinshopEvent(){}
    public SkinshopEvent(stateEnum state){
        this.state = state;
    }
}
