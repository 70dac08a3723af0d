/*
 * Stand-in for the signer library com.tcs.jie.signer.JSign and the Windows certificate store
 * ("WINDOWS-MY"), which no registry serves and this machine lacks. The store is a PKCS12 file,
 * stubs/windows-my.p12 in the working directory or the file named by the system property
 * jsign.store (password changeit). Signatures are real CMS SignedData made by BouncyCastle.
 */
package com.tcs.jie.signer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class JSign
{
	private static final char[] STORE_PASSWORD = "changeit".toCharArray();
	private static KeyStore m_Store = null;
	private static boolean m_bLogging = false;
	private static String m_sErrorMessage = "";

	private PrivateKey m_Key = null;
	private X509Certificate m_Certificate = null;
	private byte[] m_Data = null;
	private boolean m_bDetached = false;

	public static boolean setStoreType(String sType)
	{
		String sFile = System.getProperty("jsign.store", "stubs/windows-my.p12");
		try
		{
			KeyStore store = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(sFile);
			try
			{
				store.load(in, STORE_PASSWORD);
			}
			finally
			{
				in.close();
			}
			m_Store = store;
			return true;
		}
		catch (Exception e)
		{
			setError("Store " + sType + " not loaded from " + sFile + ": " + e.getMessage());
			return false;
		}
	}

	public static void setLoggingEnabled(boolean bEnabled)
	{
		m_bLogging = bEnabled;
	}

	private static boolean setError(String sMessage)
	{
		m_sErrorMessage = sMessage;
		if (m_bLogging)
		{
			System.err.println("JSign: " + sMessage);
		}
		return false;
	}

	public String getErrorMessage()
	{
		return m_sErrorMessage;
	}

	private List<String> keyAliases() throws Exception
	{
		List<String> aliases = new ArrayList<String>();
		for (String sAlias : Collections.list(m_Store.aliases()))
		{
			if (m_Store.isKeyEntry(sAlias))
			{
				aliases.add(sAlias);
			}
		}
		return aliases;
	}

	private void select(String sAlias) throws Exception
	{
		m_Key = (PrivateKey) m_Store.getKey(sAlias, STORE_PASSWORD);
		m_Certificate = (X509Certificate) m_Store.getCertificate(sAlias);
	}

	/**
	 * Lists the store's key entries by subject in a dialog; the one chosen becomes the signer.
	 */
	public boolean selectSigningCertFromUI()
	{
		try
		{
			List<String> aliases = keyAliases();
			if (aliases.isEmpty())
			{
				return setError("No certificate with a private key in the store");
			}
			String[] subjects = new String[aliases.size()];
			for (int i = 0; i < subjects.length; i++)
			{
				subjects[i] = ((X509Certificate) m_Store.getCertificate(aliases.get(i))).getSubjectX500Principal().getName();
			}
			Object chosen = JOptionPane.showInputDialog(null, "Select the signing certificate", "Certificates",
					JOptionPane.QUESTION_MESSAGE, null, subjects, subjects[0]);
			if (chosen == null)
			{
				return setError("No certificate selected");
			}
			select(aliases.get(List.of(subjects).indexOf(chosen)));
			return true;
		}
		catch (Exception e)
		{
			return setError("Certificate selection failed: " + e.getMessage());
		}
	}

	/**
	 * 2 gives the selected certificate's issuer DN, 3 its serial number in hex.
	 */
	public String getSelectedSignerCertDetails(int iDetail)
	{
		if (m_Certificate == null)
		{
			return "";
		}
		if (iDetail == 2)
		{
			return m_Certificate.getIssuerX500Principal().getName();
		}
		if (iDetail == 3)
		{
			return m_Certificate.getSerialNumber().toString(16);
		}
		return "";
	}

	public boolean setSigningCertFromStore(String sIssuerDn, String sSerial)
	{
		try
		{
			X500Principal issuer = new X500Principal(sIssuerDn);
			BigInteger serial = new BigInteger(sSerial, 16);
			for (String sAlias : keyAliases())
			{
				X509Certificate cert = (X509Certificate) m_Store.getCertificate(sAlias);
				if (cert.getIssuerX500Principal().equals(issuer) && cert.getSerialNumber().equals(serial))
				{
					select(sAlias);
					return true;
				}
			}
			return setError("No certificate issued by " + sIssuerDn + " with serial " + sSerial);
		}
		catch (Exception e)
		{
			return setError("Certificate not selected: " + e.getMessage());
		}
	}

	public boolean updateData(byte[] data)
	{
		m_Data = data;
		return true;
	}

	public boolean updateDataFile(String sPath)
	{
		try
		{
			InputStream in = new FileInputStream(sPath);
			try
			{
				m_Data = in.readAllBytes();
			}
			finally
			{
				in.close();
			}
			return true;
		}
		catch (Exception e)
		{
			m_Data = null;
			return setError("Data file not read: " + e.getMessage());
		}
	}

	/**
	 * 0 is PKCS7, the only format this stand-in makes.
	 */
	public boolean setSignatureFormat(int iFormat)
	{
		return iFormat == 0 || setError("Unsupported signature format " + iFormat);
	}

	public void setDetached(boolean bDetached)
	{
		m_bDetached = bDetached;
	}

	/**
	 * A DER encoded CMS SignedData (SHA256withRSA, the signer's certificate included) over the
	 * data, in base64; null when no signer or no data is set.
	 */
	public byte[] sign() throws Exception
	{
		if (m_Key == null || m_Data == null)
		{
			setError(m_Key == null ? "No signer certificate selected" : "No data to sign");
			return null;
		}
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(m_Key), m_Certificate));
		generator.addCertificates(new JcaCertStore(List.of(m_Certificate)));
		byte[] der = generator.generate(new CMSProcessableByteArray(m_Data), !m_bDetached).getEncoded(ASN1Encoding.DER);
		return Base64.getEncoder().encode(der);
	}
}
