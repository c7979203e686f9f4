/*
 * Works out, when the class first loads, the directory where trust pool files persist, and copies
 * bundled resources into it. The static block takes a directory from a system property through
 * checkSystemConfigSavePath. If that yields null or empty, it uses a tp_persistent folder two
 * levels above the location getTPM1FilePath finds for the bundled M1 certificate, creating the
 * folder if it is missing. It then builds the M1 and p7b paths and calls installPreConfigFiles.
 * The class also holds download settings, a signer certificate as PEM text, and error codes that
 * getErrorString turns into messages.
 */
package com.dalvalio.trustpool.constant;

import com.dalvalio.trustpool.utils.FileUtil;
import com.dalvalio.trustpool.utils.TPLogger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * save all the TP used constants
 * 
 */
public class TPConstants {

	/**
	 * Declared before the static block because the helpers it calls all log, and a static field
	 * that is not a compile-time constant stays null until its initializer runs in text order.
	 */
	private static final Logger logger = TPLogger.getLogger();

	/**
	 * Class names are kept as strings, so this class has no compile-time link to either decoder.
	 */
	public static final String default_decoder_implement_class = "com.dalvalio.trustpool.ssl.interfaces.BouncycastleDecoder";
	public static final String ciscossl_decoder_implement_class = "com.dalvalio.trustpool.ssl.ciscoSSL.CiscoSSLDecoder";

	public static final String tp_crypto_decoder_class_name_str = "tp_crypto_decoder_class";

	public static final String DEFAULT_DOWNLOAD_URL = "http://www.cisco.com/security/pki/trs/ios_core.p7b";
	/**
	 * Not final: the static block assigns it from either branch. CISCO_M1_FILE and
	 * DOWNLOAD_P7B_FILE keep the value seen at initialization even if it is reassigned later.
	 */
	public static String TP_PERSISTENT_DIRECTORY_PATH;
	public static final String DOWNLOAD_FILE_NAME = "ios_core.p7b";
	public static final String CISCO_M1_FILE_NAME = "CiscoRootCAM1.cer";
	public static final String DOWNLOAD_P7B_FILE;
	public static final String CISCO_M1_FILE;

	static {

		// get the system set TP save path
		String tmpConfigDirPath = checkSystemConfigSavePath();

		// locate the M1 certificate file, used for the default save path
		String tpM1FilePath = getTPM1FilePath();

		// get path success through system property
		if (tmpConfigDirPath != null && !"".equals(tmpConfigDirPath)) {
			// use system property as the TP_PERSISTENT value
			TP_PERSISTENT_DIRECTORY_PATH = tmpConfigDirPath;
		} else { // get path through default way

			// Goes two levels up from the resolved M1 path. For example, /app/WEB-INF/classes/<M1
			// file> gives /app/WEB-INF, and a jar location /app/lib/tp.jar from the fallback gives
			// /app.
			String persistentFolderPath = new File(tpM1FilePath).getParentFile().getParentFile().getAbsolutePath();
			logger.info("trustpool persistent parent folder path is " + persistentFolderPath);

			File checkFolder = new File(persistentFolderPath);
			// A missing parent is only logged and start-up carries on; mkdir below creates just
			// the final folder, not missing parents.
			if (!checkFolder.exists() || !checkFolder.isDirectory()) {
				logger.error("Can not find the required Trust Pool save folder :" + persistentFolderPath);
			}

			// create the tp_persistent folder if this folder hasn't been
			// created
			TP_PERSISTENT_DIRECTORY_PATH = persistentFolderPath + File.separator + TPConstants.tpPersistentFolderName;
			File saveFolder = new File(TP_PERSISTENT_DIRECTORY_PATH);
			if (!saveFolder.exists()) {
				logger.info("create new trust pool save folder : " + TP_PERSISTENT_DIRECTORY_PATH);
				saveFolder.mkdir();
			}
		}

		// build the file paths of the M1 and p7b files
		CISCO_M1_FILE = TP_PERSISTENT_DIRECTORY_PATH + File.separator + CISCO_M1_FILE_NAME;
		// Both paths are final statics, so each is assigned exactly once here, after
		// TP_PERSISTENT_DIRECTORY_PATH is settled on either branch.
		DOWNLOAD_P7B_FILE = TP_PERSISTENT_DIRECTORY_PATH + File.separator + DOWNLOAD_FILE_NAME;

		// install M1 and downloaded p7b file into save folder
		installPreConfigFiles();
	}

