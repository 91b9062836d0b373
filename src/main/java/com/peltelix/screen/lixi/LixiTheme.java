/*
 * Serializable theme pair of id and name with setters; toString returns the name, so anything
 * displaying it through toString shows the name, or null when unset.
 */
package com.peltelix.screen.lixi;

import java.io.Serializable;

public class LixiTheme implements Serializable {
    private String themeId;
    private String name;

    public String getThemeId() {
        return this.themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
