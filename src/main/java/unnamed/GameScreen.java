/*
 * Runs a single game screen as a state machine keyed by the short `state`. changeState performs
 * the one-time setup for each state, and every frame runFrame advances the current state,
 * handleInput applies key presses and render draws through renderState. Almost all data lives in
 * static fields shared by every method. This includes the entity slot table, the per-frame lists
 * rebuilt from it, the sprite cache indexed by id, the dialogue page buffers and the camera. A
 * level is built over many frames, one numbered step per frame, either through runCommand in state
 * 4 or through updateSequence in state 12. Progress is kept as one binary record whose field order
 * saveProgress and loadProgress must share.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

/**
 * Every field except idleTicks and loopCount is static, so the static helpers and the instance
 * methods all read and write one shared set of game data rather than per-object copies.
 */
public class GameScreen implements GameConstants, ItemTable, Drawable {
    /**
     * The shared drawing surface that every draw helper uses. onStart sets it from
     * GameEngine.currentGraphics, and render adopts the graphics passed to it only while this
     * field is still null.
     */
    public static Graphics2D gfx;
    /**
     * Current screen state. runFrame updates states 1, 3, 4, 5, 6, 7 and 12, renderState draws
     * states 1 to 12, and handleInput reacts in states 1, 2, 3, 5, 6 and 8 to 12. It changes only
     * through changeState.
     */
    public static short state;
    public static int stage = 0;
    public static boolean levelActive;
    public static boolean stageComplete;
    public static boolean musicOn;
    /**
     * Step counter for multi-frame work, set to 0 by every changeState. runCommand and
     * updateSequence advance it by one step per frame, and in state 4 drawEnergyBar receives it
     * together with 105 as the final step to show loading progress.
     */
    private static int gameSubStep;
    /**
     * While true, updateCamera stores the camera position and nudges it by a random amount, and on
     * the next frame updateGameplay puts the stored position back. The result is a jitter that
     * lasts until cameraTimer reaches cameraTimeout.
     */
    public static boolean cameraReset;
    private static int cameraTimer;
    private static int cameraTimeout = 10;
    /**
     * Created in changeState(2). loadProgress and saveProgress both go through it, so the title
     * state has to have run before any save or load.
     */
    private static RecordManager recordStore;
    public static StreamFactory resourceLoader;
    public static Component soundPlayer;
    /**
     * Starts true at class load and is cleared by the constructor. onPause sets it again. While it
     * is true, runFrame only checks for the Start key and render draws nothing.
     */
    public static boolean loading = true;
    /**
     * When chapterPhase is 0, handleInput gates all normal input through the four subPhase steps.
     * advanceTask moves subPhase from -1 to 0 when a dialogue ends, and resetLevel puts both back
     * to -1.
     */
    public static byte chapterPhase = -1;
    public static byte subPhase = -1;
    public static TileMap worldMap;
    /**
     * Fill count of visibleEntities during collectDrawables, reset to 0 every frame. cacheCount
     * plays the same role for the effects array.
     */
    public static int effectCount;
    public static int cacheCount;
    /**
     * Effect sprites gathered each frame by addEffect, which stops adding at 150 to match this
     * length.
     */
    public static Sprite[] effects = new Sprite[150];
    public static Unit player;
    public static Unit boss;
    /**
     * Sprite cache indexed by id 0 to 90, filled lazily by getOrLoadSprite. resetLevel empties
     * every slot except 0 and 4, so those two survive between levels.
     */
    public static Animation[] sprites = new Animation[91];
    /**
     * Phase of the stage-name banner that updateScroll runs. Phase 0 places it off the left edge,
     * phases 1 to 3 slide in, hold and slide out, and phase 4 is idle. drawOverlays draws it only
     * in phases 1 to 3.
     */
    private static byte introPhase = 0;
    private static short introX;
    private static byte introTimer;
    int idleTicks = 0;
    public static TileRenderer[] menuText;
    static TileRenderer[] dialogText;
    /**
     * The two wrapped text lines of the current dialogue page. advanceTask rebuilds them and
     * drawGame draws them under the speaker row.
     */
    static short[][] taskLines = new short[2][];
    /**
     * Speaker or title row of the current dialogue entry, copied whole from the even-numbered row
     * of dialogText.
     */
    static short[] currentLine;
    /**
     * Dialogue entries run from taskIndex up to, but not including, taskCount. Each entry uses two
     * rows of dialogText, taskIndex*2 and taskIndex*2+1. taskCharPos marks where the next page
     * starts inside the text row.
     */
    public static int taskIndex = 0;
    public static int taskCount = 0;
    static int taskCharPos = 0;
    public static byte unitCursor = -1;
    public static long phaseStartTime;
    public static long introStartTime;
    /**
     * X offsets of the ten horizontal black bands that drawOverlays slides apart. resetStars puts
     * them back to 0.
     */
    private static short[] scrollOffsets = new short[10];
    public static boolean taskShowing = false;
    public static boolean taskReady = false;
    public static int flashFrame = 0;
    public static short shopOffset;
    public static short shopIndex;
    public static short shopScroll;
    /**
     * A value of 50 or more means no reward animation is showing. checkRewards sets it to 0 and
     * drawOverlays counts it up each frame. The start value of 60 keeps the first screens clear.
     */
    public static byte rewardTimer = 60;
    public static byte rewardType;
    public static short rewardAmount;
    public static byte screenMode = 0;
    /**
     * Entity id and task slot queued by a dialogue trigger. advanceTask acts on them once the last
     * page has been shown.
     */
    public static int pendingTask = -1;
    public static int pendingSlot = -1;
    /**
     * Camera follow mode taken from a dialogue trigger's subtype. updateCamera reads it only while
     * a script waits or a dialogue shows.
     */
    public static byte cameraMode = 0;
    /**
     * Tick window for the full-screen flash. drawFlash does nothing while either end is -1, and it
     * counts flashTick on every call once both ends are set.
     */
    public static short flashFrom = -1;
    public static short flashTo = -1;
    public static byte flashColor = -1;
    public static short flashTick;
    /**
     * Seven stat values: subtype, coins and rank, then the four statBytes. saveProgress rebuilds
     * it from the player and loadProgress refills it from the record.
     */
    public static short[] playerStats;
    int loopCount = 0;
    public static boolean hasSave;
    public static boolean continueChosen;
    public static Sprite focusEntity;
    public static byte[] fontData;
    static byte[] scriptData;
    /**
     * One entry per sprite id. parseTaskFlags sets an entry to 1 when the level script uses an
     * entity type that maps to that sprite, and the loaders then fetch only the flagged sprites.
     */
    static byte[] taskFlags = new byte[91];
    public static byte pendingEvent = 0;
    static int tickCount = 0;
    static int frameSkip = 0;
    //　背景飞行
    public static int[] bgOffsets = new int[5];
    public static boolean bgScrollFlag;
    public static byte menuCursor = -1;
    public static int pendingTaskId = -1;
    public static byte subMenuCursor = 0;
    public static boolean subMenuLocked = false;
    public static boolean confirmPending;
    public static byte confirmCursor = 0;
    public static byte waitState;
    public static byte unitIndex;
    private static byte animFrame = 0;
    public static Exception lastError;
    /**
     * Fixed entity slots for the whole level. addEntity fills the first free slot, and the other
     * lists below are per-frame views into these same objects.
     */
    public static Sprite[] entities = new Sprite[500];
    public static Sprite[] visibleEntities = new Sprite[500];
    /**
     * Rebuilt by updateEntities every frame from entities of types 26 to 40, 61 and 62, up to 100
     * of them. nearCount says how many are valid.
     */
    public static Sprite[] nearEntities = new Sprite[100];
    public static byte nearCount;
    /**
     * Rebuilt every frame from the remaining on-screen entities and some off-screen ones, up to
     * 50. activeCount says how many are valid.
     */
    public static Sprite[] activeEntities = new Sprite[50];
    public static int activeCount = 0;
    public static Sprite[] effectList = new Sprite[200];
    public static Sprite[] hudList = new Sprite[200];
    public static int hudCount;
    public static int cameraX;
    public static int cameraY;
    public static int cameraVelX;
    public static int cameraVelY;
    public static int savedCameraX;
    public static int savedCameraY;
    public static short[] inventory = new short[4];
    public static int bitOne = 0x0001;
    public static int bitTwo = 0x0002;
    public static int bitFour = 0x0004;
    public static boolean paused = false;
    public static Sprite dialogEntity;
    public static Sprite lastPlayerEntity;

    private static byte cutsceneTimer;
    public static byte startX = 0;// 初始默认为0
    private static boolean loadingLevel = false;
    private static byte menuSel;
    private static byte menuSub;
    private static boolean introDone = false;
    private static byte introPhaseIndex = 0;
    public static byte optionCursor = 0;

    /** 
     * 创建新游戏场景。
     */
    public GameScreen() {
        // resourceLoader is created before loadFont and readIndex because both open their files
        // through it. readIndexResource reads through the class loader instead.
        soundPlayer = Component.create();
        resourceLoader = StreamFactory.createFactory();
        worldMap = new TileMap();
        loading = false;
        // loadFont turns any failure into an Error, so a missing font aborts construction.
        loadFont();
        menuText = readIndex("/text/MenuText.in");
        dialogText = readIndexResource("/text/Talk.in");
        TaskTable.tasks = readIndexResource("/text/task.in");
    }

