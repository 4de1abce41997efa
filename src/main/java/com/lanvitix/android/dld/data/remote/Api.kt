/*
 * Declares the app's remote HTTP API as a Retrofit service interface. Each method maps to one
 * relative endpoint path, and Retrofit builds the request from the annotations and returns an
 * RxJava Single of the parsed response type. Most methods send a token header and pass their
 * arguments as URL query parameters, even for POST; only editPassword sends form fields, and the
 * multipart methods add request parts. Several paths are declared more than once, as overloads or
 * differently named methods that send different subsets of parameters, such as by-id lookups and
 * with-file and without-file variants. Nullable arguments let a caller send only the values it
 * has.
 */
package com.lanvitix.android.dld.data.remote

import com.lanvitix.android.dld.data.model.response.ResponseAddComment
import com.lanvitix.android.dld.data.model.response.ResponseAddComplain
import com.lanvitix.android.dld.data.model.response.ResponseAddressFarm
import com.lanvitix.android.dld.data.model.response.ResponseAddressProfile
import com.lanvitix.android.dld.data.model.response.ResponseBanner
import com.lanvitix.android.dld.data.model.response.ResponseCancelComplain
import com.lanvitix.android.dld.data.model.response.ResponseCategory
import com.lanvitix.android.dld.data.model.response.ResponseCenterDepartment
import com.lanvitix.android.dld.data.model.response.ResponseCheckComplain
import com.lanvitix.android.dld.data.model.response.ResponseComment
import com.lanvitix.android.dld.data.model.response.ResponseComplain
import com.lanvitix.android.dld.data.model.response.ResponseComplainObject
import com.lanvitix.android.dld.data.model.response.ResponseContact
import com.lanvitix.android.dld.data.model.response.ResponseCountNoti
import com.lanvitix.android.dld.data.model.response.ResponseDeleteNoti
import com.lanvitix.android.dld.data.model.response.ResponseDistrict
import com.lanvitix.android.dld.data.model.response.ResponseEditProfile
import com.lanvitix.android.dld.data.model.response.ResponseEvent
import com.lanvitix.android.dld.data.model.response.ResponseFarm
import com.lanvitix.android.dld.data.model.response.ResponseFarmList
import com.lanvitix.android.dld.data.model.response.ResponseFormHistory
import com.lanvitix.android.dld.data.model.response.ResponseInstitute
import com.lanvitix.android.dld.data.model.response.ResponseKnowledge
import com.lanvitix.android.dld.data.model.response.ResponseNews
import com.lanvitix.android.dld.data.model.response.ResponseNotifications
import com.lanvitix.android.dld.data.model.response.ResponseNull
import com.lanvitix.android.dld.data.model.response.ResponsePopUp
import com.lanvitix.android.dld.data.model.response.ResponseProfile
import com.lanvitix.android.dld.data.model.response.ResponseProvince
import com.lanvitix.android.dld.data.model.response.ResponsePublicService
import com.lanvitix.android.dld.data.model.response.ResponseReadAllNoti
import com.lanvitix.android.dld.data.model.response.ResponseService
import com.lanvitix.android.dld.data.model.response.ResponseString
import com.lanvitix.android.dld.data.model.response.ResponseUpload

import io.reactivex.Single

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Retrofit supplies the implementation of these bodiless declarations. The paths have no leading
 * slash, so each one resolves relative to the configured base URL, including that URL's own path.
 */
interface Api {

    /**
     * deviceId and os are query parameters. A null for either drops that key from the URL instead
     * of sending an empty value.
     */
    @POST("updateStatistic")
    fun updateStatistic(@Header("token") token: String,
                        @Query("deviceId") deviceId: String?,
                        @Query("os") os: Int?): Single<ResponseString>

    /**
     * Needs no token header. The email is the only input, sent in the query string, and the reply
     * is parsed as ResponseProfile.
     */
    @POST("forgetPassword")
    fun forgetPassword(@Query("email") email: String?): Single<ResponseProfile>

