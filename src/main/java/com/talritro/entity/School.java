/*
 * Plain holder of a school's id, name and xName, set by the constructor or by field writes.
 */
package com.talritro.entity;

public class School {
    public int id;
    public String name;
    public String xName;//首拼

    public School(int arg0, String arg1, String arg2) {
        this.id = arg0;
        this.name = arg1;
        this.xName = arg2;
    }

    public School() {

    }
}
