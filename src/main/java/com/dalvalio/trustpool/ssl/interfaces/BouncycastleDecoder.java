/*
 * Checks a signed PKCS#7 bundle against the root certificate file named in TPConstants and, only
 * when both links of the chain verify, returns the signed content bytes. A missing or unreadable
 * bundle keeps its own error code. Every parse or check failure after that becomes
 * TP_SIGNATURE_VERIFICATION_FAILED.
 */
package com.dalvalio.trustpool.ssl.interfaces;

import com.dalvalio.trustpool.constant.TPConstants;
import com.dalvalio.trustpool.constant.TPConstants.TrustPoolErrorCode;
import com.dalvalio.trustpool.utils.FileUtil;
import com.dalvalio.trustpool.utils.Result;
import com.dalvalio.trustpool.utils.TPLogger;

import java.io.File;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * verifies the p7b bundle against the installed root certificate with Bouncy Castle
 */
public class BouncycastleDecoder implements Decoder {

	@Override
	public Result<byte[]> decodeP7BFile(String p7bFilePath) {
		// A missing bundle is kept apart from a broken one, so callers get TP_P7B_FILE_NOT_FOUND
		// rather than a verification failure.
		if (!new File(p7bFilePath).exists()) {
			return Result.generateUnSuccessResult(TrustPoolErrorCode.TP_P7B_FILE_NOT_FOUND);
		}
		Result<byte[]> file = FileUtil.readFile(p7bFilePath);
		if (TrustPoolErrorCode.TP_OK != file.getErrorCode()) {
			return Result.generateUnSuccessResult(file.getErrorCode());
		}
		try {
			CMSSignedData signedData = new CMSSignedData(file.getValue());
			X509CertificateHolder root = new X509CertificateHolder(FileUtil.readFile(TPConstants.CISCO_M1_FILE).getValue());
			// Takes the first signer; with no signer, next() throws and the catch below reports a
			// verification failure.
			SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
			// the signer's certificate comes with the bundle and must be issued by the root
			X509CertificateHolder signerCert = (X509CertificateHolder) signedData.getCertificates()
					.getMatches(signer.getSID()).iterator().next();
			// Both checks must pass: the root's key checks the signer certificate, then that
			// certificate's key checks the signer info over the content.
			if (!signerCert.isSignatureValid(new JcaContentVerifierProviderBuilder().build(root))
					|| !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCert))) {
				throw new CMSException("the p7b signature does not verify against " + TPConstants.CISCO_M1_FILE);
			}
			return Result.generateSuccessResult((byte[]) signedData.getSignedContent().getContent());
		} catch (Exception e) {
			// Any exception, a malformed bundle or root file included, is logged and reported as a
			// verification failure.
			TPLogger.logStackTrace(e);
			return Result.generateUnSuccessResult(TrustPoolErrorCode.TP_SIGNATURE_VERIFICATION_FAILED);
		}
	}
}
