package raldalor.util;

/**
 * Holds a single name string, set through either constructor, the setter or the public field.
 */
public class TwitterOshimenDaoDto {

	public String name;

	public TwitterOshimenDaoDto() {
	}

	public TwitterOshimenDaoDto(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
