/*
 * Tests the decode and transform path against the bundled p7b. A verified bundle must yield
 * exactly its signed content and a PEM string with the same certificates. The foreign_signed.p7b
 * resource, a one-bit change, a missing file, non-certificate bytes and an unknown decoder class
 * must each fail with their own code or exception. The test that damages the installed bundle
 * restores it through TPConstants.installPreConfigFiles in a finally block.
 */
package com.dalvalio.trustpool.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvalio.exception.CallHomeException;
import com.dalvalio.trustpool.constant.TPConstants;
import com.dalvalio.trustpool.constant.TPConstants.TrustPoolErrorCode;
import com.dalvalio.trustpool.ssl.interfaces.DecoderFactory;
import com.dalvalio.trustpool.utils.Result;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.Test;

public class CertificateTransformTest {

	/**
	 * Reads the class path resource, not the installed copy, so expected values stay fixed even
	 * while a test overwrites the installed bundle.
	 */
	private static byte[] resource(String name) throws Exception {
		return Files.readAllBytes(Paths.get(CertificateTransformTest.class.getClassLoader().getResource(name).toURI()));
	}

	// the DER bundle that the bundled p7b signs
	private static byte[] bundleContent() throws Exception {
		return (byte[]) new CMSSignedData(resource(TPConstants.DOWNLOAD_FILE_NAME)).getSignedContent().getContent();
	}

	@Test
	public void decoderVerifiesTheInstalledBundleAndGivesItsContent() throws Exception {
		Result<byte[]> res = DecoderFactory.getInstance().decodeP7BFile(TPConstants.DOWNLOAD_P7B_FILE);
		assertEquals(TrustPoolErrorCode.TP_OK, res.getErrorCode());
		assertArrayEquals(bundleContent(), res.getValue());
	}

	@Test
	public void transformCertGivesThePemOfTheBundledCertificates() throws Exception {
		Result<String> res = new CertificateTransform().transformCert();
		assertEquals(TrustPoolErrorCode.TP_OK, res.getErrorCode());
		assertTrue(res.getValue().startsWith("-----BEGIN CERTIFICATE-----\n"));
		// Every line, the BEGIN and END markers included, must fit in 64 characters, the width of
		// the Base64 lines.
		for (String line : res.getValue().split("\n")) {
			assertTrue(line, line.length() <= 64);
		}
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// Parsing both sides checks that the PEM carries the same certificates as the signed
		// content.
		assertEquals(factory.generateCertificates(new ByteArrayInputStream(bundleContent())),
				factory.generateCertificates(new ByteArrayInputStream(res.getValue().getBytes())));
	}

	@Test
	public void transformCertRefusesForeignSignedAlteredAndMissingBundles() throws Exception {
		byte[] altered = resource(TPConstants.DOWNLOAD_FILE_NAME);
		byte[] content = bundleContent();
		// Slides a window of content.length bytes over the p7b one byte at a time; at stops at the
		// first offset where the content starts, for example 60 if it begins after a 60-byte
		// header.
		int at = 0;
		while (!Arrays.equals(content, Arrays.copyOfRange(altered, at, at + content.length))) {
			at++;
		}
		// a bit inside the last certificate's signature: the content still parses
		altered[at + content.length - 10] ^= 1;
		try {
			// The foreign_signed.p7b resource must fail verification, as must the one-bit change
			// written next.
			Files.write(Paths.get(TPConstants.DOWNLOAD_P7B_FILE), resource("foreign_signed.p7b"));
			assertEquals(TrustPoolErrorCode.TP_SIGNATURE_VERIFICATION_FAILED, new CertificateTransform().transformCert().getErrorCode());
			Files.write(Paths.get(TPConstants.DOWNLOAD_P7B_FILE), altered);
			assertEquals(TrustPoolErrorCode.TP_SIGNATURE_VERIFICATION_FAILED, new CertificateTransform().transformCert().getErrorCode());
			// With the file deleted, the result must be TP_P7B_FILE_NOT_FOUND, not a verification
			// failure.
			Files.delete(Paths.get(TPConstants.DOWNLOAD_P7B_FILE));
			assertEquals(TrustPoolErrorCode.TP_P7B_FILE_NOT_FOUND, new CertificateTransform().transformCert().getErrorCode());
		} finally {
			// Reinstalls the bundled files so that later tests see the original bundle, whatever
			// failed above.
			TPConstants.installPreConfigFiles();
		}
	}

	/**
	 * convertToPEM is expected to refuse both inputs with TP_UNKNOWN_ERROR rather than return an
	 * empty PEM string.
	 */
	@Test
	public void convertToPEMRefusesEmptyAndNonCertificateBytes() {
		assertEquals(TrustPoolErrorCode.TP_UNKNOWN_ERROR, new CertificateTransform().convertToPEM(new byte[0]).getErrorCode());
		assertEquals(TrustPoolErrorCode.TP_UNKNOWN_ERROR, new CertificateTransform().convertToPEM("no certificate".getBytes()).getErrorCode());
	}

	@Test
	public void anUnknownDecoderClassGivesCallHomeException() {
		// DecoderFactory reads the property on each getInstance call, so setting it here takes
		// effect; clearing it in finally keeps other tests on the default decoder.
		System.setProperty(TPConstants.tp_crypto_decoder_class_name_str, "com.dalvalio.trustpool.ssl.NoSuchDecoder");
		try {
			assertThrows(CallHomeException.class, () -> new CertificateTransform().transformCert());
		} finally {
			System.clearProperty(TPConstants.tp_crypto_decoder_class_name_str);
		}
	}
}
