/*
 * Implements a game entity that carries its position, velocity, animation state, collision boxes
 * and per-type behaviour, all chosen by the integer type. Entities come from map records (the
 * short[] constructor) or are spawned as effects and hazards (the int constructor). Each tick the
 * owner calls update to draw the sprite and step its animation, and runBehaviour to move it, test
 * it against GameScreen.player and remove it when done. Collision boxes are built by
 * computeBounds, so call it before the overlap helpers and before moveWithCollision.
 * moveWithCollision probes 16-pixel tiles in GameScreen.worldMap through static scratch fields
 * that every Sprite shares.
 */
package unnamed;

public class Sprite implements GameConstants, ItemTable, Drawable
{
	public boolean solid=true;
	/**
	 * Cleared when a one-shot effect reaches its last frame; for type 33, update stops drawing
	 * once it is false.
	 */
	public boolean waiting=true;
	public int marginX=0;//范围隐藏边界
	public int marginY=0;
	public int activeMarginX=1;//范围显示边界
	public int activeMarginY=1;
	
	
	
	public int lastDx;
	public int lastDy;
	/**
	 * Bit 0 doubles as the mirrored flag from map data; bits 16 and 32 are switched by
	 * applyAction; for several types, 0 and 1 are read as the facing used to choose knockback
	 * direction.
	 */
	public int flags;//flip
	public int variant;
	/**
	 * Set by setAnim to the index that was active before the switch.
	 */
	public int prevAnimIndex = -1;//saved
	public int savedIndex = -1;
	/**
	 * Also selects a draw and bounds mode: when frameTick is negative, a non-negative animIndex
	 * means a single cell.
	 */
	public int animIndex = -1;//动画
	public int frameIndex;//frame
	/**
	 * Ticks spent on the current frame; a negative value selects the cell-based draw and bounds
	 * modes instead of timed frames.
	 */
	public int frameTick;//anim_delay
	public int totalTicks;
	public int frameCount;//anim_num_frames
	//几个边界盒
	public short[] bounds;
	/**
	 * Two extra boxes from animation parts 1 and 2; overlapsAnyBox tests these, not the main box.
	 */
	public short[][] childBounds;
	/**
	 * Box from animation part -1; collidesWithPlayer tests it against GameScreen.inventory.
	 */
	public short[] extraBounds;
	/**
	 * Set by setAnim and cleared by computeBounds.
	 */
	public boolean dirty;
	
	
	public Animation animation;
	public Sprite nextSprite;
	public Sprite childSprite;
	public Sprite[] subSprites;
	
	//移动数据
	public int velX;
	public int velY;
	public int accelX;
	public int accelY;
	
	//地位
	public int x;
	public int y;
	
	public boolean onGround = true;//是否在地面上
	//4个方向是否阻碍
	public boolean leftBlocked = false;
	public boolean rightBlocked = false;
	public boolean topBlocked = false;
	public boolean bottomBlocked = false;
	public boolean expired = false;//是否完成
	public boolean useGravity = true;
	public boolean alwaysVisible = false;
	public boolean alwaysActive = false;
	/**
	 * Besides size, update and runBehaviour treat the player's width as hit points; type 52 keeps
	 * a task id here, type 53 a flash colour, type 61 the number it shows.
	 */
	public int width,height;//图片的大小
	public int stepCount=0;
	public boolean dead=false;
	
	public int pendingCount=0;
	public int timer=0;
	public int subtype;
	public int frameDelay=0;
	public boolean frozen=false;
	public boolean spawned=false;
	public int maxDistance=90;
	
	/**
	 * Computed by collidesWithPlayer as a count of half-view units from the view centre.
	 */
	public int distance=10;
	/**
	 * collidesWithPlayer only does the box test when distance is at or below this.
	 */
	public int range=1;
	
	protected boolean looping;
	public boolean mirrored;
	public int typeId;
	public int type;
	public int scrollOffset=0;
	public int direction;
	
	/**
	 * For map sprites this keys other data: the map loaded by onPlayerTouch, the entity found by
	 * transition, or a pending task for type 53.
	 */
	public int itemId=-1;
	public short secondaryItem;
	
	public static final int[] grayLevels = {170, 136, 102, 51};
	public static int counter;
	
	/**
	 * While above zero, update counts it down instead of advancing frames.
	 */
	protected int recoverTimer=0;
	public boolean landed;
	
	public byte cycleMode;
	public short[] cachedBounds;
	
	/**
	 * Counts update calls for type 62, capped at 10; only the values 0, 1 and above 1 change its
	 * behaviour.
	 */
	int shotIndex=0;
	/**
	 * Trail snapshots of frameIndex, x, y and flags, newest in row 0; update shifts rows down one
	 * each call for type 62.
	 */
	protected int[][] history=new int[3][4];
	
	
	//碰撞
	static boolean hitY=false;
	static boolean hitX=false;
	public static int tileStart=0;
	public static int tileEnd=0;
	static int absVelYCells = 0;
	static int absVelXCells = 0;
	static int maxCells = 0;
	static int signY = 0;
	static int signX = 0;
	static int stepIndex = 0;
	static int stepDy = 0;
	static int stepDx = 0;
	
	public int exitLevel;
	public int exitSlot;
	public int extraArg;
	
	//90°度范围内正弦值
		static final short[] sinTable = new short[]{
			0,175,
			349,524,
			698,872,
			1045,1219,
			1392,1564,
			1736,1908,
			2079,2249,
			2419,2588,
			2756,2924,
			3090,3255,
			3420,3584,
			3746,3907,
			4067,4226,
			4384,4540,
			4695,4848,
			5000,5150,
			5299,5446,
			5592,5736,
			5878,6018,
			6156,6293,
			6428,6561,
			6691,6820,
			6947,7071,
			7193,7314,
			7431,7547,
			7660,7771,
			7880,7986,
			8090,8192,
			8290,8387,
			8480,8572,
			8660,8746,
			8829,8910,
			8988,9063,
			9135,9205,
			9272,9336,
			9397,9455,
			9511,9563,
			9612,9659,
			9703,9744,
			9781,9816,
			9848,9877,
			9902,9925,
			9945,9962,
			9976,9986,
			9994,9998,
			10000
		};
		
		//这是tan
		  public static final int[] tanTable = new int[] { 
			  0, 18, 36, 54, 72, 
			  90, 108, 126, 144, 162, 
			  181, 199, 218, 236, 255, 
			  274, 294, 313, 333, 353, 
			  373, 393, 414, 435, 456, 
			  477, 499, 522, 544, 568, 
			  591, 615, 640, 665, 691, 
			  717, 744, 772, 800, 829, 
			  859, 890, 922, 955, 989, 
			  1024, 1060, 1098, 1137, 1178, 
			  1220, 1265, 1311, 1359, 1409, 
			  1462, 1518, 1577, 1639, 1704, 
			  1774, 1847, 1926, 2010, 2100, 
			  2196, 2300, 2412, 2534, 2668, 
			  2813, 2974, 3152, 3349, 3571, 
			  3822, 4107, 4435, 4818, 5268, 
			  5807, 6465, 7286, 8340, 9743, 
			  11704, 14644, 19539, 29324, 58665
		  };
	
		   /**
		    * Drops all references and recursively releases childSprite and each sub-sprite before
		    * unlinking them; nextSprite is only unlinked, not released.
		    */
		   public void release()
		   {
		     this.bounds = null;
		     this.cachedBounds = null;
		     this.childBounds = null;
		     this.extraBounds = null;
		     this.nextSprite = null;
		     this.animation = null;
		     if (this.childSprite != null) {
		       this.childSprite.release();
		     }
		     this.childSprite = null;
		     if (this.subSprites != null)
		     {
		       for (int i = 0; i < this.subSprites.length; i++) {
		         if (this.subSprites[i] != null) {
		           this.subSprites[i].release();
		         }
		         this.subSprites[i] = null;
		       }
		     }
		     this.subSprites = null;
		   }
		
		   //碰到玩家
		   public boolean collidesWithPlayer()
		   {
		     // Offsets are taken from the view centre, which is the camera position plus half the
		     // view size.
		     int dx = this.x - (GameScreen.cameraX + VIEW_HALF_W);
		     int dy = this.y - (GameScreen.cameraY + VIEW_HALF_H);
		     if (dx < 0) {
		       dx = -dx;
		     }
		     if (dy < 0) {
		       dy = -dy;
		     }
		     // Integer division makes each axis count whole half-view units; for example, dx of
		     // 1.5 half-widths and dy of 0.4 half-heights give distance 1 + 0 = 1.
		     this.distance = (dx / VIEW_HALF_W + dy / VIEW_HALF_H);
		     if (this.distance <= this.range)
		     {
		       // extraBounds must be refreshed for the current position before the test.
		       computeBounds();
		       return boundsOverlap(GameScreen.inventory, this.extraBounds);
		     }
		     return false;
		   }
		
