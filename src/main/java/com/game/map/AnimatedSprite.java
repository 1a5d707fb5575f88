/*
 * Loads a binary animation description and its images, then plays and draws it. load parses
 * actions, rectangle groups and layers from a byte file. animate steps through the timed entries
 * of the current Frame and draws the layer each entry names. drawLayer decodes each part code into
 * an image, a source cut and a transform, and hands them to drawTransformed. Static arrays shared
 * by all instances cache up to 25 images and 25 data files by name until clearCache empties them.
 * The position fields feed the on-screen check and the hit-box collision test.
 */
package com.game.map;

import com.game.entity.EntityList;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends GameState {



	private static byte imageCount;//总共创建的图片
	private static byte dataCount;//总共缓存的数据

	private static String[] imageNames = new String[25];//文件图片地址
	private static Image[] images = new Image[25];//全部的图片
	private static byte[][] dataCache = new byte[25][];//全部缓存的动画数据
	private static String[] dataNames = new String[25];//缓存数据对应的文件路径
	
	private Image[] frameImages;//当前实例的图片
	/**
	 * Indexed as rects[image][cut]: group i holds the cuts taken from frameImages[i], which is why
	 * load warns when the group count differs from the image count.
	 */
	private Rect[][] rects;//图片切块区域
	private Action[] actions;
	private Layer[] layers;
	
	private Action currentAction;
	private Frame currentFrame;
	public Layer currentLayer;
	private byte rectGroupCount;
	/**
	 * setAction and setFrame use this as the index of the Frame picked within currentAction.
	 */
	public byte actionIndex = 0;
	/**
	 * Position within currentFrame.frames, the timed entries that animate plays.
	 */
	public byte frameIndex;
	/**
	 * Calls counted by animate since the current entry began.
	 */
	private byte frameTimer = 0;

	
	public int hp;
	public int attack;
	private int lastAction = 0;
	
	private static boolean debugMode = false;
	private static boolean paused = false;
	
	public byte poseIndex;
	public int posX;
	public int posY;
	
	public int entityType = 0;

	public byte renderMode = 0;
	public int spriteId;
	
	/**
	 * Extra margin in pixels around the sprite that isOnScreen still treats as visible.
	 */
	private int hitRange = 40;
	/**
	 * When true, drawTransformed draws through the Nokia DirectGraphics API instead of
	 * Graphics.drawRegion.
	 */
	private static boolean directDraw = false;
	/**
	 * Set by animate on the last call before the current entry advances.
	 */
	private boolean frameEnded = false;
	
	private static String resourcePath = "/res";
	
	
	
	
	
	
	/**
	 * 读取动画文件并加载对应图片
	 * @param image 图片文件名
	 * @param name 动画文件名
	 * @param ld 资源加载器
	 * @param type 为0时缓存图片
	 */
	public final void load(String[] image,String name, ResourceLoader ld, int type) {

		frameImages = new Image[image.length];
		int i = 0;
		for (; i < frameImages.length; i++) {
			frameImages[i] = loadImage(image[i], ld, type);
		}
		byte[] l_data = loadData(name, ld);
		if (l_data != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(l_data);
				DataInputStream dis = new DataInputStream(bais);
				// The first byte is read and ignored.
				dis.readByte();
				rectGroupCount = dis.readByte();
				byte actionCount = dis.readByte();
				actions = new Action[actionCount];
				for (i = 0; i < actionCount; i++) {
					// Counts here are single signed bytes, so a count above 127 reads as negative
					// and the allocation throws into the catch below.
					short frameCount = dis.readByte();
					actions[i] = new Action();
					actions[i].id = i;
					actions[i].frames = new Frame[frameCount];
					for (int j = 0; j < frameCount; j++) {
						byte partCount = dis.readByte();
						actions[i].frames[j] = new Frame(partCount);
						Frame layer = actions[i].frames[j];
						for (int k = 0; k < layer.frames.length; k++) {
							// Each short is an entry that animate decodes: the ones digit is the
							// duration and the hundreds and up are the layer index.
							layer.frames[k] = dis.readShort();
						}
					}
				}
				int group;
				short[] framePartCount = new short[rectGroupCount];
				rects = new Rect[rectGroupCount][];
				for (i = 0; i < rectGroupCount; i++) {
					framePartCount[i] = dis.readShort();
					rects[i] = new Rect[framePartCount[i]];
					for (int j = 0; j < framePartCount[i]; j++) {
						rects[i][j] = new Rect();
						//x、y、宽度以十进制每三位打包在一个int里
						group = dis.readInt();
						// For example, 45120033 gives x 33, y 120 and width 45, so x and y must
						// each stay below 1000.
						rects[i][j].x = (short) (group % 1000);
						rects[i][j].y = (short) (group / 1000 % 1000);
						rects[i][j].width = (short) (group / 1000000);
						// Height is not packed and follows as its own short.
						rects[i][j].height = dis.readShort();
					}
				}
				int layerCount = dis.readShort();
				layers = new Layer[layerCount];
				for (i = 0; i < layerCount; i++) {
					short partCount = dis.readShort();
					layers[i] = new Layer(partCount);
					Layer layer = layers[i];
					// Each part has an offset and a code that drawLayer decodes.
					for (int j = 0; j < layer.partCount; j++) {
						layer.partX[j] = dis.readShort();
						layer.partY[j] = dis.readShort();
						layer.partCodes[j] = dis.readShort();
					}
					// The hit box is stored only when this flag is set, and collidesWith returns
					// false for layers without it.
					layer.hasHitBox = dis.readBoolean();
					if (layer.hasHitBox) {
						layer.hitBox = new Rect();
						layer.hitBox.x = dis.readShort();
						layer.hitBox.y = dis.readShort();
						layer.hitBox.width = dis.readShort();
						layer.hitBox.height = dis.readShort();
					}
					// Every layer has a body box, used for size, for the on-screen check and as
					// the target of collisions.
					layer.bodyBox.x = dis.readShort();
					layer.bodyBox.y = dis.readShort();
					layer.bodyBox.width = dis.readShort();
					layer.bodyBox.height = dis.readShort();
				}
				dis.close();
				bais.close();
			} catch (Exception e) {
				System.out.println(name+"动作文件有问题");
			}
		} else {
			System.out.println(name+"找不到文件");
		}
		// This is only a warning, although drawing later indexes rects and frameImages by the same
		// image digit.
		if (rectGroupCount != image.length) {
			System.out.println("资源图片的数量有问题"+""+name);
		}
		// currentLayer starts at layer 0, so the file must define at least one layer. Without a
		// readable file it stays null.
		setAction(0);//初始化第一个动作
		if (layers != null) {
			currentLayer = layers[0];
		}

	}
	
	
	

	public static void enableDirectDraw(boolean direct) {
		directDraw = direct;
	}
	
	
	public final void setHitRange(int range) {
		hitRange = range;
	}

	
	
	
	public final boolean isFrameEnded() {
		return frameEnded;
	}

	/**
	 * Also true when frameIndex is already past the last entry.
	 */
	public final boolean isLastFrame() {
		if (frameIndex >= currentFrame.frames.length - 1) {
			return true;
		}
		return false;
	}

	/**
	 * Counts the Frames of the current action, not the entries that animate steps through.
	 */
	public final int getFrameCount() {
		return currentAction.frames.length;
	}

	public final int getActionId() {
		return currentAction.id;
	}
	/**
	 * Size comes from the body box of the layer drawn last, so it can change as the animation
	 * plays.
	 */
	public final int getWidth() {
		return currentLayer.bodyBox.width;
	}
	
	
	public final int getHeight() {
		return currentLayer.bodyBox.height;
	}

	
	
	public final void animate(Graphics g, int x, int y) {
		// Nothing is drawn until a Frame has been selected.
		if (currentFrame == null) {
			return;
		}
		frameTimer = (byte) (frameTimer + 1);
		// Catches a frameIndex left past the end after switching to a shorter Frame.
		if (frameIndex > currentFrame.frames.length - 1) {
			frameIndex = 0;
		}
		frameEnded = false;
		//帧数据：个位为持续时间，百位以上为图层编号
		if (frameTimer >= currentFrame.frames[frameIndex] % 10) {
			frameIndex = (byte) (frameIndex + 1);
			if (frameIndex > currentFrame.frames.length - 1) {
				frameIndex = 0;
			}
			frameTimer = 0;
		}
		// True when the timer reaches duration minus 1, such as 4 for a duration of 5, which is
		// the last call before the entry changes.
		if (frameTimer == currentFrame.frames[frameIndex] % 10 - 1) {
			frameEnded = true;
		}
		drawLayer(g, currentFrame.frames[frameIndex] / 100, x, y);
		
		
	}

	
	public final void drawLayer(Graphics g, int layerIndex, int x, int y) {
		// Makes the drawn layer current, so getWidth, getHeight, drawPose and collidesWith follow
		// whatever was drawn last.
		currentLayer = layers[layerIndex];
		if (currentLayer == null) {
			return;
		}
		if (frameImages == null) {
			return;
		}
		//部件编码：个位为变换，十位为图片编号，百位以上为切块编号
		for (short i = 0; i < currentLayer.partCount; i = (short) (i + 1)) {
			// For example, code 1234 draws cut 12 of image 3 with transform 4.
			drawPart(g, currentLayer.partCodes[i] / 10 % 10, currentLayer.partCodes[i] / 100, currentLayer.partCodes[i] % 10, x + currentLayer.partX[i], y + currentLayer.partY[i]);
		}
	}

	
	/**
	 * a picks both the image and its rect group, b picks the cut in that group, and c is the
	 * transform.
	 */
	private void drawPart(Graphics g, int a, int b, int c, int x, int y) {
		Rect rect = rects[a][b];
		drawTransformed(g, frameImages[a], rect.x, rect.y, rect.width, rect.height, c, x, y);
	}

	/**
	 * Draws one part of the current layer at the sprite's own position instead of a passed one.
	 */
	public final void drawPose(Graphics g, int partIndex) {
		drawPart(g, currentLayer.partCodes[partIndex] / 10 % 10, currentLayer.partCodes[partIndex] / 100, currentLayer.partCodes[partIndex] % 10, posX + currentLayer.partX[partIndex], posY + currentLayer.partY[partIndex]);
	}

	
	/**
	 * Returns a new Rect in world coordinates, sized like the source cut. The transform is not
	 * applied, so a rotated part keeps its unswapped width and height.
	 */
	public final Rect getPartRect(int layerIndex, int i) {
		Layer l = layers[layerIndex];
		Rect r = new Rect();
		r.x = (short) (l.partX[i] + posX);
		r.y = (short) (l.partY[i] + posY);
		r.width = rects[l.partCodes[i] / 10 % 10][l.partCodes[i] / 100].width;
		r.height = rects[l.partCodes[i] / 10 % 10][l.partCodes[i] / 100].height;
		return r;
	}

	
	/**
	 * Clamps the action index into range, then clamps the stored actionIndex field to the new
	 * action's Frame count to pick currentFrame. Before load has parsed actions, it does nothing.
	 */
	public final void setAction(int actionIndex) {
		if (actions == null) {
			return;
		}
		if (actionIndex > actions.length - 1) {
			actionIndex = actions.length - 1;
		}
		if (actionIndex < 0) {
			actionIndex = 0;
		}
		currentAction = actions[actionIndex];
		if (this.actionIndex > currentAction.frames.length - 1) {
			this.actionIndex = (byte) (currentAction.frames.length - 1);
		}
		if (this.actionIndex < 0) {
			this.actionIndex = 0;
		}
		currentFrame = currentAction.frames[this.actionIndex];
	}

	
	/**
	 * setAction must run first because setFrame clamps against currentAction. The argument order
	 * is frame first, then action.
	 */
	public final void setActionAndFrame(int frameIndex, int actionIndex) {
		setAction(actionIndex);
		setFrame(frameIndex);
	}

	
	/**
	 * Dereferences currentAction, so an action must already be set. Out-of-range values are
	 * clamped; for example, 9 on a 3-Frame action becomes 2.
	 */
	public final void setFrame(int frameIndex) {
		if (frameIndex > currentAction.frames.length - 1) {
			frameIndex = currentAction.frames.length - 1;
		}
		if (frameIndex < 0) {
			frameIndex = 0;
		}
		this.actionIndex = (byte) frameIndex;
		currentFrame = currentAction.frames[this.actionIndex];
	}

	public final void setImage(int index, Image image) {
		frameImages[index] = image;
	}

	
	/**
	 * The transform numbers match the MIDP Sprite TRANS constants, and 4 to 7 are the ones that
	 * turn the region a quarter turn.
	 */
	public static void drawTransformed(Graphics g, Image img, int x, int y, int width, int height, int transform, int drawX, int drawY) {
		if (img == null) {
			return;
		}
		// A region that reaches outside the image, or has a negative origin, is silently skipped.
		if (x + width > img.getWidth()) {
			return;
		}
		if (y + height > img.getHeight()) {
			return;
		}
		if (x < 0) {
			return;
		}
		if (y < 0) {
			return;
		}
		// Quarter-turn transforms swap the drawn width and height, so the clip swaps them too.
		if (transform < 4) {
			g.setClip(drawX, drawY, width, height);
			g.clipRect(drawX, drawY, width, height);
		} else {
			g.setClip(drawX, drawY, height, width);
			g.clipRect(drawX, drawY, height, width);
		}
		if (directDraw == false) {
			// Anchor 0 is top-left.
			g.drawRegion(img, x, y, width, height, transform, drawX, drawY, 0);
		} else {
			// DirectGraphics draws the whole image, so each case shifts it until the wanted region
			// lands at drawX,drawY and the clip cuts away the rest. For a vertical flip, the
			// region's top row moves to the image height minus height minus y.
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			switch (transform) {
			case 1:
				dg.drawImage(img, drawX - x, drawY - (img.getHeight() - height - y), 0, DirectGraphics.FLIP_VERTICAL);
				break;
			case 2:
				dg.drawImage(img, drawX - (img.getWidth() - width - x), drawY - y, 0, DirectGraphics.FLIP_HORIZONTAL);
				break;
			case 3:
				dg.drawImage(img, drawX - (img.getWidth() - width - x), drawY - (img.getHeight() - height - y), 0, DirectGraphics.ROTATE_180);
				break;
			case 4:
				dg.drawImage(img, drawX - y, drawY - x, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
				break;
			case 5:
				dg.drawImage(img, drawX - (img.getHeight() - height - y), drawY - x, 0, DirectGraphics.ROTATE_270);
				break;
			case 6:
				dg.drawImage(img, drawX - y, drawY - (img.getWidth() - width - x), 0, DirectGraphics.ROTATE_90);
				break;
			case 7:
				dg.drawImage(img, drawX - (img.getHeight() - height - y), drawY - (img.getWidth() - width - x), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
				break;
			default:
				dg.drawImage(img, drawX - x, drawY - y, 0, 0);
				break;
			}
		}
		// Resets the clip to the full screen for whatever is drawn next.
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	public final boolean isOnScreen() {
		// Uses layer 0's size and the absolute map offset, widened by hitRange on every side. With
		// offsetX -200, screenWidth 240, width 30 and hitRange 40, posX must lie strictly between
		// 130 and 480.
		if (posX + layers[0].bodyBox.width + hitRange > Math.abs(GameState.map.offsetX) && posY + layers[0].bodyBox.height + hitRange > Math.abs(GameState.map.offsetY) && posX < Math.abs(GameState.map.offsetX) + GameState.screenWidth + hitRange && posY < Math.abs(GameState.map.offsetY) + GameState.screenHeight + hitRange) {
			return true;
		}
		return false;
	}

	
	/**
	 * Tests this sprite's hit box against the other sprite's body box, so a hitting b does not
	 * imply that b hits a. Boxes that only touch at an edge count as colliding.
	 */
	public final boolean collidesWith(AnimatedSprite that) {
		if (that == null || that.currentLayer == null || currentLayer == null || currentLayer.hasHitBox == false) {
			return false;
		}
		int thisX = posX + currentLayer.hitBox.x;
		int thisY = posY + currentLayer.hitBox.y;
		int thisWidth = currentLayer.hitBox.width;
		int thisHeight = currentLayer.hitBox.height;
		int thatX = that.posX + that.currentLayer.bodyBox.x;
		int thatY = that.posY + that.currentLayer.bodyBox.y;
		int thatWidth = that.currentLayer.bodyBox.width;
		int thatHeight = that.currentLayer.bodyBox.height;
		if (thatY + thatHeight < thisY || thatY > thisY + thisHeight || thatX + thatWidth < thisX || thatX > thisX + thisWidth) {
			return false;
		}
		return true;
	}

	
	
	//释放缓存的图片和数据
	public static void clearCache() {
		// Drops the references first so System.gc can reclaim the cached images and data, as long
		// as nothing else still holds them.
		imageNames = null;
		images = null;
		dataCache = null;
		System.gc();
		imageNames = new String[25];//文件图片地址
		images = new Image[25];//全部的图片
		dataCache = new byte[25][];//全部缓存的动画数据
		
		// dataNames is not cleared, but loadData only compares a name when its data slot is
		// non-null.
		imageCount = 0;//总共创建的图片
		dataCount = 0;//总共缓存的数据
		EntityList.clear();
	}

	/**
	 * Tries the cache, then the loader, then a bundled resource. The name is appended to
	 * resourcePath as is, so "/a.act" becomes "/res/a.act".
	 */
	private static byte[] loadData(String name, ResourceLoader ld) {
		try {
			for (int i0 = 0; i0 < dataCache.length; i0++) {
				if (dataCache[i0] != null && name.compareTo(dataNames[i0]) == 0) {//已缓存则直接返回
					return dataCache[i0];
				}
			}
			byte[] resource = null;
			if (ld != null) {
				resource = ld.getData(name);
			}
			if (resource == null) {
				resource = readResource(resourcePath + name);
			}
			// Once the 25 slots are full, a file is used without being cached.
			if (resource != null && dataCount < dataCache.length) {
				dataCache[dataCount] = resource;
				dataNames[dataCount] = name;
				dataCount = (byte) (dataCount + 1);
				if (dataCount >= 25) {
					System.out.println("当前地图npc的数量种类已经上线了25");
				}
				return dataCache[dataCount - 1];
			} else {
				return resource;
			}
		} catch (Exception e) {
			System.out.println(name+"--里的数据有问题");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the stream twice: first byte by byte to learn its length, then from a fresh stream to
	 * fill an array of exactly that size. A missing resource gives a null stream, so the first
	 * read throws and null is returned.
	 */
	private static byte[] readResource(String path) {
		try {
			InputStream is = AnimatedSprite.class.getResourceAsStream(path);
			byte[] resource = null;
			int length = 0;
			while (is.read() != -1) {
				length++;
			}
			resource = new byte[length];
			is.close();
			is = AnimatedSprite.class.getResourceAsStream(path);
			new DataInputStream(is).readFully(resource);
			is.close();
			return resource;
		} catch (Exception e) {
			System.out.println(path+"有问题(act)");
			return null;
		}
	}
	
	/**
	 * Reuses an image cached under the same name; otherwise it asks the loader and falls back to
	 * Image.createImage under resourcePath.
	 */
	private static Image loadImage(String name, ResourceLoader ld, int type) {
		Image image = null;
		for (int i0 = 0; i0 < imageCount; i0++) {
			if (name.compareTo(imageNames[i0]) == 0) {//图片已加载则直接返回
				return images[i0];
			}
		}
		// The name takes the next slot before the image is known. For a non-zero type the count
		// does not move, so the next load overwrites that slot.
		if (imageCount < imageNames.length) {
			imageNames[imageCount] = name;
		}
		if (ld != null) {
			image = ld.getImage(name);
		}
		if (image == null) {
			try {
				image = Image.createImage(resourcePath + name);
			} catch (Exception e) {
				System.out.println(resourcePath + name+":有问题(图片)");
				e.printStackTrace();
			}
		}
		// Only type 0 images are cached, while slots remain. A failed type 0 load is cached as
		// null, so later requests for that name also get null.
		if (type == 0 && imageCount < images.length) {
			images[imageCount] = image;
			imageCount = (byte) (imageCount + 1);
		}
		return image;
	}

}
