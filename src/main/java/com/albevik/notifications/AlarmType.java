/*
 * Maps integer codes to alarm kinds; ById scans values() linearly and returns null when no
 * constant matches.
 */
package com.albevik.notifications;

enum AlarmType {
	OnlyOne(0),
	Repeat(1);
	
	private int value;
	
	AlarmType(int value){
		this.value = value;
	}
	
	public int GetID(){
		return this.value;
	}
	
	public static AlarmType ById(int id) {
	    for(AlarmType e : values()) {
	        if(e.GetID() == id) return e;
	    	}
	    return null;
	}	
}