    /**
     * Every field is nullable and omitted when null, so a caller sends only the identity and
     * address fields it has. This interface does not enforce which fields are required. fromMobile
     * is a Boolean rendered as true or false text.
     */
    @POST("register")
    fun register(@Query("username") username: String?,
                 @Query("password") password: String?,
                 @Query("facebookId") facebookId: String?,
                 @Query("googleId") googleId: String?,
                 @Query("firstName") firstName: String?,
                 @Query("lastName") lastName: String?,
                 @Query("idCard") idCard: String?,
                 @Query("phoneNumber") phoneNumber: String?,
                 @Query("addressNo") addressNo: String?,
                 @Query("provinceCode") provinceCode: String?,
                 @Query("districtCode") districtCode: String?,
                 @Query("subDistrictCode") subDistrictCode: String?,
                 @Query("postalCode") postalCode: String?,
                 @Query("fromMobile") fromMobile: Boolean?,
                 @Query("imageProfile") imageProfile: String?,
                 @Query("lineId") lineId: String?): Single<ResponseEditProfile>

    /**
     * Uses the same credential keys as register, without any token header. Nulls are dropped, so a
     * request can carry a provider id alone or a username and password alone.
     */
    @POST("login")
    fun login(@Query("username") username: String?,
              @Query("password") password: String?,
              @Query("facebookId") facebookId: String?,
              @Query("googleId") googleId: String?,
              @Query("lineId") lineId: String?): Single<ResponseProfile>

    /**
     * The province, district and sub-district lookups take no token header. Each narrower lookup
     * is filtered by the codes of the level above it, passed as query parameters.
     */
    @GET("getProvince")
    fun getProvince(): Single<ResponseProvince>

    @GET("getDistrict")
    fun getDistrict(@Query("provinceCode") provinceCode: String?): Single<ResponseDistrict>

    /**
     * Sends both the district code and the province code. It returns ResponseAddressProfile rather
     * than a district-style response type.
     */
    @GET("getSubDistrict")
    fun getSubDistrict(@Query("districtCode") districtCode: String?,
                          @Query("provinceCode") provinceCode: String?): Single<ResponseAddressProfile>

    /**
     * This is the full search form of the getFarm path. Every filter, date and paging argument is
     * optional and left out when null. page and sizeContents page the list, and sort is an Int
     * here.
     */
    @GET("getFarm")
    fun getFarm(@Header("token") token: String,
                @Query("id") id: String?,
                @Query("author") author: String?,
                @Query("provinceCode") provinceCode: String?,
                @Query("districtCode") districtCode: String?,
                @Query("subDistrictCode") subDistrictCode: String?,
                @Query("idCard") idCard: String?,
                @Query("sort") sort: Int?,
                @Query("keyWord") keyWord: String?,
                @Query("page") page: Int?,
                @Query("sizeContents") sizeContents: Int?,
                @Query("startDate") startDate: String?,
                @Query("endDate") endDate: String?,
                @Query("sequence") sequence: String?,
                @Query("enable") enable: String?): Single<ResponseFarmList>

    /**
     * Uses the same getFarm path as the search above but sends only id. The result still arrives
     * as the list type ResponseFarmList.
     */
    @GET("getFarm")
    fun getFarmById(@Header("token") token: String,
                    @Query("id") id: String?): Single<ResponseFarmList>

    /**
     * Retrofit routes by the annotation, not the Kotlin name, so this is a third call on getFarm.
     * It is filtered by idCard alone.
     */
    @GET("getFarm")
    fun getFarmIdCard(@Header("token") token: String,
                    @Query("idCard") idCard: String?): Single<ResponseFarmList>

    /**
     * One endpoint, addEditFarm, covers both adding and editing. id is nullable and omitted when
     * null. Owner details and location are all sent as query strings, with latitude and longitude
     * as text.
     */
    @POST("addEditFarm")
    fun addEditFarm(@Header("token") token: String,
                @Query("id") id: String?,
                @Query("idCard") idCard: String?,
                @Query("ownerFirstName") ownerFirstName: String?,
                @Query("ownerLastName") ownerLastName: String?,
                @Query("ownerPhone") ownerPhone: String?,
                @Query("latitude") latitude: String?,
                @Query("longitude") longitude: String?,
                @Query("placeName") placeName: String?,
                @Query("provinceCode") provinceCode: String?,
                @Query("districtCode") districtCode: String?,
                @Query("subDistrictCode") subDistrictCode: String?,
                @Query("postalCode") postalCode: String?): Single<ResponseFarm>

