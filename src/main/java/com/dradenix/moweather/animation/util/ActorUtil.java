/*
 * An empty final class that declares no fields or methods.
 */
package com.dradenix.moweather.animation.util;

public final class ActorUtil
{
}
