/*
 * Checked exception whose only content is the given error message.
 */
package com.galrenia.tracker.models.exceptions;

public class InvalidContactException extends Exception {
    public InvalidContactException(String error){
        super(error);
    }
}
