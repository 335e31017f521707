/*
 * Reads XMPP settings from the config properties file. Each getter reloads the file, so nothing is
 * cached between calls.
 */
package calberia.cms.tool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {

	public static Properties loadProperties() {
		Properties prop = new Properties();

		InputStream input = null;
		try {
			// The path is resolved relative to this class's package.
			input = Util.class.getResourceAsStream(Constant.CONFIG_FILE);
			prop.load(input);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return prop;
	}

	public static String getXMPPServer() {
		return loadProperties().getProperty("serverip");
	}

	public static String getXMPPServiceName() {
		return loadProperties().getProperty("servicename");
	}

	public static int getXMPPPort() {
		// Throws NumberFormatException when the port value is missing or not numeric.
		return Integer.parseInt(loadProperties().getProperty("port"));
	}
}
