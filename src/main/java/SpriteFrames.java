/*
 * Loads a layered sprite description from a binary stream and draws one animation frame with
 * flipping. The constructor reads frame rectangles first, then layers of tiles, then animations
 * whose frames each name a layer. Every value is a short from ResourceLoader.readShort, apart from
 * a two-byte image id per tile. draw stores the animation and frame indices in fields, which
 * drawSprite and drawLayer then read. drawLayer places the layer, then clips each tile out of an
 * image in ResourceLoader.images. Flips are XORed across animation, frame and tile.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//每个Sprite集
public final class SpriteFrames
{
	public short[][]     frames;     //Frame区域数组(每元素有四个short，前两个为图片内的x，y值，后两个为宽、高)
	public short[][][]   tiles;      //每个元素依次为：图片索引、Frame索引、翻转、x、y
	public short[][]     sizes;      //宽、高
	public short[][][]   parts;      //每个动画的帧列表
	public int[]         order;
	public short[]       transforms;
	public int           width, height;
	/**
	 * Set by draw and read by drawSprite and drawLayer to select parts[animIndex][frameIndex]; the
	 * values persist after a draw.
	 */
	public int           animIndex, frameIndex;
	public boolean       hidden = false;

	public SpriteFrames(byte[][] imageMap, InputStream stream, int offsetX, int offsetY, int width, int height)
	{
	    this.width = width;
	    this.height = height;
	    byte[] buffer = new byte[16];
	    // A count comes first, then x, y, width and height for each frame rectangle.
	    int frameCount = ResourceLoader.readShort(stream);
	    this.frames = new short[frameCount][];
		for (int i = 0; i < frameCount; i++)
		{
			this.frames[i] = new short[4];
			this.frames[i][0] = ResourceLoader.readShort(stream);
			this.frames[i][1] = ResourceLoader.readShort(stream);
			this.frames[i][2] = ResourceLoader.readShort(stream);
			this.frames[i][3] = ResourceLoader.readShort(stream);
		}
		

		// For each layer the stream gives a tile count, the layer width and height, then five
		// values per tile.
		short layerCount = ResourceLoader.readShort(stream);
		this.tiles = new short[layerCount][][];
		this.sizes = new short[layerCount][];
		for (int i = 0; i < layerCount; i++)
		{
			short tileCount = ResourceLoader.readShort(stream);
			this.sizes[i] = new short[2];
			this.sizes[i][0] = ResourceLoader.readShort(stream);
			this.sizes[i][1] = ResourceLoader.readShort(stream);
			this.tiles[i] = new short[tileCount][];
			for (int j = 0; j < tileCount; j++)
			{
				this.tiles[i][j] = new short[5];
				byte imageIndex = 0;
				try
				{
					// Only the second byte is used. It is matched against the first column of
					// imageMap, and the matching second column becomes the index into
					// ResourceLoader.images, or 0 when no row matches.
					stream.read(buffer, 0, 2);
				}
				catch (Exception e)
				{}
				for (int k = 0; k < imageMap.length; k++)
					if (imageMap[k][0] == buffer[1])
					{
						imageIndex = imageMap[k][1];
						break;
					}
				this.tiles[i][j][0] = (short)(imageIndex & 0xFF);
				this.tiles[i][j][1] = ResourceLoader.readShort(stream);
				// Flips are masked to two bits: 1 mirrors horizontally, 2 vertically and 3 both.
				this.tiles[i][j][2] = (short)(ResourceLoader.readShort(stream) & 0x3);
				this.tiles[i][j][3] = ResourceLoader.readShort(stream);
				this.tiles[i][j][4] = ResourceLoader.readShort(stream);
			}
		}
		
		// Each animation gives a frame count and a flip, then five values per frame; x and y are
		// shifted by offsetX and offsetY, and the fifth value names the layer to draw.
		short animCount = ResourceLoader.readShort(stream);
		this.parts = new short[animCount][][];
		this.order = new int[animCount];
		this.transforms = new short[animCount];
		for (int i = 0; i < animCount; i++)
		{
			this.order[i] = i;
			short partCount = ResourceLoader.readShort(stream);
			this.transforms[i] = (short)(ResourceLoader.readShort(stream) & 0x3);
			this.parts[i] = new short[partCount][];
			for (int j = 0; j < partCount; j++)
			{
				this.parts[i][j] = new short[5];
				this.parts[i][j][0] = (short)(ResourceLoader.readShort(stream) - offsetX);
				this.parts[i][j][1] = (short)(ResourceLoader.readShort(stream) - offsetY);
				this.parts[i][j][2] = ResourceLoader.readShort(stream);
				this.parts[i][j][3] = (short)(ResourceLoader.readShort(stream) & 0x3);
				this.parts[i][j][4] = ResourceLoader.readShort(stream);
			}
		}
	}

	private void drawLayer(int layerX, int layerY, int index, Graphics g, int flip)
	{
		// The animation flip mirrors the frame's offset inside the sprite box: with flip 1, sprite
		// width 40, offset x 5 and layer width 10, layerX grows by 25.
		switch (flip)
		{
			case 0:
			{
				layerX += parts[animIndex][frameIndex][0];
				layerY += parts[animIndex][frameIndex][1];
				break;
			}
			case 1:
			{
				layerX = layerX + width - parts[animIndex][frameIndex][0] - sizes[parts[animIndex][frameIndex][4]][0];
				layerY += parts[animIndex][frameIndex][1];
				break;
			}
			case 2:
			{
				layerX += parts[animIndex][frameIndex][0];
				layerY = layerY + height - parts[animIndex][frameIndex][1] - sizes[parts[animIndex][frameIndex][4]][1];
				break;
			}
			case 3:
			{
				layerX = layerX + width - parts[animIndex][frameIndex][0] - sizes[parts[animIndex][frameIndex][4]][0];
				layerY = layerY + height - parts[animIndex][frameIndex][1] - sizes[parts[animIndex][frameIndex][4]][1];
				break;
			}
		}
					 
		// The draw flip is the animation's flip XOR the part's flip, then XOR each tile's own flip
		// below. Tile positions inside the layer use only the part's flip.
		int drawFlip = flip ^ parts[animIndex][frameIndex][3];
		int partFlip = parts[animIndex][frameIndex][3];
		for (int i = 0; i < tiles[index].length; ++i)
		{
			int tileX = 0, tileY = 0;
			// Tiles are mirrored inside the layer: with layer width 30, tile x 4 and frame width
			// 8, partFlip 1 puts the tile at layerX + 18.
			switch (partFlip)
			{
				case 0:
					tileX = layerX + tiles[index][i][3];
					tileY = layerY + tiles[index][i][4];
					break;
				case 1:
					tileX = layerX + sizes[index][0] - tiles[index][i][3] - frames[tiles[index][i][1]][2];
					tileY = layerY + tiles[index][i][4];
					break;
				case 2:
					tileX = layerX + tiles[index][i][3];
					tileY = layerY + sizes[index][1] - tiles[index][i][4] - frames[tiles[index][i][1]][3];
					break;
				case 3:
					tileX = layerX + sizes[index][0] - tiles[index][i][3] - frames[tiles[index][i][1]][2];
					tileY = layerY + sizes[index][1] - tiles[index][i][4] - frames[tiles[index][i][1]][3];
					break;
				default:
					break;
			}
			
			final Image image = (Image)ResourceLoader.images.elementAt(tiles[index][i][0]);
			// Combined flip 0 draws the image untransformed; 1, 2 and 3 use drawRegion with the
			// matching Sprite transform.
			switch (drawFlip ^ tiles[index][i][2])
			{
				case 0:
				{
					// The clip limits drawing to the frame rectangle, so the whole image is drawn
					// shifted to put the frame's top-left at (tileX, tileY). The clip
					// stays set to the last tile's rectangle after the method returns.
					g.setClip(tileX, tileY, frames[tiles[index][i][1]][2], frames[tiles[index][i][1]][3]);
					g.drawImage(image, tileX - frames[tiles[index][i][1]][0], tileY - frames[tiles[index][i][1]][1], Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 1:
				{
					g.setClip(tileX, tileY, frames[tiles[index][i][1]][2], frames[tiles[index][i][1]][3]);
					// In the mirrored image the frame starts at imageWidth - x - w: width 100,
					// frame x 10 and w 20 give 70.
					g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, tileX - (image.getWidth() - frames[tiles[index][i][1]][0] - frames[tiles[index][i][1]][2]), tileY - frames[tiles[index][i][1]][1], Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 2:
				{
					g.setClip(tileX, tileY, frames[tiles[index][i][1]][2], frames[tiles[index][i][1]][3]);
					// TRANS_MIRROR_ROT180 is a vertical flip, so the frame's y becomes
					// imageHeight - y - h.
					g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR_ROT180, tileX - frames[tiles[index][i][1]][0], tileY - (image.getHeight() - frames[tiles[index][i][1]][1] - frames[tiles[index][i][1]][3]), Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 3:
				{
					g.setClip(tileX, tileY, frames[tiles[index][i][1]][2], frames[tiles[index][i][1]][3]);
					// TRANS_ROT180 is both flips at once.
					g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT180, tileX - (image.getWidth() - frames[tiles[index][i][1]][0] - frames[tiles[index][i][1]][2]), tileY - (image.getHeight() - frames[tiles[index][i][1]][1] - frames[tiles[index][i][1]][3]), Graphics.TOP | Graphics.LEFT);
					break;
				}
				default:
					break;
			}
		}
	}

	private void drawSprite(int x, int y, Graphics viewport)
	{
		// A hidden sprite draws nothing; otherwise the current frame's layer is drawn with the
		// animation's flip.
		if (!hidden)
			drawLayer(x, y, parts[animIndex][frameIndex][4], viewport, transforms[animIndex]);
	}

	public final void draw(int anim, int frame, int x, int y, Graphics viewport)
	{
		// drawSprite reads these fields, so they must be set first; frame has to be below the
		// animation's frame count.
		animIndex = anim;
		frameIndex = frame;
		drawSprite(x, y, viewport);
	}
}
