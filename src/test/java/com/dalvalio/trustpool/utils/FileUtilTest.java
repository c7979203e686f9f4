/*
 * Tests FileUtil's writers, readers and path checks against real files. The CA file writers are
 * checked at the default path and at the path the DB file names. The private PEM writers are
 * checked for appending, and copy, delete and the path checks for their error codes. The DB file
 * is removed after each test so that DBManager falls back to the default CA path.
 */
package com.dalvalio.trustpool.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvalio.trustpool.constant.DBConstants;
import com.dalvalio.trustpool.constant.TPConstants.TrustPoolErrorCode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	@After
	public void removeDBFile() {
		new File(DBConstants.DB_FILE_PATH).delete();
	}

	@Test
	public void writeAutoDownLoadToFileReplacesTheCAFileThatDBPropertiesNames() throws Exception {
		// Writes once first, so the second call must replace existing content rather than create
		// the file.
		FileUtil.writeAutoDownLoadToFile("old");
		assertEquals(TrustPoolErrorCode.TP_OK, FileUtil.writeAutoDownLoadToFile("new"));
		assertEquals("new", read(DBConstants.DEFAUL_CA_FILE_PATH));

		String caPath = tmp.getRoot() + "/ca/bundle.pem";
		// DBManager reads the DB file on each call, so the new ca_path applies at once; its ca
		// folder does not yet exist, and the writer is expected to create it.
		Files.write(Paths.get(DBConstants.DB_FILE_PATH), (DBConstants.KEY_CA_FILE_PATH + "=" + caPath).getBytes());
		assertEquals(TrustPoolErrorCode.TP_OK, FileUtil.writeAutoDownLoadToFile("pem"));
		assertEquals("pem", read(caPath));
	}

	@Test
	public void privatePEMsAreAppended() throws Exception {
		// The replacing write puts "a" in the CA file, and the private PEM writer must append to
		// it, giving "ab".
		FileUtil.writeAutoDownLoadToFile("a");
		assertEquals(TrustPoolErrorCode.TP_OK, FileUtil.writePrivatePEMToFile("b"));
		assertEquals("ab", read(DBConstants.DEFAUL_CA_FILE_PATH));

		// Deleted first so the import file starts empty and the appended result is exactly "cd".
		new File(DBConstants.IMPORT_PRIVATE_CERTS_FILE_PATH).delete();
		FileUtil.writePrivatePEMToImportFile("c");
		assertEquals(TrustPoolErrorCode.TP_OK, FileUtil.writePrivatePEMToImportFile("d"));
		assertEquals("cd", read(DBConstants.IMPORT_PRIVATE_CERTS_FILE_PATH));
		// The parent folder is missing, and writePEMToFile is expected not to create it, so it
		// reports TP_I_O_ERROR.
		assertEquals(TrustPoolErrorCode.TP_I_O_ERROR, FileUtil.writePEMToFile("e", tmp.getRoot() + "/missing/file"));
	}

	@Test
	public void writeReadMoveAndDeleteFiles() throws Exception {
		// writeFile is expected to create the missing a/b parent folders.
		String src = tmp.getRoot() + "/a/b/src";
		assertEquals(TrustPoolErrorCode.TP_OK, FileUtil.writeFile(src, "bytes".getBytes()));
		assertArrayEquals("bytes".getBytes(), FileUtil.readFile(src).getValue());
		String dest = tmp.getRoot() + "/dest";
		assertEquals(TrustPoolErrorCode.TP_OK, FileUtil.writeFile(dest, new ByteArrayInputStream("old".getBytes())));

		// CopyFile moves: afterwards the source is gone and the destination's old content is
		// overwritten.
		assertEquals(TrustPoolErrorCode.TP_OK, FileUtil.CopyFile(src, dest));
		assertFalse(new File(src).exists());
		assertEquals("bytes", read(dest));

		assertEquals(TrustPoolErrorCode.TP_OK, FileUtil.deleteFile(dest));
		// A second delete of the same path fails with TP_DELETE_FILE_ERROR.
		assertEquals(TrustPoolErrorCode.TP_DELETE_FILE_ERROR, FileUtil.deleteFile(dest));
		// src was moved away by the copy above, so copying it again fails with TP_I_O_ERROR.
		assertEquals(TrustPoolErrorCode.TP_I_O_ERROR, FileUtil.CopyFile(src, dest));

		// a failed copy keeps the source
		FileUtil.writeFile(src, "bytes".getBytes());
		// A destination that ends in a slash is a directory path and is refused with
		// TP_FILE_NOT_FOUND.
		assertEquals(TrustPoolErrorCode.TP_FILE_NOT_FOUND, FileUtil.CopyFile(src, tmp.getRoot() + "/into/"));
		assertEquals("bytes", read(src));
	}

	@Test
	public void pathsAreSortedByKindAndRefusedWhereNoFileCanBe() {
		// A trailing slash marks a directory and a missing leading slash marks a relative path.
		assertEquals(TrustPoolErrorCode.TP_FILE_PATH_RELATIVE_FILE, FileUtil.checkFilePathSanity("a/b"));
		assertEquals(TrustPoolErrorCode.TP_FILE_PATH_RELATIVE_DIRECTORY, FileUtil.checkFilePathSanity("a/b/"));
		// A leading slash plus 1000 'a' characters, 1001 in all, is expected to exceed the length
		// limit.
		assertEquals(TrustPoolErrorCode.TP_FILE_PATH_TOO_LONG,
				FileUtil.checkFilePathSanity("/" + new String(new char[1000]).replace('\0', 'a')));
		// A blank path is refused with its own code before any lookup of the file.
		assertEquals(TrustPoolErrorCode.TP_FILE_PATH_BLANK, FileUtil.readFile(" ").getErrorCode());
		assertEquals(TrustPoolErrorCode.TP_FILE_NOT_FOUND, FileUtil.readFile(tmp.getRoot() + "/missing").getErrorCode());

		String dir = tmp.getRoot() + "/x/y/";
		assertEquals(TrustPoolErrorCode.TP_OK, FileUtil.createFileOrDirectoryToPath(dir));
		assertTrue(new File(dir).isDirectory());
		// An existing directory is refused by the kind of its path, not reported as found.
		assertEquals(TrustPoolErrorCode.TP_FILE_PATH_ABSOLUTE_DIRECTORY, FileUtil.readFile(dir).getErrorCode());
		// Writing to a directory path is reported as TP_FILE_NOT_FOUND.
		assertEquals(TrustPoolErrorCode.TP_FILE_NOT_FOUND, FileUtil.writeFile(dir, new byte[0]));
	}
}
