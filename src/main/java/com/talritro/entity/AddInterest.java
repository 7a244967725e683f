/*
 * Serializable holder that pairs a name with a list of option strings. The name defaults to empty,
 * and optionList stays null unless the constructor is given one.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.List;

public class AddInterest implements  Serializable{

    private static final long serialVersionUID = 3478461642941890927L;
    public String name = "";
    public List<String> optionList;

    public AddInterest() {
    }

    public AddInterest(String name, List<String> optionList){
        this.name = name;
        this.optionList = optionList;
    }
}
