/*
 * Tracks tasks as rows of nine shorts together with per-task state, counts and progress. initTasks
 * must run before the lookups. buildTaskRows seeds column 0 from map entities, loadTaskRows
 * replaces each seeded row whose id matches a row in /text/task.in2, and loadTaskIds reads an id
 * order from /text/task.in3. startTask moves a row from state 0 to 1, advanceTask counts hits on
 * rows in state 1, and isTaskActive looks for state 2.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class TaskTable implements GameConstants, ItemTable {
	public static TileRenderer[] tasks;
	public static short[][] taskRows;
	public static short[] taskIds;
	public static byte[] taskState;
	public static byte completedCount = 0;
	public static byte[] taskProgress;
	public static byte[] taskCounts;
	public static byte currentTask = -1;
	public static short taskGroup = 0;
	public static short taskStep;
	public static byte taskFlag;
	public static byte taskIndex;

	public static int lastTaskIndex;
	public static long lastTaskTime;
	public static short idleTicks;
	public static byte pendingTask = -1;
	public static byte pendingGroup = -1;

	/**
	 * Only rows in state 1 whose column 5 equals key are candidates. The random check makes a
	 * candidate match only on some calls, and the first row that passes returns its column 3.
	 */
	public static int findTaskFor(final int key) {
		if (TaskTable.taskState==null) {
			return -1;
		}
		for (int i = 0; i<TaskTable.taskState.length; ++i) {
			if (TaskTable.taskState[i]==1&&TaskTable.taskRows[i][3]!=-1&&TaskTable.taskRows[i][5]==key&&MathUtil.randomRange(0, 10)<4) {
				return TaskTable.taskRows[i][3];
			}
		}
		return -1;
	}

	/**
	 * Rows with column 1 set count hits on targetId in taskCounts, up to the limit in column 2.
	 * Other rows count itemId in taskProgress, up to column 6. The method returns true on the hit
	 * that reaches a limit; hits below the limit keep scanning the later rows.
	 */
	public static boolean advanceTask(final int targetId, final int itemId) {
		if (TaskTable.taskState==null) {
			return false;
		}
		for (int i = 0; i<TaskTable.taskState.length; ++i) {
			if (TaskTable.taskState[i]==1) {
				if (TaskTable.taskRows[i][1]!=-1) {
					if (TaskTable.taskRows[i][1]==targetId&&TaskTable.taskCounts[i]<TaskTable.taskRows[i][2]) {
						TaskTable.lastTaskIndex = i;
						TaskTable.lastTaskTime = System.currentTimeMillis();
						TaskTable.idleTicks = 0;
						++TaskTable.taskCounts[i];
						if (TaskTable.taskCounts[i]==TaskTable.taskRows[i][2]) {
							// counter is raised both before and after checkRewards, so each
							// completion adds two.
							++GameScreen.player.counter;
							GameScreen.checkRewards((byte) 1);
							++GameScreen.player.counter;
							return true;
						}
					}
				}
				else if (TaskTable.taskRows[i][3]!=-1&&TaskTable.taskRows[i][3]==itemId&&TaskTable.taskProgress[i]<TaskTable.taskRows[i][6]) {
					TaskTable.lastTaskIndex = i;
					TaskTable.lastTaskTime = System.currentTimeMillis();
					TaskTable.idleTicks = 0;
					++TaskTable.taskProgress[i];
					if (TaskTable.taskProgress[i]==TaskTable.taskRows[i][6]) {
						++GameScreen.player.counter;
						GameScreen.checkRewards((byte) 1);
						++GameScreen.player.counter;
						return true;
					}
				}
			}
		}
		return false;
	}

	private static void loadTaskRows() {
		try {
			final DataInputStream dataInputStream = GameScreen.resourceLoader.openResource("/text/task.in2");
			final byte[] buffer = new byte[4];
			short count;
			// The loop stops at the first null, so tasks must contain one. With 20 leading tasks,
			// the file supplies 20/5 = 4 rows of nine 4-byte values.
			for (count = 0; TaskTable.tasks[count]!=null; ++count) {
			}
			for (byte rowIndex = 0; rowIndex<count/5; ++rowIndex) {
				final short[] row = new short[9];
				for (int k = 0; k<9; ++k) {
					dataInputStream.readFully(buffer);
					row[k] = (short)MathUtil.bytesToInt(buffer);
				}
				// A row read from the file replaces every seeded row with the same id, and a row
				// with no match is dropped.
				for (byte b = 0; b<TaskTable.taskRows.length; ++b) {
					if (row[0]==TaskTable.taskRows[b][0]) {
						TaskTable.taskRows[b] = row;
					}
				}
			}
			dataInputStream.close();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private static void loadTaskIds() {
		try {
			final DataInputStream dataInputStream = GameScreen.resourceLoader.openResource("/text/task.in3");
			final byte[] buffer = new byte[4];
			short index = 0;
			TaskTable.taskIds = new short[TaskTable.tasks.length];
			short count = 0;
			// Unlike loadTaskRows, this counts every non-null task, not only the leading ones.
			for (short k = 0; k<TaskTable.tasks.length; ++k) {
				if (TaskTable.tasks[k]!=null) {
					++count;
				}
			}
			while (index<count/5) {
				dataInputStream.readFully(buffer);
				TaskTable.taskIds[index] = (short)MathUtil.bytesToInt(buffer);
				++index;
			}
			dataInputStream.close();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only entities of type 52 in animation 0 seed a row, with their width as the id. count must
	 * be at least the number of such entities, and any rows left over keep id 0.
	 */
	public static short[][] buildTaskRows(final int count) {
		TaskTable.taskRows = new short[count][9];
		short row = 0;
		for (int i = 0; i<GameScreen.entities.length; ++i) {
			if (GameScreen.entities[i]!=null&&GameScreen.entities[i].type==52&&GameScreen.entities[i].getAnimIndex()==0) {
				TaskTable.taskRows[row][0] = (short)GameScreen.entities[i].width;
				++row;
			}
		}
		return TaskTable.taskRows;
	}

	public static void resetTasks() {
		TaskTable.taskRows = null;
		TaskTable.taskIds = null;
		TaskTable.taskState = null;
		TaskTable.taskProgress = null;
		TaskTable.taskCounts = null;
		TaskTable.currentTask = -1;
		TaskTable.completedCount = 0;
		TaskTable.taskGroup = 0;
		TaskTable.taskStep = 0;
		TaskTable.taskFlag = 0;
		TaskTable.taskIndex = 0;
	}

	public static void initTasks(final int count) {
		TaskTable.taskRows = buildTaskRows(count);
		loadTaskRows();
		loadTaskIds();
		// These arrays start at zero, so every task begins in state 0 with no counts or progress.
		TaskTable.taskState = new byte[count];
		TaskTable.taskProgress = new byte[count];
		TaskTable.taskCounts = new byte[count];
	}

	public static boolean isTaskActive(final int taskId) {
		if (TaskTable.taskRows==null) {
			return false;
		}
		for (byte b = 0; b<TaskTable.taskRows.length; ++b) {
			if (TaskTable.taskRows[b][0]==taskId&&TaskTable.taskState[b]==2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the position of the row's id in taskIds, or -1 when the id is absent.
	 */
	public static short findTaskIndex(final int row) {
		for (short index = 0; index<TaskTable.taskIds.length; ++index) {
			if (TaskTable.taskRows[row][0]==TaskTable.taskIds[index]) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Only a row in state 0 can start, so a repeated call for the same task returns false.
	 * taskIndex ends at the last position in taskIds that matches the id.
	 */
	public static boolean startTask(final int taskId) {
		for (int i = 0; i<TaskTable.taskState.length; ++i) {
			if (TaskTable.taskRows[i][0]==taskId&&TaskTable.taskState[i]==0) {
				TaskTable.taskState[i] = 1;
				++TaskTable.completedCount;
				for (int j = 0; j<TaskTable.taskIds.length; ++j) {
					if (TaskTable.taskIds[j]==TaskTable.taskRows[i][0]) {
						TaskTable.taskIndex = (byte)j;
					}
				}
				TaskTable.taskStep = 0;
				return true;
			}
		}
		return false;
	}
}
