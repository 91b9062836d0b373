package com.peltelix.database.model;

import java.io.Serializable;

/**
 * Selectable option held in an OptionGroup's list, so it must stay Serializable along with it.
 */
public class ChoiceOption implements Serializable {
    private String id;
    private String title;
    private String hint;
    private String cId;
    private String raw;
    private String display;
    private String newRaw;
    private String subtitle;
    private boolean selected;
    private boolean enabled;

    /**
     * title, display, subtitle and cId start as "", while id, hint, raw and newRaw stay null.
     * Options start unselected and disabled, so enabled must be set explicitly.
     */
    public ChoiceOption() {
        this.title = "";
        this.display = "";
        this.subtitle = "";
        this.cId = "";
        this.selected = false;
        this.enabled = false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getOldNumber() {
        return display;
    }

    public void setOldNumber(String display) {
        this.display = display;
    }

    public String getNewRaw() {
        return newRaw;
    }

    public void setNewRaw(String newRaw) {
        this.newRaw = newRaw;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRawContactId() {
        return cId;
    }

    public void setRawContactId(String cId) {
        this.cId = cId;
    }

    public String getNewNumber() {
        return subtitle;
    }

    public void setNewNumber(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSearchName() {
        return hint;
    }

    public void setSearchName(String hint) {
        this.hint = hint;
    }

    public boolean isRequired() {
        return selected;
    }

    public void setRequired(boolean selected) {
        this.selected = selected;
    }

    public boolean isAlreadyConverted() {
        return enabled;
    }

    public void setAlreadyConverted(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // raw has no getter, so this string is the only place it shows. Null fields print as
        // "null".
        return "id: " + this.id + ", cId: " + this.cId
                + ", raw: " + this.raw + ", display: "
                + this.display + ", newRaw: " + this.newRaw;
    }
}
