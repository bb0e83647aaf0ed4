// Replaces javax.media.jai.NullOpImage (Java Advanced Imaging): the called members only, an image that passes
// its source through unchanged.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * JAI's NullOpImage is a PlanarImage through PointOpImage, but this stub implements only
 * RenderedImage and hands every call straight to its source, with no tile cache.
 */
public class NullOpImage implements RenderedImage {
	private final RenderedImage source;

	// cache (a JAI TileCache) and layout (a JAI ImageLayout) are only ever null; computeType is not used here
	public NullOpImage(RenderedImage source, Object cache, int computeType, Object layout) {
		this.source = source;
	}

	public Vector<RenderedImage> getSources() {
		Vector<RenderedImage> v = new Vector<RenderedImage>();
		v.add(source);
		return v;
	}

	public Object getProperty(String name) { return source.getProperty(name); }
	public String[] getPropertyNames() { return source.getPropertyNames(); }
	public ColorModel getColorModel() { return source.getColorModel(); }
	public SampleModel getSampleModel() { return source.getSampleModel(); }
	public int getWidth() { return source.getWidth(); }
	public int getHeight() { return source.getHeight(); }
	public int getMinX() { return source.getMinX(); }
	public int getMinY() { return source.getMinY(); }
	public int getNumXTiles() { return source.getNumXTiles(); }
	public int getNumYTiles() { return source.getNumYTiles(); }
	public int getMinTileX() { return source.getMinTileX(); }
	public int getMinTileY() { return source.getMinTileY(); }
	public int getTileWidth() { return source.getTileWidth(); }
	public int getTileHeight() { return source.getTileHeight(); }
	public int getTileGridXOffset() { return source.getTileGridXOffset(); }
	public int getTileGridYOffset() { return source.getTileGridYOffset(); }
	public Raster getTile(int tileX, int tileY) { return source.getTile(tileX, tileY); }
	public Raster getData() { return source.getData(); }
	public Raster getData(Rectangle rect) { return source.getData(rect); }
	public WritableRaster copyData(WritableRaster raster) { return source.copyData(raster); }
}
