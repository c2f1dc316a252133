/*
 * Bitmap backed by an MIDP Image. Each load method replaces the wrapped image and returns this, so
 * getWidth and getHeight throw an Error until one of them has run. getGraphics wraps a fresh
 * Graphics taken from the image, which MIDP allows only for mutable images such as the one
 * initSized creates.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageBitmap extends Bitmap {
	public Image bitmap;
	
	public Graphics2D getGraphics() {
		GraphicsAdapter adapter = new GraphicsAdapter();
		adapter.setGraphics(bitmap.getGraphics());
		return adapter;
	}
	
	public Object getNativeImage() {
		return bitmap;
	}
	
	public Bitmap loadRgb(int[] rgbData, int width, int height,
			boolean processAlpha) {
		bitmap = Image.createRGBImage(rgbData, width, height, processAlpha);
		return this;
	}
	
	public int getWidth() {
		if (bitmap == null) {
			throw new Error("没有对象 ");
		}
		
		return bitmap.getWidth();
	}
	
	public int getHeight() {
		if (bitmap == null) {
			throw new Error("没有对象 ");
		}
		
		return bitmap.getHeight();
	}
	
	public Bitmap loadBytes(byte[] data, int offset, int length) {
		bitmap = Image.createImage(data, offset, length);
		return this;
	}
	
	public Bitmap initSized(int width, int height){
		bitmap = Image.createImage(width, height);
		return this;
	}
}
