/*
 * Checks the sorting of loose files in the Sign root when uploadFromSign is Y. Files move into
 * type folders chosen by their content and name. A file that matches no type is signed and
 * uploaded straight from the root.
 */
package com.syrano.steady;

import static com.syrano.steady.SignFixture.file;
import static com.syrano.steady.SignFixture.verifiedData;
import static com.syrano.steady.SignFixture.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FMSortingTest
{
	@TempDir
	File m_Root;

	@Test
	void looseFilesMoveToTheirTypeFoldersAndTheRestIsSigned() throws Exception
	{
		SignFixture.setUp(m_Root, true, "Y");
		// Both files hold IFN598 content; only the _FO ending sends the first to the F&O folder
		// and the other to Equity.
		write("Sign/m_FO.txt", "{IFN598:margin\n{\n");
		write("Sign/m.txt", "{IFN598:margin\n{\n");
		// IFN541 on the second line still selects MT54X(instructions).
		write("Sign/n.txt", "{1:HEADER}\n{IFN541:instruction\n");
		write("Sign/other.txt", "plain text\n");

		new FMFileRename().run();

		assertTrue(file("Sign/CSCISOMT598(F&O)/m_FO.txt").exists());
		assertTrue(file("Sign/CSCISOMT598(Equity)/m.txt").exists());
		assertTrue(file("Sign/MT54X(instructions)/n.txt").exists());
		assertFalse(file("Sign/other.txt").exists());
		assertArrayEquals("plain text\n".getBytes(StandardCharsets.UTF_8), verifiedData(file("Upload/user1/other.txt")));
		assertTrue(!file("Sign/m.txt").exists() && !file("Sign/n.txt").exists());
	}
}
