/*
 * Declares the VOD server's GET endpoints, which Retrofit turns into RxJava2 Observables and
 * parses with Gson. Most responses come wrapped in Result for BaseDisposableObserver to unwrap,
 * while getHelp and getFeedbackCategories return their bodies directly. Paths with a leading slash
 * resolve from the host root, and the others are appended to the base URL's path.
 */
package com.ixlalor.optvassistant.presenter.net.service.api;

import com.ixlalor.optvassistant.bean.ClickableText;
import com.ixlalor.optvassistant.vod.model.bean.response.FeedbackCategory;
import com.ixlalor.optvassistant.vod.model.bean.response.Result;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.optvassistant.vod.model.bean.response.StaffDetail;
import com.ixlalor.optvassistant.vod.model.bean.response.TVConfigBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface VodApi {

    @GET("m/search/hot.json")
    Observable<Result<List<String>>> getHotWords();

    @GET("/assistant/help.json")
    Observable<ClickableText> getHelp();

    @GET("m/mobile/whatever.json")
    Observable<Result<List<Search.DataSectionBean.DataSectionItemBean>>> getWhatever(@Query("pageNo") int pageNo,@Query("pageSize") int pageSize);

    @GET("/mobile/config.json")
    Observable<Result<TVConfigBean>> getTvConfig(@Query("deviceModel") String model,@Query("withName")boolean withName);

    @GET
    Observable<List<FeedbackCategory>> getFeedbackCategories(@Url String url);

    @GET("m/search/suggest.json")
    Observable<Result<List<String>>> getSuggest(@Query("input") String query);

    @GET("m/search/execute/category.json")
    Observable<Result<Search.DataSectionBean>> searchCategory(@Query("channelId") String channel,@Query("input") String input,@Query("pageNo") int pageNo,@Query("pageSize") int pageSize,@Query("searchCategorys") String category );

    /**
     * Page number and size are sent as pn and ps here, unlike the pageNo and pageSize used
     * elsewhere.
     */
    @GET("m/search/execute.json")
    Observable<Result<List<Search.DataSectionBean>>> searchExecute(@Query("input") String input,@Query("pn") int pn,@Query("ps") int ps );

    @GET("m/staff/detail.json")
    Observable<Result<StaffDetail>> getStaffDetail(@Query("staffId") String staffId);


}
