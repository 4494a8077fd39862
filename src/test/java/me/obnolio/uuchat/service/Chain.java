package me.obnolio.uuchat.service;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.model.Account;
import me.obnolio.uuchat.model.SmsCode;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DBUtil;

/**
 * Test helper: sends requests through ServiceHelper, lets Host hand them to CoreService, and
 * collects the EventBus answers; joins and logs in users the way the join and login screens do
 * (request, then DBUtil.reset and DBUtil.saveAccount).
 */
public class Chain {

    private static final long WAIT_MILLIS = 20000;
    private static final AtomicInteger sPhones = new AtomicInteger(
            (int) (System.currentTimeMillis() / 1000 % 10000000) * 10);

    /** A user of the stand-in server: what was sent to join, and what came back. */
    public static final class Login {
        public final String phone;
        public final String password;
        public Account account;
        public String token;

        Login(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        public String uid() {
            return account.getUid();
        }
    }

    public final Context context = RuntimeEnvironment.getApplication();
    public final ServiceHelper helper;
    private final List<Object> mEvents = new ArrayList<Object>();

    public Chain() throws Exception {
        Host.startServer();
        helper = ServiceHelper.getInstance(context);
        EventBus.getDefault().register(this);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SuccessEvent event) {
        mEvents.add(event);
    }

    public void onEventMainThread(ErrorEvent event) {
        mEvents.add(event);
    }

    public static HashMap<String, Object> params(Object... keysAndValues) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** The params with the stored token, as the screens send them. */
    public HashMap<String, Object> withToken(Object... keysAndValues) {
        HashMap<String, Object> params = params(keysAndValues);
        params.put("token", AccountUtil.getToken(context));
        return params;
    }

    /** Waits for count answers to the request and returns them in order. */
    public List<Object> answers(final long requestId, final int count) throws Exception {
        final List<Object> found = new ArrayList<Object>();
        boolean done = Host.await(() -> {
            found.clear();
            for (Object event : mEvents) {
                long id = event instanceof SuccessEvent ? ((SuccessEvent) event).getRequestId()
                        : ((ErrorEvent) event).getRequestId();
                if (id == requestId) {
                    found.add(event);
                }
            }
            return found.size() >= count;
        }, WAIT_MILLIS);
        assertTrue("no answer to request " + requestId, done);
        return found;
    }

    /** The result of a request that must succeed. */
    @SuppressWarnings("unchecked")
    public <T> T ok(long requestId) throws Exception {
        Object event = answers(requestId, 1).get(0);
        if (event instanceof ErrorEvent) {
            fail("request failed: " + event);
        }
        return (T) ((SuccessEvent) event).getObj();
    }

    /** The answer of a request that must fail. */
    public ErrorEvent error(long requestId) throws Exception {
        Object event = answers(requestId, 1).get(0);
        if (event instanceof SuccessEvent) {
            fail("request succeeded: " + event);
        }
        return (ErrorEvent) event;
    }

    /** A fresh user: sms code, join, then the account's database opened and the account stored. */
    public Login join(String nickname) throws Exception {
        Login login = new Login("13" + String.format("%09d", sPhones.incrementAndGet()), "a1b2c3d4");
        ok(helper.getSmsCode(params("phone", login.phone, "type", SmsCode.TYPE_REG)));
        String code = server.RestServer.smsCode(login.phone);
        login.account = ok(helper.join(params("phone", login.phone, "password", login.password,
                "nickname", nickname, "sex", 1, "code", code)));
        open(login);
        return login;
    }

    /** Logs the user in again, switching the local database to theirs (another device). */
    public Login login(Login login) throws Exception {
        login.account = ok(helper.login(params("phone", login.phone, "password", login.password)));
        open(login);
        return login;
    }

    private void open(Login login) {
        DBUtil.reset(context);
        DBUtil.saveAccount(login.account);
        login.token = AccountUtil.getToken(context);
    }
}
