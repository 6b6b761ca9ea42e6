package app.ui;

/**
 * Told when the on/off state of a settings row changes.
 */
public interface OnSettingChangeListener {
    /**
     * position is the row's index in the list the adapter shows.
     */
    void onToggle(int position, boolean value);
}
