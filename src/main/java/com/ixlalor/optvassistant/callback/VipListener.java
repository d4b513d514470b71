/*
 * Callbacks for member data: VIP info, member card, user points, an empty VIP result,
 * login-required and retry prompts, and loading state.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.RccMemberTvCardModel;
import com.ixlalor.optvassistant.bean.UserPoints;
import com.ixlalor.tv.call.api.bean.VipInfo;

public interface VipListener {

	void onRetry();

	void onVipLoaded(VipInfo vipInfo);

	void onMemberCardLoaded(RccMemberTvCardModel model);

	void onLoginRequired();

	void onPointsLoaded(UserPoints points);

	void onVipEmpty();

	void setLoading(boolean isLoading);
}
