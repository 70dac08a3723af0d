package com.syrano.steady;

import com.inf.comm.ServerConstants;
import com.inf.utils.Preferences;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * The program's start and its activity log. "TM" polls with one TMFileRename (trading member),
 * "FM" with one FMFileRename (fund manager): a pass at once, then one every poll interval.
 */
public final class SheduleFileRename
{
	private static Logger m_Log = Logger.getLogger("SheduleFileRename");

	/**
	 * Appends one record, such as <Lid>1</Lid><description> ... </description>, behind the current
	 * time to the activity log. Lid 1 marks progress, Lid 2 errors.
	 */
	public static synchronized void STeADYlogger(String sMessage) throws Exception
	{
		PrintWriter out = new PrintWriter(new FileWriter(ServerConstants.ACTIVITY_LOG, true));
		out.println(Preferences.getCurrentTimestamp() + " " + sMessage);
		out.close();
	}

	public static void main(String[] args)
	{
		String sType = args.length > 0 ? args[0] : "";
		final Runnable pass;
		if (sType.equals("TM"))
		{
			pass = new TMFileRename()::run;
		}
		else if (sType.equals("FM"))
		{
			pass = new FMFileRename()::run;
		}
		else
		{
			System.out.println("Usage: SheduleFileRename TM|FM");
			return;
		}

		new Timer().schedule(new TimerTask()
		{
			public void run()
			{
				try
				{
					pass.run();
				}
				catch (Exception e)
				{
					m_Log.severe("Exception in polling pass:" + e);
					try
					{
						STeADYlogger("<Lid>2</Lid><description> Polling pass failed : " + e + "</description>");
					}
					catch (Exception e1)
					{
						m_Log.severe("Exception in STeADYlogger:" + e1.getMessage());
					}
				}
			}
		}, 0, ServerConstants.POLL_INTERVAL);
	}
}
