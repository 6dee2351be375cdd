/*
 * Holds one row's label and checked flag, which the adapter toggles in place.
 */
package com.dalvavo.gofit2.Components;

public class CheckboxListItem {
    String Text;
    Boolean Check;

    public CheckboxListItem(String mText, Boolean mCheck){
        this.Text = mText;
        this.Check = mCheck;
    }
}
