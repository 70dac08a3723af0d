/*
 * Sorts, signs and uploads files from a configured sign folder. run takes one pass over ten fixed
 * subfolders, plus the sign folder's root when the m_uploadFromSign preference is "Y". For each
 * file, run waits until the file's size stops changing, copies it into a SignTemp staging folder,
 * usually under a type-prefixed name, and appends a detached signature from the Windows
 * certificate store. It then copies the signed file into the user's upload folder and clears
 * SignTemp at the end of the pass. The static helpers copyFile, delete and deleteFile do the file
 * moves, isAllowed filters by extension, and getTodaysDate names the dated archive and failure
 * subfolders.
 */
package com.syrano.steady;

import com.inf.comm.ServerConstants;
import com.inf.response.ResponseNode;
import com.inf.utils.Preferences;
import com.tcs.jie.signer.JSign;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;

public final class FMFileRename

{
	/**
	 * Shared by run and the static helpers, so all entries from one pass go to the same logger.
	 */
	private static Logger m_Log2 = Logger.getLogger("SheduleFileRename");
	JFrame frame = new JFrame("ErrorDialog");

	private static Preferences m_gPreferences = Preferences.getInstance();

	/**
	 * Pause in milliseconds between two size reads of the same file; at 10000, each candidate file
	 * costs at least 10 seconds, so a folder of 30 files keeps run busy for at least five minutes.
	 */
	private static final int WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING = 10000;
	private ResponseNode m_responseNode = null;
	/**
	 * Subfolder names under the sign folder, index-aligned with FMFileTypeList; run uses the index
	 * both to build the folder path and to pick the name prefix. Entries 7 to 9 contain a
	 * backslash, so they resolve as nested folders on Windows. The root-sorting step moves files
	 * into indexes 2, 3 and 5.
	 */
	private String[] FMFileFolderList ={"CSCFlat(Equity)","CSCFlat(F&O)","CSCISOMT598(Equity)","CSCISOMT598(F&O)","Flat(instructions)","MT54X(instructions)","ECOURIERFILE","IOPFILE\\NSEIT","IOPFILE\\FT","IOPFILE\\BSE"};
	/**
	 * Name prefix for files from the folder at the same index; "a.txt" from index 7 becomes
	 * "IOP_NSE.IT_a.txt". Index 6's entry is never applied, because run copies files from that
	 * folder under their own names.
	 */
	private String[] FMFileTypeList ={"CSCNFOFLAT","CSCFOFLAT","CSCNFOMT598","CSCFOMT598","INSTREQTFLAT","INSTREQTMTX","ECOURIERFILE","IOP_NSE.IT","IOP_FT","IOP_BSE"};
	
	/**
	 * Certificate serial and issuer read once from preferences when the object is built; if either
	 * is blank, run asks the user to choose a certificate and writes the new values back here and
	 * into preferences, so later folders in the same pass skip the prompt.
	 */
	private String nsdl_certificate_serial = m_gPreferences.getM_sNsdl_certificate_serial();
	private String issuer_dn = m_gPreferences.getM_sIssuer_dn();
	/**
	 * Set by run to the failure-dir/dd-MM-yyyy path whenever a file is skipped as already
	 * scheduled.
	 */
	private String  invalfilename_FailureDir_Todaysdate_folder="";
	/**
	 * Rebuilt by run for each skipped file; holds the dated failure folder that the file is copied
	 * into.
	 */
	File invalidfilenamearchiveFolder = null; 
	/**
	 * SignTemp path with a trailing separator, set by run and listed by isDuplicateFile.
	 */
	private String  FileSignTemp_Todaysdate_folder = "";
	


