package com.ixlalor.optvassistant.vod.model.bean.response;

/**
 * One person (actor or director) with the section of albums they appear in.
 */
public class StaffDetail {
    private String staffName;
    private String staffPoster;
    private Search.DataSectionBean dataSection;

    public String getStaffName() {
        return staffName;
    }

    public String getStaffPoster() {
        return staffPoster;
    }

    public Search.DataSectionBean getDataSection() {
        return dataSection;
    }
}
