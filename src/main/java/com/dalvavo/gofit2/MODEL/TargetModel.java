package com.dalvavo.gofit2.MODEL;

/**
 * A plain holder for the row of Database's TargetDetails table.
 */
public class TargetModel {

    int TargetSwitch,
            TargetType,
            TargetValue;

    public int getTargetSwitch() {
        return TargetSwitch;
    }

    public void setTargetSwitch(int targetSwitch) {
        TargetSwitch = targetSwitch;
    }

    public int getTargetType() {
        return TargetType;
    }

    public void setTargetType(int targetType) {
        TargetType = targetType;
    }

    public int getTargetValue() {
        return TargetValue;
    }

    public void setTargetValue(int targetValue) {
        TargetValue = targetValue;
    }
}
