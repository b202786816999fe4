package com.afollestad.materialdialogs;

/**
 * Stand-in for material-dialogs' DialogAction (the library is not served): which button was hit.
 */
public enum DialogAction {
    /**
     * The library's enum also has NEUTRAL.
     */
    POSITIVE, NEGATIVE
}