    /**
     * In this multipart variant, the farm address fields go in the URL and picturesPath adds each
     * prepared MultipartBody.Part, which carries its own name and content headers. OkHttp will not
     * build a multipart body with zero parts, so an empty picture list needs the plain overload
     * below.
     */
    @Multipart
    @POST("addAddressFarm")
    fun addAddressFarm(@Header("token") token: String,
                       @Query("farmId") farmId: String?,
                       @Query("latitude") latitude: String?,
                       @Query("longitude") longitude: String?,
                       @Query("placeName") placeName: String?,
                       @Query("provinceCode") provinceCode: String?,
                       @Query("districtCode") districtCode: String?,
                       @Query("subDistrictCode") subDistrictCode: String?,
                       @Query("postalCode") postalCode: String?,
                       @Part picturesPath: List<MultipartBody.Part>): Single<ResponseAddressFarm>

    /**
     * Has the same path and query parameters as the multipart overload but sends no body parts.
     * Kotlin tells the two apart only by the missing List parameter.
     */
    @POST("addAddressFarm")
    fun addAddressFarm(@Header("token") token: String,
                       @Query("farmId") farmId: String?,
                       @Query("latitude") latitude: String?,
                       @Query("longitude") longitude: String?,
                       @Query("placeName") placeName: String?,
                       @Query("provinceCode") provinceCode: String?,
                       @Query("districtCode") districtCode: String?,
                       @Query("subDistrictCode") subDistrictCode: String?,
                       @Query("postalCode") postalCode: String?): Single<ResponseAddressFarm>

    /**
     * Adds farmCode and deletePictures to the addAddressFarm fields. deletePictures, being a list,
     * is sent as one repeated deletePictures query key per element, and a null list sends none.
     * With an empty picturesPath and no other part, the body cannot be built, so the overload
     * below is needed.
     */
    @Multipart
    @POST("editAddressFarm")
    fun editAddressFarm(@Header("token") token: String,
                       @Query("farmId") farmId: String?,
                       @Query("farmCode") farmCode: String?,
                       @Query("latitude") latitude: String?,
                       @Query("longitude") longitude: String?,
                       @Query("placeName") placeName: String?,
                       @Query("provinceCode") provinceCode: String?,
                       @Query("districtCode") districtCode: String?,
                       @Query("subDistrictCode") subDistrictCode: String?,
                       @Query("postalCode") postalCode: String?,
                       @Query("deletePictures") deletePictures: ArrayList<String>?,
                       @Part picturesPath: List<MultipartBody.Part>): Single<ResponseAddressFarm>

    /**
     * This is the overload for edits that upload no new pictures. Any deletions still travel in
     * the repeated deletePictures query key.
     */
    @POST("editAddressFarm")
    fun editAddressFarm(@Header("token") token: String,
                        @Query("farmId") farmId: String?,
                        @Query("farmCode") farmCode: String?,
                        @Query("latitude") latitude: String?,
                        @Query("longitude") longitude: String?,
                        @Query("placeName") placeName: String?,
                        @Query("provinceCode") provinceCode: String?,
                        @Query("districtCode") districtCode: String?,
                        @Query("subDistrictCode") subDistrictCode: String?,
                        @Query("postalCode") postalCode: String?,
                        @Query("deletePictures") deletePictures: ArrayList<String>?): Single<ResponseAddressFarm>

    /**
     * Sends only the token header, and the count comes back wrapped in ResponseCountNoti.
     */
    @GET("countNotification")
    fun countNotification(@Header("token") token: String) : Single<ResponseCountNoti>

    /**
     * readAllNotification and deleteAllNotification take the same token and os arguments and share
     * the response type ResponseReadAllNoti.
     */
    @POST("readAllNotification")
    fun readAllNotification(@Header("token") token: String,
                            @Query("os") os: Int?) : Single<ResponseReadAllNoti>

    @POST("deleteAllNotification")
    fun deleteAllNotification(@Header("token") token: String,
                              @Query("os") os: Int?) : Single<ResponseReadAllNoti>

    /**
     * id is a list, so each selected id becomes its own repeated id query parameter; for example,
     * ids [a, b] give id=a&id=b. A null or empty list adds no id at all.
     */
    @POST("readNotification")
    fun readNotification(@Header("token") token: String,
                         @Query("os") os: Int?,
                         @Query("id") id: ArrayList<String>?) : Single<ResponseReadAllNoti>

    /**
     * Uses the same repeated id parameter as readNotification but without os. Its response type is
     * ResponseDeleteNoti.
     */
    @POST("deleteNotification")
    fun deleteNotification(@Header("token") token: String,
                           @Query("id") id: ArrayList<String>?) : Single<ResponseDeleteNoti>

