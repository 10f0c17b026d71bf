/*
 * IOException subtype carrying only a message, so IOException handlers also catch it.
 */
package com.renretia.utils;

import java.io.IOException;

public class Base64DataException extends IOException {

    public Base64DataException(String message) {
        super(message);
    }
}
