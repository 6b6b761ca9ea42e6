package app.ui;

import android.graphics.drawable.Drawable;

/**
 * One row of the settings list. state is 0 for a row without an on/off state, 1 for off and 2
 * for on.
 */
public class SettingItem {
    private String title;
    private String description;
    private Drawable icon;
    private int state;
    private SettingOption option;

    /**
     * state is kept as given. SettingsAdapter hides the switch for 0 and checks it only for 2, so
     * any other value shows an unchecked switch.
     */
    public SettingItem(String title, String description, Drawable icon, int state, SettingOption option) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.state = state;
        this.option = option;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getState() {
        return state;
    }

    public SettingOption getOption() {
        return option;
    }
}
