/*
 * Declares every server call as a Retrofit method whose Call is queued by ApiClient.request, with
 * Gson filling the answer type named in the signature. GET methods put @Query values into the URL,
 * @FormUrlEncoded POSTs send @Field values as a form body, and @Multipart POSTs send text and file
 * parts. Retrofit leaves out a @Query or @Field whose value is null, so passing null omits that
 * parameter. Several methods share a path but differ in their parameters or answer types.
 */
package network;

import com.example.moliao.model.moliao.AlbumEntity;
import com.example.moliao.model.moliao.AlbumListEntity;
import com.example.moliao.model.moliao.AuthEntity;
import com.example.moliao.model.moliao.BagGiftsEntity;
import com.example.moliao.model.moliao.CaiYouLikeEntity;
import com.example.moliao.model.moliao.CommentPraiseAllEntity;
import com.example.moliao.model.moliao.CommunityDetailEntity;
import com.example.moliao.model.moliao.FansEntity;
import com.example.moliao.model.moliao.InteractMsgEntity;
import com.example.moliao.model.moliao.OfficialEntity;
import com.example.moliao.model.moliao.SearchEntity;
import com.example.moliao.model.moliao.SystemEntity;
import com.example.moliao.model.moliao.CoinDetailsEntity;
import com.example.moliao.model.moliao.DiamondsDetailsEntity;
import com.example.moliao.model.moliao.DiamondsEntity;
import com.example.moliao.model.moliao.EditEntity;
import com.example.moliao.model.moliao.EncounterEntity;
import com.example.moliao.model.moliao.FaceIdEntity;
import com.example.moliao.model.moliao.GuardEntity;
import com.example.moliao.model.moliao.HomeConfigEntity;
import com.example.moliao.model.moliao.InvitationEntity;
import com.example.moliao.model.moliao.LevelEntity;
import com.example.moliao.model.moliao.LoginEntity;
import com.example.moliao.model.moliao.LoveAllEntity;
import com.example.moliao.model.moliao.MyMainEntity;
import com.example.moliao.model.moliao.MyWalletEntity;
import com.example.moliao.model.moliao.PayEntity;
import com.example.moliao.model.moliao.PupilDetailEntity;
import com.example.moliao.model.moliao.RankingEntity;
import com.example.moliao.model.moliao.RealPersonEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.model.moliao.UploadVoiceEntity;
import com.example.moliao.model.moliao.UserAuthEntity;
import com.example.moliao.model.moliao.UserDetailsEntity;
import com.example.moliao.model.moliao.BindPhoneEntity;
import com.example.moliao.model.moliao.BlackHouseEntity;
import com.example.moliao.model.moliao.BlackListEntity;
import com.example.moliao.model.moliao.FeeEntity;
import com.example.moliao.model.moliao.FeeV2Entity;
import com.example.moliao.model.moliao.MyBannerListEntity;
import com.example.moliao.model.moliao.QiubiteEntity;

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

    /**
     * No parameters; only the token header from ApiClient's interceptor goes with it.
     */
    @GET("home/config")
    Call<HomeConfigEntity> getHomeConfig();

    /**
     * An SMS code for the phone; type 1: login, 2: reset the password, 4: the account's phone before
     * it is changed, 5: the new phone, 6: change the password.
     */
    @FormUrlEncoded
    @POST("sms/send")
    Call<ResultEntity> sendSmsCode(@Field("phone") String phone, @Field("type") int type);

    /**
     * The code is one sent by sendSmsCode with type 1. It answers a LoginEntity, like the other
     * logins.
     */
    @FormUrlEncoded
    @POST("login/code")
    Call<LoginEntity> loginByCode(@Field("phone") String phone, @Field("code") String code);

    /**
     * Phone and password travel as form fields in the body, not in the URL.
     */
    @FormUrlEncoded
    @POST("login/password")
    Call<LoginEntity> loginByPassword(@Field("phone") String phone, @Field("password") String password);

    /**
     * platform "wx" or "qq", with the account's open id there.
     */
    @FormUrlEncoded
    @POST("login/open")
    Call<LoginEntity> loginByOpenId(@Field("platform") String platform, @Field("openId") String openId);

    /**
     * The account of a first login: field "phone" (its code checked by that login), "wxOpenId" or
     * "qqOpenId" with its value; gender 1 a man, 2 a woman. Answers a session as the logins do.
     */
    @FormUrlEncoded
    @POST("register")
    Call<LoginEntity> register(@Field("field") String field, @Field("value") String value,
                               @Field("nickname") String nickname, @Field("gender") int gender,
                               @Field("avatarUrl") String avatarUrl);

    /**
     * code comes from sendSmsCode with type 2, and password is the new one. It answers a
     * LoginEntity, as the logins do.
     */
    @FormUrlEncoded
    @POST("password/reset")
    Call<LoginEntity> resetPassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    /**
     * The same fields and answer type as resetPassword, but the code is one sent with type 6.
     */
    @FormUrlEncoded
    @POST("password/change")
    Call<LoginEntity> changePassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    /**
     * No parameters; the token header alone decides whose data comes back.
     */
    @GET("user/info")
    Call<MyMainEntity> getMyInfo();

    // wallet, ledgers, recharge, invitations, levels, rankings, guards, gift bag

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

    /**
     * Paged by month like getCoinDetails, but over diamond records, and with no per-invitee
     * variant.
     */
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

    /**
     * No parameters; the invitation data belongs to the token's user.
     */
    @GET("invitation")
    Call<InvitationEntity> getInvitation();

    /**
     * Paged with page and size only. The ids of these invitees are what getTusunList and the
     * targetId overload of getCoinDetails take.
     */
    @GET("invitation/pupils")
    Call<PupilDetailEntity> getPupilList(@Query("page") int page, @Query("size") int size);

    /**
     * The invitees of one of the user's invitees, by page.
     */
    @GET("invitation/tusuns")
    Call<PupilDetailEntity> getTusunList(@Query("page") int page, @Query("size") int size, @Query("targetId") long targetId);

    /**
     * No parameters; the level data belongs to the token's user.
     */
    @GET("level")
    Call<LevelEntity> getLevelInfo();

    /**
     * type 1: wealth, 2: charm; period 0: today, 1: the last seven days, 2: all time.
     */
    @GET("ranking")
    Call<RankingEntity> getRankingList(@Query("type") int type, @Query("period") int period,
                                       @Query("page") int page, @Query("size") int size);

    /**
     * Unlike the ledger calls, targetId is a String here; Retrofit writes either type into the URL
     * as its text, so the query looks the same.
     */
    @GET("guards")
    Call<GuardEntity> getGuardList(@Query("targetId") String targetId, @Query("page") int page, @Query("size") int size);

    /**
     * Paged like the guard list, with targetId sent as text.
     */
    @GET("gifts/bag")
    Call<BagGiftsEntity> getBagGifts(@Query("targetId") String targetId, @Query("page") int page, @Query("size") int size);

    // profile, voice, album, verification; posts and video matching

    /**
     * The profile's fields; loves: the ids of the interest tags, by commas.
     */
    @FormUrlEncoded
    @POST("user/edit")
    Call<EditEntity> editBaseInfo(@Field("nickname") String nickname, @Field("birth") String birth,
                                  @Field("signature") String signature, @Field("region") String region,
                                  @Field("height") String height, @Field("emotion") String emotion,
                                  @Field("education") String education, @Field("yearIncome") String yearIncome,
                                  @Field("occupation") String occupation, @Field("loves") String loves);

    /** Every interest tag, by kind. */
    @GET("user/loves")
    Call<LoveAllEntity> getLoveAll();

    /** A voice introduction for review; second: its length. */
    @Multipart
    @POST("user/voice")
    Call<UploadVoiceEntity> uploadVoice(@Header("token") String token, @QueryMap Map<String, Integer> params,
                                        @Part MultipartBody.Part voice);

    /**
     * The whole album comes in one answer, with no paging.
     */
    @GET("album")
    Call<AlbumListEntity> getAlbumList();

    /** Pictures for the album, each a "mediaFile" part. */
    @Multipart
    @POST("album/upload")
    Call<AlbumEntity> uploadFile(@Header("token") String token, @Query("time") String time,
                                 @Part List<MultipartBody.Part> files);

    /**
     * mediaId is sent as a form field, and the answer is a plain ResultEntity.
     */
    @FormUrlEncoded
    @POST("album/delete")
    Call<ResultEntity> deleteMedia(@Field("mediaId") int mediaId);

    /** What the real-person and the real-name checks give. */
    @GET("auth/info")
    Call<UserAuthEntity> getAuthInfo();

    /** A face-check order for the real-person check; url: the app's server. */
    @FormUrlEncoded
    @POST("auth/faceid")
    Call<FaceIdEntity> getFaceId(@Field("url") String url);

    /** A face-check order for the real-name check of that name and ID number. */
    @FormUrlEncoded
    @POST("auth/faceid")
    Call<FaceIdEntity> faceId(@Field("realname") String realname, @Field("idNo") String idNo,
                              @Field("appId") String appId);

    /** The outcome of the real-person face check (type 1: passed, 0: failed), with its token. */
    @FormUrlEncoded
    @POST("auth/person")
    Call<RealPersonEntity> submitFaceResult(@Field("type") int type, @Field("token") String token);

    /**
     * Same path as submitFaceResult, but it sends only type, with no face-check token, and answers
     * a plain ResultEntity.
     */
    @FormUrlEncoded
    @POST("auth/person")
    Call<ResultEntity> realPersonAuth(@Field("type") int type);

    /** The real-name check, with the token of its face check. */
    @FormUrlEncoded
    @POST("auth/name")
    Call<AuthEntity> authRealName(@Field("type") int type, @Field("token") String token,
                                  @Field("realname") String realname, @Field("idNo") String idNo);

    /**
     * A post: "content" part, type 1 pictures ("mediaFile" parts) or 2 a video ("coverFile" and
     * "videoFile" parts), and the place's lon and lat if one was chosen.
     */
    @Multipart
    @POST("news/release")
    Call<ResultEntity> releaseNews(@Header("token") String token, @Query("time") String time,
                                   @PartMap Map<String, RequestBody> params, @QueryMap Map<String, Object> query,
                                   @Part List<MultipartBody.Part> files);

    /** Joins random video matching; 506: real-name check first. */
    @POST("match/start")
    Call<ResultEntity> startMatch();

    /**
     * Pairs with startMatch; neither sends parameters, because the token header names the user.
     */
    @POST("match/stop")
    Call<ResultEntity> stopMatch();

    // calls

    /**
     * Asks to call the user; type 2: voice, 3: video. A refusal's status says which gate stopped it.
     */
    @FormUrlEncoded
    @POST("call/request")
    Call<ResultEntity> requestCall(@Field("targetId") String targetId, @Field("type") int type);

    /**
     * The callee answered the caller's call.
     */
    @FormUrlEncoded
    @POST("call/answer")
    Call<ResultEntity> reportAnswer(@Field("type") int type, @Field("callerId") String callerId, @Field("userId") String userId);

    /**
     * The user's call ended, for the reason given (the call SDK's disconnect reason).
     */
    @FormUrlEncoded
    @POST("call/hangup")
    Call<ResultEntity> reportHangUp(@Field("reason") int reason);

    /**
     * No parameters; the token alone names the user.
     */
    @POST("call/video/finished")
    Call<ResultEntity> reportVideoFinished();

    /**
     * No paging: the whole list comes in one answer.
     */
    @GET("call/encounters")
    Call<EncounterEntity> getEncounters();

    /**
     * Spends the diamonds that unlock calls with the user.
     */
    @FormUrlEncoded
    @POST("call/unlock")
    Call<ResultEntity> unlockUser(@Field("targetId") String targetId);
    // fans and follows, guess-like, search, praises, messages, reports, blacklist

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

    /**
     * The counterpart of like, using the same toUserId field; unlike like, no daily limit is
     * documented for it.
     */
    @FormUrlEncoded
    @POST("guess/dislike")
    Call<ResultEntity> dislike(@Field("toUserId") String toUserId);

    /** Users whose nickname holds the keyword, or whose id it is. */
    @GET("user/search")
    Call<SearchEntity> searchUser(@Query("keyword") String keyword);

    /** The likes my posts got, the latest first. */
    @GET("praise/list")
    Call<CommentPraiseAllEntity> getPraiseList(@Query("page") int page, @Query("size") int size);

    /**
     * Interaction messages by page. clearInteractMessages empties them, and MsgReadHelper.markRead
     * sends the read mark for a helper conversation.
     */
    @GET("msg/interact")
    Call<InteractMsgEntity> getInteractMessages(@Query("page") int page, @Query("size") int size);

    /**
     * No parameters; it clears the token's user's interaction messages.
     */
    @POST("msg/interact/clear")
    Call<ResultEntity> clearInteractMessages();

    /**
     * System notices, paged with page and size like the interaction messages.
     */
    @GET("msg/system")
    Call<SystemEntity> getSystemMsg(@Query("page") int page, @Query("size") int size);

    /**
     * Official notices, paged with page and size like the system notices.
     */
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

    /**
     * userId goes as text here, while removeBlackUser takes a long blackUserId.
     */
    @FormUrlEncoded
    @POST("blacklist/add")
    Call<ResultEntity> addToBlacklist(@Field("userId") String userId);

    // the "Me" tab, settings and account security

    @FormUrlEncoded
    @POST("feedback")
    Call<ResultEntity> submitAdvise(@Field("content") String content);

    /**
     * type 1: WeChat, 2: QQ.
     */
    @FormUrlEncoded
    @POST("account/unbind")
    Call<ResultEntity> unbindAccount(@Field("type") int type);

    /**
     * openId is the one loginByOpenId sends with platform "wx"; unbindAccount with type 1 undoes
     * this.
     */
    @FormUrlEncoded
    @POST("account/bind/wx")
    Call<ResultEntity> bindWx(@Field("openId") String openId);

    /**
     * The QQ counterpart of bindWx; unbindAccount with type 2 undoes it.
     */
    @FormUrlEncoded
    @POST("account/bind/qq")
    Call<ResultEntity> bindQq(@Field("openId") String openId);

    /**
     * No parameters; the account is the one the token names.
     */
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

    /**
     * Paged with page and size; the entries are what removeBlackUser removes by id.
     */
    @GET("blacklist")
    Call<BlackListEntity> getBlackList(@Query("page") int page, @Query("size") int size);

    /**
     * The id is a long, and the answer is a BlackListEntity rather than a plain result.
     */
    @FormUrlEncoded
    @POST("blacklist/remove")
    Call<BlackListEntity> removeBlackUser(@Field("blackUserId") long blackUserId);

    /**
     * Paged with page and size; it answers a BlackHouseEntity.
     */
    @GET("blackhouse")
    Call<BlackHouseEntity> getBlackHouseList(@Query("page") int page, @Query("size") int size);

    /**
     * A GET on the path "push", which updatePush POSTs to; this one reads the state.
     */
    @GET("push")
    Call<QiubiteEntity> getPushState();

    /**
     * open is sent as an int flag.
     */
    @FormUrlEncoded
    @POST("push")
    Call<ResultEntity> updatePush(@Field("open") int open);

    /**
     * Both this and getFee fetch fee/config. Gson fills FeeV2Entity here and FeeEntity there from
     * the same kind of answer, each taking only the fields it declares.
     */
    @GET("fee/config")
    Call<FeeV2Entity> getFeeConfig();

    /**
     * The same request as getFeeConfig, read into the other entity type.
     */
    @GET("fee/config")
    Call<FeeEntity> getFee();

    /**
     * type 1: text, 2: voice, 3: video; one of the prices of that type in the config.
     */
    @FormUrlEncoded
    @POST("fee/price")
    Call<ResultEntity> setPrice(@Field("type") int type, @Field("priceConfigId") int priceConfigId);

    /**
     * enabled is an int flag, as in setVideoEnabled.
     */
    @FormUrlEncoded
    @POST("fee/voice")
    Call<ResultEntity> setVoiceEnabled(@Field("enabled") int enabled);

    /**
     * enabled is an int flag, as in setVoiceEnabled.
     */
    @FormUrlEncoded
    @POST("fee/video")
    Call<ResultEntity> setVideoEnabled(@Field("enabled") int enabled);

    /**
     * color is sent as a single int form field.
     */
    @FormUrlEncoded
    @POST("user/nickname-color")
    Call<ResultEntity> updateNicknameColor(@Field("color") int color);

    /** The membership packages; each is bought through createOrder as a recharge package is. */
    @GET("vip/packages")
    Call<DiamondsEntity> getVipPackages();

    /**
     * One avatar part with an explicit token header. The interceptor's header() call replaces that
     * header with the session token whenever the session has one.
     */
    @Multipart
    @POST("user/avatar")
    Call<ResultEntity> uploadAvatar(@Header("token") String token, @Part MultipartBody.Part avatar);

    /**
     * type is a query parameter, and the whole list comes back unpaged.
     */
    @GET("banners")
    Call<MyBannerListEntity> getBannerList(@Query("type") int type);

    // profiles, visitors, who liked me, a post and its likes

    /** The user's profile; opening another's records a visit. */
    @GET("user/detail")
    Call<UserDetailsEntity> getUserDetails(@Query("userId") String userId);

    /** Those who opened my profile, the latest first. */
    @GET("visitors")
    Call<FansEntity> getVisitorList(@Query("page") int page, @Query("size") int size);

    /** Those who liked me on the guess-like cards, the latest first. */
    @GET("guess/likeme")
    Call<FansEntity> getLikeMeList(@Query("page") int page, @Query("size") int size);

    /** The post (userStatusId) of the user targetId. */
    @GET("news/detail")
    Call<CommunityDetailEntity> getNewsDetail(@Query("targetId") String targetId, @Query("userStatusId") String userStatusId);

    /** Likes the post, once; its owner finds the like among the praises. */
    @FormUrlEncoded
    @POST("news/like")
    Call<ResultEntity> likeNews(@Field("userStatusId") String userStatusId);
}
