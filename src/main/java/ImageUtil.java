import java.util.Random;

import javax.microedition.lcdui.Font;

public final class ImageUtil
{
	private static Random random = new Random();

	/**
	 * The text between the first open tag at or after from and the close tag that follows it;
	 * empty when either tag is missing.
	 */
	public static String extract(String data, String open, String close, int from)
	{
		int start = data.indexOf(open, from);
		if(start < 0)
			return "";
		start += open.length();
		int end = data.indexOf(close, start);
		if(end < 0)
			return "";
		return data.substring(start, end);
	}

	/**
	 * Splits text into lines no wider than width. Any character may end a line, and '\n' always
	 * does.
	 */
	public static String[] wrapText(String text, Font font, int width)
	{
		String[] lines = new String[text.length() + 1];
		int count = 0;
		int start = 0;
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if(c == '\n')
			{
				lines[count++] = text.substring(start, i);
				start = i + 1;
			}
			else if(i > start && font.substringWidth(text, start, i + 1 - start) > width)
			{
				lines[count++] = text.substring(start, i);
				start = i;
			}
		}
		if(start < text.length() || count == 0)
			lines[count++] = text.substring(start);
		String[] result = new String[count];
		System.arraycopy(lines, 0, result, 0, count);
		return result;
	}

	/**
	 * A number from 0 to n - 1.
	 */
	public static int random(int n)
	{
		return random.nextInt(n);
	}
}
