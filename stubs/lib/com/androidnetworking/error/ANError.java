/*
 * Stand-in for the networking library's error (com.androidnetworking): a failed connection, a
 * non-2xx reply or a reply that is not the expected JSON, with getMessage() saying which.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }
}
