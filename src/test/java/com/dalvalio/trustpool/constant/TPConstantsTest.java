/*
 * Tests that TPConstants installs its bundled resources into a persistent folder and maps each
 * error code to a message. Installation is checked in this JVM and in child JVMs that run
 * TPConstants' main with the folder passed as a system property. Installed files are compared byte
 * for byte with their class path copies. A later start is expected to keep a changed download
 * file.
 */
package com.dalvalio.trustpool.constant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalvalio.trustpool.constant.TPConstants.TrustPoolErrorCode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TPConstantsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The class loader finds the first resource of each name on the class path, and the copy in
	 * dir must match it byte for byte.
	 */
	private static void assertInstalled(String dir) throws Exception {
		for (String name : new String[] { TPConstants.DOWNLOAD_FILE_NAME, TPConstants.CISCO_M1_FILE_NAME }) {
			byte[] bundled = Files.readAllBytes(Paths.get(TPConstants.class.getClassLoader().getResource(name).toURI()));
			assertArrayEquals(name, bundled, Files.readAllBytes(Paths.get(dir, name)));
		}
	}

	@Test
	public void loadingInstallsTheBundledFilesIntoTargetTpPersistent() throws Exception {
		// With no property set, this JVM is expected to resolve the folder to target/tp_persistent
		// under the working directory.
		assertEquals(new File("target/tp_persistent").getCanonicalPath(),
				new File(TPConstants.TP_PERSISTENT_DIRECTORY_PATH).getCanonicalPath());
		assertInstalled(TPConstants.TP_PERSISTENT_DIRECTORY_PATH);
	}

	/**
	 * A separate JVM loads TPConstants afresh with the given property; a nonzero exit code fails
	 * the test.
	 */
	private static void runMain(String classPath, String persistentPath) throws Exception {
		Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
				"-D" + TPConstants.system_tp_persistent_path + "=" + persistentPath, TPConstants.class.getName()).start();
		assertEquals(0, main.waitFor());
	}

	@Test
	public void mainInstallsIntoTheFolderThatTheSystemPropertyNames() throws Exception {
		runMain(System.getProperty("java.class.path"), tmp.getRoot().getPath());
		assertInstalled(tmp.getRoot().getPath());

		// a downloaded bundle outlives the next start
		Files.write(Paths.get(tmp.getRoot().getPath(), TPConstants.DOWNLOAD_FILE_NAME), "downloaded".getBytes());
		// The second start must keep the changed download file rather than reinstall the bundled
		// one.
		runMain(System.getProperty("java.class.path"), tmp.getRoot().getPath());
		assertArrayEquals("downloaded".getBytes(), Files.readAllBytes(Paths.get(tmp.getRoot().getPath(), TPConstants.DOWNLOAD_FILE_NAME)));
	}

	@Test
	public void theDefaultFolderIsFoundUnderAFolderNameWithASpace() throws Exception {
		// With an empty property, the folder is expected beside the class path folder that holds
		// the root certificate file; the space in the folder name checks that such paths are
		// handled.
		File conf = tmp.newFolder("with space", "conf");
		Files.copy(Paths.get(TPConstants.CISCO_M1_FILE), conf.toPath().resolve(TPConstants.CISCO_M1_FILE_NAME));
		runMain(conf + File.pathSeparator + System.getProperty("java.class.path"), "");
		assertInstalled(conf.getParent() + File.separator + TPConstants.tpPersistentFolderName);
	}

	@Test
	public void everyErrorCodeHasItsMessage() {
		Set<String> messages = new HashSet<String>();
		for (TrustPoolErrorCode code : TrustPoolErrorCode.values()) {
			messages.add(TPConstants.getErrorString(code));
		}
		// TP_AUTO_DOWNLOAD_FAILED and TP_UNKNOWN_ERROR share "trustpool:unknown error"
		assertEquals(TrustPoolErrorCode.values().length - 1, messages.size());
		assertEquals("trustpool:signature verification failed",
				TPConstants.getErrorString(TrustPoolErrorCode.TP_SIGNATURE_VERIFICATION_FAILED));
		// A null code gives a fixed message instead of an exception.
		assertEquals("error code is null", TPConstants.getErrorString(null));
	}
}
