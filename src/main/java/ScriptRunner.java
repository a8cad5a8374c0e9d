/*
 * Runs scripted cutscene pages as small step programs held in parallel per-page tables, with one
 * opcode, argument, x, y, duration and actor type per step. loadLevel drops any previous tables
 * and fills them for the given level; startPage then selects a page, resets the step state and
 * starts the letterbox bars opening. Each tick calls runStep once: instant steps act and call
 * advanceStep, while waiting steps return and are evaluated again on the next tick, counting
 * waitTicks or using actionDone and dialogueStarted as once-per-step guards. Key-prompt steps
 * (opcode 38) hold until handleKey sees their key, while isTriggerReady shows their hint, render
 * draws the bars and the prompt tile, and renderMarkers draws blinking marker rectangles.
 */
import javax.microedition.lcdui.Graphics;

/*
 * Script interpreter for cutscenes and key prompts.
 * Each level can define several pages (sequences of steps); each step
 * holds an opcode (move, animate, dialogue, camera, etc.) along with
 * its arguments. tick() runs the current step and drives actors,
 * camera and the letterbox overlay accordingly.
 */
public final class ScriptRunner {

    /**
     * Supplies the player, the actors array, the second ally's pose check and the level calls
     * (area, timer, shake, finishLevel); the camera is driven through static PlayerStats members
     * instead.
     */
    private PlayerStats world;
    /**
     * True while a page runs. runStep, handleKey and isTriggerReady act only when it is set;
     * render also draws while the bars are still animating after it clears.
     */
    private boolean active;

    /**
     * Guard for opcode 37 so its dialogue starts once per step. Nothing in this class advances
     * past an opcode 37 step, so it stays current until the public advanceStep is called from
     * another class; advanceStep, startPage and opcode 17 clear the flag.
     */
    private boolean dialogueStarted = false;

    /**
     * Per-page step tables, all indexed [page][step] and kept the same shape: allocatePages gives
     * every page a one-slot placeholder row and allocateRow swaps in the real row for all six at
     * once. Slots never written by setInstruction hold zero, which reads as opcode 0 with argument
     * 0.
     */
    private byte[][]  opcodes;
    /**
     * Whether each page is running; runStep does nothing while the current page's flag is false.
     * startPage and opcode 17 set it, opcodes 1 and 28 clear it.
     */
    private boolean[] pageEntered;
    private byte[][]  arguments;
    private byte[][]  actorTypes;
    private int[][]   xs;
    private int[][]   ys;
    private int[][]   durations;

    /**
     * Flags set by opcode 6 when its x is -1, indexed by that step's duration. allocatePages sizes
     * it to its steps argument with a floor of one slot, so after loadLevel only index 0 exists.
     */
    private boolean[]   triggered;
    /**
     * Visibility of each marker group: opcode 12 sets a group through layoutMarkers and opcode 13
     * clears it. loadLevel leaves it with no groups.
     */
    private boolean[]   markerShown;

    /**
     * Marker entries indexed [group][entry]: whether layoutMarkers repositions the entry, its kind
     * (which picks both the placement offset and the draw color) and its world coordinates.
     * loadLevel creates them with zero groups.
     */
    private boolean[][] entryEnabled;
    private int[][]     kinds;
    private int[][]     markerX;
    private int[][]     markerY;

    /**
     * Tick counter for timed steps, reset to zero by advanceStep. Most steps compare with '>', so
     * a duration of 2 counts 0, 1, 2 over three ticks and advances on the fourth; the branches
     * that compare with '>=' advance one tick earlier.
     */
    private int waitTicks;
    private int blinkTicks;
    /**
     * Once-per-step guard shared by several opcodes and by isTriggerReady's hint; advanceStep,
     * startPage and opcode 17 clear it. It is public, so other classes can read or change it.
     */
    public boolean actionDone;
    /**
     * Current page and step. Both return to 0 when a page ends through opcode 1 or 28.
     */
    private int pageIndex;
    private int stepIndex;
    /**
     * Group last positioned by layoutMarkers.
     */
    private int currentMarker;
    /**
     * Full height of each letterbox bar: 16 percent of the screen height, halved, in integer
     * maths. For a 320-pixel screen, 320 * 160 / 1000 = 51, and 51 / 2 = 25.
     */
    private int bannerHeight;
    /**
     * Bar height currently drawn; render moves it toward bannerHeight or toward zero by 10 pixels
     * per call.
     */
    private int bannerSize;
    /**
     * Whether render is growing or shrinking the bars. A page start sets opening, opcode 28 sets
     * closing, and opcode 1 clears both with the bars removed at once.
     */
    private boolean bannerOpening;
    private boolean bannerClosing;
    /**
     * Actor the current step acts on, resolved by findActor from the step's actor type each time
     * the step changes.
     */
    private Actor currentActor;
    /**
     * Color channel strength for markers. It starts at 100 and, once toggled, alternates between
     * 255 and 150.
     */
    private int blinkLevel = 100;

    /**
     * Starts idle on page 0, step 0, with closed bars and no tables; loadLevel has to run before
     * startPage, tick or render reach the tables.
     */
    public ScriptRunner(PlayerStats world) {
        this.world         = world;
        this.pageIndex       = 0;
        this.stepIndex       = 0;
        this.currentMarker  = 0;
        this.waitTicks     = 0;
        this.actionDone = false;
        this.bannerHeight  = (Screen.height * 160 / 1000) / 2;
        this.bannerOpening   = false;
        this.bannerClosing   = false;
        this.bannerSize    = 0;
        this.active        = false;
    }

    /**
     * Leaves every field at its Java default apart from blinkLevel's initializer, so world is null
     * and bannerHeight is zero.
     */
    public ScriptRunner() {}

    /**
     * Pausing keeps pageIndex and stepIndex, so setting it true again resumes runStep at the same
     * step.
     */
    public final void setActive(boolean state) { this.active = state; }
    public final boolean getActive() { return this.active; }

