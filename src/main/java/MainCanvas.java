/*
 * Runs the whole game display as one full-screen MIDP canvas driven by the static screenState
 * byte. paint dispatches on that byte to the draw routine for the current screen, and keyPressed
 * dispatches on the same byte to move between screens through setState, which also zeroes the
 * shared counter and records the previous screen. Most routines do not draw directly: they queue
 * text, images and rectangles in SpriteEffects with a layer number, and paint ends every frame by
 * sorting that queue by layer and drawing it. counter is the frame timer on animated screens and
 * the cursor on menu screens, while stage, player and saves live in the ActionQueue held in world.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores itself in the static instance field, so the static state below is shared
 * by whatever code reaches the canvas through MainCanvas.instance.
 */
public final class MainCanvas extends Canvas{
	/**
	 * Face 0 and style 0 are the MIDP system face and plain style; every paint sets this font
	 * before any screen routine runs.
	 */
	public static final Font smallFont=Font.getFont(0, 0,Font.SIZE_SMALL);
	
	/**
	 * The negative states form a chain of fades that keyPressed steps through one press at a time,
	 * while drawFade jumps straight to the title on the first painted frame.
	 */
	public static final byte SCREEN_Fadeing=-3;//闪白
	public static final byte SCREEN_Fadeing1 = -2;//消失闪白1
	public static final byte SCREEN_Fadeing2 = -1;//消失闪白2

	public static final byte SCREEN_INTRO_ANIM = 1;//过场动画
	public static final byte SCREEN_TITLE = 2;//游戏封面
	public static final byte SCREEN_MAIN_MENU = 3;//主菜单界面
	public static final byte SCREEN_SETTINGS = 4;//游戏设置
	public static final byte SCREEN_HELP = 5;//游戏帮助
	public static final byte SCREEN_ABOUT = 6;//游戏关于
	public static final byte SCREEN_GAME = 7;//游戏过程中 
	public static final byte SCREEN_PAUSE=8;//暂停
	public static final byte SCREEN_GAME2 = 9;//挂起暂停
	public static final byte SCREEN_CAP = 10; //过场对话
	public static final byte SCREEN_GMANIM = 11;
	public static final byte SCREEN_GMANIM_3 = 12;
	public static final byte SCREEN_SCROLLOUT = 14;//黑幕上移
	public static final byte SCREEN_SCROLLIN = 15;//黑幕下移
	public static final byte SCREEN_RESULT = 16;
	public static final byte SCREEN_BACK_FORMAL = 17;//返回封面
	public static final byte SCREEN_COMPLETE = 18;//通关
	public static final byte SCREEN_NOTE = 19;//退出提示页面
	public static final byte SCREEN_MUSIC = 20;//音乐问题
	public static final byte SCREEN_LOADING=21;//加载界面

	public static final byte SCREEN_GMANIM_4 = 22;
	public static final byte SCREEN_UPGRADE = 23;//属性强化页面
	public static final byte SCREEN_OPENING = 24;//开场动画
	
	/**
	 * Starts on the music question, so the first painted frame asks whether to enable sound before
	 * anything is loaded.
	 */
	public static  byte 	 screenState 		 = SCREEN_MUSIC;//屏幕状态
	/**
	 * Written only by setState; the help, about and settings screens return to this state when
	 * closed.
	 */
	public static  byte  	 previousScreenState = -1;//上一个屏幕状态
	/**
	 * Frame timer on animated screens and cursor row on menu screens; setState resets it to 0 on
	 * every change of screen.
	 */
	public static  int		 counter			 = 0;
	/**
	 * Each of the four skill rows keeps a level plus a progress value from 0 to 500; reaching 500
	 * rolls progress back to 0 and adds a level.
	 */
	public 	int		skillLevelA=0;								
	public int 	skillProgressA=0;//A属性动画
	public int 	skillLevelB=0;								
	public int 	skillProgressB=0;//B属性动画
	public int 	skillLevelC=0;								
	public int 	skillProgressC=0;//C属性动画
	public int 	skillLevelD=0;								
	public int 	skillProgressD=0;//D属性动画
	/**
	 * Points spent while raising skills and refunded while lowering them; maxEnergy is set to
	 * energy when the upgrade screen opens, so refunds cannot go above that amount.
	 */
	public int energy = 0;//玩家剩余属性点
	public int maxEnergy = 0;//玩家所拥有的最大属性点
	public static  MainCanvas instance;//画布实例
	/**
	 * Each row is an x, y, width, height source rectangle; the seven strips are 72 by 12 pixels
	 * stacked down one image, and menus pick a row through the sequence array.
	 */
	public int[][] spriteTable;
	/**
	 * drawTitle starts the title music only while this is 1 and then sets it to 2; setState puts
	 * it back to 1 on every screen change.
	 */
	public static   byte initStage = 1;
	public byte  		 introTimer			 = 0;//游戏封面计时器
	/**
	 * Direction of the held key on the upgrade screen: -1 idle, 1 lowering, 2 raising. keyPressed
	 * sets it for the selected row, and keyReleased clears all four.
	 */
	public byte  		 statDirA = -1;//A属性动画标志位
	public byte 		 statDirB = -1;//B属性动画标志位
	public byte 		 statDirC = -1;//C属性动画标志位
	public byte 		 statDirD = -1;//D属性动画标志位
	/**
	 * Frame count of the scripted stage 0 demo; updateCutscene fires each scripted event on a
	 * one-tick window of this value.
	 */
	public int    		 cutsceneTick		 = 0;//动画中各个部分标志位
	/**
	 * Index into the six-entry trap animation arrays in updateCutscene, held at 5 once the last
	 * entry is reached.
	 */
	public byte 		 cutsceneStep		 = 0;//动画步骤
	public byte 		 sequence[];//菜单项序列
	/**
	 * Set when the menu chooses to continue on stage 1, so checkWorldState stops reopening the
	 * menu while the intro plays.
	 */
	private boolean      pendingExit;
	/**
	 * Width in pixels of the two bars that grow from the centre of the intro screen, 5 per frame
	 * up to 80.
	 */
	public int 			 barWidth			 = 0;
	/**
	 * Index of the first 11-character text row shown in the dialogue box; each confirm press moves
	 * it on by two rows.
	 */
	public byte  		 textScroll			 = 0;//过场对话界面换行
	public byte 	 dialogueId;//目前是第几场过场对话
	public String			 dialogueLines[];//过场对话内容
	public boolean		 dialogueDone		 = false;//对话是否结束
	/**
	 * While true, the left and right keys toggle choiceIndex and confirm cannot advance the text;
	 * every dialogue case in drawDialogue sets it to false once the text shows.
	 */
	public boolean		 dialogueLocked		 = true;
	public byte choiceIndex;//选择功能
	/**
	 * Top edge of the black curtain in world coordinates, set on the first frame of a scroll and
	 * moved 25 pixels per frame.
	 */
	public int			 	 scrollY			 = 0;//黑幕纵坐标
	private static final String[] aboutLines ={ "关于:", "示例互动", "娱乐工作室", "客服电话:", "000-00000000", "客服邮箱:", "support@studio.example" };//关于界面的字符串
	public static final String helpLines[] = { "按键控制", "数字1,3键斜跳", "中间键攻击","数字5键攻击","数字7键切换武器","数字8键必杀","数字9键变身"
			 ,"方向左,右键左右移动","数字4,6键左右移动", 
		"数字2键垂直跳跃", "圣母像为储存点", "变身后可二段跳跃", "移动速度加快", "右软键呼出强化界面","可强化生命,魔力","剑攻击力和枪攻击力","游戏中红色魂魄","回复血量","蓝色魂魄回复魔力","白色魂魄用于强化",
		"各项能力","剑升级后会根据","攻击力不同变换","造型"
	};//游戏帮助的字符串
	/**
	 * Number of six-line help pages, worked out again on every drawHelp call.
	 */
	private int 		 helpPageCount;
	/**
	 * -1 until the music question is answered; 0 and 1 then select the first and second label in
	 * drawSettings, and a setting of 1 keeps the settings screen from restarting music.
	 */
	public int musicSetting=-1;//音乐设置标志
	/**
	 * A value of -1 marks the dialogue panel positions as unset; drawDialogueBox fills them in on
	 * the first opening frame.
	 */
	public int arrowX = -1;//对话框坐标
	public int boxY = -1;
	public int boxX = -1;
	
	
	/**
	 * Set by showNotify so that, after the canvas returns to view, the game draws one frame and
	 * then falls into the paused screen.
	 */
	public boolean       resumeFlag					  = false;
	public ActionQueue		 world;	
	
	public byte[] animFrames;//动画数组
	/**
	 * Cycles 0 to 3 and selects one of four 30-pixel-wide frames for the cursor picture on the
	 * upgrade screen.
	 */
	public int flickerPhase = 0;//动画切换控制量
	/**
	 * Snapshots of a stat taken just before it is raised or lowered by a tenth; baseValueA also
	 * feeds the defence change in row 1.
	 */
	public int baseValueA;
	public int baseValueB;
	public int baseValueC;

	public int actionStep = 0;//动画步骤控制量
	public byte frameIndexA = 0;//动画帧索引
	public byte frameIndexB = 0;//动画帧索引
	public byte frameSeqA[];//动画帧序列
	public byte frameSeqB[];//动画帧序列
	/**
	 * Horizontal positions of the two opening-scene figures, relative to the camera; reset and
	 * updateCutscene put them back to 121 and 69.
	 */
	public int figureOffsetA = 121;//A角色横向位置
	public int figureOffsetB = 69;//B角色横向位置
	public int figureBaseY = 168;//角色高度坐标
	public byte[] offsetsA;//A角色位置偏移
	public byte[] offsetsB;//B角色位置偏移
	/**
	 * Scene phase of drawOpening: 0 to 2 play a scene, and 3 to 5 are one-frame transitions that
	 * pick the next scene and return to the game.
	 */
	public byte animPhase = 0;//动画步骤状态标志

	static {
		// Requests the medium and large system fonts when the class loads; the returned objects
		// are not kept.
		Font.getFont(0, 0, 0);
		Font.getFont(0, 0, 16);
	}
	
	/**
	 * Sets up the source rectangles for the menu labels, takes the whole display and creates the
	 * world that most screens read from.
	 */
	public MainCanvas() {
		spriteTable = new int[][]{
				{0, 0,72,12},
				{0, 12,72,12},
				{0, 24,72,12},
				{0, 36,72,12},
				{0, 48,72,12},
				{0, 60,72,12},
				{0, 72,72,12}};
		this.setFullScreenMode(true);
		instance = this;
		world = new ActionQueue();		
	}

