import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
	public int           animIndex, frameIndex;
	public boolean       hidden = false;

	public SpriteFrames(byte[][] imageMap, InputStream stream, int offsetX, int offsetY, int width, int height)
	{
	    this.width = width;
	    this.height = height;
	    byte[] buffer = new byte[16];
	    int i3 = ResourceLoader.readShort(stream);
	    this.frames = new short[i3][];
		for (int i4 = 0; i4 < i3; i4++)
		{
			this.frames[i4] = new short[4];
			this.frames[i4][0] = ResourceLoader.readShort(stream);
			this.frames[i4][1] = ResourceLoader.readShort(stream);
			this.frames[i4][2] = ResourceLoader.readShort(stream);
			this.frames[i4][3] = ResourceLoader.readShort(stream);
		}
		

		short s = ResourceLoader.readShort(stream);
		this.tiles = new short[s][][];
		this.sizes = new short[s][];
		for (int i5 = 0; i5 < s; i5++)
		{
			short s1 = ResourceLoader.readShort(stream);
			this.sizes[i5] = new short[2];
			this.sizes[i5][0] = ResourceLoader.readShort(stream);
			this.sizes[i5][1] = ResourceLoader.readShort(stream);
			this.tiles[i5] = new short[s1][];
			for (int i6 = 0; i6 < s1; i6++)
			{
				this.tiles[i5][i6] = new short[5];
				byte b = 0;
				try
				{
					// Reads two raw bytes, and only the second is matched against column 0 of
					// imageMap. A failed read leaves the previous tile's bytes in buffer.
					stream.read(buffer, 0, 2);
				}
				catch (Exception e)
				{}
				for (int i9 = 0; i9 < imageMap.length; i9++)
					if (imageMap[i9][0] == buffer[1])
					{
						b = imageMap[i9][1];
						break;
					}
				// This is the mapped image index, masked to 0..255. It stays 0 when imageMap has
				// no match.
				this.tiles[i5][i6][0] = (short)(b & 0xFF);
				this.tiles[i5][i6][1] = ResourceLoader.readShort(stream);
				// Only the two flip bits are kept.
				this.tiles[i5][i6][2] = (short)(ResourceLoader.readShort(stream) & 0x3);
				this.tiles[i5][i6][3] = ResourceLoader.readShort(stream);
				this.tiles[i5][i6][4] = ResourceLoader.readShort(stream);
			}
		}
		
		short s2 = ResourceLoader.readShort(stream);
		this.parts = new short[s2][][];
		this.order = new int[s2];
		this.transforms = new short[s2];
		for (int i7 = 0; i7 < s2; i7++)
		{
			// order starts as the identity, with animation i at position i.
			this.order[i7] = i7;
			short s3 = ResourceLoader.readShort(stream);
			this.transforms[i7] = (short)(ResourceLoader.readShort(stream) & 0x3);
			this.parts[i7] = new short[s3][];
			for (int i8 = 0; i8 < s3; i8++)
			{
				this.parts[i7][i8] = new short[5];
				// offsetX and offsetY are subtracted once at load, so drawing adds part positions
				// as they are.
				this.parts[i7][i8][0] = (short)(ResourceLoader.readShort(stream) - offsetX);
				this.parts[i7][i8][1] = (short)(ResourceLoader.readShort(stream) - offsetY);
				this.parts[i7][i8][2] = ResourceLoader.readShort(stream);
				this.parts[i7][i8][3] = (short)(ResourceLoader.readShort(stream) & 0x3);
				// This index into tiles and sizes names the layer this part draws.
				this.parts[i7][i8][4] = ResourceLoader.readShort(stream);
			}
		}
	}

	private void drawLayer(int layerX, int layerY, int index, Graphics g, int offsetXY)
	{
		switch (offsetXY)
		{
			case 0:
			{
				layerX += parts[animIndex][frameIndex][0];
				layerY += parts[animIndex][frameIndex][1];
				break;
			}
			case 1:
			{
				// When mirrored horizontally, the part keeps its distance from the right edge:
				// width 40, part x 5 and layer width 20 give layerX + 15.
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
		// below. Tile positions inside the layer use only the part's flip, held here in offsetY.
		int valFlip = offsetXY ^ parts[animIndex][frameIndex][3];
		int offsetY = parts[animIndex][frameIndex][3];
		for (int i2 = 0; i2 < tiles[index].length; ++i2)
		{
			int n2 = 0, n3 = 0;
			switch (offsetY)
			{
				case 0:
					n2 = layerX + tiles[index][i2][3];
					n3 = layerY + tiles[index][i2][4];
					break;
				case 1:
					// A tile is mirrored inside the layer's width from sizes, using the same rule
					// as the part position.
					n2 = layerX + sizes[index][0] - tiles[index][i2][3] - frames[tiles[index][i2][1]][2];
					n3 = layerY + tiles[index][i2][4];
					break;
				case 2:
					n2 = layerX + tiles[index][i2][3];
					n3 = layerY + sizes[index][1] - tiles[index][i2][4] - frames[tiles[index][i2][1]][3];
					break;
				case 3:
					n2 = layerX + sizes[index][0] - tiles[index][i2][3] - frames[tiles[index][i2][1]][2];
					n3 = layerY + sizes[index][1] - tiles[index][i2][4] - frames[tiles[index][i2][1]][3];
					break;
				default:
					break;
			}
			
			final Image image = (Image)ResourceLoader.images.elementAt(tiles[index][i2][0]);
			switch (valFlip ^ tiles[index][i2][2])
			{
				case 0:
				{
					// The clip limits drawing to the frame rectangle, so the whole image is drawn
					// shifted to put the frame's top-left at (n2, n3). 20 is TOP | LEFT. The clip
					// stays set to the last tile's rectangle after the method returns.
					g.setClip(n2, n3, frames[tiles[index][i2][1]][2], frames[tiles[index][i2][1]][3]);
					g.drawImage(image, n2 - frames[tiles[index][i2][1]][0], n3 - frames[tiles[index][i2][1]][1], 20);
					break;
				}
				case 1:
				{
					g.setClip(n2, n3, frames[tiles[index][i2][1]][2], frames[tiles[index][i2][1]][3]);
					// drawRegion transform 2 is TRANS_MIRROR. In the mirrored image the frame
					// starts at imageWidth - x - w: width 100, frame x 10 and w 20 give 70.
					g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, n2 - (image.getWidth() - frames[tiles[index][i2][1]][0] - frames[tiles[index][i2][1]][2]), n3 - frames[tiles[index][i2][1]][1], 20);
					break;
				}
				case 2:
				{
					g.setClip(n2, n3, frames[tiles[index][i2][1]][2], frames[tiles[index][i2][1]][3]);
					// Transform 1 is TRANS_MIRROR_ROT180, a vertical flip, so the frame's y
					// becomes imageHeight - y - h.
					g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 1, n2 - frames[tiles[index][i2][1]][0], n3 - (image.getHeight() - frames[tiles[index][i2][1]][1] - frames[tiles[index][i2][1]][3]), 20);
					break;
				}
				case 3:
				{
					g.setClip(n2, n3, frames[tiles[index][i2][1]][2], frames[tiles[index][i2][1]][3]);
					// Transform 3 is TRANS_ROT180, both flips at once.
					g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, n2 - (image.getWidth() - frames[tiles[index][i2][1]][0] - frames[tiles[index][i2][1]][2]), n3 - (image.getHeight() - frames[tiles[index][i2][1]][1] - frames[tiles[index][i2][1]][3]), 20);
					break;
				}
				default:
					break;
			}
		}
	}

	private void drawSprite(int x, int y, Graphics viewport)
	{
		if (!hidden)
			drawLayer(x, y, parts[animIndex][frameIndex][4], viewport, transforms[animIndex]);
	}

	/**
	 * Stores anim and frame as the current ones. Nothing checks them against the bounds of parts.
	 */
	public final void draw(int anim, int frame, int x, int y, Graphics viewport)
	{
		animIndex = anim;
		frameIndex = frame;
		drawSprite(x, y, viewport);
	}
}
