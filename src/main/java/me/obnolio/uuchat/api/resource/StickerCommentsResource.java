/*
 * Creates comments on a sticker and lists the comments a sticker has received. Both methods read
 * the sticker's id from the key statusId and format it into an Api URL template, copy the token
 * and their own optional fields into a fresh map, send a GsonRequest through executeRequest, and
 * return the request id that both listeners carry to the callback. Creating uses method code 1 and
 * parses into StickerCommentResponse. Listing uses code 0 and parses into
 * StickerCommentListResponse.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.StickerCommentListResponse;
import me.obnolio.uuchat.api.response.StickerCommentResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class StickerCommentsResource extends BaseResource {

    public StickerCommentsResource(Context context) {
        super(context);
    }

    /**
     * 创建贴图评论
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>statusId</b> 被评论的贴图Id<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>labels</b> 标签<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long createStickerComment(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // The sticker id is not copied into the body, since it travels only in the
        // CREATE_STICKER_COMMENT path.
        requestParams.put("token", params.get("token"));
        // labels is forwarded as the caller built it. A missing value becomes a null entry rather
        // than an absent key.
        requestParams.put("labels", params.get("labels"));
        GsonRequest<StickerCommentResponse> request = new GsonRequest<>(1, String.format(Api.CREATE_STICKER_COMMENT.url(), params.get("statusId")), requestParams,
                StickerCommentResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取贴图评论列表
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>statusId</b> 被评论的贴图Id<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>startTime</b> 起始时间<b>（INT）</b><b>可选</b></li>
     *            <li><b>pageSize</b> 页大小<b>（INT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getStickerCommentList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // startTime and pageSize page through the comments, while statusId chooses which sticker's
        // comments are returned.
        requestParams.put("token", params.get("token"));
        requestParams.put("startTime", params.get("startTime"));
        requestParams.put("pageSize", params.get("pageSize"));
        GsonRequest<StickerCommentListResponse> request = new GsonRequest<>(0, String.format(Api.GET_STICKER_COMMENT_LIST.url(), params.get("statusId")), requestParams,
                StickerCommentListResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }
}
