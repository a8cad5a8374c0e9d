/*
 * Reads a jar resource into a byte buffer that doubles each time it fills, then decodes the bytes
 * as UTF-8; a missing resource becomes an IOException.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ArchiveReader
{
	/**
	 * Reads a resource of the game's jar whole and decodes it as UTF-8.
	 */
	public static String readText(String path) throws IOException
	{
		InputStream in = ArchiveReader.class.getResourceAsStream(path);
		if(in == null)
			throw new IOException("missing resource " + path);
		try
		{
			byte[] data = new byte[1024];
			int length = 0;
			int n;
			while((n = in.read(data, length, data.length - length)) > 0)
			{
				length += n;
				// Grow before the next read, or read would get zero free bytes, return 0 and end
				// the loop early.
				if(length == data.length)
				{
					byte[] bigger = new byte[data.length * 2];
					System.arraycopy(data, 0, bigger, 0, length);
					data = bigger;
				}
			}
			return new String(data, 0, length, "UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
