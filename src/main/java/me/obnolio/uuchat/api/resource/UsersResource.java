/*
 * Wraps the user-account endpoints listed in Api. Each public method copies just the keys its
 * endpoint needs from a loosely typed params map into a new map, and passes a GsonRequest or
 * MultipartRequest to executeRequest from BaseResource. The HTTP method is an int code (0, 1 or 2)
 * and the URL comes from an Api constant; for per-user paths, the uid value is formatted into that
 * URL. Each method draws a fresh id from generateRequestId, gives it to both the response and
 * error listeners along with the callback, and returns it. The response class handed to the
 * request decides how the reply is parsed.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.AccountResponse;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.api.response.UserResponse;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.rest.MultipartRequest;

/**
 * Holds no fields of its own; id generation, listener building and dispatch all come from
 * BaseResource.
 */
public class UsersResource extends BaseResource {

    public UsersResource(Context context) {
        super(context);
    }

    /**
     * Registration copies eleven keys from params. An absent key is still put, with a null value,
     * since HashMap.get returns null for it, and any key not listed here never reaches the
     * request. It goes out as multipart, unlike login, and the reply is parsed as AccountResponse.
     */
    public long createUser(Map<String, Object> params, ResourceCallback callback) {
        // The id is drawn first so that both listeners and the return value carry the same number.
        long requestId = generateRequestId();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("phone", params.get("phone"));
        body.put("password", params.get("password"));
        body.put("nickname", params.get("nickname"));
        body.put("sex", params.get("sex"));
        body.put("avatar", params.get("avatar"));
        body.put("birthday", params.get("birthday"));
        body.put("city", params.get("city"));
        body.put("college", params.get("college"));
        body.put("desc", params.get("desc"));
        body.put("code", params.get("code"));
        body.put("askCode", params.get("askCode"));
        // method 1 = POST
        executeRequest(new MultipartRequest<AccountResponse>(1, Api.CREATE_USER.url(),
                body, AccountResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }

    /**
     * Only phone and password are copied, and they are sent with code 1 as a GsonRequest. The
     * reply is parsed as AccountResponse, whose body holds a token next to the Account.
     */
    public long login(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("phone", params.get("phone"));
        body.put("password", params.get("password"));
        executeRequest(new GsonRequest<AccountResponse>(1, Api.LOGIN.url(),
                body, AccountResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }

    /**
     * The uid is not put in the query map. It is formatted into the GET_USER URL pattern by
     * String.format, so a uid of 42 replaces the pattern's placeholder with 42, while only the
     * token travels in the query.
     */
    public long getUser(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("token", params.get("token"));
        // method 0 = GET
        executeRequest(new GsonRequest<UserResponse>(0,
                String.format(Api.GET_USER.url(), params.get("uid")), query, UserResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }

    /**
     * Posts the token and the uids value exactly as the caller stored it, with no conversion here.
     * The reply is a UserListResponse.
     */
    public long getUserList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("token", params.get("token"));
        body.put("uids", params.get("uids"));
        executeRequest(new GsonRequest<UserListResponse>(1, Api.GET_USER_LIST.url(),
                body, UserListResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }

    /**
     * A GET with only the token in the query, parsed as UserListResponse like getUserList and
     * searchUser.
     */
    public long getHotUserList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("token", params.get("token"));
        executeRequest(new GsonRequest<UserListResponse>(0, Api.GET_HOT_USER_LIST.url(),
                query, UserListResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }

    /**
     * Sends nine keys, token included, as multipart to a URL built from uid. No password key is
     * copied; updatePassword covers that separately.
     */
    public long updateUser(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("token", params.get("token"));
        body.put("phone", params.get("phone"));
        body.put("sex", params.get("sex"));
        body.put("nickname", params.get("nickname"));
        body.put("avatar", params.get("avatar"));
        body.put("birthday", params.get("birthday"));
        body.put("city", params.get("city"));
        body.put("college", params.get("college"));
        body.put("desc", params.get("desc"));
        // method 2 = PUT
        executeRequest(new MultipartRequest<UserResponse>(2,
                String.format(Api.UPDATE_USER.url(), params.get("uid")), body, UserResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }

    /**
     * Uses code 2 against a URL built from uid and needs the token plus the old and new password.
     * The reply is a bare BaseResponse, so only its Head can be read.
     */
    public long updatePassword(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("token", params.get("token"));
        body.put("oldPassword", params.get("oldPassword"));
        body.put("newPassword", params.get("newPassword"));
        executeRequest(new GsonRequest<BaseResponse>(2,
                String.format(Api.UPDATE_PASSWORD.url(), params.get("uid")), body, BaseResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }

    /**
     * Sends neither token nor uid; the request carries phone, code and newPassword to a fixed URL
     * with code 2.
     */
    public long resetPassword(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("phone", params.get("phone"));
        body.put("code", params.get("code"));
        body.put("newPassword", params.get("newPassword"));
        executeRequest(new GsonRequest<BaseResponse>(2, Api.RESET_PASSWORD.url(),
                body, BaseResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }

    /**
     * Looks users up by phone with a GET, and the reply is a list even when one user matches.
     */
    public long searchUser(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("token", params.get("token"));
        query.put("phone", params.get("phone"));
        executeRequest(new GsonRequest<UserListResponse>(0, Api.SEARCH_USER.url(),
                query, UserListResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }

    /**
     * Longitude and latitude pass through as whatever type the caller put in params, alongside the
     * token, using code 1.
     */
    public long setLocations(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("token", params.get("token"));
        body.put("longitude", params.get("longitude"));
        body.put("latitude", params.get("latitude"));
        executeRequest(new GsonRequest<BaseResponse>(1, Api.SET_LOCATIONS.url(),
                body, BaseResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }
}
