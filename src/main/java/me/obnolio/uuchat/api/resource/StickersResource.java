/*
 * Reads a page of stickers and the details of one sticker. Each method copies the token and its
 * own fields into a fresh map and sends a GsonRequest with method code 0 through executeRequest.
 * It returns the request id that both listeners pass to the callback. The single-sticker call
 * names the sticker through an Api URL template.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.StickerListResponse;
import me.obnolio.uuchat.api.response.StickerResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class StickersResource extends BaseResource {

    public StickersResource(Context context) {
        super(context);
    }

    /**
     * 获取贴图列表
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>pageSize</b> 页大小<b>（INT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getStickerList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // Only pageSize controls the list. Unlike the status lists, no startTime is copied, so any
        // startTime the caller adds to params is dropped.
        requestParams.put("pageSize", params.get("pageSize"));
        GsonRequest<StickerListResponse> request = new GsonRequest<>(0, Api.GET_STICKER_LIST.url(), requestParams,
                StickerListResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取贴图详情
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>stickerId</b> 贴图id<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getSticker(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // stickerId is both copied into the body and formatted into the GET_STICKER path on the
        // next line, so the id is sent twice.
        requestParams.put("stickerId", params.get("stickerId"));
        // The reply is parsed as StickerResponse, while the list call parses into
        // StickerListResponse.
        GsonRequest<StickerResponse> request = new GsonRequest<>(0, String.format(Api.GET_STICKER.url(), params.get("stickerId")), requestParams,
                StickerResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }
}