    /**
     * gcmToken is a query parameter, separate from the token header. The reply is parsed as
     * ResponseEditProfile.
     */
    @POST("updateGcmToken")
    fun updateGcmToken(@Header("token") token: String,
                       @Query("gcmToken") gcmToken: String?) : Single<ResponseEditProfile>

    /**
     * This is a filtered, paged inbox search. lastDays is an Int, while startDate, endDate and
     * sort are strings. Each null argument is omitted, so any combination of filters can be sent.
     */
    @GET("inboxComplain")
    fun getInboxComplain(@Header("token") token: String,
                         @Query("title") title: String?,
                         @Query("currentStatus") currentStatus: String?,
                         @Query("startDate") startDate: String?,
                         @Query("endDate") endDate: String?,
                         @Query("lastDays") lastDays: Int?,
                         @Query("keyWord") keyWord: String?,
                         @Query("sort") sort: String?,
                         @Query("page") page: Int?,
                         @Query("sizeContents") sizeContents: Int?): Single<ResponseComplain>

    /**
     * Uses the same inboxComplain path, sending only id. The reply uses the same ResponseComplain
     * type as the search.
     */
    @GET("inboxComplain")
    fun getInboxComplainById(@Header("token") token: String,
                             @Query("id") id: String?): Single<ResponseComplain>

    /**
     * The history list is paged only by page and sizeContents. No other filters are declared for
     * it.
     */
    @GET("historyComplain")
    fun getHistoryComplain(@Header("token") token: String,
                           @Query("page") page: Int?,
                           @Query("sizeContents") sizeContents: Int?): Single<ResponseComplain>

    /**
     * Calls the same historyComplain path, this time queried by id alone.
     */
    @GET("historyComplain")
    fun getHistoryComplainById(@Header("token") token: String,
                               @Query("id") id: String?): Single<ResponseComplain>

    @GET("checkComplainRate")
    fun checkComplainRate(@Header("token") token: String) : Single<ResponseCheckComplain>

    /**
     * rate is passed as a String, not a number. comment is free text carried in the query string,
     * which Retrofit URL-encodes.
     */
    @POST("addComplainRate")
    fun addComplainRate(@Header("token") token: String,
                        @Query("id") id: String?,
                        @Query("rate") rate: String?,
                        @Query("comment") comment: String?) : Single<ResponseComplainObject>

    /**
     * This is the only form-encoded call: the three password values travel in the request body as
     * form fields rather than in the URL. A null field is left out of the body.
     */
    @FormUrlEncoded
    @POST("editPassword")
    fun editPassword(@Header("token") token: String,
                     @Field("oldPassword") oldPassword: String?,
                     @Field("newPassword") newPassword: String?,
                     @Field("newPasswordConfirm") newPasswordConfirm: String?) : Single<ResponseEditProfile>

    /**
     * Sends whichever of the four credential fields are non-null, alongside the token header. The
     * reply is parsed as ResponseEditProfile.
     */
    @POST("setLinkedAccounts")
    fun setLinkedAccounts(@Header("token") token: String,
                          @Query("username") username: String?,
                          @Query("password") password: String?,
                          @Query("facebookId") facebookId: String?,
                          @Query("googleId") googleId: String?) : Single<ResponseEditProfile>

    /**
     * adminInstitution, adminZone and adminProvince are lists, each sent as one repeated query key
     * per element. A null list and an empty list both omit that key entirely, so the request
     * cannot distinguish them.
     */
    @POST("manageAdmin")
    fun manageAdmin(@Header("token") token: String,
                    @Query("id") id: String?,
                    @Query("adminInstitution") adminInstitution: ArrayList<String>?,
                    @Query("isSuperAdmin") isSuperAdmin: Boolean?,
                    @Query("isAdminVolunteer") isAdminVolunteer: Boolean?,
                    @Query("adminZone") adminZone: ArrayList<String>?,
                    @Query("adminProvince") adminProvince: ArrayList<String>?) : Single<ResponseEditProfile>

