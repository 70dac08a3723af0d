package com.inf.comm;

import java.io.File;

/**
 * Names and intervals shared by the polling classes. The folder names are the fallbacks used under
 * user.dir when a configured folder is blank.
 */
public final class ServerConstants
{
	public static final String ARCHIVE_DIR = "Archive" + File.separator;
	public static final String FILESIGNTEMP_DIR = "SignTemp";

	/**
	 * The activity log, in the working directory. SheduleFileRename.STeADYlogger appends to it.
	 */
	public static final String ACTIVITY_LOG = "STeADY_activity.log";

	/**
	 * Milliseconds between two polling passes.
	 */
	public static final long POLL_INTERVAL = 60000;
}
