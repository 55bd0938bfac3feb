/*
 * Immutable holder of a media id, a value and an int type; each constructor fills one of the three
 * with a fixed default.
 */
package app.sync;

public final class MediaRef{
	
	public final String mediaId;
	public final String value;
	public final int type;
	
	public MediaRef(String value, int type) {
		this.mediaId = "S01";
		this.value = value;
		this.type = type;
	}

	public MediaRef(String mediaId, String value) {
		this.mediaId = mediaId;
		this.value = value;
		this.type = 1;
	}

}