	/**
	 * Besides switching screens, zeroes counter and re-arms initStage, so each screen starts its
	 * timers or cursor from zero; the old state is kept for screens that return to it.
	 */
	public static void setState(byte state) {
		initStage = 1;
		counter = 0;
        previousScreenState = screenState;
		screenState = state;
	}

	/**
	 * The screens that translate by the negative camera position draw in world coordinates, so
	 * their queued items are offset by cameraX and cameraY to land on the display; the translation
	 * is still in effect when renderSprites draws the queue at the end.
	 */
	public final void paint(Graphics g)
	{
		g.setFont(smallFont);
		switch(screenState){
		case SCREEN_Fadeing:
			drawFade(g,SCREEN_Fadeing);
			break;
		case SCREEN_Fadeing1:
			drawFade(g,SCREEN_Fadeing1);
			break;
		case SCREEN_Fadeing2:
			drawFade(g,SCREEN_Fadeing2);
			break;
		case SCREEN_INTRO_ANIM:	
			// May switch to the menu state 110 here, but the intro is still drawn for this frame.
			checkWorldState();
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			drawIntroAnim();
			break;
		case SCREEN_TITLE:
			fillScreen(g, 0);
			drawTitle(g);
			break;
		case SCREEN_MAIN_MENU:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			drawMainMenu();
			break;
		case SCREEN_SETTINGS:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			fillScreen(g, 0);
			drawSettings(g);
			// Queues the two soft-key labels in the bottom corners of the 240 by 320 screen, left
			// aligned on the left and right aligned on the right.
			SpriteEffects.addText((byte) 4, "确定", TileMap.cameraX, TileMap.cameraY+320,  Graphics.BOTTOM|Graphics.LEFT, 0xffffff, 30); 
			SpriteEffects.addText((byte) 4, "返回", TileMap.cameraX+240,  TileMap.cameraY+320,  Graphics.BOTTOM|Graphics.RIGHT, 0xffffff, 30); 
			break;
		case SCREEN_HELP:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			fillScreen(g, 0);
			drawHelp(g);
			SpriteEffects.addText((byte) 4, "确定", TileMap.cameraX, TileMap.cameraY+320,  Graphics.BOTTOM|Graphics.LEFT, 0xffffff, 30); 
			SpriteEffects.addText((byte) 4, "返回", TileMap.cameraX+240,  TileMap.cameraY+320,  Graphics.BOTTOM|Graphics.RIGHT, 0xffffff, 30); 
			break;
		case SCREEN_ABOUT:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			fillScreen(g, 0);
			drawAbout(g);
			SpriteEffects.addText((byte) 4, "确定", TileMap.cameraX, TileMap.cameraY+320,  Graphics.BOTTOM|Graphics.LEFT, 0xffffff, 30); 
			SpriteEffects.addText((byte) 4, "返回", TileMap.cameraX+240,  TileMap.cameraY+320,  Graphics.BOTTOM|Graphics.RIGHT, 0xffffff, 30); 
			break;
		case SCREEN_GAME:
			// On stage 0 the scripted demo runs before the world updates, so its simulated key
			// presses act on this same frame.
			if (world.stage == 0) {
				updateCutscene();
			}
			world.updateAndDraw(g);
			world.render(g);
			// The two corner icons are drawn on layer 4000 only outside stage 0, keeping them
			// above the world sprites.
			if (world.stage != 0) {

				SpriteEffects.addImageRegion(
						114, TileMap.cameraX,
						TileMap.cameraY + 320,
						0, 16, 17, 9, Graphics.BOTTOM + Graphics.LEFT, (byte) 0, 4000);
				SpriteEffects.addImageRegion(
						114, TileMap.cameraX
						+ 240 - 17, TileMap.cameraY
						+ 320, 0, 0, 17, 16,
						Graphics.BOTTOM + Graphics.LEFT, (byte) 0, 4000);
			}
			// After showNotify this lets one game frame be drawn and then parks the canvas on the
			// paused screen until a key is pressed.
			if(resumeFlag){
				screenState = SCREEN_GAME2;
			}
			break;
		case SCREEN_GAME2:
			g.setColor(0xFFFFFF);
			g.drawString("暂停", 120, 160, Graphics.HCENTER+Graphics.TOP);
			// Clears the flag so that a later return to SCREEN_GAME does not pause again at once.
			resumeFlag = false;
			break;
		case SCREEN_PAUSE:
			fillScreen(g, 0);
			drawPauseMenu();
			break;
		case SCREEN_CAP:
			
			// Dialogues 1, 2, 3 and 6 take place in the opening scene, so that scene stays
			// animated behind the text; the others show over the world.
			if ((dialogueId == 1)||(dialogueId == 2)||(dialogueId == 3)||(dialogueId == 6)){
				g.translate(-TileMap.cameraX, -TileMap.cameraY);
				drawOpening();
			}else{
				world.render(g);
			}
			
			drawDialogue(g, TileMap.cameraX, TileMap.cameraY);
			break;
		case SCREEN_GMANIM:
			world.render(g);
			break;
			
		case SCREEN_GMANIM_3:
			g.translate(0, 0);
			fillScreen(g, 0);
			startGame();
			break;
			
		case SCREEN_SCROLLOUT:
			world.render(g);
			scrollOutPanel();
			break;
		case SCREEN_SCROLLIN:
			// The world is drawn only while the curtain top is still above the camera; once it
			// reaches the camera the curtain covers the whole view.
			if (scrollY < TileMap.cameraY) {
				world.render(g);
			}
			scrollInPanel();
			break;
		case SCREEN_RESULT:
			drawResult(g);
			break;
		case SCREEN_BACK_FORMAL:
			goToTitle();
			break;
		case SCREEN_COMPLETE:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			fillScreen(g, 0);
			drawStageClear();
			break;
		case SCREEN_NOTE:
			fillScreen(g, 0);
			drawExitNote(g);
			break;
		case SCREEN_MUSIC:
			drawMusicQuestion(g);
			break;
		case SCREEN_LOADING:
			drawLoadingScreen(g);
			break;
		case SCREEN_GMANIM_4:
			world.render(g);
			advanceFrames();
			break;
		case SCREEN_UPGRADE:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			drawStats();
			break;
		case SCREEN_OPENING:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			drawOpening();
			break;
		// State 110 is the Settings menu, entered through setState((byte) 110) and handled by
		// Settings.drawMenu and the last case of keyPressed.
		case 110:
			Settings.drawMenu(g, 240, 320);
			break;
		default:
			break;
		}
		
		// Runs for every state, including those that only queue sprites, and empties the queue for
		// the next frame.
		renderSprites(g);
	}
	
	/**
	 * Switches to the title before counting, so counter is reset to 0 and this returns a single
	 * white frame; the state argument is not read.
	 */
	private void drawFade(Graphics g, int state) {
		setState(SCREEN_TITLE);
		if (++counter < 20) {
			fillScreen(g, 0xFFFFFF);
		}
	}
	
	/**
	 * Stage 2 moves straight back into the game with action 15; other stages hold action 1 until
	 * the player has looped that action more than twice, then resume with action 9.
	 */
	private void drawResult(Graphics g){
		world.player.redraw = false;
		if(world.stage == 2){
			setState(SCREEN_GAME);
			Player.gameOver = false;
			world.player.setAction((byte) 15);
		}else{
			if(world.player.action != 1){
				world.player.setAction((byte) 1);
			}
			if( world.player.actionLoops > 2){
				setState(SCREEN_GAME);
				Player.gameOver =false;
				world.player.setAction((byte) 9);
			}
		}
		
		world.player.updateFrame();
		// Puts the camera back at x 0 while keeping its y, so the result frame is drawn from the
		// left edge of the map.
		TileMap.setCamera(0, TileMap.cameraY);
		world.render(g);
	}
	
	
	/**
	 * Queues the three entries at y 70, 90 and 110; keyPressed moves counter between 0 and 2 and
	 * picks the entry.
	 */
	private void drawPauseMenu() {
		TileMap.setCamera(0, 0);
		SpriteEffects.addText((byte) 4, "继续游戏", 120, 70,  Graphics.TOP|Graphics.HCENTER, 0x123456,  1);
		SpriteEffects.addText((byte) 4, "回主菜单", 120, 90,  Graphics.TOP|Graphics.HCENTER, 0x123456,  1);
		SpriteEffects.addText((byte) 4, "退出游戏", 120, 110,  Graphics.TOP|Graphics.HCENTER, 0x123456,  1);
	}
	
