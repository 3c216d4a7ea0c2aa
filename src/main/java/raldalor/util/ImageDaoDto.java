package raldalor.util;

/**
 * Pairs a cache key name with encoded image bytes; Utility.setData fills it with PNG data.
 */
public class ImageDaoDto {

	public String name;
	public byte[] image;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public byte[] getImage() {
		return image;
	}
	public void setImage(byte[] image) {
		this.image = image;
	}

}