    /**
     * Builds the script tables for one level, dropping the previous level's tables first. Level
     * 126 gets two pages; levels 15, 20, 25 and 30 share one short page that differs only in its
     * positions; any other level is left with zero pages, so no page exists to start. Each
     * setInstruction call lists page, step, opcode, argument, x, y, duration and actor type in
     * that order.
     */
    public final void loadLevel(byte level) {
        opcodes      = null;
        pageEntered    = null;
        arguments      = null;
        actorTypes     = null;
        xs         = null;
        ys         = null;
        durations  = null;
        triggered   = null;
        markerShown  = null;
        kinds      = null;
        markerX    = null;
        markerY    = null;
        // Zero pages as a baseline, with triggered still getting its single slot.
        allocatePages(0, 0, 0);

        {
            // A zero-length array, so the clearing loop has nothing to visit and renderMarkers
            // draws nothing.
            markerShown = new boolean[0];
            for (int q = 0; q < markerShown.length; q++) {
                markerShown[q] = false;
            }
        }
        // No marker groups exist; each new int[0][1] has no rows at all.
        kinds   = new int[0][1];
        markerX = new int[0][1];
        markerY = new int[0][1];
        entryEnabled = new boolean[0][1];

        // Page 0 of level 126 opens with a wait, area, timer and dialogue, then alternates key
        // prompts (opcode 38) with the player actions that follow them. Actor type 0 picks the
        // player, 1 to 4 pick fixed actor slots, and -1 marks steps whose opcode does not use
        // currentActor.
        if (level == 126) {
            allocatePages(2, 0, 0);
            // Page 0
            allocateRow(0, 114);
            // Waits with duration 5: runStep advances on the seventh tick, after waitTicks has
            // counted 0 to 6.
            setInstruction(0, 0, (byte) 33, (byte) 0, 1, 1, 5, (byte) -1);
            setInstruction(0, 1, (byte) 42, (byte) 0, 50, 0, 0, (byte) -1);
            // Sets the level timer to 100000 through world.setTimer.
            setInstruction(0, 2, (byte) 53, (byte) 0, 100000, 0, 0, (byte) -1);
            // Builds the path /dialogue/d_process_126.ugt from the argument and passes x = 1 to
            // startDialogue.
            setInstruction(0, 3, (byte) 37, (byte) 126, 1, 0, 0, (byte) -1);
            // Prompt step: argument 19 is the hint shown by isTriggerReady, and handleKey advances
            // it on key -4 or KEY_NUM6.
            setInstruction(0, 4, (byte) 38, (byte) 19, 0, 0, 0, (byte) -1);
            // Walks the player toward x = 150; duration 0 keeps the step until the player is
            // within 8 pixels of that x.
            setInstruction(0, 5, (byte) 2, (byte) 1, 150, 0, 0, (byte) 0);
            setInstruction(0, 6, (byte) 38, (byte) 20, 0, 0, 0, (byte) -1);
            // Argument 3 passes x = 2 to performAction and ends when the action returns to 0 or
            // after the duration-6 timeout.
            setInstruction(0, 7, (byte) 2, (byte) 3, 2, 0, 6, (byte) 0);
            setInstruction(0, 8, (byte) 38, (byte) 21, 0, 0, 0, (byte) -1);
            setInstruction(0, 9, (byte) 2, (byte) 3, 2, 0, 0, (byte) 0);
            // Camera step with argument 0 scrolls to the fixed point (300, 0) and advances once
            // the camera sits exactly there.
            setInstruction(0, 10, (byte) 0, (byte) 0, 300, 0, 0, (byte) 0);
            setInstruction(0, 11, (byte) 37, (byte) 126, 2, 0, 0, (byte) -1);
            // Argument 21 with actor type 2 targets actors[0], sets its action 21 once, and with
            // duration 0 advances on the second tick.
            setInstruction(0, 12, (byte) 2, (byte) 21, 0, 0, 0, (byte) 2);
            setInstruction(0, 13, (byte) 37, (byte) 126, 3, 0, 0, (byte) -1);
            setInstruction(0, 14, (byte) 2, (byte) 0, 0, 0, 0, (byte) 2);
            setInstruction(0, 15, (byte) 2, (byte) 1, 360, 0, -1, (byte) 2);
            setInstruction(0, 16, (byte) 2, (byte) 1, 470, 0, -1, (byte) 3);
            setInstruction(0, 17, (byte) 2, (byte) 1, 500, 0, -1, (byte) 4);
            setInstruction(0, 18, (byte) 33, (byte) 0, 1, 1, 1, (byte) -1);
            setInstruction(0, 19, (byte) 2, (byte) 0, 0, 0, 0, (byte) 3);
            setInstruction(0, 20, (byte) 2, (byte) 0, 0, 0, 0, (byte) 4);
            setInstruction(0, 21, (byte) 33, (byte) 0, 1, 1, 2, (byte) -1);
            setInstruction(0, 22, (byte) 2, (byte) 0, 0, 0, 0, (byte) 2);
            setInstruction(0, 23, (byte) 37, (byte) 126, 4, 0, 0, (byte) -1);
            setInstruction(0, 24, (byte) 38, (byte) 22, 0, 0, 0, (byte) -1);
            setInstruction(0, 25, (byte) 2, (byte) 21, 2, 0, -1, (byte) 0);
            setInstruction(0, 26, (byte) 38, (byte) 23, 0, 0, 0, (byte) -1);
            setInstruction(0, 27, (byte) 2, (byte) 21, 2, 0, -1, (byte) 0);
            setInstruction(0, 28, (byte) 38, (byte) 24, 0, 0, 0, (byte) -1);
            setInstruction(0, 29, (byte) 2, (byte) 21, 2, 0, 0, (byte) 0);
            // Opcode 50 sets action 21 on actors[1] and actors[2] once; with duration -1,
            // waitTicks 0 > -1 already holds, so it advances on its first tick.
            setInstruction(0, 30, (byte) 50, (byte) 0, 0, 0, -1, (byte) -1);
            // Camera follows the player and, once the camera position equals its target, switches
            // to camera mode 1.
            setInstruction(0, 31, (byte) 0, (byte) 2, 0, 0, 0, (byte) 0);
            setInstruction(0, 32, (byte) 38, (byte) 25, 0, 0, 0, (byte) -1);
            setInstruction(0, 33, (byte) 2, (byte) 23, 2, 0, 10, (byte) 0);
            setInstruction(0, 34, (byte) 2, (byte) 1, 585, 0, 0, (byte) 0);
            setInstruction(0, 35, (byte) 38, (byte) 27, 0, 0, 0, (byte) -1);
            setInstruction(0, 36, (byte) 2, (byte) 25, 0, 0, 6, (byte) 0);
            setInstruction(0, 37, (byte) 38, (byte) 26, 0, 0, 0, (byte) -1);
            setInstruction(0, 38, (byte) 2, (byte) 24, 2, 0, -1, (byte) 0);
            setInstruction(0, 39, (byte) 33, (byte) 0, 1, 1, 27, (byte) -1);
            setInstruction(0, 40, (byte) 2, (byte) 1, 1110, 0, 0, (byte) 0);
            setInstruction(0, 41, (byte) 33, (byte) 0, 1, 1, 3, (byte) -1);
            setInstruction(0, 42, (byte) 0, (byte) 0, 1080, 0, 0, (byte) 0);
            setInstruction(0, 43, (byte) 37, (byte) 126, 5, 0, 0, (byte) -1);
            // Sets the player's horizontal limits to 1092..2070, keeping its vertical limits.
            setInstruction(0, 44, (byte) 6, (byte) 0, 1092, 2070, 0, (byte) 0);
            // Copies the player's limits to actors[3] through actors[7], locking them, and to the
            // three allies.
            setInstruction(0, 45, (byte) 51, (byte) 0, 0, 0, 0, (byte) -1);
            setInstruction(0, 46, (byte) 0, (byte) 2, 0, 0, 0, (byte) 0);
            // Opens menu 10 and does not advance, so this step is evaluated again each tick while
            // the page stays active.
            setInstruction(0, 47, (byte) 52, (byte) 0, 0, 0, 0, (byte) -1);
            setInstruction(0, 48, (byte) 28, (byte) 0, 0, 0, 0, (byte) -1);
            setInstruction(0, 49, (byte) 37, (byte) 126, 3, 0, 0, (byte) -1);
            setInstruction(0, 50, (byte) 2, (byte) 23, 2, 0, 1, (byte) 1);
            setInstruction(0, 51, (byte) 37, (byte) 126, 4, 0, 0, (byte) -1);
            setInstruction(0, 52, (byte) 33, (byte) 0, 1, 1, 25, (byte) -1);
            setInstruction(0, 53, (byte) 2, (byte) 24, 2, 0, -1, (byte) 1);
            setInstruction(0, 54, (byte) 33, (byte) 0, 1, 1, 2, (byte) -1);
            setInstruction(0, 55, (byte) 42, (byte) 0, 1, 0, 0, (byte) -1);
            // Calls finishLevel and changes scene state; it does not advance either.
            setInstruction(0, 56, (byte) 41, (byte) 0, 0, 0, 0, (byte) -1);
            setInstruction(0, 57, (byte) 28, (byte) 0, 0, 0, 0, (byte) -1);
            // Page 1
            allocateRow(1, 100);
            setInstruction(1, 0, (byte) 37, (byte) 126, 6, 0, 0, (byte) -1);
            // Walks the player to x = 2320, then three performAction(2) steps wait 5, 10 and 10
            // ticks.
            setInstruction(1, 1, (byte) 2, (byte) 1, 2320, 0, 0, (byte) 0);
            setInstruction(1, 2, (byte) 2, (byte) 3, 2, 0, 5, (byte) 0);
            setInstruction(1, 3, (byte) 2, (byte) 3, 2, 0, 10, (byte) 0);
            setInstruction(1, 4, (byte) 2, (byte) 3, 2, 0, 10, (byte) 0);
            setInstruction(1, 5, (byte) 2, (byte) 1, 2624, 0, 0, (byte) 0);
            setInstruction(1, 6, (byte) 33, (byte) 0, 1, 1, 3, (byte) -1);
            setInstruction(1, 7, (byte) 0, (byte) 0, 2608, 0, 4, (byte) 0);
            setInstruction(1, 8, (byte) 37, (byte) 126, 7, 0, 0, (byte) -1);
            setInstruction(1, 9, (byte) 2, (byte) 3, 2, 0, 4, (byte) 0);
            // Argument 1 with duration -1 turns actor type 1 (actors[8]) toward x = 0 and starts
            // the walk, advancing at once without waiting for arrival.
            setInstruction(1, 10, (byte) 2, (byte) 1, 0, 0, -1, (byte) 1);
            setInstruction(1, 11, (byte) 2, (byte) 3, 2, 0, 2, (byte) 0);
            // Argument 23 with actor type 1 (actors[8]); what it does depends on that actor's
            // mode.
            setInstruction(1, 12, (byte) 2, (byte) 23, 1, 0, 0, (byte) 1);
            setInstruction(1, 13, (byte) 2, (byte) 25, 0, 0, 3, (byte) 0);
            setInstruction(1, 14, (byte) 2, (byte) 24, 1, 0, 4, (byte) 1);
            // Opcode 8 with argument 0 turns the player to face left and advances.
            setInstruction(1, 15, (byte) 8, (byte) 0, 0, 0, 0, (byte) 0);
            setInstruction(1, 16, (byte) 0, (byte) 2, 0, 0, -1, (byte) 0);
            setInstruction(1, 17, (byte) 2, (byte) 3, 1, 0, 3, (byte) 0);
            setInstruction(1, 18, (byte) 2, (byte) 23, 1, 0, 1, (byte) 0);
            setInstruction(1, 19, (byte) 2, (byte) 25, 1, 0, 6, (byte) 0);
            setInstruction(1, 20, (byte) 2, (byte) 3, 1, 0, 2, (byte) 0);
            setInstruction(1, 21, (byte) 2, (byte) 24, 1, 0, 4, (byte) 0);
            setInstruction(1, 22, (byte) 2, (byte) 24, 1, 0, -1, (byte) 0);
            setInstruction(1, 23, (byte) 33, (byte) 0, 1, 1, 13, (byte) -1);
            setInstruction(1, 24, (byte) 2, (byte) 3, 2, 0, 2, (byte) 0);
            setInstruction(1, 25, (byte) 8, (byte) 0, 0, 0, 0, (byte) 0);
            // Argument 0 sets the action to 0 and waits out duration 2, advancing on the fourth
            // tick.
            setInstruction(1, 26, (byte) 2, (byte) 0, 1, 0, 2, (byte) 1);
            setInstruction(1, 27, (byte) 2, (byte) 23, 1, 0, 0, (byte) 1);
            setInstruction(1, 28, (byte) 37, (byte) 126, 8, 0, 0, (byte) -1);
            setInstruction(1, 29, (byte) 33, (byte) 0, 1, 1, 21, (byte) -1);
            setInstruction(1, 30, (byte) 2, (byte) 24, 2, 0, -1, (byte) 1);
            setInstruction(1, 31, (byte) 33, (byte) 0, 1, 1, 2, (byte) -1);
            setInstruction(1, 32, (byte) 42, (byte) 0, 1, 0, 0, (byte) -1);
            setInstruction(1, 33, (byte) 53, (byte) 0, 0, 0, 0, (byte) -1);
            setInstruction(1, 34, (byte) 41, (byte) 0, 0, 0, 0, (byte) -1);
            setInstruction(1, 35, (byte) 28, (byte) 0, 0, 0, 0, (byte) -1);
        } else if (level == 15 || level == 20 || level == 25 || level == 30) {
            int levelX = 0;
            int levelY = 0;
            int cameraX = 0;
            switch (level) {
                case 25: levelX = 300; levelY = 262; cameraX = 280; break;
                case 30: levelX = 230; levelY = 272; cameraX = 210; break;
                case 20: levelX = 210; levelY = 262; cameraX = 190; break;
                case 15: levelX = 320; levelY = 240; cameraX = 290; break;
            }
            allocatePages(1, 0, 0);
            allocateRow(0, 114);
            setInstruction(0, 0, (byte) 33, (byte) 0, 1, 1, 5, (byte) -1);
            // Walk target; levelY is stored as y, but the walk branch of opcode 2 reads only x.
            setInstruction(0, 1, (byte) 2, (byte) 1, levelX, levelY, 0, (byte) 0);
            setInstruction(0, 2, (byte) 0, (byte) 0, cameraX, 0, 0, (byte) 0);
            // The (byte) cast keeps the level number, so level 25 loads
            // /dialogue/d_process_25.ugt.
            setInstruction(0, 3, (byte) 37, (byte) level, 1, 0, 0, (byte) -1);
            setInstruction(0, 4, (byte) 0, (byte) 2, 0, 0, 0, (byte) 0);
            // Opcode 16 reads its actor index from duration, here 0.
            setInstruction(0, 5, (byte) 16, (byte) 0, 0, 0, 0, (byte) 0);
            setInstruction(0, 6, (byte) 28, (byte) 0, 0, 0, 0, (byte) -1);
        }
    }

