package network;

import com.example.moliao.model.moliao.BagGiftsEntity;
import com.example.moliao.model.moliao.CaiYouLikeEntity;
import com.example.moliao.model.moliao.CommentPraiseAllEntity;
import com.example.moliao.model.moliao.FansEntity;
import com.example.moliao.model.moliao.InteractMsgEntity;
import com.example.moliao.model.moliao.OfficialEntity;
import com.example.moliao.model.moliao.SearchEntity;
import com.example.moliao.model.moliao.SystemEntity;
import com.example.moliao.model.moliao.CoinDetailsEntity;
import com.example.moliao.model.moliao.DiamondsDetailsEntity;
import com.example.moliao.model.moliao.DiamondsEntity;
import com.example.moliao.model.moliao.GuardEntity;
import com.example.moliao.model.moliao.HomeConfigEntity;
import com.example.moliao.model.moliao.InvitationEntity;
import com.example.moliao.model.moliao.LevelEntity;
import com.example.moliao.model.moliao.LoginEntity;
import com.example.moliao.model.moliao.MyMainEntity;
import com.example.moliao.model.moliao.MyWalletEntity;
import com.example.moliao.model.moliao.PayEntity;
import com.example.moliao.model.moliao.PulilDetailEntity;
import com.example.moliao.model.moliao.RankingEntity;
import com.example.moliao.model.moliao.ResultEntity;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The moliao server's endpoints, under the base URL of R.string.aml_base_url. The session's token
 * travels in the "token" header (ApiClient adds it).
 */
public interface ApiService {

    @GET("home/config")
    Call<HomeConfigEntity> getHomeConfig();

    /**
     * An SMS code for the phone; type 1: login, 2: reset the password, 6: change the password.
     */
    @FormUrlEncoded
    @POST("sms/send")
    Call<ResultEntity> sendSmsCode(@Field("phone") String phone, @Field("type") int type);

