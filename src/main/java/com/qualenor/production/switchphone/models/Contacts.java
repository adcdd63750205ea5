/*
 * Mutable holder for one contact: an id, a name and a phone number, each set by the constructor
 * and replaceable through setters.
 */
package com.qualenor.production.switchphone.models;

public class Contacts {
    String name;
    String phoneNumver;
    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Argument order is id, then name, then number; the strings are stored exactly as given.
     */
    public Contacts(long id,String name, String phoneNumver) {
        this.id=id;
        this.name = name;
        this.phoneNumver = phoneNumver;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumver() {
        return phoneNumver;
    }

    public void setPhoneNumver(String phoneNumver) {
        this.phoneNumver = phoneNumver;
    }
}
