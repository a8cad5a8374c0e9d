/**
 * Public fields for one record: byte type, short id, x, y and count.
 */
public final class Entry
{
	public byte type;
	public short id;
	public byte x;
	public byte y;
	public byte count;
}
