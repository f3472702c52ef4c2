/*
 * Coder descriptor that keeps only the tag string of its arguments.
 */
package syralio;

public class CoderTag {

	public final String tag;

	public CoderTag(boolean isVideo, String tag, Class cls, boolean isEncoder) {
		this.tag = tag;
	}
}