    /**
     * Every field is optional and dropped when null. Here permissionMenu and permissionButton are
     * single strings, unlike the list-valued admin fields of manageAdmin.
     */
    @POST("editProfile")
    fun editProfile(@Header("token") token: String,
                    @Query("id") id: String?,
                    @Query("firstName") firstName: String?,
                    @Query("lastName") lastName: String?,
                    @Query("idCard") idCard: String?,
                    @Query("phoneNumber") phoneNumber: String?,
                    @Query("addressNo") addressNo: String?,
                    @Query("provinceCode") provinceCode: String?,
                    @Query("districtCode") districtCode: String?,
                    @Query("subDistrictCode") subDistrictCode: String?,
                    @Query("postalCode") postalCode: String?,
                    @Query("imageProfile") imageProfile: String?,
                    @Query("isVolunteer") isVolunteer: Boolean?,
                    @Query("permissionMenu") permissionMenu: String?,
                    @Query("permissionButton") permissionButton: String?) : Single<ResponseEditProfile>

    /**
     * Takes a single required part, so the multipart body always has at least one part. The caller
     * builds that Part, including its form name and file name.
     */
    @Multipart
    @POST("uploadImageProfile")
    fun uploadImageProfile(@Header("token") token: String,
                           @Part file: MultipartBody.Part) : Single<ResponseUpload>

    /**
     * Mixes three channels. Most fields go in the query. description is a part map, where each key
     * becomes a part name for its RequestBody. Picture, video and audio files arrive as three part
     * lists. Any list may be empty as long as the map and lists together supply at least one part,
     * since OkHttp needs one to build the body.
     */
    @Multipart
    @POST("addComplain")
    fun addComplain(@Header("token") token: String,
                    @Query("title") title: String?,
                    @PartMap description: HashMap<String, RequestBody>?,
                    @Query("placeName") placeName: String?,
                    @Query("provinceCode") provinceCode: String?,
                    @Query("districtCode") districtCode: String?,
                    @Query("subDistrictCode") subDistrictCode: String?,
                    @Query("postalCode") postalCode: String?,
                    @Query("latitude") latitude: String?,
                    @Query("longitude") longitude: String?,
                    @Query("category") category: ArrayList<String>?,
                    @Query("flgPrivate") flgPrivate: Boolean?,
                    @Part picturesPath: List<MultipartBody.Part>,
                    @Part videoPath: List<MultipartBody.Part>,
                    @Part audioPath: List<MultipartBody.Part>): Single<ResponseAddComplain>

    /**
     * This is the non-multipart twin of addComplain. description becomes a plain query string
     * instead of parts, and no files are sent.
     */
    @POST("addComplain")
    fun addComplainNoPart(@Header("token") token: String,
                          @Query("title") title: String?,
                          @Query("description") description: String?,
                          @Query("placeName") placeName: String?,
                          @Query("provinceCode") provinceCode: String?,
                          @Query("districtCode") districtCode: String?,
                          @Query("subDistrictCode") subDistrictCode: String?,
                          @Query("postalCode") postalCode: String?,
                          @Query("latitude") latitude: String?,
                          @Query("longitude") longitude: String?,
                          @Query("category") category: ArrayList<String>?,
                          @Query("flgPrivate") flgPrivate: Boolean?): Single<ResponseAddComplain>

    /**
     * Deletes by id. The reply maps to ResponseNull.
     */
    @POST("deleteComplainForMobile")
    fun deleteComplainForMobile(@Header("token") token: String,
                                @Query("id") id: String?): Single<ResponseNull>

    /**
     * This is the variant without pictures. pushnotification is a nullable Boolean, sent as true
     * or false text and omitted when null.
     */
    @POST("adminManageStatusComplain")
    fun adminManageStatusComplainNoPart(@Header("token") token: String,
                                        @Query("id") id: String?,
                                        @Query("statusCode") statusCode: String?,
                                        @Query("remark") remark: String?,
                                        @Query("pushnotification") pushnotification: Boolean?): Single<ResponseComplainObject>

    /**
     * This is the multipart variant. picturePath is a list despite its singular name. If it is
     * empty, no part exists and OkHttp cannot build the body, so the NoPart method above covers
     * that case.
     */
    @Multipart
    @POST("adminManageStatusComplain")
    fun adminManageStatusComplain(@Header("token") token: String,
                                  @Query("id") id: String?,
                                  @Query("statusCode") statusCode: String?,
                                  @Query("remark") remark: String?,
                                  @Query("pushnotification") pushnotification: Boolean?,
                                  @Part picturePath: List<MultipartBody.Part>): Single<ResponseComplainObject>

    /**
     * Sends the id together with a free-text remark in the query string.
     */
    @POST("cancelComplain")
    fun cancelComplain(@Header("token") token: String,
                       @Query("id") id: String?,
                       @Query("remark") remark: String?): Single<ResponseCancelComplain>

