package com.dalvalio.trustpool.utils;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Collection;

public class CertificateUtil {

	// the X.509 certificates in DER, PKCS#7 or PEM bytes, null when they can not be parsed
	public static Collection<? extends Certificate> getCertsFromBytes(byte[] content) {
		try {
			// Callers must check for null.
			return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(content));
		} catch (CertificateException e) {
			TPLogger.logStackTrace(e);
			return null;
		}
	}

	// the PEM blocks of the certificates, one after another
	public static String formatCertificateString(Collection<? extends Certificate> certs) {
		// PEM wants lines of 64 characters with LF endings; the plain encoder would give one long
		// line.
		Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes());
		StringBuilder pem = new StringBuilder();
		try {
			for (Certificate cert : certs) {
				// getEncoded gives DER. One encoding error drops the whole output rather than
				// giving a partial bundle.
				pem.append("-----BEGIN CERTIFICATE-----\n").append(encoder.encodeToString(cert.getEncoded()))
						.append("\n-----END CERTIFICATE-----\n");
			}
		} catch (CertificateException e) {
			TPLogger.logStackTrace(e);
			return null;
		}
		return pem.toString();
	}
}
