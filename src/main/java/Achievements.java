/**
 * Tracks twelve titles, each index matching a name, an unlock flag and a dialog box built from its
 * description. tryUnlock checks the condition for one index against player stats, inventory state
 * and static screen fields. unlock then sets the flag, opens a menu, refreshes stats and re-checks
 * index 11, which needs every other title. Index 0 has no branch in tryUnlock, so only a direct
 * unlock call sets it.
 */
public final class Achievements {

    private PlayerStats game;
    public boolean[] unlocked = new boolean[12];
    /**
     * Written by unlock before the menu opens, so the menu can read which title was just earned.
     */
    public byte lastUnlocked;
    public String[] titles = {
        "潜龙在渊", "医圣药王", "收藏专家",
        "千人击破", "施虐狂人", "一招制敌",
        "独步天下", "富甲一方", "秘宝宗师",
        "纵横无阻", "至尊客户", "完美人生",};
    public DialogBox[] badges;

    public Achievements(PlayerStats game) {
        this.game = game;
        // Badge and description arrays take their size from unlocked, so titles, flags and badges
        // stay index-aligned at twelve.
        badges = new DialogBox[unlocked.length];
        String[] des = new String[unlocked.length];
        for (int i = 0; i < badges.length; ++i) {
            switch (i) {
                case 0:
                    des[i] = "获得方式： \n完成教学任务“曾经的传说” \n属性： \n生命增加30，真气增加20，暴击率增加3%，经验获取增加5% ";
                    break;
                case 1:
                    des[i] = "获得方式： \n使用道具超过200次 \n属性： \n道具效果增加50% ";
                    break;
                case 2:
                    des[i] = "获得方式： \n集齐全部道具与秘宝 \n属性： \n经验获取增加100% ";
                    break;
                case 3:
                    des[i] = "获得方式： \n消灭1000个敌人 \n属性： \n攻击力增加50% ";
                    break;
                case 4:
                    des[i] = "获得方式： \n单次连击数超过1000 \n属性： \n连击超过300时敌人直接死亡 ";
                    break;
                case 5:
                    des[i] = "获得方式： \nBOSS战中一次连击致死 \n属性： \n真气恢复速度增加100% ";
                    break;
                case 6:
                    des[i] = "获得方式： \n人物达到50级 \n属性： \n掉宝率提高100% ";
                    break;
                case 7:
                    des[i] = "获得方式： \n拥有100万金钱 \n属性： \n防御力增加5，生命恢复速度增加100% ";
                    break;
                case 8:
                    des[i] = "获得方式： \n全秘宝满级 \n属性： \n秘宝效果增加50% ";
                    break;
                case 9:
                    des[i] = "获得方式： \n通关普通与困难两种难度 \n属性： \n掉钱率增加100% ";
                    break;
                case 10:
                    des[i] = "获得方式： \n累积消费10元 \n属性： \n生命增加1000，真气增加600，攻击力增加100，防御力增加15，暴击率增加30% ";
                    break;
                case 11:
                    des[i] = "获得方式： \n获得其他全部称号 \n属性： \n生命5000，真气3000，攻击500，防御75，暴击率100% ";
                    break;
            }
            // Each description is wrapped in its own dialog at the same index as its title.
            badges[i] = new DialogBox((byte)9,des[i],28,170,167,117,false);
        }
    }
    public final String getTitle(int i) {
        return titles[i];
    }

    public final void tryUnlock(byte i) {
        // Returning early on an unlocked index means unlock runs at most once per title through
        // this path.
        if (isUnlocked(i)) return;
        switch (i) {
                case 1:
                    if (game.itemUseCount >= 200) unlock(i);
                    break;
                case 2:
                    boolean ok = true;
                    // slots before the treasure entries (and the last slot) are plain items
                    for (int j = 0; j < _Project.instance.game.scene.inventory.slots.length - _Project.instance.game.scene.inventory.treasureOwned.length - 1; ++j) {
                         if (_Project.instance.game.scene.inventory.getCount((byte)j)==0) ok=false;
                    }
                     for (int j = 0; j < _Project.instance.game.scene.inventory.treasureOwned.length; ++j) {
                         if (! _Project.instance.game.scene.inventory.treasureOwned[j]) ok=false;
                    }
                    if (ok) unlock(i);
                    break;
                case 3:
                    if (game.killCount >= 1000) unlock(i);
                    break;
                case 4:
                    if (GameScreen.combo >= 1000) unlock(i);
                    break;
                case 5:
                    // The boss check counts only on maps 15, 20, 25 and 30. If the first enemy is
                    // not dead, the flag is cleared, so later checks in that fight cannot unlock.
                    if (game.bossComboIntact) {
                        switch(PlayerStats.mapId) {
                            case 15:case 20:case 25:case 30:
                                if (game.enemies[0].hp==0) unlock(i);else
                                    game.bossComboIntact=false;
                            default:
                        }
                    }
                    break;
                case 6:
                    if (game.getLevel() >= 50) unlock(i);
                    break;
                case 7:
                    if (game.getMoney() >= 1000000) unlock(i);
                    break;
                case 8:
                    // ok is reused from case 2 because all switch cases share one scope. Every
                    // treasure level must be at least 10.
                    ok=true;
                    for (int j = 0; j < _Project.instance.game.scene.inventory.treasureLevels.length; ++j) {
                         if (_Project.instance.game.scene.inventory.treasureLevels[j]<10) ok=false;
                    }
                     if (ok) unlock(i);
                    break;
                case 9:
                    if(GameScreen.mode==2) unlock(i);
                    break;
                case 10:
                    // Compares the running purchase total against 216000.
                    if(game.purchaseTotal>=216000) unlock(i);
                    break;
                case 11:
                    ok=true;
                     // The loop stops one short of the end, so index 11 does not require itself.
                     for(int j=0;j<unlocked.length-1;++j){
                     if(!isUnlocked(j)) ok=false;
                    }
                    if(ok) unlock(i);
                    break;
            }
    }
    public final void unlock(int i) {
        lastUnlocked=(byte)i;
        // The flag is set before refreshStats, so the stat refresh already sees the new title.
        unlocked[i] = true;
        _Project.instance.game.scene.openMenu((byte)6,true,false);
        game.refreshStats();
        // When i is 11, this recursive call returns at once because the flag is already set.
        tryUnlock((byte)11);
    }
    public final boolean isUnlocked(int i) {
        if (unlocked[i]) return true;
        else return false;
    }
    public static boolean isActive(int i){
        // Compares against the title currently selected in the scene, not against the unlock
        // flags.
        if(_Project.instance.game.scene.activeTitle==i) return true;
        else return false;
    }
}