	/**
	 * Draws two halves of image 51 mirrored around the centre with a bar between them, loads the
	 * stage, starts music, and after 18 frames hands over to the curtain scroll.
	 */
	private void drawIntroAnim() {
		int[][] faceCoords = {{0, 0, 89, 40}, {0, 40, 80, 6}};
		SpriteEffects.addRect((byte) 1, TileMap.cameraX, TileMap.cameraY, 240, 320, true, Graphics.TOP+Graphics.LEFT, 0x0, 0);
		SpriteEffects.addImageInts(51, TileMap.cameraX+120-44, TileMap.cameraY+160,faceCoords[0], Graphics.VCENTER|Graphics.HCENTER, (byte) 0, 501);
		SpriteEffects.addImageInts(51, TileMap.cameraX+120+44, TileMap.cameraY+160,faceCoords[0], Graphics.VCENTER|Graphics.HCENTER, (byte) 1, 501);
		// Each bar is barWidth wide and centred barWidth/2 from the middle, so the two meet at x
		// 120 and grow outwards.
		SpriteEffects.addImageRegion(51,  TileMap.cameraX+120-barWidth/2, TileMap.cameraY+160,faceCoords[1][0], faceCoords[1][1],barWidth,faceCoords[1][3], Graphics.VCENTER|Graphics.HCENTER, (byte) 0, 501);
		SpriteEffects.addImageRegion(51,  TileMap.cameraX+120+barWidth/2, TileMap.cameraY+160,faceCoords[1][0], faceCoords[1][1],barWidth,faceCoords[1][3], Graphics.VCENTER|Graphics.HCENTER, (byte) 1, 501);

		// Computed after the bars are queued, so each frame draws the width from the frame before;
		// for example counter 10 gives 50, and from counter 16 it stays at 80.
		barWidth = 0 + counter*5;
		if(barWidth>=80)
			barWidth=80;
		// The stage loads at frame 8 and the music starts at frame 10, so the load always
		// comes before the music within this intro.
		if(counter==8){
			world.loadStage();
		}
		if(counter==10){
			// Every listed case does the same thing; the stages 0 to 21 start the music and any
			// other value does nothing.
			switch (world.stage) {
			case 0:
				world.playMusic();
				break;
			case 1:
				world.playMusic();
				break;
			case 2:
				world.playMusic();
				break;
			case 3:
				world.playMusic();
				break;
			case 4:
				world.playMusic();
				break;
			case 5:
				world.playMusic();
				break;
				
			case 6:
				world.playMusic();
				break;
			
			case 7:
				world.playMusic();
				break;
			case 8:
				world.playMusic();
				break;
			case 9:
				world.playMusic();
				break;
			case 10:
				world.playMusic();
				break;
			
			case 11:
				world.playMusic();
				break;
			case 13:
				world.playMusic();
				break;
			case 14:
				world.playMusic();
				break;
			case 15:
				world.playMusic();
				break;
			case 16:
				world.playMusic();
				break;
			case 17:
				world.playMusic();
				break;
			case 18:
				world.playMusic();
				break;
			case 19:
				world.playMusic();
				break;
			case 20:
				world.playMusic();
				break;
			case 21:
				world.playMusic();
				break;
				
			case 12:
				world.playMusic();
				break;
			default:
				break;
			}
		
		}
		

		// counter is 0 on the first frame, so the states run for frames 0 to 17; setState already
		// zeroes counter, and the next line writes 0 again.
		if(++counter>=18){
			barWidth = 0;
			setState(SCREEN_SCROLLOUT);
			counter = 0;
		}
	}

	
	
	
	/**
	 * Clears the queued images and resets the opening scene through world.canvas before going to
	 * the title; when no load is running it then opens the menu at once with resume allowed and
	 * action 1.
	 */
	private void startGame() {
		SpriteEffects.clearImages();
		world.canvas.reset();
		setState(SCREEN_TITLE);
		if(!Settings.loading){
			Settings.canResume = true;
	        Settings.menuAction = 1;
	        setState((byte) 110);
		}
	}
	
	
	/**
	 * Draws the upgrade screen: four rows 55 pixels apart, each with a bar, level, progress and
	 * the 500 maximum, plus the remaining energy and a cursor on the row in counter. Stats change
	 * through updateStats before anything is queued.
	 */
	private void drawStats() {
        updateStats();

		// The bar fills 108 pixels at 500 progress: for example progress 250 gives 108*250/500 =
		// 54 pixels.
		SpriteEffects.addImageRegion(
				39, TileMap.cameraX+66, TileMap.cameraY+69, 0, 0,
				108*skillProgressA/500, 6, Graphics.BOTTOM + Graphics.LEFT, 
				(byte) 0, 900);
		

		SpriteEffects.addImageRegion(
				40, TileMap.cameraX+66, TileMap.cameraY+124, 0, 0,
				108*skillProgressB/500, 6, Graphics.BOTTOM + Graphics.LEFT, 
				(byte) 0, 900);
		

		SpriteEffects.addImageRegion(
				41, TileMap.cameraX+66, TileMap.cameraY+179, 0, 0,
				108*skillProgressC/500, 6, Graphics.BOTTOM + Graphics.LEFT,
				(byte) 0, 900);


		SpriteEffects.addImageRegion(
				41, TileMap.cameraX+66, TileMap.cameraY+233, 0, 0,
				108*skillProgressD/500, 6, Graphics.BOTTOM + Graphics.LEFT,
				(byte) 0, 900);

		
		// The two cursor marks sit on the selected row, y = 73 + 55 * counter (73, 128, 183, 238),
		// and swap source frames on even and odd frames.
		SpriteEffects.addImageRegion(31,
				TileMap.cameraX + 66,
				TileMap.cameraY + 73+counter*55,
				GameMIDlet.frameCounter%2==0?0:9,
				0, 9, 9, Graphics.TOP+Graphics.LEFT,
				(byte) 0, 900);
		SpriteEffects.addImageRegion(31,
				TileMap.cameraX + 165,
						TileMap.cameraY + 73+counter*55,
				GameMIDlet.frameCounter%2==0?18:27,
				0, 9, 9, Graphics.TOP+Graphics.LEFT,
				(byte) 0, 900);
		
		ActionQueue.drawNumber((byte)61, skillLevelA, TileMap.cameraX + 63, TileMap.cameraY + 60, Graphics.BOTTOM|Graphics.LEFT, 900);
		ActionQueue.drawNumber((byte)61, skillLevelB, TileMap.cameraX + 63, TileMap.cameraY + 115, Graphics.BOTTOM|Graphics.LEFT, 900);
		ActionQueue.drawNumber((byte)61, skillLevelC, TileMap.cameraX + 63, TileMap.cameraY + 169, Graphics.BOTTOM|Graphics.LEFT, 900);
		ActionQueue.drawNumber((byte)61, skillLevelD, TileMap.cameraX + 63, TileMap.cameraY + 224, Graphics.BOTTOM|Graphics.LEFT, 900);
		
		ActionQueue.drawNumber((byte)60, skillProgressA, TileMap.cameraX + 181, TileMap.cameraY + 75, Graphics.BOTTOM|Graphics.LEFT, 900);
		ActionQueue.drawNumber((byte)60, skillProgressB, TileMap.cameraX + 181, TileMap.cameraY + 130, Graphics.BOTTOM|Graphics.LEFT, 900);
		ActionQueue.drawNumber((byte)60, skillProgressC, TileMap.cameraX + 181, TileMap.cameraY + 184, Graphics.BOTTOM|Graphics.LEFT, 900);
		ActionQueue.drawNumber((byte)60, skillProgressD, TileMap.cameraX + 181, TileMap.cameraY + 239, Graphics.BOTTOM|Graphics.LEFT, 900);
		
		ActionQueue.drawNumber((byte)60, 500, TileMap.cameraX + 209, TileMap.cameraY + 75, Graphics.BOTTOM|Graphics.LEFT, 900);
		ActionQueue.drawNumber((byte)60, 500, TileMap.cameraX + 209, TileMap.cameraY + 130, Graphics.BOTTOM|Graphics.LEFT, 900);
		ActionQueue.drawNumber((byte)60, 500, TileMap.cameraX + 209, TileMap.cameraY + 184, Graphics.BOTTOM|Graphics.LEFT, 900);
		ActionQueue.drawNumber((byte)60, 500, TileMap.cameraX + 209, TileMap.cameraY + 239, Graphics.BOTTOM|Graphics.LEFT, 900);
		

		SpriteEffects.addImageRegion(
				60, TileMap.cameraX + 199,
						TileMap.cameraY + 75, 50, 0,
				5, 7, Graphics.BOTTOM+Graphics.LEFT,
				(byte) 0, 900);
		SpriteEffects.addImageRegion(
				60, TileMap.cameraX + 199,
						TileMap.cameraY + 130, 50, 0,
				5, 7, Graphics.BOTTOM+Graphics.LEFT,
				(byte) 0, 900);
		SpriteEffects.addImageRegion(
				60, TileMap.cameraX + 199,
						TileMap.cameraY + 184, 50, 0,
				5, 7, Graphics.BOTTOM+Graphics.LEFT,
				(byte) 0, 900);
		SpriteEffects.addImageRegion(
				60, TileMap.cameraX + 199,
						TileMap.cameraY + 239, 50, 0,
				5, 7, Graphics.BOTTOM+Graphics.LEFT,
				(byte) 0, 900);
		
		ActionQueue.drawNumber((byte)60, energy, TileMap.cameraX + 90, TileMap.cameraY + 275, Graphics.BOTTOM|Graphics.LEFT, 900);
		SpriteEffects.addImageRegion(96,
				TileMap.cameraX + 17,
						TileMap.cameraY + 43+counter*55,
				0+flickerPhase*30,
				0, 30, 31, Graphics.TOP+Graphics.LEFT,
				(byte) 0, 900);
		// The background goes on layer 0 and the rest on layer 900, so after sorting the
		// background is drawn first even though it is queued last.
		SpriteEffects.addImage(30, TileMap.cameraX+0, TileMap.cameraY+0, Graphics.TOP+Graphics.LEFT, (byte) 0	,0);

		if(++flickerPhase>=4)
			flickerPhase = 0;
	}
	
	/**
	 * Called once per frame while the upgrade screen is shown, so a held key moves the stat by 10
	 * progress each frame. Energy changes first, and an early return leaves progress unchanged
	 * once energy reaches maxEnergy when lowering or 0 when raising.
	 */
	private void updateStats(){
        if(statDirA==1||statDirB==1||statDirC==1||statDirD==1){
        	if(energy>=maxEnergy)
                return;
        	energy+=10;
        }
        if(statDirA==2||statDirB==2||statDirC==2||statDirD==2){
        	if(energy<=0)
                return;
        	energy-=10;
        }
	      // Only the row under the cursor moves, because keyPressed sets the direction flag only
	      // for that row.
	      switch(counter){
	      case 0:
	              if(statDirA==1){
	                      skillProgressA-=10;
	                      if(skillProgressA<=0){
	                              skillProgressA=500;
	                              skillLevelA-=1;
	                              if(skillLevelA<0){
	                            	  baseValueA = world.player.attackPower;
	                            	  world.player.attackPower -= baseValueA / 100 * 10;
	                            	  skillLevelA = 0;
	                            	  skillProgressA = 0;
	                              }
	                      }
	              }
	              // keyPressed has already added 1, so raising from 0 runs 1, 11, 21 ... 491, 501;
	              // at 501 progress resets to 0 and the level rises by one.
	              if(statDirA==2){
	                      skillProgressA+=10;
	                      if(skillProgressA>=500){
	                    	  baseValueA = world.player.attackPower;
	                    	  // The bonus is a tenth counted in whole hundreds: attackPower 250
	                    	  // gives 250/100*10 = 20, and any value below 100 gives 0.
	                    	  world.player.attackPower += baseValueA / 100 * 10;
	                              skillProgressA=0;
	                              skillLevelA+=1;
	                      }
	              }
	              break;
	      case 1:
	              if(statDirB==1){
	                      skillProgressB-=10;
	                      if(skillProgressB<=0){
	                              skillProgressB=500;
	                              skillLevelB-=1;
	                              // Lowering past level 0 takes the tenth back from the stat and
	                              // pins the row at level 0 with progress 0, instead of leaving a
	                              // negative level.
	                              if(skillLevelB<0){
	                            	  // Defence moves by a tenth of baseValueA, the attack
	                            	  // snapshot last taken in row 0, not by a share of defence
	                            	  // itself.
	                            	  world.player.defense -= baseValueA / 100 * 10;
	                            	  skillLevelB = 0;
	                            	  skillProgressB = 0;
	                              }
	                      }
	              }
	              if(statDirB==2){
	                      skillProgressB+=10;
	                      if(skillProgressB>=500){
	                    	  world.player.defense += baseValueA / 100 * 10;
	                              skillProgressB=0;
	                              skillLevelB+=1;
	                      }
	              }
	              break;
	      case 2:
	              if(statDirC==1){
	                      skillProgressC-=10;
	                      if(skillProgressC<=0){
	                              skillProgressC=500;
	                              skillLevelC-=1;
	                              // swordLevel moves one step per level, is kept between 0 and 4,
	                              // and falls back to 0 when it would go to 0 or below.
	                              world.player.swordLevel--;
	                              if(world.player.swordLevel<=0){
	                                      world.player.swordLevel = 0;
	                              }
	                              if(skillLevelC<0){
	                            	  baseValueB = world.player.swordPower;
	                            	  world.player.swordPower -= baseValueB / 100 * 10;
	                            	  skillLevelC = 0;
	                            	  skillProgressC = 0;
	                              }
	                      }
	              }
	              if(statDirC==2){
	                      skillProgressC+=10;
	                      if(skillProgressC>=500){
	                              world.player.swordLevel++;
	                              if(world.player.swordLevel>=5)
	                                      world.player.swordLevel = 4;
	                              
	                    	  baseValueB = world.player.swordPower;
	                    	  world.player.swordPower += baseValueB / 100 * 10;
	                    	  skillProgressC = 0;
	                              skillLevelC+=1;
	                      }
	              }
	              break;
	      case 3:
	    	      if(statDirD==1){
	                      skillProgressD-=10;
	                      if(skillProgressD<=0){
	                              skillProgressD=500;
	                              skillLevelD-=1;
	                              if(skillLevelD<0){
	                            	  baseValueC = world.player.gunPower;
	                            	  world.player.gunPower -= baseValueC / 100 * 10;
	                            	  skillLevelD = 0;
	                            	  skillProgressD = 0;
	                              }
	                      }
	              }
	              if(statDirD==2){
	                      skillProgressD+=10;
	                      if(skillProgressD>=500){
	                    	  baseValueC = world.player.gunPower;
	                    	  world.player.gunPower += baseValueC / 100 * 10;
	                              skillProgressD=0;
	                              skillLevelD+=1;
	                      }
	              }
	              break;
	      }
	}

