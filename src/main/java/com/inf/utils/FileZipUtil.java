package com.inf.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileZipUtil
{
	/**
	 * Writes a zip archive at zipFileName holding one entry, named after the source file, with its
	 * bytes.
	 */
	public static void zipFileCreator(File source, String zipFileName) throws IOException
	{
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
		InputStream in = null;
		try
		{
			in = new FileInputStream(source);
			out.putNextEntry(new ZipEntry(source.getName()));
			in.transferTo(out);
			out.closeEntry();
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
			out.close();
		}
	}
}
