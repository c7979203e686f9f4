/*
 * Refreshes the CA file once from the command line: transformCert yields a PEM string,
 * writeAutoDownLoadToFile writes it, and each step's error code is printed as its message.
 */
import com.dalvalio.trustpool.constant.TPConstants;
import com.dalvalio.trustpool.constant.TPConstants.TrustPoolErrorCode;
import com.dalvalio.trustpool.db.DBManager;
import com.dalvalio.trustpool.ssl.CertificateTransform;
import com.dalvalio.trustpool.utils.FileUtil;
import com.dalvalio.trustpool.utils.Result;

/**
 * Example caller: turns the installed trust bundle into PEM and writes it as the CA file.
 */
public class TrustPoolExample {

	public static void main(String[] args) throws Exception {
		Result<String> pem = new CertificateTransform().transformCert();
		System.out.println("transform: " + TPConstants.getErrorString(pem.getErrorCode()));
		// Any code but TP_OK ends the run here, so nothing is written when the transform fails.
		if (TrustPoolErrorCode.TP_OK != pem.getErrorCode()) {
			return;
		}
		TrustPoolErrorCode written = FileUtil.writeAutoDownLoadToFile(pem.getValue());
		System.out.println("write: " + TPConstants.getErrorString(written));
		System.out.println("CA file: " + DBManager.getInstance().getCAFilePath());
	}
}
