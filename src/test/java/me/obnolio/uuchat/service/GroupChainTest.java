/*
 * Creates a space and a group party as the last-joined user, then logs in as the other user and
 * checks both the lists the server returns and the local tables. In the space test a recommended
 * space is listed but not stored until bob joins it and reloads his own list. In the party test a
 * listed party is stored before joining, and joining raises the count from 1 to 2 both in the
 * answer and locally. The two static finders pick one item from a list by its id.
 */
package me.obnolio.uuchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.model.Space;

/**
 * Spaces and group parties: one user makes one, another finds it in a list and joins.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChainTest {

    private Chain mChain;

    @Before
    public void setUp() throws Exception {
        mChain = new Chain();
    }

    @After
    public void tearDown() {
        mChain.close();
    }

    /**
     * A linear search by space id. It throws AssertionError instead of returning null, so a
     * missing space fails the test with its id in the message.
     */
    private static Space space(List<Space> spaces, String spaceId) {
        for (Space space : spaces) {
            if (spaceId.equals(space.getSpaceId())) {
                return space;
            }
        }
        throw new AssertionError("space " + spaceId + " not listed");
    }

    /**
     * The same search by group party id, failing the same way.
     */
    private static GroupParty party(List<GroupParty> parties, String partyId) {
        for (GroupParty party : parties) {
            if (partyId.equals(party.getGroupPartyId())) {
                return party;
            }
        }
        throw new AssertionError("party " + partyId + " not listed");
    }

    @Test
    public void recommendedSpaceIsJoinedAndOnlyMySpacesAreStored() throws Exception {
        Chain.Login bob = mChain.join("乙");
        mChain.join("甲");

        Space created = mChain.ok(mChain.helper.getCreateSpace(mChain.withToken("name", "读书会",
                "privacy", Space.APACE_PRIVACY_PUBLIC, "joinAuditNeeded", Space.SPACE_JOIN_WITHOUT_AUDIT,
                "searchable", Space.SPACE_SEARCHABLE_YES)));
        String spaceId = created.getSpaceId();
        assertEquals("读书会", Space.getSpaceById(spaceId).getName());
        // The creator's stored copy is already marked as joined.
        assertTrue(Space.getSpaceById(spaceId).isJoined());

        mChain.login(bob);
        List<Space> recommended = mChain.ok(mChain.helper.getSpaceList(
                mChain.withToken("listType", Space.TEAM_LIST_TYPE_RECOMMEND)));
        // In bob's recommended list the space is not joined.
        assertFalse(space(recommended, spaceId).isJoined());
        // It is not stored on bob's side either.
        assertNull(Space.getSpaceById(spaceId));

        // joinSpaces answers with no object, so ok gives null here.
        assertNull(mChain.ok(mChain.helper.joinSpaces(mChain.withToken("spaceIds", spaceId))));
        List<Space> mine = mChain.ok(mChain.helper.getSpaceList(
                mChain.withToken("listType", Space.TEAM_LIST_TYPE_MY)));
        assertTrue(space(mine, spaceId).isJoined());
        Space stored = Space.getSpaceById(spaceId);
        assertTrue(stored.isJoined());
        // Two members: the creator and bob.
        assertEquals(2, stored.getMembersCount());
    }

    @Test
    public void listedPartyIsJoinedAndItsCountRisesLocally() throws Exception {
        Chain.Login bob = mChain.join("乙");
        mChain.join("甲");

        GroupParty created = mChain.ok(mChain.helper.createGroupParty(mChain.withToken("title", "周末爬山",
                "startTime", System.currentTimeMillis() + 86400000L, "location", "西湖",
                "isPhoneNumNeeded", false)));
        String partyId = created.getGroupPartyId();
        GroupParty stored = GroupParty.getGroupParty(partyId);
        assertEquals("周末爬山", stored.getTitle());
        // The creator counts as the one participant.
        assertEquals(1, stored.getParticipantCount());

        mChain.login(bob);
        List<GroupParty> listed = mChain.ok(mChain.helper.getGroupPartyList(
                mChain.withToken("listType", 4, "startTime", 0L, "pageSize", 20)));
        assertFalse(party(listed, partyId).isParticipated());
        // The listed party is stored locally before bob joins it.
        assertNotNull(GroupParty.getGroupParty(partyId));

        GroupParty joined = mChain.ok(mChain.helper.participate(mChain.withToken("groupPartyId", partyId)));
        assertEquals(2, joined.getParticipantCount());
        // The stored count matches the answer, and the stored party is marked as participated.
        assertEquals(2, GroupParty.getGroupParty(partyId).getParticipantCount());
        assertTrue(GroupParty.getGroupParty(partyId).isParticipated());
    }
}
