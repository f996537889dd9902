/*
 * Tags a list row with an ITEM_TYPE, a numeric id and a text. isSameItem treats two tags as the
 * same when their ids match and their texts are equal or both null; the ITEM_TYPE is never
 * compared.
 */
package com.dradenix.moweather.activity.main;

import com.dradenix.moweather.data.enumdata.ITEM_TYPE;

public class ListviewItemTag
{
    private ITEM_TYPE itemTypeValue;
    private long itemType;
    private String text;
    
    public ListviewItemTag(ITEM_TYPE type, long itemID, String tag)
    {
        itemType = itemID;
        text = tag;
        itemTypeValue = type;
    }
    
    public ITEM_TYPE getItemType()
    {
        return itemTypeValue;
    }
    
    public long getId()
    {
        return itemType;
    }
    
    public String getText()
    {
        return text;
    }
    
    public boolean isSameItem(ListviewItemTag tag)
    {
        if (tag == null || tag.getId() != itemType)
        {
            return false;
        }
        
        boolean result = true;
        // A null text matches only another null text.
        if (null == text)
        {
            result = tag.getText() == null;
        }
        else
        {
            result = text.equals(tag.getText());
        }
        return result;
    }
}
