/*
 * Declares a Retrofit service: each method describes one HTTP request, and calling it only builds
 * a Call, which sends nothing until the caller executes or enqueues it. A Call can run once, so it
 * must be cloned to repeat a request. Every argument becomes a query-string parameter, even on
 * POST, so no form body is built except for the multipart image upload. Replies are converted into
 * ResponseModel for one payload or ResponseListModel for lists, using whatever converter the
 * Retrofit instance was built with. The last group uses absolute URLs on another host and returns
 * bare model lists.
 */
package com.telrazo.asking.engine;

import com.telrazo.asking.model.AnsListModel;
import com.telrazo.asking.model.AreaModel;
import com.telrazo.asking.model.AskImgModel;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.BankCardModel;
import com.telrazo.asking.model.BannerModel;
import com.telrazo.asking.model.ConcernListModel;
import com.telrazo.asking.model.DaKaModel;
import com.telrazo.asking.model.IdenCodeModel;
import com.telrazo.asking.model.IndustryModel;
import com.telrazo.asking.model.InvolveListModel;
import com.telrazo.asking.model.MoneyDetailModel;
import com.telrazo.asking.model.MyPurseModel;
import com.telrazo.asking.model.RefreshModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.model.SelHeadModel;
import com.telrazo.asking.model.StaggeredModel;
import com.telrazo.asking.model.UserModel;
import com.telrazo.asking.model.WXPayModel;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API接口
 */
public interface Engine {

    //原生接口
    @POST("index.php?s=/home/public/version")
    Call<ResponseModel<String>> checkUpdate
    (@Query("andver") String version);

    /**
     * Both iphone and tel are sent, along with chkcode and nub_id. Because the reply is the raw
     * ResponseModel type, any payload it carries comes back untyped.
     */
    @POST("index.php?s=/home/user/register")
    Call<ResponseModel> register
            (@Query("iphone") String iphone,
             @Query("username") String username,
             @Query("password") String password,
             @Query("tel") String tel,
             @Query("chkcode") String checkCode,
             @Query("nub_id") String nub_id);

    /**
     * Only login's reply is typed as UserModel, so the caller reads the user from the
     * ResponseModel payload.
     */
    @POST("index.php?s=/home/user/login")
    Call<ResponseModel<UserModel>> login
            (@Query("username") String username,
             @Query("password") String password);

    /**
     * The current number goes in oldtel and the new one in tel. Both are plain strings, so
     * swapping them still compiles but sends the wrong values.
     */
    @POST("index.php?s=/home/user/set_tel")
    Call<ResponseModel<String>> modifyPhone
            (@Query("uid") String uid,
             @Query("tel") String tel,
             @Query("password") String password,
             @Query("oldtel") String oldTel,
             @Query("chkcode") String chkCode);

    /**
     * The account is identified only by tel and chkcode, with no uid, unlike modifyPwd, which
     * needs uid and oldpassword.
     */
    @POST("index.php?s=/home/user/set_password")
    Call<ResponseModel<String>> forgetPwd
            (@Query("password") String password,
             @Query("tel") String tel,
             @Query("chkcode") String chkCode);

    /**
     * Takes no arguments and returns the whole list; loadIndustry below works the same way on
     * another route.
     */
    @POST("index.php?s=/home/public/area")
    Call<ResponseListModel<AreaModel>> loadArea();

    @POST("index.php?s=/home/public/category")
    Call<ResponseListModel<IndustryModel>> loadIndustry();

    @POST("index.php?s=/home/File/uploadPicture")
    @Multipart
    Call<ResponseModel<AskImgModel>> uploadImg
            (@Part MultipartBody.Part file);

    /**
     * There are eleven string parameters, and Retrofit leaves any null one out of the URL instead
     * of sending it empty. For example, a null coverId produces no cover_id at all.
     */
    @POST("index.php?s=/home/Article/index")
    Call<ResponseModel> ask
            (@Query("uid") String uid,
             @Query("content") String content,
             @Query("sum") String sum,
             @Query("end_time") String endTime,
             @Query("category_id") String categoryId,
             @Query("area_id") String areaId,
             @Query("jd") String jd,
             @Query("wd") String wd,
             @Query("type") String type,
             @Query("gz_id") String gz_id,
             @Query("cover_id") String coverId);

