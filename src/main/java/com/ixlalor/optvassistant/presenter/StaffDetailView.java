/*
 * View contract that shows a staff detail or a two-part failure message.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.vod.model.bean.response.StaffDetail;

public interface StaffDetailView {
    void showStaffDetail(StaffDetail staffDetail);
    void onFailure(String desc, String desc2);
}
