/*
 * Reads the list of available tags and submits the set of tags the user joins. Both methods put
 * the token, plus tagIds for the write, into a fresh map and send a GsonRequest against a fixed
 * Api URL. They return the request id that both listeners pass to the callback. Reading uses
 * method code 0 and parses into TagListResponse. Writing uses code 1 and parses into BaseResponse.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.TagListResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class TagsResource extends BaseResource {

    public TagsResource(Context context) {
        super(context);
    }

    /**
     * 获取标签列表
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
    public long getTagList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // The token is the only field sent, and any other key in params is ignored.
        requestParams.put("token", params.get("token"));
        GsonRequest<TagListResponse> request = new GsonRequest<>(0, Api.GET_TAGS.url(), requestParams,
                TagListResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 发送加入多个标签请求
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>tagIds</b> 要加入的标签Id数组<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long setTags(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // tagIds is forwarded exactly as the caller built it. This method neither joins nor checks
        // the ids, and a missing value is stored as null.
        requestParams.put("tagIds", params.get("tagIds"));
        GsonRequest<BaseResponse> request = new GsonRequest<>(1, Api.SET_TAGS.url(), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }
}
