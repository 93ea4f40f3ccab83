/*
 * Copy helpers built on Commons BeanUtils: one fills a bean from a client map with type
 * conversion, the other copies non-null properties between beans without conversion; both ignore a
 * null map or source, and log then skip any property whose copy throws.
 */
package com.velsara.red5.lib.flash;

import java.beans.PropertyDescriptor;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	private static final Logger log = LoggerFactory.getLogger(Utils.class);
	
	/**
	 * 把客户端对象的值复制到 bean 的同名属性, 数字按属性类型转换, 没有的属性跳过
	 */
	public static void copyObjectMapProperties(Object bean, Map map) {
		if (map == null) return;
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			String name = String.valueOf(i.next());
			try {
				// copyProperty converts to the property's type, so a client's 2.0 lands in an int
				// property as 2.
				BeanUtils.copyProperty(bean, name, map.get(name));
			} catch (Exception e) {
				log.debug("copyObjectMapProperties skip " + name + ": " + e);
			}
		}
	}
	
	/**
	 * 把 source 中不为 null 的属性复制到 target
	 */
	public static void copyNotNullProperties(Object target, Object source) {
		if (source == null) return;
		PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(source);
		for (int i = 0; i < descriptors.length; i++) {
			String name = descriptors[i].getName();
			if (!PropertyUtils.isReadable(source, name) || !PropertyUtils.isWriteable(target, name)) continue;
			try {
				Object value = PropertyUtils.getSimpleProperty(source, name);
				if (value != null) {
					// Unconverted, so a value of another type than the target property throws and
					// is skipped below.
					PropertyUtils.setSimpleProperty(target, name, value);
				}
			} catch (Exception e) {
				log.debug("copyNotNullProperties skip " + name + ": " + e);
			}
		}
	}
}