		   //新建anim
		   public void setAnim(int anim, boolean loop)
		   {
			   //更新
		     this.prevAnimIndex = this.animIndex;
		     // Every counter restarts, so calling this each tick with the same index pins the
		     // animation to frame 0; runBehaviour guards its calls with getAnimIndex.
		     this.animIndex = anim;
		     this.frameIndex = 0;
		     this.frameTick = 0;
		     this.totalTicks = 0;
		     this.looping = loop;
		     //set帧
		     if (this.animation != null) {
		       // Without an animation frameCount is left as it was.
		       this.frameCount = this.animation.getFrameCount(this.animIndex);
		     }
		     this.dirty = true;
		   }
		
		   public int getAnimIndex()
		   {
		     return this.animIndex;
		   }
		
		   /**
		    * True with no animation, and otherwise only on the final frame's final tick. A frame
		    * with delay 0 never advances, so on the last frame it counts as finished at once.
		    */
		   public boolean isLastFrame()
		   {
		     if (this.animation == null) {
		       return true;
		     }
		     if (this.frameIndex != this.animation.getFrameCount(this.animIndex) - 1) {
		       return false;
		     }
		     int len = this.animation.getFrameDelay(this.animIndex, this.frameIndex);
		     return (len == 0) || (this.frameTick == len - 1);
		   }
		
		   protected void drawSprite(int camX, int camY)
		   {
		     // Loads the animation on first draw from itemMap when the type has an entry.
		     if ((this.animation == null) && (itemMap[this.type] != -1))
		     {
		       this.animation = GameScreen.getSprite(itemMap[this.type]);
		       if (this.animation == null) {
		         return;
		       }
		     }
		     // The same three-way choice as computeBounds: a non-negative frameTick draws the
		     // timed frame, otherwise a non-negative animIndex draws one cell, otherwise a
		     // non-negative frameIndex draws that cell's parts.
		     if (this.frameTick >= 0) {
		       this.animation.drawTransformedFrame(GameScreen.gfx, this.animIndex, this.frameIndex, this.x, this.y, this.flags, camX, camY);
		     } else if (this.animIndex >= 0) {
		       this.animation.drawCell(GameScreen.gfx, this.animIndex, this.x, this.y, this.flags);
		     } else if (this.frameIndex >= 0) {
		       this.animation.drawCellParts(GameScreen.gfx, this.frameIndex, this.x, this.y, this.flags, camX, camY);
		     }
		     // Stores the sprite's screen-space position from this draw; type 62 copies the
		     // player's pair when collected.
		     this.lastDx = (this.x - camX);
		     this.lastDy = (this.y - camY);
		   }
		
		   /**
		    * Each frame stays up for its delay in calls. With delay 3, the first two calls only
		    * count and the third resets frameTick and moves on. A delay of 0 freezes the frame.
		    */
		   protected void advanceFrame()
		   {
		     if (this.animation != null)
		     {
		       int len = this.animation.getFrameDelay(this.animIndex, this.frameIndex);
		       if (len == 0) {
		         return;
		       }
		       this.frameTick += 1;
		       this.totalTicks += 1;
		       if (len > this.frameTick) {
		         return;
		       }
		       this.frameTick = 0;
		       // Type 0 in animation 3 holds on frame 1 and never passes it here.
		       if ((this.animIndex == 3) && (this.frameIndex == 1) && (this.type == 0)) {
		         return;
		       }
		       this.frameIndex += 1;
		       // Non-looping animations clamp to the last frame, so the wrap below only fires for
		       // looping ones, and only a wrap resets recoverTimer.
		       if ((!this.looping) && (this.frameIndex == this.animation.getFrameCount(this.animIndex))) {
		         this.frameIndex = (this.animation.getFrameCount(this.animIndex) - 1);
		       }
		       if (this.frameIndex >= this.animation.getFrameCount(this.animIndex))
		       {
		         this.frameIndex = 0;
		         resetRecover();
		       }
		     }
		   }
		
		   //获取范围
		   public short[] computeBounds()
		   {
		     // Any existing cachedBounds wins outright; the animation is not consulted.
		     this.dirty = false;
		     if (this.cachedBounds != null)
		     {
		       this.bounds = this.cachedBounds;
		       return this.cachedBounds;
		     }
		     // Arrays are allocated once on the first call and reused after that, so callers
		     // holding these arrays see later updates.
		     if (this.bounds == null)
		     {
		       this.bounds = new short[4];
		       this.childBounds = new short[2][4];
		       this.extraBounds = new short[4];
		     }
		     else if ((this.type == 52) || (this.type == 53))
		     {
		       return null;
		     }
		     if (this.animation != null)
		     {
		       // The animation writes offsets relative to the origin, and the loops below then
		       // shift them by x and y into world space.
		       if (this.frameTick >= 0) {
		         this.animation.computeTransformedBounds(this.bounds, this.animIndex, this.frameIndex, 0, this.flags, 0, 0);
		       } else if (this.animIndex >= 0) {
		         this.animation.getCellBounds(this.bounds, this.animIndex, this.flags);
		       } else if (this.frameIndex >= 0) {
		         this.animation.computeBounds(this.bounds, this.frameIndex, 0, this.flags, 0, 0);
		       }
		       for (int i = 0; i < this.childBounds.length; i++) {
		         if (this.frameTick >= 0) {
		           this.animation.computeTransformedBounds(this.childBounds[i], this.animIndex, this.frameIndex, 1 + i, this.flags, 0, 0);
		         } else {
		           this.animation.computeBounds(this.childBounds[i], this.animIndex, 1 + i, this.flags, 0, 0);
		         }
		       }
		       if (this.frameTick >= 0) {
		         this.animation.computeTransformedBounds(this.extraBounds, this.animIndex, this.frameIndex, -1, this.flags, 0, 0);
		       } else {
		         this.animation.computeBounds(this.extraBounds, this.animIndex, -1, this.flags, 0, 0);
		       }
		     }
		     if (this.typeId == 10)
		     {
		       int ignored = 10; 
		     }
		     // Sums are cast to short, so world coordinates beyond the short range wrap around.
		     this.bounds[0]=(short)(this.bounds[0] + this.x);
		     this.bounds[1]=(short)( this.bounds[1] + this.y);
		     this.bounds[2]=(short)(this.bounds[2] + this.x);
		     this.bounds[3]=(short)(this.bounds[3] + this.y);
		     if (this.childBounds != null) {
		       for (int i = 0; i < this.childBounds.length; i++) { 
		       this.childBounds[i][0]=(short)(this.childBounds[i][0] + this.x); 
		       this.childBounds[i][1]= (short)(this.childBounds[i][1] + this.y);
		       this.childBounds[i][2]= (short)(this.childBounds[i][2] + this.x); 
		       this.childBounds[i][3]= (short)(this.childBounds[i][3] + this.y);
		       } 
		       
		       
		     }
		     if (this.extraBounds != null)
		     {
		     
		     this.extraBounds[0]= (short)(this.extraBounds[0] + this.x);
		     this.extraBounds[1]= (short)(this.extraBounds[1] + this.y);
		    this.extraBounds[2]=(short)( this.extraBounds[2] + this.x);
		     this.extraBounds[3]=(short)( this.extraBounds[3] + this.y);
		     }
		     return this.bounds;
		   }
		
		   //实体碰撞检测
		   static boolean boundsOverlap(short[] boxA, short[] boxB)
		   {
		     if ((boxA == null) || (boxB == null)) {
		       return false;
		     }
		     try
		     {
		       if (boxA[0] > boxB[2]) {
		         return false;
		       }
		       if (boxA[2] < boxB[0]) {
		         return false;
		       }
		       if (boxA[1] > boxB[3]) {
		         return false;
		       }
		       if (boxA[3] < boxB[1]) {
		         return false;
		       }
		       if ((boxA[0] == boxA[2]) && (boxA[1] == boxA[3])) {
		         return false;
		       }
		       if ((boxB[0] == boxB[2]) && (boxB[1] == boxB[3])) {
		         return false;
		       }
		       return true;
		     }
		     catch (Exception ex) {}
		     return false;
		   }
		
