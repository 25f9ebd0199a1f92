/*
 * Declares the call that posts the login fields as a URL-encoded form to devices/position,
 * relative to the base URL, and yields the list of device entries.
 */
package com.lib.customtools.retrofits;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetrofitApi {

    /**
     * Retrofit leaves a field out of the form when its argument is null.
     */
    @FormUrlEncoded
    @POST("devices/position")
    Call<List<DevicePosition>> loadPostDevicesPosition(@Field("username") String username,
                                                       @Field("pass") String pass,
                                                       @Field("code") String code,
                                                       @Field("tgst") String tgst,
                                                       @Field("tgsv") String tgsv);
}