    //user界面 接口
    @POST("index.php?s=/home/public/detail_list")
    Call<ResponseListModel<MoneyDetailModel>> loadMoneyDetail
            (@Query("uid") String uid,
             @Query("p") String p);

    /**
     * cover_id and nickname go together. Passing null for either drops it from the query so that
     * only the other is sent.
     */
    @POST("index.php?s=/home/user/index")
    Call<ResponseModel> modifyUserInfo
            (@Query("uid") String uid,
             @Query("cover_id") String cover_id,
             @Query("nickname") String nickname);

    @POST("index.php?s=/home/public/userimage")
    Call<ResponseListModel<SelHeadModel>> loadHeadImg();

    /**
     * bindBankCard sends name and bankcard; delBankCard removes by bank_id and also needs
     * password.
     */
    @POST("index.php?s=/home/public/bankcard")
    Call<ResponseModel<String>> bindBankCard
            (@Query("uid") String uid,
             @Query("name") String name,
             @Query("bankcard") String bankcard);

    @POST("index.php?s=/home/public/bank_del")
    Call<ResponseModel<String>> delBankCard
            (@Query("uid") String uid,
             @Query("bank_id") String bank_id,
             @Query("password") String password);

    /**
     * p comes before uid here. All arguments are strings, so a swapped call compiles and silently
     * sends the wrong values.
     */
    @POST("index.php?s=/home/user/guanzhu")
    Call<ResponseListModel<ConcernListModel>> loadMyConcern
            (@Query("p") String p,
             @Query("uid") String uid);

    /**
     * This route is keyed by gz_id rather than uid.
     */
    @POST("index.php?s=/home/user/att_log")
    Call<ResponseListModel<InvolveListModel>> loadMyInvolve
            (@Query("p") String p,
             @Query("gz_id") String gz_id);

    @POST("index.php?s=/home/user/bank_list")
    Call<ResponseListModel<BankCardModel>> loadBankCard
            (@Query("uid") String uid);

    /**
     * bank_id and ali_id/ali_name travel in the same request, and sum is text, so the caller must
     * format the amount itself.
     */
    @POST("index.php?s=/home/user/set_cash")
    Call<ResponseModel<String>> takeCash
            (@Query("uid") String uid,
             @Query("password") String password,
             @Query("sum") String sum,
             @Query("bank_id") String bank_id,
             @Query("ali_id") String ali_id,
             @Query("ali_name") String ali_name);

    /**
     * loadMyAsk and loadMyAns share the p-then-uid order and both yield AskListModel lists, while
     * hitting different routes.
     */
    @POST("index.php?s=/home/user/article_list")
    Call<ResponseListModel<AskListModel>> loadMyAsk
            (@Query("p") String p,
             @Query("uid") String uid);

    @POST("index.php?s=/home/user/article_rep")
    Call<ResponseListModel<AskListModel>> loadMyAns
            (@Query("p") String p,
             @Query("uid") String uid);

    @POST("index.php?s=/home/user/money")
    Call<ResponseModel<MyPurseModel>> getMyPurse
            (@Query("uid") String uid);

    /**
     * The order is oldpassword, password, then uid, which differs from most calls here where uid
     * comes first.
     */
    @POST("index.php?s=/home/user/edit_password")
    Call<ResponseModel<String>> modifyPwd
            (@Query("oldpassword") String oldpassword,
             @Query("password") String password,
             @Query("uid") String uid);

    /**
     * Sets gz_name for the gz_id pair belonging to uid, and returns a String payload.
     */
    @POST("index.php?s=/home/user/guanzhu_name")
    Call<ResponseModel<String>> modifyGZRemark
            (@Query("uid") String uid,
             @Query("gz_id") String gz_id,
             @Query("gz_name") String gz_name);

    /**
     * Takes no parameters and returns a list of DaKaModel.
     */
    @POST("index.php?s=/home/user/daka")
    Call<ResponseListModel<DaKaModel>> loadDaka();

    //问题界面 接口

    @POST("index.php?s=/home/public/my_article")
    Call<ResponseListModel<AnsListModel>> loadMyAskAns
            (@Query("aid") String aid,
             @Query("cid") String cid);

