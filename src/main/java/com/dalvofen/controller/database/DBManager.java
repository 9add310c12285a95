/*
 * Stores users and projects in a local SQLite database through one writable connection opened by
 * DBHelper in the constructor and kept for the object's lifetime. Most write methods bind values
 * as SQL arguments and print and swallow SQLException, so callers get no failure signal; addUsers
 * rethrows and deleteAllProject does not catch. Read methods walk a cursor into new bean objects
 * and close it in finally, while queryCursor and queryCursorPro hand an open cursor to the caller.
 * closeDB closes the shared connection, so it belongs after every other call.
 */
package com.dalvofen.controller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName DBManager
 * @Description 本地数据库管理
 */
public class DBManager {

	/**
	 * Single shared connection used by every query and update; it stays open until closeDB.
	 */
	private SQLiteDatabase db;

	private DBHelper helper;

	public DBManager(Context contenxt) {

		helper = new DBHelper(contenxt);

		// Opens the database once here, so every method afterwards reuses the same handle instead
		// of reopening per call.
		db = helper.getWritableDatabase();

	}

	/**
	 * 添加一个用户
	 * @param user
	 */
	public void addUser(User user) {

		try {

			// The positional form depends on the table's column order: a null first column (read
			// back as _id elsewhere), then username, then password.
			String sql = "insert into user values(null,?,?)";

			Object[] binArgs = { user.getUsername(), user.getPassword() };

			db.execSQL(sql, binArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过向数据库插入完整的数据项添加一个项目数据
	 * @param pro
	 */
	public void addProject(Project pro) {
		try {
			// Positional values follow the project table's column order: null for the first
			// column, then proname, proimg, prosrc.
			String sql = "insert into project values(null,?,?,?)";
			Object[] binArgs = { pro.getProname(), pro.getProimg(),
					pro.getProsrc() };
			db.execSQL(sql, binArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有的项目数据
	 */
	public void deleteAllProject() {
		// Any SQLException propagates to the caller.
		String sql = "delete from project ";
		db.execSQL(sql);
	}

	/**
	 * Builds one Project per row from queryCursorPro; if that cursor is null or reading fails, the
	 * exception is printed and the list gathered so far (possibly empty) is returned, never null.
	 */
	public List<Project> queryAllProject() {
		List<Project> pro = null;
		Cursor cursor = null;
		try {

			pro = new ArrayList<Project>();
			Project p = null;
			cursor = queryCursorPro();
			while (cursor.moveToNext()) {
				p = new Project();
				p.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				p.setProname(cursor.getString(cursor.getColumnIndex("proname")));
				p.setProimg(cursor.getString(cursor.getColumnIndex("proimg")));
				p.setProsrc(cursor.getString(cursor.getColumnIndex("prosrc")));
				pro.add(p);
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pro;
	}

	/**
	 * 事务添加多个用户
	 * 
	 * @param users
	 *            用户列表
	 */
	public void addUsers(List<User> users) {

		// All inserts share one transaction: setTransactionSuccessful is reached only if every
		// insert succeeds, and endTransaction in finally commits in that case or rolls back
		// everything otherwise, after which the exception is rethrown.
		db.beginTransaction();

		try {

			String sql;

			for (User user : users) {

				sql = "insert into user values(null,?,?)";

				Object[] binArgs = { user.getUsername(), user.getPassword() };

				db.execSQL(sql, binArgs);

			}

			db.setTransactionSuccessful();

		}

		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		finally {

			db.endTransaction();
		}
	}

	/**
	 * 更新一个用户密码
	 * @param user
	 */
	public void updatePwd(User user) {
		try {
			// Matches by username, so every row with that name gets the new password; no matching
			// row changes nothing.
			String sql = "update user set password=? where username=?";

			Object[] binArgs = { user.getPassword(), user.getUsername() };

			db.execSQL(sql, binArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除一名用户
	 * @param user
	 */
	public void deleteUser(User user) {
		try {
			String sql = "delete from user where username=?";

			Object[] binArgs = { user.getUsername() };

			db.execSQL(sql, binArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询用户是否存在，返回匹配的用户
	 * @param user
	 */
	public User queryUser(User user) {

		User res = null;

		Cursor cursor = null;

		try {

			// A match needs both username and password equal.
			String sql = "select * from user where username=? and password=?";

			String selectionArgs[] = { user.getUsername(), user.getPassword() };

			cursor = db.rawQuery(sql, selectionArgs);

			if (cursor.moveToFirst()) {
				// Returns the caller's own object, not one built from the row, so its _id is
				// whatever the caller set; no match or an error gives null.
				res = user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return res;
	}

	/**
	 * 查询用户是否重复
	 * @param userName
	 */
	public boolean queryUserByName(String userName) {

		boolean res = false;

		Cursor cursor = null;

		try {

			// True when at least one row has this username, false on no match or on a query error.
			String sql = "select * from user where username=?";

			String selectionArgs[] = { userName };

			cursor = db.rawQuery(sql, selectionArgs);

			if (cursor.moveToFirst()) {
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return res;

	}

	/**
	 * 查询所有的用户数据
	 */
	public List<User> queryAll() {

		List<User> users = null;

		Cursor cursor = null;

		try {

			// Same pattern as queryAllProject: a null cursor or read error yields whatever rows
			// were gathered, never a null list.
			users = new ArrayList<User>();
			User user = null;

			cursor = queryCursor();

			while (cursor.moveToNext()) {

				user = new User();

				user.set_id(cursor.getInt(cursor.getColumnIndex("_id")));

				user.setUsername(cursor.getString(cursor
						.getColumnIndex("username")));

				user.setPassword(cursor.getString(cursor
						.getColumnIndex("password")));

				users.add(user);

			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return users;

	}

	/**
	 * 查询用户数据表返回由用户表列所构造的游标
	 */
	public Cursor queryCursor() {

		// Returns the open cursor, or null if the query throws; the caller owns it and must close
		// it.
		Cursor cursor = null;
		try {
			String sql = "select * from user";
			cursor = db.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 查询项目数据表返回由项目表列所构造的游标
	 */
	public Cursor queryCursorPro() {

		Cursor cursor = null;
		try {
			String sql = "select * from project";
			cursor = db.rawQuery(sql, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {

		if (db != null) {

			db.close();
		}
	}
}
