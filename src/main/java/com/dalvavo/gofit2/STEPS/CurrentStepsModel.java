/*
 * Holds four current readings (steps, distance, calories and UV) as strings, set through the full
 * constructor or one at a time through the setters, with no parsing or formatting of its own.
 */
package com.dalvavo.gofit2.STEPS;

public class CurrentStepsModel {

    /**
     * The fields are package-private, so code in this package can also read and write them
     * directly, without the accessors.
     */
    String CurrentStepsValue;
    String CurrentDistanceValue;
    String CurrentCaloriesValue;
    String CurrentUVValue;

    /**
     * Leaves every field null until a setter assigns it.
     */
    public CurrentStepsModel() {
    }

    public CurrentStepsModel(String currentStepsValue, String currentDistanceValue, String currentCaloriesValue, String currentUVValue) {
        CurrentStepsValue = currentStepsValue;
        CurrentDistanceValue = currentDistanceValue;
        CurrentCaloriesValue = currentCaloriesValue;
        CurrentUVValue = currentUVValue;
    }


    public String getCurrentStepsValue() {
        return CurrentStepsValue;
    }

    public void setCurrentStepsValue(String currentStepsValue) {
        CurrentStepsValue = currentStepsValue;
    }

    public String getCurrentDistanceValue() {
        return CurrentDistanceValue;
    }

    public void setCurrentDistanceValue(String currentDistanceValue) {
        CurrentDistanceValue = currentDistanceValue;
    }

    public String getCurrentCaloriesValue() {
        return CurrentCaloriesValue;
    }

    public void setCurrentCaloriesValue(String currentCaloriesValue) {
        CurrentCaloriesValue = currentCaloriesValue;
    }

    public String getCurrentUVValue() {
        return CurrentUVValue;
    }

    public void setCurrentUVValue(String currentUVValue) {
        CurrentUVValue = currentUVValue;
    }
}
