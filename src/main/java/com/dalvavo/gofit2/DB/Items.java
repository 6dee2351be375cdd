/*
 * Holds one record of mostly string values: profile data, device settings, step, distance and
 * calorie totals, sleep figures, coordinates, date parts and camera options. Nothing is parsed,
 * validated or derived. Callers fill it through setters or public fields and read it back the same
 * way, and each getter or setter just copies a field. Several similar names refer to different
 * fields, such as Steps and steps, calories and calorie, or distance and Distance, so the accessor
 * chosen decides which value is read or written.
 */
package com.dalvavo.gofit2.DB;

public class Items {
    /**
     * The capitalized Steps is read and written by getSteps/setSteps; the lowercase steps field
     * further down uses getsteps/setsteps.
     */
    public String Name;
    public String Age;
    public String Gender;
    public String Height;
    public String Weight;
    public String Steps;

    /**
     * Package-private, so code outside this package reaches it only through setToggle and
     * getToggle.
     */
    int Toggle;
    public String wakesleep;

    /**
     * calories (setcalories/getCalories) and distance (setDistance, setdistance, getDistance,
     * getdistance) are separate from the calorie and Distance fields below.
     */
    public String calories;
    public String distance;
    public String steps;
    /**
     * Exposed through setKey and getKey.
     */
    public String key;


    /**
     * Package-private, so only classes in the DB package can create an Items; every field starts
     * as null or 0.
     */
    Items(){}
    public void setToggle(int Toggle)
    {
        this.Toggle = Toggle;
    }
    public int getToggle()
    {
        return this.Toggle;
    }
    public void setName(String Name)
    {
        this.Name = Name;
    }
    public void setAge(String Age)
    {
        this.Age = Age;
    }
    public void setGender(String Gender)
    {
        this.Gender = Gender;
    }
    public void setHeight(String Height)
    {
        this.Height = Height;
    }
    public void setWeight(String Weight) {this.Weight = Weight;}
    public void setSteps(String Steps)
    {
        this.Steps = Steps;
    }
    public void setWakesleep(String wakesleep)
    {
        this.wakesleep = wakesleep;
    }

    public String getName(){return this.Name;}
    public String getAge(){return this.Age;}
    public String getGender(){return this.Gender;}
    public String getHeight(){return this.Height;}
    public String getWeight(){return this.Weight;}
    public String getSteps()
    {
        return this.Steps;
    }
    public String getWakesleep()
    {
        return  this.wakesleep;
    }




    /**
     * These private settings are reachable only through their accessors, and each setter stores
     * the raw string it is given.
     */
    private String birthday;
    private String stride;
    private String targetsetting;
    private String breakreminder;
    private String alarmsetting;
    private String autosleep;
    private String gesturecontrol;
    private String devicesearch;
    private String enablenotification;
    public String format;
    public String lang;
    /**
     * Coordinates are kept as the strings passed in: lat and lang use setLat/getLat and
     * setLang/getLang, and latend and langend use setLatEnd/getLatEnd and setLangEnd/getLangEnd,
     * so any numeric conversion is up to the caller.
     */
    public String lat;
    public String langend;
    public String latend;
    private String start;
    /**
     * Accessed through setAddress and getAddress, whose names differ from the field's.
     */
    String Device_Address;
    public String motionsteps;
    /**
     * hours is read by getHour (singular) and written by setHours.
     */
    public int hours,min;
    public String year;
    public String month;
    public String day;
    public String enablemotion;
    public String dateend;
    public String deepsleep,lightsleep;
    public String feelsleep;
    public String times;
    public String awake;
    public String progress;
    public String date;
    /**
     * calorie goes through setCalorie/getCalorie and is independent of calories above.
     */
    public String calorie;
    public String km;
    /**
     * No accessor here writes Distance; setDistance and setdistance both target the lowercase
     * distance field.
     */
    public String Distance;
    public String miles;
    public String units;
    /**
     * Accessed as gettActive/settActive.
     */
    public String tactive;
    public void setKey(String key)
    {
        this.key = key;
    }
    public String getKey()
    {
        return this.key;
    }



    public int getHour()
    {
        return hours;
    }
    public int getMin() {
        return min;
    }
    public String getMotionsteps() {
        return motionsteps;
    }
    public void setEnablemotion(String enablemotion)
    {
        this.enablemotion = enablemotion;
    }
    public void setHours(int hours) {
        this.hours = hours;
    }
    public void setMin(int min)
    {
        this.min = min;
    }
    public void setMotionsteps(String motionsteps)
    {
        this.motionsteps = motionsteps;
    }
    public void setLat(String lat)
    {
        this.lat = lat;
    }
    public void setLang(String lang)
    {
        this.lang = lang;
    }
    public void setLangEnd(String langend)
    {
        this.langend = langend;
    }
    public void setLatEnd(String latend)
    {
        this.latend = latend;
    }
    public void setStart(String start)
    {
        this.start = start;
    }
    public String getLat()
    {
        return this.lat;
    }
    public String getLang()
    {
        return this.lang;
    }
    public String getLatEnd()
    {
        return this.latend;
    }
    public String getLangEnd()
    {
        return this.langend;
    }
    public String getStart()
    {
        return this.start;
    }