	/**
	 * The curtain starts 442 pixels above the camera and drops 25 per frame, so with camera y 0 it
	 * goes from -442 and reaches 0 or more after 18 frames (-442 + 18*25 = 8).
	 */
	private void scrollInPanel() {
		if(counter == 0) {
			scrollY = TileMap.cameraY-320-92-30;
		}
		scrollY += 25;
		SpriteEffects.addRect(
				(byte) 1, TileMap.cameraX,
				scrollY,
				240, 350, true, Graphics.TOP|Graphics.LEFT, 
				0x000000, 4000);
		// Tiles image 62 along the curtain's lower edge; one more copy than fits in 240 pixels
		// covers the remainder, for example a 50 pixel image gives 5 copies over 250 pixels.
		for (int i = 0; i < (240 / SpriteEffects.getImage(62).getWidth())+1; i++) {
			SpriteEffects.addImage(62, TileMap.cameraX+i*SpriteEffects.getImage(62).getWidth(),
					scrollY + 320
					,  Graphics.TOP|Graphics.LEFT,
					(byte) 0	, 4000);
		}
		if (scrollY >= TileMap.cameraY) {
			SpriteEffects.clearImages();
			world.canvas.reset();
			// A failed save is ignored, and the screen change below still takes place.
			try {
				world.saveGame();
			} catch (Exception e) {
			}

			// Stage 22 leads to the complete screen, no lives left leads to the pause
			// menu, and anything else replays the intro.
			setState(world.stage == 22?SCREEN_COMPLETE : 
				world.player.lives <= 0 ? SCREEN_PAUSE:SCREEN_INTRO_ANIM);

		}

		// Runs after any setState above, so the next screen starts with counter at 1 rather than
		// 0.
		counter++;
	}

	/**
	 * The curtain starts 30 pixels above the camera and rises 25 per frame until its top is 412 or
	 * more above it: -30 - 16*25 = -430 is the first value past -412, so the scroll lasts 16
	 * frames.
	 */
	private void scrollOutPanel() {
		if(counter == 0) {
			scrollY = TileMap.cameraY-30;
		}
		scrollY -= 25;
		SpriteEffects.addRect(
				(byte) 1, TileMap.cameraX,
				scrollY,
				240, 350, true, Graphics.TOP|Graphics.LEFT, 
				0x000000, 4000);
		for (int i = 0; i < (240 / SpriteEffects.getImage(62).getWidth())+1; i++) {
		SpriteEffects.addImage(62, TileMap.cameraX+i*SpriteEffects.getImage(62).getWidth(),
				scrollY + 320
				,  Graphics.TOP|Graphics.LEFT, 
				(byte) 0	, 4000);
		}
		if (scrollY <= TileMap.cameraY-320-92) {
			setState(SCREEN_RESULT);
		}

		counter++;
	}
	/**
	 * Lines are stacked 20 pixels apart from y 25, all centred on x 120.
	 */
	private void drawAbout(Graphics g){
		fillScreen(g, 0);
		g.setFont(smallFont);
		for(int l=0; l<aboutLines.length;l++)
			SpriteEffects.addText((byte) 4, aboutLines[l],TileMap.cameraX + 120, TileMap.cameraY + 25+l*20, Graphics.TOP|Graphics.HCENTER, 0xFFFFFF,  1);
	}
	
	
	private void drawHelp(Graphics g) {
		// With 24 help lines this gives (24-1)/6+1 = 4 pages; an out-of-range page is wrapped, so
		// counter 5 becomes (5+4)%4 = 1 and -1 becomes 3.
		helpPageCount = (helpLines.length-1)/6+1;
		if(counter>=helpPageCount||counter<0)
		counter = (counter+helpPageCount)%helpPageCount;
		int lineIndex = counter*6;
		fillScreen(g, 0);
		g.setFont(smallFont);
		SpriteEffects.addText((byte) 4, "游戏帮助",121+TileMap.cameraX, 30+TileMap.cameraY, Graphics.TOP|Graphics.HCENTER, 0xFFFFFF,  111);
		

		// Shows up to six lines of the current page; the last page stops early if fewer lines
		// remain.
		for(int l=0;l<6&&lineIndex + l<helpLines.length;l++)
		SpriteEffects.addText((byte) 4, helpLines[lineIndex + l],TileMap.cameraX+120, 55 + l*20 + TileMap.cameraY, Graphics.TOP|Graphics.HCENTER, 0xFFFFFF,  111);
		// The back and forward marks are hidden on the first and last page.
		if (counter != 0) {
			SpriteEffects.addText((byte) 4, "<<",119+TileMap.cameraX, 174+TileMap.cameraY,  Graphics.TOP|Graphics.RIGHT, 0xFF9000,  111);
		}
		if (counter != helpPageCount - 1){
			SpriteEffects.addText((byte) 4, ">>",121+TileMap.cameraX, 174+TileMap.cameraY,  Graphics.TOP|Graphics.LEFT, 0xFF9000,  111);
		}
	}

	private void drawSettings(Graphics g){
		SpriteEffects.addRect(
				(byte) 1, TileMap.cameraX,
				TileMap.cameraY,
				240, 320, true, Graphics.TOP|Graphics.LEFT,
				0x000000, 0);
		g.setFont(smallFont);
		SpriteEffects.addText((byte) 4, "游戏设置",121+TileMap.cameraX, 30+TileMap.cameraY, Graphics.TOP|Graphics.HCENTER, 0xFFFFFF,  1);
		
		final String ITM[] = {"声音"};
		final String CONM[] = {"<开>", "<关>"};
		for(int n=0; n<ITM.length;n++){
			SpriteEffects.addText((byte) 4, ITM[n],70+TileMap.cameraX, 90+30*n+TileMap.cameraY, Graphics.TOP|Graphics.HCENTER, 0xFFFFFF,  1); 
			// musicSetting indexes the two labels directly, so only the values 0 and 1 select a
			// label.
			SpriteEffects.addText((byte) 4, CONM[musicSetting],110+TileMap.cameraX, 90+30*n+TileMap.cameraY, Graphics.TOP|Graphics.HCENTER, 0xFF9000,  1);
		}
	}
	
