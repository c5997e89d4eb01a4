/*
 * Declares the backend endpoints as a Retrofit interface. Each method returns an unstarted Call,
 * which callers such as the coach and admin screen hand to ApiCallManager.enqueue under a tag.
 * Every response is declared as a raw Gson JsonObject, and the callback has to interpret it. Reads
 * use GET with query parameters. Writes mostly POST a JSON body, but the remove, end-term and
 * inactive endpoints change data through GET. The sign-in and OTP methods take only device-id, and
 * everything else also sends access-token.
 */
package com.norvirex.academy.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.academy.api.request.ResendOtpRequest;
import com.norvirex.academy.api.request.SigninPinRequest;
import com.norvirex.academy.api.request.SigninRequest;
import com.norvirex.academy.api.request.UpdateProfileRequest;
import com.norvirex.academy.api.request.UpdatePushToken;
import com.norvirex.academy.api.request.VerifyOtpRequest;
import com.truecaller.android.sdk.TrueProfile;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Backend calls. Every path is "api/" plus the method name. The device id and the access token go
 * in headers; Retrofit leaves out a null header or query value. List calls page with page,
 * datetime and page_size, where a null page and datetime ask for the first page.
 */
public interface NorviRexClient {

    // ---- start, login, profile

    @GET("api/metadataCountry")
    Call<JsonObject> metadataCountry(@Header("device-id") String deviceId);

    /**
     * Also sends access-token and three free-form string query values; the client passes them as
     * given, and none of them is checked here.
     */
    @GET("api/checkAppVersion")
    Call<JsonObject> checkAppVersion(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                     @Query("device_type") String deviceType, @Query("app_version") String appVersion,
                                     @Query("app_type") String appType);

    /**
     * Typed request objects such as SigninRequest are written into the POST body by the converter
     * configured on the Retrofit instance.
     */
    @POST("api/signin")
    Call<JsonObject> signin(@Header("device-id") String deviceId, @Body SigninRequest request);

    /**
     * Posts the profile object from the external sign-in SDK as the body, serialised exactly as
     * that class stands.
     */
    @POST("api/signinTruecaller")
    Call<JsonObject> signinTruecaller(@Header("device-id") String deviceId, @Body TrueProfile trueProfile);

    @POST("api/signinWithPin")
    Call<JsonObject> signinWithPin(@Header("device-id") String deviceId, @Body SigninPinRequest request);

    /**
     * resendOtp and verifyOtp each post their own request type and send the device-id header
     * alone.
     */
    @POST("api/resendOtp")
    Call<JsonObject> resendOtp(@Header("device-id") String deviceId, @Body ResendOtpRequest request);

    @POST("api/verifyOtp")
    Call<JsonObject> verifyOtp(@Header("device-id") String deviceId, @Body VerifyOtpRequest request);

    /**
     * This is the only paged list that needs no access-token; country_id selects the cities, and a
     * null country_id is left out of the URL.
     */
    @GET("api/getCities")
    Call<JsonObject> getCities(@Header("device-id") String deviceId, @Query("country_id") Integer countryId,
                               @Query("page") Long page, @Query("datetime") Long datetime,
                               @Query("page_size") Integer pageSize);

    /**
     * Posts a typed UpdateProfileRequest. The academy, coach, member, batch and student writes
     * below post a hand-built JsonObject instead.
     */
    @POST("api/updateUserProfile")
    Call<JsonObject> updateUserProfile(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                       @Body UpdateProfileRequest request);

    @Multipart
    @POST("api/uploadMedia")
    Call<JsonObject> uploadMedia(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                 @Query("type") String type, @Query("user_id") Integer userId,
                                 @Query("academy_id") Integer academyId, @Query("coach_id") Integer coachId,
                                 @Query("student_id") Integer studentId, @Part MultipartBody.Part file);

    /**
     * A GET with only the two headers and no body or query values.
     */
    @GET("api/signOut")
    Call<JsonObject> signOut(@Header("device-id") String deviceId, @Header("access-token") String accessToken);

    /**
     * Posts a typed UpdatePushToken body and needs the access token.
     */
    @POST("api/updatePushToken")
    Call<JsonObject> updatePushToken(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                     @Body UpdatePushToken request);

