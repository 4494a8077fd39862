/*
 * Manages the ActiveAndroid database of the signed-in account and persists server models into it.
 * reset points ActiveAndroid at a file named after the current uid, so it has to run before the
 * save methods for their rows to land in that account's file. Each save method either updates a
 * fixed list of columns on an existing row or inserts a new one. The user saves then replace the
 * user's tag links through saveTags when a tag list is present, and saveUser and saveFriends
 * compute a sort key with ContactsUtil.getPingYin.
 */
package me.obnolio.uuchat.util;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.query.Delete;

import java.util.ArrayList;

import me.obnolio.uuchat.model.Account;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.Tag;
import me.obnolio.uuchat.model.Tag_User_Relation;
import me.obnolio.uuchat.model.User;

public class DBUtil {

	/**
	 * Passed to ActiveAndroid.initialize as its logging flag on every reset.
	 */
	private static final boolean loggingEnabled = true;
	
	private DBUtil(){}
	
    public static void reset(Context context){
    	String uid = AccountUtil.getUid(context);
    	// For uid "1001" the file is "1001.db"; a null uid gives "null.db" through string
    	// concatenation.
    	String databaseName = uid + ".db";
        if(!(context instanceof Application)){
        	// The configuration is built from the application context rather than from an Activity
        	// or Service passed in.
        	context = context.getApplicationContext();
        }
    	// The open database is disposed first so the initialize call below takes effect with the
    	// new file name.
    	if (ActiveAndroid.isInitialized()) {
            ActiveAndroid.dispose();
        }
    	Configuration configuration = builderConfiguration(context, databaseName);
        ActiveAndroid.initialize(configuration, loggingEnabled);
    }

    private static Configuration builderConfiguration(Context context, String databaseName){
    	Configuration.Builder builder = new Configuration.Builder(context);
        // Only the file name is set; every other setting keeps the builder's default.
        builder.setDatabaseName(databaseName);
        return builder.create();    
    }
    
    public static void saveAccount(Account account){
        User user = new User(account);
        // On update only the listed columns change; sortKey and isFriend keep their stored values,
        // which saveUser and saveFriends maintain.
        if(user.exists()){
            user.update("username=?,nickname=?,avatar=?,sex=?,birthday=?,city=?,college=?,desc=?,version=?,likedNum=?,disLikedNum=?,avatarVerifyState=?,isVerified=?",
                    user.getUsername(),user.getNickname(),user.getAvatar(),user.getSex(),user.getBirthday(),user.getCity(),user.getCollege()
                    ,user.getDesc(),user.getVersion(),user.getLikedNum(),user.getDisLikedNum(),user.getAvatarVerifyState(),user.isVerified());
        }else{
        	user.save();
        }
        // The whole in-memory user cache is cleared, not just this user's entry, so later reads go
        // back to the database.
        MemeryCache<String,User> mc = MemeryCache.getUserIntence();
        if(mc!=null){
        	mc.clear();
        }
        ArrayList<Account.Tag> tags = account.getTagList();
		// A null tag list leaves existing tag links untouched, while an empty list makes saveTags
		// delete them all.
		if(tags != null){
            saveTags(user,getRealtags(tags));
        }
    }

	/**
	 * Copies only name and tagId into Tag models; these objects are not saved, and saveTags reads
	 * only their ids.
	 */
	private static ArrayList<Tag> getRealtags(ArrayList<Account.Tag> tags) {
		ArrayList<Tag> realtags = new ArrayList<Tag>();
		Tag t;
		for(Account.Tag tag:tags){
			t = new Tag();
			t.setName(tag.getName());
			t.setTagId(tag.getTagId());
			realtags.add(t);
		}
		return realtags;
	}

	public static void saveTags(User user, ArrayList<Tag> tags) {
		// Deletes every link for the user's uid before inserting, so stored links end up matching
		// the list; a tag repeated in the list is inserted once per occurrence.
		new Delete()
        .from(Tag_User_Relation.class)
        .where("userId=?",user.getUid())
        .execute();
		Tag_User_Relation tag_user_relation;
        for(Tag g:tags){
        	tag_user_relation = new Tag_User_Relation();
        	tag_user_relation.setTagId(g.getTagId());
        	tag_user_relation.setUserId(user.getUid());
        	tag_user_relation.save();
        }
	}

    public static void saveUser(User user){
    	if(user.exists()){
    	    // For an existing user the sort key comes from the real name already stored locally,
    	    // not from the incoming object, and isFriend is not among the updated columns, so the
    	    // friend flag is kept.
    	    User localUser = User.getUser(user.getUid());
    	    user.setSortKey( ContactsUtil.getPingYin(localUser.getRealName()));
            user.update("username=?,nickname=?,avatar=?,sex=?,birthday=?,city=?,college=?,desc=?,version=?,likedNum=?,disLikedNum=?,sortKey=?,avatarVerifyState=?,isVerified=?",
                    user.getUsername(),user.getNickname(),user.getAvatar(),user.getSex(),user.getBirthday(),user.getCity(),user.getCollege()
                    ,user.getDesc(),user.getVersion(),user.getLikedNum(),user.getDisLikedNum(),user.getSortKey(),user.getAvatarVerifyState(),user.isVerified());
        }else{
            // New users get their sort key from the incoming real name, e.g. "李雷" gives "L".
            user.setSortKey( ContactsUtil.getPingYin(user.getRealName()));
        	user.save();
        }
        ArrayList<Tag> tags = user.getTagList();
		if(tags!=null){
            saveTags(user, tags);

        }
    }

    public static void saveFriends(User user){
        // Set before the branch so both the update (isFriend column) and the insert store the
        // flag.
        user.setFriend(true);
    	if(user.exists()){
            User localUser = User.getUser(user.getUid());
            user.setSortKey( ContactsUtil.getPingYin(localUser.getRealName()));
            user.update("username=?,nickname=?,avatar=?,sex=?,birthday=?,city=?,college=?,desc=?,version=?,likedNum=?,disLikedNum=?,sortKey=?,isFriend=?,avatarVerifyState=?,isVerified=?",
                    user.getUsername(),user.getNickname(),user.getAvatar(),user.getSex(),user.getBirthday(),user.getCity(),user.getCollege()
                    ,user.getDesc(),user.getVersion(),user.getLikedNum(),user.getDisLikedNum(),user.getSortKey(),user.isFriend(), user.getAvatarVerifyState(),user.isVerified());
        }else{
            // Unlike saveUser, a new friend's sort key comes from the nickname rather than the
            // real name.
            user.setSortKey( ContactsUtil.getPingYin(user.getNickname()));
            user.save();
        }
        ArrayList<Tag> tags = user.getTagList();
		if(tags!=null){
            saveTags(user,tags);
        }
    }

    public static void saveStatus(Status status){
        // Only the listed counters, flags and content fields are refreshed on an existing status;
        // other columns keep their stored values.
        if(status.exists()){
            status.update("commentNum=?,stickerCommentNum=?,likedNum=?,isLiked=?,isActive=?,contentType=?,videoInfo=?,maskCode=?,state=?",
                    status.getCommentNum(),status.getStickerCommentNum(),status.getLikedNum(),status.isLiked(),status.isActive(),status.getContentType(),status.getVideoInfo(),status.getMaskCode(),status.getState());
        }else{
            status.save();
        }
    }

}
