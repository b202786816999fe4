/*
 * Reply wrapper whose data object holds the list of SSODoctorUserBean items.
 */
package cn.sylatec.sso.v2.model;

import java.util.List;

public class SSODoctorData {
    public Data data;

    public static class Data {
        public List<SSODoctorUserBean> items;
    }
}
