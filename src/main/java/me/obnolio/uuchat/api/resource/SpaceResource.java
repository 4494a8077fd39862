/*
 * Builds and sends the server calls for spaces: creating and editing them, listing and reading
 * them, applying or joining, inviting users, and accepting or refusing membership. Every method
 * follows one pattern. It takes a fresh request id, copies a fixed set of keys from the caller's
 * map into a new HashMap, and, where one space is addressed, formats that space's id into an Api
 * URL template with String.format. It then wraps everything in a GsonRequest or MultipartRequest
 * that parses into the named response class, passes that to executeRequest, and returns the id.
 * The three calls whose parameters include a cover build a MultipartRequest; the rest build a
 * GsonRequest.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.AgreeSpaceResponse;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.SpaceListResponse;
import me.obnolio.uuchat.api.response.SpaceResponse;
import me.obnolio.uuchat.api.response.StringsResponse;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.rest.MultipartRequest;

public class SpaceResource extends BaseResource {

    public SpaceResource(Context context) {
        super(context);
    }

    /**
     * 创建邮局
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>name</b> 邮局名<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>cover</b> 自定义的封面<b>（IMG/URL）</b><b>可选</b></li>
     *            <li><b>defaultCover</b> 默认封面url<b>（url）</b><b>可选</b></li>
     *            <li><b>privacy</b> 0:公开邮局；1:私密邮局<b>（TEXT）可选</b></li>
     *            <li><b>uids</b> 要邀请加入邮局的用户id<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>searchable</b> 是否允许搜索到<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>joinAuditNeeded</b> 是否需要批准<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long createSpace(Map<String, Object> params, ResourceCallback callback) {
        // The id is drawn before the request is built so the same value goes to both listeners and
        // back to the caller, letting the caller tie the callback's outcome to this particular
        // call.
        long requestId = generateRequestId();
        // Only the keys copied below are sent, and any other entry in params is dropped. A key the
        // caller left out is still stored, with a null value, because Map.get returns null for it
        // and HashMap accepts null values. params itself must not be null, or the first get throws
        // NullPointerException.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        requestParams.put("name", params.get("name"));
        requestParams.put("cover", params.get("cover"));
        requestParams.put("defaultCover", params.get("defaultCover"));
        requestParams.put("privacy", params.get("privacy"));
        requestParams.put("uids", params.get("uids"));
        requestParams.put("searchable", params.get("searchable"));
        requestParams.put("joinAuditNeeded", params.get("joinAuditNeeded"));
        // This is one of the three multipart calls in this class, since cover may hold an image
        // rather than a URL. Method code 1 is passed through unchanged to the request class, and
        // the server's reply is parsed as SpaceResponse.
        MultipartRequest<SpaceResponse> request = new MultipartRequest<>(1, Api.CREATE_SPACE.url(), requestParams, SpaceResponse.class,
                createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        // The outcome reaches callback through the two listeners built from requestId, not through
        // this method's return value.
        executeRequest(request);
        return requestId;
    }

    /**
     * 拒绝加入邮局
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>sessionId</b> 邮局id<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long refuseJoinSpace(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // Only token travels as a parameter. sessionId is never copied into the map and is
        // formatted into the REFUSE_GROUP URL instead, so it must be present in params for the
        // path to name the right space.
        requestParams.put("token", params.get("token"));
        // Refusing uses method code 3, the same code deleteStatus and dislikeStatus use, and the
        // reply is parsed only as BaseResponse.
        GsonRequest<BaseResponse> request = new GsonRequest<>(3, String.format(Api.REFUSE_GROUP.url(), params.get("sessionId")), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 批准加入邮局
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>sessionId</b> 邮局id<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long agreeJoinSpace(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // The body matches refuseJoinSpace, a token only. The two calls differ only in URL
        // template, method code and response type.
        requestParams.put("token", params.get("token"));
        // Accepting uses method code 2 and parses into AgreeSpaceResponse rather than
        // BaseResponse, so the callback receives a different response type from the refuse path.
        GsonRequest<AgreeSpaceResponse> request = new GsonRequest<>(2, String.format(Api.AGREE_GROUP.url(), params.get("sessionId")), requestParams,
                AgreeSpaceResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 更新邮局活跃度，包括名称，封面,权限设置
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>sessionId</b> 邮局id<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>name</b> 邮局名称<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>cover</b> 邮局封面<b>（IMG/URL）</b><b>可选</b></li>
     *            <li><b>defaultCover</b> 默认邮局封面<b>（url）</b><b>可选</b></li>
     *            <li><b>privacy</b> 权限设置（0:公开邮局,1:私密邮局）<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long putSpaceActive(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // putSpaceActive sends name, cover, defaultCover and privacy. updateSpace, further down,
        // sends joinAuditNeeded and searchable but not defaultCover. Choose the method by which
        // fields must reach the server.
        requestParams.put("token", params.get("token"));
        requestParams.put("name", params.get("name"));
        requestParams.put("cover", params.get("cover"));
        requestParams.put("defaultCover", params.get("defaultCover"));
        requestParams.put("privacy", params.get("privacy"));
        // sessionId picks the space through the PUT_SPACE_ACTIVE path and is not part of the
        // multipart body. Method code 2 matches updateSpace, which differs only in template and
        // copied keys.
        MultipartRequest<SpaceResponse> request = new MultipartRequest<>(2, String.format(Api.PUT_SPACE_ACTIVE.url(), params.get("sessionId")), requestParams,
                SpaceResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 更新邮局权限
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>sessionId</b> 邮局id<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>name</b> 邮局名称<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>cover</b> 邮局封面<b>（IMG/URL）</b><b>可选</b></li>
     *            <li><b>privacy</b> 权限设置（0:公开邮局,1:私密邮局）<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>joinAuditNeeded</b> 是否需要批准（<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>searchable</b> 是否允许搜索到（<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long updateSpace(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // Keys absent from params become null entries here too. For example, a caller that sets
        // only token, sessionId and privacy still produces a map holding six keys, five of them
        // null apart from privacy and token.
        requestParams.put("token", params.get("token"));
        requestParams.put("name", params.get("name"));
        requestParams.put("cover", params.get("cover"));
        requestParams.put("privacy", params.get("privacy"));
        requestParams.put("joinAuditNeeded", params.get("joinAuditNeeded"));
        requestParams.put("searchable", params.get("searchable"));
        // Multipart is needed because cover may be an image. The space id again goes into the path
        // via String.format on UPDATE_SPACE.
        MultipartRequest<SpaceResponse> request = new MultipartRequest<>(2, String.format(Api.UPDATE_SPACE.url(), params.get("sessionId")), requestParams,
                SpaceResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取邮局列表
     *
     * @param params 参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>listType</b> 列表类型，0:默认加入并且创建的列表 1:已加入且未退出列表 2.已退出列表<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>startTime</b> 查看的起始时间<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>keyword</b> 搜索关键字<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>pageSize</b> 分页大小<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getSpaceList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // All five keys are copied even when the caller leaves filters unset. listType selects
        // which membership list is returned, and startTime and pageSize together page through it.
        requestParams.put("token", params.get("token"));
        requestParams.put("listType", params.get("listType"));
        requestParams.put("startTime", params.get("startTime"));
        requestParams.put("keyword", params.get("keyword"));
        requestParams.put("pageSize", params.get("pageSize"));
        // Method code 0 with no id in the URL. The list comes back as SpaceListResponse.
        GsonRequest<SpaceListResponse> request = new GsonRequest<>(0, Api.GET_SPACE_LIST.url(), requestParams,
                SpaceListResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 加入多个邮局
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>spaceIds</b> 要加入的邮局Id数组<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long joinSpaces(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // spaceIds is forwarded exactly as the caller built it. This method does not join, split
        // or check the ids, so its shape must already match what the server expects.
        requestParams.put("spaceIds", params.get("spaceIds"));
        // Method code 1 against the fixed JOIN_SPACES URL. The reply is parsed only as
        // BaseResponse, so the callback learns success or failure but gets no space data.
        GsonRequest<BaseResponse> request = new GsonRequest<>(1, Api.JOIN_SPACES.url(), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取邮局的详情
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>sessionId</b> 邮局Id<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getSpace(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // The body is the token alone. The space is named only by sessionId in the GET_SPACE path.
        requestParams.put("token", params.get("token"));
        GsonRequest<SpaceResponse> request = new GsonRequest<>(0, String.format(Api.GET_SPACE.url(), params.get("sessionId")), requestParams,
                SpaceResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 发送加入邮局申请
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>sessionId</b> 邮局id<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long applyJionSpace(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // Applying uses method code 1 on APPLY_JOIN_SPACE with the space id in the path. Whether
        // the join is immediate or awaits approval is decided by the server, not here.
        GsonRequest<BaseResponse> request = new GsonRequest<>(1, String.format(Api.APPLY_JOIN_SPACE.url(), params.get("sessionId")), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取邮局封面图列表
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getSpaceCorvers(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // Only the token is sent. The cover list is parsed into StringsResponse, and its entries
        // are the URLs a caller can later pass as defaultCover.
        requestParams.put("token", params.get("token"));
        GsonRequest<StringsResponse> request = new GsonRequest<>(0, Api.GET_SPACE_COVERS.url(), requestParams,
                StringsResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 邀请用户加入邮局
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>spaceId</b> 邀请用户加入的邮局ID<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>inviterUid</b> 邀请人ID<b>（TEXT）</b><b>可选</b></li>
     *            <li><b>targetUids</b> 被邀请人ID<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long createInvitation(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // This method reads the space id from the key spaceId, not sessionId as the other space
        // calls do, so a caller reusing a sessionId map must rename the key.
        requestParams.put("token", params.get("token"));
        requestParams.put("inviterUid", params.get("inviterUid"));
        requestParams.put("targetUids", params.get("targetUids"));
        // spaceId is formatted into CREATE_INVITATION rather than sent in the body, and the reply
        // is parsed as SpaceResponse.
        GsonRequest<SpaceResponse> request = new GsonRequest<>(1, String.format(Api.CREATE_INVITATION.url(), params.get("spaceId")), requestParams,
                SpaceResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }
}