    /**
     * 加载游戏
     */
    public static void loadProgress() {
        try {
            // When no record exists, read returns null and the ByteArrayInputStream constructor
            // throws NullPointerException. The catch below prints it and leaves every field as it
            // was.
            byte[] data = recordStore.read();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // Always a fresh array, so a failed read further down leaves the entries it did not
            // reach at 0.
            playerStats = new short[7];

            // Fields are read in exactly the order saveProgress writes them: task id, three item
            // flags, stage, three stat ints, four counter ints, the task block, the reward flags,
            // then score as a short and tasksDone as a byte. Any change on one side must be mirrored
            // on the other or every later field shifts.
            pendingTaskId = dis.readInt();
            Unit.hasSword = dis.readBoolean();
            Unit.hasShield = dis.readBoolean();
            Unit.hasBoots = dis.readBoolean();
            stage = dis.readInt();
            // Loading a save at stage 5 or later always comes back with both sword and shield set,
            // whatever flags were stored.
            if ((!Unit.hasSword || !Unit.hasShield) && stage >= 5) {
                Unit.hasSword = true;
                Unit.hasShield = true;
            }
            // A save at stage 6 or later always comes back with the boots set.
            if (!Unit.hasBoots && stage >= 6) {
                Unit.hasBoots = true;
            }

            // Written as ints by saveProgress and narrowed to short here. Values beyond the short
            // range lose their high bits.
            playerStats[0] = (short) dis.readInt();
            playerStats[1] = (short) dis.readInt();
            playerStats[2] = (short) dis.readInt();

            // The four counters pass through byte on the way in, so a stored value of 200 comes
            // back as -56. Values from -128 to 127 load unchanged.
            for (byte i = 0; i < 4; i++)
                playerStats[i + 3] = (short) (byte) dis.readInt();

            // This local shadows the static taskCount field. A stored count of 0 means
            // saveProgress found no task table and wrote no task block, so the TaskTable arrays
            // keep whatever they held before.
            int taskCount = dis.readInt();
            if (taskCount != 0) {
                TaskTable.taskState = new byte[taskCount];
                TaskTable.taskProgress = new byte[taskCount];
                TaskTable.taskCounts = new byte[taskCount];
                // completedCount sits before the three arrays because saveProgress writes it
                // there. After it come taskState, then taskProgress, then taskCounts, one byte per
                // task each.
                TaskTable.completedCount = (byte) dis.readInt();

                for (byte i = 0; i < TaskTable.taskState.length; i++) {
                    TaskTable.taskState[i] = dis.readByte();
                }
                for (byte i = 0; i < taskCount; i++) {
                    TaskTable.taskProgress[i] = dis.readByte();
                }
                for (byte i = 0; i < taskCount; i++) {
                    TaskTable.taskCounts[i] = dis.readByte();
                }
            }

            // The number of reward flags read is the current length of Unit.unlockedRewards, not a
            // value from the record. Changing that length breaks reading every record saved before
            // the change.
            for (byte i = 0; i < Unit.unlockedRewards.length; i++) {
                Unit.unlockedRewards[i] = dis.readBoolean();
            }

            Unit.score = dis.readShort();
            Unit.tasksDone = dis.readByte();

            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 
     * 保存游戏进度数据。
     */
    public static void saveProgress(int taskId) {
        try {
            // Without a player there are no coins or subtype to store, so nothing is written and
            // the previous record stays.
            if (player == null)
                return;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            ///////Task///////////////
            dos.writeInt(taskId);
            dos.writeBoolean(Unit.hasSword);
            dos.writeBoolean(Unit.hasShield);
            dos.writeBoolean(Unit.hasBoots);
            // The stage written is the current one. nextStage raises it before calling here, so a
            // save made between levels resumes at the level that comes next.
            dos.writeInt(stage);
            //七个属性
            dos.writeInt(player.subtype);
            dos.writeInt(player.coins);
            dos.writeInt(Unit.rank);
            for (byte i = 0; i < 4; i++) {
                dos.writeInt(Unit.statBytes[i]);
            }
            //state
            playerStats = new short[7];
            playerStats[0] = (short) (byte) player.subtype;
            playerStats[1] = (short) player.coins;
            playerStats[2] = (short) Unit.rank;

            for (byte i = 0; i < 4; i++) {
                playerStats[i + 3] = (short) Unit.statBytes[i];
            }
            //Task
            if (TaskTable.taskState == null) {
                // A count of 0 marks an absent task table. loadProgress then skips the
                // completedCount and array fields entirely.
                dos.writeInt(0);
            } else {
                dos.writeInt(TaskTable.taskState.length);
                dos.writeInt(TaskTable.completedCount);
                // All three arrays are written using the length of taskState, so taskProgress and
                // taskCounts are expected to be at least that long.
                for (byte i = 0; i < TaskTable.taskState.length; i++) {
                    dos.writeByte(TaskTable.taskState[i]);
                }
                for (byte i = 0; i < TaskTable.taskState.length; i++) {
                    dos.writeByte(TaskTable.taskProgress[i]);
                }
                for (byte i = 0; i < TaskTable.taskState.length; i++) {
                    dos.writeByte(TaskTable.taskCounts[i]);
                }
            }
            //Rewards
            for (byte i = 0; i < Unit.unlockedRewards.length; i++) {
                dos.writeBoolean(Unit.unlockedRewards[i]);
            }
            dos.writeShort(Unit.score);
            dos.writeByte(Unit.tasksDone);

            // The record is stored only once the whole buffer is built. An exception before this
            // point leaves the stored record untouched.
            byte[] newData = baos.toByteArray();
            recordStore.write(newData);

            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过资源加载器读取文本索引，返回 TileRenderer 数组。
     */
    public TileRenderer[] readIndex(String resource) {
        // File format: a 2-byte big-endian row count, then little-endian 16-bit glyph ids. The
        // value -1 ends each row.
        try {
            //文件
            DataInputStream dis = resourceLoader.openResource(resource);
            //读取资源
            byte[] buffer = new byte[12000];

            //High 读到的字节
            byte[] b = new byte[2];
            b[0] = (byte) dis.read();
            b[1] = (byte) dis.read();

            //行数
            int tempCount = (b[0] & 0xff) << 8 | b[1] & 0xff;
            //最终数据
            TileRenderer[] lines = new TileRenderer[tempCount];
            //资源读到的字节数
            int dataLength = 0;
            int bytesRead;
            // read is asked only for the space left in the buffer. Once the buffer is full it is
            // asked for 0 bytes and returns 0, which ends the loop just as end of stream (-1)
            // does.
            while ((bytesRead = dis.read(buffer, dataLength, buffer.length - dataLength)) > 0) {
                dataLength += bytesRead;
            }
            //临时
            short[] data = new short[dataLength / 2];

            dis.close();

            int index = 0;
            short key = 0;
            //行数
            int count = 0;
            //每行的字符
            short[] row = new short[256];
            //遍历
            for (int i = 0; i < data.length; i++) {
                // Reads the buffer directly, two bytes per glyph id, in little-endian order.
                key = readShort(buffer, i * 2);//读取一个short
                switch (key) {
                    case -1:
                        // Each -1 closes the row collected so far, which may be empty, and copies
                        // it into a TileRenderer of exactly that length. Once all rows are filled,
                        // the next -1 returns at once. Glyphs after the last terminator are
                        // discarded.
                        if (index != tempCount) {
                            //初始化
                            lines[index] = new TileRenderer(count);
                            //把当前行的字符复制到该行的数组中
                            System.arraycopy(row, 0, lines[index].tileIds, 0, count);
                            index++;
                            count = 0;
                        } else {
                            return lines;
                        }
                        break;
                    default:
                        row[count] = key;
                        count++;
                }
            }
            return lines;
        } catch (IOException e) {
            System.out.println("readIndex err");
            e.printStackTrace();
        }
        // Callers receive null only when opening or reading threw IOException.
        return null;
    }

    /**
     * 从类资源读取文本索引（行数乘以12），返回 TileRenderer 数组。
     */
    public TileRenderer[] readIndexResource(String resource) {
        // Same format as readIndex, except the file is opened as a class resource and the table
        // gets twelve slots for each counted row.
        try {
            //文件
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resource));
            //读取资源
            byte[] buffer = new byte[12000];

            //High 读到的字节
            byte[] b = new byte[2];
            b[0] = (byte) dis.read();
            b[1] = (byte) dis.read();

            //行数
            int tempCount = (b[0] & 0xff) << 8 | b[1] & 0xff;
            //最终数据
            TileRenderer[] lines = new TileRenderer[tempCount * 12];
            //资源读到的字节数
            int dataLength = 0;
            int bytesRead;
            while ((bytesRead = dis.read(buffer, dataLength, buffer.length - dataLength)) > 0) {
                dataLength += bytesRead;
            }
            //临时
            short[] data = new short[dataLength / 2];

            dis.close();

            int index = 0;
            short key = 0;
            //行数
            int count = 0;
            //每行的字符
            short[] row = new short[256];
            //遍历
            for (int i = 0; i < data.length; i++) {
                key = readShort(buffer, i * 2);//读取一个short
                switch (key) {
                    case -1:
                        // Reading stops early once tempCount*12 rows are stored. A file with fewer
                        // terminators leaves the remaining slots null.
                        if (index != tempCount * 12) {
                            //初始化
                            lines[index] = new TileRenderer(count);
                            //把当前行的字符复制到该行的数组中
                            System.arraycopy(row, 0, lines[index].tileIds, 0, count);
                            index++;
                            count = 0;
                        } else {
                            return lines;
                        }
                        break;
                    default:
                        row[count] = key;
                        count++;
                }
            }
            return lines;
        } catch (IOException e) {
            System.out.println("readIndex err");
            e.printStackTrace();
        }
        return null;
    }

    public void changeState(short newState) {
        // The sub-step and state are set before the per-state setup, so setup code that calls back
        // into this class already sees the new state.
        gameSubStep = 0;
        state = newState;
        // Music is stopped on every state change while it is on. States that want sound, such as 5
        // and 7, load and start a track again below.
        if (musicOn) {
            soundPlayer.stop();
        }
        //Initialize
        switch (newState) {
            // Sequence state. Stage goes back to 0 so updateSequence builds stages 0, 1 and 2 in
            // turn before handing over to the title.
            case 12:
                // Sprite 0 is loaded here because the sequence screen draws it with sprites[0] in
                // drawSequence.
                getOrLoadSprite(0);
                stage = 0;
                animFrame = 0;
                gameSubStep = 0;
                break;
            case 1:
                try {
                    // loadSprite parses entries from the archive ResourceReader has open, so the
                    // loads here are bracketed by open and close of "/1".
                    ResourceReader.open("/1");
                    getOrLoadSprite(88);
                    getOrLoadSprite(77);
                    ResourceReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cutsceneTimer = 0;
                break;
            case 3:
                // resetLevel clears the previous level first. Sprites 48 and 21 belong to the
                // title screen and are dropped here.
                resetLevel();
                EffectList.gauge = (short) GameEngine.screenHeight;
                sprites[48] = null;
                sprites[21] = null;

                //开始游戏
                try {
                    ResourceReader.open("/1");
                    getOrLoadSprite(83);
                    getOrLoadSprite(82);
                    ResourceReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both timestamps restart, so the intro screen's own timing and the band overlay
                // count from this moment.
                phaseStartTime = System.currentTimeMillis();
                EffectList.introState = 0;
                introStartTime = System.currentTimeMillis();
                EffectList.gaugeCount = 0;
                EffectList.stage = 0;
                break;
            case 2:
                // The small plain system font is set on the shared graphics before any title text
                // is drawn.
                Font2 font2 = Font2.createFont(Font.FACE_SYSTEM, 5, Font.SIZE_SMALL);
                font2.initFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                gfx.setFont(font2);
                introDone = false;
                introPhaseIndex = 0;
                // The record store is opened here on every return to the title. hasSave then
                // decides whether the continue entry loads or shows a notice.
                recordStore = RecordManager.create();
                if (recordStore.read() != null) {
                    hasSave = true;
                } else {
                    hasSave = false;
                }
                // resetLevel runs once the save check is done. Sprite 76, the splash animation, is
                // released while the archive is still open.
                MainCanvas.frameLimited = true;
                resetLevel();

                try {
                    menuSel = 0;
                    phaseStartTime = 0;
                    ResourceReader.open("/1");
                    getOrLoadSprite(88);
                    getOrLoadSprite(4);
                    getOrLoadSprite(48);
                    getOrLoadSprite(21);

                    sprites[76] = null;
                    ResourceReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                // The splash track loads without looping. Sprite 76 is also what updateBossIntro
                // counts frames of before moving to state 12.
                soundPlayer.load("/sound.mid", false);
                if (musicOn) {
                    soundPlayer.play();
                }
                getOrLoadSprite(76);
                break;
            case 5:
                // A continued game is loaded again on entering gameplay. The load on the title
                // screen only picked the stage, and this load restores stats after the level
                // build.
                if (hasSave && continueChosen) {
                    loadProgress();
                }
                // A saved entry point has the typeId of a type-72 entity. The player is moved onto
                // every entity that matches, so the last match wins. The entity is marked spawned
                // and the camera recentred. The id is then consumed.
                if (pendingTaskId != -1) {
                    for (short i = 0; i < entities.length; i++) {
                        if (entities[i] != null) {
                            if (entities[i].type == 72) {
                                if (entities[i].typeId == pendingTaskId) {
                                    player.x = entities[i].x;
                                    player.y = entities[i].y;
                                    entities[i].spawned = true;
                                    centerCamera();
                                }
                            }
                        }
                    }
                    pendingTaskId = -1;
                }
                MainCanvas.frameLimited = true;
                menuCursor = -1;
                // Picks the track by stage. Stages 3, 4 and odd stages 5 to 19 loop one track,
                // even stages 6 to 20 loop the other, and any other stage plays nothing.
                switch (stage) {
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                    case 13:
                    case 15:
                    case 17:
                    case 19:
                        soundPlayer.load("/Level.mid", true);
                        if (musicOn) {
                            soundPlayer.play();
                        }
                        break;
                    case 6:
                    case 8:
                    case 10:
                    case 12:
                    case 14:
                    case 16:
                    case 18:
                    case 20:
                        soundPlayer.load("/bossLevel.mid", true);
                        if (musicOn) {
                            soundPlayer.play();
                        }
                        break;
                }

                // Only the first ten entries of EffectList.tiles are checked. Each one whose
                // subtype equals Unit.floorIndex is marked landed.
                for (int i = 0; i < 10; i++) {
                    if (EffectList.tiles[i] != null) {
                        if (EffectList.tiles[i].getSubtype() == Unit.floorIndex) {
                            EffectList.tiles[i].landed = true;
                        }
                    }
                }

                introStartTime = System.currentTimeMillis();
                // Stage-based rewards are checked each time gameplay starts, so passing stage 8,
                // 12, 16 or 20 pays out on entry.
                checkRewards((byte) 2);
                break;
            case 4:
                resetLevel();
                // Loading runs without the frame limit, so its steps advance as fast as frames can
                // be produced.
                MainCanvas.frameLimited = false;
                gameSubStep = 0;
                collectGarbage();
                break;
            case 6:
                resetLevel();
                break;
        }
    }

    /** 
     * 推进到下一关。
     */
    public void nextStage() {
        // Stage rises before any check, so the comparison below tests the stage about to be
        // played.
        stage += 1;
        switch (state) {
            case 5:
                // Past the last stage file the game is over. Everything is reset, stage goes back
                // to 0, and state 6 is entered with stageComplete set. stageComplete is set after
                // changeState so nothing in that call clears it. The return skips the final
                // resetLevel.
                if (stage >= Drawable.stageFiles.length) {
                    if (musicOn) {
                        soundPlayer.pause();
                    }
                    resetLevel();
                    stage = 0;
                    changeState((short) 6);
                    stageComplete = true;
                    return;
                }
                TaskTable.resetTasks();
                // Tasks are reset before saving, so the record holds whatever TaskTable.resetTasks
                // leaves. Passing -1 means no entry point, and the player starts wherever
                // spawnEntities puts them.
                saveProgress(-1);
                changeState((short) 4);
                break;
            case 12:
                // Back in the sequence state, screenMode 0 makes updateSequence build the now
                // incremented stage again from step 0.
                screenMode = 0;
                break;
            default:
        }
        // In state 5 this runs after changeState(4) has already reset the level, and updateLoading
        // resets again on its first frame.
        resetLevel();
    }

    public static void handleAction(int id, int subId, Unit actor) {
        // id names an entity by typeId, and -1 means none. In that case a non-negative subId
        // starts that task directly.
        if (id != -1) {
            Sprite entity = findEntityAt(id);
            if (entity == null)
                return;

            // The action depends on the entity's animation index. 0 opens a dialogue, 1 runs a
            // touch reaction, 2 a transition, and 3 ends the stage or plays a marker over certain
            // actors.
            switch (entity.getAnimIndex()) {
                case 0:
                    taskShowing = true;
                    // Dialogue bounds come from the entity. For example, exitLevel 3 and exitSlot
                    // 5 show entries 2 to 4. An exitLevel of 0 gives -1, which means no dialogue,
                    // and the trigger stays in place.
                    taskIndex = entity.exitLevel - 1;
                    if (taskIndex == -1) {
                        taskShowing = false;
                        return;
                    }
                    taskCount = entity.exitSlot;
                    // Player flags are cleared and levelActive set before the first page is built.
                    // advanceTask clears levelActive again when the last page closes.
                    player.clearFlags();
                    levelActive = true;
                    advanceTask();
                    if (entity.itemId != 0) {
                        // An item id on the trigger is kept in pendingTask and acted on after the
                        // dialogue, if at that point it names a type-53 entity.
                        pendingTask = entity.itemId;
                    }
                    // The trigger is removed so it fires once. cameraMode is then taken from its
                    // subtype.
                    removeEntity(entity);
                    cameraMode = (byte) entity.subtype;
                    break;
                case 1:
                    entity.onPlayerTouch(entity);
                    break;
                case 2:
                    entity.transition();
                    break;
                case 3:
                    if (actor != null) {
                        // Actors of types 18 to 23 do not end the stage. A type-27 sprite is
                        // spawned 40 pixels above them and the camera focus is set to them
                        // instead.
                        switch (actor.type) {
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                                addEntity(new Sprite(27, actor.x, actor.y - 40, -2));
                                focusEntity = actor;
                                return;
                        }
                    }
                    // Reached for any other actor or when there is no actor. The stage advances
                    // through the engine's state manager.
                    GameEngine.stateManager.nextStage();
                    break;
            }
        } else if (subId != -1) {
            TaskTable.startTask(subId);
        }
    }

    public static void advanceTask() {
        // Each page resets the blink frame and timestamp. drawGame sets taskReady only 500 ms
        // later, and handleInput needs taskReady before Fire turns the page.
        flashFrame = 0;
        phaseStartTime = System.currentTimeMillis();
        taskLines = new short[2][];

        // All entries shown, so the dialogue closes and any queued follow-up runs.
        if (taskIndex >= taskCount) {
            // The dialogue closes before its follow-up runs, so the follow-up may open another.
            taskShowing = false;
            levelActive = false;
            // A pending entity is only acted on when it is type 53 and still there. Each pending id
            // is cleared before its action runs: a door closes the dialogue again through this
            // method.
            if (pendingTask != -1 && findEntityAt(pendingTask) != null && findEntityAt(pendingTask).type == 53) {
                int id = pendingTask;
                pendingTask = -1;
                handleAction(id, pendingSlot, null);
            } else if (pendingSlot != -1) {
                int slot = pendingSlot;
                pendingSlot = -1;
                handleAction(pendingTask, slot, null);
            }
            // A dialogue ending with the gated sequence armed (chapterPhase 0, subPhase -1) starts
            // its first step.
            if (chapterPhase == 0 && subPhase == -1) {
                subPhase++;
            }
        } else {
            // Glyphs are 13 pixels wide with a 10 pixel margin. For example, a width of 240 gives
            // 230 / 13 = 17 glyphs per line.
            int charsPerLine = (GameEngine.screenWidth - 10) / 13;
            int lineIndex = 0;
            for (byte i = 0; i < 2; i++) {
                switch (i) {
                    case 0:
                        //一行
                        short[] speakerId = dialogText[taskIndex * 2].tileIds;
                        int start = 0;
                        int end = 0;
                        // This loop only counts, so end becomes the row length and the whole
                        // speaker row is copied.
                        for (int j = 0; j < speakerId.length; j++) {
                            end++;
                        }

                        currentLine = new short[end];
                        System.arraycopy(speakerId, start, currentLine, 0, end);
                        break;
                    case 1:
                        short[] text = dialogText[taskIndex * 2 + 1].tileIds;
                        start = 0;

                        // Fills up to two lines, starting at taskCharPos. If both fill before the
                        // text ends, taskCharPos keeps its place and the next call shows the
                        // following page of the same entry.
                        for (int j = 0; j < taskLines.length; j++) {
                            end = 0;
                            int startCopy = taskCharPos;
                            for (int k = taskCharPos; k < text.length; k++) {
                                // The test reads text[taskCharPos], which moves with the loop, so
                                // it checks the current character each time. A newline ends the
                                // line and is stepped over, so the next line starts after it.
                                if (text[taskCharPos] != '\n') {
                                    // A full line stops without using up the character, so that
                                    // character starts the next line.
                                    if (end == charsPerLine) {
                                        break;
                                    }
                                    taskCharPos++;
                                    end++;
                                } else {
                                    taskCharPos++;
                                    break;
                                }
                            }
                            // The line holds exactly the characters counted. A newline that ended
                            // the line is not included.
                            taskLines[j] = new short[end];
                            System.arraycopy(text, startCopy, taskLines[j], 0, end);
                            // Text used up, so the next call moves on to the next entry. For
                            // example, 20 glyphs at 17 per line fill line one with 17 and line two
                            // with 3 and then finish. If line one alone ends the text, line two
                            // stays null.
                            if (taskCharPos >= text.length) {
                                taskIndex++;
                                taskCharPos = 0;
                                return;
                            }
                        }
                        break;
                }
            }
        }
    }

    /** 加载字体数据 */
    public void loadFont() {
        try {
            // 打开游戏包中的字体资源
            DataInputStream myFont = resourceLoader.openResource("/text/myFont.mf");
            // 创建缓冲区
            fontData = new byte[myFont.available()];
            myFont.readFully(fontData);
            // 关闭数据流
            myFont.close();
        } catch (Exception e) {
            // The font is required, so any failure to read it becomes an Error instead of a logged
            // exception.
            throw new Error();
        }
    }

    /**
     * Removes all active entities from the level.
     */
    public static void clearEntities() {
        // Release is called on entity slots and near slots. The other lists hold the same objects,
        // so clearArray below only drops references to them and to their animations.
        for (int i = 0; i < entities.length; ++i) {
            if (entities[i] != null) {
                entities[i].release();
                entities[i] = null;
            }
        }

        for (int i = 0; i < nearEntities.length; ++i) {
            if (nearEntities[i] != null) {
                nearEntities[i].release();
                nearEntities[i] = null;
            }
        }

        // The player is also in the entity table and was released above. Only the two shortcut
        // references are cleared here.
        player = null;
        lastPlayerEntity = null;

        clearArray(visibleEntities);
        clearArray(effectList);
        clearArray(hudList);
        clearArray(activeEntities);
        clearArray(ScriptPlayer.actors);
    }

    private static void clearArray(Sprite[] sprites) {
        // Drops each sprite's animation reference as well as the slot, so the animation data can
        // be collected even while something else still holds the sprite.
        for (int i = 0; i < sprites.length; ++i) {
            if (sprites[i] != null) {
                sprites[i].animation = null;
                sprites[i] = null;
            }
        }
    }

    /** 执行一个加载步骤，全部完成时返回 true */
    private boolean runCommand(int value) {
        // Step map: 0 to 2 do nothing, 3 loads the map, 4 to 7 run map commands 0 to 3, 8 reads
        // the level file, 9 opens "/1" and marks needed sprites, and 10 to 100 load sprite id
        // value-10 when flagged. 103 closes the archive, 104 spawns entities, and 105 finishes.
        int index = 0;

        try {
            // Steps 0 to 2 and 101 to 102 are empty but still count, so the step number and the
            // progress bar move evenly.
            if (value == 0 || value == 1 || value == 2) {

            } else if (value == 3) {
                worldMap.load();
            } else if (value < 8) {
                worldMap.handleCommand(value - 4);
            } else if (value == 8) {
                loadLevel(0);
            } else if (value == 9) {
                ResourceReader.open("/1");
                parseTaskFlags();
            } else if (value < 101) {
                // Step 10 loads sprite 0 and step 100 loads sprite 90, which covers all 91 cache
                // slots. The archive opened at step 9 stays open until step 103 for these reads.
                index = value - 10;
                if (taskFlags[index] == 1) {
                    getOrLoadSprite(index);
                }
            } else if (value == 101) {

            } else if (value >= 103) {
                if (value == 103) {
                    ResourceReader.close();
                    System.gc();
                } else if (value == 104) {
                    spawnEntities();
                } else if (value > 104) {
                    System.gc();
                    centerCamera();
                    // The final step returns true without advancing gameSubStep. Every earlier
                    // step, failed or not, advances by one, so a failure never stalls loading.
                    return true;
                }
            }
            gameSubStep++;
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is kept in lastError and the step still advances, so the level finishes
            // loading with whatever part failed left out.
            lastError = e;
            gameSubStep++;
        }
        return false;
    }

    private void loadLevel(int levelIndex) {
        try {
            // Reads the file for the current stage and ignores its parameter. Entry 0 is kept as
            // the entity script for parseTaskFlags and spawnEntities, and entry 6 goes to
            // ScriptPlayer.
            ResourceReader.open(Drawable.stageFiles[stage]);
            Object levelData = null;
            scriptData = ResourceReader.readEntry(0);
            byte[] dialogData = ResourceReader.readEntry(6);
            ResourceReader.close();
            ScriptPlayer.loadScripts(dialogData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void parseTaskFlags() {
        short[] args = new short[20];
        int pos = 0;
        // Script records are a count byte followed by that many little-endian 16-bit values. The
        // first value is the entity type. For example, 0x01 0x36 0x00 is one record of type 54.
        while (pos < scriptData.length) {
            byte argCount = scriptData[pos++];
            int index = 0;
            for (byte j = 0; j < argCount; j++) {
                args[index++] = (short) ((scriptData[pos++] & 0xFF) + (scriptData[pos++] << 8));
            }
            // itemMap turns an entity type into a sprite id, or -1 when none is needed. Types
            // beyond the map are skipped.
            if (args[0] < ItemTable.itemMap.length) {
                if (ItemTable.itemMap[args[0]] != -1) {
                    taskFlags[ItemTable.itemMap[args[0]]] = 1;
                }
            }
        }
    }

    void spawnEntities() {
        short[] args = new short[20];
        int pos = 0;
        int tileCount = 0;
        int idCount = 0;
        short[] ids = new short[20];
        // Walks the same record layout as parseTaskFlags. The first value, the type, decides which
        // class is built from the record's values.
        while (pos < scriptData.length) {
            byte argCount = scriptData[pos++];
            int index = 0;

            for (byte i = 0; i < argCount; i++) {
                args[index++] = (short) ((scriptData[pos++] & 0xFF) + (scriptData[pos++] << 8));
            }

            if (args[0] == 0) {
                // Only the first type-0 record creates the player. It is marked solid and placed
                // in the entity table like any other entity.
                if (player == null) {
                    player = new Unit(args);
                    player.solid = true;
                    addEntity(player);
                }
            } else if (args[0] == 54) {
                Sprite slot = new Sprite(args);
                // No bound is checked on tileCount beyond the length of EffectList.tiles.
                EffectList.tiles[tileCount++] = slot;
            } else if (args[0] < 25) {
                addEntity(new Unit(args));
            } else if (40 < args[0] && args[0] < 50) {
                addEntity(new Monster(args));
            } else {
                if (72 <= args[0] && args[0] < 100) {
                    addEntity(new UnitEntity(args));
                } else {
                    // Type-52 records whose sixth value is 0 contribute their fifth value as a
                    // task id. Only the count of such ids is passed to TaskTable.initTasks.
                    if (args[0] == 52 && args[5] == 0) {
                        ids[idCount] = args[4];
                        idCount++;
                    }
                    Sprite entity = new Sprite(args);
                    // Effects, types 26 to 39, are made non-solid.
                    if (args[0] > 25 && args[0] < 40) {
                        entity.solid = false;
                    }
                    addEntity(entity);
                }
            }
        }

        if (idCount != 0) {
            TaskTable.initTasks(idCount);
        }
    }

    public static void collectGarbage() {
        System.gc();
    }

    public static void wakeNearbyEntities() {
        // Wakes every live entity of types 1 to 24 that lies strictly inside the camera rectangle.
        // It calls takeDamage(true), sets active and stops horizontal motion.
        for (int i = 0; i < entities.length; ++i) {
            if (entities[i] != null) {
                if (entities[i].type < 25 && entities[i].type != 0) {
                    if (entities[i].x > cameraX && entities[i].x < cameraX + GameEngine.screenWidth) {
                        if (entities[i].y > cameraY && entities[i].y < cameraY + GameEngine.screenHeight) {
                            if (!entities[i].dead) {
                                ((Unit) entities[i]).takeDamage(true);
                                ((Unit) entities[i]).active = true;
                                ((Unit) entities[i]).velX = 0;
                                // The loop stops at once if handling a unit has cleared the
                                // player.
                                if (player == null) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void centerCamera() {
        // Starts as a 1x1 box one pixel short of the centre of the player's bounds. It is then
        // grown to screen size one pixel at a time.
        player.computeBounds();
        cameraX = player.bounds[0] + (player.bounds[2] - player.bounds[0]) / 2 - 1;
        cameraY = player.bounds[1] + (player.bounds[3] - player.bounds[1]) / 2 - 1;
        short[] bounds = new short[]{(short) cameraX, (short) cameraY, (short) (cameraX + 1), (short) (cameraY + 1)};
        int mapWidth = TileMap.mapWidth;
        int mapTiles = TileMap.tiles.length;
        int i = 0;

        //Check Left and Right
        while (i < GameEngine.screenWidth - 1) {
            if (i % 2 == 0) {
                bounds[0]--;
                int leftTile = bounds[0] / 16 + bounds[1] / 16 * mapWidth;
                // Indices outside the tile array count as open, so the view may extend past the
                // map edges.
                if (leftTile >= 0 && leftTile < mapTiles && TileMap.tiles[leftTile] == 0) {
                    bounds[0]++;
                    bounds[2]++;
                }
            } else {
                bounds[2]++;
                int rightTile = bounds[2] / 16 + bounds[3] / 16 * mapWidth;
                if (rightTile >= 0 && rightTile < mapTiles && TileMap.tiles[rightTile] == 0) {
                    bounds[2]--;
                    bounds[0]--;
                }
            }
            i++;
        }

        //Check Top and Bottom
        i = 0;
        // Height grows the same way. Both the top and bottom tests use the left edge column,
        // bounds[0].
        while (i < GameEngine.screenHeight - 1) {
            if (i % 2 == 0) {
                bounds[1]--;
                int topTile = bounds[0] / 16 + bounds[1] / 16 * mapWidth;
                if (topTile >= 0 && topTile < mapTiles && TileMap.tiles[topTile] == 0) {
                    bounds[1]++;
                    bounds[3]++;
                }
            } else {
                bounds[3]++;
                int bottomTile = bounds[0] / 16 + bounds[3] / 16 * mapWidth;
                if (bottomTile >= 0 && bottomTile < mapTiles && TileMap.tiles[bottomTile] == 0) {
                    bounds[3]--;
                    bounds[1]--;
                }
            }
            i++;
        }
        // Only the top-left corner is kept. The width and height match the screen because of the
        // loop counts above.
        cameraX = bounds[0];
        cameraY = bounds[1];
    }

    private static void scrollBackground(boolean dir) {
        // Shifts all five layer offsets one pixel in the given direction. drawBackground wraps
        // them back into range when drawing.
        if (dir) {
            for (int i = 0; i < 5; i++) {
                bgOffsets[i]++;
            }
        } else {
            for (int i = 0; i < 5; i++) {
                bgOffsets[i]--;
            }
        }
    }

    private static void drawBackground() {
        // stageKinds gives the background style of the current stage. The offsets are wrapped
        // here, as they are drawn, so each layer repeats across the screen.
        switch (Drawable.stageKinds[stage]) {
            case 0:
                for (byte i = 0; i < 4; i++) {
                    // Four layers with a period of 640. For example, an offset of -321 becomes
                    // 319. Even layers draw frame 0 and odd layers frame 1 of sprite 26.
                    if (bgOffsets[i] < -320) {
                        bgOffsets[i] += 640;
                    } else if (bgOffsets[i] > 320) {
                        bgOffsets[i] -= 640;
                    }

                    if (sprites[26] != null) {
                        if (i % 2 == 0) {
                            sprites[26].drawTransformedFrame(gfx, 0, 0, bgOffsets[i], 0, 0, 0, 0);
                        } else {
                            sprites[26].drawTransformedFrame(gfx, 1, 0, bgOffsets[i], 0, 0, 0, 0);
                        }
                    }
                }
                break;
            case 1:
                gfx.setColor(1061482);
                gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                for (byte i = 0; i < 5; i++) {
                    // Five copies along y 280 with a period of 304, wrapped when they pass -32 or
                    // 272.
                    if (bgOffsets[i] < -32) {
                        bgOffsets[i] += 304;
                    } else if (bgOffsets[i] > 272) {
                        bgOffsets[i] -= 304;
                    }
                    if (sprites[2] != null) {
                        sprites[2].drawTransformedFrame(gfx, 0, 0, bgOffsets[i], 280, 0, 0, 0);
                    }
                }
                break;
            case 2:
                gfx.setColor(16691063);
                gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                for (byte i = 0; i < 3; i++) {
                    // Three layers with a period of 480. Kind 3 repeats this with sprite 56 drawn
                    // at y 45.
                    if (bgOffsets[i] < -240) {
                        bgOffsets[i] += 480;
                    } else if (bgOffsets[i] > 240) {
                        bgOffsets[i] -= 480;
                    }
                    if (sprites[55] != null) {
                        sprites[55].drawTransformedFrame(gfx, 0, 0, bgOffsets[i], 0, 0, 0, 0);
                    }
                }
                break;
            case 3:
                gfx.setColor(17337);
                gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                for (byte i = 0; i < 3; i++) {
                    if (bgOffsets[i] < -240) {
                        bgOffsets[i] += 480;
                    } else if (bgOffsets[i] > 240) {
                        bgOffsets[i] -= 480;
                    }
                    if (sprites[56] != null) {
                        sprites[56].drawTransformedFrame(gfx, 0, 0, bgOffsets[i], 45, 0, 0, 0);
                    }
                }
                break;
        }
    }

    // 状态 12 的绘制
    private static void drawSequence() {
        // Mode 0 is shown while stages are being built, and mode 1 plays the built stage with
        // black bars 30 pixels high at the top and bottom.
        switch (screenMode) {
            case 0:
                clearScreen();
                if (sprites[0] != null) {
                    // Plays animation 1 of sprite 0 by cycling its frames 0 to 11, one frame per
                    // draw.
                    sprites[0].drawTransformedFrame(gfx, 1, animFrame, GameEngine.screenWidth / 2, GameConstants.MENU_Y - 34, 0, 0, 0);
                }
                animFrame += 1;
                if (animFrame >= 12) {
                    animFrame = 0;
                }
                break;
            case 1:
                drawBackground();
                // The map and sprites are drawn before the flash, so a flash frame draws its fill
                // and the scene again over them.
                TileMap.render(false, gfx, cameraX, cameraY);
                collectDrawables(false);
                drawFlash(false);
                gfx.setColor(0);
                gfx.fillRect(0, 0, GameEngine.screenWidth, 30);
                gfx.fillRect(0, GameEngine.screenHeight - 30, GameEngine.screenWidth, GameEngine.screenHeight);
                break;
        }
        gfx.setColor(0x00ff0000);
        // The red label is drawn in both modes, after everything else, so it stays on top.
        menuText[33].drawRow(gfx, BTN_RIGHT_X, 24, 13);
    }

    /**
     * Draws a full-screen colour flash between ticks flashFrom and flashTo when vibration is
     * enabled. The flash is visible 3 ticks out of every 4. Colour 0 draws nothing; any code above
     * 3 throws. Returns true when the flash and the scene over it were drawn.
     */
    private static boolean drawFlash(boolean drawSky) {
        if (!Settings.vibrationEnabled)
            return false;

        if (flashFrom == -1 || flashTo == -1) {
            return false;
        }
        boolean drawn = false;

        // Ticks whose remainder mod 4 is 3 are skipped. For example, with a window of 8 to 15,
        // ticks 8, 9, 10, 12, 13 and 14 flash and ticks 11 and 15 do not.
        if (flashTick >= flashFrom && flashTick <= flashTo) {
            if (flashTick % 4 < 3) {
                drawn = flashColor != 0;
                switch (flashColor) {
                    case 0:
                        break;
                    case 1:
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                        // The scene is drawn over the colour fill, without the background and map.
                        drawGame(drawSky);
                        break;
                    case 2:
                        gfx.setColor(0x00ff0000);
                        gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                        drawGame(drawSky);
                        break;
                    case 3:
                        gfx.setColor(-1);
                        gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                        drawGame(drawSky);
                        break;
                    default:
                        throw new Error("没有颜色");
                }
            }
        }
        // The tick advances on every call while the window is set, whether or not anything was
        // drawn.
        flashTick++;
        return drawn;
    }

    private static void drawGameplay() {
        // Reset each frame before any drawing happens.
        unitCursor = -1;
        // A flash frame has drawn the scene itself, so the background, map and scene are skipped.
        int visible = drawFlash(true) ? 0 : 1;
        if (visible != 0) {
            drawBackground();
            TileMap.render(false, gfx, cameraX, cameraY);
            drawGame(true);
        }
    }

    private static void drawGame(boolean drawUI) {
        // Sprites are updated and drawn first, so the panels below cover them.
        collectDrawables(true);
        // The dialogue panel and the HUD are drawn only while Settings.soundEnabled is on.
        // Overlays are drawn either way.
        if (Settings.soundEnabled) {
            if (taskShowing) {
                //  Task & HelpWindow
                EffectList.drawPanel(gfx, sprites, 0, 258, GameEngine.screenWidth - 3, 55, 3748938);
                sprites[4].drawTransformedFrame(gfx, 62, 0, 10, 260, 0, 0, 0);
                sprites[4].drawTransformedFrame(gfx, 63, 0, 180, 260, 0, 0, 0);
                TileRenderer.drawTiles(gfx, currentLine, 10, HUD_Y, 0xf6ff);
                // Picks an extra picture when the speaker row begins with certain glyph ids, and
                // shows at most one.
                if (currentLine[0] == 351 && currentLine[1] == 352) {
                    if (sprites[47] != null) {
                        sprites[47].drawTransformedFrame(gfx, 0, 0, 0, 127, 0, 0, 0);
                    }
                } else if (currentLine[0] == 372 && currentLine[1] == 373 && currentLine[2] == 44 && currentLine[3] == 374) {
                    if (sprites[80] != null) {
                        sprites[80].drawTransformedFrame(gfx, 0, 0, 150, 145, 0, 0, 0);
                    }
                } else if (currentLine[0] == 363 && currentLine[1] == 364 && currentLine[2] == 365) {
                    if (sprites[86] != null) {
                        sprites[86].drawTransformedFrame(gfx, 0, 0, 0, 135, 0, 0, 0);
                    }
                }
                for (int i = 0; i < taskLines.length; i++) {
                    if (taskLines[i] != null) {
                        TileRenderer.drawTiles(gfx, taskLines[i], 10, HUD_Y + (i + 1) * 16, 0xffffffff);
                    }
                }
                // The page-turn indicator appears 500 ms after the page was built, cycling sprite
                // 90 through frames 0 to 4. taskReady set here is what lets Fire turn the page.
                if (System.currentTimeMillis() - phaseStartTime > 500) {
                    taskReady = true;
                    sprites[90].drawTransformedFrame(gfx, 0, flashFrame % 5, 225, 300, 0, 0, 0);
                    flashFrame++;
                } else {
                    taskReady = false;
                }
            } else if (drawUI) {
                // The player stats and task notice are shown only when there is no dialogue and
                // the caller asked for UI. drawFlash passes the caller's flag on.
                EffectList.drawPlayerStats(gfx, menuText, sprites, player);
                drawTimerAndLabels();
            }
        }
        drawOverlays();
    }

    private static void drawTimerAndLabels() {
        // The notice shows for 4 seconds after TaskTable.lastTaskTime.
        if (TaskTable.lastTaskTime + 4000L > System.currentTimeMillis()) {
            gfx.setColor(0);
            gfx.fillRect(0, 280, GameEngine.screenWidth, 16);
            gfx.setColor(-1);
            short taskType = TaskTable.findTaskIndex(TaskTable.lastTaskIndex);
            // Two layouts. Column 1 of the task row being set shows the count layout, and
            // otherwise column 4 being set shows the progress layout. Each task has five rows in
            // TaskTable.tasks, and entry 4 or entry 1 of those names it here.
            if (TaskTable.taskRows[TaskTable.lastTaskIndex][1] != -1) {
                // X positions add up glyph counts times 13 pixels. For example, with idleTicks 0,
                // a 4-glyph row 82, a 6-glyph task name and a 2-glyph row 188, the bar starts at
                // 52 + 78 + 26 + 40 = 196.
                short startX = (short) (TaskTable.idleTicks + menuText[82].count * 13 + TaskTable.tasks[taskType * 5 + 4].count * 13 + menuText[188].count * 13 + 40);
                menuText[188].drawRow(gfx, TaskTable.idleTicks + menuText[82].count * 13 + TaskTable.tasks[taskType * 5 + 4].count * 13, 280, 13);
                TaskTable.tasks[taskType * 5 + 4].drawRow(gfx, TaskTable.idleTicks + menuText[188].count * 13, 280, 13);
                EffectList.drawStatBar(gfx, sprites, menuText, player, true, TaskTable.taskCounts[TaskTable.lastTaskIndex], TaskTable.taskRows[TaskTable.lastTaskIndex][2], 280, startX);
                menuText[189].drawRow(gfx, TaskTable.idleTicks, 280, 13);
            } else if (TaskTable.taskRows[TaskTable.lastTaskIndex][4] != -1) {
                short startX = (short) (TaskTable.idleTicks + menuText[82].count * 13 + TaskTable.tasks[taskType * 5 + 1].count * 13 + menuText[188].count * 13 + 40);
                menuText[188].drawRow(gfx, TaskTable.idleTicks + menuText[82].count * 13 + TaskTable.tasks[taskType * 5 + 1].count * 13, 280, 13);
                menuText[82].drawRow(gfx, TaskTable.idleTicks, 280, 13);
                TaskTable.tasks[taskType * 5 + 1].drawRow(gfx, TaskTable.idleTicks + menuText[82].count * 13, 280, 13);
                EffectList.drawStatBar(gfx, sprites, menuText, player, true, TaskTable.taskProgress[TaskTable.lastTaskIndex], TaskTable.taskRows[TaskTable.lastTaskIndex][6], 280, startX);
            }
            // The offset grows by 5 pixels every frame, so the whole notice slides right while it
            // shows.
            TaskTable.idleTicks += 5;
        }
    }

    private static void drawOverlays() {
        if (stage == 3) {
            gfx.setColor(0x00ff0000);
            menuText[33].drawRow(gfx, BTN_RIGHT_X, 20, 13);
        }
        // For 3 seconds after introStartTime, ten black bands are drawn and slid apart. Even bands
        // move right and odd bands move left, 15 pixels per frame, so band 0 is at x 150 after ten
        // frames.
        if (introStartTime + 3000L > System.currentTimeMillis()) {
            // 开场横条向两侧滑开
            gfx.setColor(0);
            for (byte i = 0; i < 10; i++) {
                gfx.fillRect(scrollOffsets[i], i * (GameEngine.screenHeight / 10), GameEngine.screenWidth, GameEngine.screenHeight / 10);

                switch (i % 2) {
                    case 0:
                        scrollOffsets[i] += 15;
                        break;
                    case 1:
                        scrollOffsets[i] -= 15;
                        break;
                }
            }
        }
        switch (introPhase) {
            case 1:
            case 2:
            case 3:
                // The panel starts 20 pixels left of the stage name and follows introX as
                // updateScroll moves it.
                short windowX = (short) (introX - 20);
                EffectList.drawPanel(gfx, sprites, windowX, 40, 100, 30, 5924215);
                gfx.setColor(-1);
                menuText[Drawable.stageLabels[stage]].drawRow(gfx, introX, 50, 13);
                break;
        }
        // Frames 1 to 14 of sprite 87 play first. Then frame 14 holds with the reward details
        // until the timer reaches 50, after which nothing is drawn.
        if (rewardTimer < 14) {
            rewardTimer++;
            if (sprites[87] != null) {
                sprites[87].drawTransformedFrame(gfx, 0, rewardTimer, GameEngine.screenWidth / 2, 100, 0, 0, 0);
            }
        } else if (rewardTimer < 50) {
            rewardTimer++;
            if (sprites[87] != null) {
                sprites[87].drawTransformedFrame(gfx, 0, 14, GameEngine.screenWidth / 2, 100, 0, 0, 0);
            }
            EffectList.drawSelectItem(gfx, sprites, menuText, rewardType, rewardAmount);
        }
    }

    /** 重置开场滑动横条 */
    public static void resetStars() {
        // Also restarts the 3-second window that drawOverlays checks.
        for (byte i = 0; i < 10; i++) {
            scrollOffsets[i] = 0;
        }
        introStartTime = System.currentTimeMillis();
    }

    // 检查奖励条件
    public static void checkRewards(byte mode) {
        boolean rewarded = false;
        // Mode selects the measure: 0 score, 1 coins, 2 stage, 3 tasks done, 4 upgrade levels.
        // Each reward is flagged in unlockedRewards so it pays once. When several unlock in one
        // call, all are paid, but only the last is shown.
        switch (mode) {
            case 0:
                // Thresholds are checked in order within one call. A first call at score 120
                // unlocks rewards 0, 1 and 2, adds 80 coins, and shows type 2 with 50.
                if (Unit.score >= 20 && !Unit.unlockedRewards[0]) {
                    Unit.unlockedRewards[0] = true;
                    player.coins += 10;
                    rewarded = true;
                    rewardType = 0;
                    rewardAmount = 10;
                }
                if (Unit.score >= 50 && !Unit.unlockedRewards[1]) {
                    Unit.unlockedRewards[1] = true;
                    player.coins += 20;
                    rewarded = true;
                    rewardType = 1;
                    rewardAmount = 20;
                }
                if (Unit.score >= 100 && !Unit.unlockedRewards[2]) {
                    Unit.unlockedRewards[2] = true;
                    player.coins += 50;
                    rewarded = true;
                    rewardType = 2;
                    rewardAmount = 50;
                }
                if (Unit.score >= 200 && !Unit.unlockedRewards[3]) {
                    Unit.unlockedRewards[3] = true;
                    player.coins += 100;
                    rewarded = true;
                    rewardType = 3;
                    rewardAmount = 100;
                }
                break;
            case 1:
                // The bonus itself adds coins before the next test. For example, 290 coins unlock
                // reward 4, the 20 coins make 310, and reward 5 then unlocks in the same call.
                if (player.coins >= 100 && !Unit.unlockedRewards[4]) {
                    Unit.unlockedRewards[4] = true;
                    player.coins += 20;
                    rewarded = true;
                    rewardType = 4;
                    rewardAmount = 20;
                }
                if (player.coins >= 300 && !Unit.unlockedRewards[5]) {
                    Unit.unlockedRewards[5] = true;
                    player.coins += 50;
                    rewarded = true;
                    rewardType = 5;
                    rewardAmount = 50;
                }
                if (player.coins >= 700 && !Unit.unlockedRewards[6]) {
                    Unit.unlockedRewards[6] = true;
                    player.coins += 100;
                    rewarded = true;
                    rewardType = 6;
                    rewardAmount = 100;
                }
                if (player.coins >= 1800 && !Unit.unlockedRewards[7]) {
                    Unit.unlockedRewards[7] = true;
                    player.coins += 300;
                    rewarded = true;
                    rewardType = 7;
                    rewardAmount = 300;
                }
                break;
            case 2:
                // Stage rewards need the stage to be strictly above 8, 12, 16 or 20.
                // changeState(5) calls this mode on every entry to gameplay.
                if (stage > 8 && !Unit.unlockedRewards[8]) {
                    Unit.unlockedRewards[8] = true;
                    player.coins += 80;
                    rewarded = true;
                    rewardType = 8;
                    rewardAmount = 80;
                }
                if (stage > 12 && !Unit.unlockedRewards[9]) {
                    Unit.unlockedRewards[9] = true;
                    player.coins += 80;
                    rewarded = true;
                    rewardType = 9;
                    rewardAmount = 80;
                }
                if (stage > 16 && !Unit.unlockedRewards[10]) {
                    Unit.unlockedRewards[10] = true;
                    player.coins += 80;
                    rewarded = true;
                    rewardType = 10;
                    rewardAmount = 80;
                }
                if (stage > 20 && !Unit.unlockedRewards[11]) {
                    Unit.unlockedRewards[11] = true;
                    player.coins += 80;
                    rewarded = true;
                    rewardType = 11;
                    rewardAmount = 80;
                }
                break;
            case 3:
                if (Unit.tasksDone >= 1 && !Unit.unlockedRewards[12]) {
                    Unit.unlockedRewards[12] = true;
                    player.coins += 50;
                    rewarded = true;
                    rewardType = 12;
                    rewardAmount = 50;
                }
                if (Unit.tasksDone >= 3 && !Unit.unlockedRewards[13]) {
                    Unit.unlockedRewards[13] = true;
                    player.coins += 60;
                    rewarded = true;
                    rewardType = 13;
                    rewardAmount = 60;
                }
                break;
            case 4:
                short tempCount = 0;
                for (byte i = 0; i < Unit.statBytes.length; ++i) {
                    tempCount += Unit.statBytes[i];
                }

                // The sum of the four statBytes plus rank plus one. For example, stats 1, 2, 0, 0
                // with rank 1 give 3 + 2 = 5, enough for reward 14 only. All four at 5 with rank 4
                // give exactly 25.
                short skillCount = (short) (tempCount + (Unit.rank + 1));
                if (skillCount >= 1 && !Unit.unlockedRewards[14]) {
                    Unit.unlockedRewards[14] = true;
                    player.coins += 100;
                    rewarded = true;
                    rewardType = 14;
                    rewardAmount = 100;
                }
                if (skillCount >= 6 && !Unit.unlockedRewards[15]) {
                    Unit.unlockedRewards[15] = true;
                    player.coins += 200;
                    rewarded = true;
                    rewardType = 15;
                    rewardAmount = 200;
                }
                if (skillCount >= 18 && !Unit.unlockedRewards[16]) {
                    Unit.unlockedRewards[16] = true;
                    player.coins += 300;
                    rewarded = true;
                    rewardType = 16;
                    rewardAmount = 300;
                }
                if (skillCount == 25 && !Unit.unlockedRewards[17]) {
                    Unit.unlockedRewards[17] = true;
                    player.coins += 500;
                    rewarded = true;
                    rewardType = 17;
                    rewardAmount = 500;
                }
                if (Unit.statBytes[0] == 5 && !Unit.unlockedRewards[18]) {
                    Unit.unlockedRewards[18] = true;
                    player.coins += 200;
                    rewarded = true;
                    rewardType = 18;
                    rewardAmount = 200;
                }
                if (Unit.statBytes[1] == 5 && !Unit.unlockedRewards[19]) {
                    Unit.unlockedRewards[19] = true;
                    player.coins += 200;
                    rewarded = true;
                    rewardType = 19;
                    rewardAmount = 200;
                }
                if (Unit.statBytes[2] == 5 && !Unit.unlockedRewards[20]) {
                    Unit.unlockedRewards[20] = true;
                    player.coins += 200;
                    rewarded = true;
                    rewardType = 20;
                    rewardAmount = 200;
                }
                if (Unit.statBytes[3] == 5 && !Unit.unlockedRewards[21]) {
                    Unit.unlockedRewards[21] = true;
                    player.coins += 200;
                    rewarded = true;
                    rewardType = 21;
                    rewardAmount = 200;
                }
                break;
        }

        // Only a new unlock restarts the reward animation. A call that unlocks nothing leaves the
        // previous one playing.
        if (rewarded) {
            rewardTimer = 0;
        }
    }

    // 加入普通绘制列表
    private static void addVisible(Sprite entity) {
        // Capped at 200 entries even though the array holds 500, so entries past 200 in one frame
        // are left out.
        if (effectCount < 200) {
            visibleEntities[effectCount++] = entity;
        }
    }

    // 加入单位绘制列表
    private static void addHud(Sprite entity) {
        if (hudCount < 200) {
            hudList[hudCount++] = entity;
        }
    }

    // 收集需要绘制的元素并绘制
    private static void collectDrawables(boolean drawBackground) {
        // The clip is narrowed to the view here. clearScreen restores the full-screen clip before
        // the next frame.
        TileMap.setClip(gfx, 0, 0, VIEW_W, VIEW_H);
        effectCount = 0;
        hudCount = 0;
        cacheCount = 0;

        //有脚本运行时
        if (ScriptPlayer.hasActiveScripts()) {
            int i = 0;
            for (i = 0; i < ScriptPlayer.actorCount; i++) {
                if (ScriptPlayer.actors[i] != null) {
                    Sprite actor = ScriptPlayer.actors[i];
                    if (actor.isInViewport()) {
                        // Sprites with flag 0x80 set are skipped in the script branch.
                        if ((0x80 & actor.flags) == 0) {
                            addVisible(actor);
                        }
                    }
                }
            }

            for (i = 0; i < GameScreen.entities.length; i++) {
                if (GameScreen.entities[i] != null && GameScreen.entities[i].type != 0) {
                    Sprite entity = GameScreen.entities[i];
                    if (entity.waiting && entity.isInViewport()) {
                        if ((0x80 & entity.flags) == 0) {
                            // Sorting rule: types below 25 go to the unit list, types 26 to 39 to
                            // effects (only when drawBackground is true), and the rest to the
                            // normal list.
                            if (entity.type < 25) {
                                addHud(entity);
                            } else {
                                if (entity.type > 25 && entity.type < 40) {
                                    if (drawBackground)
                                        addEffect(entity);
                                } else {
                                    addVisible(entity);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            //无脚本
            int i = 0;
            for (i = 0; i < activeCount; i++) {
                if (activeEntities[i] != null) {
                    Sprite active = activeEntities[i];
                    if (active.waiting && active.isInViewport()) {
                        //当waiting，且在视野内，将其分开
                        if (active.type < 25) {
                            addHud(active);
                        } else {
                            if (active.type > 25 && active.type < 40) {
                                //特效
                                addEffect(active);
                            } else {
                                addVisible(active);
                            }
                        }
                    } else if (active.waiting && !active.isInViewport() && activeCount < 50) {
                        if (active != null) {
                            if (active.type > 15 && active.type < 25) {
                                addVisible(active);
                            }

                            if (active.type > 25 && active.type < 40) {
                                addEffect(active);
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < nearCount; i++) {
            if (nearEntities[i] != null) {
                Sprite sprite = nearEntities[i];
                if (sprite.waiting && sprite.isInViewport()) {
                    // This test reduces to types above 40, or 61, or 62. updateEntities fills this
                    // list with types 26 to 40, 61 and 62, so 61 and 62 become effects and 26 to
                    // 40 go to the normal list.
                    if (sprite.type > 25 && sprite.type > 40 || sprite.type == 62 || sprite.type == 61) {
                        addEffect(sprite);
                    } else {
                        addVisible(sprite);
                    }
                }
            }
        }
        // Update order sets the layering: normal sprites, then units, then the player, then
        // effects. The player is skipped in both lists so it is updated only once.
        for (int i = 0; i < effectCount; i++) {
            if (visibleEntities[i] != null) {
                Sprite entity = visibleEntities[i];
                if (entity != player) {
                    entity.update();
                    // A child sprite is updated only when it is on its last frame and its own 0x80
                    // flag is clear.
                    if (entity.childSprite != null && entity.childSprite.isLastFrame() && (entity.childSprite.flags & 0x80) == 0) {
                        entity.childSprite.update();
                    }
                }
            }
        }
        for (int i = 0; i < hudCount; i++) {
            if (hudList[i] != null) {
                Sprite hud = hudList[i];
                if (hud != player) {
                    hud.update();
                    if (hud.childSprite != null && hud.childSprite.isLastFrame() && (hud.childSprite.flags & 0x80) == 0) {
                        hud.childSprite.update();
                    }
                }
            }
        }
        if (player != null) {
            player.update();
        }
        for (int i = 0; i < cacheCount; i++) {
            if (effects[i] != null) {
                effects[i].update();
            }
        }
    }

    private static void addEffect(Sprite entity) {
        if (cacheCount < 150) {
            effects[cacheCount++] = entity;
        }
    }

    // 清空绘图表面
    public static void clearScreen() {
        if (gfx != null) {
            // Resets the clip to the whole screen first. collectDrawables narrows it to the view,
            // and without this reset the fill would not cover the screen.
            gfx.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            gfx.setColor(0);
            gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        }
    }

    public boolean shouldExit() {
        return false;
    }

    public void handleInput() {
        // While paused, only Start is looked at. It resumes the game and, if music is on, the
        // track.
        if (loading) {
            // 检查Start键是否按下
            if (Keys.pressedStart(true)) {
                loading = false;
                if (musicOn) {
                    soundPlayer.play();
                }
            }
            return;
        }
        // The gated sequence swallows all other input until each step's key is seen. A step that
        // advances uses break and falls through to normal handling in the same frame.
        if (chapterPhase == 0) {
            switch (subPhase) {
                case 0:
                    if (Keys.consumeKey(Keys.SLOT_SOFT_LEFT, false)) {
                        subPhase++;
                        break;
                    }
                    return;
                case 1:
                    // Step 1 needs the soft-left key while subMenuCursor is 2. Up and down are let
                    // through to normal handling so the player can move that cursor.
                    if (Keys.consumeKey(Keys.SLOT_SOFT_LEFT, false) && subMenuCursor == 2) {
                        subPhase++;
                        break;
                    }
                    if (!Keys.pressedUp(false) && !Keys.pressedDown(false)) {
                        return;
                    }
                    break;
                case 2:
                    if (Keys.pressedStart(false)) {
                        subPhase++;
                        break;
                    }
                    return;
                case 3:
                    if (Keys.consumeKey(Keys.SLOT_SOFT_LEFT, false)) {
                        // The last step tops coins up only when they are below 100. For example,
                        // 40 becomes 140 and 150 stays 150. It also grants the shield and ends the
                        // sequence.
                        if (player.coins < 100) {
                            player.coins += 100;
                        }
                        Unit.hasShield = true;
                        chapterPhase = -1;
                        subPhase = -1;
                        break;
                    }
                    return;
                default:
                    break;
            }
        }

        // No state reacts on frames where no key is held.
        if (Keys.anyKeyHeld()) {
            stateSwitch:
            switch (state) {
                case 1:
                    // The first screen asks about sound. Either answer goes to the splash state,
                    // and only musicOn differs.
                    if (Keys.pressedSelect()) {
                        musicOn = true;
                        changeState((short) 7);
                        break;
                    }
                    if (Keys.pressedCancel()) {
                        musicOn = false;
                        changeState((short) 7);
                    }
                    break;
                case 2:
                    // Input is ignored until drawIntro has finished dropping in the logo.
                    if (!introDone) {
                        return;
                    }
                    switch (menuSub) {
                        case 0:
                            if (Keys.pressedFire(true)) {
                                // menuSel picks the action. Entry 0 asks to confirm a new game and
                                // entry 1 continues or shows the no-save notice. Entries 2 to 4
                                // open pages 1 to 3 drawn by drawIntro, and entries 5 and 6 switch
                                // to states 10 and 8.
                                switch (menuSel) {
                                    case 0:
                                        menuSub = 4;
                                        break;
                                    case 1:
                                        if (!hasSave) {
                                            menuSub = 5;
                                            break;
                                        }
                                        // continueChosen makes changeState(5) load the record
                                        // again once the level is built, restoring stats after
                                        // spawnEntities.
                                        continueChosen = true;
                                        loadProgress();
                                        changeState((short) 4);
                                        break;
                                    case 2:
                                        menuSub = 1;
                                        break;
                                    case 3:
                                        menuSub = 2;
                                        break;
                                    case 4:
                                        menuSub = 3;
                                        break;
                                    case 5:
                                        changeState((short) 10);
                                        break;
                                    case 6:
                                        changeState((short) 8);
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }

                            if (Keys.pressedLeft(true)) {
                                --menuSel;
                            } else if (Keys.pressedRight(true)) {
                                ++menuSel;
                            }

                            // The seven entries wrap around, so left from 0 gives 6 and right from
                            // 6 gives 0.
                            if (menuSel == -1) {
                                menuSel = 6;
                                break;
                            }
                            if (menuSel == 7) {
                                menuSel = 0;
                            }
                            break;
                        case 1:
                            if (Keys.pressedCancel()) {
                                menuSub = 0;
                            }

                            if (Keys.pressedLeft(true)) {
                                musicOn = true;
                                break;
                            }
                            if (Keys.pressedRight(true)) {
                                musicOn = false;
                            }
                            break;
                        case 2:
                            if (Keys.pressedCancel()) {
                                menuSub = 0;
                                break;
                            }
                            // optionCursor flips between 0 and 1, and drawMenuFrameBase uses it to
                            // choose which page of rows to show.
                            if (Keys.pressedUp(true)) {
                                --optionCursor;
                                if (optionCursor == -1) {
                                    optionCursor = 1;
                                }
                                break;
                            }
                            if (Keys.pressedDown(true)) {
                                ++optionCursor;
                                if (optionCursor == 2) {
                                    optionCursor = 0;
                                }
                            }
                            break;
                        case 3:
                            if (Keys.pressedCancel()) {
                                menuSub = 0;
                            }
                            break;
                        case 4:
                            if (Keys.pressedSelect()) {
                                // A new game starts at stage 3 with all three items cleared and no
                                // stored stats, then runs the intro state 3.
                                stage = 3;
                                continueChosen = false;
                                playerStats = null;
                                Unit.hasSword = false;
                                Unit.hasShield = false;
                                Unit.hasBoots = false;
                                changeState((short) 3);
                                break;
                            }
                            if (Keys.pressedCancel()) {
                                menuSub = 0;
                            }
                            break;
                        case 5:
                            if (Keys.pressedCancel()) {
                                menuSub = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (EffectList.introState) {
                        case 0:
                            // The first Cancel moves the intro to its second phase and restarts
                            // its timers. A second Cancel goes straight to loading, as
                            // updateTransition does when the gauge fills.
                            if (Keys.pressedCancel()) {
                                EffectList.introState = 1;
                                introStartTime = System.currentTimeMillis();
                                phaseStartTime = System.currentTimeMillis();
                                EffectList.delay = 2000;
                                EffectList.gaugeCount = 0;
                                EffectList.stage = 0;
                            }
                            break;
                        case 1:
                            if (Keys.pressedCancel()) {
                                EffectList.gaugeCount = 0;
                                EffectList.introState = 0;
                                EffectList.gaugeCount = 0;
                                EffectList.stage = 0;
                                changeState((short) 4);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    // Stage 3 can be skipped with Cancel. The level is reset and nextStage then
                    // saves and loads stage 4.
                    if (stage == 3 && Keys.pressedCancel()) {
                        resetLevel();
                        nextStage();
                        return;
                    }

                    // While a dialogue shows, all other gameplay input is blocked. Fire turns the
                    // page only after the 500 ms delay.
                    if (taskShowing) {
                        if (Keys.pressedFire(true) && taskReady) {
                            advanceTask();
                        }
                        return;
                    }

                    // menuCursor -1 means no menu is open. 0 is the item menu, 1 the options list,
                    // 3 the return-to-title prompt, 5 the save prompt, and 2 and 4 close on Select
                    // or Cancel.
                    switch (menuCursor) {
                        case -1:
                            if (Keys.pressedSelect()) {
                                menuCursor = 0;
                                subMenuCursor = 0;
                                break;
                            }
                            if (Keys.pressedCancel()) {
                                menuCursor = 1;
                            }
                            break;
                        case 0:
                            // While no entry is chosen, the cursor moves over entries 0 to 4 and
                            // wraps. A showing notice (menuBusy) blocks moving, and the next
                            // Cancel or Select only dismisses it.
                            if (!subMenuLocked) {
                                if (Keys.pressedDown(true)) {
                                    if (EffectList.menuBusy) {
                                        return;
                                    }
                                    ++subMenuCursor;
                                    if (subMenuCursor == 5) {
                                        subMenuCursor = 0;
                                    }
                                    break;
                                }
                                if (Keys.pressedUp(true)) {
                                    if (EffectList.menuBusy) {
                                        return;
                                    }
                                    --subMenuCursor;
                                    if (subMenuCursor == -1) {
                                        subMenuCursor = 4;
                                    }
                                    break;
                                }
                                if (!Keys.pressedSelect() && !Keys.pressedFire(true)) {
                                    if (Keys.pressedCancel()) {
                                        if (EffectList.menuBusy) {
                                            EffectList.menuBusy = false;
                                            return;
                                        }
                                        menuCursor = -1;
                                    }
                                    break;
                                }
                                if (EffectList.menuBusy) {
                                    EffectList.menuBusy = false;
                                    return;
                                }
                                subMenuLocked = true;
                                // Entry 2 needs the shield. Without it a notice is shown and the
                                // entry is not opened.
                                if (subMenuCursor == 2 && !Unit.hasShield) {
                                    if (!EffectList.menuBusy) {
                                        EffectList.menuBusy = true;
                                    }
                                    subMenuLocked = false;
                                    return;
                                }
                                if (subMenuCursor == 1) {
                                    // Entry 1 starts its view centred on the screen. The arrows
                                    // move it while the entry is open.
                                    EffectList.offsetX = (short) (GameEngine.screenWidth / 2);
                                    EffectList.offsetY = (short) (GameEngine.screenHeight / 2);
                                    break;
                                }
                                if (subMenuCursor == 4) {
                                    shopOffset = 0;
                                    shopIndex = 0;
                                    shopScroll = 0;
                                    break;
                                }
                                if (subMenuCursor == 3) {
                                    // Entry 3 opens only when a task table exists. The selection
                                    // starts at 0 when any task has a state above 0, and otherwise
                                    // at -1.
                                    if (TaskTable.taskState == null) {
                                        subMenuLocked = false;
                                        return;
                                    }

                                    TaskTable.taskStep = 0;
                                    boolean hasActiveTask = false;
                                    //查找是否有进行中的任务
                                    for (byte i = 0; i < TaskTable.taskState.length; ++i) {
                                        if (TaskTable.taskState[i] > 0 && !hasActiveTask) {
                                            hasActiveTask = true;
                                        }
                                    }

                                    if (!hasActiveTask) {
                                        TaskTable.taskFlag = -1;
                                        TaskTable.currentTask = TaskTable.taskFlag;
                                    } else {
                                        TaskTable.taskFlag = 0;
                                        TaskTable.currentTask = TaskTable.taskFlag;
                                    }
                                }
                                break;
                            }

                            if (menuCursor == 0 && subMenuCursor == 2) {
                                // waitState 0 browses units 0 to 4. Fire asks for confirmation
                                // (4), or shows state 6 for unit 4 without boots. Select at 4
                                // timestamps and moves to 5, which ignores input here. Any other
                                // non-zero state returns to 0 on Select or Cancel.
                                if (waitState == 0) {
                                    if (Keys.pressedUp(true)) {
                                        --unitIndex;
                                    } else if (Keys.pressedDown(true)) {
                                        ++unitIndex;
                                    } else if (Keys.pressedFire(true)) {
                                        if (!Unit.hasBoots && unitIndex == 4) {
                                            waitState = 6;
                                        } else {
                                            waitState = 4;
                                        }
                                    }
                                } else {
                                    if (waitState == 5) {
                                        return;
                                    }
                                    if (waitState == 4) {
                                        if (Keys.pressedSelect()) {
                                            phaseStartTime = System.currentTimeMillis();
                                            waitState = 5;
                                        } else if (Keys.pressedCancel()) {
                                            waitState = 0;
                                        }
                                    } else if (waitState != 0 && (Keys.pressedSelect() || Keys.pressedCancel())) {
                                        waitState = 0;
                                    }
                                }

                                // Wrap-around is applied after the key, so down from unit 4 lands
                                // on 0.
                                if (unitIndex == 5) {
                                    unitIndex = 0;
                                } else if (unitIndex == -1) {
                                    unitIndex = 4;
                                }
                            } else if (menuCursor == 0 && subMenuCursor == 1) {
                                if (Keys.pressedUp(false)) {
                                    EffectList.offsetY -= 5;
                                } else if (Keys.pressedDown(false)) {
                                    EffectList.offsetY += 5;
                                } else if (Keys.pressedLeft(false)) {
                                    EffectList.offsetX -= 5;
                                } else if (Keys.pressedRight(false)) {
                                    EffectList.offsetX += 5;
                                }
                            } else if (menuCursor == 0 && subMenuCursor == 4) {
                                // shopOffset is the cursor row inside a three-row window,
                                // shopScroll the window top, and shopIndex the absolute entry. For
                                // example, at row 2 on entry 5, Down moves to entry 6 and scrolls
                                // the window to 4. Scrolling stops at the last reward entry.
                                if (Keys.pressedUp(true)) {
                                    if (shopOffset == 0) {
                                        if (shopIndex > 0) {
                                            --shopScroll;
                                            --shopIndex;
                                        }
                                    } else if (shopOffset < 3) {
                                        --shopOffset;
                                        --shopIndex;
                                    }
                                } else if (Keys.pressedDown(true)) {
                                    if (shopOffset == 2) {
                                        if (shopIndex < Unit.unlockedRewards.length - 1) {
                                            ++shopIndex;
                                            ++shopScroll;
                                        }
                                    } else if (shopOffset > -1) {
                                        if (shopOffset >= Unit.unlockedRewards.length - 1) {
                                            return;
                                        }
                                        ++shopOffset;
                                        ++shopIndex;
                                    }
                                }
                            } else if (menuCursor == 0 && subMenuCursor == 3 && TaskTable.completedCount != 0) {
                                if (Keys.pressedUp(true)) {
                                    if (TaskTable.taskStep > 0) {
                                        --TaskTable.taskStep;
                                        --TaskTable.taskFlag;
                                    } else if (TaskTable.taskStep == 0 && TaskTable.taskGroup < 0) {
                                        TaskTable.taskGroup += 25;
                                        --TaskTable.taskFlag;
                                    }
                                    TaskTable.currentTask = TaskTable.taskFlag;
                                } else if (Keys.pressedDown(true)) {
                                    int i;
                                    // The cursor can move down at most to row 2, or to the last
                                    // entry when fewer than three are completed. With one
                                    // completed entry nothing moves.
                                    if (TaskTable.completedCount >= 3) {
                                        i = 2;
                                    } else {
                                        if (TaskTable.completedCount == 1) {
                                            return;
                                        }
                                        i = TaskTable.completedCount - 1;
                                    }

                                    if (TaskTable.taskStep < i) {
                                        ++TaskTable.taskStep;
                                        ++TaskTable.taskFlag;
                                    } else if (TaskTable.taskStep == 2 && TaskTable.taskGroup < (TaskTable.completedCount - 3) * 25 && TaskTable.taskFlag < TaskTable.completedCount - 1) {
                                        TaskTable.taskGroup -= 25;
                                        ++TaskTable.taskFlag;
                                    }

                                    TaskTable.currentTask = TaskTable.taskFlag;
                                }
                            }

                            // Cancel leaves the opened entry and returns the cursor to entry 0.
                            if (Keys.pressedCancel()) {
                                subMenuCursor = -1;
                                subMenuLocked = false;
                                subMenuCursor = 0;
                            }
                            break;
                        case 1:
                            if (!confirmPending) {
                                if (Keys.pressedUp(true)) {
                                    --confirmCursor;
                                    if (confirmCursor == -1) {
                                        confirmCursor = 3;
                                    }
                                    break;
                                }
                                if (Keys.pressedDown(true)) {
                                    ++confirmCursor;
                                    if (confirmCursor == 4) {
                                        confirmCursor = 0;
                                    }
                                    break;
                                }
                                if (!Keys.pressedSelect() && !Keys.pressedFire(true)) {
                                    if (Keys.pressedCancel()) {
                                        menuCursor = -1;
                                        confirmCursor = 0;
                                    }
                                    break;
                                }
                                // Entry 0 closes the list and entry 3 opens the return-to-title
                                // prompt. Entries 1 and 2 open an editor and leave the whole state
                                // switch for this frame, so the same press is not handled again
                                // below.
                                switch (confirmCursor) {
                                    case 0:
                                        menuCursor = -1;
                                        confirmCursor = 0;
                                        return;
                                    case 3:
                                        menuCursor = 3;
                                        menuSub = 0;
                                        return;
                                    default:
                                        confirmPending = true;
                                        break stateSwitch;
                                }
                            }
                            // Editor 1 turns music on or off with left and right and plays or
                            // pauses the track at once. Editor 2 flips optionCursor.
                            switch (confirmCursor) {
                                case 1:
                                    if (Keys.pressedLeft(true)) {
                                        musicOn = true;
                                        if (soundPlayer != null) {
                                            soundPlayer.play();
                                        }
                                        break;
                                    }
                                    if (Keys.pressedRight(true)) {
                                        musicOn = false;
                                        if (soundPlayer != null) {
                                            soundPlayer.pause();
                                        }
                                    }
                                    break;
                                case 2:
                                    if (Keys.pressedUp(true)) {
                                        --optionCursor;
                                        if (optionCursor == -1) {
                                            optionCursor = 1;
                                        }
                                        break;
                                    }
                                    if (Keys.pressedDown(true)) {
                                        ++optionCursor;
                                        if (optionCursor == 2) {
                                            optionCursor = 0;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Cancel closes the editor, and since menuCursor stays 1 the list
                            // shows again.
                            if (Keys.pressedCancel()) {
                                subMenuCursor = -1;
                                confirmPending = false;
                                confirmCursor = 0;
                            }
                            break;
                        case 2:
                            if (Keys.pressedSelect() || Keys.pressedCancel()) {
                                menuCursor = -1;
                            }
                            break;
                        case 3:
                            if (Keys.pressedSelect()) {
                                changeState((short) 2);
                                break;
                            }
                            if (Keys.pressedCancel()) {
                                menuCursor = -1;
                            }
                            break;
                        case 4:
                            if (Keys.pressedSelect() || Keys.pressedCancel()) {
                                menuCursor = -1;
                                TaskTable.pendingTask = -1;
                                TaskTable.pendingGroup = -1;
                            }
                            break;
                        case 5:
                            // The first Select copies maxHealth into player.width and saves with
                            // the stored entry point, which is then consumed. lockedFlag makes the
                            // next Select or Cancel close the prompt.
                            if (!EffectList.lockedFlag) {
                                if (Keys.pressedSelect()) {
                                    player.width = player.maxHealth;
                                    saveProgress(pendingTaskId);
                                    pendingTaskId = -1;
                                    EffectList.lockedFlag = true;
                                    break;
                                }
                                if (Keys.pressedCancel()) {
                                    menuCursor = -1;
                                }
                                break;
                            }
                            if (Keys.pressedSelect()) {
                                EffectList.lockedFlag = false;
                                menuCursor = -1;
                                pendingTaskId = -1;
                                break;
                            }
                            if (Keys.pressedCancel()) {
                                menuCursor = -1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    // After finishing the game, Start returns to the title. Otherwise Select
                    // continues from the record or starts over at stage 0 when there is none.
                    if (Keys.pressedStart(true) && stageComplete) {
                        stageComplete = false;
                        changeState((short) 2);
                        break;
                    }
                    if (!stageComplete) {
                        if (Keys.pressedSelect()) {
                            if (!hasSave) {
                                stage = 0;
                                changeState((short) 3);
                                break;
                            }
                            loadProgress();
                            changeState((short) 4);
                            break;
                        }
                        if (Keys.pressedCancel()) {
                            changeState((short) 2);
                        }
                    }
                    break;
                case 8:
                    if (Keys.pressedCancel()) {
                        changeState((short) 2);
                        break;
                    }
                    if (Keys.pressedSelect()) {
                        changeState((short) 9);
                    }
                    break;
                case 9:
                    if (Keys.pressedCancel()) {
                        // Dropping the player and stopping the engine ends the program. Select
                        // does the same in the finally block, after trying to open the link.
                        soundPlayer = null;
                        GameEngine.running = false;
                        break;
                    }
                    if (Keys.pressedSelect()) {
                        try {
                            gfx.openLink();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            soundPlayer = null;
                            GameEngine.running = false;
                        }
                    }
                    break;
                case 10:
                    if (Keys.pressedCancel()) {
                        changeState((short) 2);
                        break;
                    }
                    if (Keys.pressedSelect()) {
                        try {
                            gfx.openLink();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            soundPlayer = null;
                            GameEngine.running = false;
                        }
                    }
                    break;
                case 11:
                    // State 11 follows loading for every stage except 3. Cancel enters gameplay
                    // from there.
                    if (Keys.pressedCancel()) {
                        changeState((short) 5);
                    }
                    break;
                case 12:
                    if (Keys.pressedCancel()) {
                        stage = 3;
                        changeState((short) 2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static byte tryUpgrade() {
        // MathUtil.randomRange(0, 10) supplies the roll, which is compared with a threshold that
        // falls as the level rises.
        int roll = MathUtil.randomRange(0, 10);
        // Works on the stat chosen by unitIndex. Levels 0 to 4 cost 100 coins before the roll, and
        // coins are not checked here. Failure is a roll at or above 10, 7, 5, 2 or 1 for levels 0
        // to 4. It returns 2 on failure, 1 on success, and 6 at level 5 or above without charging.
        switch (Unit.statBytes[unitIndex]) {
            case 0:
                player.coins -= 100;
                if (roll >= 10) {
                    return 2;
                }
                break;
            case 1:
                player.coins -= 100;
                if (roll >= 7) {
                    return 2;
                }
                break;
            case 2:
                player.coins -= 100;
                if (roll >= 5) {
                    return 2;
                }
                break;
            case 3:
                player.coins -= 100;
                if (roll >= 2) {
                    return 2;
                }
                break;
            case 4:
                player.coins -= 100;
                if (roll >= 1) {
                    return 2;
                }
                break;
            default:
                return 6;
        }
        // For example, at level 2 a roll of 4 succeeds and raises the stat to 3, while a roll of 5
        // fails with the 100 coins still spent.
        Unit.statBytes[unitIndex]++;
        checkRewards((byte) 4);
        return 1;
    }

    /**
     * Pays 100 coins to raise Unit.rank while level + 1 is 0 to 4, failing on the same roll of 10
     * or more as the first upgrade. Returns 1, 2 or 6 like tryUpgrade.
     */
    public static byte tryBuildUnit() {
        int roll = MathUtil.randomRange(0, 10);
        switch (Unit.rank + 1) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Coins are taken before the roll, so a failed attempt still costs 100.
                player.coins -= 100;
                if (roll >= 10) {
                    return 2;
                }
                Unit.rank++;
                checkRewards((byte) 4);
                return 1;
            default:
                return 6;
        }
    }

    public Animation loadSprite(int id) throws IOException {
        // Id -1 has no entry, so it raises an Error rather than reading an archive entry.
        if (id == -1) {
            throw new Error("不可能");
        }
        Animation spr = new Animation();
        // Parses entry id through ResourceReader.readEntry, so it reads whichever archive
        // ResourceReader currently has open.
        spr.parse(ResourceReader.readEntry(id), 0);
        return spr;
    }

    public static Animation getSprite(int id) {
        return sprites[id];
    }

    /**
     * Loads and caches sprite id on first use. When loading throws, the error is printed and the
     * slot stays null.
     */
    public Animation getOrLoadSprite(int id) {
        if (sprites[id] == null) {
            try {
                sprites[id] = loadSprite(id);
                // Frame 0 is built from the parsed data before clearPixelData runs on the cached
                // animation.
                sprites[id].buildFrame(0, 0, -1, -1);
                sprites[id].clearPixelData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sprites[id];
    }

    private static void removeNearEntity(Sprite entity) {
        // Releases and clears only the first slot holding this exact object.
        for (int i = 0; i < nearEntities.length; ++i) {
            if (nearEntities[i] == entity) {
                nearEntities[i].release();
                nearEntities[i] = null;
                break;
            }
        }
    }

    /** 查找一个 entity  */
    public static Sprite findEntityById(int id) {
        // Returns the first slot whose typeId matches, and null when none do. The player is found
        // only through its slot in the table.
        for (int i = 0; i < entities.length; ++i) {
            if (entities[i] != null && entities[i].typeId == id) {
                return entities[i];
            }
        }
        return null;
    }

    public static Sprite findEntityByType(short type) {
        for (int i = 0; i < entities.length; ++i) {
            if (entities[i] != null && entities[i].type == type) {
                return entities[i];
            }
        }
        return null;
    }

    public static void addEntity(Sprite entity) {
        // Takes the first free slot of 500. When all are taken the entity is not stored and no
        // error is raised.
        for (short i = 0; i < 500; i++) {
            if (entities[i] == null) {
                entities[i] = entity;
                return;
            }
        }
    }

    // 移除实体
    public static void removeEntity(Sprite entity) {
        if (entity == null) {
            return;
        }
        // Removes the entity from the slot table, the near list and the active list. release is
        // called in each list where the object is found.
        for (int i = 0; i < entities.length; ++i) {
            if (entities[i] == entity) {
                entities[i].release();
                entities[i] = null;
                break;
            }
        }

        removeNearEntity(entity);

        for (int i = 0; i < activeEntities.length; ++i) {
            if (activeEntities[i] != null && entity == activeEntities[i]) {
                activeEntities[i].release();
                activeEntities[i] = null;
            }
        }
    }

    public static Sprite findEntityAt(int typeId) {
        // The player is checked first. It also sits in the entity table, so this only saves the
        // scan.
        if (player != null && player.typeId == typeId)
            return player;

        for (int i = 0; i < entities.length; ++i) {
            if (entities[i] != null && entities[i].typeId == typeId)
                return entities[i];
        }
        return null;
    }

    // 按小端序读取一个 short
    static short readShort(byte[] data, int offset) {
        // For example, bytes 0x34 0x12 give 0x1234, and 0xFF 0xFF give -1, the row terminator used
        // by readIndex.
        return (short) ((data[offset++] & 0xff) | ((data[offset++] & 0xff) << 8));
    }

    public static void collectGarbage2() {
        System.gc();
    }

    public boolean onStart() {
        // 获取绘图实例
        gfx = GameEngine.currentGraphics;
        // 设置初始状态
        changeState((short) 1);
        return true;
    }

    // 主循环
    public void runFrame() {
        // The previous frame's pressed bits become the held bits. Then every even-numbered bit
        // (bit 0, 2, 4 and so on) of the pressed mask is cleared and the odd-numbered bits are
        // kept.
        Keys.heldMask = Keys.pressedMask;
        Keys.pressedMask &= 0XAAAAAAAAAAAAAAAAL;

        if (loading) {
            handleInput();
            return;
        }

        // States 2, 8, 9, 10 and 11 have no update and react only through handleInput, which runs
        // after the update.
        switch (state) {
            case 1:
                updateEmptyStage();
                break;
            case 3:
                updateTransition();
                break;
            case 4:
                updateLoading();
                break;
            case 5:
                updateGameplay();
                break;
            case 6:
                updateEnding();
                break;
            case 7:
                updateBossIntro();
                break;
            case 12:
                updateSequence();
        }
        handleInput();
    }

    private void updateSequence() {
        switch (screenMode) {
            case 0:
                // Stages 0 to 2 are built one step per frame, steps 1 to 14, step 0 doing nothing.
                // Reaching stage 3 ends the sequence and returns to the title.
                if (stage < 3) {
                    try {
                        switch (gameSubStep) {
                            case 1:
                                TileMap.unload();
                                break;
                            case 2:
                                GameScreen.worldMap.load();
                                break;
                            case 3:
                                GameScreen.worldMap.handleCommand(0);
                                break;
                            case 4:
                                GameScreen.worldMap.handleCommand(1);
                                break;
                            case 5:
                                GameScreen.worldMap.handleCommand(2);
                                break;
                            case 6:
                                // Reads the script and dialogue for the current stage. The archive
                                // opened at step 7 stays open until step 13 for the sprite loads.
                                loadLevel(stage);
                                break;
                            case 7:
                                ResourceReader.open("/1");
                                break;
                            case 8:
                                parseTaskFlags();
                                break;
                            case 9:
                                for (short i = 0; i < GameScreen.taskFlags.length; ++i) {
                                    if (GameScreen.taskFlags[i] == 1) {
                                        getOrLoadSprite(i);
                                    }
                                }
                                break;
                            case 10:
                                collectGarbage();
                                spawnEntities();
                                break;
                            case 11:
                                centerCamera();
                                break;
                            case 12:
                                showIntroSprites();
                                break;
                            case 13:
                                ResourceReader.close();
                                break;
                            case 14:
                                GameScreen.screenMode = 1;
                        }
                    } catch (Exception e) {
                        // A failing step is printed and the counter still advances, so the build
                        // continues.
                        e.printStackTrace();
                    }
                    ++gameSubStep;
                } else if (stage == 3) {
                    changeState((short) 2);
                }
                break;
            case 1:
                if (ScriptPlayer.hasActiveScripts()) {
                    ScriptPlayer.runScripts();
                } else {
                    updateEntities();
                }
                // Held at 0 so that when nextStage sets screenMode back to 0, the next stage
                // builds from the start.
                gameSubStep = 0;
        }
    }

    private void updateTransition() {
        // The intro ends when EffectList counts its gauge up to 12, and then loading begins.
        if (EffectList.gaugeCount == 12) {
            EffectList.gaugeCount = 0;
            EffectList.introState = 0;
            EffectList.gaugeCount = 0;
            EffectList.stage = 0;
            changeState((short) 4);
        }
    }

    private void updateBossIntro() {
        cutsceneTimer++;
        // Counts frames until the count equals the frame total of animation 0 of sprite 76, then
        // moves to the sequence state.
        if (cutsceneTimer == sprites[76].getFrameCount(0)) {
            changeState((short) 12);
        }
    }

    public static void resetEntities() {
        for (int i = 0; i < entities.length; ++i) {
            if (entities[i] != null) {
                // Dead units of types 1 to 14 are revived where they lie. width is reset to
                // maxHealth, they wait inactive again, and their stun and fall counters return to
                // 0.
                if (entities[i].type > 0 && entities[i].type < 15) {
                    Unit unit = (Unit) entities[i];
                    if (unit.dead) {
                        unit.width = unit.maxHealth;
                        unit.dead = false;
                        unit.moveSpeed = 0;
                        unit.waiting = true;
                        unit.active = false;
                        unit.stunTimer = 0;
                        unit.stunCount = 0;
                        unit.fallCount = 0;
                    }
                } else if (entities[i].type == 41 || entities[i].type == 41) {
                    // Type-41 entities are restored with width 20 and set waiting again.
                    entities[i].width = 20;
                    entities[i].dead = false;
                    entities[i].waiting = true;
                }
            }
        }
    }

    private void updateEnding() {
        // Only Fire leaves this screen. handleInput for state 6 handles Start, Select and Cancel
        // after it.
        if (Keys.pressedFire(true)) {
            levelActive = false;
            resetLevel();
            changeState((short) 2);
        }
    }

    public static void resetLevel() {
        // Entities are released first. The lists are emptied again below, without release, to drop
        // references clearEntities did not clear.
        clearEntities();
        scriptData = null;
        taskShowing = false;
        taskIndex = 0;
        taskCount = 0;
        TaskTable.resetTasks();
        Sprite.initStatics();
        ScriptPlayer.unloadScripts();
        if (player != null) {
            player.clearFlags();
            player = null;
        }
        if (boss != null) {
            boss = null;
        }

        TileMap.unload();
        TileMap.skin = null;
        TileMap.altSkin = null;
        TileMap.spareBuffer = null;
        chapterPhase = -1;
        subPhase = -1;
        focusEntity = null;
        //精灵设为空（0 和 4 保留）
        for (int i = 0; i < 91; ++i) {
            if (sprites[i] != null) {
                switch (i) {
                    case 0:
                    case 4:
                        continue;
                    default:
                        sprites[i] = null;
                        break;
                }
            }
            taskFlags[i] = 0;
        }
        //特效设为空
        for (int i = 0; i < effects.length; ++i) {
            if (effects[i] != null) {
                effects[i] = null;
            }
        }
        //槽位置空
        for (int i = 0; i < EffectList.tiles.length; ++i) {
            if (EffectList.tiles[i] != null) {
                EffectList.tiles[i] = null;
            }
        }
        //附近
        for (int i = 0; i < nearEntities.length; ++i) {
            if (nearEntities[i] != null) {
                nearEntities[i] = null;
            }
        }
        //活动
        for (int i = 0; i < activeEntities.length; ++i) {
            if (activeEntities[i] != null) {
                activeEntities[i] = null;
            }
        }
        //对象
        for (int i = 0; i < entities.length; ++i) {
            if (entities[i] != null) {
                entities[i] = null;
            }
        }

        if (dialogEntity != null) {
            dialogEntity.animation = null;
        }
        dialogEntity = null;
        //背景
        TileMap.offscreenBuffer = null;
        TileMap.tileLayer = null;

        collectGarbage();
    }

    private void updateLoading() {
        // The first frame of a load resets the level and loads the loading-screen sprites.
        // loadingLevel keeps this from running again until the level is done.
        if (!loadingLevel) {
            sprites[83] = null;
            sprites[82] = null;
            loadingLevel = true;
            resetLevel();
            getOrLoadSprite(77);
            getOrLoadSprite(88);
            getOrLoadSprite(75);
        }

        // resetLevel keeps sprite 0, so this usually loads only on the first game of a session.
        if (sprites[0] == null) {
            loadFirstSprites();
        }

        // One load step per frame until runCommand reports the last step.
        if (runCommand(gameSubStep)) {
            sprites[76] = null;
            // Keys are cleared so a key held during loading does not act on the first gameplay
            // frame.
            Keys.heldMask = 0L;
            Keys.pressedMask &= 0L;
            savedCameraX = 0;
            savedCameraY = 0;
            sprites[48] = null;
            sprites[21] = null;
            sprites[75] = null;
            sprites[88] = null;
            sprites[77] = null;
            sprites[79] = null;
            collectGarbage();
            getOrLoadSprite(13);
            getOrLoadSprite(22);
            getOrLoadSprite(5);
            getOrLoadSprite(47);
            getOrLoadSprite(79);
            getOrLoadSprite(20);
            getOrLoadSprite(89);
            getOrLoadSprite(90);
            Unit.lastSlot = 0;
            cameraMode = 0;
            Unit.floorIndex = 0;
            Keys.reset();
            getOrLoadSprite(34);
            getOrLoadSprite(3);
            getOrLoadSprite(87);

            try {
                levelActive = false;
                // The stage banner restarts, so every level shows its name again.
                introPhase = 0;
                ResourceReader.open("/1");
                // Some stages need extra sprites, loaded while "/1" is open. Stage 3 also resets
                // the player to mode 0.
                if (stage == 3) {
                    getOrLoadSprite(25);
                    getOrLoadSprite(24);
                    getOrLoadSprite(23);
                    getOrLoadSprite(80);
                    getOrLoadSprite(86);
                    setPlayerMode((byte) 0);
                } else if (stage == 8) {
                    getOrLoadSprite(45);
                } else if (stage == 10) {
                    getOrLoadSprite(54);
                } else if (stage == 14) {
                    getOrLoadSprite(72);
                } else if (stage == 16) {
                    getOrLoadSprite(51);
                } else if (stage == 17) {
                    getOrLoadSprite(59);
                } else if (stage == 18) {
                    getOrLoadSprite(80);
                    getOrLoadSprite(74);
                } else if (stage == 19) {
                    getOrLoadSprite(59);
                } else if (stage == 20) {
                    getOrLoadSprite(73);
                    getOrLoadSprite(80);
                }

                showIntroSprites();
                ResourceReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stage 3 starts at once. Every other stage passes through state 11 first, and Cancel
            // there enters gameplay.
            if (stage == 3) {
                changeState((short) 5);
            } else {
                changeState((short) 11);
            }
            loadingLevel = false;

            // Runs after changeState(5), so these tiles end up landed whatever changeState set.
            for (byte i = 0; i < EffectList.tiles.length; ++i) {
                if (EffectList.tiles[i] != null && EffectList.tiles[i].subtype == 1) {
                    EffectList.tiles[i].landed = true;
                }
            }
        }
    }

    // 按关卡类型加载背景并初始化偏移
    private void showIntroSprites() {
        // Loads the background sprite for the stage style and spaces its copies. Kind 0 gets
        // offsets 0, 160, 320 and 480, and drawBackground wraps 480 to -160 on the first draw.
        switch (Drawable.stageKinds[stage]) {
            case 0:
                getOrLoadSprite(26);
                //背景图
                for (int i = 0; i < 4; i++) {
                    bgOffsets[i] = i * 160;
                }
                break;
            case 1:
                for (int i = 0; i < 5; i++) {
                    bgOffsets[i] = i * 64;
                }
                getOrLoadSprite(2);
                break;
            case 2:
                for (int i = 0; i < 3; i++) {
                    bgOffsets[i] = i * 240;
                }
                getOrLoadSprite(55);
                break;
            case 3:
                for (int i = 0; i < 3; i++) {
                    bgOffsets[i] = i * 240;
                }
                getOrLoadSprite(56);
                break;
        }
    }

    public void setPlayerMode(byte mode) {
        // Unit.lastSlot remembers the mode already applied, so asking for it again does nothing.
        if (Unit.lastSlot == mode) {
            return;
        }
        Unit.lastSlot = mode;
        switch (mode) {
            case 1:
                getOrLoadSprite(27);
                break;
            case 2:
                getOrLoadSprite(28);
                break;
            case 3:
                getOrLoadSprite(29);
                break;
            case 4:
                getOrLoadSprite(30);
                break;
            case 5:
                getOrLoadSprite(31);
                break;
            case 6:
                // Modes 6 and 8 drop sprite 0 and reload it from the archive, so earlier frame
                // swaps are undone, and hand the fresh animation to the player.
                sprites[0] = null;
                getOrLoadSprite(0);
                player.animation = sprites[0];
                break;
            case 7:
                getOrLoadSprite(32);
                break;
            case 8:
                sprites[0] = null;
                getOrLoadSprite(0);
                player.animation = sprites[0];
                break;
            default:
                break;
        }

        Bitmap img = null;
        int index = 0;
        // Copies twelve images into fixed slots of sprite 0's first animation, in the order 52,
        // 10, 11, 37, 35, 34, 36, 33, 31, 32, 30, 29. Mode 0 writes null into those slots.
        for (int i = 0; i < 12; i++) {
            switch (mode) {
                case 0:
                    img = null;
                    break;
                case 1:
                    img = sprites[27].frames[0][i];
                    break;
                case 2:
                    img = sprites[28].frames[0][i];
                    break;
                case 3:
                    img = sprites[29].frames[0][i];
                    break;
                case 4:
                    img = sprites[30].frames[0][i];
                    break;
                case 5:
                    img = sprites[31].frames[0][i];
                    break;
                case 6:
                    // Mode 6 returns during the first pass, so the freshly reloaded sprite 0 keeps
                    // all its frames and the cleanup below does not run.
                    index = 1;
                    return;
                case 7:
                    img = sprites[32].frames[0][i];
                    break;
                case 8:
                    // Mode 8 takes its images from sprite 0 itself, frames 71, 73, 72 and then 74
                    // to 82. They are read before the loop below clears that range.
                    switch (i) {
                        case 0:
                            img = sprites[0].frames[0][71];
                            break;
                        case 1:
                            img = sprites[0].frames[0][73];
                            break;
                        case 2:
                            img = sprites[0].frames[0][72];
                            break;
                        default:
                            img = sprites[0].frames[0][71 + i];
                            break;
                    }
                    break;
                default:
                    break;
            }
            if (index == 0) {
                switch (i) {
                    case 0:
                        sprites[0].frames[0][52] = img;
                        break;
                    case 1:
                        sprites[0].frames[0][10] = img;
                        break;
                    case 2:
                        sprites[0].frames[0][11] = img;
                        break;
                    case 3:
                        sprites[0].frames[0][37] = img;
                        break;
                    case 4:
                        sprites[0].frames[0][35] = img;
                        break;
                    case 5:
                        sprites[0].frames[0][34] = img;
                        break;
                    case 6:
                        sprites[0].frames[0][36] = img;
                        break;
                    case 7:
                        sprites[0].frames[0][33] = img;
                        break;
                    case 8:
                        sprites[0].frames[0][31] = img;
                        break;
                    case 9:
                        sprites[0].frames[0][32] = img;
                        break;
                    case 10:
                        sprites[0].frames[0][30] = img;
                        break;
                    case 11:
                        sprites[0].frames[0][29] = img;
                        break;
                    default:
                        break;
                }
            }
        }
        // The source sprite is dropped, since its images now live inside sprite 0.
        switch (mode) {
            case 1:
                sprites[27] = null;
                break;
            case 2:
                sprites[28] = null;
                break;
            case 3:
                sprites[29] = null;
                break;
            case 4:
                sprites[30] = null;
                break;
            case 5:
                sprites[31] = null;
                break;
            case 7:
                sprites[32] = null;
                break;
            default:
                break;
        }
        // Clears frames 70 to 81 of sprite 0, leaving the copied images as the only versions in
        // use.
        for (int i = 0; i < 12; i++) {
            switch (i) {
                case 0:
                    sprites[0].frames[0][70] = null;
                    break;
                case 1:
                    sprites[0].frames[0][72] = null;
                    break;
                case 2:
                    sprites[0].frames[0][71] = null;
                    break;
                default:
                    sprites[0].frames[0][70 + i] = null;
                    break;
            }
        }
    }

    private void loadFirstSprites() {
        getOrLoadSprite(75);
        getOrLoadSprite(0);
    }

    private static void updateEmptyStage() {
    }

    private void updateGameplay() {
        // play is called every frame while music is on, which also restarts a paused track.
        if (musicOn) {
            if (soundPlayer != null) {
                soundPlayer.play();
            }
        }
        // With any menu open, the world stands still. Only the menu input in handleInput runs.
        if (menuCursor == -1) {
            if (state != 5) {
                return;
            }
            // Puts the camera back where updateCamera saved it before jittering. After
            // cameraTimeout frames the jitter stops and the saved position is cleared.
            if (cameraReset) {
                cameraX = savedCameraX;
                cameraY = savedCameraY;
                cameraTimer++;
                if (cameraTimer >= cameraTimeout) {
                    cameraReset = false;
                    savedCameraX = 0;
                    savedCameraY = 0;
                }
            }

            // Scripts take priority over entity updates, and a showing dialogue freezes entities.
            // The camera and banner move either way.
            if (ScriptPlayer.hasActiveScripts()) {
                ScriptPlayer.runScripts();
            } else if (!taskShowing) {
                updateEntities();
            }
            updateCamera();
            updateScroll();
        }
    }

    private void updateScroll() {
        switch (introPhase) {
            case 0:
                introX = -100;
                introPhase = 1;
                break;
            case 1:
                //播放开场动画
                introX += (GameEngine.screenWidth + 100) / 2 / 12;
                ++introTimer;
                if (introTimer == 13) {
                    introPhase = 2;
                    introTimer = 0;
                }
                break;
            case 2:
                ++introTimer;
                if (introTimer == 13) {
                    introPhase = 3;
                    introTimer = 0;
                }
                break;
            case 3:
                introX += (GameEngine.screenWidth + 100) / 2 / 12;
                ++introTimer;
                if (introTimer == 13) {
                    introPhase = 4;
                    introTimer = 0;
                }
                break;
        }
    }

    public static void updateCamera() {
        // Velocity queued by tryMove is applied first.
        cameraX += cameraVelX;
        cameraY += cameraVelY;
        // While cameraReset is set, the moved position is saved and the camera is nudged by a
        // random amount. updateGameplay restores the saved position on the next frame.
        if (cameraReset) {
            savedCameraX = cameraX;
            savedCameraY = cameraY;
            cameraX += MathUtil.randomRange(0, 5);
            cameraVelX = 0;
            cameraVelY = 0;
        } else if (!ScriptPlayer.scriptWaiting && !taskShowing) {
            cameraVelX = 0;
            cameraVelY = 0;
        } else {
            // The next view rectangle is tested with MathUtil.containsTile for tile 0. When it
            // reports one, motion stops and the follow mode is skipped this frame.
            if (MathUtil.containsTile(new int[]{
                cameraX + cameraVelX,
                cameraY + cameraVelY,
                cameraX + cameraVelX + GameEngine.screenWidth,
                cameraY + cameraVelY + GameEngine.screenHeight},
                0)) {
                cameraVelX = 0;
                cameraVelY = 0;
                return;
            }
            switch (cameraMode) {
                case 0:
                    cameraVelX = 0;
                    cameraVelY = 0;
                    break;
                case 1:
                    // Mode 1 keeps the player a quarter of the screen from the left edge, and mode
                    // 3 three quarters. For example, a width of 240 gives player.x - 60 and
                    // player.x - 180. Mode 2 centres the player and then hands over to
                    // centerCamera.
                    cameraX = player.x - GameEngine.screenWidth / 4;
                    break;
                case 2:
                    cameraX = player.x - GameEngine.screenWidth / 2;
                    centerCamera();
                    break;
                case 3:
                    cameraX = player.x - (GameEngine.screenWidth - GameEngine.screenWidth / 4);
                    break;
            }
        }
    }

    // drops any pending camera move, so the camera holds while the player is placed on screen
    public static void lockCamera() {
        cameraVelX = 0;
        cameraVelY = 0;
    }

    public static boolean tryMove(int x, int y) {
        // Tests the view as it would be after both the velocity already queued and this move. For
        // example, cameraX 100, queued 4 and move 3 give 107.
        int testX = cameraX + x + cameraVelX;
        int testY = cameraY + y + cameraVelY;
        //判断碰撞
        boolean nearWall = MathUtil.containsTile(new int[]{
            testX,
            testY,
            testX + GameEngine.screenWidth,
            testY + GameEngine.screenHeight},
            0);
        // A blocked move changes nothing and reports false.
        if (nearWall)
            return false;

        //流动背景
        scrollBackground(bgScrollFlag);
        // The move is only queued here. updateCamera applies it on the next frame.
        cameraVelX += x;
        cameraVelY += y;
        return true;
    }

    private void updateEntities() {
        // Both lists are rebuilt from scratch every frame, so nothing is kept in them from the
        // previous frame.
        activeCount = 0;
        nearCount = 0;

        for (int i = 0; i < entities.length; ++i) {
            if (entities[i] != null) {
                if (entities[i].isOnScreen()) {
                    int type = entities[i].type;
                    // On screen, types 26 to 40, 61 and 62 go to the near list (up to 100) and the
                    // rest to the active list (up to 50).
                    if (type > 25 && type <= 40 || type == 61 || type == 62) {
                        if (nearCount < 100) {
                            nearEntities[nearCount++] = entities[i];
                        }
                    } else if (activeCount < 50) {
                        activeEntities[activeCount++] = entities[i];
                    }
                } else if (activeCount < 50) {
                    if (entities[i].type > 15 && entities[i].type < 25 && entities[i].solid) {
                        activeEntities[activeCount++] = entities[i];
                    }

                    if ((entities[i].type > 25 && entities[i].type < 40 || entities[i].type == 61 || entities[i].type == 62) && nearCount < 100) {
                        nearEntities[nearCount++] = entities[i];
                    }
                }
            }
        }

        //玩家不在屏幕内时重新对准镜头
        if (player != null) {
            // An off-screen player makes the camera recentre on them at once.
            if (!player.isOnScreen()) {
                centerCamera();
            }
        }

        for (int i = 0; i < activeCount; i++) {
            if (activeEntities[i] != null) {
                // Expired entities are removed from all tables. Others run their behaviour.
                if (((Sprite) activeEntities[i]).expired) {
                    removeEntity(activeEntities[i]);
                } else {
                    activeEntities[i].runBehaviour();
                }
            }
        }

        // Leftover slots from a longer list in the previous frame are cleared.
        for (int i = activeCount; i < activeEntities.length; i++) {
            if (activeEntities[i] != null) {
                activeEntities[i] = null;
            }
        }

        for (int i = 0; i < nearCount; i++) {
            if (nearEntities[i] != null && nearEntities[i].solid) {
                // Solid near entities live for a fixed number of frames. frameDelay is compared
                // before it is incremented, so with maxDistance 3 the behaviour runs on four
                // frames and the entity is removed on the fifth. Non-solid ones neither age nor
                // run.
                if (((Sprite) nearEntities[i]).frameDelay++ > (nearEntities[i]).maxDistance) {
                    removeEntity(nearEntities[i]);
                } else {
                    nearEntities[i].runBehaviour();
                }
            }
        }

        for (int i = nearCount; i < nearEntities.length; i++) {
            if (nearEntities[i] != null) {
                nearEntities[i] = null;
            }
        }
    }

    public boolean render(Graphics2D g) {
        // Nothing is drawn while paused, and false is returned for that frame.
        if (loading) {
            return false;
        }
        if (gfx == null) {
            gfx = g;
        }
        clearScreen();

        // A failure while drawing is kept in lastError and the frame is still reported as drawn.
        try {
            renderState(state);
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e;
        }
        return true;
    }

    public void renderState(short gameState) {
        switch (gameState) {
            case 1:
                EffectList.drawHudOverlay(gfx, menuText);
                break;
            case 2:
                drawIntro();
                break;
            case 3:
                EffectList.updateIntroScreen(gfx, menuText);
                break;
            case 4:
                EffectList.drawEnergyBar(gfx, menuText, gameSubStep, 105);
                break;
            case 5:
                drawGameplay();
                break;
            case 6:
                EffectList.drawNoticeScreen(gfx, menuText);
                break;
            case 7:
                drawSplash();
                break;
            case 8:
                EffectList.drawStartScreen(gfx, menuText);
                break;
            case 9:
                EffectList.drawConfirmScreen(gfx, menuText);
                break;
            case 10:
                EffectList.drawResultScreen(gfx, menuText);
                break;
            case 11:
                EffectList.drawSlotButton(gfx, menuText, stage);
                break;
            case 12:
                drawSequence();
        }
    }

    private static void drawSplash() {
        if (sprites[76] != null) {
            // Shows frame cutsceneTimer of the splash animation, the same counter that
            // updateBossIntro advances.
            sprites[76].drawTransformedFrame(gfx, 0, cutsceneTimer, 30, 50, 0, 0, 0);
        }
    }

    private static void drawMenuFrameBase() {
        // The right button and its label frame the panel. Frame 71 draws at the first row, then
        // frame 72 marks the row chosen by optionCursor.
        sprites[4].drawTransformedFrame(gfx, 39, 0, BTN_RIGHT_X, BTN_Y, 0, 0, 0);
        EffectList.drawPanel(gfx, sprites, 35, 62, 176, 208, 5924215);
        sprites[4].drawTransformedFrame(gfx, 19, 0, BTN_RIGHT_LABEL_X, BTN_LABEL_Y, 0, 0, 0);
        sprites[4].drawTransformedFrame(gfx, 71, 0, 195, 85, 0, 0, 0);
        gfx.setColor(-1);
        switch (optionCursor) {
            case 0:
                // Page 0 shows rows 37 to 44 and page 1 shows rows 45 to 50 plus row 56, 20 pixels
                // apart.
                for (byte i = 0; i < 8; i++) {
                    menuText[37 + i].drawRow(gfx, 50, 80 + i * 20, 13);
                }
                sprites[4].drawTransformedFrame(gfx, 72, 0, 195, 85, 0, 0, 0);
                break;
            case 1:
                for (byte i = 0; i < 6; i++) {
                    menuText[37 + i + 8].drawRow(gfx, 50, 80 + i * 20, 13);
                }
                menuText[56].drawRow(gfx, 50, 200, 13);
                sprites[4].drawTransformedFrame(gfx, 72, 0, 195, 155, 0, 0, 0);
                break;
        }
    }

    //标题
    private static void drawIntro() {
        if (sprites[21] != null) {
            sprites[21].drawTransformedFrame(gfx, 0, 0, 0, 0, 0, 0, 0);
        }
        if (introDone) {
            sprites[88].drawTransformedFrame(gfx, 0, 0, 20, 10, 0, 0, 0);
            gfx.setColor(4783872);
            // Each menu entry shows its own label row at the bottom.
            switch (menuSel) {
                case 0:
                    menuText[28].drawRow(gfx, 100, 284, 13);
                    break;
                case 1:
                    menuText[31].drawRow(gfx, 100, 284, 13);
                    break;
                case 2:
                    menuText[20].drawRow(gfx, 100, 284, 13);
                    break;
                case 3:
                    menuText[21].drawRow(gfx, 100, 284, 13);
                    break;
                case 4:
                    menuText[36].drawRow(gfx, 100, 284, 13);
                    break;
                case 5:
                    menuText[78].drawRow(gfx, 100, 284, 13);
                    break;
                case 6:
                    menuText[29].drawRow(gfx, 100, 284, 13);
                    break;
            }
            if (sprites[48] != null) {
                // phaseStartTime is used here as a frame counter cycling 0 to 3. changeState(2)
                // sets it to 0 before this runs.
                sprites[48].drawTransformedFrame(gfx, 0, (int) phaseStartTime, 123, 304, 0, 0, 0);
                phaseStartTime += 1L;
                if (phaseStartTime == 4L) {
                    phaseStartTime = 0L;
                }
            }
            // menuSub picks the open page. 1 to 3 are full panels, 4 is the new-game confirmation,
            // and 5 is the no-save notice.
            switch (menuSub) {
                case 1:
                    sprites[4].drawTransformedFrame(gfx, 39, 0, BTN_RIGHT_X, BTN_Y, 0, 0, 0);
                    EffectList.drawPanel(gfx, sprites, 35, 62, 176, 208, 5924215);
                    EffectList.drawSummaryPanel(gfx, sprites, menuText);
                    sprites[4].drawTransformedFrame(gfx, 19, 0, BTN_RIGHT_LABEL_X, BTN_LABEL_Y, 0, 0, 0);
                    break;
                case 2:
                    drawMenuFrameBase();
                    break;
                case 3:
                    sprites[4].drawTransformedFrame(gfx, 39, 0, BTN_RIGHT_X, BTN_Y, 0, 0, 0);
                    EffectList.drawPanel(gfx, sprites, 35, 62, 176, 208, 5924215);
                    sprites[4].drawTransformedFrame(gfx, 19, 0, BTN_RIGHT_LABEL_X, BTN_LABEL_Y, 0, 0, 0);
                    gfx.setColor(-1);
                    for (byte i = 0; i < 4; i++) {
                        menuText[51 + i].drawRow(gfx, 50, 80 + i * 20, 12);
                    }
                    gfx.drawString("Email:", 40, 160, 20);
                    gfx.drawString("service@mail.example", 40, 180, 20);
                    break;
                case 4:
                    EffectList.drawPanel(gfx, sprites, 0, GameEngine.screenHeight / 2, GameEngine.screenWidth, 30, 3748938);
                    sprites[4].drawTransformedFrame(gfx, 38, 0, 0, BTN_Y, 0, 0, 0);
                    sprites[4].drawTransformedFrame(gfx, 39, 0, BTN_RIGHT_X, BTN_Y, 0, 0, 0);
                    sprites[4].drawTransformedFrame(gfx, 18, 0, 13, BTN_LABEL_Y, 0, 0, 0);
                    sprites[4].drawTransformedFrame(gfx, 19, 0, BTN_RIGHT_LABEL_X, BTN_LABEL_Y, 0, 0, 0);
                    gfx.setColor(4783872);
                    menuText[148].drawWrapped(gfx, 10, GameEngine.screenHeight / 2 + 10, GameEngine.screenWidth, 13, 13);
                    break;
                case 5:
                    EffectList.drawPanel(gfx, sprites, 0, GameEngine.screenHeight / 2, GameEngine.screenWidth, 30, 3748938);
                    sprites[4].drawTransformedFrame(gfx, 39, 0, BTN_RIGHT_X, BTN_Y, 0, 0, 0);
                    sprites[4].drawTransformedFrame(gfx, 19, 0, BTN_RIGHT_LABEL_X, BTN_LABEL_Y, 0, 0, 0);
                    gfx.setColor(4783872);
                    menuText[149].drawWrapped(gfx, 10, GameEngine.screenHeight / 2 + 10, GameEngine.screenWidth, 13, 13);
                    break;
            }
        } else {
            int speed = 0;
            // The logo drops in over seven frames at y -10, 0, 10, 30, 10, 15 and 10. The seventh
            // frame sets introDone, which lets the title menu take input.
            switch (introPhaseIndex) {
                case 0:
                    speed = -10;
                    break;
                case 1:
                    speed = 0;
                    break;
                case 2:
                    speed = 10;
                    break;
                case 3:
                    speed = 30;
                    break;
                case 4:
                    speed = 10;
                    break;
                case 5:
                    speed = 15;
                    break;
                case 6:
                    speed = 10;
                    introDone = true;
            }
            if (sprites[88] != null) {
                sprites[88].drawTransformedFrame(gfx, 0, 0, 20, speed, 0, 0, 0);
            }
            introPhaseIndex++;
        }
    }

    // 暂停游戏
    public void onPause() {
        // Setting loading makes runFrame wait for Start before anything moves again. Music is
        // paused so it can resume from the same place.
        Keys.reset();
        loading = true;
        if (musicOn && soundPlayer != null) {
            soundPlayer.pause();
        }
    }

    // 按键按下事件
    public void onKeyPressed(int keyCode) {
        // Only records the key. runFrame turns the recorded bits into held and pressed state at
        // the start of the next frame.
        Keys.pressKey(keyCode);
    }

    // 按键释放事件
    public void onKeyReleased(int keyCode) {
        Keys.releaseKey(keyCode);
    }
}
