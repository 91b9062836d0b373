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

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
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

    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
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
