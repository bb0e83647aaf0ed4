// Replaces javax.media.jai.RenderedOp (Java Advanced Imaging): the called members only, the result of JAI.create.
package javax.media.jai;

import java.awt.image.RenderedImage;

public class RenderedOp {
	private RenderedImage rendering;

	RenderedOp(RenderedImage rendering) {
		this.rendering = rendering;
	}

	public void dispose() {
		rendering = null;
	}
}