	/**
	 * Mutable static state shared by every caller in the JVM; nothing in this class reads or
	 * writes it after initialization.
	 */
	public static boolean p7b_file_download_flag=false;
	public static String p7b_file_download_url=null;
	public static final int DOWNLOAD_BUFFER_SIZE = 1024;
	public static final int PRIVATE_PATH_MAX_LENGTH = 1000;
	public static final int AUTO_DOWNLOAD_SUCCESS_INTERVAL = 3600; // 3600s
																	// means 1
																	// hour
	public static final int AUTO_DOWNLOAD_FAIL_INTERVAL = 86400; // 86400s
																	// means 1
																	// day
	public static final String ROOT_SIGNER_OU_VALUE = "Bundle Signing";
	public static final String CISCO_PKI_OID = "1.3.6.1.3.1.9.21.2.3";
	/**
	 * PEM text that opens with a newline, held inline as a single string.
	 */
	public static final String PRE_INSTALLED_ROOT_SIGNER_CONTENT = "\n" + 
			"-----BEGIN CERTIFICATE-----\n" + 
			"MIID+TCCAuGgAwIBAgIKYQPN4AAAAAAABzANBgkqhkiG9w0BAQUFADArMQ4wDAYD\n" + 
			"VQQKEwVDaXNjbzEZMBcGA1UEAxMQQ2lzY28gUm9vdCBDQSBNMTAeFw0xMTA4MjQx\n" + 
			"ODI5NTVaFw0zMzExMTgyMTU5NDZaME0xDjAMBgNVBAoTBUNpc2NvMRcwFQYDVQQL\n" + 
			"Ew5CdW5kbGUgU2lnbmluZzEiMCAGA1UEAxMZVHJ1c3RlZCBSb290IFN0b3JlIFNp\n" + 
			"Z25lcjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALOxM5MjJKMsmQxa\n" + 
			"fNgoSHmSm48unXVJGBLCGrxM62ajwpLNt2NafvnLC7+qbfqygyAVQSTOXz+Fn/Ym\n" + 
			"OIt5o97tYayp3A+JlR3M5PYc/94llBCUQN+28lWKJk2Me0agWdZfcQSbaqfAU5/P\n" + 
			"7j9UmN9LjDk+8C5qYctiitP0XIYqsrRckochrGvzuhr1w/22L7WxeqlXEFxUH51D\n" + 
			"RrVoa85aDTiDVypZEK7dJDXghY58QXGEC9ZMZdyaWZ7LRmKJ+PqXPVUbL2DJPE/n\n" + 
			"xyM3gJoPanmGrUSP/kJJM4CyEabVbiaGPopR5nJON8osbPtSCD45aU29u5afH+Yk\n" + 
			"RRJF4jkCAwEAAaOB/DCB+TAOBgNVHQ8BAf8EBAMCBsAwFAYDVR0lBA0wCwYJKwYB\n" + 
			"AwEJFQIDMB0GA1UdDgQWBBSB9vo47SAerEBb9Akd/QLzejmZZjAfBgNVHSMEGDAW\n" + 
			"gBSmAx1/yr2ykUDGy4I2H2uYj928KTBBBgNVHR8EOjA4MDagNKAyhjBodHRwOi8v\n" + 
			"d3d3LmNpc2NvLmNvbS9zZWN1cml0eS9wa2kvY3JsL2NyY2FtMS5jcmwwTgYIKwYB\n" + 
			"BQUHAQEEQjBAMD4GCCsGAQUFBzAChjJodHRwOi8vd3d3LmNpc2NvLmNvbS9zZWN1\n" + 
			"cml0eS9wa2kvY2VydHMvY3JjYW0xLmNlcjANBgkqhkiG9w0BAQUFAAOCAQEAZWiU\n" + 
			"Y+WHaWRuP83TbTMEn5oUB6S5hy7kRcLCXv7u5f9+Jah6Rh0NMZsV9NKBLiBNECdu\n" + 
			"FAwPA7sCZofyFS7zqgIoZErl2/y98L0q+/j4fupBmVuhq8KStQlLX1ppV7JR2rvW\n" + 
			"TAqz+kLSlS62pBT/PMtZyZSXNkyr/7eG/+qBq0p6/udsPFpK2QLAtT6o4ZwX2MmQ\n" + 
			"swCS7Sfb/oBhE6cobuITbzQMLisBNLkbMQY+IZlNt3GvKZEguwDY2r8LJZgAIHiY\n" + 
			"QcR5xSDzXKC4HLooAxdCfnN251R9PZqJ0AB8n9fIA69ygOvLMkxb+i/IEHK2uJ/T\n" + 
			"59Xm9KS/z+JpI37UHg==\n" + 
			"-----END CERTIFICATE-----\n";

