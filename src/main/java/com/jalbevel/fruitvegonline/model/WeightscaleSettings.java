/*
 * Holds the connection and reading settings for a weighing scale in an ORMLite table: host and
 * port as text, and three ints for reading count, digits and format. Column defaults supply values
 * in the table definition, but the Java fields themselves start null or 0 on a new object.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class WeightscaleSettings extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -2233984227379846699L;
public static final String WEIGHT_IP_FIELD = "weightip";
public static final String WEIGHT_PORT_FIELD = "weightport";

public static final String READING_COUNT_FIELD = "readingcount";
public static final String READING_DIGIT_FIELD = "readingdigit";

public static final String READING_FORMATE_FIELD = "readingformat";


	/**
	 * Host and port are both kept as strings, so a port must be parsed into a number before use,
	 * and nothing here checks either value.
	 */
	@DatabaseField(columnName = WEIGHT_IP_FIELD, defaultValue = "192.168.1.117")
	private String weightip;
	@DatabaseField(columnName = WEIGHT_PORT_FIELD, defaultValue = "20109")
	private String weightport;
	/**
	 * Count and digits are plain ints with no range check, so zero or negative values are stored
	 * as given.
	 */
	@DatabaseField(columnName = READING_COUNT_FIELD, defaultValue = "5")
	private int readingcount;
	@DatabaseField(columnName = READING_DIGIT_FIELD, defaultValue = "6")
	private int readingdigit;
	/**
	 * readingformat is an int code; this class gives no meaning to its values.
	 */
	@DatabaseField(columnName = READING_FORMATE_FIELD, defaultValue = "0")
	private int readingformat;	

	public String getWeightip() {
		return weightip;
	}
	public void setWeightip(String weightip) {
		this.weightip = weightip;
	}
	public String getWeightport() {
		return weightport;
	}
	public void setWeightport(String weightport) {
		this.weightport = weightport;
	}
	public int getReadingcount() {
		return readingcount;
	}
	public void setReadingcount(int readingcount) {
		this.readingcount = readingcount;
	}
	
	public int getReadingdigit() {
		return readingdigit;
	}

	public void setReadingdigit(int readingdigit) {
		this.readingdigit = readingdigit;
	}

	public int getReadingformat() {
		return readingformat;
	}

	public void setReadingformat(int readingformat) {
		this.readingformat = readingformat;
	}



}