	/**
	 * Makes one complete pass and returns; callers repeat it to poll. It returns early, before any
	 * folder is touched, if the sign, archive or upload folder is unset or if the certificate
	 * store cannot be chosen. A missing sign folder is only logged, and the pass still runs. Each
	 * file's outcome (skipped, moved to failure, signed) is reported both to m_Log2 and to
	 * SheduleFileRename.STeADYlogger. In this method, Lid 1 goes with progress messages and Lid 2
	 * with errors.
	 */
	public void run() {
		m_Log2.info("*********** In SheduleFileRenameForFund Manager.run ***********");


		m_Log2.info("Polling Sign folder for files...");
		try
		{

			SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Polling Sign folder for file Signing...</description>");       
		}

		catch(Exception e)
		{
			m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
		}

		// Get monitored folder
		String source = m_gPreferences.getSignDir();

		System.out.println(source);
		if(source == null || source.equals("")){
			m_Log2.warning("Sign folder not configured: " + source); 
			return;
		}
		// A trailing separator is added so that later plain string concatenation produces a path
		// inside the folder, not a sibling name.
		if(!source.endsWith("/") && !source.endsWith("\\")){
			source = source + File.separator;
		}

		String archival_folder = m_gPreferences.getArchiveDir();

		System.out.println(archival_folder);
		if(archival_folder == null || archival_folder.equals("")){
			m_Log2.warning("archival folder not configured: " + source); 
			return;
		}
		if(!archival_folder.endsWith("/") && !archival_folder.endsWith("\\")){
			archival_folder = archival_folder + File.separator;
		}


		// A missing folder is only logged here; run does not return.
		File monitoredFolder = new File(source);
		System.out.println(monitoredFolder);
		if (!monitoredFolder.exists()) {
			m_Log2.warning("Sign folder does not exists: " + monitoredFolder); 

			try
			{

				SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Sign folder does not exists.</description>");       
			}

			catch(Exception e)
			{
				m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
			}
		}

		String upload = m_gPreferences.getUploadDir();

		System.out.println(upload);
		if(upload == null || upload.equals("")){
			m_Log2.warning("Upload folder not configured: " + upload); 

			try
			{

				SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Upload folder not configured.</description>");       
			}

			catch(Exception e)
			{
				m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
			}
			return;
		}
		if(!upload.endsWith("/") && !upload.endsWith("\\")){
			upload = upload + File.separator;
		}
		//create upload folder
		File fUploadFolder =new File(upload + m_gPreferences.getUsername()  +File.separator);
        if(!fUploadFolder.exists()) {
        		fUploadFolder.mkdirs();
        		m_Log2.warning("FileSignTempFolder folder created: " + fUploadFolder); 

		}
        
		// File.toString drops any trailing separator, so one is added back before the staging
		// folder name.
		String FileSignTemp = monitoredFolder+File.separator +"SignTemp";
		System.out.println(FileSignTemp);

		String todays_Date = getTodaysDate();

		FileSignTemp =FileSignTemp+File.separator;
		System.out.println(FileSignTemp);
		
		FileSignTemp_Todaysdate_folder = FileSignTemp;
		
		
		if(FileSignTemp == null || FileSignTemp.equals("")){
			FileSignTemp = System.getProperty("user.dir") + File.separator + ServerConstants.FILESIGNTEMP_DIR  ;
		}
		if(!FileSignTemp.endsWith("/") && !FileSignTemp.endsWith("\\")){
			FileSignTemp = FileSignTemp + File.separator;
		}
		File FileSignTempFolder = new File(FileSignTemp);
		if(!FileSignTempFolder.exists()) {
			FileSignTempFolder.mkdirs();
			m_Log2.warning("FileSignTempFolder folder created: " + FileSignTempFolder);    	    	
		}
		m_Log2.info("Source: " + source + ", FileSignTemp: " + FileSignTempFolder);

		m_Log2.info("TIMESTAMP WHILE FileSignTemp:::"+Preferences.getCurrentTimestamp());

		// Points JSign at the Windows per-user certificate store; if this fails, the pass ends
		// before any file is moved.
		if (!JSign.setStoreType("WINDOWS-MY")) {
			System.out.println("Error setting the store type... Refer to logs for details");
			
			try
			{

				SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error setting the store type... Refer to logs for details </description>");       
			}

			catch(Exception e)
			{
				m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
			}
			return;
		}
		    boolean ret = false;
			// One signer object serves every file in the pass, so the certificate chosen below
			// stays in effect for all folders.
			JSign objSign = new JSign();
			

		// Equals the length of FMFileFolderList, so index 10 never addresses the arrays and stands
		// for the sign folder's root.
		int lastCount = 10; 
	    int loopCount = lastCount;
	    	
	    // With "Y", the loop runs 11 times instead of 10, and the last iteration (fo == 10) works
	    // on the root folder.
	    if(Preferences.m_uploadFromSign.equals("Y"))
	    {
	    	loopCount =lastCount + 1;
	    		
	    }	
		for(int fo=0;fo<loopCount;fo++) //Folders loop
		{
			File FMFolderName = null;
			
			 if(fo==lastCount && Preferences.m_uploadFromSign.equals("Y"))
		        {     	
				 FMFolderName =new File(source);
		        }
			 else
			 {
			 	// source already ends with a separator, so the path holds a doubled separator,
			 	// which java.io.File normalises away.
			 	FMFolderName =new File(source+File.separator+FMFileFolderList[fo]+File.separator);
		        	
			 }
			 
			 // The root pass first sorts loose files into subfolders by the message code near the
			 // start of their first two lines. Those subfolders were already visited earlier in
			 // this pass, so the sorted files are signed on a later run. Files that match no code
			 // stay in the root and are signed below under their own names.
			 if(fo==lastCount && Preferences.m_uploadFromSign.equals("Y"))
		     {
			
				
				 
				 File listOfFilesInFolder[] = FMFolderName.listFiles();
				 
					
					for (int i = 0; i < listOfFilesInFolder.length; i++ ) //for every file inside folder
					{
						
						String destination = null;
						if (listOfFilesInFolder[i].isFile()) //If file present in collecting folder 
						{
							try{
								File record = listOfFilesInFolder[i];
								
								String rec = record.getPath();
								
								ArrayList<String> list = new ArrayList<String>();

								// Reads only the first two lines of the file into list.
								BufferedReader reader = new BufferedReader(new FileReader(rec));

								String line;
								int firstLineRead=0;	
								// Stops after two lines; firstLineRead is set once the first line
								// has been read.
								while ((line = reader.readLine())!=null) {
								        list.add(line);
								        if(firstLineRead==1)
								       	{
								    	  break;
								       	}
								       
								        firstLineRead=1;
								    }
								    reader.close();
								    String firstLine = list.get(0);
								    String secondLine = list.get(1);
								    // Skips the first character and takes the next six, so a first
								    // line "XIFN598..." gives "IFN598".
								    String firstCode = firstLine.substring(1, 7);
								   
								    String secondCode = null;
								    
								    
								    
								    // The second line is examined only when it is not exactly "{".
								    // IFN598 files whose path ends in "_FO.txt" go to index 3,
								    // other IFN598 files go to index 2, and IFN540 to IFN543 files
								    // go to index 5.
								    if(!secondLine.equalsIgnoreCase("{"))
								    {
								    	 secondCode  =secondLine.substring(1, 7);
										    if (secondCode.equalsIgnoreCase("IFN598") && (rec.endsWith("_FO.txt")))
										    {
										    	// FMFolderName is the root here, so the target is a
										    	// subfolder of the sign folder.
										    	destination=FMFolderName+File.separator+FMFileFolderList[3];
										    	File target = new File(destination);
										    	try {
										    		FileUtils.copyFileToDirectory(record, target);
										    		record.delete();
										    	} catch (IOException e) {
										    		e.printStackTrace();
										    	}
										    }
										    else if(secondCode.equalsIgnoreCase("IFN598") && !(rec.endsWith("_FO.txt")))
										    {
										    	destination=FMFolderName+File.separator+FMFileFolderList[2];
										    	File target = new File(destination);
										    	
										    	try {
										    		FileUtils.copyFileToDirectory(record, target);
										    		record.delete();
										    	} catch (IOException e) {
										    		e.printStackTrace();
										    	}
										    	
										    }
										    else if(secondCode.equalsIgnoreCase("IFN540") || secondCode.equalsIgnoreCase("IFN541") || secondCode.equalsIgnoreCase("IFN542") || secondCode.equalsIgnoreCase("IFN543") )
										    {
										    	destination=FMFolderName+File.separator+FMFileFolderList[5];
										    	File target = new File(destination);
										    	
										    	try {
										    		FileUtils.copyFileToDirectory(record, target);
										    		record.delete();
										    	} catch (IOException e) {
										    		e.printStackTrace();
										    	}
										    
										    }
								    }
								    
								    // The same routing is applied to the code from the first line,
								    // after the second-line check.
								    if(firstCode.equalsIgnoreCase("IFN598") && (rec.endsWith("_FO.txt")))
								    {
								    	destination=FMFolderName+File.separator+FMFileFolderList[3];
								    	File target = new File(destination);
								    	
								    	try {
								    		FileUtils.copyFileToDirectory(record, target);
								    		record.delete();
								    	} catch (IOException e) {
								    		e.printStackTrace();
								    	}
								    }
								    else if(firstCode.equalsIgnoreCase("IFN598") && !(rec.endsWith("_FO.txt")))
								    {
								    	destination=FMFolderName+File.separator+FMFileFolderList[2];
								    	File target = new File(destination);
								    	
								    	try {
								    		FileUtils.copyFileToDirectory(record, target);
								    		record.delete();
								    	} catch (IOException e) {
								    		e.printStackTrace();
								    	}
								    }
								    else if(firstCode.equalsIgnoreCase("IFN540") || firstCode.equalsIgnoreCase("IFN541") || firstCode.equalsIgnoreCase("IFN542") || firstCode.equalsIgnoreCase("IFN543") )
								    {
								    	destination=FMFolderName+File.separator+FMFileFolderList[5];
								    	File target = new File(destination);
								    	
								    	try {
								    		FileUtils.copyFileToDirectory(record, target);
								    		record.delete();
								    	} catch (IOException e) {
								    		e.printStackTrace();
								    	}
								    }
								
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}						
					}

		     }
	    
			if (FMFolderName.exists())  // All Fmfiles  folders exists
			{

				
				// Listed again after the root sorting step, so files just moved out of the root
				// are not included.
				File listOfFilesInMonitoredFolder[] = FMFolderName.listFiles();
				if (listOfFilesInMonitoredFolder.length < 1) {
					m_Log2.info("No files in monitor folder");
				} 
				else 
				{

					// Runs only while the serial or the issuer is blank. Otherwise the stored
					// values pick the certificate from the store without user interaction.
					if(issuer_dn.trim().equals("") || nsdl_certificate_serial.trim().equals("")){
					try {
						// Let the user pick the signing certificate and do a test signature
						 ret = objSign.selectSigningCertFromUI();
						if (!ret) {
							System.out.println("Error while setting the signer certificate : " + objSign.getErrorMessage());
							
							try{

								SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while setting the signer certificate : " + objSign.getErrorMessage() +"</description>");       
							}

							catch(Exception e){
								m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
							} 
						}
						// The serial and issuer of the chosen certificate are written to both the
						// fields and the preferences, so later passes can use them.
						nsdl_certificate_serial=objSign.getSelectedSignerCertDetails(3);
						issuer_dn=objSign.getSelectedSignerCertDetails(2);
						m_gPreferences.setM_sNsdl_certificate_serial(nsdl_certificate_serial);
						m_gPreferences.setM_sIssuer_dn(issuer_dn);
						
						
						// The test signature is written relative to the working directory. It only
						// shows that the chosen certificate can sign, and nothing later reads it.
						String strSignatureFileName = "Test_file.sig";
					
						byte[] signature = null;
						ret = objSign.updateData("test data".getBytes());
						if (!ret) {
							System.out.println("Error while updating the data : " + objSign.getErrorMessage());
							try{

								SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while updating the data : " + objSign.getErrorMessage() +"</description>");       
							}

							catch(Exception e){
								m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
							} 
						}

						objSign.setDetached(true);
						signature = objSign.sign();
						if (signature != null && signature.length > 0) {
							try {
								FileOutputStream fos = new FileOutputStream(strSignatureFileName);
								fos.write(signature);
								fos.close();
								System.out.println("Signature <" + strSignatureFileName + "> is successfully generated.");
							} catch (Exception e) {
								e.printStackTrace();
								try{

									SheduleFileRename.STeADYlogger("<Lid>2</Lid><description>" + objSign.getErrorMessage() + "</description>");       
								}

								catch(Exception e1){
									m_Log2.severe("Exception in STeADYlogger:" +e1.getMessage());   
								} 
							}
						} else {
							System.out.println("Error while signing : " + objSign.getErrorMessage());
							try{

								SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while signing : " + objSign.getErrorMessage() +"</description>");       
							}

							catch(Exception e){
								m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
							} 
						}

						
					} catch (Exception e) {
						e.printStackTrace();
						try{

							SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while setting the signer certificate : " +objSign.getErrorMessage()+"</description>");       
						}

						catch(Exception e1){
							m_Log2.severe("Exception in STeADYlogger:" +e1.getMessage());   
						} 
												
					}
				}
				
					int count = 0;
					try{

						// For the root pass (fo == 10) no subfolder name is appended, so the log
						// shows just the sign folder.
						SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> folder Name :" +source+(fo<lastCount ? FMFileFolderList[fo] : "")+File.separator+"</description>");       
					}

					catch(Exception e){
						m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
					}
					for (int i = 0; i < listOfFilesInMonitoredFolder.length; i++ ) 
					{

						// Sub folders are not handled

						if (listOfFilesInMonitoredFolder[i].isFile()) 
						{
							try 
							{
								String record = listOfFilesInMonitoredFolder[i].getName();

								System.out.println(record);
								// If restricted extension - Do not schedule the file, skip; continue for other files
								if(!isAllowed(record))
								{
									m_Log2.warning("Skipping, restricted extension filter applied on: " + record);
									
									String file_source = FMFolderName+File.separator+record;
									File reject = new File(file_source);
									
									m_Log2.info("file_source="+file_source);

									String dest = m_gPreferences.getFailureDir();
									
									dest = dest+File.separator+getTodaysDate();
									m_Log2.info("dest 111="+dest);
									
									File failure_path = new File(dest);
									
									// mkdir creates only the last level, so the date folder
									// appears only if the failure folder itself already exists.
									if (failure_path.mkdir()) {
										m_Log2.info("Date in Failure Folder Created");
									} else {
										m_Log2.info("Date in Failure Folder Already Exists");
									}

									dest = dest+File.separator+record;
									m_Log2.info("dest 222="+dest);
									
									copyFile(reject,dest);
									m_Log2.info("File Copied to failure");
									
									deleteFile(file_source);
									m_Log2.info("File Deleted");
									
									try
									{

										SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Skipping, restricted extension filter applied on: "+record+"</description>");       
									}

									catch(Exception e)
									{
										m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
									}
									continue;
								}

								// A file with this exact name already in SignTemp is left in place
								// for this pass.
								File FileSign  = new File(FileSignTemp + record) ;
								
								if (FileSign.exists())
								{
									// skip dup files
									m_Log2.info("Skipping, already in Process: " + record);
									continue;
								}

								// Wait and compare the file size, so that a file still being written is not picked up

								long fileSize = listOfFilesInMonitoredFolder[i].length();
								
								try {
		    						m_Log2.info("Waiting for " + WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING + " milliseconds");
				                    Thread.sleep(WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING);
				                } catch (InterruptedException e) {
				                    m_Log2.warning(e.getMessage());
				                    m_Log2.severe("InterruptedException ::" +e.getMessage());
				                }

								long fileSize1 = listOfFilesInMonitoredFolder[i].length();
								

								if(fileSize == fileSize1)  // size will check two times
								{

									m_Log2.info("Adding file to archive folder : "  + FileSignTemp + FileSign.getName());
									try
									{ 


										String Sourcefilename = null;

										// Naming: folders 0 to 5 and 7 to 9 get the type prefix,
										// e.g. "a.txt" from folder 0 becomes "CSCNFOFLAT_a.txt".
										// Folder 6 and the root (index 10) keep "a.txt".
										if(fo<=5)
										{
											// Copied into SignTemp under the prefixed name; the
											// signature is later appended to this staged copy, not
											// to the original.
											copyFile(listOfFilesInMonitoredFolder[i], FileSignTemp+FMFileTypeList[fo]+"_"+FileSign.getName());
											System.out.println(listOfFilesInMonitoredFolder[i]);

											Sourcefilename = FMFileTypeList[fo]+"_"+FileSign.getName();
											
											try{

												SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+Sourcefilename +"</description>");       
											}

											catch(Exception e){
												m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
											} 
										}
										else if(fo>6 && fo<lastCount){
											copyFile(listOfFilesInMonitoredFolder[i], FileSignTemp+FMFileTypeList[fo]+"_"+FileSign.getName());
											System.out.println(listOfFilesInMonitoredFolder[i]);

											Sourcefilename = FMFileTypeList[fo]+"_"+FileSign.getName();

											try{

												SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+Sourcefilename +"</description>");       
											}

											catch(Exception e){
												m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
											} 

										}
										else{      

											copyFile(listOfFilesInMonitoredFolder[i], FileSignTemp+FileSign.getName());
											System.out.println(listOfFilesInMonitoredFolder[i]);

											Sourcefilename = FileSign.getName();

											try{

												SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+Sourcefilename +"</description>");       
											}

											catch(Exception e){
												m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
											} 
										}

										// A file is signed only when its name is in neither the
										// user's upload folder nor today's archive folder. Otherwise it is
										// treated as already scheduled and moved to the failure
										// folder.
										File upload_file = new File(fUploadFolder+File.separator+Sourcefilename);
	    								// Today's archive subfolder, archive-dir/dd-MM-yyyy/name;
	    								// together with the upload folder it marks names that were
	    								// already handled today.
	    								File archival_file = new File(archival_folder+File.separator+todays_Date+File.separator+Sourcefilename);


										if(!upload_file.exists() && !archival_file.exists())
										{

										//	Schedule file for upload

											try
											{ 
												JSign.setLoggingEnabled(true);

												byte[] signature = null;
												String strDataFileName = FileSignTemp+Sourcefilename;
													File Source_filename = new File(FileSignTemp+Sourcefilename);
												// The signer reads the staged copy in SignTemp,
												// which already carries the final name.
												ret = objSign.updateDataFile(strDataFileName);
												if (!ret) {
													System.out.println("Error while updating the data : " + objSign.getErrorMessage());
													try{

														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while updating the data : " + objSign.getErrorMessage() +" - "+Sourcefilename+"</description>");       
													}

													catch(Exception e){
														m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
													} 
												}
												// Selects the signing certificate from the store by
												// the cached issuer and serial.
												ret = objSign.setSigningCertFromStore(issuer_dn, nsdl_certificate_serial );
												ret = objSign.setSignatureFormat(0);
												if (!ret) {
													System.out.println("Error while setting the set Signature Format : " + objSign.getErrorMessage());
													try{

														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while setting the set Signature Format : " + objSign.getErrorMessage() +" - "+Sourcefilename+"</description>");       
													}

													catch(Exception e){
														m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
													} 
												}

												// Detached mode: the signature holds no copy of the
												// data, and the code appends it to the data file.
												objSign.setDetached(true);
												signature = objSign.sign();
												
												if (signature != null && signature.length > 0) 
												{
													try 
													{
														// Opened in append mode, so the signature goes after
														// the file's existing content, between the two PKCS7
														// marker lines and with no newline before it. new
														// String uses the platform default charset.
														PrintWriter fos = new PrintWriter(new FileOutputStream(strDataFileName,true));
														fos.print("-----BEGIN PKCS7-----");
														fos.print(new String(signature));
														fos.print("-----END PKCS7-----");
														fos.close();
														System.out.println("Signature datta is successfully generated.");
														
														// The original in the monitored folder is deleted
														// only after the signed copy reaches the upload
														// folder. If copyFile throws, the catch below runs
														// and the original stays for a later pass.
														copyFile(Source_filename,fUploadFolder+File.separator+Sourcefilename);
														delete(listOfFilesInMonitoredFolder[i]);
														try{

															SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> File Signing Completed : " +Sourcefilename+"</description>");       
														}

														catch(Exception e){
															m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
														} 
														
													} catch (Exception e) {
														e.printStackTrace();
														m_Log2.warning(e.getMessage());
														try{

															SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> File Signing Failed : " +e.getMessage()+" - "+Sourcefilename+"</description>");       
														}

														catch(Exception e1){
															m_Log2.severe("Exception in STeADYlogger:" +e1.getMessage());   
														} 

													
													}
													
												}
												else {
													System.out.println("Error while signing : " + objSign.getErrorMessage());
													try{

														SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> File Signing Failed : " +objSign.getErrorMessage()+" - "+Sourcefilename+"</description>");       
													}

													catch(Exception e1){
														m_Log2.severe("Exception in STeADYlogger:" +e1.getMessage());   
													} 

												}


											}
						                    catch(Exception e)
											{
						                    	e.printStackTrace();
												m_Log2.warning(e.getMessage());
												try{

													SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> File Signing Failed : " +e.getMessage()+" - "+Sourcefilename+"</description>");       
												}

												catch(Exception e1){
													m_Log2.severe("Exception in STeADYlogger:" +e1.getMessage());   
												} 

											}

											// Counts every file for which signing was attempted,
											// whether or not the signature was produced.
											count++;

										} //if file not exist in both FileUpload and Archiving folders

										else  // file already in upload
										{


											
											try{

												SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Skipping, File already sheduled for upload : "+Sourcefilename+"</description>");       
											}

											catch(Exception e){
												m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
											} 



											//File moved to another folder
											
											File skiped_file_name = new File(FileSignTemp+Sourcefilename);
											delete(skiped_file_name);

										    String invalidfilenamearchive =  m_gPreferences.getFailureDir();
										    
										    invalidfilenamearchive = invalidfilenamearchive +File.separator+todays_Date;
										    invalfilename_FailureDir_Todaysdate_folder=invalidfilenamearchive;
										    
										    // With no failure folder configured, a folder under
										    // the working directory is used instead, still split
										    // by today's date.
										    if(m_gPreferences.getFailureDir().equals("")){
										    	invalidfilenamearchive =  System.getProperty("user.dir") + File.separator + ServerConstants.ARCHIVE_DIR +"Invalid_Upload_File_name"+File.separator+todays_Date ;
										    }
										    if(!invalidfilenamearchive.endsWith("/") && !invalidfilenamearchive.endsWith("\\")){
										    	invalidfilenamearchive = invalidfilenamearchive + File.separator;
										    }
										      invalidfilenamearchiveFolder = new File(invalidfilenamearchive);
										    		if(!invalidfilenamearchiveFolder.exists()) {
										    			invalidfilenamearchiveFolder.mkdirs();
										    			m_Log2.warning("Archive folder created: " + invalidfilenamearchiveFolder); 

										    	}
										    		
										    		try 
										    		{

									    				copyFile(listOfFilesInMonitoredFolder[i],(invalidfilenamearchiveFolder +File.separator+Sourcefilename));
									    				try{

															SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Skipping, File moved to "+invalidfilenamearchiveFolder +File.separator+Sourcefilename+"</description>");       
														}

														catch(Exception e){
															m_Log2.severe("Exception in STeADYlogger:" +e.getMessage());   
														} 
									    				
										    		} catch (Exception e) {
														m_Log2.severe(e.getMessage());
														// If the copy into the failure folder fails, the
														// original is not deleted, so it is seen again on
														// the next pass.
														continue;
										    		}
										    		
										    		try 
										    		{	
										    			delete(listOfFilesInMonitoredFolder[i]);
										    		} catch (Exception e) {
														m_Log2.severe(e.getMessage());
														
										    		}
										    
									    			
										}

									}
									catch(Exception e) 
									{  

										m_Log2.severe(e.getMessage());
										 // Removes the unprefixed staged name before moving on to
										 // the next file.
										 delete(FileSign);
										continue;
									} // copy error
								} // size check

							}
							catch(Exception e) 
							{
								m_Log2.severe(e.getMessage());
								continue;
							}


						}

					}
					
					m_Log2.info("Total files schedule for Sign : " +count);

					try{

						SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Total files schedule for Sign : " +count+"</description>");       
					}

					catch(Exception e1){
						m_Log2.severe("Exception in STeADYlogger:" +e1.getMessage());    
					} 


				}
			}
			else 
			{
				System.out.println("Folder doese not exists" +FMFolderName);

			}
		}

		// After every folder is processed, each plain file left in SignTemp is deleted. Signed
		// files already have a copy in the upload folder, so this only clears the staging area.
		// Subfolders are logged and left in place.
		if(FileSignTempFolder.exists()) { //SignTEMP folder exists


			File listOfFilesSignTemp[] = FileSignTempFolder.listFiles();
			if (listOfFilesSignTemp.length < 1) {
				m_Log2.info("No files in Sign folder");
				System.out.println("No files in Sign folder");

			} 
			else 
			{
				int SignFileCount = 0;


				for (int i = 0; i < listOfFilesSignTemp.length; i++ ) 
				{
					if (listOfFilesSignTemp[i].isFile()) 
					{
						try 
						{

							delete(listOfFilesSignTemp[i]);

						} catch (Exception e) 
						{
							m_Log2.warning(e.getMessage());
						}


					} else 
					{

						m_Log2.info(listOfFilesSignTemp[i] + "is not file");
						System.out.println(listOfFilesSignTemp[i] + "is not file");
					}
					// Incremented for non-file entries too, so the logged total counts every entry
					// in SignTemp.
					SignFileCount++;
				} //for every file in Sign folder loop

				m_Log2.info("Total files removed from Sign temp folder : " +SignFileCount);
			}

		}

	} // run method
	
	
	/**
	 * Copies byte for byte in 10 KiB blocks, truncating any existing destination. Errors while
	 * opening or copying are logged and rethrown, and a destination already written is removed.
	 */
	public static void copyFile(File source, String destination) throws IOException{
		m_Log2.info("****************  In SheduleFileRename.copyFile *****************");
		
		m_Log2.info("source="+source.getAbsolutePath());
		m_Log2.info("destination="+destination);
		
		File dest = new File(destination);
		// Creates the destination first if it is missing; the FileOutputStream below truncates it
		// either way.
		if(!dest.exists())
			dest.createNewFile();
		
		InputStream in = null;
		OutputStream out = null;

		try {

			in = new FileInputStream(source);
			out = new FileOutputStream(dest);
               
			
			int len;
			byte[] buf = new byte[1024*10];
			while((len = in.read(buf))>0){
			      out.write(buf, 0, len);
			}
		}
		catch(Exception e) 
		{  
			m_Log2.severe("Exception in SheduleFileRename.copyFile:::" + e.getMessage());
			if(out != null)
			{
				// The stream is closed before the delete so that the partial destination can be
				// removed on Windows; the finally block closes it again, which has no effect on an
				// already closed FileOutputStream.
				out.close();
				dest.delete();
			}
			throw e;
		}
		finally
		{
			
			if(in != null)
				in.close();
			if(out != null)
				out.close();
			dest = null;
		}
	}	
	
	
	
	/**
	 * Deletes recursively: a directory's children are deleted depth-first before the directory
	 * itself. For a regular file it returns true whatever File.delete reports. For a directory, or
	 * a path that no longer exists, it returns the result of the final File.delete. An exception
	 * thrown during the file branch is logged and gives false.
	 */
	public static  boolean delete(File resource) throws IOException {
		m_Log2.info("****************  In SheduleFileRename.delete *****************");
		m_Log2.info("resource="+resource.getAbsolutePath());
		System.out.println("jdoe-----------------"+resource);

        if (resource.isDirectory()) {
            File[] childFiles = resource.listFiles();
            for (File child : childFiles) {
                delete(child);
            }
        }
        
        try 
	    {  
	    	if (resource.isFile()) 
	    	{
	    	resource.delete();  
	        return true;
	    	}

	    }

	    catch(Exception e) 
	    {  

	          m_Log2.severe("Exception in SheduleFileRename.deleteFile:::" + e.getMessage());
	          return false;
	    }


        return resource.delete();
    } 
	
	

	
	/**
	 * Returns true when the path named a regular file, even if the delete itself did not succeed,
	 * and false when it is missing, is a directory, or an exception occurs.
	 */
	public static boolean deleteFile(String fileName)
	{
		m_Log2.info("****************  In SheduleFileRename.deleteFile *****************");
		m_Log2.info("fileName="+fileName);

		try 
		{  
			File resource = new File(fileName);
			if (resource.isFile())
				resource.delete();
			else 
				return false;  

			return true;
		}
		catch(Exception e) 
		{  
			m_Log2.severe("Exception in SheduleFileRename.deleteFile:::" + e.getMessage());
			return false;
		}
	}
	
	
	/**
	 * Creates at most one missing folder level under path and returns true whenever it returns
	 * normally, whether or not mkdir succeeded.
	 */
	public static boolean folderCreation(String path,String folder_name)
	{	
		m_Log2.info("****************  In SheduleFileRename.folderCreation *****************");
		m_Log2.info("path="+path);
		m_Log2.info("folder_name="+folder_name);

		if(!path.endsWith("/") && !path.endsWith("\\")){
			path = path + File.separator;
		}
		File NewFolderName = new File(path + folder_name +File.separator );
		if(!NewFolderName.exists()) 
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
	 * Returns false when the extension is one of the comma-separated entries of the filter, e.g.
	 * "a.bat" with filter "exe,bat". A name without a dot has extension "" and is allowed.
	 */
	private boolean isAllowed(String sFilename) {
		m_Log2.info(" In SheduleFileRename.isAllowed() ");

		String filter = m_gPreferences.getUploadFileFilter();
		
		int index = sFilename.lastIndexOf(".");
		String ext = "";
		if(index != -1){
			ext = sFilename.substring(index + 1, sFilename.length());
		}
		
		// The match is exact and case-sensitive, and spaces around commas are dropped by the
		// split, so with the filter "exe, bat" the name "a.bat" is rejected and "a.BAT" is
		// allowed.
		if(Arrays.asList(filter.split("\\s*,\\s*")).contains(ext)){
			return false;
		}
	
		return true;        
	}
	/**
	 * Formats the current date as dd-MM-yyyy in the default time zone; run uses this form for the
	 * dated archive and failure subfolder names.
	 */
	public static  String getTodaysDate()
	{
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		return  sdf.format(date);
	}
	/**
	 * Reports true when any entry's absolute path in the folder stored by run contains sFilename
	 * as a substring, so "a.txt" matches a staged "CSCNFOFLAT_a.txt" and could also match part of
	 * the folder path itself.
	 */
	private boolean isDuplicateFile(String sFilename) {
		m_Log2.info(" In SheduleFileRename.isDuplicateFile()");
		File file = new File (FileSignTemp_Todaysdate_folder);
		 File[] dup_file = file.listFiles();
		for(File files : dup_file)
	    {
	        if(files.getAbsoluteFile().toString().contains(sFilename))
	        {
	            return true ;
	        }
	    }
		
		return false;
	}

}
