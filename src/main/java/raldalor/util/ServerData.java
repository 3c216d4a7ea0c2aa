/*
 * Pairs a list of member data records with a list of member SNS records. Each list starts empty
 * rather than null, and the setters replace the list reference itself instead of copying its
 * contents.
 */
package raldalor.util;

import java.util.ArrayList;
import java.util.List;

public class ServerData {

    private List<MemberDataDto> md = new ArrayList<MemberDataDto>();
    private List<MemberSnsDto> ms = new ArrayList<MemberSnsDto>();

    public List<MemberDataDto> getMd() {
        return md;
    }

    public void setMd(List<MemberDataDto> md) {
        this.md = md;
    }

    public List<MemberSnsDto> getMs() {
        return ms;
    }

    public void setMs(List<MemberSnsDto> ms) {
        this.ms = ms;
    }


}
