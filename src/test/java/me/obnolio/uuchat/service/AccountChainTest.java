/*
 * Runs account requests end to end. Each ServiceHelper call returns a request id, and Chain hands
 * the started service to CoreService and waits for the matching success or error event. Joining
 * and logging in must store the uid and a token locally. A login with a wrong password must fail
 * without touching the stored token. Profile and matching-sex changes must reach the local user
 * record and settings.
 */
package me.obnolio.uuchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.model.Account;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.UserSettingUtil;

/**
 * Joining, logging in and changing one's own profile and settings, through ServiceHelper,
 * CoreService, the processors and the stand-in REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChainTest {

    private Chain mChain;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // A new Chain per test makes sure the REST server runs and registers on the default
        // EventBus. tearDown unregisters it, so this test's listener receives nothing afterwards.
        mChain = new Chain();
        mContext = mChain.context;
    }

    @After
    public void tearDown() {
        mChain.close();
    }

    @Test
    public void joinAndLoginStoreTheAccountAndAWrongPasswordIsRefused() throws Exception {
        Chain.Login me = mChain.join("小明");
        assertEquals(me.uid(), AccountUtil.getUid(mContext));
        String joinToken = AccountUtil.getToken(mContext);
        assertNotNull(joinToken);
        assertEquals("小明", User.getUser(me.uid()).getNickname());

        // Clearing the stored account first means the uid and token read afterwards come from the
        // login alone.
        AccountUtil.clearAll(mContext);
        Account account = mChain.ok(mChain.helper.login(
                Chain.params("phone", me.phone, "password", me.password)));
        assertEquals(me.uid(), account.getUid());
        assertEquals(me.uid(), AccountUtil.getUid(mContext));
        String loginToken = AccountUtil.getToken(mContext);
        assertNotNull(loginToken);
        // The login token must differ from the one the join stored.
        assertNotEquals(joinToken, loginToken);

        ErrorEvent refused = mChain.error(mChain.helper.login(
                Chain.params("phone", me.phone, "password", "wrong-password")));
        // The error code and message are the server's answer to a wrong password. The stored token
        // stays the one from the successful login.
        assertEquals(10003, refused.getCode());
        assertEquals("密码错误", refused.getMsg());
        assertEquals(loginToken, AccountUtil.getToken(mContext));
    }

    @Test
    public void profileAndMatchingSexChangesAreStoredLocally() throws Exception {
        Chain.Login me = mChain.join("阿明");

        User updated = mChain.ok(mChain.helper.updateUser(
                mChain.withToken("uid", me.uid(), "nickname", "阿亮", "city", "杭州")));
        assertEquals("阿亮", updated.getNickname());
        User stored = User.getUser(me.uid());
        assertEquals("阿亮", stored.getNickname());
        assertEquals("杭州", stored.getCity());

        // The params value is a JSON string. After success, the local matching sex must read 2.
        mChain.ok(mChain.helper.SetMatchSex(mChain.withToken("params", "{\"matchingSex\":2}")));
        assertEquals(2, UserSettingUtil.getMatchingSex(mContext));
        // another device of the same account starts from the default and reads the server's value
        UserSettingUtil.storeMatchingSex(mContext, 3);
        mChain.ok(mChain.helper.GetMatchSex(mChain.withToken()));
        assertEquals(2, UserSettingUtil.getMatchingSex(mContext));
    }
}
