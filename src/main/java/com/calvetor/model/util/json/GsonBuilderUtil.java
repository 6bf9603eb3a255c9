/*
 * Builds a new Gson on each call, with DateSerializer and DateDeserializer registered for Date and
 * the date style set to DateFormat.LONG.
 */
package com.calvetor.model.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.util.Date;

public class GsonBuilderUtil {


	/**
	 * 创建实例
	 */
	public static Gson create() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer()).
				setDateFormat(DateFormat.LONG);
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer()).
				setDateFormat(DateFormat.LONG);
		return gsonBuilder.create();
	}
}
