/*
 * Loads config.properties from the classpath once, on the first getProperty call, then serves keys
 * from that cache.
 */
package com.velsara.red5.lib.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 config.properties
 * 
 *
 */
public class Config {
	private static Properties properties;
	
	public synchronized static String getProperty(String key) throws IOException {
		if (properties == null) {
			Properties tmp = new Properties();
			InputStream in = Config.class.getResourceAsStream("/config.properties");
			try {
				tmp.load(in);
			} finally {
				in.close();
			}
			// Cached only after a successful load, so a failed load is retried on the next call.
			properties = tmp;
		}
		return properties.getProperty(key);
	}
}
