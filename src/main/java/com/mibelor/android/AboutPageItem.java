/*
 * Mutable holder for one row of the about list. The name is the key AboutActivity matches on a
 * tap, and the title and description are the shown text. The icon is given as a drawable resource
 * id, a colour resource id and a size in dp. The colour is a boxed Integer, so unlike the other
 * ids it can hold null.
 */
package com.mibelor.android;

public class AboutPageItem {

    private String name_;
    private String title_;
    private String description_;
    private int iconResourceId_;
    private Integer iconColorId_;
    private int sizeDp_;

    public AboutPageItem(String name, String title, String description,
                         int iconResourceId, Integer iconColorId, int sizeDp) {
        name_ = name;
        title_ = title;
        iconResourceId_ = iconResourceId;
        description_ = description;
        iconColorId_ = iconColorId;
        sizeDp_ = sizeDp;
    }

    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
    }

    public String getTitle() {
        return title_;
    }

    public void setTitle(String title) {
        title_ = title;
    }

    public String getDescription() {
        return description_;
    }

    public void setDescription(String text) {
        description_ = text;
    }

    public int getIconResourceId() {
        return iconResourceId_;
    }

    public void setIconResourceId(int value) {
        iconResourceId_ = value;
    }

    public Integer getIconColorId() {
        return iconColorId_;
    }

    public void setIconColorId(Integer value) {
        iconColorId_ = value;
    }

    public int getSizeDp(){
        return sizeDp_;
    }

    public void setSizeDp(int value){
        sizeDp_ = value;
    }
}