		   /**
		    * Visible when within 20 pixels plus marginX or marginY of the screen rectangle
		    * relative to the camera; with margin 0, dx may run from -20 to screenWidth + 20.
		    */
		   public boolean isOnScreen()
		   {
		     if (this.alwaysActive) {
		       return true;
		     }
		     int dx = this.x - GameScreen.cameraX;
		     int dy = this.y - GameScreen.cameraY;
		     if ((dx >= -20 - this.marginX) && (dx <= GameEngine.screenWidth + 20 + this.marginX))
		     {
		       if ((dy >= -20 - this.marginY) && (dy <= GameEngine.screenHeight + 20 + this.marginY)) {
		         return true;
		       }
		       return false;
		     }
		     return false;
		   }
		   
		  
		   /**
		    * The same window test as isOnScreen, but using activeMarginX and activeMarginY, and
		    * alwaysVisible as the bypass.
		    */
		   public boolean isInViewport()
		   {
		     if (this.alwaysVisible) {
		       return true;
		     }
		     int dx = this.x - GameScreen.cameraX;
		     int dy = this.y - GameScreen.cameraY;
		     if ((dx >= -20 - this.activeMarginX) && (dx <= GameEngine.screenWidth + 20 + this.activeMarginX))
		     {
		       if ((dy >= -20 - this.activeMarginY) && (dy <= GameEngine.screenHeight + 20 + this.activeMarginY)) {
		         return true;
		       }
		       return false;
		     }
		     return false;
		   }
		
		   public static void initStatics()
		   {
		   }
		   
		   public Sprite() {}
		
		   /**
		    * Builds a spawned effect or hazard at (x, y); extraArg means different things per type
		    * (owner id, subtype, rise speed).
		    */
		   public Sprite(int type, int x, int y, int extraArg)
		   {
		     this.typeId = -1;
		     this.type = type;
		     
		     this.x = x;
		     this.y = y;
		     // This runs before the per-type animation is assigned, so frameCount is only filled
		     // in for types 27 and 28, which call setAnim again below.
		     setAnim(0, true);
		     this.spawned = true;
		     switch (this.type)
		     {
		     case 13+14:
		       this.extraArg = extraArg;
		       this.stepCount = 0;
		       this.animation = GameScreen.getSprite(22);
		       setAnim(1, false);
		
		       break;
		     case 28:
		       this.animation = GameScreen.getSprite(74);
		       setAnim(0, false);
		       break;
		     case 29:
		       this.animation = GameScreen.getSprite(73);
		       this.subtype = extraArg;
		       break;
		     case 30:
		       this.extraArg = extraArg;
		       this.animation = GameScreen.getSprite(59);
		       break;
		     case 31:
		       this.animation = GameScreen.getSprite(72);
		       this.subtype = extraArg;
		       break;
		     case 32:
		       this.extraArg = extraArg;
		       this.stepCount = 0;
		       this.animation = GameScreen.getSprite(13);
		       this.waiting = true;
		       break;
		     case 13+20:
		       this.extraArg = extraArg;
		       this.stepCount = 0;
		       this.animation = GameScreen.getSprite(22);
		       break;
		     case 34:
		       // Type 34 ignores the given position and starts on the player.
		       this.x = GameScreen.player.x;
		       this.y = GameScreen.player.y;
		       this.extraArg = extraArg;
		       this.stepCount = 0;
		       this.animation = GameScreen.getSprite(89);
		       break;
		     case 36:
		       this.animation = GameScreen.getSprite(45);
		       break;
		     case 37:
		       this.animation = GameScreen.getSprite(51);
		       this.subtype = extraArg;
		       break;
		     case 38:
		       this.animation = GameScreen.getSprite(54);
		       break;
		     case 61:
		       this.extraArg = extraArg;
		       this.stepCount = 0;
		       this.animation = GameScreen.getSprite(5);
		     }
		   }
		
		   public int getX()
		   {
		     return this.x;
		   }
		
		   public int getY()
		   {
		     return this.y;
		   }
		   /**
		    * getRightBound below returns the same value.
		    */
		   public int getRight() {
			    return this.x + this.width;
			  }

			  public int getTop() {
			    return this.y;
			  }

			  public int getLeft() {
			    return this.x;
			  }

			  public int getBottom() {
			    return this.y + this.height;
			  }

			  public int getRightBound() {
			    return this.x + this.width;
			  }

			  public int getBottomBound() {
			    return this.y + this.height;
			  }

		   public int getSubtype()
		   {
		     return this.subtype;
		   }

		   /**
		    * Builds a map-placed sprite from a record: [0] type, [1] typeId, [2] and [3] position,
		    * [5] animation, [6] flags, with bit 0 as mirrored, and [7] itemId. A null record
		    * leaves every field at its default.
		    */
		   public Sprite(short[] data)
		   {
		     if (data == null) return;
		     this.type = data[0];
		     this.typeId = data[1];
		     this.x = data[2];
		     this.y = data[3];
		     // Default width for map sprites; types 52, 53 and 54 overwrite it from the record.
		     this.width = 200;
		     this.mirrored = ((data[6] & 1) != 0);
		     this.flags = data[6];
		     this.itemId = data[7];
		     switch (this.type)
		     {
		       case 52: {
		         // Trigger box from position plus size; for example, x 100, y 40, [9] 30 and [10]
		         // 20 give [100, 40, 130, 60].
		         this.bounds = new short[4];
		         this.bounds[0]=data[2];
		         this.bounds[1]=data[3];
		         this.bounds[2]=(short)(data[9] + data[2]);
		         this.bounds[3]=(short)(data[10] + data[3]);
		         this.animIndex = data[5];
		         this.exitLevel = data[12];
		         this.exitSlot = data[13];

		         this.width = data[14];
		        break;
		       }
		       case 53: {
		         this.bounds = new short[4];
		         this.bounds[0]=data[2];
		         this.bounds[1]=data[3];
		         this.bounds[2]=(short)(data[9] + data[2]);
		         this.bounds[3]=(short)(data[10] + data[3]);
		         this.animIndex = data[5];
		         // Chooses floor up (1) or down in transition.
		         this.variant = data[6];
		         this.itemId = data[11];
		         this.exitLevel = data[12];
		         this.exitSlot = data[13];
		         // Type 53 triggers always count as on screen in isOnScreen.
		         this.alwaysActive = true;
		         this.subtype = data[14];
		         // accelX and accelY hold the flash range that onPlayerTouch reads, with -1
		         // meaning none; width holds the flash colour.
		         this.accelX = data[15];
		         this.accelY = data[16];

		         this.width = data[17];
		         this.secondaryItem = data[18];
		         break;
		       }
		       // Type 54 is a rectangular region; each of [13] to [16] equal to 1 sets one side as
		       // blocked.
		       case 54:
		         this.width = data[9];
		         this.height = data[10];
		         this.x = data[2];
		         this.y = data[3];
		         this.subtype = data[4];
		         this.cycleMode = (byte)data[12];
		         this.leftBlocked = false;
		         this.rightBlocked = false;
		         this.topBlocked = false;
		         this.bottomBlocked = false;
		         if (data[13] == 1) {
		           this.leftBlocked = true;
		         }
		         if (data[14] == 1) {
		           this.rightBlocked = true;
		         }
		         if (data[15] == 1) {
		           this.topBlocked = true;
		         }
		         if (data[16] == 1) {
		           this.bottomBlocked = true;
		         }
		         break;
		       default:
		         // Any other type must have an itemMap entry, or construction fails with an Error.
		         if (itemMap[this.type] != -1) {
		           this.animation = GameScreen.getSprite(itemMap[this.type]);
		         }
		         else {
		           throw new Error("\u4E0D\u53EF\u80FD");
		         }
		     }
		     // For types 52 and 53 animIndex is already data[5], so this only resets the counters
		     // and makes prevAnimIndex equal the same value.
		     setAnim(data[5], true);
		   }

		   /**
		    * kind 0 scrolls by value, kind 1 edits flag bits, kind 2 removes the entity; other
		    * kinds are ignored.
		    */
		   public void applyAction(int kind, int value)
		   {
		     switch (kind)
		     {
		     case 0:
		       if (value != 0) {
		         this.scrollOffset += value;
		       }
		       break;
		     case 1:
		       if (value == 1)
		       {
		         // -33 is every bit except 32, so this clears bit 32 and keeps the rest.
		         this.flags &= -33;
		       }
		       else if (value == 0)
		       {
		         this.flags |= 32;
		       }
		       else if (value == 2)
		       {
		         this.flags |= 16;
		       }
		       break;
		     case 2:
		       GameScreen.removeEntity(this);
		     }
		   }

		   public void resetRecover()
		   {
		     this.recoverTimer = 0;
		   }

