package com.dradenix.moweather.data.event;

/**
 * 关闭页面
 *
 */
public class CloseEvent {

}
