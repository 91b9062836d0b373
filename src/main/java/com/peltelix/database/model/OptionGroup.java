/*
 * Groups a list of ChoiceOption entries under a label, with a hint, a search name, a raw contact
 * id and checked and required flags. It is Serializable, and ChoiceOption is too, so a group can
 * be serialized together with its options.
 */
package com.peltelix.database.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OptionGroup implements Serializable {
    private String label;
    private String rawContactId;
    /**
     * getOptions returns this same list, so a caller that adds or removes options changes the
     * group directly. The list is null until setOptions is called.
     */
    private ArrayList<ChoiceOption> options;
    private String hint;
    private String searchName;
    private boolean checked;
    private boolean required;

    /**
     * label, hint and searchName start as "". rawContactId and options stay null until set, and
     * checked starts false.
     */
    public OptionGroup() {
        this.label = "";
        this.hint = "";
        this.searchName = "";
        this.required = false;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * There is no getter, so the shown code never reads rawContactId back.
     */
    public void setRawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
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
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
