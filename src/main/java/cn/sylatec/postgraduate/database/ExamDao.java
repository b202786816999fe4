/*
 * Stores and queries practice exams and builds their question lists. Exam rows and per-body answer
 * records (the exam and exam_records tables) live in the database reached through RecordDao.
 * Questions and their bodies are read through DatabaseManager, and an Exam's questionIds holds the
 * comma-separated id list that links the two. The creation methods insert a row first to get its
 * id, then fill in question ids and a title and update the row, deleting it again if an exception
 * occurs. Loading turns the id list back into Question objects, restores saved answers for each
 * body and caps A2 and B body counts, while the count and score methods read exam_records. Several
 * queries add a userId filter only when a session exists or the user id is non-empty.
 */
package cn.sylatec.postgraduate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sylatec.postgraduate.Constants;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.api.model.SimulateType;
import cn.sylatec.postgraduate.util.MiscUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every method fetches its database handle on each call instead of holding one; only the context
 * is kept. The three list methods for custom and finished exams are synchronized on this instance,
 * and the others are not.
 */
public class ExamDao {
	
	/**
	 * Used to reach the database singletons and the string resources for titles.
	 */
	private Context context;
	
	/**
	 * Protected, so instances come from this package or from subclasses.
	 */
	protected ExamDao(Context context){
		this.context = context;
	}

	/**
	 * Deletes the exam row and its answer records in one transaction, both limited to the current
	 * user id. Returns true only when exactly one exam row was removed. Records are deleted
	 * whether or not the exam row existed.
	 */
	public boolean deleteExam(int examId) {
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		db.beginTransaction();
		int num = db.delete("exam", "id = ? AND userId = ?", new String[]{examId + "", MiscUtils.getUserId()});
		db.delete("exam_records", "examId = ? AND userId = ?", new String[]{examId + "", MiscUtils.getUserId()});
		db.setTransactionSuccessful();
		db.endTransaction();
		return num == 1 ? true : false;
	}

	/**
	 * Matches titles by prefix through LIKE, so "Mock" also removes "Mock 12", and any % or _ in
	 * the title acts as a wildcard. Rows are deleted however many match, but the result is true
	 * only for exactly one. exam_records rows are left in place.
	 */
	public boolean deleteExamByTitle(String title) {
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		db.beginTransaction();
		int num = db.delete("exam", " title like ? AND userId = ?", new String[]{title + "%", MiscUtils.getUserId()});
		db.setTransactionSuccessful();
		db.endTransaction();
		return num == 1 ? true : false;
	}
	
