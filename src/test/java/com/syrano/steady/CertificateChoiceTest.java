/*
 * Checks the certificate choice across two TM passes. With no certificate in the preferences, the
 * first pass must show exactly one dialog and write the chosen certificate's issuer DN and hex
 * serial back into the preferences file. The second pass must then sign without asking.
 * answerDialogs plays the user from its own thread, scanning the open windows and pressing OK
 * while run() is in progress. find walks a dialog's component tree to reach the OK button.
 */
package com.syrano.steady;

import static com.syrano.steady.SignFixture.certificate;
import static com.syrano.steady.SignFixture.file;
import static com.syrano.steady.SignFixture.verifiedData;
import static com.syrano.steady.SignFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateChoiceTest
{
	@TempDir
	File m_Root;

	@Test
	void chosenCertificateIsSavedAndNotAskedAgain() throws Exception
	{
		// false leaves issuer_dn and the serial blank, so this pass has to ask for a certificate.
		File preferences = SignFixture.setUp(m_Root, false, "N");
		File trial = new File("Test_file.sig");
		// Removing Test_file.sig from the working directory first means the size check after the
		// pass can only succeed if this run wrote the file.
		trial.delete();
		write("Sign/Flat(Equity)/a.txt", "first");
		AtomicInteger answered = new AtomicInteger();
		Thread user = new Thread(() -> answerDialogs(answered));
		// A daemon thread, so the endless loop in answerDialogs does not keep the JVM alive once
		// the tests end.
		user.setDaemon(true);
		user.start();

		new TMFileRename().run();

		assertEquals(1, answered.get());
		assertTrue(trial.length() > 0);
		Properties saved = new Properties();
		InputStream in = new FileInputStream(preferences);
		saved.load(in);
		in.close();
		// These are the same string forms the fixture writes for a preset certificate: the
		// issuer's X500 name, and the serial in base 16.
		assertEquals(certificate().getIssuerX500Principal().getName(), saved.getProperty("issuer_dn"));
		assertEquals(certificate().getSerialNumber().toString(16), saved.getProperty("nsdl_certificate_serial"));
		verifiedData(file("Upload/user1/ECNNFOFLAT_a.zip"));

		write("Sign/Flat(Equity)/b.txt", "second");
		new TMFileRename().run();

		// The count must stay 1; a second dialog here would mean the saved choice was not used.
		assertEquals(1, answered.get());
		verifiedData(file("Upload/user1/ECNNFOFLAT_b.zip"));
	}

	/**
	 * Plays the user: presses OK on each certificate dialog that shows, and counts them.
	 */
	private static void answerDialogs(AtomicInteger answered)
	{
		// The OK label comes from the look and feel, so the match works in whatever language Swing
		// is showing.
		String sOk = UIManager.getString("OptionPane.okButtonText");
		while (true)
		{
			for (Window window : Window.getWindows())
			{
				// Only showing JDialogs are searched; Window.getWindows also lists hidden and
				// disposed windows.
				JButton ok = window instanceof JDialog && window.isShowing() ? find((Container) window, sOk) : null;
				if (ok != null)
				{
					answered.incrementAndGet();
					try
					{
						// The click runs on the event dispatch thread, as Swing requires, and
						// invokeAndWait returns only after it has run.
						SwingUtilities.invokeAndWait(ok::doClick);
						// Waiting until the dialog is hidden keeps the next scan from counting and
						// clicking the same dialog twice.
						while (window.isShowing())
						{
							Thread.sleep(100);
						}
					}
					catch (Exception e)
					{
						// Any failure or interruption ends the helper thread.
						return;
					}
				}
			}
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * Depth first, this returns the first JButton whose text equals sText, or null when the tree
	 * has none.
	 */
	private static JButton find(Container container, String sText)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof JButton && sText.equals(((JButton) child).getText()))
			{
				return (JButton) child;
			}
			JButton found = child instanceof Container ? find((Container) child, sText) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
