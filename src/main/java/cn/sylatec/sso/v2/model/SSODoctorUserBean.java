/*
 * One entry in the items list under SSODoctorData's data object.
 */
package cn.sylatec.sso.v2.model;

public class SSODoctorUserBean {
    public String appuid;
    public String unique_id;
    public long timestamp;
    public int auth_type;
    public String secret;
}