    /**
     * Has the same signature and AnsListModel result as loadMyAskAns above; only the route
     * differs.
     */
    @POST("index.php?s=/home/public/my_rep")
    Call<ResponseListModel<AnsListModel>> loadMyAnsAns
            (@Query("aid") String aid,
             @Query("cid") String cid);

    /**
     * The Java parameter title is sent as search, so the server never sees a field called title.
     */
    @POST("index.php?s=/home/Article/article_list")
    Call<ResponseListModel<AskListModel>> loadAskList
            (@Query("type") String type,
             @Query("p") String p,
             @Query("count") String count,
             @Query("create_time") String create_time,
             @Query("area_id") String area_id,
             @Query("category_id") String category_id,
             @Query("search") String title);

    /**
     * This overload hits the same route with an extra aid. Java picks it by arity, eight strings
     * against seven, so a null aid here omits it and matches the shorter form.
     */
    @POST("index.php?s=/home/Article/article_list")
    Call<ResponseListModel<AskListModel>> loadAskList
            (@Query("type") String type,
             @Query("p") String p,
             @Query("count") String count,
             @Query("create_time") String create_time,
             @Query("area_id") String area_id,
             @Query("category_id") String category_id,
             @Query("search") String title,
             @Query("aid") String aid);

    /**
     * The order here is jd, wd, count, create_time, p, with p last, whereas loadAskList puts p
     * second.
     */
    @POST("index.php?s=/home/Article/distance")
    Call<ResponseListModel<AskListModel>> loadAskForDistance
            (@Query("jd") String jd,
             @Query("wd") String wd,
             @Query("count") String count,
             @Query("create_time") String create_time,
             @Query("p") String p);

    /**
     * Pages answers for the aid and cid pair through the details route.
     */
    @POST("index.php?s=/home/Article/details")
    Call<ResponseListModel<AnsListModel>> loadAns
            (@Query("aid") String aid,
             @Query("cid") String cid,
             @Query("p") String p);

    /**
     * The Java parameter isNi is sent under the query name hide.
     */
    @POST("index.php?s=/home/Article/article_rep")
    Call<ResponseModel> answer
            (@Query("aid") String aid,
             @Query("uid") String uid,
             @Query("content") String content,
             @Query("hide") String isNi);

    /**
     * The reply payload is a String, not a structured model.
     */
    @POST("index.php?s=/home/index/yinlian_pay")
    Call<ResponseModel<String>> reqPayForYL
            (@Query("uid") String uid,
             @Query("sum") String sum);

    /**
     * ip comes first, then uid and sum, and the reply is typed as WXPayModel.
     */
    @POST("index.php?s=/home/index/weixin_pay")
    Call<ResponseModel<WXPayModel>> reqPayForWX
            (@Query("ip") String ip,
             @Query("uid") String uid,
             @Query("sum") String sum);

    /**
     * Here orderId precedes uid, while reqPayQueryForZFB takes uid first; mixing the two orders
     * still compiles.
     */
    @POST("index.php?s=/home/index/weixin_dep")
    Call<ResponseModel<String>> reqPayQueryForWX
            (@Query("order_id") String orderId,
             @Query("uid") String uid);

    /**
     * Sends three ids, aid, uid and rid, and expects a String payload.
     */
    @POST("index.php?s=/home/article/up_zan")
    Call<ResponseModel<String>> reqZan
            (@Query("aid") String aid,
             @Query("uid") String uid,
             @Query("rid") String rid);

    /**
     * The Java parameter money is sent as sum, matching the name that the other pay calls use.
     */
    @POST("index.php?s=/home/index/ali_pay")
    Call<ResponseModel<String>> reqPayForZFB
            (@Query("uid") String uid,
             @Query("sum") String money);

    /**
     * Here uid comes before order_id, the reverse of reqPayQueryForWX.
     */
    @POST("index.php?s=/home/index/ali_deposit")
    Call<ResponseModel<String>> reqPayQueryForZFB
            (@Query("uid") String uid,
             @Query("order_id") String orderId);

