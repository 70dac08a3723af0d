/*
 * Starts the program through main, as from the command line. With TM, the timer's first pass signs
 * a waiting file. Any other argument prints the usage line and returns.
 */
package com.syrano.steady;

import static com.syrano.steady.SignFixture.file;
import static com.syrano.steady.SignFixture.verifiedData;
import static com.syrano.steady.SignFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest
{
	@TempDir
	File m_Root;

	@Test
	void tmStartSignsAWatchedFile() throws Exception
	{
		SignFixture.setUp(m_Root, true, "N");
		write("Sign/Flat(Equity)/a.txt", "trade data");

		SheduleFileRename.main(new String[] { "TM" });

		File signed = file("Upload/user1/ECNNFOFLAT_a.zip");
		// main returns as soon as the timer is scheduled, so the test polls for up to 60 seconds
		// until the pass has moved the source file, and only then checks the upload.
		for (int i = 0; i < 60 && file("Sign/Flat(Equity)/a.txt").exists(); i++)
		{
			Thread.sleep(1000);
		}
		verifiedData(signed);
	}

	@Test
	void otherArgumentPrintsUsage()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured here and restored in finally, so later tests print normally even if
		// main throws.
		System.setOut(new PrintStream(printed));
		try
		{
			SheduleFileRename.main(new String[] { "XX" });
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("Usage: SheduleFileRename TM|FM", printed.toString().trim());
	}
}
