/*
 * Holds one memberjudge row as public fields with getters and setters.
 */
package raldalor.util;

public class MemberJudgeDto {

	/**
	 * These defaults give a no-arg instance empty strings and false flags rather than nulls. The
	 * five-argument constructor overwrites all of them.
	 */
	public String name = "";
	public String team = "";
	public boolean google = false;
	public boolean blog = false;
	public boolean twitter = false;

    public MemberJudgeDto() {
        // do nothing
    }

    public MemberJudgeDto(String name, String team, boolean google,
            boolean blog, boolean twitter) {
	    super();
	    this.name = name;
	    this.team = team;
	    this.google = google;
	    this.blog = blog;
	    this.twitter = twitter;
    }

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTeam() {
		return team;
	}
	public void setTeam(String team) {
		this.team = team;
	}
	public boolean isGoogle() {
		return google;
	}
	public void setGoogle(boolean google) {
		this.google = google;
	}
	public boolean isBlog() {
		return blog;
	}
	public void setBlog(boolean blog) {
		this.blog = blog;
	}
	public boolean isTwitter() {
		return twitter;
	}
	public void setTwitter(boolean twitter) {
		this.twitter = twitter;
	}
}
