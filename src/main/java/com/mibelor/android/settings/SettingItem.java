/*
 * Defines the common shape of a settings row: a title, a description, a value and a type code (one
 * of the three constants below), which subclasses fill in their constructors, plus exec for the
 * row's action.
 */
package com.mibelor.android.settings;

public abstract class SettingItem {

    public final static int BOOLEAN_TYPE = 0;
    public final static int BUTTON_TYPE = 1;
    public final static int INFO_TYPE = 2;

    protected String title;
    protected String description;
    /**
     * In the shown subclasses this holds a Boolean for BOOLEAN_TYPE and a String otherwise.
     */
    protected Object value;
    protected int type;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Object getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public abstract void exec();

}