		   /**
		    * Draws the sprite and steps its animation; returns false only for the invisible
		    * trigger types 52 and 53, which skip both.
		    */
		   public boolean update()
		   {
		     switch (this.type)
		     {
		     case 13+19: {
		       drawSprite(GameScreen.cameraX, GameScreen.cameraY);
		       if (!isLastFrame()) break;
		       this.waiting = false;
		       break;
		     }
		     case 33: {
		       if (!this.waiting) break;
		       drawSprite(GameScreen.cameraX, GameScreen.cameraY);
		       if (!isLastFrame()) break;
		       this.waiting = false;
		       break;
		     }
		     case 52:
		     case 53: {
		       return false;
		     }
		     case 61: {
		       // Draws width as a number in the style chosen by exitLevel, as set up by
		       // spawnFloatingText.
		       EffectList.drawNumber(GameScreen.gfx, GameScreen.sprites, GameScreen.menuText, (byte)this.exitLevel, this.width, this.x, this.y, GameScreen.cameraX, GameScreen.cameraY);
		       break;
		     }
		     case 62: {
		       // Once collected (runBehaviour sets topBlocked and zeroes stepCount), the trail
		       // stops and the sprite expires when stepCount reaches 5.
		       if (this.topBlocked)
		       {
		         if (this.stepCount < 5) break;
		         this.expired = true;
		         break;
		       }
		       // First call only records a snapshot; the second draws one ghost from the previous
		       // tick; from the third on, an older ghost in animation 2 and a newer one in
		       // animation 1 are drawn before the sprite itself.
		       if (this.shotIndex == 0)
		       {
		         this.history[0][0] = this.frameIndex;
		         this.history[0][1] = this.x;
		         this.history[0][2] = this.y;
		         this.history[0][3] = this.flags;
		       }
		       else if (this.shotIndex == 1)
		       {
		         this.history[1][0] = this.history[0][0];
		         this.history[1][1] = this.history[0][1];
		         this.history[1][2] = this.history[0][2];
		         this.history[1][3] = this.history[0][3];
		         this.animation.drawTransformedFrame(GameScreen.gfx, 1, 
		           this.history[1][0], 
		           this.history[1][1], 
		           this.history[1][2], 
		           this.history[1][3], 
		           GameScreen.cameraX, GameScreen.cameraY);
		         this.history[0][0] = this.frameIndex;
		         this.history[0][1] = this.x;
		         this.history[0][2] = this.y;
		         this.history[0][3] = this.flags;
		       }
		       else
		       {
		         this.history[2][0] = this.history[1][0];
		         this.history[2][1] = this.history[1][1];
		         this.history[2][2] = this.history[1][2];
		         this.history[2][3] = this.history[1][3];
		         this.animation.drawTransformedFrame(GameScreen.gfx, 2, 
		           0, 
		           this.history[2][1], 
		           this.history[2][2], 
		           0, 
		           GameScreen.cameraX, GameScreen.cameraY);
		         this.history[1][0] = this.history[0][0];
		         this.history[1][1] = this.history[0][1];
		         this.history[1][2] = this.history[0][2];
		         this.history[1][3] = this.history[0][3];
		         this.animation.drawTransformedFrame(GameScreen.gfx, 1, 
		           this.history[1][0], 
		           this.history[1][1], 
		           this.history[1][2], 
		           this.history[1][3], 
		           GameScreen.cameraX, GameScreen.cameraY);
		         this.history[0][0] = this.frameIndex;
		         this.history[0][1] = this.x;
		         this.history[0][2] = this.y;
		         this.history[0][3] = this.flags;
		       }
		       if (this.shotIndex < 10) {
		         this.shotIndex += 1;
		       }
		       drawSprite(GameScreen.cameraX, GameScreen.cameraY);
		       break;
		     }
		     default: {
		       drawSprite(GameScreen.cameraX, GameScreen.cameraY);
		       break;
		     }
		     }
		    	 // While levelActive is set, such as during dialogue, animations freeze.
		    	 if (!GameScreen.levelActive) {
		       // A timer of 2 pauses for two calls: 2 becomes 1, then 1 becomes 0 and is pushed to
		       // -1, and the third call advances.
		       if (this.recoverTimer > 0)
		       {
		         this.recoverTimer -= 1;
		         if (this.recoverTimer == 0) {
		           this.recoverTimer -= 1;
		         }
		       }
		       else
		       {
		         advanceFrame();
		       }
		     }
		     return true;
		   }

