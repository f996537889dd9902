/*
 * Holds a public, mutable list of recharge records that starts out empty.
 */
package com.dradenix.moweather.data.skin;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤充值记录
 */
public class SkinRechargeRecords
{
    public List<SkinRechargeRecord> skinRechargeRecords = new ArrayList<SkinRechargeRecord>();
}
