package com.dalvalio.trustpool.ssl.interfaces;

import com.dalvalio.trustpool.utils.Result;

/**
 * verifies a signed p7b bundle and gives its signed content
 */
public interface Decoder {

	/**
	 * Gives TP_OK with the signed bytes, or an error code and no value.
	 */
	Result<byte[]> decodeP7BFile(String p7bFilePath);
}
