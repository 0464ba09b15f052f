package com.draviria.young.bean;

/**
 * One family number. screen is true on the lock screen, where the call image shows.
 */
public class FamilyPhoneInfo {
    private String familyName;
    private String phone;
    private boolean screen;

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isScreen() {
        return screen;
    }

    public void setScreen(boolean screen) {
        this.screen = screen;
    }
}
