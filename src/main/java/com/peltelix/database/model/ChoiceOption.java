/*
 * Holds one selectable entry: an id, a title, a search name, a raw contact id, old and new forms
 * of a number and of a raw value, and required and converted flags. Fields are set and read
 * through plain accessors. It is Serializable, so it can travel inside an OptionGroup's option
 * list when the group is serialized.
 */
package com.peltelix.database.model;

import java.io.Serializable;

public class ChoiceOption implements Serializable {
    private String id;
    private String title;
    private String searchName;
    private String rawContactId;
    /**
     * Has a setter but no getter, so in the shown code this value is read only by toString.
     */
    private String raw;
    private String oldNumber;
    private String newRaw;
    private String newNumber;
    private boolean required;
    private boolean alreadyConverted;

    /**
     * title, oldNumber, newNumber and rawContactId start as "", while id, searchName, raw and
     * newRaw stay null. Options start not required and not converted, so alreadyConverted must be
     * set explicitly.
     */
    public ChoiceOption() {
        this.title = "";
        this.oldNumber = "";
        this.newNumber = "";
        this.rawContactId = "";
        this.required = false;
        this.alreadyConverted = false;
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
        return oldNumber;
    }

    public void setOldNumber(String oldNumber) {
        this.oldNumber = oldNumber;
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
        return rawContactId;
    }

    public void setRawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
    }

    public String getNewNumber() {
        return newNumber;
    }

    public void setNewNumber(String newNumber) {
        this.newNumber = newNumber;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isAlreadyConverted() {
        return alreadyConverted;
    }

    public void setAlreadyConverted(boolean alreadyConverted) {
        this.alreadyConverted = alreadyConverted;
    }

    /**
     * Builds a one-line debug string. It prints rawContactId under the label "cId" and oldNumber
     * under "display", and leaves out title, searchName, newNumber and both flags. Any field still
     * unset prints as "null", for example id before setId is called.
     */
    @Override
    public String toString() {
        return "id: " + this.id + ", cId: " + this.rawContactId
                + ", raw: " + this.raw + ", display: "
                + this.oldNumber + ", newRaw: " + this.newRaw;
    }
}
