package com.dalvalio.trustpool.db;

import com.dalvalio.trustpool.constant.DBConstants;
import com.dalvalio.trustpool.utils.TPLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * reads the settings of the DB file (db.properties in the persistent folder)
 */
public class DBManager {

	private static final Logger logger = TPLogger.getLogger();
	/**
	 * Created eagerly and holds no state; every getCAFilePath call reads the file again.
	 */
	private static final DBManager instance = new DBManager();

	public static DBManager getInstance() {
		return instance;
	}

	// the ca_path value of the DB file, read at each call, else the default CA file path
	public String getCAFilePath() {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(DBConstants.DB_FILE_PATH)) {
			props.load(in);
		} catch (IOException e) {
			logger.info("can not read " + DBConstants.DB_FILE_PATH + ", use the default CA file path");
		}
		return props.getProperty(DBConstants.KEY_CA_FILE_PATH, DBConstants.DEFAUL_CA_FILE_PATH);
	}
}
