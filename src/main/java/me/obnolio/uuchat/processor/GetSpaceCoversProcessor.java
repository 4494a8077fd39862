/*
 * Fetches a list of space cover strings from SpaceResource and hands it to the callback. Parsing
 * runs in an AsyncTask so that onPostExecute reports on the main thread. Nothing is written to the
 * database.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StringsResponse;
import me.obnolio.uuchat.util.TaskUtil;

public class GetSpaceCoversProcessor extends AbstractProcessor {

  private SpaceResource mSpaceResource;

  public GetSpaceCoversProcessor(Context context) {
    mSpaceResource = new SpaceResource(context);
  }

  /**
   * Returns the generateRequestId value immediately. Success and failure callbacks both carry that
   * id rather than the resource's requestId.
   */
  @Override
  public long process(final Map<String, Object> params, final ProcessorCallback callback) {
    final long logicId = generateRequestId();
    mSpaceResource.getSpaceCorvers(params, new ResourceCallback() {

      @Override
      public void onSuccess(long requestId, BaseResponse response) {
        TaskUtil.<Void, Void, List<String>>executeAsyncTask(new AsyncTask<Void, Void, List<String>>() {

          @Override
          protected List<String> doInBackground(Void... args) {
            // A missing body or results list becomes null, and onPostExecute reports it as
            // DATA_FORMAT_ERROR. An empty list is still delivered as a success.
            StringsResponse rsp = (StringsResponse) response;
            StringsResponse.Body body = rsp.getBody();
            if (body == null) {
              return null;
            }
            List<String> covers = body.getResults();
            if (covers == null) {
              return null;
            }
            return covers;
          }

          @Override
          protected void onPostExecute(List<String> covers) {
            super.onPostExecute(covers);
            if (callback == null) {
              return;
            }
            if (covers == null) {
              callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                  Error.DATA_FORMAT_ERROR.msg());
              return;
            }
            callback.onSuccess(logicId, covers);
          }

        });
      }

      // Server and network failures are forwarded with their own code and message; only the id is
      // swapped for logicId.
      @Override
      public void onFailure(long requestId, int errCode, String errMsg) {
        if (callback == null) {
          return;
        }
        callback.onFailure(logicId, errCode, errMsg);
      }
    });
    return logicId;
  }

}
