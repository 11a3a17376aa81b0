/*
 * Caches images loaded from resources and queues drawing operations into a 600-slot ring of
 * parallel arrays, then draws any slot on request. Image ids below 200 index the named image
 * cache, and higher ids select a map image set. Each add method first culls against the screen
 * using TileMap's camera. If the operation is visible, it fills the slot at writeIndex and calls
 * advanceWrite, which logs the slot in writeHistory and moves writeIndex on. drawEntry later reads
 * one slot back and dispatches on its kind to the matching Graphics call.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteEffects {
	/**
	 * Shared generator exposed for other classes; nothing in this class draws from it.
	 */
	public static Random random = new Random();

	// kinds of queued drawing operations
	public static final byte DRAW_ROUND_RECT   =   0;
	public static final byte DRAW_RECT         =   1;
	public static final byte DRAW_ARC          =   2;
	public static final byte DRAW_LINE         =   3;
	public static final byte DRAW_TEXT         =   4;
	public static final byte DRAW_IMAGE_REG    =   5;
	
	/**
	 * Position in this list is the image id used by getImage, addImage and the queued imageId
	 * slots, so inserting or reordering entries shifts every later id; each name is loaded from
	 * /images/<name>.png.
	 */
	public static final String[] imageNames = {
		"anniu",
		"baihun",
		"baoxiang",
		"bianshen",
		"biansheneffect",
		"biaoti",
		"bighun",
		"bossdi",
		"bosstiankong",
		"caidankuang",
		"chiban",
		"cp",
		"dajixiaoguo",
		"dazhao",
		"deng",
		"diaoxiang",
		"dirensiwangxiaoguo",
		"duihuakuang",
		"duihuakuangjiantou",
		"gantanhao",
		"gebulin",
		"guihun",
		"gutou",
		"gutoubing",
		"haibg",
		"hailang",
		"haishui",
		"honghun",
		"huo",
		"huopeng",
		"jiadian",
		"jiajian",
		"jian1",
		"jian2",
		"jian3",
		"jian4",
		"jian5",
		"jiaoshi1",
		"jiaoshi2",
		"jinyan",
		"jinyan2",
		"jinyan3",
		"jinyan4",
		"jumpEffect",
		"juqingbg",
		"juqingchenbao",
		"langhua1",
		"langhua2",
		"langua",
		"lanhun",
		"load1",
		"load2",
		"m2",
		"menuchar",
		"menujiantou",
		"miaozhun",
		"monternet",
		"npc1",
		"npc2",
		"num",
		"num2",
		"num3",
		"openeffect",
		"rank1",
		"rank2",
		"rank3",
		"rank4",
		"rank5",
		"rank6",
		"role",
		"roleqiang",
		"roomlight",
		"shandian",
		"shengmuxiang",
		"sishen",
		"sishenshou",
		"sky1",
		"sky2",
		"smallhun",
		"sp",
		"stopEffect",
		"tree1",
		"tree2",
		"tree3",
		"ui1",
		"ui2",
		"ui3",
		"ui4",
		"uir1",
		"uir2",
		"uir3",
		"uir4",
		"uir5",
		"wu",
		"wuya",
		"xiangzi",
		"xuanze",
		"yun",
		"yunshan",
		"zhonghun",
		"shengmuxiangEffect",
		"deadLizi",
		"tiaoguo",
		"liandao",
		"mds",
		"shiban",
		"mdsshandian",
		"niutou",
		"futou",
		"jiguan1",
		"jiguan2",
		"jiguan3",
		"jiguan4",
		"bg3",
		"biaoji",
		"jiguan5",
		"jiantou",
		"zi",
	};
	
	
	
	/**
	 * Lazy cache parallel to imageNames; a slot stays null until first requested or after
	 * releaseImage.
	 */
	private static Image[] images = new Image[imageNames.length];
	/**
	 * Up to five map image sets, addressed by ids of 200 and above through getMapImage.
	 */
	private static Image[][] mapImages = new Image[5][];
	
	/**
	 * Loads on first use and caches the result; if loading fails the slot stays null, so each
	 * later call tries the load again and returns null again.
	 */
	public static Image getImage(int index) {
	    Image img = null;
	    if( (img = images[index]) == null )
	    {
	    	images[index] =  loadImage(imageNames[index]);
	    	img = images[index];
	    }
		return img;
	}
	
	private static Image getMapImage(int index) {
		// Id 203 resolves to set 1, image 3; each set covers 200 ids before the next set starts.
		return mapImages[index / 200][index % 200];
	}
	
	/**
	 * Replaces set mapIndex (0 to 4) with a fresh array and loads each name from the map1 folder;
	 * a missing file leaves that entry null without any message, and the method returns null
	 * rather than the array.
	 */
	public static Image[] loadMapImages(String names[], int mapIndex)
	{
    	int i = 0;
    	mapImages[mapIndex] = null;
    	mapImages[mapIndex] = new Image[names.length];
        for (i = 0; i < names.length; i++) {
            try {
            	mapImages[mapIndex][i] = Image.createImage("/images/map1/" + names[i]+ ".png");
            } catch (IOException e) {
            }
        }
    	return null;
	}
	
	
	/**
	 * Prints the stack trace and returns null when the resource cannot be created.
	 */
	private static Image loadImage(String name) {
		Image img;
		try {
		    img = Image.createImage("/images/"+name+".png");
		} catch (Exception e) {
			e.printStackTrace();
		    img = null;
		}
		return img;
	}
	
	/**
	 * Drops only the cache reference; the next getImage for this index loads the file again.
	 */
	public static void releaseImage(int index) {
		images[index] = null;
	}	
	
	/**
	 * Replaces both caches with empty arrays, so every image and map set must be loaded again,
	 * then asks the VM to collect the dropped images.
	 */
	public static void clearImages() {
		images = null;
		mapImages = null;
	    images = new Image[imageNames.length];
	    mapImages = new Image[5][];
	    System.gc();
	}
	
	/**
	 * Next free slot in the 600-entry parallel arrays below; advanceWrite wraps it to 0, so the
	 * 601st queued operation overwrites slot 0.
	 */
	public static int	writeIndex = 0;
	/**
	 * Slot indices in the order they were filled, appended by advanceWrite at historyIndex.
	 */
	public static int[]	writeHistory = new int[600];
	public static short historyIndex = 0;

	/**
	 * Each index across these parallel arrays is one queued operation; a slot keeps whatever
	 * earlier values were left in fields its kind does not set.
	 */
	public static short[] srcX            = new short[600]; // x offset in the source
	public static short[] srcY            = new short[600]; // y offset in the source
	public static short[] srcWidth        = new short[600]; // src rect size
	public static short[] srcHeight       = new short[600];
	public static short[] posX            = new short[600]; // basic X and Y position
	public static short[] posY            = new short[600];
	public static short[] boxWidth        = new short[600]; // drawing box size
	public static short[] boxHeight       = new short[600];
	/**
	 * Read by DRAW_ARC as start and sweep angles and by DRAW_ROUND_RECT as the corner arc width
	 * and height; the add methods here do not set them.
	 */
	public static short[] arcStartAngle	  = new short[600];
	public static short[] arcAngle        = new short[600]; // for ARC kind
	public static short[] layer	          = new short[600]; // drawing layer
	public static short[] imageId         = new short[600];
	public static int[]   anchor          = new int[600];
	public static byte[]  flip            = new byte[600];
	public static boolean[]  filled          = new boolean[600];
	
	public static int[]  color			  = new int[600];
	public static String[]    texts           = new String[600]; // text to draw
	public static byte[]  kinds           = new byte[600]; // kind of drawing operation
	
	/**
	 * Queues text without the on-screen check, so every call takes a slot; x and y are cut to
	 * short.
	 */
	public static void addText(byte kind, String text, int x, int y, int textAnchor, int textColor, int depth) {
		//add the drawing data
		texts[writeIndex]     = text;
		kinds[writeIndex]     = kind;
		posX[writeIndex]      = (short)x;
		posY[writeIndex]      = (short)y;
		anchor[writeIndex]    = textAnchor;
		color[writeIndex]   = textColor;
		layer[writeIndex]     = (short)depth;
		advanceWrite();
	}
	
	public static void addRect(byte kind, int x, int y, int width,
            int height, boolean filled, int renderAnchor, int rectColor,
            int depth) {
		
		// Culled operations never take a slot, so writeIndex and writeHistory advance only for
		// visible rectangles.
		if (SpriteEffects.isOnScreen(x, y, width, height, renderAnchor))
		{
			//add the drawing data
			kinds[writeIndex]     = kind;
			posX[writeIndex]      = (short)x;
			posY[writeIndex]      = (short)y;
			boxWidth[writeIndex]  = (short)width;
			boxHeight[writeIndex] = (short)height;
			anchor[writeIndex] = renderAnchor;
			SpriteEffects.color[writeIndex] = rectColor;
			SpriteEffects.filled[writeIndex] = filled;
			layer[writeIndex]     = (short)depth;
			
			advanceWrite();
		}
	}
	
	/**
	 * getImage may load the image here; if it cannot be loaded, calling getWidth on the null
	 * reference throws before anything is queued.
	 */
	public static void addImage(int image, int x, int y, int imageAnchor, byte flip, int depth) {
		if (SpriteEffects.isOnScreen(x, y, getImage(image).getWidth(), getImage(image).getHeight(), imageAnchor))
		{
			imageId[writeIndex]   = (short)image;
			posX[writeIndex]      = (short)x;
			posY[writeIndex]      = (short)y;
			// A whole image is queued as a region starting at 0,0 with its full size, so drawEntry
			// handles it like any other region.
			srcX[writeIndex]      = 0;
			srcY[writeIndex]      = 0;
			srcWidth[writeIndex]  = (short)getImage(image).getWidth();
			srcHeight[writeIndex] = (short)getImage(image).getHeight();
			anchor[writeIndex]    = imageAnchor;
			SpriteEffects.flip[writeIndex]       = flip;
			layer[writeIndex]     = (short)depth;
			kinds[writeIndex]     = DRAW_IMAGE_REG;
	
			advanceWrite();
		}
	}
	
	public static void addImageRegion(int image, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int imageAnchor, byte flip, int depth) {
		// Culling uses the source region size, since that is the size drawn.
		if (SpriteEffects.isOnScreen(x, y, srcWidth, srcHeight, imageAnchor))
		{
			SpriteEffects.imageId[SpriteEffects.writeIndex]   = (short)image;
			SpriteEffects.posX[SpriteEffects.writeIndex]      = (short)x;
			SpriteEffects.posY[SpriteEffects.writeIndex]      = (short)y;
			SpriteEffects.srcX[SpriteEffects.writeIndex]      = (short)srcX;
			SpriteEffects.srcY[SpriteEffects.writeIndex]      = (short)srcY;
			SpriteEffects.srcWidth[SpriteEffects.writeIndex]  = (short)srcWidth;
			SpriteEffects.srcHeight[SpriteEffects.writeIndex] = (short)srcHeight;
			SpriteEffects.anchor[SpriteEffects.writeIndex]    = imageAnchor;
			SpriteEffects.flip[SpriteEffects.writeIndex]       = flip;
			SpriteEffects.layer[SpriteEffects.writeIndex]     = (short)depth;
			SpriteEffects.kinds[SpriteEffects.writeIndex]     = DRAW_IMAGE_REG;
			
			advanceWrite();
		}
	}
	
	/**
	 * src holds x, y, width and height at indices 0 to 3, as signed bytes widened to short.
	 */
	public static void addImageBytes(int image, int x, int y, byte src[], int imageAnchor, byte flip, int depth) {
		if (SpriteEffects.isOnScreen(x, y, src[2], src[3], imageAnchor))
		{
			SpriteEffects.imageId[SpriteEffects.writeIndex]   = (short)image;
			SpriteEffects.posX[SpriteEffects.writeIndex]      = (short)x;
			SpriteEffects.posY[SpriteEffects.writeIndex]      = (short)y;
			SpriteEffects.srcX[SpriteEffects.writeIndex]      = (short)src[0];
			SpriteEffects.srcY[SpriteEffects.writeIndex]      = (short)src[1];
			SpriteEffects.srcWidth[SpriteEffects.writeIndex]  = (short)src[2];
			SpriteEffects.srcHeight[SpriteEffects.writeIndex] = (short)src[3];
			SpriteEffects.anchor[SpriteEffects.writeIndex]    = imageAnchor;
			SpriteEffects.flip[SpriteEffects.writeIndex]       = flip;
			SpriteEffects.layer[SpriteEffects.writeIndex]     = (short)depth;
			SpriteEffects.kinds[SpriteEffects.writeIndex]     = DRAW_IMAGE_REG;
			
			advanceWrite();
		}
	}
	
	public static void addImageShorts(int image, int x, int y, short src[], int imageAnchor, byte flip, int depth) {
		
		// Same src layout as addImageBytes, copied without conversion.
		if (isOnScreen(x, y, src[2], src[3], imageAnchor))
		{
			SpriteEffects.imageId[SpriteEffects.writeIndex]   = (short)image;
			SpriteEffects.posX[SpriteEffects.writeIndex]      = (short)x;
			SpriteEffects.posY[SpriteEffects.writeIndex]      = (short)y;
			SpriteEffects.srcX[SpriteEffects.writeIndex]      = src[0];
			SpriteEffects.srcY[SpriteEffects.writeIndex]      = src[1];
			SpriteEffects.srcWidth[SpriteEffects.writeIndex]  = src[2];
			SpriteEffects.srcHeight[SpriteEffects.writeIndex] = src[3];
			SpriteEffects.anchor[SpriteEffects.writeIndex]    = imageAnchor;
			SpriteEffects.flip[SpriteEffects.writeIndex]       = flip;
			SpriteEffects.layer[SpriteEffects.writeIndex]     = (short)depth;
			SpriteEffects.kinds[SpriteEffects.writeIndex]     = DRAW_IMAGE_REG;
			
			advanceWrite();
		}
	}
	
	public static void addImageInts(int image, int x, int y, int src[], int imageAnchor, byte flip, int depth) {
		
		
		// Same src layout; each int is narrowed to short before storing.
		if (SpriteEffects.isOnScreen(x, y, src[2], src[3], imageAnchor))
		{
			SpriteEffects.imageId[SpriteEffects.writeIndex]   = (short)image;
			SpriteEffects.posX[SpriteEffects.writeIndex]      = (short)x;
			SpriteEffects.posY[SpriteEffects.writeIndex]      = (short)y;
			SpriteEffects.srcX[SpriteEffects.writeIndex]      = (short)src[0];
			SpriteEffects.srcY[SpriteEffects.writeIndex]      = (short)src[1];
			SpriteEffects.srcWidth[SpriteEffects.writeIndex]  = (short)src[2];
			SpriteEffects.srcHeight[SpriteEffects.writeIndex] = (short)src[3];
			SpriteEffects.anchor[SpriteEffects.writeIndex]    = imageAnchor;
			SpriteEffects.flip[SpriteEffects.writeIndex]       = flip;
			SpriteEffects.layer[SpriteEffects.writeIndex]     = (short)depth;
			SpriteEffects.kinds[SpriteEffects.writeIndex]     = DRAW_IMAGE_REG;
			
			advanceWrite();
		}
	}

	/**
	 * Picks the cache by id range, maps the stored flip code to a Sprite transform, and clips the
	 * region to the image before drawing.
	 */
	private static void drawImageRegion(	Graphics g, int id,
	                         int x, int y, 
	                         int srcX, int srcY, 
	                         int width, int height,
	                         int anchor, int transform) {
		try {
			// Ids of 200 and above come from map sets, lower ones from the named images.
			Image img = id >= 200 ? getMapImage(id) : getImage(id);
	        switch(transform) {
	        case 1: transform = Sprite.TRANS_MIRROR;  break;
	        case 2: transform = Sprite.TRANS_MIRROR_ROT180; break;
	        case 3: transform = Sprite.TRANS_ROT180; break;
	        default: transform = Sprite.TRANS_NONE;
	        }
	
	        // Trims the region to the image edge: with a 64-pixel-wide image, srcX 40 and width
	        // 30, 70 >= 64 gives width 24.
	        if (srcX + width >= img.getWidth()) {
	        	width = img.getWidth() - srcX;
	        }
	        if (srcY+height >= img.getHeight()) {
	        	height = img.getHeight() - srcY;
			}
	        // A region left empty or starting at a negative offset is skipped rather than passed
	        // to drawRegion.
	        if (width > 0 && height > 0 && srcX >= 0 && srcY >= 0) {
	            g.drawRegion(img, srcX, srcY, width, height,
	                         transform, x, y, anchor );
			}
		} catch (Exception e) {
			// Any failure, including a null image from a failed load, is reported by id only and
			// the entry is skipped.
			System.out.println("index::::"+id);
		}
	}
	
	// culls against the 240x320 screen relative to the camera
	private static boolean isOnScreen(int x, int y, int w, int h,
            int renderAnchor) {
		// Camera offsets come from TileMap; only top-left and bottom-left anchors are tested, and
		// any other anchor counts as visible.
		switch (renderAnchor) {
		case Graphics.TOP | Graphics.LEFT:
			// Top-left: visible when screen x is in (-w, 240) and screen y in (-h, 320); with
			// cameraX 100, x 90 and w 20, screen x -10 > -20 passes.
			if (x - TileMap.cameraX > -w && x - TileMap.cameraX < 240 
					                                               && y - TileMap.cameraY > -h 
					           && y - TileMap.cameraY < 320)
			{
				return true;
			}
			break;
		case Graphics.BOTTOM | Graphics.LEFT:
			// Bottom-left: y is the bottom edge, so it must lie in (0, 320 + h) on screen.
			if (x - TileMap.cameraX > -w && x - TileMap.cameraX < 240 
                   && y - TileMap.cameraY > 0 
                   && y - TileMap.cameraY < 320 +h)
			{
				return true;
			}
			break;
		
		default:
			return true;
		}
		return false;
	}
	
	// y1 and y2 are bottom edges
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, 
            int x2, int y2, int w2, int h2) {
		// Turns bottom edges into top edges; comparisons are inclusive, so rectangles that only
		// touch count as overlapping: (0,10,10,10) and (10,20,5,10) give tops 0 and 10, and 10 <=
		// 10 holds on both axes.
		y1 -= h1;
		y2 -= h2;
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2
		&& y2 <= y1 + h1;
		}
	
	private static void drawText(Graphics g, String text,
            int x, int y, int textAnchor, int color) {
		g.setColor(color);
		g.drawString(text, x, y, textAnchor);
	}
	
	private static void advanceWrite() {
	    // Logs the slot just filled, then moves writeIndex on.
	    writeHistory[historyIndex++] = writeIndex;
	    if (++writeIndex == 600) { writeIndex=0; }
	}
	
	/**
	 * Renders one queued slot according to its kind; apart from the text reference nothing is
	 * cleared, so drawing the same index twice repeats the operation.
	 */
	public static void drawEntry(Graphics g, int index) {
			switch (kinds[index]) {
				case DRAW_IMAGE_REG:
	            
					drawImageRegion(g, imageId[index],
					             posX[index], posY[index],
					             srcX[index], srcY[index],
					             srcWidth[index], srcHeight[index], anchor[index], flip[index]);
				break;
	        case DRAW_TEXT:
	        	drawText(  g, texts[index],
	                       posX[index], posY[index],
	                       anchor[index], color[index] );
	            // Releases the string reference once drawn.
	            texts[index] = null;
				break;
				case DRAW_ROUND_RECT:
		            int y = posY[index];
		            // Any anchor other than top-left treats posY as the bottom edge: posY 200 and
		            // boxHeight 30 give top y 170.
		            if (SpriteEffects.anchor[index] != (Graphics.TOP | Graphics.LEFT))
		            {
		            	y = posY[index] - boxHeight[index];
		            }
					g.setColor(color[index]);
		            if (filled[index]) {
		                g.fillRoundRect(posX[index], y,
		                           boxWidth[index], boxHeight[index],
		                           arcStartAngle[index], arcAngle[index]);
		            } 
		            else {
		                g.drawRoundRect(posX[index], y,
		                           boxWidth[index], boxHeight[index],
		                           arcStartAngle[index], arcAngle[index]);
		            }
		            break;
	        case DRAW_RECT:
	            // Reuses the y declared in the round-rect case, with the same bottom-edge rule.
	            y = posY[index];
	            if (SpriteEffects.anchor[index] != (Graphics.TOP | Graphics.LEFT))
	            {
	            	y = posY[index] - boxHeight[index];
	            }
				g.setColor(color[index]);
	            if (filled[index]) {
	                g.fillRect(posX[index], y,
	                           boxWidth[index], boxHeight[index]);
	            } 
	            else {
	                g.drawRect(posX[index], y,
	                           boxWidth[index], boxHeight[index]);
	            }
				break;
	        case DRAW_ARC:
	            y = posY[index];
	            if (SpriteEffects.anchor[index] != (Graphics.TOP | Graphics.LEFT))
	            {
	            	y = posY[index] - boxHeight[index];
	            }
				g.setColor(color[index]);
	            if (filled[index]) {
	                g.fillArc(posX[index], y,
	                           boxWidth[index], boxHeight[index],
	                           arcStartAngle[index], arcAngle[index]);
	            } 
	            else {
	                g.drawArc(posX[index], y,
	                           boxWidth[index], boxHeight[index],
	                           arcStartAngle[index], arcAngle[index]);
	            }
				break;
	        case DRAW_LINE:
				g.setColor(color[index]);
	            // For lines, boxWidth and boxHeight hold the end point x and y, not a size.
	            g.drawLine(posX[index], posY[index],
	                       boxWidth[index], boxHeight[index]);
	            break;
			}
		}
	
	
	/**
	 * Tests bit n counting from the least significant: flags 5 (binary 101) with n 2 gives (5 >>
	 * 2) & 1 = 1, so true.
	 */
	public static boolean isBitSet(short flags, byte n) {
		return ( ((flags >> n) & 1) == 1 );
	}
}
