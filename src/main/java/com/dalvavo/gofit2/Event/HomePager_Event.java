/*
 * Carries a page index as an event object, with no range check.
 */
package com.dalvavo.gofit2.Event;

public class HomePager_Event {
    public int PageIndex;

    public HomePager_Event(int PageIndex)
    {
        this.PageIndex = PageIndex;
    }
}
