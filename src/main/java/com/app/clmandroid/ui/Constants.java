package com.app.clmandroid.ui;

/**
 * Holds shared string constants.
 */
public final class Constants {
    /**
     * No permission error code
     */
    public static final String NO_PERMISSION = "APP_MISSING_PERMISSION";
}
