/*
 * Keeps one SQLite database file per user id and one shared helper for the current user.
 * getInstance replaces the helper whenever a different user is requested, closing the old one
 * first, and open lazily obtains and caches a writable handle. When a database is first created,
 * onCreate builds one table per annotated entity class from its field annotations and then runs
 * the fixed statements for tables that have no entity class.
 */
package cn.tornenia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.entity.BuddyInvent;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.IndexInfo;
import cn.tornenia.entity.LatestMessage;
import cn.tornenia.entity.MagazineInfo;
import cn.tornenia.entity.PublicNotice;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.group.GroupMemberInvent;
import cn.tornenia.entity.group.GroupNotice;

import java.lang.reflect.Field;

/**
 * 数据库帮助类，每个用户一个数据库<br/>
 * 带@Table注解的实体按注解建表，其余表由各Adapter的SQL决定
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on databases
	 * created with an older number.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The shared helper and the user id it was built for; both are read and written only inside
	 * the synchronized static methods.
	 */
	private static DatabaseHelper instance;
	private static long instanceUserid;

	/**
	 * 按注解建表的实体
	 */
	private static final Class<?>[] ENTITIES = { UserInfo.class, ClubInfo.class, GroupInfo.class, GroupNotice.class,
			GroupChatEntity.class, ActivityChatEntity.class, LatestMessage.class, MagazineInfo.class, BuddyInvent.class,
			UserActivity.class, UserGroup.class, IndexInfo.class, PublicNotice.class, ActivityInvite.class,
			ClubUserInfo.class, GroupMemberInvent.class };

	/**
	 * 没有实体的表
	 */
	private static final String[] TABLES = {
			"create table user_nearby (userid INTEGER, createtime INTEGER)",
			"create table user_friend (userid INTEGER, friendid INTEGER, src INTEGER, status INTEGER)",
			"create table user_black (userid INTEGER, blackid INTEGER, status INTEGER, time INTEGER)",
			"create table user_attention (attentionid INTEGER, userid INTEGER, contract INTEGER, status INTEGER, "
					+ "createtime INTEGER, latest_time INTEGER DEFAULT 0, old_time INTEGER DEFAULT 0)",
			"create table user_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, targetid INTEGER, fromid INTEGER, "
					+ "createtime INTEGER, content TEXT, type INTEGER, src INTEGER, username TEXT, shead TEXT, seq INTEGER, "
					+ "ltime INTEGER, sex INTEGER, status INTEGER)",
			"create table user_chatgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, clubid INTEGER, targetid INTEGER, "
					+ "fromid INTEGER, content TEXT, type INTEGER, createtime INTEGER, status INTEGER, shead TEXT, username TEXT, "
					+ "birthday TEXT, sex INTEGER, seattype INTEGER, seat TEXT, seq INTEGER, lat REAL, lng REAL)",
			"create table match_users (clubid INTEGER, userid INTEGER, time INTEGER, isliked INTEGER, ismatched INTEGER, "
					+ "type INTEGER)",
			"create table magazine_list (magid INTEGER, type INTEGER, createtime INTEGER)",
			"create table group_list (groupid INTEGER, createtime INTEGER)",
			"create table msg_filter (command_id INTEGER, private_value INTEGER, userid INTEGER, createime INTEGER)",
			"create table group_member (userid INTEGER, type INTEGER, groupid INTEGER, alias TEXT)",
			"create table dynamic_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, infoid INTEGER, userid INTEGER, "
					+ "username TEXT, shead TEXT, type INTEGER, sex INTEGER, content TEXT, resource TEXT, time INTEGER, "
					+ "praiseid INTEGER, npraise INTEGER, ncomment INTEGER, lng REAL, lat REAL, randomimage INTEGER, "
					+ "ressize TEXT, attr TEXT, nplay INTEGER, hot INTEGER, flag INTEGER, nshare INTEGER)",
			"create table dynamic_reply (_id INTEGER PRIMARY KEY AUTOINCREMENT, replyid INTEGER, infoid INTEGER, "
					+ "userid INTEGER, username TEXT, shead TEXT, type INTEGER, content TEXT, sex INTEGER, time INTEGER, "
					+ "readflag INTEGER, interfaceflag INTEGER)" };

	/**
	 * Writable handle shared by every caller of open on this helper, fetched again once it is
	 * found closed.
	 */
	private SQLiteDatabase mDb;

	private DatabaseHelper(Context context, long userid) {
		// The application context lets the long-lived helper avoid holding an activity; user 42,
		// for example, gets the file tornenia_42.db.
		super(context.getApplicationContext(), "tornenia_" + userid + ".db", null, DATABASE_VERSION);
	}

	/**
	 * 取得用户的数据库，用户变化时换库
	 */
	public static synchronized DatabaseHelper getInstance(Context context, long userid) {
		// A request for user 7 after user 42 closes the helper for 42 before building one for 7,
		// so this class keeps at most one user's database open.
		if (instance == null || instanceUserid != userid) {
			clear();
			instance = new DatabaseHelper(context, userid);
			instanceUserid = userid;
		}
		return instance;
	}

	/**
	 * 关闭并丢弃当前用户的数据库（退出登录时）
	 */
	public static synchronized void clear() {
		// Closing the helper closes its open database, so handles returned earlier by open can no
		// longer be used.
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	public synchronized SQLiteDatabase open() {
		// Covers both the first call and a cached handle that was closed elsewhere.
		if (mDb == null || !mDb.isOpen()) {
			mDb = getWritableDatabase();
		}
		return mDb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Entity tables are created first, then the plain tables; a statement that fails throws
		// and aborts the creation step.
		for (Class<?> clz : ENTITIES) {
			db.execSQL(createSql(clz));
		}
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 由@Table/@Column生成建表语句，自增主键为INTEGER PRIMARY KEY AUTOINCREMENT，_id为INTEGER PRIMARY KEY
	 */
	private static String createSql(Class<?> clz) {
		// The class must carry @Table; otherwise getAnnotation returns null and building the name
		// throws NullPointerException.
		StringBuilder sql = new StringBuilder("create table ").append(clz.getAnnotation(Table.class).name()).append(" (");
		String sep = "";
		// Only fields with @Column become columns, in getDeclaredFields order, which Java does not
		// promise to match source order; superclass fields are not scanned.
		for (Field field : clz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			Id id = field.getAnnotation(Id.class);
			sql.append(sep).append(column.name()).append(' ').append(column.type().name());
			// For PublicNotice this yields create table public_notice (_id INTEGER PRIMARY KEY
			// AUTOINCREMENT, content TEXT, createtime INTEGER) when fields come back in
			// declaration order.
			if (id != null && id.autoIncrement()) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			} else if (id != null && "_id".equals(column.name())) {
				sql.append(" PRIMARY KEY");
			}
			// The separator starts empty so no comma comes before the first column; a class with
			// no @Column field yields an empty column list, which SQLite rejects.
			sep = ", ";
		}
		return sql.append(')').toString();
	}
}
