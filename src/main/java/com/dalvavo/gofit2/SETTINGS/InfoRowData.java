/*
 * Holds a row's index and whether that row has been clicked.
 */
package com.dalvavo.gofit2.SETTINGS;

public class InfoRowData {

    public int index;
    public boolean isclicked=false;
    public InfoRowData(boolean isclick,int i)
    {
        this.index=i;
        this.isclicked=isclick;
    }
}
