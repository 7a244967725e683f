/*
 * Builds a fixed two-entry list of Country, each with two School items from intData and
 * intDataTwo, plus an empty AppState and PageInfo. No JSON is parsed.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CountryList implements Serializable {
 
	private static final long serialVersionUID = 1946436545154L;
	public List<Country> mCountryList = new ArrayList<Country>();
	public AppState mState;
	public PageInfo mPageInfo;
	
	public CountryList(){
		mCountryList.add(new Country("1","重庆大学",intData()));
		mCountryList.add(new Country("2","复旦大学",intDataTwo()));
		mState = new AppState();
		mPageInfo = new PageInfo();
	}
	private List<School> intData(){
		List<School> list = new ArrayList<School>();
		// Every School in both helper lists gets 1 as its first argument.
		list.add(new School(1,"重庆大学","重庆生物工程系"));
		list.add(new School(1,"重庆大学","重庆新闻系"));
		return list;
	}
	private List<School> intDataTwo(){
		List<School> list = new ArrayList<School>();
		list.add(new School(1,"复旦大学","复旦生物工程系"));
		list.add(new School(1,"复旦大学","复旦新闻系"));
		return list;
	}
}
