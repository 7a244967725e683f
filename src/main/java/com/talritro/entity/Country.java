/*
 * Serializable holder that pairs a country id and name with its list of School entries, given
 * through the constructor or left null.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.List;

public class Country implements Serializable {
	
	private static final long serialVersionUID = -146445435454L;
	
	public String countryID;
	public String country;
	public List<School> childList;
	
	public Country() {

	}
 
	public Country(String countryID,String country,List<School> childList){
		this.countryID = countryID;
		this.country = country;
		this.childList = childList;
	}
}
