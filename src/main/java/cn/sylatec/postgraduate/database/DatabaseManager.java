/*
 * Single shared access point to the local question database. getDatabase opens it through
 * PostgraduateDatabaseHelper, and every query method fetches the database from there, returning 0,
 * an empty string or an empty list when it is unavailable. Question and body rows are turned into
 * objects by readQuestion and readQuestionBody, which decrypt the text columns with AesUtils and a
 * key taken from JniUtil. executeSqlScript applies a batch of statements as one transaction.
 */
package cn.sylatec.postgraduate.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.sylatec.postgraduate.api.model.Category;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.util.AesUtils;
import cn.sylatec.postgraduate.util.JniUtil;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
	private Context context;
	private PostgraduateDatabaseHelper dbHelper;
	/**
	 * The one shared instance; it keeps whichever context was passed on first creation.
	 */
	private static DatabaseManager instance;

	/**
	 * 获得DatabaseManager实例
	 */
	public synchronized static DatabaseManager getInstance(Context context) {
		// Later calls get the existing manager and their context argument is ignored.
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	private DatabaseManager(Context context) {
		this.context = context;
		dbHelper = new PostgraduateDatabaseHelper(this.context);
	}

	/**
	 * After close, getInstance builds a fresh manager, but a caller still holding the old one gets
	 * null from getDatabase because its helper is gone.
	 */
	public void close() {
		if (instance != null) {
			dbHelper.close();
			dbHelper = null;
			instance = null;
		}
	}

	/**
	 * 获取和数据库相关联的SQLiteDatabase对象
	 */
	public synchronized SQLiteDatabase getDatabase() {
		// Stays null when the helper has been closed or opening fails, and callers test for that
		// before querying.
		SQLiteDatabase db = null;
		try {
			if (dbHelper != null) {
				db = dbHelper.getWritableDatabase();
				while (db.isDbLockedByOtherThreads() && db.isDbLockedByCurrentThread()) {
					Thread.sleep(10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * 获得数据库当前版本
	 */
	public String getVersion() {
		// Reads the ver column of the first version row; an empty table or any error leaves the
		// empty string.
		String ret = "";
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT * FROM version;", null);
				cursor.moveToFirst();
				ret = cursor.getString(cursor.getColumnIndex("ver"));
			} catch (Exception e) {
				Log.e("", e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

	/**
	 * 获取题干条数
	 */
	public int countQuestionBodies() {
		// Counts every row of question_body; stays 0 when the database is unavailable.
		int result = 0;
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("SELECT count(*) FROM question_body ", null);
			try {
				if (cursor.moveToNext()) {
					result = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 获取题目条数
	 */
	public int countQuestions() {
		// Same as countQuestionBodies, but for the question table.
		int result = 0;
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("SELECT count(*) FROM question ", null);
			try {
				if (cursor.moveToNext()) {
					result = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 通过科目id来获取有多少条题目
	 */
	public int countQuestionsByCateNo(String cateNo) {
		SQLiteDatabase db = getDatabase();
		int result = 0;
		if (db != null) {
			// The trailing % turns LIKE into a prefix match, so cateNo "01" also counts rows filed
			// under "0102" or "015".
			Cursor cursor = db.rawQuery("SELECT count(*) FROM question WHERE cateNo like ?", new String[] { cateNo + "%" });
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 通过科目id来获取有多少条题干
	 */
	public int countQuestionBodiesByCateNo(String cateNo) {
		int result = 0;
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			try {
				// Same prefix match as countQuestionsByCateNo, applied to question_body rows.
				Cursor cursor = db.rawQuery("SELECT count(*) FROM question_body WHERE cateNo like ? ", new String[] { cateNo + "%" });
				if (cursor.moveToNext()) {
					result = cursor.getInt(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取试题分类列表
	 */
	public List<Category> getCategories(int type, String findCateNo) {
		SQLiteDatabase db = getDatabase();
		List<Category> list = new ArrayList<Category>();
		if (db != null) {
			// Both arguments bind as text, and findCateNo is matched as a prefix as in the count
			// methods.
			Cursor cursor = db.rawQuery("SELECT * FROM category WHERE type = ? AND cateNo like ?", new String[] { type + "",
					findCateNo + "%" });
			while (cursor.moveToNext()) {
				Category category = new Category();
				category.cateNo = cursor.getString(cursor.getColumnIndex("cateNo"));
				category.prefix = cursor.getString(cursor.getColumnIndex("prefix"));
				category.name = cursor.getString(cursor.getColumnIndex("name"));
				// The type comes from the argument rather than the row, since the query already
				// filtered on it.
				category.type = type;
				list.add(category);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 通过分类ID来获取考试分类名称
	 */
	public String getCategoryName(String cateNo) {
		SQLiteDatabase db = getDatabase();
		// Stays the empty string when no category has this exact cateNo.
		String name = "";
		if (db != null) {
			Cursor cursor = db.rawQuery("SELECT name FROM category WHERE cateNo = ?", new String[] { cateNo });
			if (cursor.moveToNext()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	/**
	 * 读取所有题目列表
	 */
	public List<Question> readQuestions(Cursor cursor) {
		// Walks the cursor from its current position to the end without closing it, so the caller
		// owns and closes the cursor. Each question's bodies are loaded by a separate query on its
		// id.
		List<Question> questionList = new ArrayList<Question>();
		while (cursor.moveToNext()) {
			Question question = readQuestion(cursor);
			if (question != null) {
				question.bodyList = getQuestionBodies(question.id);
			}
			questionList.add(question);
		}
		return questionList;
	}

	/**
	 * 通过题目id来获得题目
	 */
	public Question findQuestion(int key) {
		// Loads only the question row; bodyList is not filled here, unlike readQuestions.
		Question question = null;
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("SELECT * FROM question WHERE id = ? ", new String[] { key + "" });
			if (cursor.moveToNext()) {
				question = readQuestion(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return question;
	}

	/**
	 * 通过题目id来获得题目
	 */
	public Question getQuestionById(int key) {
		// Runs the same query as findQuestion and likewise leaves bodyList unloaded.
		Question question = null;
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("SELECT * FROM question WHERE id = ? ", new String[] { key + "" });
			if (cursor.moveToNext()) {
				question = readQuestion(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return question;
	}

	/**
	 * 通过问题id来获得题干
	 */
	public List<QuestionBody> getQuestionBodies(int key) {
		// Returns every body row whose questionId matches, or an empty list if there are none.
		List<QuestionBody> list = new ArrayList<QuestionBody>();
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("SELECT * FROM question_body WHERE questionId = ? ", new String[] { key + "" });
			while (cursor.moveToNext()) {
				QuestionBody questionBody = readQuestionBody(cursor);
				list.add(questionBody);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 数据库转对象，要在这个方法里记载题目
	 */
	public Question readQuestion(Cursor cursor) {
		// The cursor must already sit on a row that has all of these columns. Title and comment
		// are decrypted and appended to the question's existing buffers, while the other fields
		// are copied as stored.
		Question question = new Question();
		question.id = cursor.getInt(cursor.getColumnIndex("id"));
		question.title.append(AesUtils.decryptAes(JniUtil.decryptionKey().getBytes(), cursor.getString(cursor.getColumnIndex("title"))));
		question.comment.append(AesUtils.decryptAes(JniUtil.decryptionKey().getBytes(),
				cursor.getString(cursor.getColumnIndex("comment"))));
		question.cateNo = cursor.getString(cursor.getColumnIndex("cateNo"));
		question.type = cursor.getInt(cursor.getColumnIndex("type"));
		question.questionType = cursor.getString(cursor.getColumnIndex("questionType"));
		question.year = cursor.getString(cursor.getColumnIndex("year"));
		question.tag = cursor.getInt(cursor.getColumnIndex("tag"));
		return question;
	}

	/**
	 * 数据库转对象，要在这个方法里记载题干
	 */
	public QuestionBody readQuestionBody(Cursor cursor) {
		QuestionBody questionBody = new QuestionBody();
		questionBody.id = cursor.getInt(cursor.getColumnIndex("id"));
		questionBody.questionId = cursor.getInt(cursor.getColumnIndex("questionId"));
		questionBody.cateNo = cursor.getString(cursor.getColumnIndex("cateNo"));
		questionBody.askTitle
				.append(AesUtils.decryptAes(JniUtil.decryptionKey().getBytes(), cursor.getString(cursor.getColumnIndex("askTitle"))));
		// The answer column is copied as stored, while askTitle and options are decrypted.
		questionBody.answer = cursor.getString(cursor.getColumnIndex("answer"));
		questionBody.options.append(AesUtils.decryptAes(JniUtil.decryptionKey().getBytes(),
				cursor.getString(cursor.getColumnIndex("options"))));
		questionBody.year = cursor.getString(cursor.getColumnIndex("year"));
		return questionBody;
	}

	/**
	 * 更新数据
	 */
	public String executeSqlScript(String sql) {
		// The literal "false" is returned both when every statement runs and when no database is
		// available. Only a failure returns something else, namely the exception message.
		String result = "false";
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				// Turns a Windows line ending after ";;" into a plain newline, so the split below
				// also finds statement ends in scripts with CRLF line breaks.
				String sqlText = sql.replace(";;\r\n", ";;\n");
				// A statement ends at ";;" and a line break, so a single ";" or line break stays in
				// it; blank pieces, such as an empty last line, are skipped.
				for (String statement : sqlText.split(";;\n")) {
					if (statement.trim().length() == 0) {
						continue;
					}
					SQLiteStatement st;
					st = db.compileStatement(statement);
					st.execute();
				}
				// Reached only if every statement succeeded; a failure skips it, so endTransaction
				// rolls back all statements run so far.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				result = e.getMessage();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * 通过tag中是否有这个分类来查题干数量
	 */
	public int countQuestionBodiesWithTag(int tagBit) {

		try {

			// Counts bodies whose question has every bit of tagBit set in its tag. With tagBit 4,
			// a tag of 6 matches (6&4 = 4) and a tag of 3 does not (3&4 = 0). Bodies with no
			// matching question get a null tag and are left out.
			String sql = "select Count(*) from question_body left join question on question.id=question_body.questionId where question.tag&"
					+ tagBit + "=" + tagBit;
			Cursor cursor = getDatabase().rawQuery(sql, null);
			int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
			cursor.close();
			return count;
		} catch (IllegalStateException exc) {
			exc.printStackTrace();
		}
		return 0;
	}
}
