/*
 * Runs FMFileRename passes against folders under one temporary root that all tests of the class
 * share. The root is set up once, with a certificate already chosen and loose-file sorting off.
 * The tests check what a pass leaves behind: signed copies in Upload/user1 whose data equals the
 * input, restricted and duplicate files moved into a dated Failure folder, and files it must leave
 * where they are. Because the root is shared, each test uses its own file names, so that leftovers
 * from another test cannot match.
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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FMFileRenameTest
{
	@TempDir
	static File m_Root;

	@BeforeAll
	static void setUp() throws Exception
	{
		SignFixture.setUp(m_Root, true, "N");
	}

	@Test
	void passCopiesSignsAndUploads() throws Exception
	{
		File a = write("Sign/CSCFlat(Equity)/a.txt", "fund data");
		File b = write("Sign/ECOURIERFILE/b.txt", "courier data");

		new FMFileRename().run();

		// FM uploads the file itself, not a zip. CSCFlat(Equity) gets the CSCNFOFLAT_ prefix,
		// while ECOURIERFILE keeps its name. verifiedData returns the bytes ahead of the PKCS7
		// block, and they must equal the input exactly.
		assertArrayEquals("fund data".getBytes(StandardCharsets.UTF_8), verifiedData(file("Upload/user1/CSCNFOFLAT_a.txt")));
		assertArrayEquals("courier data".getBytes(StandardCharsets.UTF_8), verifiedData(file("Upload/user1/b.txt")));
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertEquals(0, file("Sign/SignTemp").list().length);
	}

	@Test
	void restrictedAndDuplicateFilesGoToFailure() throws Exception
	{
		String sToday = FMFileRename.getTodaysDate();
		// .bat is in the fixture's uploadFileFilter of exe,bat.
		write("Sign/Flat(instructions)/c.bat", "script");
		// MT54X(instructions)/d.txt would be named INSTREQTMTX_d.txt, which today's archive folder
		// already holds.
		write("Archive/" + sToday + "/INSTREQTMTX_d.txt", "signed earlier");
		File d = write("Sign/MT54X(instructions)/d.txt", "again");
		// This time the earlier copy sits in the upload folder itself rather than in the archive.
		write("Upload/user1/CSCNFOFLAT_e.txt", "signed earlier");
		File e = write("Sign/CSCFlat(Equity)/e.txt", "again");

		new FMFileRename().run();

		assertTrue(file("Failure/" + sToday + "/c.bat").exists());
		assertFalse(file("Sign/Flat(instructions)/c.bat").exists());
		assertTrue(file("Failure/" + sToday + "/INSTREQTMTX_d.txt").exists());
		assertFalse(d.exists());
		assertFalse(file("Upload/user1/INSTREQTMTX_d.txt").exists());
		assertTrue(file("Failure/" + sToday + "/CSCNFOFLAT_e.txt").exists());
		assertFalse(e.exists());
		// The earlier upload keeps its content and is not overwritten by the duplicate.
		assertEquals("signed earlier", Files.readString(file("Upload/user1/CSCNFOFLAT_e.txt").toPath()));
	}

	@Test
	void helpersDeleteTreesAndMakeOneFolderLevel() throws Exception
	{
		write("tree/sub/leaf.txt", "leaf");
		assertTrue(FMFileRename.delete(file("tree")));
		assertFalse(file("tree").exists());

		FMFileRename.folderCreation(m_Root.getPath(), "made");
		assertTrue(file("made").isDirectory());

		File source = write("kept.txt", "kept");
		// Copying onto a path that is a directory must fail with IOException.
		assertThrows(IOException.class, () -> FMFileRename.copyFile(source, file("made").getPath()));
	}

	// The rules the pass rests on.

	@Test
	void growingFileStaysInPlace() throws Exception
	{
		File g = write("Sign/CSCFlat(F&O)/g.txt", "first part");
		Thread writer = SignFixture.appendLater(g, " and more");

		new FMFileRename().run();
		writer.join();

		// delete() returning true proves that the file stayed in Sign; removing it also keeps
		// later passes on the shared root from finding it.
		assertTrue(g.delete());
		assertFalse(file("Upload/user1/CSCFOFLAT_g.txt").exists());
	}

	@Test
	void nameAlreadyInSignTempIsLeftAlone() throws Exception
	{
		// A file of the same name already in SignTemp must make the pass leave h.txt in place.
		write("Sign/SignTemp/h.txt", "taken");
		File h = write("Sign/CSCFlat(F&O)/h.txt", "in process");

		new FMFileRename().run();

		assertTrue(h.delete());
		assertFalse(file("Upload/user1/CSCFOFLAT_h.txt").exists());
	}
}
