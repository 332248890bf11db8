/*
 * Wraps a FileList so subclasses can submit URLs, IP addresses and messages for checking and
 * receive verdicts through onCheckResult. Each instance owns its own FileList, built and
 * initialised in the constructor with this checker set as its delegate.
 */
package com.garrobex.security.detect;

import com.solmetro.gd.ndkproxy.util.FileList;

import java.security.InvalidParameterException;

public abstract class ContentChecker
{
	private FileList fileList;

	public enum Verdict
	{
		SAFE(0),
		UNSAFE(1),
		UNAVAILABLE(2),;

		private int code = 0;

		Verdict(int code)
		{
			this.code = code;
		}

		/**
		 * Linear scan over the three constants. Any code other than 0, 1 or 2 returns null, so
		 * callers must handle null.
		 */
		public static Verdict fromValue(long value)
		{
			for (Verdict v : Verdict.values())
			{
				if (v.code == value)
				{
					return v;
				}
			}

			return null;
		}
	}

	public enum MsgType
	{
		GENERIC,
		SMS
	}

	public abstract void onCheckResult(long msgId, Verdict result);

	public ContentChecker()
	{
		fileList = new FileList();
		fileList.init();
		fileList.setDelegate(this);
	}

	/**
	 * Null or empty input is rejected with InvalidParameterException before anything reaches
	 * FileList. A blank string such as a single space still passes.
	 */
	public final long checkUrl(String url)
	{
		if (url == null || url.isEmpty())
		{
			throw new InvalidParameterException("URL value must not be null or empty");
		}

		return fileList.checkURL(url);
	}

	public final long checkIp(String ip)
	{
		if (ip == null || ip.isEmpty())
		{
			throw new InvalidParameterException("IP value must not be null or empty");
		}

		return fileList.checkIP(ip);
	}

	/**
	 * Unlike checkUrl and checkIp, no argument is validated here; id, msg and type go to FileList
	 * as given.
	 */
	public final long checkMessage(String id, String msg, MsgType type)
	{
		return fileList.checkMessage(id, msg, type);
	}
}
