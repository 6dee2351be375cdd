/*
 * Holds a row's title and two drawable ids, one normal and one for when selected.
 */
package com.dalvavo.gofit2.Components;

public class RadioIconListItem {
    public String Title;
    /**
     * IconId is drawn for an unselected row and IconSelId for the selected one.
     */
    public int IconId, IconSelId;

    public RadioIconListItem(String mTitle, int mIconId, int mIconSelId){
        this.Title = mTitle;
        this.IconId = mIconId;
        this.IconSelId = mIconSelId;
    }
}
