package com.syrano.steady;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * Folders under a test's own root, a preferences file pointing at them, and a check of the signed
 * files against the certificate in the stand-in's test store.
 */
final class SignFixture
{
	static File m_Root;

	/**
	 * Writes root/preferences.properties and points Preferences at it. With bCertificate the
	 * store's certificate is already chosen; without it the first pass asks.
	 */
	static File setUp(File root, boolean bCertificate, String sUploadFromSign) throws Exception
	{
		m_Root = root;
		file("Failure").mkdirs();
		Properties settings = new Properties();
		settings.setProperty("signDir", file("Sign").getPath());
		settings.setProperty("uploadDir", file("Upload").getPath());
		settings.setProperty("archiveDir", file("Archive").getPath());
		settings.setProperty("failureDir", file("Failure").getPath());
		settings.setProperty("username", "user1");
		settings.setProperty("uploadFileFilter", "exe,bat");
		settings.setProperty("uploadFromSign", sUploadFromSign);
		settings.setProperty("issuer_dn", bCertificate ? certificate().getIssuerX500Principal().getName() : "");
		settings.setProperty("nsdl_certificate_serial", bCertificate ? certificate().getSerialNumber().toString(16) : "");
		File preferences = file("preferences.properties");
		OutputStream out = new FileOutputStream(preferences);
		settings.store(out, null);
		out.close();
		System.setProperty("preferences.file", preferences.getPath());
		return preferences;
	}

	static File file(String sPath)
	{
		return new File(m_Root, sPath);
	}

	static File write(String sPath, String sText) throws Exception
	{
		File written = file(sPath);
		written.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(written);
		out.write(sText.getBytes(StandardCharsets.UTF_8));
		out.close();
		return written;
	}

	/**
	 * Appends to the file 3 seconds from now, while a pass waits to see whether its size holds.
	 */
	static Thread appendLater(File target, String sText)
	{
		Thread writer = new Thread(() ->
		{
			try
			{
				Thread.sleep(3000);
				FileWriter out = new FileWriter(target, true);
				out.write(sText);
				out.close();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		writer.start();
		return writer;
	}

	static byte[] read(File source) throws Exception
	{
		InputStream in = new FileInputStream(source);
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	static X509Certificate certificate() throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("jsign.store"));
		store.load(in, "changeit".toCharArray());
		in.close();
		return (X509Certificate) store.getCertificate(store.aliases().nextElement());
	}

	/**
	 * Checks that the PKCS7 block appended to a signed file verifies, as a detached signature over
	 * the bytes before it, against the store's certificate; returns those bytes.
	 */
	static byte[] verifiedData(File signed) throws Exception
	{
		byte[] all = read(signed);
		String sText = new String(all, StandardCharsets.ISO_8859_1);
		int iBegin = sText.indexOf("-----BEGIN PKCS7-----");
		int iEnd = sText.indexOf("-----END PKCS7-----");
		assertTrue(iBegin >= 0 && iEnd > iBegin, "no PKCS7 block in " + signed);
		byte[] data = Arrays.copyOf(all, iBegin);
		byte[] der = Base64.getDecoder().decode(sText.substring(iBegin + "-----BEGIN PKCS7-----".length(), iEnd));
		CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(data), der);
		SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate())), "signature does not verify");
		return data;
	}
}
