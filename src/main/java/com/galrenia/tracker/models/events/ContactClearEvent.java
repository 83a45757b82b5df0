/*
 * Bus message carrying the contact whose row clear button was pressed.
 */
package com.galrenia.tracker.models.events;

import com.galrenia.tracker.models.Contact;

public class ContactClearEvent {

    private Contact mContact;

    public ContactClearEvent(Contact contact){
        super();
        this.mContact = contact;
    }

    public Contact getContact(){
        return this.mContact;
    }
}
