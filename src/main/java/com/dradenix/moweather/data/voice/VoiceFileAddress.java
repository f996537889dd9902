/*
 * Holds a domain string and four separately named string fields, and has no methods.
 */
package com.dradenix.moweather.data.voice;

public class VoiceFileAddress {
    public String domain;
    public String CN;
    public String HK;
    public String TW;
    public String EN;
}
