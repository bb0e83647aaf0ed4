// Replaces javax.media.jai.RenderedOp (Java Advanced Imaging): the called members only, the result of JAI.create.
package javax.media.jai;

public class RenderedOp {
	RenderedOp() {
	}

	// the operation ran in JAI.create and holds nothing to release
	public void dispose() {
	}
}
