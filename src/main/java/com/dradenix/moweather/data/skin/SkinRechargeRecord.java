/*
 * Declares no fields or methods of its own, so instances carry no data.
 */
package com.dradenix.moweather.data.skin;

public class SkinRechargeRecord
{
}
