/*
 * Holds one member_data row as public fields with matching getters and setters; MemberDataDao
 * fills it from cursors and writes it back in insert.
 */
package raldalor.util;

public class MemberDataDto {

	/**
	 * Primitive, so an instance that never had it set, such as those built by findByNameAndTeam,
	 * reports 0.
	 */
	public int member_id;
	public String kanji_name;
	public String hiragana_name;
	public String eiji_name;
	public String team;
	public String blog_url;
	public String blog_title;

	public int getMember_id() {
		return member_id;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public String getKanji_name() {
		return kanji_name;
	}
	public void setKanji_name(String kanji_name) {
		this.kanji_name = kanji_name;
	}
	public String getHiragana_name() {
		return hiragana_name;
	}
	public void setHiragana_name(String hiragana_name) {
		this.hiragana_name = hiragana_name;
	}
	public String getEiji_name() {
		return eiji_name;
	}
	public void setEiji_name(String eiji_name) {
		this.eiji_name = eiji_name;
	}
	public String getTeam() {
		return team;
	}
	public void setTeam(String team) {
		this.team = team;
	}
	public String getBlog_url() {
		return blog_url;
	}
	public void setBlog_url(String blog_url) {
		this.blog_url = blog_url;
	}
	public String getBlog_title() {
		return blog_title;
	}
	public void setBlog_title(String blog_title) {
		this.blog_title = blog_title;
	}

}
