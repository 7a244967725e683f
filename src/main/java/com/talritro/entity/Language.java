/*
 * A plain serializable pair of a language display name and its type string, both set only through
 * the constructor.
 */
package com.talritro.entity;

import java.io.Serializable;

/**
 * ClassName："Language"
 * Function:语言类型
 * 
 */
public class Language implements Serializable {
	private static final long serialVersionUID = -8657099138687142471L;
	public String name;
	public String type;
	public Language(String name,String type){
		this.name = name;
		this.type = type;
	}
}