    /**
     * device_id here is a query value separate from the device-id header, and the two may be given
     * different strings.
     */
    @GET("api/updateAppVersion")
    Call<JsonObject> updateAppVersion(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                      @Query("device_id") String deviceIdValue, @Query("app_version") String appVersion);

    // ---- academies, coaches, admins

    @GET("api/getAcademyList")
    Call<JsonObject> getAcademyList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                    @Query("user_id") Integer userId);

    /**
     * The add and update endpoints for academies, coaches, members, batches and students take a
     * raw JsonObject, so field names are not checked at compile time and must match what the
     * server reads.
     */
    @POST("api/addAcademyData")
    Call<JsonObject> addAcademyData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                    @Body JsonObject request);

    /**
     * Differs from addAcademyData only in its path; the body type is the same.
     */
    @POST("api/updateAcademyData")
    Call<JsonObject> updateAcademyData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                       @Body JsonObject request);

    /**
     * Removal is a GET with academy_id in the query, so it sends no body and the id appears in the
     * request URL.
     */
    @GET("api/removeAcademy")
    Call<JsonObject> removeAcademy(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                   @Query("academy_id") Integer academyId);

    /**
     * Takes no parameters beyond the two headers.
     */
    @GET("api/getAcademyStaticInfo")
    Call<JsonObject> getAcademyStaticInfo(@Header("device-id") String deviceId, @Header("access-token") String accessToken);

    /**
     * Has no page parameters, so one request returns everything the client can ask for;
     * loadCoaches reads the response data as a single array.
     */
    @GET("api/getCoachList")
    Call<JsonObject> getCoachList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                  @Query("academy_id") Integer academyId);

    /**
     * loadAdmins pages this with page_size 10, taking page and datetime from the previous
     * response. For the first page both are null and Retrofit drops them, so the URL carries only
     * academy_id and page_size.
     */
    @GET("api/getAdminList")
    Call<JsonObject> getAdminList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                  @Query("academy_id") Integer academyId, @Query("page") Long page,
                                  @Query("datetime") Long datetime, @Query("page_size") Integer pageSize);

    /**
     * Identified by admin_id alone, while removeCoach needs both coach_id and academy_id.
     */
    @GET("api/removeAdmin")
    Call<JsonObject> removeAdmin(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                 @Query("admin_id") Integer adminId);

    /**
     * The coach screen fills both ids from the Coach row being removed and queues the call under
     * its own tag.
     */
    @GET("api/removeCoach")
    Call<JsonObject> removeCoach(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                 @Query("coach_id") Integer coachId, @Query("academy_id") Integer academyId);

    /**
     * addCoachData and updateCoachData share one raw JsonObject body shape and differ only in
     * path.
     */
    @POST("api/addCoachData")
    Call<JsonObject> addCoachData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                  @Body JsonObject request);

    @POST("api/updateCoachData")
    Call<JsonObject> updateCoachData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                     @Body JsonObject request);

    /**
     * The member writes follow the same pattern as the coach writes, each with a raw JsonObject
     * body.
     */
    @POST("api/addMemberData")
    Call<JsonObject> addMemberData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                   @Body JsonObject request);

    @POST("api/updateMemberData")
    Call<JsonObject> updateMemberData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                      @Body JsonObject request);

    /**
     * The only filter is academy_id; paging works as in getAdminList, through page, datetime and
     * page_size.
     */
    @GET("api/searchCoach")
    Call<JsonObject> searchCoach(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                 @Query("academy_id") Integer academyId, @Query("page") Long page,
                                 @Query("datetime") Long datetime, @Query("page_size") Integer pageSize);

    /** group_ids and coach_ids: the coach tab's filter, comma-separated (null: no filter). */
    @GET("api/getCoachesList")
    Call<JsonObject> getCoachesList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                    @Query("academy_id") Integer academyId, @Query("batch_id") Integer batchId,
                                    @Query("date") String date, @Query("group_ids") String groupIds,
                                    @Query("coach_ids") String coachIds, @Query("page") Long page,
                                    @Query("datetime") Long datetime, @Query("page_size") Integer pageSize);

    // ---- batches

    @GET("api/getBatchList")
    Call<JsonObject> getBatchList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                  @Query("academy_id") Integer academyId);

    /**
     * Paged form of the batch list: getBatchList takes only academy_id, while this call adds page,
     * datetime and page_size.
     */
    @GET("api/getAllBatches")
    Call<JsonObject> getAllBatches(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                   @Query("academy_id") Integer academyId, @Query("page") Long page,
                                   @Query("datetime") Long datetime, @Query("page_size") Integer pageSize);

    /**
     * Looks up a single batch by batch_id.
     */
    @GET("api/getBatchDetails")
    Call<JsonObject> getBatchDetails(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                     @Query("batch_id") Integer batchId);

    /**
     * Batch writes post raw JsonObject bodies, as the academy and coach writes do.
     */
    @POST("api/addBatchData")
    Call<JsonObject> addBatchData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                  @Body JsonObject request);

    @POST("api/updateBatchData")
    Call<JsonObject> updateBatchData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                     @Body JsonObject request);

    /**
     * Removal through GET with batch_id in the query.
     */
    @GET("api/removeBatch")
    Call<JsonObject> removeBatch(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                 @Query("batch_id") Integer batchId);

    /**
     * Takes a single batch_id and no paging.
     */
    @GET("api/getBatchFilterData")
    Call<JsonObject> getBatchFilterData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                        @Query("batch_id") Integer batchId);

    /**
     * student_ids is a single String, so a caller removing several students must combine them into
     * that one value; academy_id and batch_id are sent as Integers.
     */
    @GET("api/removeStudentFromBatch")
    Call<JsonObject> removeStudentFromBatch(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                            @Query("student_ids") String studentIds, @Query("academy_id") Integer academyId,
                                            @Query("batch_id") Integer batchId);

    // ---- students, fees, attendance

    @GET("api/getStudentList")
    Call<JsonObject> getStudentList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                    @Query("academy_id") Integer academyId, @Query("batch_id") Integer batchId,
                                    @Query("batch_ids") String batchIds, @Query("fee_filter_ids") String feeFilterIds,
                                    @Query("coach_ids") String coachIds, @Query("group_ids") String groupIds,
                                    @Query("date") String date, @Query("page") Long page,
                                    @Query("datetime") Long datetime, @Query("page_size") Integer pageSize);

    /**
     * extra_1 is an opaque string parameter, and like the other string filters it is left out when
     * null.
     */
    @GET("api/getInactiveStudentList")
    Call<JsonObject> getInactiveStudentList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                            @Query("academy_id") Integer academyId, @Query("batch_ids") String batchIds,
                                            @Query("fee_filter_ids") String feeFilterIds, @Query("coach_ids") String coachIds,
                                            @Query("extra_1") String extra1, @Query("page") Long page,
                                            @Query("datetime") Long datetime, @Query("page_size") Integer pageSize);

    /**
     * Takes the same parameters as getInactiveStudentList plus extra_2.
     */
    @GET("api/getStudentByAcademy")
    Call<JsonObject> getStudentByAcademy(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                         @Query("academy_id") Integer academyId, @Query("batch_ids") String batchIds,
                                         @Query("fee_filter_ids") String feeFilterIds, @Query("coach_ids") String coachIds,
                                         @Query("extra_1") String extra1, @Query("extra_2") String extra2,
                                         @Query("page") Long page, @Query("datetime") Long datetime,
                                         @Query("page_size") Integer pageSize);

    /**
     * Needs both student_id and academy_id; a null in either is simply left out of the query.
     */
    @GET("api/getStudentDetails")
    Call<JsonObject> getStudentDetails(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                       @Query("student_id") Integer studentId, @Query("academy_id") Integer academyId);

    /**
     * Looks a student up by the mobile string instead of an id, within one academy_id.
     */
    @GET("api/getStudentDetailsByMobile")
    Call<JsonObject> getStudentDetailsByMobile(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                               @Query("mobile") String mobile, @Query("academy_id") Integer academyId);

    @POST("api/addStudentData")
    Call<JsonObject> addStudentData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                    @Body JsonObject request);

    @POST("api/updateStudentData")
    Call<JsonObject> updateStudentData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                       @Body JsonObject request);

    /**
     * Keyed by student_academy_mapping_id, not by student_id, so the caller must hold the mapping
     * id.
     */
    @GET("api/endStudentTerm")
    Call<JsonObject> endStudentTerm(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                    @Query("student_academy_mapping_id") Integer studentAcademyMappingId);

    /**
     * Removal through GET, keyed by student_id and academy_id together.
     */
    @GET("api/removeStudent")
    Call<JsonObject> removeStudent(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                   @Query("student_id") Integer studentId, @Query("academy_id") Integer academyId);

    /**
     * is_active is sent as an Integer query value, not as a Boolean.
     */
    @GET("api/inactiveStudent")
    Call<JsonObject> inactiveStudent(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                     @Query("student_id") Integer studentId, @Query("is_active") Integer isActive);

    @GET("api/getStudentFilterData")
    Call<JsonObject> getStudentFilterData(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                          @Query("academy_id") Integer academyId);

    /**
     * batch_id is a String here but an Integer in other endpoints; Retrofit writes either one as
     * text in the query.
     */
    @GET("api/getPendingFeesStudentList")
    Call<JsonObject> getPendingFeesStudentList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                               @Query("academy_id") Integer academyId, @Query("batch_id") String batchId,
                                               @Query("batch_ids") String batchIds, @Query("fee_filter_ids") String feeFilterIds,
                                               @Query("coach_ids") String coachIds, @Query("extra_1") String extra1,
                                               @Query("extra_2") String extra2, @Query("page") Long page,
                                               @Query("datetime") Long datetime, @Query("page_size") Integer pageSize);

    /**
     * Takes the same parameter list as getPendingFeesStudentList and differs only in path.
     */
    @GET("api/getReceivedFeesStudentList")
    Call<JsonObject> getReceivedFeesStudentList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                                @Query("academy_id") Integer academyId, @Query("batch_id") String batchId,
                                                @Query("batch_ids") String batchIds, @Query("fee_filter_ids") String feeFilterIds,
                                                @Query("coach_ids") String coachIds, @Query("extra_1") String extra1,
                                                @Query("extra_2") String extra2, @Query("page") Long page,
                                                @Query("datetime") Long datetime, @Query("page_size") Integer pageSize);

    /**
     * Not paged; it takes only the student and academy ids.
     */
    @GET("api/getStudentPaymentHistory")
    Call<JsonObject> getStudentPaymentHistory(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                              @Query("student_id") Integer studentId, @Query("academy_id") Integer academyId);

    /** The fee form of the student profile: student_id, academy_id, student_academy_mapping_id, fees,
     *  mode_of_payment, fees_paid_date, note, payment_receiver_id. Answers {"student_id"}. */
    @POST("api/addStudentPayment")
    Call<JsonObject> addStudentPayment(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                       @Body JsonObject request);

    /**
     * from_date and to_date are sent exactly as the caller formats them, because the interface
     * fixes no date format.
     */
    @GET("api/getStudentAttendanceReport")
    Call<JsonObject> getStudentAttendanceReport(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                                @Query("academy_id") Integer academyId, @Query("student_id") Integer studentId,
                                                @Query("from_date") String fromDate, @Query("to_date") String toDate);

    /**
     * Mirrors the student report, with coach_id in place of student_id.
     */
    @GET("api/getCoachAttendanceReport")
    Call<JsonObject> getCoachAttendanceReport(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                              @Query("academy_id") Integer academyId, @Query("coach_id") Integer coachId,
                                              @Query("from_date") String fromDate, @Query("to_date") String toDate);

    /**
     * Posts a JsonArray, so one request carries many attendance entries, unlike the JsonObject
     * writes above.
     */
    @POST("api/studentAttendance")
    Call<JsonObject> studentAttendance(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                       @Body JsonArray request);

    /**
     * Takes the same array body as studentAttendance, posted to the coach path.
     */
    @POST("api/coachAttendance")
    Call<JsonObject> coachAttendance(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                     @Body JsonArray request);

    // ---- video analysis

    @GET("api/getVideoAnalysisList")
    Call<JsonObject> getVideoAnalysisList(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                          @Query("academy_id") Integer academyId, @Query("page") Long page,
                                          @Query("datetime") Long datetime, @Query("page_size") Integer pageSize);

    /**
     * Removal through GET, like the other remove endpoints, keyed by video_id.
     */
    @GET("api/removeVideo")
    Call<JsonObject> removeVideo(@Header("device-id") String deviceId, @Header("access-token") String accessToken,
                                 @Query("video_id") Integer videoId);
}