		   public void setDirection(byte dir)
		   {
		     this.direction = dir;
		   }

		
		   /**
		    * Moves only velocities and flags, not x or y. It needs bounds already filled, and it
		    * sweeps the box toward the target in 15-pixel steps so a fast sprite cannot skip a
		    * 16-pixel tile. It returns whether any wall, ceiling or floor was hit.
		    */
		   public boolean moveWithCollision()
		   {
		     boolean hit = false;
		     // Gravity overrides accelY with 5 on every call.
		     if (this.useGravity) {
		       this.accelY = 5;
		     }
		     this.velX += this.accelX;
		     this.velY += this.accelY;
		     // Grounded sprites start the step with no vertical speed; the downward branch below
		     // re-tests the ground.
		     if (this.onGround) {
		       this.velY = 0;
		     }
		     hitY = false;
		     hitX = false;
		     
		     // Number of whole 15-pixel steps on the faster axis; the loop runs one more pass for
		     // the full velocity.
		     absVelYCells = Math.abs(this.velY) / 15;
		     absVelXCells = Math.abs(this.velX) / 15;
		     maxCells = absVelXCells > absVelYCells ? absVelXCells : absVelYCells;
		     stepDy=0;
		     stepDx=0;
		     stepIndex=0;
		     signY=0;signX=0;
		     // Rising: test walls, then the ceiling row at the box top.
		     if (this.velY < 0)
		     {
		       signY = -1;
		       if (this.velX != 0) {
		         signX = Math.abs(this.velX) / this.velX;
		       }
		       // Example with velX 40 and velY -35: maxCells is 2, so the offsets tried are
		       // (15,-15), (30,-30), then the full (40,-35).
		       while (maxCells >= 0)
		       {
		         if (maxCells == 0)
		         {
		           if (!hitY) {
		             stepDy = this.velY;
		           }
		           if (!hitX) {
		             stepDx = this.velX;
		           }
		         }
		         else
		         {
		           stepIndex += 1;
		           if (!hitY) {
		             // Only an axis faster than 15 is split into steps; a slow axis uses its whole
		             // velocity on every pass.
		             if (Math.abs(this.velY) > 15) {
		               stepDy = 15 * stepIndex * signY;
		             } else {
		               stepDy = this.velY;
		             }
		           }
		           if (!hitX) {
		             if (Math.abs(this.velX) > 15) {
		               stepDx = 15 * stepIndex * signX;
		             } else {
		               stepDx = this.velX;
		             }
		           }
		         }
		         // Wall test scans the column just past the leading edge, row by row, from one
		         // pixel below the top to one pixel above the bottom. A tile index is column + row
		         // * mapWidth with 16-pixel tiles.
		         if (!hitX) {
		           
		             if (signX == -1)
		             {
		               tileStart = ((this.bounds[0] + stepDx) / 16 + (this.bounds[1] +1 + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		               tileEnd = ((this.bounds[0] + stepDx) / 16 + (this.bounds[3] - 1 + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		               for (;;)
		               {
		                 if (tileStart > tileEnd) {
		                   break;
		                 }
		                 // isPassable returning true, for tiles 0 to 2 or off the map, counts as a
		                 // blocking hit here.
		                 if (isPassable(tileStart))
		                 {
		                   hit = true;
		                   hitX = true;
		                   this.accelX = 0;
		                   // Snaps the left edge 4 pixels past the blocking tile's right side; for
		                   // example, if the probe lands at x 37 in the tile spanning 32 to 47,
		                   // the new left edge is 48 + 4 = 52.
		                   this.velX = (this.velX - ((this.bounds[0] + stepDx) % 16 - 16) - (this.velX - stepDx) +	2 + 2);
		                   stepDx = this.velX;
		                   break;
		                 }
		                 tileStart += GameScreen.worldMap.mapWidth;
		               }
		             }
		             else if (signX == 1)
		             {
		               tileStart = ((this.bounds[2] + 1 + stepDx) / 16 + (this.bounds[1] + 1 + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		               tileEnd = ((this.bounds[2] + 1 + stepDx) / 16 + (this.bounds[3] - 1 + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		               for (;;)
		               {
		                 if (tileStart > tileEnd) {
		                   break;
		                 }
		                 if (isPassable(tileStart))
		                 {
		                   hit = true;
		                   hitX = true;
		                   this.accelX = 0;
		                   // Mirror of the left case: the right edge stops about 4 pixels short of
		                   // the blocking tile's left side.
		                   this.velX = (this.velX - (this.bounds[2] + 1 + stepDx) % 16 - (this.velX - stepDx) - 2 - 2);
		                   stepDx = this.velX;
		                   break;
		                 }
		                 tileStart += GameScreen.worldMap.mapWidth;
		               }
		             }
		           
		         }
		         if (!hitY)
		         {
		           // Ceiling test scans the row under the box top, across every column from left
		           // to right edge.
		           tileStart = ((this.bounds[0] + stepDx) / 16 + (this.bounds[1] + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		           tileEnd = ((this.bounds[2] + stepDx) / 16 + (this.bounds[1] + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		           while (tileStart <= tileEnd)
		           {
		             // Type 0 uses a wider test: it looks at tile value 0 or off-map on this row,
		             // the row below or the two rows above, or a blocking tile stacked with
		             // another.
		             if (this.type == 0)
		             {
		               if ((isOpenTile(tileStart)) || (isOpenTile(tileStart + GameScreen.worldMap.mapWidth)) || (isOpenTile(tileStart - GameScreen.worldMap.mapWidth)) || (isOpenTile(tileStart - 2 * GameScreen.worldMap.mapWidth)) || ((isPassable(tileStart)) && ((isPassable(tileStart - GameScreen.worldMap.mapWidth)) || (isPassable(tileStart + GameScreen.worldMap.mapWidth)))))
		               {
		                 hit = true;
		                 hitY = true;
		                 this.accelY = 0;
		                 // Moves the top down to the next tile boundary; a probe at y 37 lands the
		                 // top at 48.
		                 this.velY = (this.velY - ((this.bounds[1] + stepDy) % 16 - 16) - (this.velY - stepDy));
		                 stepDy = this.velY;
		                 
		                 break;
		               }
		               tileStart++;
		               continue;
		             }
		             if (isPassable(tileStart))
		             {
		               hit = true;
		               hitY = true;
		               this.accelY = 0;
		               // Other types without gravity just stop rising.
		               if ((this.useGravity) || (this.type == 0)) {
		                 this.velY = (this.velY - ((this.bounds[1] + stepDy) % 16 - 16) - (this.velY - stepDy));
		               } else {
		                 this.velY = 0;
		               }
		               stepDy = this.velY;
		               break;
		             }
		             tileStart++;
		           }
		         }
		         // Stop early once both axes are blocked; otherwise continue to the next step.
		         if ((hitY) && (hitX)) {
		           break;
		         }
		         maxCells--;
		       }
		     }
		     else
		     {
		       // Falling or still: first probe the row one pixel below the feet, and any blocking
		       // tile there grounds the sprite.
		       tileStart = (this.bounds[0] / 16 + (this.bounds[3] + 1) / 16 * GameScreen.worldMap.mapWidth);
		       tileEnd = (this.bounds[2] / 16 + (this.bounds[3] + 1) / 16 * GameScreen.worldMap.mapWidth);
		       while (tileStart <= tileEnd)
		       {
		         if (isPassable(tileStart))
		         {
		           this.accelY = 0;
		           this.velY = 0;
		           this.onGround = true;
		           break;
		         }
		         tileStart++;
		       }
		       // When nothing is underfoot, accelY is added a second time this call. maxCells was
		       // computed earlier, so it does not reflect this change.
		       if (this.accelY != 0) {
		         this.velY += this.accelY;
		       }
		       if (this.velY != 0) {
		         signY = Math.abs(this.velY) / this.velY;
		       }
		       if (this.velX != 0) {
		         signX = Math.abs(this.velX) / this.velX;
		       }
		       while (maxCells >= 0)
		       {
		         if (maxCells == 0)
		         {
		           if (!hitY) {
		             stepDy = this.velY;
		           }
		           if (!hitX) {
		             stepDx = this.velX;
		           }
		         }
		         else
		         {
		           stepIndex += 1;
		           if (!hitY) {
		             if (this.velY > 15) {
		               stepDy = 15 * stepIndex * signY;
		             } else {
		               stepDy = this.velY;
		             }
		           }
		           if (!hitX) {
		             if (Math.abs(this.velX) > 15) {
		               stepDx = 15 * stepIndex * signX;
		             } else {
		               stepDx = this.velX;
		             }
		           }
		         }
		         if (!hitX)
		         {
		           if (signX == -1)
		           {
		             tileStart = ((this.bounds[0] + stepDx) / 16 + (this.bounds[1] + 1 + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		             tileEnd = ((this.bounds[0] + stepDx) / 16 + (this.bounds[3] - 1 + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		             
		             // When moving left, if the tile at tileEnd + 1 is a hazard tile (3, 4 or
		             // off-map) and the one above it is not, the step is lifted 16 pixels and velX
		             // set to -16 instead of running the wall test.
		             if ((isHazardTile(tileEnd + 1)) && (!isHazardTile(tileEnd + 1 - GameScreen.worldMap.mapWidth)))
		             {
		               stepDy = stepDy - 16;
		               this.velX = -16;
		             }
		             else
		             {
		               while (tileStart <= tileEnd)
		               {
		                 if (isPassable(tileStart))
		                 {
		                   hit = true;
		                   hitX = true;
		                   this.accelX = 0;
		                   // Same snap as the rising case but with a 2-pixel gap.
		                   this.velX = (this.velX - ((this.bounds[0] + stepDx) % 16 - 16) - (this.velX - stepDx) + 2);
		                   stepDx = this.velX;
		                   break;
		                 }
		                 tileStart += GameScreen.worldMap.mapWidth;
		               }
		             }
		           }
		           else if (signX == 1)
		           {
		             tileStart = ((this.bounds[2] + 1 + stepDx) / 16 + (this.bounds[1] + 1 + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		             tileEnd = ((this.bounds[2] + 1 + stepDx) / 16 + (this.bounds[3] - 1 + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		             // Right-moving counterpart of the lift check, using the tile at tileEnd - 1.
		             if ((isHazardTile(tileEnd - 1)) && (!isHazardTile(tileEnd - 1 - GameScreen.worldMap.mapWidth)))
		             {
		               stepDy = stepDy - 16;
		               this.velX = 16;
		             }
		             else
		             {
		               while (tileStart <= tileEnd)
		               {
		                 if (isPassable(tileStart))
		                 {
		                   hit = true;
		                   hitX = true;
		                   this.accelX = 0;
		                   this.velX = (this.velX - (this.bounds[2] + 1 + stepDx) % 16 - (this.velX - stepDx) - 2);
		                   stepDx = this.velX;
		                   break;
		                 }
		                 tileStart += GameScreen.worldMap.mapWidth;
		               }
		             }
		           }
		         }
		         if (!hitY)
		         {
		           // Floor test scans the row under the box bottom plus stepDy.
		           tileStart = ((this.bounds[0] + stepDx) / 16 + (this.bounds[3] + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		           tileEnd = ((this.bounds[2] + stepDx) / 16 + (this.bounds[3] + stepDy) / 16 * GameScreen.worldMap.mapWidth);
		           while (tileStart <= tileEnd)
		           {
		             if (isPassable(tileStart))
		             {
		               hitY = true;
		               hit = true;
		               this.accelY = 0;
		               // rightBlocked marks a landing faster than 2, and is cleared again if the
		               // snap turns the velocity upward.
		               if (this.velY > 2) {
		                 this.rightBlocked = true;
		               }
		               this.onGround = true;
		               // Puts the bottom on the last pixel of the tile row; a probe at y 53 gives
		               // 53 - 5 - 1 = 47, the last row of the tile spanning 32 to 47.
		               this.velY = (this.velY - (this.bounds[3] + stepDy) % 16 - (this.velY - stepDy) - 1);
		               if (this.velY < 0) {
		                 this.rightBlocked = false;
		               }
		               stepDy = this.velY;
		               // Landing also stops horizontal motion.
		               this.velX = 0;
		               break;
		             }
		             tileStart++;
		           }
		         }
		         if ((hitY) && (hitX)) {
		           break;
		         }
		         maxCells--;
		       }
		     }
		     return hit;
		   }

		   /**
		    * True for off-map indices and tile values 0, 1 and 2; the collision code treats true
		    * as solid.
		    */
		   protected static boolean isPassable(int tile)
		   {
		     if ((tile < 0) || (tile >= GameScreen.worldMap.tiles.length)) {
		       return true;
		     }
		     switch (GameScreen.worldMap.tiles[tile])
		     {
		     case 0:
		     case 1:
		     case 2:
		       return true;
		     }
		     return false;
		   }

		   /**
		    * True for off-map indices and tile values 3 and 4.
		    */
		   protected static boolean isHazardTile(int tile)
		   {
		     if ((tile < 0) || (tile >= GameScreen.worldMap.tiles.length)) {
		       return true;
		     }
		     switch (GameScreen.worldMap.tiles[tile])
		     {
		     case 3:
		     case 4:
		       return true;
		     }
		     return false;
		   }

		   /**
		    * True for off-map indices and tile value 0; only the type 0 ceiling test uses it.
		    */
		   protected boolean isOpenTile(int tile)
		   {
		     if ((tile < 0) || (tile >= GameScreen.worldMap.tiles.length)) {
		       return true;
		     }
		     switch (GameScreen.worldMap.tiles[tile])
		     {
		     case 0:
		       return true;
		     }
		     return false;
		   }

		   /**
		    * Tests only the two child boxes, and ignores a child box with zero width or zero
		    * height. The other sprite's main box is recomputed for every child.
		    */
		   public boolean overlapsAnyBox(Sprite other)
		   {
		     if (other == null) {
		       return false;
		     }
		     // Builds this sprite's boxes on first use.
		     if (this.childBounds == null) {
		       computeBounds();
		     }
		     for (int i = 0; i < this.childBounds.length; i++) {
		       if ((boundsOverlap(this.childBounds[i], other.computeBounds())) && (this.childBounds[i][0] != this.childBounds[i][2]) && (this.childBounds[i][1] != this.childBounds[i][3]))
		       {
		         return true;
		       }
		     }
		     return false;
		   }

		   public boolean overlapsBox(Sprite other)
		   {
		     // Builds this sprite's boxes only when none exist, so a moved sprite keeps its old
		     // box until computeBounds runs again.
		     if (this.bounds == null) {
		       computeBounds();
		     }
		     if (boundsOverlap(this.bounds, other.computeBounds())) {
		       return true;
		     }
		     return false;
		   }

		   /**
		    * Map-change trigger: reloads the map given by itemId and sets the camera mode from
		    * subtype. It only starts a flash when both stored bounds are not -1, and it removes
		    * the given entity, which is this trigger when called from runBehaviour.
		    */
		   public void onPlayerTouch(Sprite other)
		   {
		     MapLoader.unloadMap();
		     MapLoader.loadMap(MapLoader.getMapData(this.itemId));
		     GameScreen.player.clearFlags();
		     GameScreen.cameraMode = (byte)this.subtype;
		     if ((this.accelX != -1) && (this.accelY != -1))
		     {
		       GameScreen.flashFrom = (short)this.accelX;
		       GameScreen.flashTo = (short)this.accelY;
		       GameScreen.flashColor = (byte)this.width;
		       GameScreen.flashTick = 0;
		     }
		     GameScreen.removeEntity(other);
		   }

		   public boolean interact()
		   {
		     // width holds a task id here; if that task is active the trigger is removed and
		     // reports true.
		     if (TaskTable.isTaskActive(this.width))
		     {
		       GameScreen.removeEntity(this);
		       return true;
		     }
		     // Otherwise it pushes the player 30 pixels back by facing, opens the fixed dialogue
		     // 143 to 144 and sets levelActive, which freezes animations in update.
		     if (GameScreen.player.flags == 0) {
		       GameScreen.player.x -= 30;
		     } else if (GameScreen.player.flags == 1) {
		       GameScreen.player.x += 30;
		     }
		     GameScreen.taskShowing = true;
		     GameScreen.taskIndex = 143;
		     GameScreen.taskCount = 144;
		     GameScreen.player.clearFlags();
		     GameScreen.levelActive = true;
		     GameScreen.advanceTask();
		     return false;
		   }

		   /**
		    * Floor change: moves the player next to the entity found by itemId and changes
		    * Unit.floorIndex by one. If the target's own itemId finds no entity afterwards, the
		    * target is removed.
		    */
		   public void transition()
		   {
		     GameScreen.resetStars();
		     Sprite target = GameScreen.findEntityAt(this.itemId);
		     GameScreen.player.clearFlags();
		     GameScreen.resetEntities();
		     if (this.variant == 1)
		     {
		       Unit.floorIndex++;
		       for (byte i = 0; i < 10; i = (byte)(i + 1))
		       {
		         // The condition reduces to an entry that has not landed and whose subtype equals
		         // the new floorIndex + 1.
		         if ((EffectList.tiles[i] != null) && (!EffectList.tiles[i].landed) && ((EffectList.tiles[i].landed) || (Unit.floorIndex + 1 == EffectList.tiles[i].subtype))) {
		           EffectList.tiles[i].landed = true;
		         }
		       }
		     }
		     else
		     {
		       Unit.floorIndex--;
		      }
		     // Target facing 1 puts the player 50 pixels to its left, otherwise 50 to its right,
		     // and always 62 below it.
		     if (target.flags == 1)
		     {
		       GameScreen.player.x = (target.x - 50);
		       GameScreen.player.y = (target.y + 62);
		     }
		     else
		     {
		       GameScreen.player.x=(target.x + 50);
		       GameScreen.player.y=(target.y + 62);
		     }
		     
		     
		     GameScreen.advanceTask();
		     if (GameScreen.findEntityAt(target.itemId) == null)
		     {
		       GameScreen.removeEntity(target);
		       return;
		     }
		     
		   }

		   /**
		    * Opens dialogue entries from exitLevel - 1 with count exitSlot, freezes the level and
		    * removes the trigger first.
		    */
		   private void openDialogue()
		   {
		     GameScreen.removeEntity(this);
		     GameScreen.taskShowing = true;
		     GameScreen.taskIndex = (this.exitLevel - 1);
		     GameScreen.taskCount = this.exitSlot;
		     GameScreen.player.clearFlags();
		     GameScreen.levelActive = true;
		     GameScreen.advanceTask();
		   }

		   /**
		    * Per-tick logic chosen by type; most hazards damage the player on contact and remove
		    * themselves when their animation ends.
		    */
		   public void runBehaviour()
		   {
		     if ((this.type == 29) && (GameScreen.stage == 14)) {
		       return;
		     }
		     switch (this.type)
		     {
		     case 27: {
		       // Type 27 waits for a focus entity, then moves to the next stage when its animation
		       // finishes.
		       if ((!this.spawned) || (GameScreen.focusEntity == null)) return;
		       if (!isLastFrame()) break;
		       GameScreen.removeEntity(this);
		       GameEngine.stateManager.nextStage();
		       break;
		     }
		     case 28:
		     {
		       // Boxes must be current before overlapsAnyBox tests the child boxes.
		       computeBounds();
		       if (overlapsAnyBox(GameScreen.player))
		       {
		         // The boss is looked up once by type and cached in GameScreen.boss.
		         if (GameScreen.boss == null) {
		           GameScreen.boss = (Unit)GameScreen.findEntityByType((short)21);
		         }
		         // The player is knocked away from the boss's facing: boss flags 0 sends the
		         // player right with facing 1.
		         if (GameScreen.boss.flags == 0)
		         {
		           GameScreen.player.flags = 1;
		           GameScreen.player.velX += 10;
		         }
		         else
		         {
		           GameScreen.player.flags = 0;
		           GameScreen.player.velX -= 10;
		         }
		         GameScreen.player.topBlocked = true;
		         // Damage is attack minus defense, floored at 0; with attack 30 and defense 12 it
		         // is 18. A player at 20 drops to 2, but one at exactly 18 dies, since width must
		         // exceed the damage.
		         int dmg = GameScreen.boss.attackPower - GameScreen.player.defense;
		         if (dmg <= 0) {
		           dmg = 0;
		         }
		         if (GameScreen.player.width > dmg)
		         {
		           GameScreen.player.width -= dmg;
		           GameScreen.player.topBlocked = true;
		         }
		         else
		         {
		           GameScreen.player.dead = true;
		         }
		       }
		       if (!isLastFrame()) break;
		       this.waiting = false;
		       GameScreen.removeEntity(this);
		       break;
		     }
		     case 29:
		     {
		       if (!this.spawned) return;
		       computeBounds();
		       // The animation follows subtype; the guard keeps setAnim from restarting it every
		       // tick.
		       if (getAnimIndex() != this.subtype) {
		         setAnim(this.subtype, false);
		       }
		       if (overlapsAnyBox(GameScreen.player))
		       {
		         GameScreen.player.flags = 0;
		         GameScreen.player.velX -= 10;
		         GameScreen.player.topBlocked = true;
		         if (GameScreen.boss == null) {
		           GameScreen.boss = (Unit)GameScreen.findEntityByType((short)17);
		         }
		         int dmg = GameScreen.boss.attackPower - GameScreen.player.defense;
		         if (dmg <= 0) {
		           dmg = 0;
		         }
		         if (GameScreen.player.width > dmg)
		         {
		           GameScreen.player.width -= dmg;
		           GameScreen.player.topBlocked = true;
		         }
		         else
		         {
		           GameScreen.player.dead = true;
		         }
		       }
		       if (!isLastFrame()) break;
		       this.waiting = false;
		       GameScreen.removeEntity(this);
		       break;
		     }
		     case 30:
		     {
		       // The first tick only switches to animation 0; contact checks start the tick after.
		       if (getAnimIndex() != 0)
		       {
		         setAnim(0, false);
		         break;
		       }
		       if (isLastFrame())
		       {
		         GameScreen.removeEntity(this);
		         return;
		       }
		       computeBounds();
		       if (!overlapsAnyBox(GameScreen.player)) break;
		       if (this.flags == 0)
		       {
		         GameScreen.player.flags = 1;
		         GameScreen.player.velX += 10;
		       }
		       else if (this.flags == 1)
		       {
		         GameScreen.player.flags = 0;
		         GameScreen.player.velX -= 10;
		       }
		       GameScreen.player.topBlocked = true;
		         
		       // Damage uses the attack power of the entity whose id was passed as extraArg at
		       // spawn.
		       int dmg = ((Unit)GameScreen.findEntityById(this.extraArg)).attackPower - GameScreen.player.defense;
		       if (dmg <= 0) {
		         dmg = 0;
		       }
		       if (GameScreen.player.width > dmg)
		       {
		         GameScreen.player.width -= dmg;
		         GameScreen.player.topBlocked = true;
		       }
		       else
		       {
		         GameScreen.player.dead = true;
		       }
		       break;
		     }
		     
		     
		     case 31:
		       switch (this.subtype)
		       {
		       case 0:
		         // Subtype 0 falls 10 per tick until y reaches 250, then plays animation 3 and is
		         // removed when it ends; subtypes 1 and 2 move diagonally down-right or down-left.
		         if (this.y < 250)
		         {
		           if (getAnimIndex() != 2) {
		             setAnim(2, false);
		           }
		           this.y += 10;
		         }
		         else if (getAnimIndex() != 3)
		         {
		           setAnim(3, false);
		         }
		         else if (isLastFrame())
		         {
		           this.waiting = false;
		           GameScreen.removeEntity(this);
		           return;
		         }
		         break;
		       case 1:
		         if (isLastFrame())
		         {
		           this.waiting = false;
		           GameScreen.removeEntity(this);
		           return;
		         }
		         if (getAnimIndex() != 1) {
		           setAnim(1, false);
		         }
		         this.x += 10;
		         this.y += 10;
		         break;
		       case 2:
		         if (isLastFrame())
		         {
		           this.waiting = false;
		           GameScreen.removeEntity(this);
		           return;
		         }
		         if (getAnimIndex() != 0) {
		           setAnim(0, false);
		         }
		         this.x -= 10;
		         this.y += 10;
		       
		       }
		       computeBounds();
		       if (!overlapsAnyBox(GameScreen.player)) {
		         break;
	      
		       }
		       // A flat 2 damage, with death when width is 2 or less.
		       if (GameScreen.player.width > 2)
		       {
		         GameScreen.player.width -= 2;
		         GameScreen.player.topBlocked = true;
		       }
		       else
		       {
		         GameScreen.player.dead = true;
		       }
		       
		       break;
		       
		     case 36:
		       computeBounds();
		       if (overlapsAnyBox(GameScreen.player))
		       {
		         // Damage is applied before the check, and only width dropping below 0 changes
		         // state.
		         GameScreen.player.width -= 2;
		         if (this.flags == 0)
		         {
		           this.velX = 10;
		           GameScreen.player.flags = 1;
		         }
		         else if (this.flags == 1)
		         {
		           this.velX = -10;
		           GameScreen.player.flags = 0;
		         }
		         GameScreen.player.topBlocked = true;
		         if (GameScreen.player.width < 0) {
		           GameEngine.stateManager.changeState((short)6);
		         }
		       }
		       if (!isLastFrame()) break;
		       GameScreen.removeEntity(this);
		       break;
		     case 61:
		       // Rising number: with extraArg 15 from spawnFloatingText the y shifts are 11, 9, 7,
		       // 5, 3, 1, then one pixel down, a net rise of 35. The sprite is removed on the 11th
		       // tick.
		       this.stepCount += 1;
		       this.extraArg -= 2;
		       if (this.extraArg >= 0) {
		         this.y -= (this.extraArg - 2);
		       }
		       if (this.stepCount <= 10) break;
		       GameScreen.removeEntity(this);
		       break;
		     case 33:
		       if (!this.spawned) return;
		       if (!isLastFrame()) break;
		       GameScreen.removeEntity(this);
		       break;
		     case 34:
		       if (!isLastFrame()) break;
		       GameScreen.removeEntity(this);
		       break;
		     case 32:
		       if (GameScreen.player == null) {
		         return;
		       }
		       if (!isLastFrame()) break;
		       GameScreen.removeEntity(this);
		       break;
		     case 62:
		       // For steps 0 to 5 the pickup moves by its own velocity before it starts to spiral.
		       if (this.stepCount <= 5)
		       {
		         this.x += this.velX;
		         this.y += this.velY;
		       }
		       else
		       {
		         // After 5 steps the pickup spirals toward a point 25 above Unit.targetX/centerY:
		         // each tick rotates the offset by 30 degrees (8660 and 5000 are cos 30 and sin 30
		         // times 10000) and pulls it 8 pixels closer on each axis.
		         int centerY = Unit.targetY - 25;
		         int dx = this.x - Unit.targetX;
		         int dy = this.y - centerY;
		         this.x = (Unit.targetX + (dx * 8660 + dy * 5000) / 10000);
		         this.y = (centerY + (dy * 8660 - dx * 5000) / 10000);
		         if (this.x < Unit.targetX) {
		           this.x += 8;
		         } else if (this.x > Unit.targetX) {
		           this.x -= 8;
		         }
		         if (this.y < centerY) {
		           this.y += 8;
		         } else if (this.y > centerY) {
		           this.y -= 8;
		         }
		       }
		       this.stepCount += 1;
		       // Collected once, when within 20 pixels horizontally and 30 vertically of the
		       // player: adds one coin and restarts stepCount so update can expire it.
		       if ((!this.topBlocked) && (Math.abs(this.x - GameScreen.player.x) < 20) && (Math.abs(this.y - GameScreen.player.y) < 30))
		       {
		         this.stepCount = 0;
		         this.topBlocked = true;
		         this.lastDx = GameScreen.player.lastDx;
		         this.lastDy = GameScreen.player.lastDy;
		         GameScreen.player.coins += 1;
		         GameScreen.checkRewards((byte)1);
		       }
		       else if (this.expired)
		       {
		         GameScreen.removeEntity(this);
		       }
		       // Uncollected pickups are removed when stepCount passes 60.
		       if (this.stepCount <= 60) break;
		       GameScreen.removeEntity(this);
		       break;
		     case 37:
		       if (getAnimIndex() == 0)
		       {
		         // Removed once 50 pixels or more outside the screen relative to the camera.
		         if ((this.x - GameScreen.cameraX <= -50) || (this.x - GameScreen.cameraX >= GameEngine.screenWidth + 50) || (this.y - GameScreen.cameraY <= -50) || (this.y - GameScreen.cameraY >= GameEngine.screenHeight + 50))
		         {
		           GameScreen.removeEntity(this);
		           return;
		         }
		         // Sign of height picks the horizontal direction; subtype picks vertical speed,
		         // and subtype 1 or any unlisted value moves only horizontally.
		         if (this.height > 0) {
		           this.x += 10;
		         } else if (this.height < 0) {
		           this.x -= 10;
		         }
		         switch (this.subtype)
		         {
		         case 0:
		           this.y -= 12;
		           break;
		         case 2:
		           this.y += 12;
		           break;
		         case 3:
		           this.y -= 16;
		           break;
		         case 4:
		           this.y -= 8;
		           break;
		         case 5:
		           this.y += 8;
		           break;
		         case 6:
		           this.y += 16;
		         }
		         computeBounds();
		         // A hit switches to animation 1, which both prevents a second hit and leads to
		         // removal when that animation ends.
		         if ((overlapsAnyBox(GameScreen.player)) && (getAnimIndex() != 1))
		         {
		           setAnim(1, false);
		           if (GameScreen.player.width > 10)
		           {
		             GameScreen.player.width -= 10;
		             GameScreen.player.topBlocked = true;
		           }
		           else
		           {
		             GameScreen.player.dead = true;
		           }
		         }
		       }
		       else
		       {
		         if (!isLastFrame()) break;
		         GameScreen.removeEntity(this);
		         return;
		       }
		       break;
		     case 38:
		       // While Unit.subState is 1 it stops chasing and only finishes animation 1.
		       if (Unit.subState == 1)
		       {
		         if ((getAnimIndex() == 1) && (isLastFrame())) {
		           GameScreen.removeEntity(this);
		           return;
		         }
		         break;
		       }
		       short dxToPlayer = (short)(this.x - GameScreen.player.x);
		       if (dxToPlayer > 0) {
		         this.x -= 5;
		       } else if (dxToPlayer < 0) {
		         this.x += 5;
		       }
		       computeBounds();
		       // When animation 1 ends it removes itself and spawns a new type 38 at the boss
		       // found by type 19.
		       if ((getAnimIndex() == 1) && 
		         (isLastFrame())) {
		         GameScreen.removeEntity(this);
		         if (GameScreen.boss == null) {
		           GameScreen.boss = (Unit)GameScreen.findEntityByType((short)19);
		         }
		         GameScreen.addEntity(new Sprite(38, GameScreen.boss.x, GameScreen.boss.y, 
		           0));
		         return;
		       }
		       if (overlapsAnyBox(GameScreen.player))
		       {
		         // Damage is half a percent of maxHealth, truncated, applied only while width
		         // exceeds 5 percent. With maxHealth 1000 that is 5 damage while width is above
		         // 50.
		         if (GameScreen.player.width > GameScreen.player.maxHealth * 0.05)
		         {
		           GameScreen.player.width = ((int)(GameScreen.player.width - GameScreen.player.maxHealth * 0.005));
		           GameScreen.player.direction = 8;
		           GameScreen.player.topBlocked = true;

		           if (dxToPlayer > 0) {
		             GameScreen.player.velX -= 10;
		           } else if (dxToPlayer < 0) {
		             GameScreen.player.velX += 10;
		           }
		           if (getAnimIndex() != 1) {
		             setAnim(1, false);
		           }
		         }
		         else
		         {
		           GameScreen.player.dead = true;
		         }
		       }
		       break;
		     case 52:
		       // The trigger box comes from the map record, so only the player's box is
		       // recomputed.
		       GameScreen.player.computeBounds();
		       if (!boundsOverlap(this.bounds, GameScreen.player.bounds)) {
		         return;
		       }
		       // Animation index picks the trigger action: 0 starts task width, 1 turns in
		       // finished tasks, 2 calls interact.
		       switch (getAnimIndex())
		       {
		       case 0:
		         if (TaskTable.startTask(this.width)) {
		           openDialogue();

		           GameScreen.menuCursor = 2;
		         }
		         break;
		       case 1:
		         if ((GameScreen.taskShowing) || (GameScreen.menuCursor == 4)) {
		           return;
		         }
		         // A slot qualifies when its state is 1 and column 0 matches width. With column 1
		         // set, taskCounts must equal column 2; otherwise column 3 must be set and
		         // taskProgress must equal column 6.
		         for (int slotIndex = 0; slotIndex < TaskTable.taskState.length; slotIndex++) {
		           if (TaskTable.taskState[slotIndex] != 1) {
		             continue;
		           }
		           if (TaskTable.taskRows[slotIndex][0] != this.width) {
		             continue;
		           }
		           if (TaskTable.taskRows[slotIndex][1] != -1)
		           {
		             if (TaskTable.taskCounts[slotIndex] != TaskTable.taskRows[slotIndex][2]) {
		               continue;
		             }
		           }
		           else if ((TaskTable.taskRows[slotIndex][3] == -1) || (TaskTable.taskProgress[slotIndex] != TaskTable.taskRows[slotIndex][6]))
		           {
		             continue;
		           }

		           // A row gives gold if column 7 is set, otherwise experience from column 8;
		           // never both.
		           if (TaskTable.taskRows[slotIndex][7] != -1)
		           {
		             GameScreen.player.coins += TaskTable.taskRows[slotIndex][7];
		           }
		           else if (TaskTable.taskRows[slotIndex][8] != -1)
		           {
		             GameScreen.player.reward  += TaskTable.taskRows[slotIndex][8];
		             if (GameScreen.player.checkLevelUp()) {
		               GameScreen.player.updateStats(false);
		               GameScreen.player.width = GameScreen.player.maxHealth;
		               Unit.spawnPoof();
		             }
		           }
		           // The slot is marked state 2 so it cannot be turned in again.
		           Unit.tasksDone++;
		           GameScreen.checkRewards((byte)3);
		           openDialogue();

		           TaskTable.taskState[slotIndex] = 2;
		           GameScreen.menuCursor = 4;
		           TaskTable.pendingTask = (byte) TaskTable.findTaskIndex(slotIndex);
		           TaskTable.pendingGroup = (byte)slotIndex;
		         }
		         break;
		       case 2:
		         interact();
		         break;
		       }
		       break;
		     case 53:
		       // A type-53 trigger never acts when it is the player itself.
		       if (this == GameScreen.player) return;
		       GameScreen.player.computeBounds();
		       if (!boundsOverlap(this.bounds, GameScreen.player.bounds)) {
		         return;
		       }
		       switch (getAnimIndex())
		       {
		       case 0:
		         // Three stage and typeId pairs fire only once, tracked by Unit flags; the third
		         // also resets chapterPhase.
		         if ((GameScreen.stage == 4) && (this.typeId == 63))
		         {
		           if (Unit.seenFarm) {
		             return;
		           }
		           Unit.seenFarm = true;
		         }
		         else if ((GameScreen.stage == 5) && (this.typeId == 124))
		         {
		           if (Unit.seenTown) {
		             return;
		           }
		           Unit.seenTown = true;
		         }
		         else if ((GameScreen.stage == 4) && (this.typeId == 64))
		         {
		           if (Unit.seenMill) {
		             return;
		           }
		           Unit.seenMill = true;
		           GameScreen.chapterPhase = 0;
		         }
		         GameScreen.taskShowing = true;
		         GameScreen.taskIndex = (this.exitLevel - 1);
		         // exitLevel 0 means no dialogue, so the trigger closes it again and stays in
		         // place.
		         if (GameScreen.taskIndex == -1)
		         {
		           GameScreen.taskShowing = false;
		           return;
		         }
		         GameScreen.taskCount = this.exitSlot;
		         GameScreen.player.clearFlags();
		         GameScreen.levelActive = true;
		         GameScreen.advanceTask();
		         // itemId takes priority; secondaryItem is only used when itemId is 0.
		         if (this.itemId != 0) {
		           GameScreen.pendingTask = this.itemId;
		         }
		         else if (this.secondaryItem != 0) {
		           GameScreen.pendingSlot = this.secondaryItem;
		         }
		         GameScreen.removeEntity(this);
		         GameScreen.cameraMode = (byte)this.subtype;
		         break;
		       case 1:
		         onPlayerTouch(this);
		         break;
		       case 2:
		         transition();
		         break;
		       case 3:
		         GameEngine.stateManager.nextStage();
		         break;
		       default:
		         // Any other animation index on a type-53 trigger is an error.
		         throw new Error("没有这种事件");
		       }
		       break;
		     }
		   }

		   /**
		    * Spawns a type 32 effect, then moves it 35 pixels above this sprite.
		    */
		   public void spawnExplosion()
		   {
		     Sprite fx = new Sprite(32, this.x, this.y, 0);
		     GameScreen.addEntity(fx);
		     fx.x = this.x;
		     fx.y = (this.y - 35);
		   }

		   public void spawnBubble()
		   {
		     // Types 16 to 24 never spawn a bubble.
		     if ((this.type > 15) && (this.type < 25)) {
		       return;
		     }
		     Sprite fx = new Sprite(33, this.x, this.y, -2);
		     GameScreen.addEntity(fx);
		     fx.x = this.x;
		     fx.y = (this.y - 20);
		   }

		   public void spawnFloatingText(int value, byte kind, boolean show)
		   {
		     GameScreen.gfx.setColor(-1);
		     // The effect starts 60 above this sprite with rise speed 15; width holds the value,
		     // exitLevel the style and bottomBlocked the show flag, all read when update draws it.
		     Sprite fx = new Sprite(61, this.x, this.y - 60, 15);
		     GameScreen.addEntity(fx);
		     fx.width = value;
		     fx.exitLevel = kind;
		     fx.bottomBlocked = show;
		   }

		   public static void spawnPoof()
		   {
		     // The type 34 constructor places the effect on the player regardless of the position
		     // passed here.
		     GameScreen.addEntity(new Sprite(34, GameScreen.player.x, GameScreen.player.y, 25));
		   }

}
