package com.peltelix.database.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable group of ChoiceOption items. The field is an ArrayList, which is Serializable,
 * unlike the List interface.
 */
public class OptionGroup implements Serializable {
    private String label;
    private String code;
    private ArrayList<ChoiceOption> options;
    private String hint;
    private String detail;
    private boolean multiSelect;
    private boolean required;

    /**
     * label, hint and detail start as "". code and options stay null until set, and multiSelect
     * starts false.
     */
    public OptionGroup() {
        this.label = "";
        this.hint = "";
        this.detail = "";
        this.required = false;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRawContactId(String code) {
        this.code = code;
    }

    public ArrayList<ChoiceOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<ChoiceOption> options) {
        this.options = options;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSearchName() {
        return detail;
    }

    public void setSearchName(String detail) {
        this.detail = detail;
    }

    public boolean isChecked() {
        return multiSelect;
    }

    public void setChecked(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