    /**
     * This is a form history search. orderBy and sort are Ints, sequence is a String, and paging
     * uses page and sizeContents. Each null argument is omitted.
     */
    @GET("historySurvey")
    fun getSurveyHistory(@Header("token") token: String,
                         @Query("id") id: String?,
                         @Query("currentStatus") currentStatus: String?,
                         @Query("questionSurveyType") questionSurveyType: String?,
                         @Query("farmId") farmId: String?,
                         @Query("startDate") startDate: String?,
                         @Query("endDate") endDate: String?,
                         @Query("keyWord") keyWord: String?,
                         @Query("page") page: Int?,
                         @Query("sequence") sequence: String?,
                         @Query("orderBy") orderBy: Int?,
                         @Query("sort") sort: Int?,
                         @Query("sizeContents") sizeContents: Int?): Single<ResponseFormHistory>

    /**
     * Sends only the token header.
     */
    @GET("getContact")
    fun getContact(@Header("token") token: String) : Single<ResponseContact>

    /**
     * This is a paged service search. qc is an Int, while sort, pin and category are strings here.
     */
    @GET("getService")
    fun getService(@Header("token") token: String,
                         @Query("keyWord") keyWord: String?,
                         @Query("sort") sort: String?,
                         @Query("qc") qc: Int?,
                         @Query("pin") pin: String?,
                         @Query("category") category: String?,
                         @Query("page") page: Int?,
                         @Query("sizeContents") sizeContents: Int?): Single<ResponseService>

    /**
     * Calls the same getService path, fetched by id with the os value.
     */
    @GET("getService")
    fun getServiceById(@Header("token") token: String,
                       @Query("id") id: String?,
                       @Query("os") os: Int?): Single<ResponseService>

    /**
     * This is a third use of getService. It sends qc and category plus four extra string
     * parameters named a1, a2, b1 and b2.
     */
    @GET("getService")
    fun getServiceLocation(@Header("token") token: String,
                       @Query("qc") qc: Int?,
                       @Query("category") category: String?,
                       @Query("a1") a1: String?,
                       @Query("a2") a2: String?,
                       @Query("b1") b1: String?,
                       @Query("b2") b2: String?): Single<ResponseService>

    /**
     * The path getMainPopUp differs from the method name. enable is a Boolean here, but a String
     * in getFarm, getWebLink and getComment.
     */
    @GET("getMainPopUp")
    fun getPopUp(@Header("token") token: String,
                 @Query("id") id: String?,
                 @Query("enable") enable: Boolean?) : Single<ResponsePopUp>

    /**
     * pin is an Int here, while the news, knowledge, event, service and notification lists take
     * pin as a String.
     */
    @GET("getBanner")
    fun getBanner(@Header("token") token: String,
                  @Query("sort") sort: String?,
                  @Query("qc") qc: Int?,
                  @Query("pin") pin: Int?,
                  @Query("page") page: Int?,
                  @Query("sizeContents") sizeContents: Int?): Single<ResponseBanner>

    /**
     * Takes no token header and no parameters.
     */
    @GET("getCenterDepartment")
    fun getCenterDepartment(): Single<ResponseCenterDepartment>

    /**
     * The path is institution, optionally filtered by institutionCode.
     */
    @GET("institution")
    fun getInstitute(@Header("token") token: String,
                            @Query("institutionCode") institutionCode: String?) : Single<ResponseInstitute>

    /**
     * Alongside the keyword, sort, qc, category, pin and paging filters shared with the content
     * lists, this list adds a createDate string filter.
     */
    @GET("getNotifications")
    fun getNotifications(@Header("token") token: String,
                         @Query("keyWord") keyWord: String?,
                         @Query("createDate") createDate: String?,
                         @Query("sort") sort: String?,
                         @Query("qc") qc: Int?,
                         @Query("category") category: String?,
                         @Query("pin") pin: String?,
                         @Query("page") page: Int?,
                         @Query("sizeContents") sizeContents: Int?): Single<ResponseNotifications>

    /**
     * This is a by-id fetch on getNotifications, sending id and os like the other ById content
     * calls.
     */
    @GET("getNotifications")
    fun getNotificationsById(@Header("token") token: String,
                             @Query("id") id: String?,
                             @Query("os") os: Int?): Single<ResponseNotifications>