    /**
     * Two user ids travel together, auid and uid, along with aid, so their order matters.
     */
    @POST("index.php?s=/home/article/set_sum")
    Call<ResponseModel<String>> cainaAns
            (@Query("auid") String auid,
             @Query("uid") String uid,
             @Query("aid") String aid);

    /**
     * Uses the same parameters as reqDelGZ below and differs only in route. Both return raw
     * ResponseModel, so they carry no typed payload.
     */
    @POST("index.php?s=/home/article/guanzhu_add")
    Call<ResponseModel> reqAddGZ
            (@Query("uid") String uid,
             @Query("gz_id") String gz_id);

    @POST("index.php?s=/home/article/guanzhu_del")
    Call<ResponseModel> reqDelGZ
            (@Query("uid") String uid,
             @Query("gz_id") String gz_id);

    /**
     * Four ids are sent in a fixed order: uid, rid, ruid and aid.
     */
    @POST("index.php?s=/home/article/hide_sum")
    Call<ResponseModel<String>> buyAnswer
            (@Query("uid") String uid,/*uid*/
             @Query("rid") String rid,
             @Query("ruid") String ruid,/*ruid*/
             @Query("aid") String aid);

    /**
     * Returns a single AnsListModel rather than a list, and type is sent next to rid and content.
     */
    @POST("index.php?s=/home/article/article_add")
    Call<ResponseModel<AnsListModel>> zhuiwenAndzhuida
            (@Query("rid") String rid,/*rid*/
             @Query("type") String type,
             @Query("content") String content);

    /**
     * des is sent as description, and the reply holds a single AskListModel.
     */
    @POST("index.php?s=/home/article/article_des")
    Call<ResponseModel<AskListModel>> askForSupply
            (@Query("aid") String aid,/*aid*/
             @Query("uid") String uid,
             @Query("description") String des);


    //示例接口
    @GET("index.php?s=/home/test/index")
    Call<ResponseBody> getTestData();

    //用户行为 接口

    @POST("index.php?s=/home/user/checkcode")
    Call<ResponseModel<IdenCodeModel>> getTelIdenCode
            (@Query("tel") String tel,
             @Query("type") String type);

    /**
     * Pairs the given token with uid and expects a String payload.
     */
    @POST("index.php?s=/home/user/set_token")
    Call<ResponseModel<String>> regToken
            (@Query("uid") String uid,
             @Query("token") String token);

    //banner数据接口
    @GET("http://cdn.demo-data.example/banner/api/5item.json")
    Call<BannerModel> getBannerModel();

    //下拉刷新上拉加载更多相关接口
    @GET("http://cdn.demo-data.example/refreshlayout/api/defaultdata6.json")
    Call<List<RefreshModel>> loadInitDatas();

    /**
     * An absolute URL in the annotation replaces the base URL. pageNumber is inserted into the
     * file name, so loadNewData(2) requests newdata2.json.
     */
    @GET("http://cdn.demo-data.example/refreshlayout/api/newdata{pageNumber}.json")
    Call<List<RefreshModel>> loadNewData(@Path("pageNumber") int pageNumber);

    /**
     * Works like loadNewData, but with the moredata prefix; for example, 3 gives moredata3.json.
     */
    @GET("http://cdn.demo-data.example/refreshlayout/api/moredata{pageNumber}.json")
    Call<List<RefreshModel>> loadMoreData(@Path("pageNumber") int pageNumber);

    /**
     * Takes no parameter and returns StaggeredModel items, unlike the RefreshModel calls above.
     */
    @GET("http://cdn.demo-data.example/refreshlayout/api/staggered_default.json")
    Call<List<StaggeredModel>> loadDefaultStaggeredData();

    /**
     * pageNumber fills {pageNumber}; for example, 1 requests staggered_new1.json.
     */
    @GET("http://cdn.demo-data.example/refreshlayout/api/staggered_new{pageNumber}.json")
    Call<List<StaggeredModel>> loadNewStaggeredData(@Path("pageNumber") int pageNumber);

    /**
     * The staggered counterpart of loadMoreData: 4 requests staggered_more4.json.
     */
    @GET("http://cdn.demo-data.example/refreshlayout/api/staggered_more{pageNumber}.json")
    Call<List<StaggeredModel>> loadMoreStaggeredData(@Path("pageNumber") int pageNumber);
}