	/**
	 * Drives one dialogue across frames: while counter is below BOX_FRAMES the panel slides in,
	 * then the text is shown until confirm sets dialogueDone, after which the panel slides out and
	 * the screen returns to the game or the opening scene.
	 */
	private void drawDialogue(Graphics g, int x, int y) {
		g.setFont(smallFont);
		if(!dialogueDone)
		{
			// The text only appears once the dialogue panel has been open for BOX_FRAMES
			// frames; before that the panel slides in and the page position is reset.
			if(counter>=BOX_FRAMES){
				drawDialogueBox(BOX_SHOWN);
				// Only element 0 of dialogueLines is ever drawn; each case also unlocks confirm
				// for paging.
				switch(dialogueId){
				case 0:
					dialogueLocked=false;
					dialogueLines = new String[] {"雷丁：琳达，等着我……"}; 
				break;
				case 1:
					dialogueLocked=false;
					dialogueLines = new String[] {"理查德：找你很久了……圣教团修女琳达。"}; 
				break;
				case 2:
					dialogueLocked=false;
					dialogueLines = new String[] {"琳达：理查德……"}; 
				break;
				case 3:
					dialogueLocked=false;
					dialogueLines = new String[] {"理查德：没有你的祈祷，圣教团就不值一提了！"}; 
				break;
				case 4:
					dialogueLocked=false;
					dialogueLines = new String[] {"雷丁：一定要赶上啊……"}; 
				break;
				case 5:
					dialogueLocked=false;
					dialogueLines = new String[] {"雷丁：走开！杂鱼！！"}; 
				break;
				case 6:
					dialogueLocked=false;
					dialogueLines = new String[] {"琳达：雷丁！救我……"}; 
				break;
				}
				// 每行11个字，一次显示两行，文字带黑色描边
			    for(int l=textScroll; l<2+textScroll;l++){
				     // The right side is ceil(length/11) - 1, the index of the last text row. For
				     // a 19-character line, row 0 shows characters 0 to 10 and row 1 is last, so
				     // it shows substring(11) and the loop stops.
				     if (l >= (dialogueLines[0].toCharArray().length + 11-1) / 11-1) {
						// The white text goes on layer 2001 and four black copies shifted one
						// pixel each way go on layer 2000 behind it, which forms the outline.
						SpriteEffects.addText((byte) 4,
								dialogueLines[0].substring(l * 11), x + 5, y
										+ 320
										- SpriteEffects.getImage(17).getHeight()
										+ 2 + 20 * (l - textScroll),
								Graphics.TOP | Graphics.LEFT, 0xffffff, 2001);
						SpriteEffects.addText((byte) 4,
								dialogueLines[0].substring(l * 11), x + 5 + 1, y
										+ 320
										- SpriteEffects.getImage(17).getHeight() + 2 + 20
										* (l - textScroll), Graphics.TOP
										| Graphics.LEFT, 0, 2000);
						SpriteEffects.addText((byte) 4,
								dialogueLines[0].substring(l * 11), x + 5 - 1, y
										+ 320
										- SpriteEffects.getImage(17).getHeight() + 2 + 20
										* (l - textScroll), Graphics.TOP
										| Graphics.LEFT, 0, 2000);
						SpriteEffects.addText((byte) 4,
								dialogueLines[0].substring(l * 11),  x + 5, y
										+ 320
										- SpriteEffects.getImage(17).getHeight() + 2 + 20
										* (l - textScroll) + 1,
								Graphics.TOP | Graphics.LEFT, 0, 2000);	
						SpriteEffects.addText((byte) 4,
								dialogueLines[0].substring(l * 11),  x + 5, y
										+ 320
										- SpriteEffects.getImage(17).getHeight() + 2 + 20
										* (l - textScroll) - 1,
								Graphics.TOP | Graphics.LEFT, 0, 2000);	
						break;
				     }
					SpriteEffects.addText((byte) 4,
							dialogueLines[0].substring(l * 11, l * 11
									+ 11), x + 5, y
									+ 320
									- SpriteEffects.getImage(17).getHeight()
									+ 2 + 20 * (l - textScroll),
							Graphics.TOP | Graphics.LEFT, 0xffffff, 2001);
					SpriteEffects.addText((byte) 4,
							dialogueLines[0].substring(l * 11, l * 11
									+ 11), x + 5 - 1, y
									+ 320
									- SpriteEffects.getImage(17).getHeight() + 2 + 20
									* (l - textScroll), Graphics.TOP
									| Graphics.LEFT, 0, 2000);
					SpriteEffects.addText((byte) 4,
							dialogueLines[0].substring(l * 11, l * 11
									+ 11), x + 5 + 1, y
									+ 320
									- SpriteEffects.getImage(17).getHeight() + 2 + 20
									* (l - textScroll), Graphics.TOP
									| Graphics.LEFT, 0, 2000);
					SpriteEffects.addText((byte) 4,
							dialogueLines[0].substring(l * 11, l * 11
									+ 11),  x + 5, y
									+ 320
									- SpriteEffects.getImage(17).getHeight() + 2 + 20
									* (l - textScroll) - 1,
							Graphics.TOP | Graphics.LEFT, 0, 2000);
					SpriteEffects.addText((byte) 4,
							dialogueLines[0].substring(l * 11, l * 11
							+ 11),  x + 5, y
							+ 320
							- SpriteEffects.getImage(17).getHeight() + 2 + 20
							* (l - textScroll) + 1,
							Graphics.TOP | Graphics.LEFT, 0, 2000);
			    }
			}else {
				// Each new dialogue starts on its first rows with the first choice selected.
				textScroll = 0;
				choiceIndex = 0;
				drawDialogueBox(BOX_OPEN);
			}
		}else {
			// After the dialogue ends the panel slides back out until counter reaches
			// BOX_FRAMES, then the panel state is cleared.
			if(counter<BOX_FRAMES){

				drawDialogueBox(BOX_CLOSE);
			}else {
				arrowX = -1;
				boxY = -1;
				boxX = -1;
				dialogueDone=false;
				// Dialogues 1, 2, 3 and 6 go back to the opening scene and all others to the game;
				// resetting the panel fields to -1 lets the next dialogue place its panel again.
				setState(dialogueId != 1 && dialogueId != 2 && dialogueId != 3 && dialogueId != 6 ? SCREEN_GAME : SCREEN_OPENING);
			}
		}
		// Counter is capped at 100 so it cannot overflow during a long dialogue, while still
		// staying past the BOX_FRAMES threshold.
		if(++counter>=100)
		   counter=100;
		
	}
	