    /**
     * Maps a step's actor type to an actor: 0 is the player, 1 is actors[8], 2 to 4 are actors[0]
     * to actors[2]. An empty slot falls back to the player; any other type, such as -1, returns
     * the freshly created Actor that belongs to no scene, which suits only opcodes that ignore
     * currentActor.
     */
    private Actor findActor(int page, int idx) {
        Actor result = new Actor();
        switch (this.actorTypes[page][idx]) {
            case 0: result = this.world.player; break;
            case 1: result = this.world.actors[8]; break;
            case 2: result = this.world.actors[0]; break;
            case 3: result = this.world.actors[1]; break;
            case 4: result = this.world.actors[2]; break;
        }
        if (result == null) {
            result = this.world.player;
        }
        return result;
    }

    /**
     * Creates pageCount pages whose rows are one-slot placeholders until allocateRow replaces
     * them, and clears the page flags. triggered gets steps slots, or one when steps is zero or
     * negative, so index 0 always exists.
     */
    private void allocatePages(int pageCount, int rowsPerPage, int steps) {
        this.pageEntered = new boolean[pageCount];
        this.opcodes   = new byte[pageCount][1];
        this.arguments   = new byte[pageCount][1];
        this.actorTypes  = new byte[pageCount][1];
        this.xs      = new int[pageCount][1];
        this.ys      = new int[pageCount][1];
        this.durations = new int[pageCount][1];
        int count = (steps > 0) ? steps : 1;
        this.triggered = new boolean[count];
    }

    /**
     * Gives one page a row of size slots in all six tables together, keeping the tables the same
     * shape. It must follow allocatePages, and every step index later passed to setInstruction for
     * this page must be below size.
     */
    private void allocateRow(int page, int size) {
        this.opcodes[page]   = new byte[size];
        this.arguments[page]   = new byte[size];
        this.actorTypes[page]  = new byte[size];
        this.xs[page]      = new int[size];
        this.ys[page]      = new int[size];
        this.durations[page] = new int[size];
    }

    /**
     * Stores one step by writing the same [page][idx] slot of each table.
     */
    private void setInstruction(int page, int idx, byte opcode, byte argument, int x, int y, int duration, byte actorType) {
        this.opcodes[page][idx]  = opcode;
        this.arguments[page][idx]  = argument;
        this.actorTypes[page][idx] = actorType;
        this.xs[page][idx]     = x;
        this.ys[page][idx]     = y;
        this.durations[page][idx] = duration;
    }

