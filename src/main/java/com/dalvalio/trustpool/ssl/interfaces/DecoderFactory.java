/*
 * Creates a new Decoder by reflection on each call, from the class named by a system property or
 * else from a default in TPConstants.
 */
package com.dalvalio.trustpool.ssl.interfaces;

import com.dalvalio.exception.CallHomeException;
import com.dalvalio.trustpool.constant.TPConstants;
import com.dalvalio.trustpool.utils.TPLogger;

/**
 * creates the decoder named by the system property tp_crypto_decoder_class
 */
public class DecoderFactory {

	public static Decoder getInstance() throws CallHomeException {
		String className = System.getProperty(TPConstants.tp_crypto_decoder_class_name_str,
				TPConstants.default_decoder_implement_class);
		try {
			// Needs an accessible no-argument constructor; any failure, a wrong type included, is
			// rethrown as CallHomeException.
			return (Decoder) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			TPLogger.logStackTrace(e);
			throw new CallHomeException("can not create decoder " + className, e);
		}
	}
}
