package app.ui.tabs;

/**
 * Section shown by a tab of the main screen; the toolbar shows the actions of the current one.
 */
public enum TabType {
    GROUPS,
    MESSAGES,
    CALLS,
    CONTACTS,
    OPTIONS
}
