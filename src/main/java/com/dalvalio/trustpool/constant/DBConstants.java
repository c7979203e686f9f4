/*
 * Holds the property keys and defaults for a properties file kept in the persistent directory that
 * TPConstants resolves, plus derived file paths and a timestamp pattern. Reading any path field
 * here first initializes TPConstants, which sets up that directory.
 */
package com.dalvalio.trustpool.constant;

import java.io.File;

/**
 * save all the constants of the properties stored in DB file
 * 
 */
public class DBConstants {

	/**
	 * Reading this triggers TPConstants class initialization, so the persistent folder exists and
	 * the bundled files have been copied before this path is used.
	 */
	public static final String DB_FILE_PATH = TPConstants.TP_PERSISTENT_DIRECTORY_PATH + File.separator
			+ "db.properties";
	public static final String KEY_AUTO_DNLD_ALLOWED = "dnld_allowed";
	public static final String KEY_LAST_STATE = "last_state";
	public static final String KEY_LAST_DNLD_TIME = "last_time";
	public static final String KEY_LAST_DNLD_URL = "last_download_URL";
	public static final String KEY_PRIVATE_PATH = "private_path";
	public static final String KEY_DEBUG = "is_debug";
	public static final String KEY_P7B_MISS = "is_P7B_Miss";
	public static final String KEY_CA_FILE_PATH = "ca_path";

	public static final boolean DEFAUL_AUTO_DNLD_ALLOWED = true;
	public static final boolean DEFAUL_LAST_STATE = false;
	public static final boolean DEFAULT_IS_DEBUG = false;

	public static final String DEFAULT_CA_FILE_NAME = "call_home_ca";
	/**
	 * Not final, so code elsewhere can reassign it at runtime.
	 */
	public static String DEFAUL_CA_FILE_PATH = TPConstants.TP_PERSISTENT_DIRECTORY_PATH + File.separator
			+ DEFAULT_CA_FILE_NAME;
	public static String IMPORT_PRIVATE_CERTS_FILE_PATH = TPConstants.TP_PERSISTENT_DIRECTORY_PATH + File.separator
			+ "import_private_certs";
	public static final String DATE_FORMAT = "yy-MM-dd HH:mm:ss.SSS Z";

	// the property file should only have 6 lines
	public static final int MAX_LINE_NUMBER_OF_DB_FILE = 6;

}