	/**
	 * The delete is by examId only, so records of every user with that exam id are removed.
	 */
	public void deleteExamRecords(int examId) {
		SQLiteDatabase db;
		// 0 clears the records of all finished exams
		if (examId == 0) {
			// The finished-exam list is read before the transaction opens. Its rows are filtered
			// by user only when a session exists.
			List<Exam> list = listFinishedExams();
			db = RecordDao.getInstance(context).getDatabase();
			db.beginTransaction();
			if (list != null) {
				for (Exam exam : list) {
					db.delete("exam_records", "examId = ? ", new String[]{exam.id + ""});
				}
			}
		}
		else {
			db = RecordDao.getInstance(context).getDatabase();
			db.beginTransaction();
			db.delete("exam_records", "examId = ? ", new String[]{examId + ""});
		}
		// Both branches leave db inside an open transaction, so this commit covers whichever
		// deletes ran.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Custom exams are type 1 rows. With no session the query returns type 1 rows of every user.
	 * The list is empty, not null, when the database is unavailable.
	 */
	public synchronized List<Exam> listCustomExams() {
		List<Exam> list = new ArrayList<>();
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			boolean hasSession = MiscUtils.hasSession();
			String sql = hasSession ? "SELECT * FROM exam WHERE type = 1 AND userId = ?"
					: "SELECT * FROM exam WHERE type = 1";
			Cursor cursor = db.rawQuery(sql, hasSession ? new String[]{MiscUtils.getUserId() + ""} : null);
			while (cursor.moveToNext()) {
				Exam exam = cursorToExam(cursor);
				list.add(exam);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Finished exams are type 0 rows with status 2, returned in whatever order SQLite gives.
	 */
	public synchronized List<Exam> listFinishedExams() {
		List<Exam> list = new ArrayList<>();
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			boolean hasSession = MiscUtils.hasSession();
			String sql = hasSession ? "SELECT * FROM exam WHERE type = 0  and status=2 AND userId = ?"
					: "SELECT * FROM exam WHERE type = 0  and status=2";
			Cursor cursor = db.rawQuery(sql, hasSession ? new String[]{MiscUtils.getUserId() + ""} : null);
			while (cursor.moveToNext()) {
				Exam exam = cursorToExam(cursor);
				list.add(exam);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * currentPage goes straight into SQLite's LIMIT offset, count form, so it is a row offset, not
	 * a page index. For example, currentPage 20 with itemsPerPage 10 returns the 21st to 30th
	 * newest finished exams by createdate.
	 */
	public synchronized List<Exam> listFinishedExamsPage(int currentPage, int itemsPerPage) {
		List<Exam> list = new ArrayList<>();
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			boolean hasSession = MiscUtils.hasSession();
			String sql = hasSession ? "SELECT * FROM exam WHERE type = 0  and status=2 AND userId = ?"
					: "SELECT * FROM exam WHERE type = 0  and status=2";
			sql = sql + " order by createdate desc limit ?, ?";
			// Argument order follows the placeholders: userId first when present, then the offset,
			// then the row count.
			String[] args = hasSession ? new String[]{MiscUtils.getUserId() + "", currentPage + "", itemsPerPage + ""}
					: new String[]{currentPage + "", itemsPerPage + ""};
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				Exam exam = cursorToExam(cursor);
				list.add(exam);
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * The count query yields a single row, so the loop reads it once. 0 is returned when the
	 * database is unavailable.
	 */
	public int countFinishedExams() {
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		int num = 0;
		if (db != null) {
			boolean hasSession = MiscUtils.hasSession();
			String sql = hasSession ? "SELECT count(*) FROM exam WHERE type = 0  and status=2  AND userId = ?"
					: "SELECT count(*) FROM exam WHERE type = 0  and status=2 ";
			sql = sql + " order by createdate desc ";
			Cursor cursor = db.rawQuery(sql, hasSession ? new String[]{MiscUtils.getUserId() + ""} : null);
			while (cursor.moveToNext()) {
				num = cursor.getInt(0);
			}
			cursor.close();
		}
		return num;
	}
	
	/**
	 * Turns a comma-separated id list into questions in list order, with bodies attached and saved
	 * answers restored for examId. A2 and B questions are capped by their total body count across
	 * the whole list, using the SimulateType totals, while other types are all kept. Ids that find
	 * no question are skipped, and a non-numeric id throws NumberFormatException.
	 */
	public List<Question> loadExamQuestions(String questionIds, int examId) {
		
		List<Question> list = new ArrayList<>();
		
		// split drops trailing empty strings, and the check below skips the empty ones left before
		// or between commas, as in ",12,,13".
		String[] quesIdArray = questionIds.split(",");
		
		int numA2 = 0;
		int numB = 0;
		
		for (String ids : quesIdArray) {
			if (TextUtils.isEmpty(ids)) {
				continue;
			}
			Question question = DatabaseManager.getInstance(context).findQuestion(Integer.parseInt(ids));
			if (question != null) {
				question.bodyList = DatabaseManager.getInstance(context).getQuestionBodies(question.id);
				// The body list is fetched first because the A2 and B caps below count bodies, not
				// questions.
				// Records are restored for every body before any truncation below, so a body cut
				// by the cap still has its record restored.
				for(QuestionBody questionBody:question.bodyList) {
					RecordDao.getInstance(context).restoreExamRecord(examId, question, questionBody);
				}
				if (question.questionType.equals(SimulateType.A2.getName())) {
					if (numA2 + question.bodyList.size() <= SimulateType.A2.getTotalNum()) {
						list.add(question);
						numA2 = numA2 + question.bodyList.size();
					}
					else {
						// Partial fit keeps only the first (total - numA2) bodies. With a total of
						// 10, numA2 at 8 and a 4-body question, the question keeps bodies 0 and 1
						// and numA2 becomes 10. After that, every further A2 question fails both
						// tests and is dropped.
						if (numA2 < SimulateType.A2.getTotalNum() && numA2 + question.bodyList.size() > SimulateType.A2.getTotalNum()) {
							List<QuestionBody> list2 = new ArrayList<>();
							int num = SimulateType.A2.getTotalNum() - numA2;
							for (int i = 0; i < num; i++) {
								list2.add(question.bodyList.get(i));
							}
							// The question's own bodyList is cut in place, so the returned
							// Question carries only the kept bodies.
							question.bodyList.clear();
							question.bodyList.addAll(list2);
							list.add(question);
							numA2 = numA2 + question.bodyList.size();
						}
					}
					MiscUtils.logTest("ExamDAO getExamQuestionList numA2 = " + numA2);
				}
				else if (question.questionType.equals(SimulateType.B.getName())) {
					if (numB + question.bodyList.size() <= SimulateType.B.getTotalNum()) {
						list.add(question);
						numB = numB + question.bodyList.size();
					}
					else {
						if (numB < SimulateType.B.getTotalNum() && numB + question.bodyList.size() > SimulateType.B.getTotalNum()) {
							List<QuestionBody> list2 = new ArrayList<>();
							int num = SimulateType.B.getTotalNum() - numB;
							for (int i = 0; i < num; i++) {
								list2.add(question.bodyList.get(i));
							}
							question.bodyList.clear();
							question.bodyList.addAll(list2);
							list.add(question);
							numB = numB + question.bodyList.size();
						}
					}
				}
				else {
					list.add(question);
				}
			}
		}
		return list;
	}
	
	/**
	 * Same steps and caps as loadExamQuestions; the only difference is that each question is
	 * looked up with getQuestionById instead of findQuestion.
	 */
	public List<Question> loadExamQuestionsAll(String questionIds, int examId) {
		
		List<Question> list = new ArrayList<>();
		
		String[] quesIdArray = questionIds.split(",");
		
		int numA2 = 0;
		int numB = 0;
		
		for (String ids : quesIdArray) {
			if (TextUtils.isEmpty(ids)) {
				continue;
			}
			Question question = DatabaseManager.getInstance(context).getQuestionById(Integer.parseInt(ids));
			if (question != null) {
				question.bodyList = DatabaseManager.getInstance(context).getQuestionBodies(question.id);
				for(QuestionBody questionBody:question.bodyList) {
					RecordDao.getInstance(context).restoreExamRecord(examId, question, questionBody);
				}
				if (question.questionType.equals(SimulateType.A2.getName())) {
					if (numA2 + question.bodyList.size() <= SimulateType.A2.getTotalNum()) {
						list.add(question);
						numA2 = numA2 + question.bodyList.size();
					}
					else {
						if (numA2 < SimulateType.A2.getTotalNum() && numA2 + question.bodyList.size() > SimulateType.A2.getTotalNum()) {
							List<QuestionBody> list2 = new ArrayList<>();
							int num = SimulateType.A2.getTotalNum() - numA2;
							for (int i = 0; i < num; i++) {
								list2.add(question.bodyList.get(i));
							}
							question.bodyList.clear();
							question.bodyList.addAll(list2);
							list.add(question);
							numA2 = numA2 + question.bodyList.size();
						}
					}
					MiscUtils.logTest("ExamDAO getExamQuestionList numA2 = " + numA2);
				}
				else if (question.questionType.equals(SimulateType.B.getName())) {
					if (numB + question.bodyList.size() <= SimulateType.B.getTotalNum()) {
						list.add(question);
						numB = numB + question.bodyList.size();
					}
					else {
						if (numB < SimulateType.B.getTotalNum() && numB + question.bodyList.size() > SimulateType.B.getTotalNum()) {
							List<QuestionBody> list2 = new ArrayList<>();
							int num = SimulateType.B.getTotalNum() - numB;
							for (int i = 0; i < num; i++) {
								list2.add(question.bodyList.get(i));
							}
							question.bodyList.clear();
							question.bodyList.addAll(list2);
							list.add(question);
							numB = numB + question.bodyList.size();
						}
					}
				}
				else {
					list.add(question);
				}
			}
		}
		return list;
	}
	
	/**
	 * Matches on id only, and the current user id replaces the stored userId.
	 */
	public void updateExam(Exam exam) {
		if (exam != null) {
			SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
			ContentValues values = toContentValues(exam);
			db.update("exam", values , "id = ?", new String[]{exam.id + ""});
		}
	}
	
	/**
	 * examId is concatenated into the SQL, while userId goes in as a bound argument. The result is
	 * 0 when the database is unavailable.
	 */
	public int countExamRecords(int examId) {
		int progressNum = 0;
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			String userId = MiscUtils.getUserId();
			String sql = "SELECT count(*) FROM exam_records WHERE examId = " + examId;
			String[] args = null;
			// The userId filter is added only when the user id is non-empty; otherwise
			// records of every user are counted.
			if (!TextUtils.isEmpty(userId)) {
				sql += " and userId = ?";
				args = new String[]{userId};
			}
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor.moveToNext()) {
				progressNum = cursor.getInt(0);
			}
			cursor.close();
		}
		return progressNum;
	}
	
	/**
	 * Counts rows whose answer column is 1, under the same userId rule as countExamRecords.
	 */
	public int countCorrectRecords(int examId) {
		int correctNum = 0;
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			String userId = MiscUtils.getUserId();
			String sql = "SELECT count(*) FROM exam_records WHERE examId = " + examId + " AND answer = 1";
			String[] args = null;
			if (!TextUtils.isEmpty(userId)) {
				sql += " and userId = ?";
				args = new String[]{userId};
			}
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor.moveToNext()) {
				correctNum = cursor.getInt(0);
			}
			cursor.close();
		}
		return correctNum;
		
	}
	
	/**
	 * Gives the same number as countCorrectRecords, but it walks every record of the exam and
	 * counts the answer = 1 rows in Java.
	 */
	public int countCorrectAnswers(int examId) {
		int correctNum = 0;
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			String userId = MiscUtils.getUserId();
			String sql = "SELECT question_type,answer FROM exam_records WHERE examId = " + examId;
			String[] args = null;
			if (!TextUtils.isEmpty(userId)) {
				sql += " AND userId = ?";
				args = new String[]{userId};
			}
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				int answer = cursor.getInt(1);
				if (answer == 1) {
					correctNum++;
				}
			}
			cursor.close();
			
		}
		return correctNum;

	}
	
