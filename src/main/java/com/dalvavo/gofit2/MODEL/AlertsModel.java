/*
 * Maps one row of the ORMLite table "alerts" to a pair of text values, keyed by the Cm column,
 * with a no-argument constructor and plain accessors.
 */
package com.dalvavo.gofit2.MODEL;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "alerts")
public class AlertsModel {

    /**
     * Cm is the primary key (id = true), so two rows with the same Cm value refer to one record.
     */
    @DatabaseField(columnName = "Cm",id = true)
    public String Cm;

    @DatabaseField
    public String Inch;


    public AlertsModel() {
    }

    public AlertsModel(String cm, String inch) {
        Cm = cm;
        Inch = inch;
    }

    public String getCm() {
        return Cm;
    }

    public void setCm(String cm) {
        Cm = cm;
    }

    public String getInch() {
        return Inch;
    }

    public void setInch(String inch) {
        Inch = inch;
    }
}
