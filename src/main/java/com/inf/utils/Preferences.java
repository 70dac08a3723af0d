package com.inf.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The program's settings, loaded once from a properties file: preferences.properties in the
 * working directory, or the file named by the system property preferences.file. The certificate
 * setters write the file back at once, so later instances and runs find the chosen certificate.
 */
public final class Preferences
{
	private static Logger m_Log = Logger.getLogger("SheduleFileRename");
	private static Preferences m_Instance = null;

	/**
	 * "Y" when loose files in the sign folder root are sorted into their type folders.
	 */
	public static String m_uploadFromSign = "N";

	private String m_sFileName = System.getProperty("preferences.file", "preferences.properties");
	private Properties m_Properties = new Properties();

	private Preferences()
	{
		try
		{
			InputStream in = new FileInputStream(m_sFileName);
			try
			{
				m_Properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			m_Log.severe("Preferences not loaded from " + m_sFileName + ": " + e.getMessage());
		}
		m_uploadFromSign = getValue("uploadFromSign", "N");
	}

	public static synchronized Preferences getInstance()
	{
		if (m_Instance == null)
		{
			m_Instance = new Preferences();
		}
		return m_Instance;
	}

	private String getValue(String sKey, String sDefault)
	{
		return m_Properties.getProperty(sKey, sDefault).trim();
	}

	private synchronized void setValue(String sKey, String sValue)
	{
		m_Properties.setProperty(sKey, sValue);
		try
		{
			OutputStream out = new FileOutputStream(m_sFileName);
			try
			{
				m_Properties.store(out, null);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			m_Log.severe("Preferences not saved to " + m_sFileName + ": " + e.getMessage());
		}
	}

	public String getSignDir()
	{
		return getValue("signDir", "");
	}

	public String getArchiveDir()
	{
		return getValue("archiveDir", "");
	}

	public String getUploadDir()
	{
		return getValue("uploadDir", "");
	}

	public String getFailureDir()
	{
		return getValue("failureDir", "");
	}

	public String getUsername()
	{
		return getValue("username", "");
	}

	public String getUploadFileFilter()
	{
		return getValue("uploadFileFilter", "");
	}

	public String getM_sNsdl_certificate_serial()
	{
		return getValue("nsdl_certificate_serial", "");
	}

	public void setM_sNsdl_certificate_serial(String sSerial)
	{
		setValue("nsdl_certificate_serial", sSerial);
	}

	public String getM_sIssuer_dn()
	{
		return getValue("issuer_dn", "");
	}

	public void setM_sIssuer_dn(String sIssuerDn)
	{
		setValue("issuer_dn", sIssuerDn);
	}

	public static String getCurrentTimestamp()
	{
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
	}
}
