/*
 * Holds FieldConfig entries in a raw LinkedList. It can count distinct field names and can make
 * alias names unique before use.
 */
package com.melnozo.cube;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FieldList extends LinkedList {
	private static final long serialVersionUID = 5905936921298469992L;

	public FieldConfig getItem(int index) {
		return (FieldConfig)get(index);
	}
	public void setItem(int index, FieldConfig item) {
		set(index, item);
	}	
	// Counts the distinct field names, ignoring case.
	public int getRealCount() {
		// The list is always empty here, so the condition only skips the loop when there are no
		// entries. Example: names "Sales", "sales", "Qty" give SALES and QTY, so the count is 2.
		List measures=new LinkedList();
		if(measures.size()==0&&size()!=0) {
			for(int i=0;i<=size()-1;i++) {
				FieldConfig mesure=getItem(i);
				String name=mesure.getFieldName().toUpperCase();
				if(measures.indexOf(name)<0)
				  measures.add(name);
			}
		}
		int n=measures.size();
		measures=null;
		return n;
	}
	public FieldConfig Add() {
		FieldConfig measure = new FieldConfig();
		add(measure);
		return measure;
	}
	// Makes alias names unique by appending the index to repeated ones.
	public void checkMeasure() {
		// Aliases are compared case-sensitively, unlike the uppercase names in getRealCount.
		// Example: aliases A, A, A at indexes 0 to 2 become A, A_1, A_2. Only the original alias
		// is recorded; renamed ones are not added to the list.
		ArrayList list=new ArrayList();
		for(int i=0;i<size();i++) {
			FieldConfig field=(FieldConfig)get(i);
			if(list.indexOf(field.getAliasName())>=0) {
				field.setAliasName(field.getAliasName().concat("_").concat(String.valueOf(i)));				
			} else {
				list.add(field.getAliasName());				
			}
		}
		list=null;
	}
} ;
