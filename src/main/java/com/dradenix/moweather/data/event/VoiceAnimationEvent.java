/*
 * Carries one public boolean, start, which is set at construction.
 */
package com.dradenix.moweather.data.event;

public class VoiceAnimationEvent {
    public boolean start;

    public VoiceAnimationEvent(boolean start){
        this.start = start;
    }
}
