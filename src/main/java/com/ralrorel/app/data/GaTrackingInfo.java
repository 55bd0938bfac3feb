/*
 * Holds ten String values in slots numbered 11 through 20, each with its own getter and setter.
 * Every value is null until it is set.
 */
package com.ralrorel.app.data;

public class GaTrackingInfo {
    /**
     * The slots are independent: nothing here validates a value or relates one slot to another.
     */
    private String mGa11;
    private String mGa12;
    private String mGa13;
    private String mGa14;
    private String mGa15;
    private String mGa16;
    private String mGa17;
    private String mGa18;
    private String mGa19;
    private String mGa20;

    public String getGa11() {
        return mGa11;
    }

    public String getGa12() {
        return mGa12;
    }

    public String getGa13() {
        return mGa13;
    }

    public String getGa14() {
        return mGa14;
    }

    public String getGa15() {
        return mGa15;
    }

    public String getGa16() {
        return mGa16;
    }

    public String getGa17() {
        return mGa17;
    }

    public String getGa18() {
        return mGa18;
    }

    public String getGa19() {
        return mGa19;
    }

    public String getGa20() {
        return mGa20;
    }

    public void setGa11(String ga11) {
        mGa11 = ga11;
    }

    public void setGa12(String ga12) {
        mGa12 = ga12;
    }

    public void setGa13(String ga13) {
        mGa13 = ga13;
    }

    public void setGa14(String ga14) {
        mGa14 = ga14;
    }

    public void setGa15(String ga15) {
        mGa15 = ga15;
    }

    public void setGa16(String ga16) {
        mGa16 = ga16;
    }

    public void setGa17(String ga17) {
        mGa17 = ga17;
    }

    public void setGa18(String ga18) {
        mGa18 = ga18;
    }

    public void setGa19(String ga19) {
        mGa19 = ga19;
    }

    public void setGa20(String ga20) {
        mGa20 = ga20;
    }
}