    /**
     * Jumps to step 0 of startPage, marks it entered, sets the player's action to 0 and starts the
     * bars opening. The actor for step 0 is resolved before active is set, so the next tick runs
     * that step with it. The page must exist after loadLevel, or indexing pageEntered throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void startPage(boolean needsPartner, int startPage) {
        this.pageIndex   = startPage;
        this.stepIndex   = 0;
        this.pageEntered[this.pageIndex] = true;
        this.world.player.setAction((byte) 0);
        this.dialogueStarted = false;
        this.actionDone = false;
        this.bannerOpening  = true;
        this.bannerClosing  = false;
        this.currentActor   = findActor(this.pageIndex, this.stepIndex);
        this.active       = true;
    }

    /**
     * Places each enabled entry of group marker relative to the player and marks the group shown;
     * facing left shifts x a further 6 pixels left. Example: player at x = 100 facing left, kind 0
     * gives 100 - 7 + 3 - 6 = 90 and y = player y - height - 21. Kinds 1 and 4 sit at x - 26 and
     * kinds 3 and 6 at x + 18 before that shift, with y - 50 for 1 and 3 and y - 40 for 4 and 6.
     * Disabled entries and other kinds keep their old coordinates.
     */
    private void layoutMarkers(int marker) {
        this.currentMarker  = marker;
        for (int i = 0, mi = this.currentMarker, offset = this.world.player.isFacingLeft() ? 6 : 0; i < this.kinds[mi].length; i++) {
            if (this.entryEnabled[mi][i]) {
                switch (this.kinds[mi][i]) {
                    case 0: case 2: case 5: case 7: case 8: case 9:
                        this.markerX[mi][i] = this.world.player.x - 7 + 3 - offset;
                        this.markerY[mi][i] = this.world.player.y - this.world.player.height - 15 - 6;
                        break;
                    case 1:
                        this.markerX[mi][i] = (this.world.player.x - 22 - 7 + 3) - offset;
                        this.markerY[mi][i] = this.world.player.y - 50;
                        break;
                    case 3:
                        this.markerX[mi][i] = this.world.player.x + 22 - 7 + 3 - offset;
                        this.markerY[mi][i] = this.world.player.y - 50;
                        break;
                    case 4:
                        this.markerX[mi][i] = (this.world.player.x - 22 - 7 + 3) - offset;
                        this.markerY[mi][i] = this.world.player.y - 40;
                        break;
                    case 6:
                        this.markerX[mi][i] = this.world.player.x + 22 - 7 + 3 - offset;
                        this.markerY[mi][i] = this.world.player.y - 40;
                        break;
                }
            }
        }
        this.markerShown[this.currentMarker] = true;
    }

    /**
     * Reports whether the current step is a key prompt (opcode 38), and returns false while
     * inactive. On the first call for a prompt with argument 19 to 27 it asks the prompt to show
     * the hint for that argument, using actionDone so the hint is shown once per step; other
     * prompt arguments return true without a hint.
     */
    public final boolean isTriggerReady() {
        if (this.active && !this.actionDone && this.opcodes[this.pageIndex][this.stepIndex] == 38) {
            switch (this.arguments[this.pageIndex][this.stepIndex]) {
                case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27:
                    _Project.instance.game.scene.prompt.showHint(this.arguments[this.pageIndex][this.stepIndex]);
                    this.actionDone = true;
                    break;
            }
        }
        if (this.active && this.opcodes[this.pageIndex][this.stepIndex] == 38) {
            return true;
        }
        return false;
    }

    /**
     * Moves to the next step and clears the per-step state first, so a timed or once-only step
     * starts fresh. Nothing checks the row length, so each page has to reach a step that does not
     * advance, such as opcode 28, before its row runs out.
     */
    public final void advanceStep() {
        this.waitTicks = 0;
        this.actionDone = false;
        this.dialogueStarted = false;
        this.stepIndex++;
        this.currentActor = findActor(this.pageIndex, this.stepIndex);
    }

    /**
     * Each call evaluates the current step once, so a waiting step is checked again on every call.
     */
    public final void tick() {
        runStep();
        updateTriggers();
    }