	// used to check the TP persistent path is reset by system property
	public static final String system_tp_persistent_path = "tp_persistent_path";
	/**
	 * Both names are compile-time constants, so the static block above can use them even though
	 * they are declared after it; Java inlines such values rather than waiting for text-order
	 * initialization.
	 */
	public static final String tpPersistentFolderName = "tp_persistent";

	/**
	 * Returns the property value when it names an existing directory. It returns an empty string
	 * when the value fails that check or the check throws, and null when the property is unset;
	 * the static block treats null and empty alike.
	 */
	private static String checkSystemConfigSavePath() {
		String tmpSavePath = System.getProperty(system_tp_persistent_path);
		if (tmpSavePath != null && !"".equals(tmpSavePath)) {
			try {
				File tmpChkFolder = new File(tmpSavePath);
				if (!tmpChkFolder.exists() || !tmpChkFolder.isDirectory()) {
					logger.error(String.format("system %s value : [%s] is not valid directory path",
							system_tp_persistent_path, tmpSavePath));
					tmpSavePath = "";
				}
			} catch (Exception e) {
				logger.error(e);
				tmpSavePath = "";
			}
		} else {
			logger.info(String.format("system  %s not set", system_tp_persistent_path));
		}

		logger.info(String.format("Get system  %s : %s", system_tp_persistent_path, tmpSavePath));
		return tmpSavePath;
	}

