package app.ui;

/**
 * What a row of the settings list does when tapped.
 */
public enum SettingOption {
    /**
     * One value per kind of row. A row carries it in getOption.
     */
    RenameDevice, Gallery, EnableDisableSound, HelpTranslate, Feedback, RateSayCheeze, ShareSayCheeze,
    VerboseDisplay, SetLanguage, ShowAd
}
