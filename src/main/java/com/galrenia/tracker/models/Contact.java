package com.galrenia.tracker.models;

import android.text.TextUtils;

/**
 * A favourite or picked phone contact. Gson stores it as JSON, and equals compares both fields,
 * which the favourites list's contains and indexOf rely on.
 */
public class Contact {

    private String mName;
    private String mPhone;

    public Contact(String name, String phone){
        super();
        this.mName = name;
        this.mPhone = phone;
    }

    public String getName(){
        return this.mName;
    }

    public String getPhone(){
        return this.mPhone;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        return TextUtils.equals(this.mName, other.mName) && TextUtils.equals(this.mPhone, other.mPhone);
    }

    @Override
    public int hashCode() {
        return 31 * (this.mName == null ? 0 : this.mName.hashCode())
                + (this.mPhone == null ? 0 : this.mPhone.hashCode());
    }
}