	/**
	 * Resolves a filesystem path for the bundled M1 certificate in three tries: the thread context
	 * class loader, then this class's own loader, then this class's code source location.
	 * getResource returns null for a missing resource, so the chained toURI call throws and the
	 * catch moves on to the next try.
	 */
	private static String getTPM1FilePath() {
		logger.info("Begin to get CiscoRootCAM1.cer file path");
		String tpM1FilePath = null;
		try {
			tpM1FilePath = Thread.currentThread().getContextClassLoader().getResource(CISCO_M1_FILE_NAME).toURI().getPath();
			logger.info("tpM1FilePath is " + tpM1FilePath);
		} catch (Exception e) {
			logger.error(e);
			try {
				tpM1FilePath = TPConstants.class.getClassLoader().getResource(CISCO_M1_FILE_NAME).toURI().getPath();
				logger.info("tpM1FilePath is " + tpM1FilePath);
			} catch (Exception e2) {
				logger.error(e2);
			}
		}

		// A resource inside a jar has no file path, which leads to the code-source fallback.
		String protocolPrefix = "file:";
		// Strips a leading file: prefix, so a value like file:/opt/x becomes /opt/x before the
		// existence check.
		if (tpM1FilePath != null && tpM1FilePath.startsWith(protocolPrefix)) {
			tpM1FilePath = tpM1FilePath.substring(protocolPrefix.length());
		}

		boolean tpM1FilePathExistFlg = true;
		// A null path, a blank one, or one naming no existing file each mark the lookup as failed
		// and send control to the code source fallback.
		if (tpM1FilePath != null && !"".equals(tpM1FilePath.trim())) {
			if (tpM1FilePath.startsWith(protocolPrefix)) {
				tpM1FilePath = tpM1FilePath.substring(protocolPrefix.length());
			}
			File checkFile = new File(tpM1FilePath);
			if (!checkFile.exists()) {
				logger.error(String.format("The path %s doesn't exist!", tpM1FilePath));
				tpM1FilePathExistFlg = false;
			}
		} else {
			tpM1FilePathExistFlg = false;
		}

		// fall back to the location of the code source
		if (!tpM1FilePathExistFlg) {
			logger.info("Try to get CiscoRootCAM1.cer file path with TPConstants.class.getProtectionDomain().getCodeSource().getLocation()");
			// The code source is either a directory of classes or the jar holding them; in the jar
			// case the returned path names the jar itself, not the certificate.
			URL location = TPConstants.class.getProtectionDomain().getCodeSource().getLocation();
			logger.info("Get Location is " + location);

			// URI.getPath decodes percent escapes, so %20 in the location becomes a space in the
			// file path.
			tpM1FilePath = URI.create(location.toString()).getPath();
			if (tpM1FilePath.startsWith(protocolPrefix)) {
				tpM1FilePath = tpM1FilePath.substring(protocolPrefix.length());
			}
		}

		logger.info("CiscoRootCAM1.cer file path is:" + tpM1FilePath);
		return tpM1FilePath;
	}

	// Install p7b file into save folder
	public static void installPreConfigFiles() {
		// The bundled copy is written only where no p7b is saved, so a downloaded bundle is kept.
		if (!new File(DOWNLOAD_P7B_FILE).exists()) {
			// getResourceAsStream returns null when the resource is absent from the classpath; the
			// stream goes straight to FileUtil.writeFile.
			FileUtil.writeFile(DOWNLOAD_P7B_FILE,
					TPConstants.class.getClassLoader().getResourceAsStream(DOWNLOAD_FILE_NAME));
		}
		// install M1 cer file into save folder
		installP7BVerfiyFile();
	}

	/**
	 * Public, so it can be called again after initialization; unlike the p7b, the write is
	 * attempted with no existence check.
	 */
	public static void installP7BVerfiyFile() {
		FileUtil.writeFile(CISCO_M1_FILE,
				TPConstants.class.getClassLoader().getResourceAsStream(CISCO_M1_FILE_NAME));
	}

	public enum TrustPoolErrorCode {
		/**
		 * Twenty-two codes, each turned into text by getErrorString.
		 */
		TP_OK, TP_PRIVATE_CERTIFICATE_EXPIRIED, TP_PRIVATE_CERTIFICATE_NOT_YET_VALID, TP_FILE_PATH_WRONG, TP_FILE_PATH_TOO_LONG, TP_FILE_PATH_BLANK, TP_FILE_PATH_ABSOLUTE_DIRECTORY, TP_FILE_PATH_RELATIVE_FILE, TP_FILE_PATH_RELATIVE_DIRECTORY, TP_FILE_PATH_ABSOLUTE_FILE, TP_DELETE_FILE_ERROR, TP_AUTO_DOWNLOAD_NOT_ALLOWED, TP_AUTO_DOWNLOAD_RATE_LIMIT_HIT, TP_AUTO_DOWNLOAD_IN_PROGRESS, TP_AUTO_DOWNLOAD_FAILED, TP_AUTO_DOWNLOAD_IMPORT_PRIVATE_CERT_FAILED, TP_FILE_NOT_FOUND, TP_I_O_ERROR, TP_SIGNATURE_VERIFICATION_FAILED, TP_P7B_FILE_NOT_FOUND, TP_FAIL_TO_DECODE_P7B_WITH_CISCOSSL_JNI, TP_UNKNOWN_ERROR;
	}

