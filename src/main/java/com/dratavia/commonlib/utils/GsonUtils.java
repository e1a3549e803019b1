package com.dratavia.commonlib.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtils {
	/**
	 * 将对象序列化为Json后再解析为List
	 *
	 * @param json  source object
	 * @param clazz element type
	 * @param <T>   element type
	 * @return parsed list
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> fromJsonArray(Object json, Class<T> clazz) {
		// Round-trips through JSON so a map or another bean can be reshaped into the element type.
		String origJsonString = new Gson().toJson(json);
		// A bare List.class would lose the element type, and Gson would then build maps instead of
		// clazz instances.
		Type listType = new ParameterizedTypeImpl(List.class, new Class[] { clazz });
		return (List<T>) new Gson().fromJson(origJsonString, listType);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
		// Parses the text directly; a null or empty string yields null rather than an empty list.
		String origJsonString = json;
		Type listType = new ParameterizedTypeImpl(List.class, new Class[] { clazz });
		return (List<T>) new Gson().fromJson(origJsonString, listType);
	}

	/**
	 * 将对象序列化为Json后再解析为指定类型
	 *
	 * @param json  source object
	 * @param clazz target type
	 * @param <T>   target type
	 * @return parsed object
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(Object json, Class<T> clazz) {
		// Serialize then parse converts between shapes with matching field names; fields missing
		// in the source stay at their defaults.
		String origJsonString = new Gson().toJson(json);
		return new Gson().fromJson(origJsonString, clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> T fromJson2(String json, Class<T> clazz) {
		// Gson throws JsonSyntaxException on malformed text.
		return new Gson().fromJson(json, clazz);
	}

	public static String toJson(Object json) {
		return new Gson().toJson(json);
	}
}
