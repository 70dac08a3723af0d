/*
 * Polls eight input folders under the configured sign directory and, for each file whose size
 * stays the same across a 10-second wait, zips it into a SignTemp folder under a name built from
 * its folder type. It then signs the result through JSign, appends the detached PKCS7 signature as
 * text, and copies it into the user's upload folder. run drives the whole pass: it reads directory
 * settings and the certificate identity from the shared Preferences singleton, picks a certificate
 * through the UI when none is stored, and walks the two parallel folder and type arrays in index
 * order. Files with a filtered extension, or whose output name is already in the upload folder or
 * today's archive folder, go to a dated failure folder instead. Progress and errors go both to the
 * logger and to SheduleFileRename.STeADYlogger, and SignTemp is emptied at the end of each run.
 */
package com.syrano.steady;

import com.inf.comm.ServerConstants;
import com.inf.utils.FileZipUtil;
import com.inf.utils.Preferences;
import com.tcs.jie.signer.JSign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JFrame;

public final class TMFileRename
{

	/**
	 * Static so the static helpers below share it with run; records go to the logger named in the
	 * string, not one named after this class.
	 */
	private static Logger m_Log2 = Logger.getLogger("SheduleFileRename");
	JFrame frame = new JFrame("ErrorDialog");

	/**
	 * Supplies every directory, the username, the upload filter and the certificate identity; run
	 * also writes a newly selected certificate identity back into it.
	 */
	private static Preferences m_gPreferences = Preferences.getInstance();

	/**
	 * Milliseconds slept once for each eligible file, so a folder with five new files costs at
	 * least 50 seconds per run.
	 */
	private static final int WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING = 10000;

	/**
	 * Index fo selects both the folder here and the prefix in TMFileTypeList, so the two arrays
	 * must stay the same length and order. Entries containing a backslash are nested folders on
	 * Windows.
	 */
	private String[] TMFileFolderList = new String[] { "Flat(Equity)", "Flat(F&O)", "ISOMT515(Equity)", "ISOMT515(F&O)", "ECOURIERFILE", "IOPFILE\\NSEIT", "IOPFILE\\FT", "IOPFILE\\BSE" };
	private String[] TMFileTypeList = new String[] { "ECNNFOFLAT", "ECNFOFLAT", "ECNNFOMT515", "ECNFOMT515", "ECOURIERFILE", "IOP_NSE.IT", "IOP_FT", "IOP_BSE" };

	/**
	 * With the default true, run takes the zip branch and writes a .zip into SignTemp rather than
	 * a plain copy.
	 */
	private boolean sFileCompression = true;
	
	/**
	 * Read once when the instance is built; if either value is blank, run asks for a certificate
	 * through the UI before processing a non-empty folder.
	 */
	private String nsdl_certificate_serial = m_gPreferences.getM_sNsdl_certificate_serial();
	private String issuer_dn = m_gPreferences.getM_sIssuer_dn();
	
	/**
	 * Set only on the duplicate path, to the failure directory plus today's date, before the
	 * user.dir fallback is applied.
	 */
	private String invalfilename_FailureDir_Todaysdate_folder = "";
	File invalidfilenamearchiveFolder=null;
	private String sSignDir = "";
	private String sFileSignTempDir = "";
	private String sArchiveDir = "";
	private String sUploadDir = "";
	private File fFileSignTempDir = null;
	/**
	 * Computed once at construction, so an instance still running after midnight keeps using the
	 * earlier day for failure and archive folder names.
	 */
	private String todays_Date = getTodaysDate();