	/**
	 * Maps a code to a fixed message through a switch. A null code gets its own message before the
	 * switch, because switching on a null enum throws NullPointerException.
	 */
	public static String getErrorString(TrustPoolErrorCode errorCode) {
		if (null == errorCode) {
			logger.error("error code is null");
			return "error code is null";
		}

		String errorString = null;
		switch (errorCode) {
			case TP_OK:
				errorString = "OK";
				break;
			case TP_PRIVATE_CERTIFICATE_EXPIRIED:
				errorString = "trustpool:private key is expiried";
				break;
			case TP_PRIVATE_CERTIFICATE_NOT_YET_VALID:
				errorString = "trustpool:private key is not valid yet";
				break;
			case TP_FILE_PATH_WRONG:
				errorString = "trustpool:file path is wrong";
				break;
			case TP_FILE_PATH_TOO_LONG:
				errorString = "trustpool:file path is too long";
				break;
			case TP_FILE_PATH_BLANK:
				errorString = "trustpool:file path is blank";
				break;
			case TP_FILE_PATH_ABSOLUTE_DIRECTORY:
				errorString = "trustpool:file path is a directory";
				break;
			case TP_FILE_PATH_ABSOLUTE_FILE:
				errorString = "trustpool:file path is a file";
				break;
			case TP_FILE_PATH_RELATIVE_FILE:
				errorString = "trustpool:file path is relative path direct to a file";
				break;
			case TP_FILE_PATH_RELATIVE_DIRECTORY:
				errorString = "trustpool:file path is relative path director to a directory";
				break;
			case TP_DELETE_FILE_ERROR:
				errorString = "trustpool:error during deleting file";
				break;
			case TP_AUTO_DOWNLOAD_NOT_ALLOWED:
				errorString = "trustpool:auto download is not allowed";
				break;
			case TP_AUTO_DOWNLOAD_RATE_LIMIT_HIT:
				errorString = "trustpool:auto download rate limit is hit";
				break;
			case TP_AUTO_DOWNLOAD_IN_PROGRESS:
				errorString = "trustpool:auto download is in progress";
				break;
			case TP_AUTO_DOWNLOAD_IMPORT_PRIVATE_CERT_FAILED:
				errorString = "trustpool:import privaet cert during auto download failed";
				break;
			case TP_FILE_NOT_FOUND:
				errorString = "trustpool:file not found";
				break;
			case TP_I_O_ERROR:
				errorString = "trustpool:I/O error";
				break;
			case TP_SIGNATURE_VERIFICATION_FAILED:
				errorString = "trustpool:signature verification failed";
				break;
			case TP_P7B_FILE_NOT_FOUND:
				errorString = "trustpool:downloaded p7b file doesn't exist";
				break;
			case TP_FAIL_TO_DECODE_P7B_WITH_CISCOSSL_JNI:
				errorString = "trustpool:fail to decode p7b file with CiscoSSL JNI";
				break;
			// TP_AUTO_DOWNLOAD_FAILED and TP_UNKNOWN_ERROR have no case of their own and land
			// here.
			default:
				errorString = "trustpool:unknown error";
				break;
		}
		return errorString;
	}

    /**
     * Reading CISCO_M1_FILE first runs the static block, which already tries to install the M1
     * file. createNewFile then only makes an empty file if nothing is there, and an IOException is
     * printed, not thrown.
     */
    public static void main( String[] args )
    {
        File ca = new File(CISCO_M1_FILE);
        
        if (!ca.exists())
        {
            try {
                ca.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }
    
}
