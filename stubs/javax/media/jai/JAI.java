// Replaces javax.media.jai.JAI (Java Advanced Imaging): the called members only; of the operations only
// "filestore" (source image, file name, format name), written with ImageIO.
package javax.media.jai;

import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class JAI {
	public static RenderedOp create(String opName, ParameterBlock args) {
		if (!"filestore".equalsIgnoreCase(opName))
			throw new IllegalArgumentException("operation not available: " + opName);
		RenderedImage image = args.getRenderedSource(0);
		String format = (String) args.getObjectParameter(1);
		try {
			if (!ImageIO.write(image, format, new File((String) args.getObjectParameter(0))))
				throw new IllegalArgumentException("no writer for format " + format);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new RenderedOp();
	}
}
