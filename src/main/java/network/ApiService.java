package network;

import com.example.moliao.model.moliao.HomeConfigEntity;
import com.example.moliao.model.moliao.LoginEntity;
import com.example.moliao.model.moliao.MyMainEntity;
import com.example.moliao.model.moliao.ResultEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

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
}