	/**
	 * Adds SimulateType.getScore() for each record whose answer is 1. question_type must equal the
	 * name of a SimulateType constant, because Enum.valueOf throws IllegalArgumentException
	 * otherwise, or NullPointerException on null. The lookup runs for every row, wrong answers
	 * included.
	 */
	public int sumCorrectScore(int examId) {
		int correctScore = 0;
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			String userId = MiscUtils.getUserId();
			String sql = "SELECT question_type,answer FROM exam_records WHERE examId = " + examId;
			String[] args = null;
			if (!TextUtils.isEmpty(userId)) {
				sql += " AND userId = ?";
				args = new String[]{userId};
			}
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				String type = cursor.getString(0);
				int answer = cursor.getInt(1);
				SimulateType simulateType = SimulateType.valueOf(type);
				if (answer == 1) {
					correctScore = correctScore + simulateType.getScore();
				}
			}
			cursor.close();
			
		}
		return correctScore;

	}
	
	/**
	 * Returns the newest type 0, status 1 exam. Otherwise it creates one holding up to 20 bodies
	 * of type 2 questions whose ids appear in no exam record. Returns null when the database is
	 * unavailable, when the question database is null, or when building throws.
	 */
	public Exam getOrCreateCurrentExam() {
		Exam exam = null;
        SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
        if (db != null) {
            boolean hasSession = MiscUtils.hasSession();
            String sql = hasSession ? "SELECT * FROM exam WHERE type = 0 and status=1  AND userId = ?"
                    : "SELECT * FROM exam WHERE type = 0 and status=1 ";
            sql += " order by createdate desc limit 0, 1";
            Cursor c = db.rawQuery(sql, hasSession ? new String[]{MiscUtils.getUserId() + ""} : null);
            if (c.moveToNext()) {
                exam = cursorToExam(c);
            }
            c.close();
            if (exam != null) {
                return exam;
            }
            else {
                StringBuilder questionIds = new StringBuilder();
            	// The new exam is saved with status 0, so the status 1 lookup above does not
            	// return it while its status stays 0.
            	exam = new Exam();
                exam.title = context.getResources().getString(R.string.part_1);
                exam.createDate = MiscUtils.formatDateTime(System.currentTimeMillis());
                exam.time = String.valueOf(0);
                exam.totalNum = 20;
                exam.status = 0;
                exam.type = 0;
                exam.correctScore = 0;
                exam.totalScore = 100;

                ContentValues values = toContentValues(exam);
                // Titles are unique: the row goes in without one, so that an older row still
                // holding the generic title cannot block it. Its id is the one the insert gives
                // back; the title with that id is set below.
                values.putNull("title");
                // The insert result becomes the id used for the numbered title, the update and the
                // cleanup delete.
                exam.id = (int) db.insert("exam", null, values);

                try {
                    SQLiteDatabase dbQuestion = DatabaseManager.getInstance(context).getDatabase();
                    if (dbQuestion != null) {
                    // The join yields one row per body, so limit 20 caps body rows, not questions,
                    // and the set then keeps each question id once. Answered ids come from
                    // exam_records of all users. HashSet order decides the order in which ids are
                    // appended.
                    sql = " select a.id from question a,question_body b where a.id = b.questionId and a.type=2 and a.[id] not in (" + getAnsweredQuestionIds() + ")";
                    sql += " ORDER BY a.[id] desc limit 0, 20 ";
                    c = dbQuestion.rawQuery(sql, null);
                    Set<Integer> set = new HashSet<>();
                    while (c.moveToNext()) {
                        set.add(c.getInt(0));
                    }
                    for (int quesId : set) {
                        questionIds.append(quesId);
                        questionIds.append(",");
                    }
                    c.close();

                    // trimQuestionIds regroups the ids by body count and brings the total toward
                    // 20 bodies.
                    exam.questionIds = trimQuestionIds(questionIds.toString(), 20);
                    
                    // The row id is appended to the resource title, so id 57 gives the part_1
                    // string followed by 57. The whole row is then rewritten with the ids and the
                    // title.
                    exam.title = context.getResources().getString(R.string.part_1) + exam.id;
                    db.update("exam", toContentValues(exam), "id = ?", new String[]{exam.id + ""});

                    return exam;
                    }


                } catch (Exception e) {
                    // The inserted row is removed so a failed build leaves no half-filled exam. If
                    // the handle was closed, a fresh one is fetched first.
                    e.printStackTrace();
                    if (db != null) { 
                    	if (!db.isOpen()) { 
                    		db = RecordDao.getInstance(context).getDatabase(); 
                    	}
                    	db.delete("exam", "id = ?", new String[]{exam.id + ""});
                    }
                }

            }
        }
    return null;
	}

