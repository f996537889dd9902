package com.dradenix.moweather.data.event;

/**
 * The message field is assigned through setMessage; getMessage returns null until it has been set.
 */
public class ChangeEvent {
    /**
     * Kinds of change a subscriber can react to.
     */
    public enum EventMessage {
        /**
         * 更新ui
         */
        UPDATE_UI,
        /**
         * 退出此activity
         */
        FINISH_ACTIVITY,
        /**
         * 选择的点已改变
         */
        POINT_CHANGED,
        /**
         * 加载历史数据
         */
        LOAD_HISTOEY_DATA,
        /**
         * 登录
         */
        LOGIN,
        /**
         * 登出
         */
        LOGOUT,
        /**
         * 用于更换背景
         */
        CHANGE_BACKGROUND,
        /**
         * 修改个人头像
         */
        UPDATE_NICK_FACE
    }

    private EventMessage message;

    public EventMessage getMessage() {
        return message;
    }

    public void setMessage(EventMessage message) {
        this.message = message;
    }

}
