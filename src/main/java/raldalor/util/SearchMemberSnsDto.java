/*
 * Package-private holder that links one member's kanji and eiji names to a single service kind and
 * its id; each field starts as null and is set and read without checks.
 */
package raldalor.util;

class SearchMemberSnsDto {

    //メンバーのSnsを返すクラス

    private String kanjiName;

    private String eijiName;

    /**
     * Goes together with snsId: an instance holds just one kind and id pair, so a member with
     * several services needs several instances.
     */
    private String kind;

    private String snsId;

    public String getEijiName() {
        return eijiName;
    }

    public void setEijiName(String eijiName) {
        this.eijiName = eijiName;
    }

    public String getKanjiName() {
        return kanjiName;
    }

    public void setKanjiName(String kanjiName) {
        this.kanjiName = kanjiName;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getSnsId() {
        return snsId;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }
}