    @FormUrlEncoded
    @POST("login/code")
    Call<LoginEntity> loginByCode(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("login/password")
    Call<LoginEntity> loginByPassword(@Field("phone") String phone, @Field("password") String password);

    /**
     * platform "wx" or "qq", with the account's open id there.
     */
    @FormUrlEncoded
    @POST("login/open")
    Call<LoginEntity> loginByOpenId(@Field("platform") String platform, @Field("openId") String openId);

    @FormUrlEncoded
    @POST("password/reset")
    Call<LoginEntity> resetPassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    @FormUrlEncoded
    @POST("password/change")
    Call<LoginEntity> changePassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    @GET("user/info")
    Call<MyMainEntity> getMyInfo();

    // issue 9: wallet, ledgers, recharge, invitations, levels, rankings, guards, gift bag

    @GET("wallet")
    Call<MyWalletEntity> getMyWallet();

    /**
     * The user's coin records of the month ("yyyy-MM"), newest first, by page.
     */
    @GET("wallet/coins")
    Call<CoinDetailsEntity> getCoinDetails(@Query("page") int page, @Query("size") int size, @Query("month") String month);

    /**
     * The coin records of the month of one of the user's invitees or of their invitees.
     */
    @GET("wallet/coins")
    Call<CoinDetailsEntity> getCoinDetails(@Query("targetId") long targetId, @Query("page") int page,
                                           @Query("size") int size, @Query("month") String month);

    @GET("wallet/diamonds")
    Call<DiamondsDetailsEntity> getDiamondDetails(@Query("page") int page, @Query("size") int size, @Query("month") String month);

    /**
     * The diamond balance and the recharge packages of the platform (type "1": Android).
     */
    @GET("recharge/packages")
    Call<DiamondsEntity> getDiamonds(@Query("type") String type);

    /**
     * An unpaid order of the package; it is paid through Alipay, which tells the server.
     */
    @FormUrlEncoded
    @POST("recharge/order")
    Call<PayEntity> createOrder(@Field("rechargeId") int rechargeId);

    @GET("invitation")
    Call<InvitationEntity> getInvitation();

    @GET("invitation/pupils")
    Call<PulilDetailEntity> getPupilList(@Query("page") int page, @Query("size") int size);

    /**
     * The invitees of one of the user's invitees, by page.
     */
    @GET("invitation/tusuns")
    Call<PulilDetailEntity> getTusunList(@Query("page") int page, @Query("size") int size, @Query("targetId") long targetId);

    @GET("level")
    Call<LevelEntity> getLevelInfo();

    /**
     * type 1: wealth, 2: charm; period 0: today, 1: the last seven days, 2: all time.
     */
    @GET("ranking")
    Call<RankingEntity> getRankingList(@Query("type") int type, @Query("period") int period,
                                       @Query("page") int page, @Query("size") int size);

    @GET("guards")
    Call<GuardEntity> getGuardList(@Query("targetId") String targetId, @Query("page") int page, @Query("size") int size);

    @GET("gifts/bag")
    Call<BagGiftsEntity> getBagGifts(@Query("targetId") String targetId, @Query("page") int page, @Query("size") int size);

    // issue 10: fans and follows, guess-like, search, praises, messages, reports, blacklist

    /** Those who follow me, the latest first, with whether I follow them back. */
    @GET("fans")
    Call<FansEntity> getFansList(@Query("page") int page, @Query("size") int size);

    /** Those I follow, the latest first. */
    @GET("follows")
    Call<FansEntity> getFollowList(@Query("page") int page, @Query("size") int size);

    /** Follows the user, or no longer follows one already followed. */
    @FormUrlEncoded
    @POST("follow/toggle")
    Call<ResultEntity> toggleFollow(@Field("userId") String userId);

    /** Users to like or pass, none of them chosen before. */
    @GET("guess/recommend")
    Call<CaiYouLikeEntity> getRecommendList(@Query("userId") long userId, @Query("token") String token);

    /** Refused past the free daily number of likes, with a message that names the daily limit. */
    @FormUrlEncoded
    @POST("guess/like")
    Call<ResultEntity> like(@Field("toUserId") String toUserId);

    @FormUrlEncoded
    @POST("guess/dislike")
    Call<ResultEntity> dislike(@Field("toUserId") String toUserId);

    /** Users whose nickname holds the keyword, or whose id it is. */
    @GET("user/search")
    Call<SearchEntity> searchUser(@Query("keyword") String keyword);

    /** The likes my posts got, the latest first. */
    @GET("praise/list")
    Call<CommentPraiseAllEntity> getPraiseList(@Query("page") int page, @Query("size") int size);

    @GET("msg/interact")
    Call<InteractMsgEntity> getInteractMessages(@Query("page") int page, @Query("size") int size);

    @POST("msg/interact/clear")
    Call<ResultEntity> clearInteractMessages();

    @GET("msg/system")
    Call<SystemEntity> getSystemMsg(@Query("page") int page, @Query("size") int size);

    @GET("msg/official")
    Call<OfficialEntity> getOfficial(@Query("page") int page, @Query("size") int size);

    /** The conversation of a system helper (its target id) is read. */
    @FormUrlEncoded
    @POST("msg/read")
    Call<ResultEntity> markRead(@Field("targetId") String targetId);

    /**
     * A report of a user (reportUserId) with the reason, its text ("reason", "reasonDetail") and
     * the pictures ("mediaFile" parts).
     */
    @Multipart
    @POST("user/report")
    Call<ResultEntity> reportUser(@Header("token") String token, @Query("timestamp") String timestamp,
                                  @PartMap Map<String, RequestBody> params, @QueryMap Map<String, Long> ids,
                                  @Part List<MultipartBody.Part> files);

    @FormUrlEncoded
    @POST("blacklist/add")
    Call<ResultEntity> addToBlacklist(@Field("userId") String userId);
}
