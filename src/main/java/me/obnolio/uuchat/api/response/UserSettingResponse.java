/*
 * Reply whose body wraps one UserSetting as result; it is null until parsing fills it.
 */
package me.obnolio.uuchat.api.response;

import me.obnolio.uuchat.model.UserSetting;

public class UserSettingResponse extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    public class Body {
        private UserSetting result;

        public UserSetting getResult() {
            return result;
        }
    }
}