    // Executes the current step of the active page.
    private void runStep() {
        // Nothing runs before startPage, after the page ends through opcode 1 or 28, or while
        // setActive(false) pauses it.
        if (this.pageIndex < 0 || !this.active || !this.pageEntered[this.pageIndex]) {
            return;
        }
        // Each case either acts and calls advanceStep, so the next step runs on the next tick, or
        // returns without advancing so the same step is evaluated again next tick.
        switch (this.opcodes[this.pageIndex][this.stepIndex]) {
            case 0:
                // Camera step: x and y default to the stored target. With argument 0, x = -1 means
                // player x + 10 - screen width (a player at 400 on a 240-wide screen gives 170)
                // and y = -1 keeps the current camera y. Arguments 1 and 2 follow currentActor
                // instead.
                int targetX = this.xs[this.pageIndex][this.stepIndex];
                int targetY = this.ys[this.pageIndex][this.stepIndex];
                switch (this.arguments[this.pageIndex][this.stepIndex]) {
                    case 0:
                        if (this.xs[this.pageIndex][this.stepIndex] == -1) {
                            targetX = (this.world.player.x + 10) - Screen.width;
                        }
                        if (this.ys[this.pageIndex][this.stepIndex] == -1) {
                            targetY = PlayerStats.cameraY;
                        }
                        PlayerStats.scrollCameraTo(targetX, targetY);
                        break;
                    case 1:
                    case 2:
                        PlayerStats.followActor(this.currentActor);
                        break;
                }
                // The step ends only when the camera position equals its target exactly; argument
                // 2 also switches the camera to mode 1 first.
                if (PlayerStats.cameraX == PlayerStats.cameraTargetX && PlayerStats.cameraY == PlayerStats.cameraTargetY) {
                    if (this.arguments[this.pageIndex][this.stepIndex] == 2) {
                        PlayerStats.setCameraMode((byte) 1);
                    }
                    advanceStep();
                    return;
                }
                return;
            case 1:
                // Ends the page like opcode 28 but publishes the argument as scriptResult and
                // removes the bars at once instead of animating them closed.
                PlayerStats.scriptResult = this.arguments[this.pageIndex][this.stepIndex];
                this.pageEntered[this.pageIndex] = false;
                this.pageIndex = 0;
                this.stepIndex = 0;
                this.active = false;
                this.bannerOpening = false;
                this.bannerClosing = false;
                this.bannerSize = 0;
                return;
            case 2:
                // The argument picks the behaviour and doubles as the action id passed to
                // setAction.
                switch (this.arguments[this.pageIndex][this.stepIndex]) {
                    case 0:
                        // Applies action 0 again on every tick of the step. Duration 0 advances at
                        // once; a positive duration advances after the '>' wait.
                        this.currentActor.setAction(this.arguments[this.pageIndex][this.stepIndex]);
                        if (this.durations[this.pageIndex][this.stepIndex] == 0) {
                            advanceStep();
                            return;
                        } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                            advanceStep();
                            return;
                        } else {
                            this.waitTicks++;
                            return;
                        }
                    case 1:
                        // Starts the walk only when the actor is not already in it, can act and is
                        // not busy, turning it to face the target x first.
                        if (this.currentActor.action != this.arguments[this.pageIndex][this.stepIndex] && this.currentActor.canAct() && !this.currentActor.busy) {
                            if (this.currentActor.x > this.xs[this.pageIndex][this.stepIndex]) {
                                this.currentActor.setFacingLeft(true);
                            } else {
                                this.currentActor.setFacingLeft(false);
                            }
                            this.currentActor.setAction(this.arguments[this.pageIndex][this.stepIndex]);
                        }
                        // Duration -1 starts the walk and moves on without waiting for arrival.
                        if (this.durations[this.pageIndex][this.stepIndex] == -1) {
                            advanceStep();
                            return;
                        }
                        // Duration 0 waits for arrival. The script never moves x step by step
                        // itself; it only snaps x onto the target when one more speed step would
                        // reach or pass it. Example: target 150, speed 4, x 147 gives 147 + 4 >=
                        // 150, so x becomes 150, then the 8-pixel window check sets action 0 and
                        // advances.
                        if (this.durations[this.pageIndex][this.stepIndex] == 0) {
                            if (this.currentActor.x < this.xs[this.pageIndex][this.stepIndex]) {
                                if (this.currentActor.x + this.currentActor.speed >= this.xs[this.pageIndex][this.stepIndex]) {
                                    this.currentActor.x = this.xs[this.pageIndex][this.stepIndex];
                                }
                            } else if (this.currentActor.x > this.xs[this.pageIndex][this.stepIndex]) {
                                if (this.currentActor.x - this.currentActor.speed <= this.xs[this.pageIndex][this.stepIndex]) {
                                    this.currentActor.x = this.xs[this.pageIndex][this.stepIndex];
                                }
                            } else if (this.currentActor.x == this.xs[this.pageIndex][this.stepIndex]) {
                                this.currentActor.setAction((byte) 0);
                                advanceStep();
                                return;
                            }
                            // Any x strictly within 8 pixels of the target also counts as arrived.
                            if (this.currentActor.x > this.xs[this.pageIndex][this.stepIndex] - 8 && this.currentActor.x < this.xs[this.pageIndex][this.stepIndex] + 8) {
                                this.currentActor.setAction((byte) 0);
                                advanceStep();
                                return;
                            }
                            return;
                        } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                            this.currentActor.setAction((byte) 0);
                            advanceStep();
                            return;
                        } else {
                            this.waitTicks++;
                            return;
                        }
                    case 3:
                        // Starts performAction once with the x value cast to byte as its argument.
                        // The step ends when the actor's action is back to 0, or, for a positive
                        // duration, when the wait expires, idling the actor if it can act.
                        if (!this.actionDone) {
                            this.currentActor.performAction((byte) this.xs[this.pageIndex][this.stepIndex]);
                            this.actionDone = true;
                        }
                        if (this.currentActor.action == 0 && this.actionDone) {
                            advanceStep();
                        }
                        if (this.durations[this.pageIndex][this.stepIndex] > 0) {
                            if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                                if (this.currentActor.canAct()) {
                                    this.currentActor.setAction((byte) 0);
                                }
                                advanceStep();
                                return;
                            }
                            this.waitTicks++;
                            return;
                        }
                        return;
                    case 21:
                        // Sets action 21 once if the actor can take it. With duration -1 the step
                        // waits for action 0 while the actor's mode is 0; every other mode keeps
                        // the step waiting. Other durations use the '>' timed wait.
                        if (!this.actionDone && this.currentActor.action != this.arguments[this.pageIndex][this.stepIndex] && this.currentActor.canAct() && !this.currentActor.busy) {
                            this.currentActor.setAction(this.arguments[this.pageIndex][this.stepIndex]);
                            this.actionDone = true;
                        }
                        if (this.durations[this.pageIndex][this.stepIndex] == -1) {
                            if (this.currentActor.action == 0) {
                                switch (this.currentActor.mode) {
                                    case 0: advanceStep(); return;
                                    case 1: case 2: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13:
                                    default: return;
                                    case 3: case 14: return;
                                }
                            }
                            return;
                        } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                            advanceStep();
                            return;
                        } else {
                            this.waitTicks++;
                            return;
                        }
                    case 22:
                        // Like argument 3 but with the fixed action 22 and no canAct check before
                        // idling on timeout.
                        if (!this.actionDone) {
                            this.currentActor.setAction((byte) 22);
                            this.actionDone = true;
                        }
                        if (this.currentActor.action == 0 && this.actionDone) {
                            advanceStep();
                        }
                        if (this.durations[this.pageIndex][this.stepIndex] > 0) {
                            if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                                this.currentActor.setAction((byte) 0);
                                advanceStep();
                                return;
                            }
                            this.waitTicks++;
                            return;
                        }
                        return;
                    case 23:
                        // Argument 23 depends on the actor's mode: mode 0 hands control to
                        // firstAlly, mode 14 plays action 23 with an optional head start, and
                        // other modes play it as an ordinary timed or wait-for-idle action.
                        switch (this.currentActor.mode) {
                            case 0:
                                if (!this.actionDone) {
                                    // Once per step: firstAlly takes the current actor's depth,
                                    // position and facing and goes idle in group 0; of the current
                                    // actor and the three allies, it is then the only one left
                                    // controlled.
                                    _Project.instance.game.scene.stats.firstAlly.setGroup((byte) 0);
                                    _Project.instance.game.scene.stats.firstAlly.depth = this.currentActor.depth;
                                    _Project.instance.game.scene.stats.firstAlly.x = this.currentActor.x;
                                    _Project.instance.game.scene.stats.firstAlly.y = this.currentActor.y;
                                    _Project.instance.game.scene.stats.firstAlly.setFacingLeft(this.currentActor.isFacingLeft());
                                    _Project.instance.game.scene.stats.firstAlly.refreshPosition();
                                    _Project.instance.game.scene.stats.firstAlly.setAction((byte) 0);
                                    this.currentActor.busy = false;
                                    this.currentActor.setControlled(false);
                                    _Project.instance.game.scene.stats.secondAlly.setControlled(false);
                                    _Project.instance.game.scene.stats.thirdAlly.setControlled(false);
                                    _Project.instance.game.scene.stats.firstAlly.setControlled(true);
                                    this.actionDone = true;
                                }
                                // Duration -1 waits until the current actor is idle and still in
                                // mode 0; otherwise a '>' timed wait.
                                if (this.durations[this.pageIndex][this.stepIndex] == -1) {
                                    if (this.currentActor.action == 0) {
                                        switch (this.currentActor.mode) {
                                            case 0: advanceStep(); return;
                                            default: return;
                                        }
                                    }
                                    return;
                                } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                                    advanceStep();
                                    return;
                                } else {
                                    this.waitTicks++;
                                    return;
                                }
                            case 14:
                                if (!this.actionDone && this.currentActor.action != this.arguments[this.pageIndex][this.stepIndex] && this.currentActor.canAct() && !this.currentActor.busy) {
                                    this.currentActor.setAction(this.arguments[this.pageIndex][this.stepIndex]);
                                    // x = 1 advances the new animation five frames so it starts
                                    // part-way through.
                                    if (this.xs[this.pageIndex][this.stepIndex] == 1) {
                                        this.currentActor.advanceFrame();
                                        this.currentActor.advanceFrame();
                                        this.currentActor.advanceFrame();
                                        this.currentActor.advanceFrame();
                                        this.currentActor.advanceFrame();
                                    }
                                    this.actionDone = true;
                                }
                                if (this.durations[this.pageIndex][this.stepIndex] == -1) {
                                    if (this.currentActor.action == 0) {
                                        switch (this.currentActor.mode) {
                                            case 0: advanceStep(); return;
                                            default: return;
                                        }
                                    }
                                    return;
                                } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                                    advanceStep();
                                    return;
                                } else {
                                    this.waitTicks++;
                                    return;
                                }
                            default:
                                if (!this.actionDone && this.currentActor.action != this.arguments[this.pageIndex][this.stepIndex] && this.currentActor.canAct() && !this.currentActor.busy) {
                                    this.currentActor.setAction(this.arguments[this.pageIndex][this.stepIndex]);
                                    this.actionDone = true;
                                }
                                if (this.durations[this.pageIndex][this.stepIndex] == -1) {
                                    if (this.currentActor.action == 0) {
                                        advanceStep();
                                        return;
                                    }
                                    return;
                                } else if (this.waitTicks >= this.durations[this.pageIndex][this.stepIndex]) {
                                    advanceStep();
                                    return;
                                } else {
                                    this.waitTicks++;
                                    return;
                                }
                        }
                    case 24:
                        // Argument 24 in mode 0 hands control to secondAlly, placed like firstAlly
                        // above, but only when PlayerStats.isSwitchBlocked() and
                        // world.isPlayerBusy() are both false. secondAlly's isAltPose() picks
                        // action 25 instead of 0.
                        switch (this.currentActor.mode) {
                            case 0:
                                if (!this.actionDone) {
                                    if (!PlayerStats.isSwitchBlocked() && !this.world.isPlayerBusy() && !this.world.secondAlly.isAltPose()) {
                                        _Project.instance.game.scene.stats.secondAlly.depth = this.currentActor.depth;
                                        _Project.instance.game.scene.stats.secondAlly.x = this.currentActor.x;
                                        _Project.instance.game.scene.stats.secondAlly.y = this.currentActor.y;
                                        _Project.instance.game.scene.stats.secondAlly.setFacingLeft(this.currentActor.isFacingLeft());
                                        _Project.instance.game.scene.stats.secondAlly.refreshPosition();
                                        _Project.instance.game.scene.stats.secondAlly.setAction((byte) 0);
                                        this.currentActor.busy = false;
                                        this.currentActor.setControlled(false);
                                        this.currentActor.setControlled(false);
                                        _Project.instance.game.scene.stats.firstAlly.setControlled(false);
                                        _Project.instance.game.scene.stats.thirdAlly.setControlled(false);
                                        _Project.instance.game.scene.stats.secondAlly.setControlled(true);
                                    } else if (!PlayerStats.isSwitchBlocked() && !this.world.isPlayerBusy() && this.world.secondAlly.isAltPose()) {
                                        _Project.instance.game.scene.stats.secondAlly.depth = this.currentActor.depth;
                                        _Project.instance.game.scene.stats.secondAlly.x = this.currentActor.x;
                                        _Project.instance.game.scene.stats.secondAlly.y = this.currentActor.y;
                                        _Project.instance.game.scene.stats.secondAlly.setFacingLeft(this.currentActor.isFacingLeft());
                                        _Project.instance.game.scene.stats.secondAlly.refreshPosition();
                                        _Project.instance.game.scene.stats.secondAlly.setAction((byte) 25);
                                        this.currentActor.busy = false;
                                        this.currentActor.setControlled(false);
                                        this.currentActor.setControlled(false);
                                        _Project.instance.game.scene.stats.firstAlly.setControlled(false);
                                        _Project.instance.game.scene.stats.thirdAlly.setControlled(false);
                                        _Project.instance.game.scene.stats.secondAlly.setControlled(true);
                                    }
                                    // actionDone is set even when the handover was refused, so it
                                    // is not tried again during this step; the step then goes on
                                    // to the shared wait below.
                                    this.actionDone = true;
                                    break;
                                }
                                break;
                            default:
                                // Other modes: set the argument as the action once, then wait with
                                // '>='. With duration -1 and the action not yet 0, control breaks
                                // out to the shared wait, which also returns until the action is
                                // 0.
                                if (!this.actionDone) {
                                    this.currentActor.setAction(this.arguments[this.pageIndex][this.stepIndex]);
                                    this.actionDone = true;
                                }
                                if (this.durations[this.pageIndex][this.stepIndex] == -1) {
                                    if (this.currentActor.action == 0) {
                                        advanceStep();
                                        return;
                                    }
                                } else if (this.waitTicks >= this.durations[this.pageIndex][this.stepIndex]) {
                                    advanceStep();
                                    return;
                                } else {
                                    this.waitTicks++;
                                    return;
                                }
                                break;
                        }
                        // Shared wait for mode 0; the other modes end or wait in their own block above.
                        if (this.durations[this.pageIndex][this.stepIndex] == -1) {
                            if (this.currentActor.action == 0) {
                                advanceStep();
                                return;
                            }
                            return;
                        } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                            advanceStep();
                            return;
                        } else {
                            this.waitTicks++;
                            return;
                        }
                    case 25:
                        // Argument 25 in mode 0 hands control to thirdAlly at the current actor's
                        // place; thirdAlly gets action 25 when the player can act and 0 otherwise.
                        // Other modes behave like argument 24's.
                        switch (this.currentActor.mode) {
                            case 0:
                                if (!this.actionDone) {
                                    _Project.instance.game.scene.stats.thirdAlly.depth = this.currentActor.depth;
                                    _Project.instance.game.scene.stats.thirdAlly.x = this.currentActor.x;
                                    _Project.instance.game.scene.stats.thirdAlly.y = this.currentActor.y;
                                    _Project.instance.game.scene.stats.thirdAlly.setFacingLeft(this.currentActor.isFacingLeft());
                                    _Project.instance.game.scene.stats.thirdAlly.refreshPosition();
                                    if (_Project.instance.game.scene.stats.player.canAct()) {
                                        _Project.instance.game.scene.stats.thirdAlly.setAction((byte) 25);
                                    } else {
                                        _Project.instance.game.scene.stats.thirdAlly.setAction((byte) 0);
                                    }
                                    this.currentActor.busy = false;
                                    this.currentActor.setControlled(false);
                                    this.currentActor.setControlled(false);
                                    _Project.instance.game.scene.stats.firstAlly.setControlled(false);
                                    _Project.instance.game.scene.stats.secondAlly.setControlled(false);
                                    _Project.instance.game.scene.stats.thirdAlly.setControlled(true);
                                    this.actionDone = true;
                                    break;
                                }
                                break;
                            default:
                                if (!this.actionDone && this.currentActor.action != this.arguments[this.pageIndex][this.stepIndex] && this.currentActor.canAct() && !this.currentActor.busy) {
                                    this.currentActor.setAction(this.arguments[this.pageIndex][this.stepIndex]);
                                    this.actionDone = true;
                                }
                                if (this.durations[this.pageIndex][this.stepIndex] == -1) {
                                    if (this.currentActor.action == 0) {
                                        advanceStep();
                                        return;
                                    }
                                } else if (this.waitTicks >= this.durations[this.pageIndex][this.stepIndex]) {
                                    advanceStep();
                                    return;
                                } else {
                                    this.waitTicks++;
                                    return;
                                }
                                break;
                        }
                        // Shared wait after the mode-0 handover, the same as argument 24's.
                        if (this.durations[this.pageIndex][this.stepIndex] == -1) {
                            if (this.currentActor.action == 0) {
                                advanceStep();
                                return;
                            }
                            return;
                        } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                            advanceStep();
                            return;
                        } else {
                            this.waitTicks++;
                            return;
                        }
                    case 30:
                        // Waits in two phases: first until the actor cannot act, which marks
                        // actionDone, then until its action is back to 0. The advance check comes
                        // first, so the step ends on a later tick than the one that marks it.
                        if (this.currentActor.action == 0 && this.actionDone) {
                            advanceStep();
                        }
                        if (!this.actionDone && !this.currentActor.canAct()) {
                            this.actionDone = true;
                            return;
                        }
                        return;
                    case 31:
                        // Starts action 31 when the actor is not already in it; duration 0
                        // advances at once, otherwise a '>' timed wait.
                        if (this.currentActor.action != this.arguments[this.pageIndex][this.stepIndex] && this.currentActor.canAct() && !this.currentActor.busy) {
                            this.currentActor.setAction((byte) 31);
                        }
                        if (this.durations[this.pageIndex][this.stepIndex] == 0) {
                            advanceStep();
                            return;
                        } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                            advanceStep();
                            return;
                        } else {
                            this.waitTicks++;
                            return;
                        }
                    default:
                        // Unknown arguments keep the step waiting indefinitely.
                        return;
                }
            // These opcodes, and any unknown one, do nothing and do not advance. For opcode 38
            // this is the hold that lets handleKey advance the prompt.
            case 3:
            case 4:
            case 11:
            case 15:
            case 18:
            case 19:
            case 20:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
            case 32:
            case 38:
            case 43:
            case 45:
            case 46:
            case 47:
            case 48:
            default:
                return;
            case 5:
                // Opcode 5 sets the actor's x and refreshes its position, faces it left for
                // duration 0 or right for 1 (other values leave facing alone), then sets the
                // argument as its action.
                this.currentActor.x = this.xs[this.pageIndex][this.stepIndex];
                this.currentActor.refreshPosition();
                switch (this.durations[this.pageIndex][this.stepIndex]) {
                    case 0:
                        this.currentActor.setFacingLeft(true);
                        break;
                    case 1:
                        this.currentActor.setFacingLeft(false);
                        break;
                }
                this.currentActor.setAction(this.arguments[this.pageIndex][this.stepIndex]);
                advanceStep();
                return;
            case 6:
                // Sets the actor's horizontal limits to x..y, keeping its vertical limits. x = -1
                // uses the visible screen span instead, so camera x 100 on a 240-wide screen gives
                // 100..340, and sets triggered[duration], which must be a valid index into
                // triggered.
                int minX = this.xs[this.pageIndex][this.stepIndex];
                int maxX = this.ys[this.pageIndex][this.stepIndex];
                if (this.xs[this.pageIndex][this.stepIndex] == -1) {
                    minX = PlayerStats.cameraX;
                    maxX = Screen.width + PlayerStats.cameraX;
                    this.triggered[this.durations[this.pageIndex][this.stepIndex]] = true;
                }
                this.currentActor.setLimits(minX, maxX, this.currentActor.minY, this.currentActor.maxY);
                advanceStep();
                return;
            case 7:
                this.currentActor.stop();
                advanceStep();
                return;
            case 8:
                switch (this.arguments[this.pageIndex][this.stepIndex]) {
                    case 0:
                        this.currentActor.setFacingLeft(true);
                        break;
                    case 1:
                        this.currentActor.setFacingLeft(false);
                        break;
                }
                advanceStep();
                return;
            case 9:
                // x = -1 is replaced by the player's current x and written back into the table, so
                // any later run of this step reuses that stored x rather than -1.
                if (this.xs[this.pageIndex][this.stepIndex] == -1) {
                    this.xs[this.pageIndex][this.stepIndex] = this.world.player.x;
                }
                this.currentActor.x = this.xs[this.pageIndex][this.stepIndex];
                this.currentActor.y = this.ys[this.pageIndex][this.stepIndex];
                this.currentActor.refreshPosition();
                switch (this.durations[this.pageIndex][this.stepIndex]) {
                    case 0:
                        this.currentActor.setFacingLeft(true);
                        break;
                    case 1:
                        this.currentActor.setFacingLeft(false);
                        break;
                }
                this.currentActor.setAction(this.arguments[this.pageIndex][this.stepIndex]);
                // Unlike opcode 5 it also sets y and puts the actor under control.
                this.currentActor.setControlled(true);
                advanceStep();
                return;
            case 10:
                // A positive duration advances one animation frame per tick until the '>' wait
                // ends; otherwise one frame and advance.
                if (this.durations[this.pageIndex][this.stepIndex] > 0) {
                    if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                        advanceStep();
                        return;
                    }
                    this.currentActor.advanceFrame();
                    this.waitTicks++;
                    return;
                }
                this.currentActor.advanceFrame();
                advanceStep();
                return;
            case 12:
                // x names the marker group to lay out (opcode 12) or hide (opcode 13); it must be
                // below the number of groups.
                layoutMarkers(this.xs[this.pageIndex][this.stepIndex]);
                advanceStep();
                return;
            case 13:
                this.markerShown[this.xs[this.pageIndex][this.stepIndex]] = false;
                advanceStep();
                return;
            case 14:
                switch (this.xs[this.pageIndex][this.stepIndex]) {
                    case -2:
                        int farLeft = (PlayerStats.cameraX - Screen.width) - 0;
                        break;
                    case -1:
                        int cameraLeft = PlayerStats.cameraX - 0;
                        break;
                }
                advanceStep();
                return;
            case 16:
                // Disables the actor in slot duration of the scene's actors array.
                _Project.instance.game.scene.stats.actors[this.durations[this.pageIndex][this.stepIndex]].enabled = false;
                advanceStep();
                return;
            case 17:
                // Jumps to step 0 of page x. Actor type -1 leaves the player's current action
                // alone; any other type idles the player. Like startPage it clears the step guards
                // and reopens the bars.
                int targetPage = this.xs[this.pageIndex][this.stepIndex];
                byte actorType = this.actorTypes[this.pageIndex][this.stepIndex];
                this.pageIndex = targetPage;
                this.stepIndex = 0;
                this.pageEntered[this.pageIndex] = true;
                if (actorType != -1) {
                    this.world.player.setAction((byte) 0);
                }
                this.dialogueStarted = false;
                this.actionDone = false;
                this.bannerOpening = true;
                this.bannerClosing = false;
                this.currentActor = findActor(this.pageIndex, this.stepIndex);
                this.active = true;
                return;
            case 22:
                advanceStep();
                return;
            case 28:
                // Ends the page: flags cleared and position reset to page 0, step 0, while render
                // keeps drawing the shrinking bars until bannerClosing clears.
                this.pageEntered[this.pageIndex] = false;
                this.pageIndex = 0;
                this.stepIndex = 0;
                this.active = false;
                this.bannerOpening = false;
                this.bannerClosing = true;
                return;
            case 31:
                // Copies x into the actor's moveRange.
                this.currentActor.moveRange = this.xs[this.pageIndex][this.stepIndex];
                advanceStep();
                return;
            case 33:
                // Plain wait with no actor involved; a duration of d advances on tick d + 2.
                if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                    advanceStep();
                    return;
                } else {
                    this.waitTicks++;
                    return;
                }
            case 34:
                // Releases the actor from control.
                this.currentActor.setControlled(false);
                advanceStep();
                return;
            case 35:
                // Both speeds are cast to byte, so values outside -128..127 wrap.
                PlayerStats.cameraSpeedX = (byte) this.xs[this.pageIndex][this.stepIndex];
                PlayerStats.cameraSpeedY = (byte) this.ys[this.pageIndex][this.stepIndex];
                advanceStep();
                return;
            case 36:
                PlayerStats.resetCamera();
                advanceStep();
                return;
            case 37:
                // Starts the dialogue named by the argument once, passing 5 and x; runStep never
                // advances this step.
                if (!this.dialogueStarted) {
                    _Project.instance.game.scene.startDialogue("/dialogue/d_process_" + this.arguments[this.pageIndex][this.stepIndex] + ".ugt", (byte) 5, this.xs[this.pageIndex][this.stepIndex]);
                    this.dialogueStarted = true;
                    return;
                }
                return;
            case 39:
                advanceStep();
                return;
            case 40:
                // Shakes on every even waitTicks value, that is on alternate ticks. Duration 0
                // advances after one shake.
                if (this.waitTicks % 2 == 0) {
                    this.world.shake(1);
                }
                if (this.durations[this.pageIndex][this.stepIndex] == 0) {
                    advanceStep();
                    return;
                } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                    advanceStep();
                    return;
                } else {
                    this.waitTicks++;
                    return;
                }
            case 41:
                // Finishes the level and asks the scene for state 51; the step does not advance,
                // so it repeats on each tick while the page is active.
                this.world.finishLevel();
                _Project.instance.game.scene.changeState((byte) 51, (byte) 1, 10);
                return;
            case 42:
                // Switches to area x with entrance 0 and places the player through
                // PlayerStats.placeActor before advancing.
                this.world.setArea(this.xs[this.pageIndex][this.stepIndex]);
                this.world.setEntrance(0);
                PlayerStats.placeActor((byte) 0, this.world.player);
                advanceStep();
                return;
            case 50:
                // actors[1] and actors[2] get action 21 once; then duration 0 or a '>' wait, as in
                // opcode 40.
                if (!this.actionDone) {
                    _Project.instance.game.scene.stats.actors[1].setAction((byte) 21);
                    _Project.instance.game.scene.stats.actors[2].setAction((byte) 21);
                    this.actionDone = true;
                }
                if (this.durations[this.pageIndex][this.stepIndex] == 0) {
                    advanceStep();
                    return;
                } else if (this.waitTicks > this.durations[this.pageIndex][this.stepIndex]) {
                    advanceStep();
                    return;
                } else {
                    this.waitTicks++;
                    return;
                }
            case 51:
                // Every actor slot 3 to 7 and each of the three allies takes the player's four
                // limits; only the slot actors are also locked.
                for (int idx = 3; idx < 8; idx++) {
                    _Project.instance.game.scene.stats.actors[idx].setLimits(_Project.instance.game.scene.stats.player.minX, _Project.instance.game.scene.stats.player.maxX, _Project.instance.game.scene.stats.player.minY, _Project.instance.game.scene.stats.player.maxY);
                    _Project.instance.game.scene.stats.actors[idx].limitsLocked = true;
                }
                _Project.instance.game.scene.stats.firstAlly.setLimits(_Project.instance.game.scene.stats.player.minX, _Project.instance.game.scene.stats.player.maxX, _Project.instance.game.scene.stats.player.minY, _Project.instance.game.scene.stats.player.maxY);
                _Project.instance.game.scene.stats.secondAlly.setLimits(_Project.instance.game.scene.stats.player.minX, _Project.instance.game.scene.stats.player.maxX, _Project.instance.game.scene.stats.player.minY, _Project.instance.game.scene.stats.player.maxY);
                _Project.instance.game.scene.stats.thirdAlly.setLimits(_Project.instance.game.scene.stats.player.minX, _Project.instance.game.scene.stats.player.maxX, _Project.instance.game.scene.stats.player.minY, _Project.instance.game.scene.stats.player.maxY);
                advanceStep();
                return;
            case 52:
                // Opens menu 10 on each tick and never advances.
                _Project.instance.game.scene.openMenu((byte) 10, true, false);
                return;
            case 53:
                // Passes x to the level timer and advances.
                this.world.setTimer(this.xs[this.pageIndex][this.stepIndex]);
                advanceStep();
                return;
        }
    }
    private void updateTriggers(){
        if (this.triggered != null) {
            for (int i = 0; i < this.triggered.length; i++) {
                if (this.triggered[i] && this.world.player.canAct()) {
                    boolean playerBusy = this.world.player.busy;
                }
            }
        }
        return;
    }
    /**
     * Draws the letterbox while a page runs or the bars are moving: a black bar of bannerSize
     * pixels at top and bottom, each edged with a line in another color, then steps the animation
     * 10 pixels per call. With bannerHeight 25, opening draws 0, 10, 20, then clamps to 25;
     * closing draws 25, 15, 5, then clamps to 0.
     */
    public final void render(Graphics gfx) {
        if (this.active || this.bannerOpening || this.bannerClosing) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, Screen.width, this.bannerSize);
            gfx.fillRect(0, Screen.height - this.bannerSize, Screen.width, this.bannerSize);
            gfx.setColor(11382189);
            gfx.drawLine(0, this.bannerSize, Screen.width, this.bannerSize);
            gfx.drawLine(0, Screen.height - this.bannerSize, Screen.width, Screen.height - this.bannerSize);
            if (this.bannerOpening) {
                if (this.bannerSize + 10 <= this.bannerHeight) {
                    this.bannerSize += 10;
                } else {
                    this.bannerSize = this.bannerHeight;
                    this.bannerOpening = false;
                }
            }
            if (this.bannerClosing) {
                if (this.bannerSize - 10 >= 0) {
                    this.bannerSize -= 10;
                } else {
                    this.bannerSize = 0;
                    this.bannerClosing = false;
                }
            }
            // While a prompt step is current, draws its tile 10 pixels left of the player and 30
            // pixels above the top of the player's height. After opcode 28 the position is page 0,
            // step 0, so that step's opcode decides this during the closing animation.
            if (this.opcodes[this.pageIndex][this.stepIndex] == 38) {
                _Project.instance.game.scene.prompt.drawTile(gfx, this.arguments[this.pageIndex][this.stepIndex], _Project.instance.game.scene.stats.player.x - 10, (_Project.instance.game.scene.stats.player.y - _Project.instance.game.scene.stats.player.height) - 30);
            }
        }
        if (this.triggered != null) {
            for (int i = 0; i < this.triggered.length; i++) {
                if (this.triggered[i]) {
                    this.world.player.canAct();
                }
            }
        }
        return;
    }

    /**
     * Draws a 10 by 8 rectangle, offset 2 pixels, at the screen position of every entry of each
     * shown group, whether or not entryEnabled is set; entries with a negative kind are skipped.
     */
    public final void renderMarkers(Graphics gfx) {
        if (this.markerShown != null) {
            boolean anyShown = false;
            int group = 0;
            while (true) {
                // This first pass only checks whether any group is visible. With an empty
                // markerShown, as loadLevel leaves it, nothing is drawn.
                if (group >= this.markerShown.length) {
                    break;
                } else if (this.markerShown[group]) {
                    anyShown = true;
                    break;
                } else {
                    group++;
                }
            }
            if (anyShown) {
                for (int qi = 0; qi < this.markerShown.length; qi++) {
                    if (this.markerShown[qi]) {
                        for (int mi = 0; mi < this.kinds[qi].length; mi++) {
                            if (this.kinds[qi][mi] >= 0) {
                                // Blue for kinds 0 and 11, green for 1 to 4 and 6, red for 5, 7
                                // and 9, each at blinkLevel strength; kinds 8, 10 and others not
                                // listed keep whatever color was set last.
                                switch (this.kinds[qi][mi]) {
                                    case 0: case 11:
                                        gfx.setColor(0, 0, this.blinkLevel);
                                        break;
                                    case 1: case 2: case 3: case 4: case 6:
                                        gfx.setColor(0, this.blinkLevel, 0);
                                        break;
                                    case 5: case 7: case 9:
                                        gfx.setColor(this.blinkLevel, 0, 0);
                                        break;
                                }
                                gfx.fillRect(PlayerStats.toScreenX(this.markerX[qi][mi]) + 2, PlayerStats.toScreenY(this.markerY[qi][mi]) + 2, 10, 8);
                            }
                        }
                        // blinkTicks counts once per shown group per call. With one group shown
                        // the first toggle comes on the fourth call and then every third call,
                        // with 100 going to 255 first and then alternating with 150.
                        if (this.blinkTicks > 2) {
                            if (this.blinkLevel == 255) {
                                this.blinkLevel = 150;
                            } else {
                                this.blinkLevel = 255;
                            }
                            this.blinkTicks = 0;
                        }
                        this.blinkTicks++;
                    }
                }
                return;
            }
            return;
        }
        return;
    }

    public final void handleKey(int key) {
        // Only key-prompt steps react, and each prompt argument accepts its own keys. -4 and -5
        // are accepted alongside 6 and 5.
        if (this.active && this.opcodes[this.pageIndex][this.stepIndex] == 38) {
            // The argument is also the hint id shown by isTriggerReady and drawn by render. A
            // matching key advances the step, and advanceStep clears actionDone so the next
            // prompt's hint can be shown; any other key is ignored and the prompt stays.
            switch (this.arguments[this.pageIndex][this.stepIndex]) {
                case 11: case 19:
                    switch (key) {
                        case -4: case Screen.KEY_NUM6:
                            advanceStep();
                            return;
                        default:
                            return;
                    }
                case 20: case 21:
                    switch (key) {
                        case Screen.KEY_NUM3:
                            advanceStep();
                            return;
                        default:
                            return;
                    }
                case 22: case 23: case 24:
                    switch (key) {
                        case -5: case Screen.KEY_NUM5:
                            advanceStep();
                            return;
                        default:
                            return;
                    }
                case 25:
                    switch (key) {
                        // Character keys compare against the key code: '*', '#' and '0' for
                        // arguments 25, 26 and 27.
                        case '*':
                            advanceStep();
                            return;
                        default:
                            return;
                    }
                case 26:
                    switch (key) {
                        case '#':
                            advanceStep();
                            return;
                        default:
                            return;
                    }
                case 27:
                    switch (key) {
                        case '0':
                            advanceStep();
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }
}
