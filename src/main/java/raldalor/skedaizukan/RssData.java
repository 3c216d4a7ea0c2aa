/*
 * Holds one feed entry as eight public strings with plain getters and setters. Nothing is checked,
 * so any field may be null, and callers such as FeedTest read the fields directly as well as
 * through the accessors.
 */
package raldalor.skedaizukan;

/**
 * フィード1件分のデータ（ニュース・ブログ・Google+・Twitter共通）
 */
public class RssData {

	public String siteTitle;
	public String title;
	public String link;
	public String description;
	/**
	 * Kept as text. FeedTest checks that timelines run newest first by comparing these strings, so
	 * their format must sort the same way time does.
	 */
	public String date;
	public String nameTitle;
	public String imageUrl;
	public String snsId;

	public String getSiteTitle() {
		return siteTitle;
	}
	public void setSiteTitle(String siteTitle) {
		this.siteTitle = siteTitle;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getNameTitle() {
		return nameTitle;
	}
	public void setNameTitle(String nameTitle) {
		this.nameTitle = nameTitle;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getSnsId() {
		return snsId;
	}
	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}

}
