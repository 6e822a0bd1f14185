package com.lorvono.junk.log;

import com.lorvono.core.log.CallerLocation;
import com.lorvono.core.log.Logger;

public class ErrorLog {

    /**
     * Logs the message at error level (Logger.e), prefixed with the method that called this one.
     */
    public static void error(Exception e) {
        // Logs only the message, without a stack trace; a null message prints as "null".
        Logger.e("error", CallerLocation.getFileLineMethod(2) + e.getMessage());
    }
}
