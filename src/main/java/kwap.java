/*
 * Runs as a MIDlet whose only job is to open a web page. startApp reads the device platform name,
 * and launchStore passes it URL-encoded as a query parameter to platformRequest, then ends the
 * MIDlet. urlEncode does form-style encoding: letters, digits and - _ . * stay as they are, spaces
 * become '+', and every other character is written as %XX bytes in the requested encoding. The
 * safeChars table and the fallback encoding are filled once in the static initializer.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class kwap extends MIDlet
{
	public static String platform;

	/**
	 * Indexed by char code below 256; true marks a character copied unencoded.
	 */
	private static boolean[] safeChars = new boolean[256];

	private static String encoding = "";

	static
	{
		for (int i = 'a'; i <= 'z'; i++)
			safeChars[i] = true;
		for (int i = 'A'; i <= 'Z'; i++)
			safeChars[i] = true;
		for (int i = '0'; i <= '9'; i++)
			safeChars[i] = true;
		safeChars[' '] = true;
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;

		// Used by urlEncode when the requested encoding is unsupported.
		encoding = System.getProperty("microedition.encoding");

		// fall back to UTF-8 when the platform reports no encoding
		if (encoding == null || encoding.trim().length() == 0)
		{
			encoding = "UTF-8";
		}
	}

	public final void startApp()
	{
		platform = "j2me";
		try
		{
			// Both a thrown exception and a null property fall back to j2me, so platform is never
			// null when encoded.
			platform = System.getProperty("microedition.platform");
		}
		catch (Exception ex)
		{
			platform = "j2me";
		}
		if (platform == null)
		{
			platform = "j2me";
		}
		launchStore();
	}

	private void launchStore()
	{
		try
		{
			platformRequest("http://portal.example/?fr=game&ua=" + urlEncode(platform, "UTF-8"));
			// Reached only when the request is accepted; on ConnectionNotFoundException the trace
			// is printed and the MIDlet keeps running.
			notifyDestroyed();
		}
		catch (ConnectionNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public final void pauseApp()
	{
	}

	public final void destroyApp(boolean flag)
	{
	}

	/**
	 * url encode str
	 * 
	 * @param str
	 *            the string to encode
	 * @param enc
	 *            the encoding format
	 * @return urlencoding string
	 */
	public static final String urlEncode(String str, String enc)
	{
		boolean needToChange = false;
		boolean wroteUnencodedChar = false;
		StringBuffer out = new StringBuffer(str.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = null;

		try
		{
			writer = new OutputStreamWriter(buf, enc);
		}
		catch (UnsupportedEncodingException ex)
		{
			// An unsupported enc falls back to the platform encoding.
			try
			{
				enc = encoding;
				writer = new OutputStreamWriter(buf, enc);
			}
			catch (UnsupportedEncodingException ex2)
			{
			}
		}

		for (int i = 0; i < str.length(); i++)
		{
			int c = str.charAt(i);
			if ((c >= 256) || !safeChars[c])
			{
				try
				{
					// A fresh writer is created for each run of unsafe characters that follows a
					// safe one.
					if (wroteUnencodedChar)
					{
						writer = new OutputStreamWriter(buf, enc);
						wroteUnencodedChar = false;
					}
					if (writer != null)
						writer.write(c);

					/*
					 * If this character represents the start of a Unicode
					 * surrogate pair, then pass in two characters.
					 */
					if (c >= 0xD800 && c <= 0xDBFF)
					{
						if (i + 1 < str.length())
						{
							int d = str.charAt(i + 1);
							if (d >= 0xDC00 && d <= 0xDFFF)
							{
								writer.write(d);
								i++;
							}
						}
					}
					// Flushing pushes this character's encoded bytes into buf before they are
					// read.
					writer.flush();
				}
				catch (IOException ex)
				{
					// On a write failure the partial bytes are discarded and the character is left
					// out of the result.
					buf.reset();
					continue;
				}
				// Each byte becomes % plus two upper-cased hex digits: in UTF-8, é is C3 A9 and
				// yields %C3%A9.
				byte[] ba = buf.toByteArray();
				for (int j = 0; j < ba.length; j++)
				{
					out.append('%');
					char ch = hexDigit((ba[j] >> 4) & 0xF, 16);
					// converting to use uppercase letter as part of
					// the hex value if ch is a letter.
					if (isAlpha(ch))
						ch -= 32;
					out.append(ch);
					ch = hexDigit(ba[j] & 0xF, 16);
					if (isAlpha(ch))
						ch -= 32;
					out.append(ch);
				}
				buf.reset();
				needToChange = true;
			}
			else
			{
				if (c == ' ')
				{
					// Space is the only safe character that is rewritten.
					c = '+';
					needToChange = true;
				}
				out.append((char) c);
				wroteUnencodedChar = true;
			}
		}
		// Returns the input itself when nothing needed changing.
		return (needToChange ? out.toString() : str);
	}

	private static boolean isAlpha(char ch)
	{
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
			return true;
		else
			return false;
	}

	private static char hexDigit(int x, int radix)
	{
		// Returns char 0 for a digit or radix out of range; 10 to 15 map to lowercase a to f,
		// since 0x57 + 10 is 'a'.
		if (x >= radix || x < 0)
		{
			return 0;
		}
		if (radix < 2 || radix > 36)
		{
			return 0;
		}
		if (x < 10)
		{
			return (char) (0x30 + x);
		}
		else
		{
			return (char) (0x57 + x);
		}
	}
}
