/*
 * Static helpers that turn app calls into HTTP requests against the backend rooted at URL_BASE,
 * plus one outside translation endpoint. Each method builds the endpoint URL and a map of request
 * values keyed by the public string constants, then hands both to the HttpManager singleton's get,
 * post, put or upload method along with the caller's requestId and listener. Methods ending in
 * ByToken put the caller's token first in the HttpManager call; the others send no token. Shared
 * state is limited to URL_BASE and the current user id read from WecareApplication.
 */
package com.elranex.wecare.util;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.interfaces.OnHttpFullResponseListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.HttpManager;
import com.elranex.library.model.Parameter;
import com.elranex.library.util.StringUtil;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.AssessmentValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {
    // The setting wecare.url points the app at another backend (the stand-in server in stubs/server).
    public static final String URL_BASE = System.getProperty("wecare.url", "https://dev.service.example");

    // 翻译
    public static void translate(
            String q,
            int requestId,
            final OnHttpResponseListener listener
    ) {
        // Unlike every other method, this URL is absolute and does not use URL_BASE, so the
        // wecare.url setting does not redirect it.
        String url = "http://fanyi.youdao.com/openapi.do";
        // params
        Map<String, Object> params = new HashMap<>();
        params.put("q", q);
        // The keyfrom and key values are fixed strings compiled into the class and go out with
        // every translation query.
        params.put("keyfrom", "YOUR_YOUDAO_KEYFROM");
        params.put("key", "YOUR_YOUDAO_API_KEY");
        params.put("type", "data");
        params.put("doctype", "json");
        params.put("version", "1.1");
        // Goes out as a GET with no token, so all six map entries become request values handled by
        // HttpManager.
        HttpManager.getInstance().get(params, url, requestId, listener);
    }



    public static void testOss(
            final OnHttpResponseListener listener
    ) {
        // The status filter is written straight into the URL rather than the map, which is why
        // null is passed as params below.
        String url = URL_BASE + "/news?status=1";
        // The request id is fixed at 123 here instead of taken from the caller, so the listener
        // always gets this value for this request.
        HttpManager.getInstance().get(null, url, 123, listener);
    }

    //common API
    //common user
    public static final String USER_ID = "userId";
    /**
     * Key under which the signed-in user's id is sent, separate from USER_ID, which names the user
     * being looked up.
     */
    public static final String CURRENT_USER_ID = "currentUserId";

    public static void getUser(
            long userId,
            int requestId,
            final OnHttpResponseListener listener) {

        String url = URL_BASE + "/user";

        Map<String, Object> params = new HashMap<>();
        // The current id is read at call time from the WecareApplication singleton, so calling
        // before it is set up sends whatever value getCurrentUserId2 returns then.
        params.put(CURRENT_USER_ID, WecareApplication.getInstance().getCurrentUserId2());
        params.put(USER_ID, userId);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    //common user list
    public static final int USER_LIST_RANGE_ALL = 0;
    /**
     * Values for the range argument of getUserList, sent unchanged as the range entry; 0 for all
     * users, 1 for recommended.
     */
    public static final int USER_LIST_RANGE_RECOMMEND = 1;
    public static final String RANGE = "range";
    public static final String PAGE_NUM = "pageNum";

    public static void getUserList(
            int range,
            int pageNum,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/user/list";

        Map<String, Object> params = new HashMap<>();
        // Same pairing as getUser: the caller's own id travels with the list query alongside range
        // and page number.
        params.put(CURRENT_USER_ID, WecareApplication.getInstance().getCurrentUserId2());
        params.put(RANGE, range);
        params.put(PAGE_NUM, pageNum);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }


    // 用户登录
    // 密码登录
    public static final String PHONE = "phone";
    public static final String NAME = "name";
    public static final String PASSWORD = "password";

    public static void loginByPassword(
            String phone,
            String password,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/auth/local";

        // The password is Base64 encoded, not hashed; Base64.DEFAULT wraps long output and ends it
        // with a newline, so the server must decode this exact form.
        String password64 = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(PHONE, phone);
        params.put(PASSWORD, password64);
        // POST without a token, since this call is what obtains one.
        HttpManager.getInstance().post(params, url, requestId, listener);
    }

    //短信验证码登录
    public static final String CODE = "code";
    public static final String CODE_ID = "codeId";
    public static void loginBySmsCode(
            String phone,
            String code,
            int codeId,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/auth/local/smscode";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(PHONE, phone);
        params.put(CODE, code);
        // codeId is sent as a number next to the code text; both are needed for the SMS login
        // request to carry the full pair.
        params.put(CODE_ID, codeId);
        HttpManager.getInstance().post(params, url, requestId, listener);
    }

    //注册
    public static final String GENDER = "gender";
    public static void register(
            String name,
            String code,
            int codeId,
            String gender,
            String phone,
            String password,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/auth/local/register";

        // Encoded the same way as in loginByPassword, so a password registered here matches the
        // value sent at password login.
        String password64 = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        // params
        Map<String, Object> params = new HashMap<>();
        params.put(NAME, name);
        params.put(CODE, code);
        params.put(CODE_ID, codeId);
        params.put(GENDER, gender);
        params.put(PHONE, phone);
        params.put(PASSWORD, password64);
        HttpManager.getInstance().post(params, url, requestId, listener);
    }

    //获取短信验证码
    public static final String TYPE = "type";
    public static void getSmsCode(
            int type,
            String phone,
            int requestId,
            final OnHttpFullResponseListener listener) {
        String url = URL_BASE + "/auth/smscode";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(TYPE, type);
        params.put(PHONE, phone);
        // This is the only method using OnHttpFullResponseListener, and it passes false to
        // HttpManager.post like the token-bearing posts do.
        HttpManager.getInstance().post(params, url, false, requestId, listener);
    }

    //extapis
    //获取用户信息
    public static void getUserInfoByToken(
            String token,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/extapis/profile";

        // params
        Map<String, Object> params = null;
        // Null params means the request carries only the token and the URL; profile data is read
        // from /extapis/profile but written back through /auth/user-info in putUserInfoByToken.
        HttpManager.getInstance().get(token, params, url, requestId, listener);
    }

    public static void putUserInfoByToken(
            String token,
            String name,
            String gender,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/auth/user-info";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(NAME, name);
        params.put(GENDER, gender);
        // PUT with the token, sending only name and gender; other profile fields are not part of
        // this request.
        HttpManager.getInstance().put(token, params, url, false, requestId, listener);
    }

    //order list
    public static void getOrdersListByToken(
            String token,
            int range,
            int pageNum,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/orders";

        // params
        Map<String, Object> params = null;
        // No values are sent, so range and pageNum do not reach the server through this request.
        HttpManager.getInstance().get(token, params, url, requestId, listener);
    }

    //order by id
    public static void getOrderByToken(
            String token,
            long orderId,
            int requestId,
            final OnHttpResponseListener listener) {
        // The order id becomes a path segment, for example orderId 42 gives URL_BASE +
        // "/orders/42".
        String url = URL_BASE + "/orders/" + orderId;

        // params
        Map<String, Object> params = null;
        HttpManager.getInstance().get(token, params, url, requestId, listener);
    }

    //guardianmessages list
    public static void getGuardianMessagesListByToken(
            String token,
            int range,
            int pageNum,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/guardianmessages";

        // params
        Map<String, Object> params = null;
        HttpManager.getInstance().get(token, params, url, requestId, listener);
    }

    public static final String PRODUCT_ID = "productId";
    public static final String PAYMENT_CHANNEL = "paymentChannel";
    public static final String QUANTITY = "quantity";
    public static void orderProductByToken(
            String token,
            long productId,
            int paymentChannel,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/orders/product";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(PRODUCT_ID, productId);
        params.put(PAYMENT_CHANNEL, paymentChannel);
        // Quantity is fixed at one per product order; the caller cannot change it.
        params.put(QUANTITY, 1);
        HttpManager.getInstance().post(token, params, url, false, requestId, listener);
    }

    //products/consultant
    public static final String CONSULTANT = "consultant";
    public static final String WORK_TIME_ID = "workTimeId";
    public static void orderConsultantByToken(
            String token,
            long productId,
            long workTimeId,
            int paymentChannel,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/orders/consultant";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(PRODUCT_ID, productId);
        params.put(PAYMENT_CHANNEL, paymentChannel);
        JSONObject jsonObject = new JSONObject();
        // Concatenating with "" turns the id into text, so workTimeId 7 is stored as "7", not 7.
        jsonObject.put(WORK_TIME_ID, "" + workTimeId);
        // The nested object is serialized to a JSON string first, so the consultant entry is a
        // string such as {"workTimeId":"7"} rather than a nested map.
        params.put(CONSULTANT, jsonObject.toString());
        HttpManager.getInstance().post(token, params, url, false, requestId, listener);
    }

    //products/store
    public static final String ID = "id";
    public static final String STORE = "store";
    public static final String BOOKED_TIME = "bookedTime";
    public static void orderStoreByToken(
            String token,
            long productId,
            int paymentChannel,

            long storeId,
            String bookedTime,

            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/orders/store";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(PRODUCT_ID, productId);
        params.put(PAYMENT_CHANNEL, paymentChannel);
        JSONObject jsonObject = new JSONObject();
        // Here the store id stays numeric while bookedTime is coerced to text, so storeId 5 and
        // bookedTime "10:00" give {"id":5,"bookedTime":"10:00"}; a null bookedTime becomes the
        // text "null".
        jsonObject.put(ID, storeId);
        jsonObject.put(BOOKED_TIME, "" + bookedTime);
        params.put(STORE, jsonObject.toString());
        HttpManager.getInstance().post(token, params, url, false, requestId, listener);
    }

    //assessment
    public static void postAssessmentsByToken(
            String token,
            String name,
            String gender,
            String birthday,
            AssessmentValue av,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/extapis/assessments";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(NAME, name);
        params.put(GENDER, gender);
        params.put("birthday", birthday);
        // test_platform is fixed at 1; all other assessment values come from the AssessmentValue
        // getters and are sent as returned, including nulls.
        params.put("test_platform", 1);
        params.put("education", av.getEducation());
        params.put("target_college_level", av.getTarget_college_level());
        params.put("target_country", av.getTarget_country());
        params.put("target_major", av.getTarget_major());
        params.put("schedule_time", av.getSchedule_time());
        params.put("financial_plan", av.getFinancial_plan());
        params.put("current_assets_score", av.getCurrent_assets_score());
        params.put("fixed_assets_score", av.getFixed_assets_score());
        params.put("academic_score", av.getAcademic_score());
        params.put("english_level", av.getEnglish_level());
        HttpManager.getInstance().post(token, params, url, false, requestId, listener);
    }

    //ward information
    public static void getWardInfoByToken(
            String token,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/extapis/wardinfo";

        // params
        Map<String, Object> params = null;
        HttpManager.getInstance().get(token, params, url, requestId, listener);
    }



    //upload file
    public static final String SOURCE = "source";
    public static final String FIELD = "field";
    public static final String REF_ID = "refId";
    public static final String REF = "ref";
    public static void uploadFileByToken(
            String token,
            String ref,
            long refId,
            String field,
            File uploadFile,
            int requestId,
            final OnHttpResponseListener listener) {
        // Wraps the single file in a one-element list so the one upload path in uploadFilesByToken
        // handles both cases.
        List<File> uploadFiles = new ArrayList<>();
        uploadFiles.add(uploadFile);
        uploadFilesByToken(token, ref, refId, field, uploadFiles, requestId, listener);

    }

    public static void uploadFilesByToken(
            String token,
            String ref,
            long refId,
            String field,
            List<File> uploadFiles,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/upload";

        // params
        Map<String, Object> params = new HashMap<>();
        // source is always "users-permissions"; ref, refId and field tell the server which record
        // and field the files attach to.
        params.put(SOURCE, "users-permissions");
        params.put(REF, ref);
        params.put(REF_ID, refId);
        params.put(FIELD, field);
        // The files are handed to HttpManager.upload as a list next to the value map, all under
        // one request id.
        HttpManager.getInstance().upload(token, params, url, uploadFiles, requestId, listener);
    }




    //common
    //common banner list
    public static final String PAGE_NAME = "page_name";
    public static void getBannerList(
            String page_name,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/banners";

        // params
        Map<String, Object> params = new HashMap<>();
        // The page name is sent as page_name, the one snake_case key in the common section.
        params.put(PAGE_NAME, page_name);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    //common assessment
    public static void getAssessmentInfoList(
            String feature,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/featureitems";

        // params
        Map<String, Object> params = new HashMap<>();
        // The feature value sent is always the fixed string "assessment".
        params.put("feature", "assessment");
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    //common store list
    public static final String STATUS = "status";
    public static void getStoreList(
            int range,
            int pageNum,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/stores";

        // params
        Map<String, Object> params = new HashMap<>();
        // Like the product, university, news and video lists, only status=1 is sent; range and
        // pageNum stay in the signature.
        params.put(STATUS, 1);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    /////////////////////////////////////////////////////////////////////////
    //product
    public static void getProductList(
            int range,
            int pageNum,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/products";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS, 1);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    //product info
    public static void getProductById(
            int productId,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/products/" + productId;

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS, 1);
        // The id sits in the path, and the status filter is still added as a request value for the
        // single-item lookup.
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    //common consultant product info
    public static void getConsultantProductInfo(
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/products";

        // params
        Map<String, Object> params = new HashMap<>();
        // Both consultant product lookups hit /products and differ only in this type value, 12
        // here and 11 in getConsultantStoreProductInfo.
        params.put(TYPE, 12);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    //common store consultant product info
    public static void getConsultantStoreProductInfo(
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/products";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(TYPE, 11);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //consultant
    //common consultant list
    public static void getConsultantList(
            int range,
            int pageNum,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/employees";

        // params
        Map<String, Object> params = new HashMap<>();
        // Consultants come from the employees endpoint filtered by type 1; getConsultantById sends
        // the same filter with the id in the path.
        params.put(TYPE, 1);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    //consultant info by id
    public static void getConsultantById(
            int id,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/employees/" + id;

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(TYPE, 1);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    public static final String CONSULTANT_ID = "consultant_id";
    public static final String DATE_GTE = "date_gte";
    public static final String DATE_LTE = "date_lte";
    public static void getConsultantWorktimesList(
            int range,
            int pageNum,

            long consultant_id,
            String date_gte,
            String date_lte,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/consultantworktimes";

        // params
        Map<String, Object> params = new HashMap<>();
        // The date bounds are passed through as the caller's strings under date_gte and date_lte,
        // with no parsing or checks here.
        params.put(CONSULTANT_ID, consultant_id);
        params.put(DATE_GTE, date_gte);
        params.put(DATE_LTE, date_lte);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }


    //拉取大学数据
    public static void getUniversitiesList(
            int range,
            int pageNum,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/universities";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS, 1);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }


    //拉取 info 资讯数据
    public static void getNewsList(
            int range,
            int pageNum,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/news";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS, 1);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }


    //拉取视频数据
    public static void getVideosList(
            int range,
            int pageNum,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/videos";

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS, 1);
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    //拉取视频 数据 by id
    public static void getVideoById(
            int id,
            int requestId,
            final OnHttpResponseListener listener) {
        String url = URL_BASE + "/videos/" + id;

        // params
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS, 1);
        // Same pattern as getProductById: path id plus status=1, sent as a GET without a token.
        HttpManager.getInstance().get(params, url, requestId, listener);
    }

    //common
    @Deprecated
    public static void addExistParameter(List<Parameter> params, String name, Object value) {
        if (params == null) {
            params = new ArrayList<>();
        }
        // A pair is added only when StringUtil.isNotEmpty accepts both the name and the value with
        // its second argument true; otherwise the list is left as it was.
        if (StringUtil.isNotEmpty(name, true) && StringUtil.isNotEmpty(value, true)) {
            params.add(new Parameter(name, value));
        }
    }
}
