/*
 * Holds one member's kanji and eiji names together with a separate id field for each service:
 * Google, blog, Twitter, Instagram and nanagogo. One instance therefore covers all of a member's
 * services at once, unlike the one-kind-per-row shape of the SNS holder. Adding a service means
 * adding another field and accessor pair. Every field starts as null and is neither checked nor
 * defaulted.
 */
package raldalor.util;

public class SnsDataDto {

    private String kanjiName;

    private String eijiName;

    private String googleId;

    private String blogId;

    private String twitterId;

    private String instagramId;

    private String nanagogo;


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

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }

    public String getNanagogo() {
        return nanagogo;
    }

    public void setNanagogo(String nanagogo) {
        this.nanagogo = nanagogo;
    }

}