    /**
     * pin defaults to null, so Kotlin callers can leave it off, and a null pin is left out of the
     * URL. The other arguments follow the same order as getKnowledge and getEvent.
     */
    @GET("getNews")
    fun getNews(@Header("token") token: String,
                         @Query("keyWord") keyWord: String?,
                         @Query("sort") sort: String?,
                         @Query("qc") qc: Int?,
                         @Query("category") category: String?,
                         @Query("page") page: Int?,
                         @Query("sizeContents") sizeContents: Int?,
                         @Query("pin") pin: String? = null): Single<ResponseNews>

    /**
     * Calls the same getNews path with only id and os, returning the same ResponseNews type as the
     * list.
     */
    @GET("getNews")
    fun getNewsById(@Header("token") token: String,
                    @Query("id") id: String?,
                    @Query("os") os: Int?): Single<ResponseNews>

    /**
     * Has the same parameter shape as getNews, including the optional pin that defaults to null,
     * but targets getKnowledge.
     */
    @GET("getKnowledge")
    fun getKnowledge(@Header("token") token: String,
                         @Query("keyWord") keyWord: String?,
                         @Query("sort") sort: String?,
                         @Query("qc") qc: Int?,
                         @Query("category") category: String?,
                         @Query("page") page: Int?,
                         @Query("sizeContents") sizeContents: Int?,
                         @Query("pin") pin: String? = null): Single<ResponseKnowledge>

    /**
     * This is a by-id fetch on getKnowledge with os.
     */
    @GET("getKnowledge")
    fun getKnowledgeById(@Header("token") token: String,
                         @Query("id") id: String?,
                         @Query("os") os: Int?): Single<ResponseKnowledge>

    /**
     * Has the same parameter shape as getNews and getKnowledge, including the null-defaulting pin,
     * but targets getEvent.
     */
    @GET("getEvent")
    fun getEvent(@Header("token") token: String,
                         @Query("keyWord") keyWord: String?,
                         @Query("sort") sort: String?,
                         @Query("qc") qc: Int?,
                         @Query("category") category: String?,
                         @Query("page") page: Int?,
                         @Query("sizeContents") sizeContents: Int?,
                         @Query("pin") pin: String? = null): Single<ResponseEvent>

    /**
     * This is a by-id fetch on getEvent with os.
     */
    @GET("getEvent")
    fun getEventById(@Header("token") token: String,
                     @Query("id") id: String?,
                     @Query("os") os: Int?): Single<ResponseEvent>

    /**
     * The path getWebLink is parsed as ResponsePublicService. enable is a String and sort is an
     * Int. All filters and paging are optional.
     */
    @GET("getWebLink")
    fun getWebLink(@Header("token") token: String,
                    @Query("id") id: String?,
                    @Query("enable") enable: String?,
                    @Query("sort") sort: Int?,
                    @Query("keyWord") keyWord: String?,
                    @Query("page") page: Int?,
                    @Query("sizeContents") sizeContents: Int?): Single<ResponsePublicService>

    /**
     * Filters by categoryType, which is omitted when null.
     */
    @GET("category")
    fun getCategory(@Header("token") token: String,
                   @Query("categoryType") categoryType: String?) : Single<ResponseCategory>


    /**
     * The path is getCommentComplain. id, complainId, the date range, enable and paging are all
     * optional query filters.
     */
    @GET("getCommentComplain")
    fun getComment(@Header("token") token: String,
                   @Query("id") id: String?,
                   @Query("complainId") complainId: String?,
                   @Query("startDate") startDate: String?,
                   @Query("enable") enable: String?,
                   @Query("endDate") endDate: String?,
                   @Query("page") page: Int?,
                   @Query("sizeContents") sizeContents: Int?): Single<ResponseComment>

    /**
     * Posts a comment without attachments. description travels in the query string.
     */
    @POST("commentComplain")
    fun addCommentNoPart(@Header("token") token: String,
                   @Query("complainId") complainId: String?,
                   @Query("description") description: String?): Single<ResponseAddComment>

    /**
     * This is the multipart twin. The picture parts come before description in the parameter list,
     * but description is a query parameter, so its position does not affect the body. An empty
     * picture list leaves no part, which needs addCommentNoPart instead.
     */
    @Multipart
    @POST("commentComplain")
    fun addComment(@Header("token") token: String,
                                @Query("complainId") complainId: String?,
                                @Part picturesPath: List<MultipartBody.Part>,
                                @Query("description") description: String?): Single<ResponseAddComment>

}
