/*
 * Runs TMFileRename passes on a temporary root shared by the whole class, with a certificate
 * preset and sorting off. Unlike the FM pass, each accepted file is checked as a signed name.zip
 * holding one entry. Restricted and repeated files are expected in the dated Failure folder. A
 * certificate store that cannot be loaded must leave the file in place. The activity log in the
 * working directory must record folders and skips. Tests use distinct file names because the root
 * and the log persist between them.
 */
package com.syrano.steady;

import static com.syrano.steady.SignFixture.file;
import static com.syrano.steady.SignFixture.verifiedData;
import static com.syrano.steady.SignFixture.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inf.comm.ServerConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TMFileRenameTest
{
	@TempDir
	static File m_Root;

	@BeforeAll
	static void setUp() throws Exception
	{
		SignFixture.setUp(m_Root, true, "N");
	}

	@Test
	void passZipsSignsAndUploads() throws Exception
	{
		File a = write("Sign/Flat(Equity)/a.txt", "trade data");
		File b = write("Sign/ECOURIERFILE/b.txt", "courier data");

		new TMFileRename().run();

		// verifiedData yields the signed zip's bytes; its single entry must carry the source's
		// name and data.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(verifiedData(file("Upload/user1/ECNNFOFLAT_a.zip"))));
		ZipEntry entry = zip.getNextEntry();
		assertEquals("a.txt", entry.getName());
		assertArrayEquals("trade data".getBytes(StandardCharsets.UTF_8), zip.readAllBytes());
		// ECOURIERFILE gets no prefix: b.txt becomes b.zip.
		verifiedData(file("Upload/user1/b.zip"));
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertEquals(0, file("Sign/SignTemp").list().length);
	}

	@Test
	void restrictedAndDuplicateFilesGoToFailure() throws Exception
	{
		String sToday = TMFileRename.getTodaysDate();
		write("Sign/Flat(F&O)/c.exe", "program");
		// The duplicate test uses the zipped name: Flat(Equity)/d.txt would become
		// ECNNFOFLAT_d.zip, which today's archive already holds.
		write("Archive/" + sToday + "/ECNNFOFLAT_d.zip", "signed yesterday");
		File d = write("Sign/Flat(Equity)/d.txt", "again");

		new TMFileRename().run();

		assertTrue(file("Failure/" + sToday + "/c.exe").exists());
		assertFalse(file("Sign/Flat(F&O)/c.exe").exists());
		assertTrue(file("Failure/" + sToday + "/ECNNFOFLAT_d.zip").exists());
		assertFalse(d.exists());
		assertFalse(file("Upload/user1/ECNNFOFLAT_d.zip").exists());
	}

	@Test
	void storeUnavailableTouchesNoFile() throws Exception
	{
		File e = write("Sign/ISOMT515(Equity)/e.txt", "waiting");
		String sStore = System.getProperty("jsign.store");
		// A path to a file that does not exist makes the store fail to load; the original value is
		// restored in finally so that later tests can sign again.
		System.setProperty("jsign.store", file("missing.p12").getPath());
		try
		{
			new TMFileRename().run();
		}
		finally
		{
			System.setProperty("jsign.store", sStore);
		}

		// delete() returning true shows that the pass left the file alone; removing it keeps later
		// passes from picking it up.
		assertTrue(e.delete());
		assertTrue(Files.readString(new File(ServerConstants.ACTIVITY_LOG).toPath())
				.contains("<Lid>2</Lid><description> Error setting the store type... Refer to logs for details </description>"));
	}

	@Test
	void activityLogHoldsThePassRecords() throws Exception
	{
		// One restricted file in a watched folder should yield both a Lid 1 folder record and a
		// Lid 2 skip record.
		write("Sign/ISOMT515(F&O)/f.bat", "script");

		new TMFileRename().run();

		List<String> log = Files.readAllLines(new File(ServerConstants.ACTIVITY_LOG).toPath());
		// This matches the dd-MM-yyyy HH:mm:ss stamp and the space that STeADYlogger puts ahead of
		// each record.
		String sStamp = "\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d ";
		// The leading .* absorbs the sign root, which differs from run to run; the folder name
		// ends in a slash.
		assertTrue(log.stream().anyMatch(s -> s.matches(sStamp + "<Lid>1</Lid><description> folder Name :.*ISOMT515\\(F&O\\)/</description>")));
		assertTrue(log.stream().anyMatch(s -> s.matches(sStamp + "<Lid>2</Lid><description> Skipping, restricted extension filter applied on: f.bat</description>")));
	}

	@Test
	void helpersDeleteTreesAndMakeOneFolderLevel() throws Exception
	{
		write("tree/sub/leaf.txt", "leaf");
		assertTrue(TMFileRename.delete(file("tree")));
		assertFalse(file("tree").exists());

		TMFileRename.folderCreation(m_Root.getPath(), "made");
		assertTrue(file("made").isDirectory());

		File source = write("kept.txt", "kept");
		assertThrows(IOException.class, () -> TMFileRename.copyFile(source, file("made").getPath()));
	}

	// The rules the pass rests on.

	@Test
	void growingFileStaysInPlace() throws Exception
	{
		File g = write("Sign/Flat(Equity)/g.txt", "first part");
		// The append comes 3 seconds into the pass; the file must then stay in place and produce
		// no upload.
		Thread writer = SignFixture.appendLater(g, " and more");

		new TMFileRename().run();
		writer.join();

		assertTrue(g.delete());
		assertFalse(file("Upload/user1/ECNNFOFLAT_g.zip").exists());
	}

	@Test
	void nameAlreadyInSignTempIsLeftAlone() throws Exception
	{
		// A name already taken in SignTemp must leave h.txt untouched in its folder.
		write("Sign/SignTemp/h.txt", "taken");
		File h = write("Sign/Flat(Equity)/h.txt", "in process");

		new TMFileRename().run();

		assertTrue(h.delete());
		assertFalse(file("Upload/user1/ECNNFOFLAT_h.zip").exists());
	}
}
