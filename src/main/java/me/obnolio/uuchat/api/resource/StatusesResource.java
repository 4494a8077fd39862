/*
 * Wraps the status endpoints: creating a status, listing statuses by feed type, space or user, the
 * hot and favourite lists, liking and unliking, favouriting and removing favourites, reading one
 * status, deleting it, and recording a view. Each method copies a fixed set of keys from the
 * caller's map into a new HashMap. Where one item is addressed, its id is formatted into an Api
 * URL template, while list filters and paging values travel in the map. The request is handed to
 * executeRequest, and the request id is returned for matching the callback. createStatus is the
 * only multipart call here. Favourites share the FAVORITES URL, read with method code 0 and added
 * with code 1.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.FavoritesListResponse;
import me.obnolio.uuchat.api.response.LikeListResponse;
import me.obnolio.uuchat.api.response.LikeResponse;
import me.obnolio.uuchat.api.response.StatusListResponse;
import me.obnolio.uuchat.api.response.StatusResponse;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.rest.MultipartRequest;

public class StatusesResource extends BaseResource {

    public StatusesResource(Context context) {
        super(context);
    }

    /**
     * 创建链子
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>content</b> 文字内容<b>（BINARY）</b><b>必填</b></li>
     *            <li><b>type</b> 1:自己,2:公开,3:指定人，4:自己发给自己<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>sessionId</b> 发送到的邮局id<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>image</b> 图片<b>（IMG/URL）</b><b>可选</b></li>
     *            <li><b>uids</b> 可见人 多个用,分割<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>phones</b> 不可见人列表 多个用,分割<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>contentType</b> 内容的类型 0:普通消息 1:位置消息<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>video</b> 视频<b>（IMG/URL）</b><b>可选</b></li>
     *            <li><b>maskCode</b> 码<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>momentSync</b> 是否同步到朋友圈 0:不同步 1:同步<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long createStatus(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // Every listed field is copied whether set or not, so unset options reach the request as
        // null values.
        requestParams.put("token", params.get("token"));
        // content is put again further down with the same value. A HashMap keeps one entry per
        // key, so the body ends up with a single content entry either way.
        requestParams.put("content", params.get("content"));
        requestParams.put("type", params.get("type"));
        // Here sessionId is a body field naming the space the status is posted to, not a path
        // segment as in the space calls.
        requestParams.put("sessionId", params.get("sessionId"));
        // image and video may hold files or URLs according to the parameter list, which is why
        // this call builds a MultipartRequest rather than a GsonRequest.
        requestParams.put("image", params.get("image"));
        requestParams.put("uids", params.get("uids"));
        requestParams.put("phones", params.get("phones"));
        requestParams.put("contentType", params.get("contentType"));
        requestParams.put("video", params.get("video"));
        requestParams.put("maskCode", params.get("maskCode"));
        requestParams.put("content", params.get("content"));
        requestParams.put("momentSync", params.get("momentSync"));
        // Method code 1 on the fixed CREATE_STATUS URL, with the created status parsed into
        // StatusResponse.
        MultipartRequest<StatusResponse> request = new MultipartRequest<>(1, Api.CREATE_STATUS.url(), requestParams,
                StatusResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取链子列表
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>listType</b> 查看的是类型 0:推荐 1:朋友圈 2:公开 3:好友<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>startTime</b> 查看的起始时间 分页<b>（INT）</b><b>可选</b></li>
     *            <li><b>sessionId</b> 邮局id<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>targetUid</b> 用户id<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>pageSize</b> 分页大小<b>（INT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getStatusList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // listType chooses the feed. sessionId and targetUid narrow it to one space or one user.
        requestParams.put("listType", params.get("listType"));
        // startTime and pageSize are the paging pair for this list, and for the favourite, hot,
        // like and sticker-comment lists as well.
        requestParams.put("startTime", params.get("startTime"));
        requestParams.put("sessionId", params.get("sessionId"));
        requestParams.put("targetUid", params.get("targetUid"));
        requestParams.put("pageSize", params.get("pageSize"));
        // Method code 0 with no path id. Every filter is a body entry, even when null.
        GsonRequest<StatusListResponse> request = new GsonRequest<>(0, Api.GET_STATUS_LIST.url(), requestParams,
                StatusListResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取收藏的链子列表
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>startTime</b> 起始时间<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>pageSize</b> 页大小<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getCollectStatusList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        requestParams.put("startTime", params.get("startTime"));
        requestParams.put("pageSize", params.get("pageSize"));
        // The favourite list is read from Api.FAVORITES with method code 0. collectStatus writes
        // to the same URL with code 1, so the code alone separates reading from adding.
        GsonRequest<FavoritesListResponse> request = new GsonRequest<>(0, Api.FAVORITES.url(), requestParams,
                FavoritesListResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取热贴列表
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>startTime</b> 起始时间<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>pageSize</b> 页大小<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getHotStatusList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // The parameter list marks token optional here, and a missing token is simply stored as
        // null.
        requestParams.put("token", params.get("token"));
        requestParams.put("startTime", params.get("startTime"));
        requestParams.put("pageSize", params.get("pageSize"));
        GsonRequest<StatusListResponse> request = new GsonRequest<>(0, Api.GET_HOT_STATUS_LIST.url(), requestParams,
                StatusListResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 点赞
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>statusId</b> 链子id<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long likeStatus(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // statusId is only formatted into LIKE_STATUS and never copied into the body. Liking uses
        // code 1 and parses into LikeResponse, the same type dislikeStatus returns.
        GsonRequest<LikeResponse> request = new GsonRequest<>(1, String.format(Api.LIKE_STATUS.url(), params.get("statusId")), requestParams,
                LikeResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 收藏
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>resourceId</b> 链子/贴图id<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>resourceType</b> 收藏的类型 链子: 1; 贴图:2 <b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long collectStatus(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // resourceId and resourceType go in the body rather than the path, because the one
        // FAVORITES URL serves both statuses and stickers.
        requestParams.put("resourceId", params.get("resourceId"));
        requestParams.put("resourceType", params.get("resourceType"));
        GsonRequest<BaseResponse> request = new GsonRequest<>(1, Api.FAVORITES.url(), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 取消赞
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>statusId</b> 链子id<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long dislikeStatus(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // Unliking uses code 3 on DISLIKE_STATUS with the status id in the path. Apart from those
        // two, the body and response type match likeStatus.
        GsonRequest<LikeResponse> request = new GsonRequest<>(3, String.format(Api.DISLIKE_STATUS.url(), params.get("statusId")), requestParams,
                LikeResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取点赞用户列表
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>statusId</b> 链子id<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>startTime</b> 起始时间<b>（INT）</b><b>可选</b></li>
     *            <li><b>pageSize</b> 页大小<b>（INT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getLikeList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // The paging values go in the body, while the status whose likes are listed is named by
        // statusId in the GET_LIKE_LIST path.
        requestParams.put("startTime", params.get("startTime"));
        requestParams.put("pageSize", params.get("pageSize"));
        GsonRequest<LikeListResponse> request = new GsonRequest<>(0, String.format(Api.GET_LIKE_LIST.url(), params.get("statusId")), requestParams,
                LikeListResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取链子详情
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>statusId</b> 链子id<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getStatus(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // The body is the token alone. The status is named by the GET_STATUS path.
        GsonRequest<StatusResponse> request = new GsonRequest<>(0, String.format(Api.GET_STATUS.url(), params.get("statusId")), requestParams,
                StatusResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 删除自己创建的链子
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>statusId</b> 链子id<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long deleteStatus(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // Deletion uses code 3 on DELETE_STATUS. The reply is parsed only as BaseResponse, so no
        // status data comes back to the callback.
        GsonRequest<BaseResponse> request = new GsonRequest<>(3, String.format(Api.DELETE_STATUS.url(), params.get("statusId")), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 删除自己收藏的链子
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>favoriteId</b> 收藏id<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long deleteCollectStatus(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // favoriteId is both copied into the body and formatted into the DELETE_FAVORITES path
        // below, so the same value is sent twice.
        requestParams.put("favoriteId", params.get("favoriteId"));
        GsonRequest<BaseResponse> request = new GsonRequest<>(3, String.format(Api.DELETE_FAVORITES.url(), params.get("favoriteId")), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 增加阅读数量
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>statusId</b> 链子id<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long viewCounts(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // Method code 2 on VIEW_COUNTS with the status id in the path and a token-only body. The
        // reply is parsed only as BaseResponse.
        GsonRequest<BaseResponse> request = new GsonRequest<>(2, String.format(Api.VIEW_COUNTS.url(), params.get("statusId")), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }
}
