/*
 * Loads the generated companion of a class by appending "_" to its fully qualified name, then
 * creates it by reflection. Creation is either through a no-argument constructor or through a
 * static build(Context) method. The helpers differ in failure handling: most wrap any exception in
 * a RuntimeException naming the original class, while build logs it and returns null.
 */
package com.draralio.weather.utils;

import android.content.Context;

import com.draralio.weather.AndroidAnnotationsUI;

import java.lang.reflect.Method;

/**
 * 通过反射创建AndroidAnnotations生成的类（类名后加"_"）的工具
 */
public abstract class AndroidAnnotationsUtil {

	private static Logger logger = Logger.getLogger(AndroidAnnotationsUtil.class);
	
	public static <T extends AndroidAnnotationsUI> T newInstanceWithBuild(Class<T> originalFragmentClass,Context context){
		// A missing companion class throws from buildRealClass before the try block is reached.
		Class<?> cla = buildRealClass(originalFragmentClass);
		try {
			Method method = cla.getMethod("build",Context.class);
			// A null receiver is passed because build is invoked as a static method.
			return (T)method.invoke(null, context);
		} catch (Exception e) {
			throw new RuntimeException("newInstanceWithBuild Exception,originalFragmentClass:"+originalFragmentClass.getName(),e);
		} 
	}
	
	public static <T extends AndroidAnnotationsUI> T newInstance(Class<T> originalFragmentClass){
		try {
			// Requires a public no-argument constructor on the generated class.
			return (T) buildRealClass(originalFragmentClass).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("newInstance Exception,originalFragmentClass:"+originalFragmentClass.getName(),e);
		}
	}
	
	public static Class<?> buildRealClass(Class<? extends AndroidAnnotationsUI> originalClass){
		try {
			return Class.forName(AndroidAnnotationsUtil.buildRealClassName(originalClass));
		} catch (Exception e) {
			throw new RuntimeException("buildRealClass Exception,originalFragmentClass:"+originalClass.getName(),e);
		}
	}
	
	public static String buildRealClassName(Class<? extends AndroidAnnotationsUI> originalClass){
		// For example, com.x.Foo becomes com.x.Foo_.
		return originalClass.getName().concat("_");
	}
	
	/**
	 * 通过反射调用build方法
	 */
	public static <T extends AndroidAnnotationsUI> T build(Class<T> cla,
			Context context) {
		AndroidAnnotationsUI ui = null;
		// Sits outside the try, so a missing class still throws here; only failures of getMethod
		// or invoke yield null.
		Class<?> c = buildRealClass(cla);
		try {
			Method build = c.getMethod("build", Context.class);
			ui = (T) build.invoke(null, context);
		} catch (Exception e) {
			ui = null;
			logger.error("反射异常:" + c.getName(), e);
		}
		return (T) ui;
	}
	
}
