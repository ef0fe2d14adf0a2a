package network;

import com.example.moliao.model.moliao.BagGiftsEntity;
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
import com.example.moliao.model.moliao.BindPhoneEntity;
import com.example.moliao.model.moliao.BlackHouseEntity;
import com.example.moliao.model.moliao.BlackListEntity;
import com.example.moliao.model.moliao.FeeEntity;
import com.example.moliao.model.moliao.FeeV2Entity;
import com.example.moliao.model.moliao.MyBannerListEntity;
import com.example.moliao.model.moliao.QiubiteEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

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

    // issue 7: the "Me" tab, settings and account security

    @FormUrlEncoded
    @POST("feedback")
    Call<ResultEntity> submitAdvise(@Field("content") String content);

    /**
     * type 1: WeChat, 2: QQ.
     */
    @FormUrlEncoded
    @POST("account/unbind")
    Call<ResultEntity> unbindAccount(@Field("type") int type);

    @FormUrlEncoded
    @POST("account/bind/wx")
    Call<ResultEntity> bindWx(@Field("openId") String openId);

    @FormUrlEncoded
    @POST("account/bind/qq")
    Call<ResultEntity> bindQq(@Field("openId") String openId);

    @POST("account/cancel")
    Call<ResultEntity> cancelAccount();

    /**
     * The code sent to the account's phone (type 4), before the phone is changed.
     */
    @FormUrlEncoded
    @POST("phone/verify")
    Call<ResultEntity> verifyCode(@Field("code") String code);

    /**
     * Binds the phone with the code sent to it (type 5).
     */
    @FormUrlEncoded
    @POST("phone/bind")
    Call<BindPhoneEntity> bindPhone(@Field("phone") String phone, @Field("code") String code);

    @GET("blacklist")
    Call<BlackListEntity> getBlackList(@Query("page") int page, @Query("size") int size);

    @FormUrlEncoded
    @POST("blacklist/remove")
    Call<BlackListEntity> removeBlackUser(@Field("blackUserId") long blackUserId);

    @GET("blackhouse")
    Call<BlackHouseEntity> getBlackHouseList(@Query("page") int page, @Query("size") int size);

    @GET("push")
    Call<QiubiteEntity> getPushState();

    @FormUrlEncoded
    @POST("push")
    Call<ResultEntity> updatePush(@Field("open") int open);

    @GET("fee/config")
    Call<FeeV2Entity> getFeeConfig();

    @GET("fee/config")
    Call<FeeEntity> getFee();

    /**
     * type 1: text, 2: voice, 3: video; one of the prices of that type in the config.
     */
    @FormUrlEncoded
    @POST("fee/price")
    Call<ResultEntity> setPrice(@Field("type") int type, @Field("priceConfigId") int priceConfigId);

    @FormUrlEncoded
    @POST("fee/voice")
    Call<ResultEntity> setVoiceEnabled(@Field("enabled") int enabled);

    @FormUrlEncoded
    @POST("fee/video")
    Call<ResultEntity> setVideoEnabled(@Field("enabled") int enabled);

    @FormUrlEncoded
    @POST("user/nickname-color")
    Call<ResultEntity> updateNicknameColor(@Field("color") int color);

    @GET("banners")
    Call<MyBannerListEntity> getBannerList(@Query("type") int type);
}