	/**
	 * A missing sign, archive or upload setting ends the run before any file is touched; only the
	 * upload case also reports through STeADYlogger.
	 */
	public void run()
	{
		m_Log2.info("*********** In SheduleFileRenameForTradingMember.run ***********");
		m_Log2.info("Polling Sign folder for files...");

		sSignDir = m_gPreferences.getSignDir();
		if (sSignDir == null || sSignDir.equals(""))
		{
			m_Log2.warning("Sign folder not configured: " + sSignDir);
			return;
		}

		// A trailing separator lets later plain concatenations such as sSignDir + "SignTemp" form
		// valid paths.
		if ((!sSignDir.endsWith("/")) && (!sSignDir.endsWith("\\")))
		{
			sSignDir = sSignDir + File.separator;
		}

		sArchiveDir = m_gPreferences.getArchiveDir();
		if (sArchiveDir == null || sArchiveDir.equals(""))
		{
			m_Log2.warning("archival folder not configured: " + sArchiveDir);
			return;
		}

		if ((!sArchiveDir.endsWith("/")) && (!sArchiveDir.endsWith("\\")))
		{
			sArchiveDir = sArchiveDir + File.separator;
		}

		sUploadDir = m_gPreferences.getUploadDir();
		if (sUploadDir == null || sUploadDir.equals(""))
		{
			m_Log2.warning("Upload folder not configured: " + sUploadDir);
			try {
				SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Upload folder not configured.</description>");
			} catch (Exception e) {
				m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
			}
			return;
		}

		if ((!sUploadDir.endsWith("/")) && (!sUploadDir.endsWith("\\")))
		{
			sUploadDir = sUploadDir + File.separator;
		}

		// Signed files land in a per-user subfolder of the upload directory, created with any
		// missing parents.
		File fUploadFolder = new File(sUploadDir + m_gPreferences.getUsername() + File.separator);
		if (!fUploadFolder.exists())
		{
			fUploadFolder.mkdirs();
			m_Log2.warning("FileSignTempFolder folder created: " + fUploadFolder);
		}

		// SignTemp holds the intermediate zip or copy that gets signed; the final sweep in run
		// deletes whatever is left in it.
		sFileSignTempDir = sSignDir + "SignTemp" + File.separator;
		System.out.println(sFileSignTempDir);
		if ((!sFileSignTempDir.endsWith("/")) && (!sFileSignTempDir.endsWith("\\")))
		{
			sFileSignTempDir = sFileSignTempDir + File.separator;
		}

		fFileSignTempDir = new File(sFileSignTempDir);
		if (!fFileSignTempDir.exists())
		{
			fFileSignTempDir.mkdirs();
			m_Log2.warning("FileSignTempFolder folder created: " + fFileSignTempDir);
		}

		m_Log2.info("Source: " + sSignDir + ", FileSignTemp: " + sFileSignTempDir);
				
		m_Log2.info("TIMESTAMP WHILE FileSignTemp:::" + Preferences.getCurrentTimestamp());

		JSign.setLoggingEnabled(true);

		// A false return ends the run before any folder is scanned, so no file is moved when the
		// Windows-MY store type cannot be set.
		if (!JSign.setStoreType("WINDOWS-MY"))
		{
			System.out.println("Error setting the store type... Refer to logs for details");
			try {
				SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error setting the store type... Refer to logs for details </description>");
			} catch (Exception e1) {
				m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
			}
			return;
		}
		
		boolean ret = false;
		// One instance serves both the test signature and every file in every folder during this
		// run.
		JSign objSign = new JSign();

		// The bound 7 covers the eight entries in both TMFileFolderList and TMFileTypeList.
		for (int fo = 0; fo <= 7 ; fo++)// this first loop is for file types.
		{
			File fTMFolderName = new File(sSignDir + File.separator + TMFileFolderList[fo] + File.separator);
			if (fTMFolderName.exists())
			{

				File[] listOfFilesInMonitoredFolder = fTMFolderName.listFiles();
				// An empty folder skips certificate selection and the per-folder count report.
				if (listOfFilesInMonitoredFolder.length < 1)
				{
					m_Log2.info("No files in monitor folder");
				}
				else
				{
	
					//To select Certificate 
					if (issuer_dn.trim().equals("")
							|| nsdl_certificate_serial.trim().equals(""))
					{
						// Runs only while the issuer or the serial is blank. Because the fields
						// and Preferences are updated here, later folders in the same run skip
						// this block once both values are non-blank.
						try
						{
							// A false return is logged, but the code still goes on to read the
							// selection details and attempt the test signature.
							ret = objSign.selectSigningCertFromUI();
							if (!ret)
							{
								System.out.println("Error while setting the signer certificate : " + objSign.getErrorMessage());
								try {
									SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while setting the signer certificate : " + objSign.getErrorMessage() + "</description>");
								} catch (Exception e1) {
									m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
								}
							}
							
							// Details 3 and 2 of the chosen certificate become the serial and
							// issuer that setSigningCertFromStore uses for every file below.
							nsdl_certificate_serial = objSign.getSelectedSignerCertDetails(3);		
							issuer_dn = objSign.getSelectedSignerCertDetails(2);
							
							m_gPreferences.setM_sNsdl_certificate_serial(nsdl_certificate_serial);
							m_gPreferences.setM_sIssuer_dn(issuer_dn);
					
						
						String strSignatureFileName = "Test_file.sig";
						byte[] signature = null;
						// Signs fixed bytes with the chosen certificate before any real file. The
						// result is written as Test_file.sig in the process working directory,
						// since the name has no folder.
						ret = objSign.updateData("test data".getBytes());							
						if (!ret)
						{
							System.out.println("Error while updating the data : " + objSign.getErrorMessage());
							try {
								SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while updating the data : " + objSign.getErrorMessage() + "</description>");
							} catch (Exception e1) {
								m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
							}
						}
						
						objSign.setDetached(true);
						try
						{
							signature = objSign.sign();
						}
						catch (Exception eSgn)
						{									
							try {
								SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while signing : " + objSign.getErrorMessage() + "</description>");
							} catch (Exception e1) {
								m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
							}
							try {
								SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while signing : " + eSgn.getStackTrace() + "</description>");
							} catch (Exception e1) {
								m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
							}
						}
						
						if (signature != null && signature.length > 0)
						{
							try
							{
								FileOutputStream fos = new FileOutputStream(strSignatureFileName);
								fos.write(signature);
								fos.close();
								System.out.println("Signature <" + strSignatureFileName + "> is successfully generated.");
								
							}
							catch (Exception e)
							{
								e.printStackTrace();
								try {
									SheduleFileRename.STeADYlogger("<Lid>2</Lid><description>" + objSign.getErrorMessage() + "</description>");
								} catch (Exception e1) {
									m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
								}
							}
						}
						else
						{
							System.out.println("Error while signing : " + objSign.getErrorMessage());
							try {
								SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while signing : " + objSign.getErrorMessage() + "</description>");
							} catch (Exception e1) {
								m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
							}
						}
						
						
						}
						catch (Exception e)
						{
							e.printStackTrace();
							try {
								SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while setting the signer certificate : " + objSign.getErrorMessage() + "</description>");
							} catch (Exception e1) {
								m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
							}
						}
					}
					
					try {
						SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> folder Name :"+ sSignDir + TMFileFolderList[fo]+ File.separator +"</description>");
					} catch (Exception e) {
						m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
					}
					// Counts files that passed the duplicate check and reached the signing
					// attempt, whether that attempt succeeded or failed.
					int count = 0;
					for (int i = 0; i < listOfFilesInMonitoredFolder.length; i++)
					{
						// Subfolders in a monitored folder are ignored.
						if (listOfFilesInMonitoredFolder[i].isFile())
						{
							try
							{
								String record = listOfFilesInMonitoredFolder[i].getName();
								System.out.println(record);
								// A filtered file is copied to failureDir/<today>/<name> and then
								// removed from the monitored folder so the next run does not see
								// it again.
								if (!isAllowed(record))
								{
									m_Log2.warning("Skipping, restricted extension filter applied on: " + record);
									
									String sSourceFileName = fTMFolderName
											+ File.separator + record;
									File reject = new File(sSourceFileName);

									m_Log2.info("file_source="+ sSourceFileName);								
									//To Create Failures Date Folder
									String sFailureDir =  m_gPreferences.getFailureDir();
									sFailureDir = sFailureDir + File.separator + todays_Date ;
									m_Log2.info("dest 111=" + sFailureDir);
									File fFailureDir = new File(sFailureDir);
									// mkdir creates only the date level, so the configured failure
									// directory must already exist. A false return also covers an
									// existing folder.
									if (fFailureDir.mkdir())
			    					{
										m_Log2.info("Date in Failure Folder Created");
			    					}
			    					else
			    					{
			    						m_Log2.info("Date in Failure Folder Already Exists");
			    					}
									
									//Failure File Path
									sFailureDir = sFailureDir + File.separator + record;
									m_Log2.info("dest 222=" + sFailureDir);
									
									// If this copy throws, deleteFile is skipped and the catch at
									// the end of the file loop logs the error, leaving the source
									// for the next run.
									copyFile(reject,sFailureDir);
									m_Log2.info("File Copied to failure");
									
									//Delete the file from Monitor folder to Skip from Upload list
									deleteFile(sSourceFileName);
									m_Log2.info("File Deleted");
									
									try {
										SheduleFileRename
												.STeADYlogger("<Lid>2</Lid><description> Skipping, restricted extension filter applied on: "
														+ record + "</description>");
									} catch (Exception e) {
										m_Log2.severe("Exception in STeADYlogger:"
												+ e.getMessage());
									}
								}
								else
// GOT THE FILE HERE
								{
									File fSignTempDirFile = new File(sFileSignTempDir + record);
									// The check looks for the unchanged source name in SignTemp,
									// not for the prefixed or .zip output name built below.
									if (fSignTempDirFile.exists())
									{
										m_Log2.info("Skipping, already in Process: " + record);
									}
									else
									{
										// File.length queries the file system on each call, so the
										// same File object gives a fresh size after the sleep. If
										// the sizes differ, nothing happens and the file is picked
										// up on a later run.
										long fileSize = listOfFilesInMonitoredFolder[i].length();

										m_Log2.info("Waiting for " + WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING + " milliseconds");
										try
										{
											// An interrupt is logged and the size comparison still
											// goes ahead; catching InterruptedException clears the
											// thread's interrupt status.
											Thread.sleep(WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING);
										}
										catch (InterruptedException e)
										{
											m_Log2.warning(e.getMessage());
											m_Log2.severe("InterruptedException ::" + e.getMessage());
										}

										long fileSize1 = listOfFilesInMonitoredFolder[i].length();

										if (fileSize == fileSize1)
										{
											m_Log2.info("Adding file to archive folder : " + sFileSignTempDir + fSignTempDirFile.getName());
											try
											{
												String sSourcefilename=null;
												if(!sFileCompression)
												{
													// Indexes 0 to 3 and 5 to 7 get the type prefix;
													// index 4 keeps the original name.
													if (fo <= 3)
													{
													copyFile(listOfFilesInMonitoredFolder[i],
														sFileSignTempDir + TMFileTypeList[fo] + "_" + fSignTempDirFile.getName());
													System.out.println(listOfFilesInMonitoredFolder[i]);
													sSourcefilename = TMFileTypeList[fo] + "_" + fSignTempDirFile.getName();
													try {
														SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+ sSourcefilename+ "</description>");
													} catch (Exception e) {
														m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
													}
													}
													else if(fo >4)
													{
														copyFile(listOfFilesInMonitoredFolder[i],
																sFileSignTempDir + TMFileTypeList[fo] + "_" + fSignTempDirFile.getName());
														System.out.println(listOfFilesInMonitoredFolder[i]);
														sSourcefilename = TMFileTypeList[fo] + "_" + fSignTempDirFile.getName();
														try {
															SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+ sSourcefilename+ "</description>");
														} catch (Exception e) {
															m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
														}
													}
													else 
													{
														copyFile(listOfFilesInMonitoredFolder[i],
															sFileSignTempDir  + fSignTempDirFile.getName());
														System.out.println(listOfFilesInMonitoredFolder[i]);
														sSourcefilename =  fSignTempDirFile.getName();
														try {
															SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+ sSourcefilename+ "</description>");
														} catch (Exception e) {
															m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
														}
													}
												}
												else
												{
													if (fo <= 3)
													{
														// The extension is replaced with .zip and the type
														// is prefixed. For example, fo 1 with bill.txt gives
														// ECNFOFLAT_bill.zip. Names without a dot never
														// reach here, because isAllowed rejects an empty
														// extension.
														sSourcefilename = TMFileTypeList[fo] + "_" + fSignTempDirFile.getName().substring(0,fSignTempDirFile.getName().lastIndexOf('.')) + ".zip";
														
														FileZipUtil.zipFileCreator(listOfFilesInMonitoredFolder[i], sFileSignTempDir + sSourcefilename);
														System.out.println(sSourcefilename);
														try {
														SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+ sSourcefilename+ "</description>");
														} catch (Exception e) {
														m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
														}
													}
													else if (fo >4)
													{
														sSourcefilename = TMFileTypeList[fo] + "_" + fSignTempDirFile.getName().substring(0,fSignTempDirFile.getName().lastIndexOf('.')) + ".zip";
														
														FileZipUtil.zipFileCreator(listOfFilesInMonitoredFolder[i], sFileSignTempDir + sSourcefilename);
														System.out.println(listOfFilesInMonitoredFolder[i]);
														try {
														SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+ sSourcefilename+ "</description>");
														} catch (Exception e) {
														m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
														}
													}
													else 
													{
														// Index 4 only: notice.pdf becomes notice.zip with
														// no prefix.
														sSourcefilename =  fSignTempDirFile.getName().substring(0,fSignTempDirFile.getName().lastIndexOf('.')) + ".zip";
														
														FileZipUtil.zipFileCreator(listOfFilesInMonitoredFolder[i], sFileSignTempDir + sSourcefilename);
														System.out.println(listOfFilesInMonitoredFolder[i]);
														try {
														SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+ sSourcefilename+ "</description>");
														} catch (Exception e) {
														m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
														}
													}
												}
												
												// A file counts as already scheduled when the same
												// output name exists in the user's upload folder or in
												// archiveDir/<today>/.
												File upload_file = new File(fUploadFolder + File.separator + sSourcefilename);
												File  archival_file = new File(sArchiveDir + File.separator + todays_Date + File.separator + sSourcefilename);
												if ((!upload_file.exists()) && (!archival_file.exists())) 	
												{
												try
												{
													JSign.setLoggingEnabled(true);
													byte[] signature = null;
												String strDataFileName = sFileSignTempDir + sSourcefilename;
												
												File Source_filename = new File(sFileSignTempDir + sSourcefilename);
												
												// The data is the SignTemp output, so the signature
												// covers the zip or copy and not the original source
												// file.
												ret = objSign.updateDataFile(strDataFileName);
												
												if (!ret)
												{
													System.out.println("Error while updating the data : " + objSign.getErrorMessage());
													try {
														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while updating the data : " + objSign.getErrorMessage() +  " - "+ sSourcefilename + "</description>");
													} catch (Exception e1) {
														m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
													}
												}
												
												// Uses the issuer and serial held in the fields,
												// which are either loaded from Preferences or chosen
												// above.
												ret = objSign.setSigningCertFromStore(issuer_dn,
														nsdl_certificate_serial);
												
												
												ret = objSign.setSignatureFormat(0);
												
												if (!ret)
												{
													System.out.println("Error while setting the set Signature Format : " + objSign.getErrorMessage());
													try {
														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while setting the set Signature Format : " + objSign.getErrorMessage() + " - "+ sSourcefilename + "</description>");
													} catch (Exception e1) {
														m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
													}
												}
												// The signature is kept apart from the data and then
												// appended to the data file as text below.
												objSign.setDetached(true);
												try
												{
												signature = objSign.sign();
												}
												catch(Exception eSgn)
												{
													
													try {
														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while signing : " + objSign.getErrorMessage() + "</description>");
													} catch (Exception e1) {
														m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
													}
													
													try {
														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while signing : " + eSgn.getStackTrace() + "</description>");
													} catch (Exception e1) {
														m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
													}
												}
												// On a null or empty signature the source stays in
												// the monitored folder and the unsigned temp file is
												// removed by the final sweep, so the file is tried
												// again on the next run.
												if (signature != null && signature.length > 0)
												{
													try
													{
														// append the detached PKCS7 signature to the data file
														PrintWriter fos = new PrintWriter(new FileOutputStream(strDataFileName,true));
														// The signature bytes are turned into text with the
														// platform default charset and written between the
														// two markers at the end of the data file.
														fos.print("-----BEGIN PKCS7-----");
														fos.print(new String(signature));
														fos.print("-----END PKCS7-----");
														fos.close();
													System.out.println("Signature datta is successfully generated.");
													
													// The source is deleted only after the signed file
													// reaches the upload folder. If the copy throws, the
													// catch logs a signing failure and the source stays.
													copyFile(Source_filename,fUploadFolder + File.separator + sSourcefilename );
													delete (listOfFilesInMonitoredFolder[i]);
													
													try {
														SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> File Signing Completed : " + sSourcefilename + "</description>");
													} catch (Exception e1) {
														m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
													}
													
													}
													catch (Exception e)
													{
														e.printStackTrace();
														m_Log2.warning(e.getMessage());
														
														try {
															SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> File Signing Failed : " + e.getMessage() + " - " + sSourcefilename + "</description>");
														} catch (Exception e1) {
															m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
														}
													}
												}
												else
												{
													System.out.println("Error while signing : " + objSign.getErrorMessage());
													try {
														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> File Signing Failed : " + objSign.getErrorMessage() + " - " + sSourcefilename + "</description>");
													} catch (Exception e1) {
														m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
													}
												}
												
												
												}
												catch (Exception e)
												{
													e.printStackTrace();
													m_Log2.warning(e.getMessage());
													
													try {
														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> File Signing Failed : " + e.getMessage() + " - " + sSourcefilename + "</description>");
													} catch (Exception e1) {
														m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
													}
												}
												// Incremented after the signing try/catch, so failed
												// signings are counted too.
												count++;
											}
												else
												{
													try {
														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Skipping, File already sheduled for upload : "+ sSourcefilename+ "</description>");
														} catch (Exception e) {
															m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
														}
													
													// Duplicate path: the fresh temp output is removed,
													// the source is copied to a dated failure folder
													// under the output name, and then the source is
													// deleted.
													File skiped_file_name = new File(sFileSignTempDir + sSourcefilename);
													delete (skiped_file_name);
													
													String invalidfilenamearchive = m_gPreferences.getFailureDir();
													invalidfilenamearchive = invalidfilenamearchive + File.separator + todays_Date;
													invalfilename_FailureDir_Todaysdate_folder = invalidfilenamearchive;
													
													
													
													// With no failure directory configured, the folder
													// falls back to user.dir plus
													// ServerConstants.ARCHIVE_DIR,
													// Invalid_Upload_File_name and the date.
													if (m_gPreferences.getFailureDir().equals(""))
													{
														invalidfilenamearchive = System.getProperty("user.dir") + File.separator + ServerConstants.ARCHIVE_DIR + "Invalid_Upload_File_name"
																+ File.separator + todays_Date;
													}

													if ((!invalidfilenamearchive.endsWith("/")) && (!invalidfilenamearchive.endsWith("\\")))
													{
														invalidfilenamearchive = invalidfilenamearchive + File.separator;
													}
													

													invalidfilenamearchiveFolder = new File(invalidfilenamearchive);
													if (!invalidfilenamearchiveFolder.exists())
													{
														invalidfilenamearchiveFolder.mkdirs();
														m_Log2.warning("Archive folder created: " + invalidfilenamearchiveFolder);
													}

													try
													{
														copyFile(listOfFilesInMonitoredFolder[i], invalidfilenamearchiveFolder + File.separator + sSourcefilename);
														try {
															SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Skipping, File moved to "+invalidfilenamearchiveFolder + File.separator + sSourcefilename+ "</description>");
															} catch (Exception e) {
																m_Log2.severe("Exception in STeADYlogger:" + e.getMessage());
															}
													}
													catch (Exception e)
													{
														m_Log2.severe(e.getMessage());
														// Skipping the delete leaves the source in place, so
														// the next run finds the same duplicate and tries
														// the move again.
														continue;
													}

													try
													{
														delete(listOfFilesInMonitoredFolder[i]);
													}
													catch (Exception e)
													{
														m_Log2.severe(e.getMessage());
													}
												}
											}
											catch (Exception e)
											{
												// Deletes only a SignTemp entry with the raw source
												// name; a prefixed or .zip output created before the
												// error is left for the final sweep.
												m_Log2.severe(e.getMessage());
												delete(fSignTempDirFile);
											}
										}
									}
								}
							}
							catch (Exception e)
							{
								m_Log2.severe(e.getMessage());
							}
						}
						
					}
					m_Log2.info("Total files schedule for Sign : " + count);
					try {
						SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Total files schedule for Sign : " + count + "</description>");
					} catch (Exception e1) {
						m_Log2.severe("Exception in STeADYlogger:" + e1.getMessage());
					}
				}
			}
			else
			{
				System.out.println("Folder doese not exists" + fTMFolderName);
			}
		}
		//Delete all files left in the Sign temp folder
		if (fFileSignTempDir.exists())
		{
				// Runs once after all eight folders, so every intermediate zip or copy, signed or
				// not, is removed here.
				File[] listOfFilesSignTemp = fFileSignTempDir.listFiles();
				if (listOfFilesSignTemp.length < 1)
				{
					m_Log2.info("No files in Sign folder");
					System.out.println("No files in Sign folder");
				}
				else 
				{
					int SignFileCount = 0;
					for (int i = 0; i < listOfFilesSignTemp.length; i++)
					{
						if (listOfFilesSignTemp[i].isFile())
						{
							try
							{
								delete (listOfFilesSignTemp[i]);
							}
							catch (Exception e)
							{
								m_Log2.warning(e.getMessage());
							}
						}
						else
						{
							m_Log2.info(listOfFilesSignTemp[i] + "is not file");
							System.out.println(listOfFilesSignTemp[i] + "is not file");
						}	
						// Counts every entry, including subfolders and files whose delete threw.
						SignFileCount++;
					}
					m_Log2.info("Total files removed from Sign temp folder : " + SignFileCount);
				}
			}

	}



	/**
	 * Copies in 10 KB chunks. The destination is created first even if the copy then fails. A read
	 * or write error is logged and rethrown, and a destination already written is removed.
	 * Closing in finally can still throw IOException.
	 */
	public static void copyFile(File source, String destination)
			throws IOException
	{
		m_Log2.info("****************  In SheduleFileRename.copyFile *****************");
		m_Log2.info("source=" + source.getAbsolutePath());
		m_Log2.info("destination=" + destination);

		File dest = new File(destination);
		if (!dest.exists())
		{
			dest.createNewFile();
		}

		InputStream in = null;
		OutputStream out = null;

		try
		{

			in = new FileInputStream(source);
			out = new FileOutputStream(dest);

			byte[] buf = new byte[1024 * 10];
			int len;
			// read returns -1 at end of file, which ends the loop; with a non-empty buffer it
			// never returns 0.
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
		catch (Exception e)
		{
			m_Log2.severe("Exception in SheduleFileRename.copyFile:::" + e.getMessage());
			// dest is deleted only when the output stream was opened. If opening the source fails,
			// out is still null and the empty destination created above stays. The second close in
			// finally has no further effect on a FileOutputStream.
			if (out != null)
			{
				out.close();
				dest.delete();
			}
			// Rethrowing the caught Exception compiles under the IOException clause because the
			// try block can only throw IOException, the precise rethrow rule.
			throw e;
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}

			if (out != null)
			{
				out.close();
			}
			dest = null;
		}
	}

	/**
	 * Recurses into directories so their contents are removed first; a directory can then be
	 * deleted because it is empty.
	 */
	public static boolean delete(File resource) throws IOException
	{
		m_Log2.info("****************  In SheduleFileRename.delete *****************");
		m_Log2.info("resource=" + resource.getAbsolutePath());
		System.out.println("alex-----------------" +resource);
		if (resource.isDirectory())
		{
			File[] childFiles = resource.listFiles();
			for (File child : childFiles)
			{
				delete(child);
			}
		}

		try
		{
			if (resource.isFile())
			{
				// Returns true for a file whatever File.delete reports; the catch only sees
				// runtime errors such as a SecurityException.
				resource.delete();

				return true;
			}
		}
		catch (Exception e)
		{
			m_Log2.severe("Exception in SheduleFileRename.deleteFile:::" + e.getMessage());
			return false;
		}
		// Reached for directories after their children are removed and for paths that do not
		// exist, where it returns false.
		return resource.delete();
	}
	
	/**
	 * Returns false for a missing path or a directory, and true once delete has been called on a
	 * regular file, even if that delete failed.
	 */
	public static boolean deleteFile(String fileName)
	{
		m_Log2.info("****************  In SheduleFileRename.deleteFile *****************");
		m_Log2.info("fileName=" + fileName);
		try
		{
			File resource = new File(fileName);

			if (!resource.isFile())
			{
				return false;
			}
			else
			{
				resource.delete();
			}
			return true;

		}
		catch (Exception e)
		{
			m_Log2.severe("Exception in SheduleFileRename.deleteFile:::" + e.getMessage());
		}

		return false;
	}

	/**
	 * Always returns true. mkdir creates only the last level, so a missing parent also leads to
	 * the second log branch.
	 */
	public static boolean folderCreation(String path, String folder_name)
	{
		m_Log2.info("****************  In SheduleFileRename.folderCreation *****************");
		m_Log2.info("path=" + path);
		m_Log2.info("folder_name=" + folder_name);

		if ((!path.endsWith("/")) && (!path.endsWith("\\")))
		{
			path = path + File.separator;
		}

		File NewFolderName = new File(path + folder_name + File.separator);
		if (!NewFolderName.exists())
		{
			m_Log2.warning("folder does not exists: " + NewFolderName);
			if (NewFolderName.mkdir())
			{
				m_Log2.info("Folder Created : " + NewFolderName);
			}
			else
			{
				m_Log2.info(NewFolderName + "Folder Already Exists");
			}
		}
		return true;
	}

	/**
	 * Returns false when the extension appears anywhere in the filter string. With a filter of
	 * exe,bat, run.bat is rejected. Because indexOf of an empty string is 0, names with no
	 * extension are rejected as well.
	 */
	private boolean isAllowed(String sFilename)
	{
		m_Log2.info(" In SheduleFileRename.isAllowed() ");
		String filter = m_gPreferences.getUploadFileFilter();

		int index = sFilename.lastIndexOf(".");
		String ext = "";
		if (index != -1)
		{
			ext = sFilename.substring(index + 1, sFilename.length());
		}
		// This is a substring test, so a.ex is also rejected against exe, because ex occurs inside
		// it.
		if (filter.indexOf(ext) != -1)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Formats as day-month-year with two-digit day and month, so day 5 of month 3 begins 05-03-
	 * and ends with the four-digit year. This string names the dated failure and archive folders.
	 */
	public static  String getTodaysDate() {
	    final Date currentTime = new Date();
	    final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
	    return sdf.format(currentTime);
	}
	
}