	/**
	 * Plays the stage 0 demo one tick per frame, feeding key codes 101 to 104 through keyPressed
	 * as if pressed, opening dialogues and switching to the opening scene. Each window such as
	 * tick > 30 and <= 31 fires on exactly one tick.
	 */
	private void updateCutscene(){
		// The figure positions go back to their starting values every tick, undoing any walking
		// done during the opening scene.
		figureOffsetA = 121;
		figureOffsetB = 69;
		figureBaseY = 168;
		cutsceneTick++;
		// 用模拟按键驱动开场演示
		if(cutsceneTick <= 30 ){
			// These calls reach world.pressKey only while the screen is SCREEN_GAME; during a
			// dialogue or the opening scene this method is not called at all.
			keyPressed(101);
		}
		if(cutsceneTick > 30 &&cutsceneTick <= 31){
			world.openDialogue(0);
		}
		if(cutsceneTick > 31 &&cutsceneTick <= 32){
			keyReleased(102);
		}
		if(cutsceneTick > 36 &&cutsceneTick <= 47){
			keyPressed(102);
		}
		if(cutsceneTick > 47 &&cutsceneTick <= 67){
			keyPressed(101);
		}
		if (cutsceneTick > 67 && cutsceneTick <= 68) {
			SpriteEffects.addRect((byte) 1, TileMap.cameraX,
					TileMap.cameraY, 480, 320, true, Graphics.TOP|Graphics.LEFT, 0xffffff, 10000);
			// Covers the screen in white on layer 10000 for the switch, and the extra increment
			// makes the tick move on by two this frame.
			cutsceneTick++;
			setState(SCREEN_OPENING);
		}
		if(cutsceneTick > 78 &&cutsceneTick <= 79){
			world.openDialogue(4);
		}
		if (cutsceneTick > 88 && cutsceneTick <= 89) {
			SpriteEffects.addRect((byte) 1, TileMap.cameraX,
					TileMap.cameraY, 480, 320, true, Graphics.TOP|Graphics.LEFT, 0xffffff, 10000);
			cutsceneTick++;
			setState(SCREEN_OPENING);
		}
		if (cutsceneTick > 109 && cutsceneTick <= 110) {
			SpriteEffects.addRect((byte) 1, TileMap.cameraX,
					TileMap.cameraY, 480, 320, true, Graphics.TOP|Graphics.LEFT, 0xffffff, 10000);
			cutsceneTick++;
			setState(SCREEN_OPENING);
		}
		if(cutsceneTick > 115 &&cutsceneTick <= 116){
			// Enemies enter one at a time from the left or right camera edge over ticks 116 to
			// 179, then ten arrive together at tick 184.
			world.sprites.addElement(new Enemy(TileMap.cameraX, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, 40, 30));
		}
		if(cutsceneTick > 119 &&cutsceneTick <= 120){
			world.sprites.addElement(new Enemy(TileMap.cameraX, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, 24, 57));
		}
		if(cutsceneTick > 123 &&cutsceneTick <= 124){
			world.sprites.addElement(new Enemy(TileMap.cameraX, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, 6, 80));
		}
		if(cutsceneTick > 129 &&cutsceneTick <= 130){
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -20, 88));
		}
		if(cutsceneTick > 134 &&cutsceneTick <= 135){
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -40, 88));
		}
		if(cutsceneTick > 139 &&cutsceneTick <= 140){
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -63, 78));
		}
		if(cutsceneTick > 143 &&cutsceneTick <= 144){
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -78, 49));
		}
		if(cutsceneTick > 148 &&cutsceneTick <= 149){
			world.sprites.addElement(new Enemy(TileMap.cameraX, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, 36, 89));
		}
		if(cutsceneTick > 153 &&cutsceneTick <= 154){
			world.sprites.addElement(new Enemy(TileMap.cameraX, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, 25, 114));
		}
		if(cutsceneTick > 158 &&cutsceneTick <= 159){
			world.sprites.addElement(new Enemy(TileMap.cameraX, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, 9, 126));
		}
		if(cutsceneTick > 163 &&cutsceneTick <= 164){
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -18, 141));
		}
		if(cutsceneTick > 168 &&cutsceneTick <= 169){
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -41, 138));
		}
		if(cutsceneTick > 173 &&cutsceneTick <= 174){
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -65, 102));
		}
		if(cutsceneTick > 178 &&cutsceneTick <= 179){
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -42, 102));
		}
		if(cutsceneTick > 183 &&cutsceneTick <= 184){
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -96, 95));
			world.sprites.addElement(new Enemy(TileMap.cameraX, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, 16, 8));
			world.sprites.addElement(new Enemy(TileMap.cameraX, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, 1, 66));
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -13, 107));
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -37, 52));
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -61, 18));
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -99, 20));
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -100, 57));
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -116, 91));
			world.sprites.addElement(new Enemy(TileMap.cameraX+240, TileMap.cameraY, 9, true, (byte)0, (byte)8, (byte)8, false, true, -95, 136));
		}
		if(cutsceneTick > 191 &&cutsceneTick <= 192){
			world.openDialogue(5);
		}
		if(cutsceneTick > 197 &&cutsceneTick <= 198){
			keyReleased(101);
		}
		if(cutsceneTick > 202 &&cutsceneTick <= 203){
			keyPressed(103);
		}
		if(cutsceneTick > 213 &&cutsceneTick <= 214){
			keyPressed(101);
		}
		if(cutsceneTick > 273 &&cutsceneTick <= 274){
			keyReleased(101);
		}
		if(cutsceneTick > 278 &&cutsceneTick <= 279){
			keyPressed(104);
		}
		if(cutsceneTick > 283 &&cutsceneTick <= 284){
			keyPressed(104);
		}
		
		// From tick 287 a six-entry trap animation steps once per tick near world x 3277; on entry
		// 3 an effect is added at the player's strike point and the player takes action 36, and
		// after that the last entry repeats.
		if(cutsceneTick >= 287){
			final byte[] animSeq = {0x02, 0x3, 0x4, 0x6, 0x7, 0x2};
			final byte[] xOffsets = {0, 32, 34, 34, 34, 0};
			final byte[] yOffsets = {0, -12, 54, 42, 23, 0}; 
			ActionQueue.drawTrap(3277+xOffsets[cutsceneStep], 182+yOffsets[cutsceneStep],
					animSeq[cutsceneStep], false, 30);
			if(cutsceneStep==3){
				ActionQueue.addEffect(world.player.strikeX, world.player.strikeY, 24, 0);
				world.player.setAction((byte) 36);
			}
			cutsceneStep++;
			if(cutsceneStep>=animSeq.length)
				cutsceneStep = (byte)(animSeq.length - 1);
		}
		
	}
	/**
	 * Covers a 240 by 320 area at the camera position, which is exactly the display on the screens
	 * that translate by the negative camera position.
	 */
	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(TileMap.cameraX, TileMap.cameraY, 240, 320);
	}

	private static void drawStageClear() {
		// Shows the message for 25 frames, then returns to the title.
		if (++counter > 25) {
			setState(SCREEN_TITLE);
			return;
		}
		SpriteEffects.addText((byte) 4, "恭喜过关", TileMap.cameraX + 120, TileMap.cameraY + 160, Graphics.TOP|Graphics.HCENTER, 0xFFFFFF, 30);
	}

	private void drawExitNote(Graphics g) {
		fillScreen(g, 0);
		g.setFont(smallFont);
		final  String[] summary = {
				"感谢使用",
				"示例互动娱乐产品",
				"请下载正式版本" };
		g.setFont(smallFont);
		for(int l=0; l<summary.length;l++)
			SpriteEffects.addText((byte) 4, summary[l],120, 25+l*20, Graphics.TOP|Graphics.HCENTER, 0xFFFFFF,  1);
		// The counter reaches 8 on the eighth painted frame, and the MIDlet is shut down then.
		if(++counter>7)
			GameMIDlet.shutdown();
	}
	private void drawMainMenu(){
		// Maps cursor 0 to 3 onto spriteTable rows 1, 4, 3 and 6, so counter picks which 72 by 12
		// label strip is drawn.
		sequence = new byte[]{1, 4, 3, 6};
		SpriteEffects.addImage(52, TileMap.cameraX,TileMap.cameraY, Graphics.TOP|Graphics.LEFT, (byte) 0, 0);
		SpriteEffects.addImage(9, TileMap.cameraX+120, TileMap.cameraY+266,  Graphics.VCENTER|Graphics.HCENTER, (byte) 0, 1);
		SpriteEffects.addImageInts(53, TileMap.cameraX+120, TileMap.cameraY+270, spriteTable[sequence[counter]], Graphics.VCENTER|Graphics.HCENTER,
				(byte) 0	, 1);
		// Two arrow halves above and below the label move one pixel apart on alternate frames,
		// giving a bobbing effect.
		SpriteEffects.addImageRegion(54, TileMap.cameraX+120-7, TileMap.cameraY+270-10-(GameMIDlet.frameCounter%2==0?1:0),0, 0,15, 18, Graphics.BOTTOM|Graphics.LEFT, (byte) 0	,1);
		SpriteEffects.addImageRegion(54, TileMap.cameraX+120-7, TileMap.cameraY+270+9+(GameMIDlet.frameCounter%2==0?1:0),0, 18,15, 18, Graphics.TOP|Graphics.LEFT, (byte) 0	,1);
	}

	private void drawTitle(Graphics g) {
		g.translate(0, 0);
		// For the first 15 frames only the background is shown and keys are ignored; the music
		// starts once, guarded by initStage, which setState resets to 1.
		if (introTimer < 15) {
			SpriteEffects.addImage(52, 120, 160, Graphics.VCENTER|Graphics.HCENTER, (byte) 0, 0);
			if (initStage == 1) {
				world.playMusic();
			
				initStage = 2;
			}
			introTimer++;
		} else {
			// Cursor values 0 to 4 map onto spriteTable rows 1, 0, 4, 3 and 5; keyPressed treats
			// them as load, new game, help, about and exit.
			sequence = new byte[]{1, 0, 4, 3, 5};
			SpriteEffects.addImage(52, 120, 160, Graphics.VCENTER|Graphics.HCENTER, (byte) 0, 0);
			SpriteEffects.addImage(9, 120, 278,  Graphics.VCENTER|Graphics.HCENTER, (byte) 0, 1);
			SpriteEffects.addImageInts(53, 120, 282, spriteTable[sequence[counter]], Graphics.VCENTER|Graphics.HCENTER,
					(byte) 0	, 1);
			SpriteEffects.addImageRegion(54, 120, 250-(GameMIDlet.frameCounter%2==0?1:0)+12,0, 0,15, 18, Graphics.VCENTER|Graphics.HCENTER, (byte) 0	,1);
			SpriteEffects.addImageRegion(54, 120, 288+(GameMIDlet.frameCounter%2==0?1:0)+12,0, 18,15, 18, Graphics.VCENTER|Graphics.HCENTER, (byte) 0	,1);
		}
	}
	
	/**
	 * Runs every intro frame: stage 3 reopens the menu whenever no load is running, and stage 1
	 * does so with action 2 and resume turned off unless pendingExit is already set.
	 */
	private void checkWorldState(){

        if (world.stage == 3&&!Settings.loading){
        	setState((byte) 110);
        }
        if (world.stage == 1&&!pendingExit&&!Settings.loading){
        	Settings.menuAction = 2;
        	Settings.canResume = false;
        	setState((byte) 110);
        }
	}
	
	
	private static void goToTitle() {
		setState(SCREEN_TITLE);
	}
	
	/**
	 * Also called by updateCutscene with the simulated codes 101 to 104, which only SCREEN_GAME
	 * passes on to the world.
	 */
	public final void keyPressed(int cmd){
		switch(screenState){
		// Each press moves one step along the fade chain, releasing one image on the way, and the
		// last step reaches the title.
		case SCREEN_Fadeing:
			setState(SCREEN_Fadeing1);
			break;
		case SCREEN_Fadeing1:
			SpriteEffects.releaseImage(79);
			setState(SCREEN_Fadeing2);
			break;
		case SCREEN_Fadeing2:
			SpriteEffects.releaseImage(11);
			setState(SCREEN_TITLE);
			break;
		case SCREEN_TITLE:  //封面状态
			// Keys are ignored for the first 15 title frames, the same frames in which only the
			// background is drawn.
			if (introTimer < 15)
				break;
			switch (cmd) {
			case -6:
			case -5:
			case 53: // '5'
				// Load and new game both clear all skill levels, progress and sword state; new
				// game also reloads settings and resets the opening scene before forcing stage 0.
				switch (counter) {
				case 0:
					this.energy = 0;
					this.skillProgressA=0;
					this.skillLevelA=0;
					this.skillLevelC=0;
					this.skillLevelD=0;
					this.skillLevelB=0;
					this.skillProgressD=0;
					this.skillProgressC=0;
					this.skillProgressB=0;
					this.world.player.swordLevel = 0;
					this.world.player.animFrame = 0;
					this.world.player.frame = 0;
					// Stats are cleared before the load; a stage of 22 from the save goes
					// straight to the complete screen.
					this.world.loadGame();
					if (world.stage == 22){
						setState(SCREEN_COMPLETE);
					}	
					else
						setState(SCREEN_INTRO_ANIM);
					break;

				case 1:
					this.world.loadSettings();
					reset();
					this.skillLevelB=0;
					this.skillLevelA=0;
					this.skillLevelC=0;
					this.skillLevelD=0;
					this.skillProgressB=0;
					this.skillProgressA=0;
					this.skillProgressC=0;
					this.skillProgressD=0;
					this.world.player.swordLevel = 0;
					this.world.player.animFrame = 0;
					this.world.player.frame = 0;
					world.stage =0;
					setState(SCREEN_INTRO_ANIM);
					break;

				case 2:
					setState(SCREEN_HELP);
					break;

				case 3:
					setState(SCREEN_ABOUT);
					break;

				case 4:
					GameMIDlet.shutdown();
					break;
				}
				break;

			case -1: 
			case 50: // '2'
				// The cursor wraps over the five title entries: up from 0 goes to 4, and down from
				// 4 goes back to 0.
				counter = counter > 0 ? counter - 1 : 4;
				break;

			case -2:
			case 56: // '8'
				counter = counter < 4 ? counter + 1 : 0;
				break;

			default:
				break;
			}
			break;
		
		// Confirm and cancel leave help for the screen that opened it; the keys -4 and -3 turn
		// pages, bounded by helpPageCount.
		case SCREEN_HELP:
			switch (cmd) {
			case -11:
			case -7:// 取消
			case -6:// 确定
			case -5:
				counter = 0;
				setState(previousScreenState);
				break;
			case -4:
				if(counter<helpPageCount-1)
				   counter++;
				break;
			case -3:
            	if(counter>0)
            	   counter--; 
				break;
			}
			break;
		case SCREEN_ABOUT:
			switch (cmd) {
			case -11:
			case -7:// 取消
			case -6:// 确定
			case -5:
				setState(previousScreenState);
				break;
			}
			break;
		case SCREEN_SETTINGS:
				switch(cmd){
				case -5:
				case -6:
				case -7:// 取消
				case -11:
					// The music only starts again when it is not set to 1, and from the main menu
					// only on stages 0 to 13.
					if(musicSetting!=1){
						if(previousScreenState == SCREEN_TITLE){
						    world.playMusic();
						}
						if(previousScreenState == SCREEN_MAIN_MENU){
							switch(world.stage){
							case 0:
								world.playMusic();
							break;
						    case 1:
								world.playMusic();
						    break;
						    case 2:
						    	world.playMusic();
						    break;
						    case 3:
								world.playMusic();
						    break;
						    case 4:
								world.playMusic();
						    break;
						    case 5:
								world.playMusic();
						    break;
						    case 6:
								world.playMusic();
						    break;
						    case 7:
						    	world.playMusic();
						    break;
						    case 8:
						    	world.playMusic();
						    break;
						    case 9:
								world.playMusic();
						    break;
						    case 10:
								world.playMusic();
						    break;
						    case 11:
								world.playMusic();
						    break;
							case 13:
								world.playMusic();
								break;
								
							case 12:
								world.playMusic();
								break;
								
							default:
								break;
							}
						
						}
					}
					setState(previousScreenState);
					break;
				case -3:
				case -4:
					// Toggles between 0 and 1; the unanswered value -1 becomes 0.
					musicSetting=musicSetting==0?1:0;
                	break;
				}
			break;
		case SCREEN_MAIN_MENU:
			switch (cmd) {
			case -6:
			case -5:
			case 53: // '5'
				// Cursor 0 resumes the game, 1 opens help, 2 about and 3 the title, matching the
				// four labels in drawMainMenu.
				switch (counter) {
				case 0:
					setState(SCREEN_GAME);
					break;
				case 1:
					setState(SCREEN_HELP);
					break;
				case 2:
					setState(SCREEN_ABOUT);
					break;
				case 3:
					setState(SCREEN_TITLE);
					break;
				}
				break;
			case -1:
			case 50: // '2'
				counter = counter > 0 ? counter - 1 : 3;
			break;

			case -2:
			case 56: // '8'
				 counter = counter < 3 ? counter + 1 : 0;
				break;
			}
			break;
		case SCREEN_GAME://游戏中状态
			// Every key reaches the world first, so keys that also change screens here are still
			// seen by the game logic.
			world.pressKey(cmd);
			switch (cmd) {
			 case -6://确定
				 setState(SCREEN_MAIN_MENU);
				 break;
			case -7://取消
				
				// On stage 0 the cancel key starts the scroll down and sets the stage
				// to 2; otherwise it opens the stat screen, fixing maxEnergy at the current energy
				// as the cap for refunds.
				if(world.stage==0){
					
					world.player.animFrame = 0;
					setState(SCREEN_SCROLLIN);
					world.stage=2;
				} else {
					maxEnergy = energy;
					setState(SCREEN_UPGRADE);
				}
				
				break;
		    case -5:
		    case -3:
			case -4:
				break;
			}
			break;
			
		// Any key ends the paused screen shown after the canvas was hidden.
		case SCREEN_GAME2:
			setState(SCREEN_GAME);
			break;
		case SCREEN_PAUSE://选择状态
			switch (cmd) {
			case -6:
			case -5:
				switch(counter){
				case 0:
					setState(SCREEN_INTRO_ANIM);
					break;
				case 1:
					setState(SCREEN_TITLE);
					break;
				case 2:
					setState(SCREEN_NOTE);
					break;
				}
				break;
			case -1:
				// Wraps the cursor over the three pause entries, from 0 back to 2 and from 2 to 0.
				counter=(byte)(counter-1<=-1?2:counter-1);
			break;
			case -2:
				counter=(byte)(counter+1>=3?0:counter+1);
				break;
			}
			break;	
		
		case SCREEN_CAP:
			switch(cmd){
			case -4:
				if(dialogueLocked)
				choiceIndex = (byte)(choiceIndex==0?1:0);
				break;
			case -3:
				if(dialogueLocked)
					choiceIndex = (byte)(choiceIndex==0?1:0);
				break;
			case 53: // '5'
			case -5:
				// Confirm does nothing while the box is closing or the dialogue is locked.
				if(dialogueDone||dialogueLocked)
                   break;					
				// The right side is ceil(length/11) - 2, the first row of the last pair. For 30
				// characters, ceil gives 3, so the first press moves to rows 2 and 3 and the next
				// press ends the dialogue.
				if(textScroll<(dialogueLines[0].toCharArray().length + 11 - 1) / 11 - 2)	
					textScroll+=2;
				else {
					dialogueDone = true;
					counter = 0;
				}
				break;
			}
			break;
			
		case SCREEN_UPGRADE:
			
			switch (cmd) {
			  case -6:
				setState(SCREEN_GAME);
				break;
				      
				case -7://取消
					setState(SCREEN_GAME);
               break;
				case -4:
			case 54: // '6'
				// Both directions need energy above zero; updateStats then moves the stat by 10
				// each frame while the key is held.
				if (energy <= 0)
					break;
				switch (counter) {
				case 0:
					statDirA = 2;
					// The extra single step here is why progress values end in 1 or 9 rather than
					// 0 once updateStats continues.
					skillProgressA++;
					if (skillProgressA >= 500) {
						skillProgressA = 0;
						skillLevelA++;
					}
					break;
				case 1:
					statDirB = 2;
					skillProgressB++;
					if (skillProgressB >= 500) {
						skillProgressB = 0;
						skillLevelB++;
					}
					break;
				case 2:
					statDirC = 2;
					skillProgressC++;
					if (skillProgressC >= 500) {
						skillProgressC = 0;
						skillLevelC++;
					}
					break;
				case 3:
					statDirD = 2;
					skillProgressD++;
					if (skillProgressD >= 500) {
						skillProgressD = 0;
						skillLevelD++;
					}
					break;
				default:
					break;
				}
				break;

			case -2:
			case 56: // '8'
				// Wraps the cursor over the four stat rows, as the keys -1 and 50 do in the other
				// direction.
				counter++;
				if (counter > 3)
					counter = 0;
				break;

			case -3:
			case 52: // '4'
				if (energy <= 0)
					break;
				switch (counter) {
				case 0:
					statDirA = 1;
					skillProgressA--;
					if (skillProgressA <= 0) {
						skillProgressA = 500;
						skillLevelA--;
						if (skillLevelA < 0) {
							skillLevelA = 0;
							skillProgressA = 0;
						}
					}
					break;
				case 1:
					statDirB = 1;
					skillProgressB--;
					if (skillProgressB <= 0) {
						skillProgressB = 500;
						skillLevelB--;
						if (skillLevelB < 0) {
							skillLevelB = 0;
							skillProgressB = 0;
						}
					}
					break;
				case 2:
					statDirC = 1;
					skillProgressC--;
					if (skillProgressC <= 0) {
						skillProgressC = 500;
						skillLevelC--;
						if (skillLevelC < 0) {
							skillLevelC = 0;
							skillProgressC = 0;
						}
					}
					break;
				case 3:
					statDirD = 1;
					skillProgressD--;
					if (skillProgressD <= 0) {
						skillProgressD = 500;
						skillLevelD--;
						if (skillLevelD < 0) {
							skillLevelD = 0;
							skillProgressD = 0;
						}
					}
					break;
				default:
					break;
				}
				break;
			case -1:
			case 50: // '2'
				counter--;
				if (counter < 0)
					counter = 3;
				break;
			default:
				break;
			}
			break;
		case SCREEN_MUSIC:
			switch (cmd) {
			// Either answer lets drawMusicQuestion move on to the loading screen on its next
			// frame.
			case -6:// 确定
				musicSetting=0;
			break;
			case -7:// 取消
				musicSetting=1;
		    break;
			}
			break;
			
		case 110:
            // Settings.menuState picks the action: 0 starts the loader thread, 2 resumes or starts
            // a game, 3 and 4 leave the menu, and 1 and any other value do nothing.
            switch (Settings.menuState) {
            case 0:
                    startLoader();
                    return;

            case 1:
                    return;

            case 2:
                    // With resume allowed, every stat is cleared and the saved game loaded;
                    // otherwise loading is flagged and the current game is saved before the intro
                    // plays.
                    if(Settings.canResume){
                    	Settings.menuAction = 2;
                    	Settings.canResume = false;
                    	
                    	energy = 0;
                    	this.skillLevelB=0;
                    	this.skillLevelA=0;
                    	this.skillLevelC=0;
                    	this.skillLevelD=0;
                    	this.skillProgressB=0;
                    	this.skillProgressA=0;
                    	this.skillProgressC=0;
                    	this.skillProgressD=0;
                    	this.world.player.swordLevel = 0;
                    	this.world.player.animFrame = 0;
                    	this.world.player.frame = 0;
                    	this.world.player.action = 9;
                    	this.world.loadGame();
                    	if (world.stage == 22){
                    		setState(SCREEN_COMPLETE);
                    	}else {
                    		setState(SCREEN_INTRO_ANIM);
                    	}
                    }else{
                    	Settings.loading = true;
                    	try {
                    		world.saveGame();
                    	} catch (Exception ex) {
                    		ex.printStackTrace();
                    	}   
                    	setState(SCREEN_INTRO_ANIM);
                    }
                    Settings.menuState = 0;
                    return;

            case 3:
            case 4:
                    // Any stage other than 1 is treated as a return to the title and sets
                    // the stage to 1 first.
                    if(world.stage != 1){
                        setState(SCREEN_TITLE);
                        pendingExit = false;
                        world.stage = 1;
                        Settings.menuState = 0;
                        return;
                    }
                    // On stage 1, action 1 goes back to the title and action 2 sets pendingExit
                    // and plays the intro, which stops checkWorldState from reopening the menu.
                    switch (Settings.menuAction) {
                    case 1:
                            pendingExit = false;
                            setState(SCREEN_TITLE);
                            world.stage = 1;
                            Settings.menuState = 0;
                            return;

                    case 2:
                            pendingExit = true;
                            setState(SCREEN_INTRO_ANIM);
                            Settings.menuState = 0;
                            return;

                    default:
                            return;
                    }
            default:
                    return;
            }
		}
	}

	/**
	 * Releasing any key stops every stat change on the upgrade screen, whichever screen is
	 * showing.
	 */
	public final void keyReleased(int cmd){
        statDirA=statDirB=statDirC=statDirD=-1;
		if(screenState == SCREEN_GAME){
           world.releaseKey(cmd);	
		}
    }
	/**
	 * BOX_FRAMES is how many frames the panel takes to slide in or out, and BOX_OPEN, BOX_SHOWN
	 * and BOX_CLOSE select the slide in drawDialogueBox.
	 */
	private static final byte BOX_FRAMES = 6;
	private static final int BOX_SPEED= 40;
	private static final byte BOX_OPEN = 0;
	private static final byte BOX_SHOWN = 1;
	private static final byte BOX_CLOSE = 2;
	/**
	 * The panel (image 17) slides in from the right edge as the arrow (image 18) moves right from
	 * the left edge; for example boxX starts at cameraX+240 and reaches cameraX after six BOX_OPEN
	 * frames.
	 */
	private void drawDialogueBox (int id) {
		// The panel position is set only on the first opening frame, when arrowX is still -1; the
		// end of the dialogue puts it back to -1 for the next one.
		if(arrowX == -1&&id == BOX_OPEN){
			arrowX = TileMap.cameraX;
			boxY = TileMap.cameraY+ 320-SpriteEffects.getImage(17).getHeight();
			boxX = TileMap.cameraX+240;
		}
		SpriteEffects.addImage(17, boxX, boxY, Graphics.TOP|Graphics.LEFT, (byte) 0	, 2000);
		SpriteEffects.addImage(18, arrowX-8,TileMap.cameraY+ 320-1-(GameMIDlet.frameCounter%2==0?1:0), Graphics.BOTTOM|Graphics.LEFT, (byte) 0	, 2001);
		//0右移
		//1移到右端
		//2左移
		switch(id){
		case BOX_OPEN:
			// Each frame the panel moves BOX_SPEED (40) pixels, so 240 pixels take six frames, which
			// matches BOX_FRAMES.
			arrowX+=BOX_SPEED;
			boxX = boxX - BOX_SPEED;
			break;
		case BOX_SHOWN:	
			// Once shown, both pieces are pinned to their final places in case the camera has
			// moved since the panel opened.
			arrowX = TileMap.cameraX+240;
			boxX = TileMap.cameraX;
			break;
		case BOX_CLOSE:
			arrowX-=BOX_SPEED;
			boxX = boxX + BOX_SPEED;
			break;
		default: 
			break;
		}
		
	}

	/**
	 * Draws the queued entries in ascending layer order, so higher layers end up on top; setting
	 * historyIndex to 0 empties the queue for the next frame.
	 */
	private void renderSprites(Graphics g) {
		sortSprites();
		for (int k = 0; k < SpriteEffects.historyIndex; k++) {
			SpriteEffects.drawEntry(g, SpriteEffects.writeHistory[k]);
		}
		SpriteEffects.historyIndex = 0;
	}

	/**
	 * Insertion sort by layer using strict less-than, so entries with equal layers keep the order
	 * they were queued in; for example layers 900, 0, 900 become 0, 900, 900.
	 */
	private static void sortSprites() {
		for (int k = 1; k < SpriteEffects.historyIndex; k++) {
			if (SpriteEffects.layer[SpriteEffects.writeHistory[k]] < SpriteEffects.layer[SpriteEffects.writeHistory[k - 1]]) {
				int t = SpriteEffects.writeHistory[k];
				int l = k - 1;
				do {
					SpriteEffects.writeHistory[l + 1] = SpriteEffects.writeHistory[l];
				} while (--l >= 0 && SpriteEffects.layer[t] < SpriteEffects.layer[SpriteEffects.writeHistory[l]]);
				SpriteEffects.writeHistory[l + 1] = t;
			}
		}
	}

	private static void startLoader() {
		// Starts the Settings runnable on its own thread, but only when no load is already
		// flagged.
		if (!Settings.loading) {
            Settings loading = new Settings();
            (new Thread(loading)).start();
		}
	}

	/**
	 * MIDP calls this when the canvas becomes visible again; from the paused state it goes back to
	 * the game and sets resumeFlag, which makes paint draw one frame and then pause again.
	 */
	public final void showNotify(){
		if(screenState == SCREEN_GAME2)
		{
			setState(SCREEN_GAME);
			resumeFlag = true;
			this.repaint();
		}
	}
    /**
     * Hiding the canvas during play moves it to the paused state, so showNotify can tell a return
     * from a normal start.
     */
    public final void hideNotify(){
        if(screenState == SCREEN_GAME)
        setState(SCREEN_GAME2);
    }

	private void drawMusicQuestion(Graphics g) {
		fillScreen(g, 0);
		g.setFont(smallFont);
		SpriteEffects.addText((byte) 4, "是否开启音乐", 120, 160, Graphics.BOTTOM|Graphics.HCENTER, 0xFFFFFF, 50);
		SpriteEffects.addText((byte) 4, "是", 10, 305, Graphics.BOTTOM|Graphics.HCENTER, 0xFFFFFF, 50);
		SpriteEffects.addText((byte) 4, "否", 230, 305, Graphics.BOTTOM|Graphics.HCENTER, 0xFFFFFF, 50);
		// Leaves this screen once either answer has been given, and stays on it while musicSetting
		// is still -1.
		if(musicSetting == 0||musicSetting == 1){
		setState(SCREEN_LOADING);
		}
	}

	private void drawLoadingScreen(Graphics g) {
		fillScreen(g, 0);
		g.setFont(smallFont);
		SpriteEffects.addText((byte) 4, "加载中请稍等", 120, 160, Graphics.BOTTOM|Graphics.HCENTER, 0xFFFFFF, 50);
		// The bar grows by a fifth of the view width per frame, 48 pixels for a 240-wide view, and
		// is drawn before the counter rises, so it shows widths 0 to 240 over six frames.
		SpriteEffects.addRect((byte) 1, 0, TileMap.viewHeight-29, TileMap.viewWidth/5*counter, 3, true, Graphics.TOP|Graphics.LEFT, 0xFFFFFF, 10);
	    // The sixth frame ends loading and starts the fade chain toward the title.
	    if(isLoadingDone(++counter))
		    setState(SCREEN_Fadeing);
	}
	
	private static boolean isLoadingDone(int n) {
		if(n==6)
		    return true;	
		return false;
	}
	
 //动画实现
  private void advanceFrames() {
	  // Only the length of this 21-entry array is used, so this state lasts 21 frames before the
	  // result screen.
	  animFrames = new byte[]{0,1,2,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3};
	  if(++counter>=animFrames.length){
		  counter = 0;
		  setState(SCREEN_RESULT);
	  }
  }
  /**
   * Puts the opening scene and demo back to their starting state, so the next stage 0 run replays
   * from tick 0 and phase 0.
   */
  public final void reset() {
		cutsceneTick = 0;
		actionStep = 0;
		frameIndexA = 0;
		frameIndexB = 0;
		frameSeqA = null;
	    frameSeqB = null;
	    figureOffsetA = 121;
	    figureOffsetB = 69;
	    figureBaseY = 168;
	    offsetsA = null;
	    offsetsB = null;
	    animPhase = 0;
		world.player.animFrame = 0;
		cutsceneStep = 0;
	}
  
	/**
	 * Phases 0, 1 and 2 each play a scene, opening dialogues at set steps; after 15 steps a
	 * transition phase (3, 4 or 5) flashes white, chooses the next scene phase and returns to the
	 * game until updateCutscene switches back here.
	 */
	private void drawOpening() {
		int[][] faceCoordsA = {{0, 0, 38, 55}, {38, 0, 39, 55},{77, 0, 36, 54},{113, 0, 27, 34}};
		int[][] faceCoordsB = {{0, 0, 32, 60}, {32, 0, 34, 60}};
		switch(animPhase){
		case 0:
			SpriteEffects.addImage(45, TileMap.cameraX, TileMap.cameraY,  Graphics.TOP|Graphics.LEFT, (byte) 0,	0 ); 
			frameSeqA = new byte[]{0,0,1,1};
			offsetsA = new byte[]{0,0,1,1};
			// Both figures cycle a four-entry frame list, and each entry pairs a source rectangle
			// with a one- or two-pixel shift, so they appear to shift in place.
			SpriteEffects.addImageInts(57, TileMap.cameraX+figureOffsetA+offsetsA[frameIndexA], TileMap.cameraY+figureBaseY, faceCoordsA[frameSeqA[frameIndexA]], Graphics.BOTTOM|Graphics.LEFT,
					(byte) 0, 2);
		    frameSeqB = new byte[]{0,0,1,1};
		    offsetsB = new byte[]{0,0,2,2};
			SpriteEffects.addImageInts(58, TileMap.cameraX+figureOffsetB+offsetsB[frameIndexB], TileMap.cameraY+figureBaseY, faceCoordsB[frameSeqA[frameIndexB]], Graphics.BOTTOM|Graphics.LEFT,
					(byte) 1, 2);
			switch(actionStep){
			case 5:
				world.openDialogue(1);
				actionStep++;
				break;
			case 7:
				world.openDialogue(2);
				actionStep++;
				break;
			case 9:
				world.openDialogue(3);
				actionStep++;
				break;
			}
			if(++frameIndexA>=frameSeqA.length)
				frameIndexA = 0;
			if(++frameIndexB>=frameSeqB.length)
				frameIndexB = 0;
			// actionStep advances only while the screen is still SCREEN_OPENING; SCREEN_CAP calls
			// this method too for dialogues 1, 2, 3 and 6, and those frames do not count.
			if(screenState == SCREEN_OPENING)
				if(++actionStep>=15)
			animPhase = 3;
			return;
		case 1:
			SpriteEffects.addImage(45, TileMap.cameraX, TileMap.cameraY,  Graphics.TOP|Graphics.LEFT, (byte) 0,0); 
			frameSeqA = new byte[]{0,0,2,2};
			offsetsA = new byte[]{0,0,1,1};
			// The pre-increment moves figure A one pixel right every frame of this scene, from
			// where updateCutscene last reset it.
			SpriteEffects.addImageInts(57, TileMap.cameraX+ ++figureOffsetA+offsetsA[frameIndexA], TileMap.cameraY+figureBaseY, faceCoordsA[frameSeqA[frameIndexA]], Graphics.BOTTOM|Graphics.LEFT,
					(byte) 0, 2);
		    frameSeqB = new byte[]{0,0,1,1};
		    offsetsB = new byte[]{0,0,2,2};
			SpriteEffects.addImageInts(58, TileMap.cameraX+figureOffsetB+offsetsB[frameIndexB], TileMap.cameraY+figureBaseY, faceCoordsB[frameSeqB[frameIndexB]], Graphics.BOTTOM|Graphics.LEFT,
					(byte) 1, 2);
			if(++frameIndexA>=frameSeqA.length)
				frameIndexA = 0;
			if(++frameIndexB>=frameSeqB.length)
				frameIndexB = 0;
			if(screenState == SCREEN_OPENING)
				if(++actionStep>=15)
			animPhase = 4;
			return;
		case 2:
			SpriteEffects.addImage(45, TileMap.cameraX, TileMap.cameraY,  Graphics.TOP|Graphics.LEFT, (byte) 0,0); 
			frameSeqA = new byte[]{3,3,3,3};
			offsetsA = new byte[]{0,0,0,0};
			// In this scene figure A uses the fourth, smaller source rectangle and is drawn 29
			// pixels further right.
			SpriteEffects.addImageInts(57, TileMap.cameraX+ figureOffsetA+offsetsA[frameIndexA]+29, TileMap.cameraY+figureBaseY, faceCoordsA[frameSeqA[frameIndexA]], Graphics.BOTTOM|Graphics.LEFT,
					(byte) 0, 2);
			switch(actionStep){
			case 5:
				world.openDialogue(6);
				actionStep++;
			break;
			}
			frameSeqB = new byte[]{0,0,1,1};
			offsetsB = new byte[]{0,0,2,2};
			SpriteEffects.addImageInts(58, TileMap.cameraX+figureOffsetB+offsetsB[frameIndexB], TileMap.cameraY+figureBaseY, faceCoordsB[frameSeqB[frameIndexB]], Graphics.BOTTOM|Graphics.LEFT,
					(byte) 1, 2);
			if(++frameIndexA>=frameSeqA.length)
				frameIndexA = 0;
			if(++frameIndexB>=frameSeqB.length)
				frameIndexB = 0;
			if(screenState == SCREEN_OPENING)
				if(++actionStep>=15)
			animPhase = 5;
			return;
		case 3:
			// A transition lasts one frame: it picks the next scene phase, resets the step count,
			// flashes white on layer 100 and falls through to the return to the game.
			animPhase = 1;
			actionStep = 0;
			SpriteEffects.addRect((byte) 1, TileMap.cameraX,
					TileMap.cameraY, 480, 320, true, Graphics.TOP|Graphics.LEFT, 0xffffff, 100);
			break;
			
		case 4:
			animPhase = 2;
			actionStep = 0;
			SpriteEffects.addRect((byte) 1, TileMap.cameraX,
					TileMap.cameraY, 480, 320, true, Graphics.TOP|Graphics.LEFT, 0xffffff, 100);
			break;
		case 5:
			SpriteEffects.addRect((byte) 1, TileMap.cameraX,
					TileMap.cameraY, 480, 320, true, Graphics.TOP|Graphics.LEFT, 0xffffff, 100);
			actionStep = 0;
			animPhase = 2;
			break;
		default:
			return;
		}
		// Reached only from the transition phases, since the scene phases return early and keep
		// the opening screen showing.
		setState(SCREEN_GAME);
	}  
	

	
}
