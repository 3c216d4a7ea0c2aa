/*
 * Holds one member_sns row (kanji_name, kind and sns_id) as public fields with getters and
 * setters; MemberSnsDao copies it to and from the table.
 */
package raldalor.util;

public class MemberSnsDto {

	public String kanji_name;
	public String kind;
	public String sns_id;

	public String getKanji_name() {
		return kanji_name;
	}
	public void setKanji_name(String kanji_name) {
		this.kanji_name = kanji_name;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public String getSns_id() {
		return sns_id;
	}
	public void setSns_id(String sns_id) {
		this.sns_id = sns_id;
	}

}
