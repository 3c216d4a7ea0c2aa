/*
 * Bundles a member-data DAO and a member-SNS DAO so both can travel as one object. Each field
 * stays null until its setter is called.
 */
package raldalor.util;

public class ServerDaos {

    private MemberDataDao mdDao;

    private MemberSnsDao msDao ;

    public MemberDataDao getMdDao() {
        return mdDao;
    }

    public void setMdDao(MemberDataDao mdDao) {
        this.mdDao = mdDao;
    }

    public MemberSnsDao getMsDao() {
        return msDao;
    }

    public void setMsDao(MemberSnsDao msDao) {
        this.msDao = msDao;
    }

}