/**
 * Builds a comma-joined list of distinct questionId values from every exam record, with no user
 * filter. The trailing comma is cut, so two answered questions give "5,9" and none gives an empty
 * string.
 */
private String getAnsweredQuestionIds() {
    String ids = "";
    SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
    if (db != null) {
        Cursor c = db.rawQuery("SELECT distinct questionId FROM exam_records ", null);
        while (c.moveToNext()) {
            ids += c.getString(0)+",";
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        c.close();
    }
    return ids;
}
/**
 * Like getOrCreateCurrentExam, but the lookup has no ordering, so with several in-progress exams
 * SQLite decides which one comes back. chapterId and part are used only when a new exam is built,
 * through QuestionSelector. The new exam has totalScore 20 and the part_1_smart title.
 */
public Exam getOrCreateSmartExam(int chapterId,int part) {
   
        SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
        if (db != null) {
            boolean hasSession = MiscUtils.hasSession();
            String sql = hasSession ? "SELECT * FROM exam WHERE type = 0 and status=1  AND userId = ?"
                    : "SELECT * FROM exam WHERE type = 0 and status=1 ";
            Cursor c = db.rawQuery(sql, hasSession ? new String[]{MiscUtils.getUserId() + ""} : null);
            Exam exam = null;
            if (c.moveToNext()) {
                exam = cursorToExam(c);
            }
            c.close();
            if (exam != null) {
                return exam;
            }
            else {
            	exam = new Exam();
                exam.title = context.getResources().getString(R.string.part_1_smart);
                exam.createDate = MiscUtils.formatDateTime(System.currentTimeMillis());
                exam.time = String.valueOf(0);
                exam.totalNum = 20;
                exam.status = 0;
                exam.type = 0;
                exam.correctScore = 0;
                exam.totalScore = 20;

                try {
                    ContentValues values = toContentValues(exam);
                    // As in getOrCreateCurrentExam: no title until the id is known.
                    values.putNull("title");
                    exam.id = (int) db.insert("exam", null, values);

                QuestionSelector selector = new QuestionSelector(context);
                // The selector's questions are appended in list order, then regrouped and trimmed
                // to 20 bodies.
                List<Question> list = selector.selectRandomQuestions(chapterId, part);
                for (Question q : list) {
                    exam.questionIds.append(q.id + "");
                    exam.questionIds.append(",");
                }
                    exam.questionIds = trimQuestionIds(exam.questionIds.toString(), 20);
                    exam.title = context.getResources().getString(R.string.part_1_smart) + exam.id;
                    values.put("questionIds", exam.questionIds.toString());
                    // The update builds fresh values from the exam, which carry the trimmed ids
                    // and the numbered title.
                    db.update("exam", toContentValues(exam), "id = ?", new String[]{exam.id + ""});
                    

                }catch (Exception e) {
                    // On any failure the inserted row is deleted and null is returned, so the
                    // caller gets no exam object.
                    e.printStackTrace();
                    if (db != null) { 
                    	if (!db.isOpen()) { 
                    		db = RecordDao.getInstance(context).getDatabase(); 
                    	}
                    	db.delete("exam", "id = ?", new String[]{exam.id + ""});
                    }
                    return null;
                }finally {
                	c.close();
                }
                return exam;
            }
        }
	return null;
}

	/**
	 * Regroups the ids by body count (1 to 5) so the total body count lands near totalNum. Ids are
	 * read in order until the running count reaches totalNum, so the last one taken can overshoot.
	 * An overshoot of 1 to 4 is then reduced by dropping questions whose body counts add up to it,
	 * as far as there are such questions; what cannot be dropped stays.
	 * Bodies of any other size still count toward num, but their ids are left out of the result.
	 * The output is grouped A1, A2, A3, A4, B rather than kept in input order, and it ends with a
	 * comma. Example with totalNum 20 and bodies 4,4,4,4,1,1,3: the counts run 16, 17, 18, 21,
	 * numMore is 1, and the first one-body id is dropped, leaving 20 bodies. Empty input gives an
	 * empty builder.
	 */
	private StringBuilder trimQuestionIds(String questionIds, int totalNum) {
		StringBuilder builder;
		if(!TextUtils.isEmpty(questionIds)){
			String[] quesIdArray = questionIds.split(",");
			
			int num = 0;
			List<String> typeA1 = new ArrayList<>();
			List<String> typeA2 = new ArrayList<>();
			List<String> typeA3 = new ArrayList<>();
			List<String> typeA4 = new ArrayList<>();
			List<String> typeB = new ArrayList<>();
			
			List<String> newQuesIds = new ArrayList<>();
			
			for (String ids : quesIdArray) {
				List<QuestionBody> bodyList = DatabaseManager.getInstance(context).getQuestionBodies(Integer.valueOf(ids));
				// The limit check runs before adding, so the question that first makes num reach
				// totalNum is still taken. With totalNum 20 and counts of 18 then 4, num ends at
				// 22.
				if (num >= totalNum) {
					break;
				}
				num = num + bodyList.size();
				switch (bodyList.size()) {
				case 1:
					typeA1.add(ids);
					break;
				case 2:
					typeA2.add(ids);
					break;
				case 3:
					typeA3.add(ids);
					break;
				case 4:
					typeA4.add(ids);
					break;
				case 5:
					typeB.add(ids);
					break;
				default:
					break;
				}
			}
			
			// drop questions until the body count no longer exceeds totalNum
			int numMore = num - totalNum;
			if (numMore > 0) {
				// Each case first drops one question whose body count equals the overshoot, then
				// tries combinations of smaller ones. An overshoot of 5 or more can come only from
				// a question with more than five bodies; it falls to default and nothing is
				// dropped.
				switch (numMore) {
				case 1:
					if (typeA1.size() > 0) {
						typeA1.remove(0);
					}
					break;
				case 2:
					if (typeA2.size() > 0) {
						typeA2.remove(0);
					}
					else {
						// Fallback for 2 removes up to two one-body questions from the end of
						// typeA1. With only one present, the overshoot shrinks to 1.
						for (int i = 0; i < 2; i++) {
							if (typeA1.size() > 0) {
								typeA1.remove(typeA1.size() - 1);
							}
						}
					}
					break;
				case 3:
					if (typeA3.size() > 0) {
						typeA3.remove(0);
					}
					else {
						// Fallback for 3 drops one two-body and one one-body question, or else up
						// to three one-body ones.
						if (typeA2.size() > 0 && typeA1.size() > 0) {
							typeA2.remove(0);
							typeA1.remove(0);
						}
						else {
							for (int i = 0; i < 3; i++) {
								if (typeA1.size() > 0) {
									typeA1.remove(typeA1.size() - 1);
								}
							}
						}
					}
					break;
				case 4:
					if (typeA4.size() > 0) {
						typeA4.remove(0);
					}
					else {
						// Fallback for 4 tries 3+1, then 2+1+1, then up to four one-body
						// questions. In the 2+1+1 case the second A1 removal is skipped if only
						// one exists.
						if (typeA3.size() > 0 && typeA1.size() > 0) {
							typeA3.remove(0);
							typeA1.remove(0);
						}
						else {
							if (typeA2.size() > 0 && typeA1.size() > 0) {
								typeA2.remove(0);
								for (int i = 0; i < 2; i++) {
									if (typeA1.size() > 0) {
										typeA1.remove(typeA1.size() - 1);
									}
								}
							}
							else {
								for (int i = 0; i < 4; i++) {
									if (typeA1.size() > 0) {
										typeA1.remove(typeA1.size() - 1);
									}
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
			
			// Groups are joined in body-count order, each id followed by a comma.
			builder = new StringBuilder();
			newQuesIds.addAll(typeA1);
			newQuesIds.addAll(typeA2);
			newQuesIds.addAll(typeA3);
			newQuesIds.addAll(typeA4);
			newQuesIds.addAll(typeB);
			for(String ids : newQuesIds) {
				builder.append(ids);
				builder.append(",");
			}
		}
		else {
			builder  = new StringBuilder();
		}
		return builder;
}
	
/**
 * Inserts the caller's exam, then collects random question ids per type and category and stores
 * them on the row, trimmed to exam.totalNum bodies. Returns the exam, or null when the database is
 * unavailable or an exception occurs; in the exception case the row is deleted.
 */
public Exam createRandomExam(Exam exam) {
		
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		
        if (db != null) {
        	try {
	        	ContentValues values = toContentValues(exam);
	
	            // The id is the one the insert gives back: -1 when another row already holds the
	            // title, which is unique, so that row is never taken for this one.
	            exam.id = (int) db.insert("exam", null, values);
	
	            for (int i = 0; i < 4; i++) {
	            	
	            	// Only the first four SimulateType constants, in declaration order, are used.
	            	// Each one contributes ids from five category prefixes, with its own count per
	            	// category.
	            	SimulateType simuType = SimulateType.values()[i];
					exam.questionIds = appendRandomQuestionIds(simuType.getName(), Constants.pageCode0101, simuType.getPhysiologyNum(), exam.questionIds);
					exam.questionIds = appendRandomQuestionIds(simuType.getName(), Constants.pageCode0102, simuType.getBiochemistryNum(), exam.questionIds);
					exam.questionIds = appendRandomQuestionIds(simuType.getName(), Constants.pageCode0103, simuType.getPathologicalNum(), exam.questionIds);
					exam.questionIds = appendRandomQuestionIds(simuType.getName(), Constants.pageCode0201, simuType.getMedicalNum(), exam.questionIds);
					exam.questionIds = appendRandomQuestionIds(simuType.getName(), Constants.pageCode0202, simuType.getSpinalNum(), exam.questionIds);
	            }
	            // values still holds the exam as inserted; only its questionIds entry is replaced
	            // before the update.
	            values.put("questionIds", trimQuestionIds(exam.questionIds.toString(), exam.totalNum).toString());
	            db.update("exam", values, "id = ?", new String[]{exam.id + ""});
	            
	            return exam;
        	}catch(Exception e) {
        		e.printStackTrace();
        		if (db != null) { 
        			if (!db.isOpen()) { 
        				db = RecordDao.getInstance(context).getDatabase(); 
            		}
        			db.delete("exam", "id = ?", new String[]{exam.id + ""});
        		}
        	}
        }
	return null;
	}

/**
 * For A2 and B, num limits bodies: ids are added until the summed body count reaches num, so the
 * last question can overshoot. For other types, num limits distinct questions. cateNo is matched as
 * a prefix.
 */
private StringBuilder appendRandomQuestionIds(String questionType, String cateNo, int num, StringBuilder questionIds) {
	if (num > 0) {
	    SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
	    if (db != null) {
	        String sql = "select a.id from question a,question_body b where a.id = b.questionId and a.questionType = ? and a.cateNo like ? order by random() limit 0,?";
	        Cursor c = db.rawQuery(sql, new String[]{questionType, cateNo + "%", num + "1"});
	        // The join repeats a question once per body, so the set keeps at most num distinct ids
	        // from the randomly ordered rows.
	        Set<Integer> set = new HashSet<>();
	        while (c.moveToNext()) {
	        	if (set.size() < num) {
	                set.add(c.getInt(0));
	        	}
	        }
	        int numA2 = 0;
	        // Ids are walked in HashSet order. For A2 and B, with num 4 and questions of 3 and 2
	        // bodies, both are added and the count stops at 5. Ids whose question is not found are
	        // skipped, and numA2 serves as the counter for B too.
	        for (int quesId : set) {
	        	if (questionType.equals(SimulateType.A2.getName()) == false && questionType.equals(SimulateType.B.getName()) == false) {
	        		questionIds.append(quesId);
	        		questionIds.append(",");
	        	}
	        	else {
	    			Question question = DatabaseManager.getInstance(context).findQuestion(quesId);
	    			if (question != null) {
						question.bodyList = DatabaseManager.getInstance(context).getQuestionBodies(question.id);
						numA2 = numA2 + question.bodyList.size();
	        			questionIds.append(quesId);
	        			questionIds.append(",");
	        			if (numA2 >= num) {
	        				break;
	        			}
	    			}
	        	}
	        }
	        c.close();
		}
	}
	
	return questionIds;
}
	
	/**
	 * Inserts only when no row has exactly this title, checked across all users. Exceptions are
	 * printed and swallowed, so a failed insert gives no signal to the caller.
	 */
	public void saveExamIfAbsent(Exam exam) {
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			try {
				ContentValues values = toContentValues(exam);
				
	            Cursor c = db.rawQuery("SELECT id FROM exam WHERE title = ?", new String[]{exam.title});
	            if (!c.moveToNext()) {
	            	db.insert("exam", null, values);
	            }
	            c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns every question whose tag has the bit for this exam type, with bodies attached and
	 * answers restored for examId. The type maps to a bit by dividing by ten: 10 to 1, 40 to 4,
	 * 1280 to 128. tag must be one of the eight listed values; with any other, selArgs stays null
	 * and building the SQL throws NullPointerException.
	 */
	public List<Question> listQuestionsByTag(int tag, int examId) {
		
		String[] selArgs = null;
		
		switch(tag) {
		case 10:
			selArgs = new String[]{"tag&1=1"};
			break;
		case 20:
			selArgs = new String[]{"tag&2=2"};
			break;
		case 40:
			selArgs = new String[]{"tag&4=4"};
			break;
		case 80:
			selArgs = new String[]{"tag&8=8"};
			break;
		case 160:
			selArgs = new String[]{"tag&16=16"};
			break;
		case 320:
			selArgs = new String[]{"tag&32=32"};
			break;
		case 640:
			selArgs = new String[]{"tag&64=64"};
			break;
		case 1280:
			selArgs = new String[]{"tag&128=128"};
			break;
		}
		SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
		List<Question> list = new ArrayList<>();
		if (db != null) {
			// selArgs holds a WHERE fragment, not a bound argument. It is concatenated into the
			// SQL, and rawQuery gets no arguments.
			String sql = "SELECT * FROM question WHERE " + selArgs[0];
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Question question = DatabaseManager.getInstance(context).readQuestion(cursor);
				question.bodyList = DatabaseManager.getInstance(context).getQuestionBodies(question.id);
				for(QuestionBody questionBody:question.bodyList) {
					RecordDao.getInstance(context).restoreExamRecord(examId, question, questionBody);
				}
				list.add(question);
			}
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Lists the eight tag-type exams of all users, from type 1280 down to 10.
	 */
	public List<Exam> listExamsByTypes() {
		List<Exam> list = new ArrayList<>();
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			String sql = "SELECT * FROM exam WHERE type in(1280,640,320,160,80,40,20,10) order by type desc";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Exam exam = cursorToExam(cursor);
				list.add(exam);
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Creates eight default exams, one per tag type, from two years and four title templates; each
	 * title is a resource string formatted with the year. Because saveExamIfAbsent checks the
	 * title, calling this again adds nothing for titles that already exist.
	 */
	public void initDefaultExams() {
        saveExamIfAbsent(buildDefaultExam(String.format(context.getString(R.string.exam_error_1), "2014"), 10));
        saveExamIfAbsent(buildDefaultExam(String.format(context.getString(R.string.exam_error_2), "2014"), 20));
        saveExamIfAbsent(buildDefaultExam(String.format(context.getString(R.string.exam_sprint_1), "2014"), 40));
        saveExamIfAbsent(buildDefaultExam(String.format(context.getString(R.string.exam_sprint_2), "2014"), 80));
        saveExamIfAbsent(buildDefaultExam(String.format(context.getString(R.string.exam_error_1), "2015"), 160));
        saveExamIfAbsent(buildDefaultExam(String.format(context.getString(R.string.exam_error_2), "2015"), 320));
        saveExamIfAbsent(buildDefaultExam(String.format(context.getString(R.string.exam_sprint_1), "2015"), 640));
        saveExamIfAbsent(buildDefaultExam(String.format(context.getString(R.string.exam_sprint_2), "2015"), 1280));
    }

    /**
     * Rewrites the eight default exams only when the app config asks for it, then clears the flag.
     * updateExamByTitle catches its own failures, so the flag is cleared even if some updates
     * failed.
     */
    public void refreshDefaultExams() {
        if (MyApplication.appConfigCache.needsExamRefresh()) {
            updateExamByTitle(buildDefaultExam(String.format(context.getString(R.string.exam_error_1), "2014"), 10));
            updateExamByTitle(buildDefaultExam(String.format(context.getString(R.string.exam_error_2), "2014"), 20));
            updateExamByTitle(buildDefaultExam(String.format(context.getString(R.string.exam_sprint_1), "2014"), 40));
            updateExamByTitle(buildDefaultExam(String.format(context.getString(R.string.exam_sprint_2), "2014"), 80));
            updateExamByTitle(buildDefaultExam(String.format(context.getString(R.string.exam_error_1), "2015"), 160));
            updateExamByTitle(buildDefaultExam(String.format(context.getString(R.string.exam_error_2), "2015"), 320));
            updateExamByTitle(buildDefaultExam(String.format(context.getString(R.string.exam_sprint_1), "2015"), 640));
            updateExamByTitle(buildDefaultExam(String.format(context.getString(R.string.exam_sprint_2), "2015"), 1280));
            MyApplication.appConfigCache.setNeedsExamRefresh(false);
        }
    }

	/**
	 * Overwrites every column of rows with this exact title with the passed exam's values,
	 * including status, createDate, questionIds and userId. Does nothing when no row has the
	 * title.
	 */
	public void updateExamByTitle(Exam exam) {
		SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
		if (db != null) {
			try {
				ContentValues values = toContentValues(exam);
				
	            Cursor c = db.rawQuery("SELECT id FROM exam WHERE title = ?", new String[]{exam.title});
	            if (c.moveToNext()) {
	            	db.update("exam", values, " title= ?", new String[]{String.valueOf(exam.title)});
	            }
	            c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds an unsaved exam for a tag type. totalNum is the number of question bodies carrying
	 * that type's tag bit (the type divided by ten), and time is the string form of 36000000. A
	 * type outside the eight cases keeps only title, status and createDate; the scores are never
	 * set here.
	 */
	private Exam buildDefaultExam(String title, int type) {
		Exam exam = new Exam();
		exam.title = title;
		exam.status = 0;
		exam.createDate = MiscUtils.formatDateTime(System.currentTimeMillis());
		switch (type) {
		case 10:
			exam.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesWithTag(1);
			exam.type = 10;
			exam.time = String.valueOf(36000000);
			break;
		case 20:
			exam.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesWithTag(2);
			exam.type = 20;
			exam.time = String.valueOf(36000000);
			break;
		case 40:
			exam.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesWithTag(4);
			exam.type = 40;
			exam.time = String.valueOf(36000000);
			break;
		case 80:
			exam.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesWithTag(8);
			exam.type = 80;
			exam.time = String.valueOf(36000000);
			break;
		case 160:
			exam.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesWithTag(16);
			exam.type = 160;
			exam.time = String.valueOf(36000000);
			break;
		case 320:
			exam.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesWithTag(32);
			exam.type = 320;
			exam.time = String.valueOf(36000000);
			break;
		case 640:
			exam.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesWithTag(64);
			exam.type = 640;
			exam.time = String.valueOf(36000000);
			break;
		case 1280:
			exam.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesWithTag(128);
			exam.type = 1280;
			exam.time = String.valueOf(36000000);
			break;
		}
		return exam;
	}
	
	/**
	 * Maps the column names back to fields: count to totalNum, score to correctScore and
	 * total_score to totalScore. The stored id list is appended to the new exam's questionIds
	 * builder.
	 */
	private Exam cursorToExam(Cursor cursor) {
		Exam exam = new Exam();
		exam.id = cursor.getInt(cursor.getColumnIndex("id"));
		exam.type = cursor.getInt(cursor.getColumnIndex("type"));
		exam.title = cursor.getString(cursor.getColumnIndex("title"));
		exam.totalNum = cursor.getInt(cursor.getColumnIndex("count"));
		exam.status = cursor.getInt(cursor.getColumnIndex("status"));
		exam.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
		exam.time = cursor.getString(cursor.getColumnIndex("time"));
		exam.questionIds.append(cursor.getString(cursor.getColumnIndex("questionIds")));
		exam.correctScore = cursor.getInt(cursor.getColumnIndex("score"));
		exam.totalScore = cursor.getInt(cursor.getColumnIndex("total_score"));
		return exam;
	}
	
	/**
	 * userId is always the current user id, so every insert or update through these values
	 * assigns the row to the current user. The row id is not included.
	 */
	private ContentValues toContentValues(Exam exam) {
		ContentValues values = new ContentValues();
		values.put("title", exam.title);
		values.put("type", exam.type);
		values.put("userId", MiscUtils.getUserId());
		// Column names differ from the field names as in cursorToExam: totalNum goes to count,
		// correctScore to score and totalScore to total_score.
		values.put("count", exam.totalNum);
		values.put("status", exam.status);
		values.put("createDate", exam.createDate);
		values.put("time", exam.time);
		values.put("questionIds", exam.questionIds.toString());
		values.put("score", exam.correctScore);
		values.put("total_score", exam.totalScore);
		return values;
	}

}
