/*
 * Turns a downloaded P7B file into PEM text. transformCert asks the shared DecoderFactory instance
 * to decode the download file into bytes and passes on that decoder's error code when it is not
 * TP_OK. Otherwise it hands the bytes to convertToPEM, which parses them into certificates and
 * formats them as one string. Failures are returned as an error code inside the Result, not
 * thrown.
 */
package com.dalvalio.trustpool.ssl;

import static com.dalvalio.trustpool.constant.TPConstants.DOWNLOAD_P7B_FILE;

import com.dalvalio.exception.CallHomeException;
import com.dalvalio.trustpool.constant.TPConstants.TrustPoolErrorCode;
import com.dalvalio.trustpool.ssl.interfaces.DecoderFactory;
import com.dalvalio.trustpool.utils.CertificateUtil;
import com.dalvalio.trustpool.utils.Result;
import com.dalvalio.trustpool.utils.TPLogger;

import java.security.cert.Certificate;
import java.util.Collection;

import org.apache.log4j.Logger;

public class CertificateTransform{
    
    
    private static final Logger logger= TPLogger.getLogger();

    /**
     * convert der to pem
     */
    public Result<String> convertToPEM(byte[] content){
        Result<String> res= Result.generateSuccessResult(null);
        // Null and zero-length input are refused before parsing, so the certificate utility never
        // receives an empty array.
        if( null == content || content.length == 0){
            res.setErrorCode(TrustPoolErrorCode.TP_UNKNOWN_ERROR);
            logger.error("empty content");
            return res;
        }
        Collection<? extends Certificate> certs=CertificateUtil.getCertsFromBytes(content);
        // A null collection from the parser gets the same TP_UNKNOWN_ERROR as empty input, so
        // callers cannot tell the two apart.
        if( null== certs){
            res.setErrorCode(TrustPoolErrorCode.TP_UNKNOWN_ERROR);
            return res;
        }
        res.setValue(CertificateUtil.formatCertificateString(certs));
        return res;
    }

    public Result<String> transformCert() throws CallHomeException{
        Result<byte[]> res = DecoderFactory.getInstance().decodeP7BFile(DOWNLOAD_P7B_FILE);
        if( TrustPoolErrorCode.TP_OK != res.getErrorCode()){
            return Result.generateUnSuccessResult(res.getErrorCode());
        }
        logger.info("start to convert to PEM format");
        return convertToPEM(res.getValue());
    }

    public static void main(String[] args) throws Exception {
        new CertificateTransform();
        DecoderFactory.getInstance().decodeP7BFile(DOWNLOAD_P7B_FILE);
    }
}
