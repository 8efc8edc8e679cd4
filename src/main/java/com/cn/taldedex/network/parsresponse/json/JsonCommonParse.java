/*
 * Maps org.json data onto plain Java objects by reflection. The String overloads parse text and
 * delegate to the JSONObject and JSONArray overloads. parseJsonObject fills each declared field of
 * the target class from the JSON key with the same name. Most parse failures are caught and
 * printed or ignored, so callers get null, a list with skipped or null entries, or unset fields
 * rather than an exception.
 */
package com.cn.taldedex.network.parsresponse.json;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  Json解析，将json转换为对象
 */
public class JsonCommonParse {
	
	/**
	 * 
	 * @param jObject  Json的结果
	 * @param cls  类型的字节码
	 * @return 需要的结果
	 */
	public <T> T parseJsonObject(JSONObject jObject ,Class<T> cls){
		if(cls == null || jObject == null){
			return null;
		}
		T obj = null;
		try {
			// The class needs an accessible no-argument constructor, or null is returned. Only
			// fields declared on cls itself are filled, not inherited ones.
			obj = cls.newInstance();
			Field[] fields = cls.getDeclaredFields();
			for(Field field : fields){
				field.setAccessible(true);
				Object objJson = jObject.opt(field.getName());
				// Missing keys and JSON null leave the field at its default value.
				if(objJson == null || objJson == JSONObject.NULL){
					continue;
				}
				// Primitive fields take the raw JSON value. For example, the JSON string "5" into
				// an int field throws IllegalArgumentException, which is printed, and the field
				// stays unset.
				if(objJson.getClass() == field.getType() || field.getType().isPrimitive()){//可以直接转换的，无需任何判断
					try {
						field.set(obj, objJson);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}else if(objJson instanceof JSONArray || objJson instanceof JSONObject
						|| field.getType() == String.class){
					// Nested objects and arrays are stored as JSON text. A String field takes any
					// value's text, so the number 12 becomes "12".
					field.set(obj, objJson.toString());//无需再转换，已经是String被转换了
				}else if(objJson instanceof String ){//不管可不可转换，都会被转换。
					Class<?> clsField = field.getType();//属性类型
					try {
						if(clsField == Integer.class){
							field.set(obj,Integer.valueOf(objJson.toString()));
						}else if(clsField == Long.class){
							field.set(obj,Long.valueOf(objJson.toString()));
						}else if(clsField == Double.class){
							field.set(obj,Double.valueOf(objJson.toString()));
						}else if(clsField ==Float.class){
							field.set(obj, Float.valueOf(objJson.toString()));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
			}
			return obj;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}catch (InstantiationException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 
	 * @param jsonStr json的字符串
	 * @param cls 字节码
	 * @return 解析的结果
	 */
	public <T> T parseJsonObject(String jsonStr,Class<T>cls ){
		T t = null;
		// Null or empty text yields null, and so does malformed JSON, whose exception is ignored.
		if(cls ==null || TextUtils.isEmpty(jsonStr)){
			return t;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			t = this.parseJsonObject(json, cls);
		} catch (JSONException e) {
			
		}
		return t;
	}
	
	/**
	 * 
	 * @param jsonStr 解析的json字符串
	 * @param cls  字节码文件
	 * @return 集合结果
	 */
	public <T> List<T> parseJsonArray(String jsonStr,Class<T> cls){
		List<T> list = null;
		if(cls==null || TextUtils.isEmpty(jsonStr)){
			return list;
		}
		
		try {
			JSONArray arrayJson = new JSONArray(jsonStr);
			list =parseJsonArray(arrayJson, cls);
		} catch (JSONException e) {
			
		}
		
		return list;
	}
	
	/**
	 * 
	 * @param arrayJson 解析的json数组
	 * @param cls  字节码
	 * @return 解析集合
	 */
	public <T> List<T> parseJsonArray(JSONArray arrayJson,Class<T> cls){
		List<T> list = null;
		if(arrayJson==null || cls==null){
			return list;
		}
		// A valid array always yields a list. Non-object elements and unreadable elements are
		// skipped, and an object whose parse fails adds a null entry.
		list = new ArrayList<T>();
		int length =arrayJson.length();
		//忽略null的问题
		for(int i=0; i< length; i++){
			try {
				Object obj = arrayJson.get(i);
				
				if(obj instanceof JSONObject){
					T inner = parseJsonObject(JSONObject.class.cast(obj), cls);
					list.add(inner);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return list;
	}
}