    /**
     * Package-private int behind setTagrtValue and getTagrtValue.
     */
    int tagrtValue;
    public void setAddress(String Device_Address) {
        this.Device_Address = Device_Address;
    }
    public String getAddress() {
        return this.Device_Address;
    }
    public void setTagrtValue(int tagrtValue) { this.tagrtValue = tagrtValue; }

    public int getTagrtValue() { return tagrtValue; }

    /**
     * Java lets a field share a method's name; the getEnablenotification() method below returns
     * enablenotification, not this field.
     */
    private String getEnablenotification;

    /**
     * Acts as the setter for enablenotification even though its name has no set prefix.
     */
    public void Enablenotification(String enablenotification) {
        this.enablenotification = enablenotification;
    }
    public String getEnablenotification() {
        return enablenotification;
    }

    int camChange;

    public int getCamChange() {
        return camChange;
    }

    public void setCamChange(int camChange) {
        this.camChange = camChange;
    }

    int camFlash;

    public int getCamFlash() {
        return camFlash;
    }

    public void setCamFlash(int camFlash) {
        this.camFlash = camFlash;
    }

    int cam3Shots;

    /**
     * Returns cam3Shots, the same value as getCam3Shots.
     */
    public int gets() {
        return cam3Shots;
    }

    public void setCam3Shots(int cam3Shots) {
        this.cam3Shots = cam3Shots;
    }

    public int getCam3Shots() {
        return cam3Shots;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    /**
     * Writes the same field as setdistance further down, so whichever call runs last wins.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setAwake(String awake) {
        this.awake = awake;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setDateEnd(String dateend) {
        this.dateend = dateend;
    }
    /**
     * date and dateend are set independently; nothing checks how they relate.
     */
    public void setDate(String date) {
        this.date = date;
    }
    public void setLightsleep(String lightsleep) {
        this.lightsleep = lightsleep;
    }

    public void setDeepsleep(String deepsleep) {
        this.deepsleep = deepsleep;
    }

    public String getLightsleep() {
        return this.lightsleep;
    }

    public String getDeepsleep() {
        return  this.deepsleep;
    }

    public String getDate() {
        return date;
    }

    public String getDateEnd() {
        return dateend;
    }

    public String getDistance() {
        return distance;
    }

    public String getCalorie() {
        return calorie;
    }

    public String getProgress() {
        return progress;
    }

    public String getAwake() {
        return awake;
    }

    public String getTimes() {
        return times;
    }

    public String getFeelsleep() {
        return feelsleep;
    }

    public void setFeelsleep(String feelsleep)
    {
        this.feelsleep = feelsleep;
    }
    /**
     * The lowercase setunit/getunit pair reads and writes units.
     */
    public void setunit(String units)
    {
        this.units = units;
    }

    public String getunit()
    {
        return units;
    }

    public String getEnablemotion() {
        return this.enablemotion;
    }
    public void setMiles(String miles)
    {
        this.miles = miles;
    }

    public String getMiles()
    {
        return miles;
    }

    public void setKm(String km)
    {
        this.km = km;
    }

    public String getKm()
    {
        return km;
    }




    /**
     * year, month and day are separate strings with no check that together they form a real date.
     */
    public void setYear(String year)
    {
    this.year = year;
    }
    public String getYear()
    {
        return this.year;
    }
    public void setMonth(String month)
    {
        this.month=month;
    }
    public String getMonth()
    {
        return this.month;
    }
    public void setDay(String day)
    {
        this.day=day;
    }
    public String getDay()
    {
        return this.day;
    }

    /**
     * Reads the lowercase steps, separate from the capitalized Steps used by getSteps/setSteps.
     */
    public String getsteps(){return this.steps;}

    public void setsteps(String steps)
    {
        this.steps = steps;
    }

    public void setcalories(String calories)
    {
        this.calories = calories;
    }

    public void setdistance(String distance)
    {
        this.distance = distance;
    }

    public String getCalories() {
        return calories;
    }

    /**
     * Returns the same distance field as getDistance.
     */
    public String getdistance() { return distance; }

    public void setBirthday(String birthday)
    {   this.birthday = birthday;}
    public String getBirthday()
    {
        return this.birthday;
    }
    public void setStride(String stride)
    {   this.stride = stride;    }

    public String gettActive() {
        return this.tactive;
    }
    public void settActive(String tactive) {
        this.tactive = tactive;
    }

    /**
     * Settings are stored as given, and the getters below return them unchanged.
     */
    public void setTargetSetting(String targetsetting)
    {
        this.targetsetting=targetsetting;
    }
    public void setBreakReminder(String breakreminder)
    {
        this.breakreminder = breakreminder;
    }
    public void setAlarmSetting(String alarmsetting)
    {
        this.alarmsetting = alarmsetting;
    }
    public void setAutoSleep(String autosleep)
    {
        this.autosleep = autosleep;
    }
    public void setGestureControl(String gesturecontrol){ this.gesturecontrol = gesturecontrol;}
    public void setDeviceSearch(String devicesearch){this.devicesearch=devicesearch;}

    public String getTargetSetting()
    {
        return this.targetsetting;
    }
    public String getBreakReminder()
    {
        return this.breakreminder;
    }
    public String getAlarmSetting()
    {
        return this.alarmsetting;
    }
    public String getAutoSleep()
    {
        return this.autosleep;
    }
    public String getGestureControl(){return this.gesturecontrol;}
    public String getDeviceSearch(){return this.devicesearch;}
}
