/*
 * Declares no constants; an empty final class with no members.
 */
package com.dradenix.moweather.animation.util;

public final class AnimationConstant
{
}
