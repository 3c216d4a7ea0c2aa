package raldalor.util;

/**
 * Adds a team name to the inherited image name and bytes.
 */
public class TeamImageDaoDto extends ImageDaoDto {

	public String teamMei;

	public String getTeamMei() {
		return teamMei;
	}
	public void setTeamMei(String teamMei) {
		this.teamMei = teamMei;
	}

}
