public final class Inventory
{
	/**
	 * Items first, then the treasures, then one last slot.
	 */
	public String[] names = {
		"金创药", "回气丹", "还魂丹", "铁矿石", "狼皮",
		"龙鳞", "凤羽", "玄武甲",
		"杂物"};
	/**
	 * Counts, by the same index as names.
	 */
	public int[] slots = new int[names.length];
	public boolean[] treasureOwned = new boolean[3];
	public int[] treasureLevels = new int[treasureOwned.length];

	/**
	 * Index of the first treasure in names and slots.
	 */
	public final int firstTreasure()
	{
		return slots.length - treasureOwned.length - 1;
	}

	public final int getCount(byte index)
	{
		return slots[index];
	}
}
