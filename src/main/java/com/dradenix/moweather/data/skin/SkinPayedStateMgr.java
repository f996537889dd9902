/*
 * Lazily creates one shared instance, guarded by the class lock in getInstance, and answers
 * whether a skin id is in its paid list, which starts empty.
 */
package com.dradenix.moweather.data.skin;

import java.util.ArrayList;

public class SkinPayedStateMgr {
    private ArrayList<String> payedSkinList = new ArrayList<String>();
    
    private static SkinPayedStateMgr sInstance;
    
    private SkinPayedStateMgr(){
    	
    }

    public synchronized static SkinPayedStateMgr getInstance() {
        if (sInstance == null) {
            SkinPayedStateMgr psm = new SkinPayedStateMgr();          
            sInstance = psm;
        }
        return sInstance;
    }
    
    /**
     * Matches with String equals, so ids must match exactly, and null matches only a null entry.
     */
    public boolean containsPayedSkin(String skinId) {
    	
    	return payedSkinList.contains(skinId);
    }
}
