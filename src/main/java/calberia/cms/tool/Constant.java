/*
 * Holds shared static settings: the config file name, display name and avatars, interval values,
 * collection numbers, message type codes, payload namespaces and user type codes. The fields are
 * not final, so any code can reassign them.
 */
package calberia.cms.tool;

public class Constant {
	/**
	 * Util loads this name relative to its own package, so the file must sit under
	 * calberia/cms/tool on the classpath.
	 */
	public static String CONFIG_FILE = "config.properties";
	public static String CANGJIAQUAN_ROBOT_NAME = "主持人";
	public static String CANGJIAQUAN_ROBOT_AVATAR = "http://app.sample-host.example/avatar/robot.png";
	public static String CANGJIAQUAN_USER_AVATAR = "http://app.sample-host.example/avatar/user.png";

	/**
	 * Success and failure currently share the same interval value.
	 */
	public static int CANGJIAQAUAN_INTERVALL_SUCCESS = 5000;
	public static int CANGJIAQAUAN_INTERVALL_FAIL = 5000;
	
	public static int CANGJIAQUAN_COLLECTION_1 = 1;
	public static int CANGJIAQUAN_COLLECTION_2 = 2;
	public static int CANGJIAQUAN_COLLECTION_3 = 3;
	public static int CANGJIAQUAN_COLLECTION_4 = 4;


	/**
	 * Message types 1 to 6 each have a namespace below; maxprice has a namespace but no type code.
	 */
	public static int CANGJIAQUAN_MESSAGE_AUCTION = 1;
	public static int CANGJIAQUAN_MESSAGE_PRICE = 2;
	public static int CANGJIAQUAN_MESSAGE_COLLECTION = 3;
	public static int CANGJIAQUAN_MESSAGE_ROBOT = 4;
	public static int CANGJIAQUAN_MESSAGE_SINGLE = 5;
	public static int CANGJIAQUAN_MESSAGE_CIRCLE = 6;

	/**
	 * Namespace strings identify which kind of message a payload carries.
	 */
	public static String CANGJIAQUAN_NAMESAPCE_AUCTION = "calberia:message:auction";
	public static String CANGJIAQUAN_NAMESPACE_PRICE = "calberia:message:price";
	public static String CANGJIAQUAN_NAMESPACE_COLLECTION = "calberia:message:collection";
	public static String CANGJIAQUAN_NAMESPACE_ROBOT = "calberia:message:robot";
	public static String CANGJIAQUAN_NAMESPACE_MAXPRICE = "calberia:message:maxprice";
	public static String CANGJIAQUAN_NAMESPACE_SINGLE = "calberia:message:single";
	public static String CANGJIAQUAN_NAMESPACE_CIRCLE = "calberia:message:circle";

	/**
	 * User type codes start at 0 for participants, unlike message codes, which start at 1.
	 */
	public static int CANGJIAQUAN_USER_TYPE_PARTICIPANT = 0;
	public static int CANGJIAQUAN_USER_TYPE_HOST = 1;
	public static int CANGJIAQUAN_USER_TYPE_BID = 2;
	public static int CANGJIAQUAN_USER_TYPE_ROBOT=3;
}
