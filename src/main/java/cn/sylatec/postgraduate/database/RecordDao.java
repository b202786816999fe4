/*
 * Stores a learner's practice state in a local SQLite database: answer records per question body,
 * exam answers and favorite questions, along with counts, a correct rate, wrong-question lists and
 * a JSON export built from them. One shared instance holds the helper, and every method gets its
 * handle through getDatabase before it queries. Most queries add a userId filter when MiscUtils
 * returns a non-blank user id; some check hasSession instead, and without either they match rows
 * more broadly. Question data and body cateNo values come from DatabaseManager's separate
 * database, which the favorite and wrong lists, addFavoritesFromQuestions and saveRecords read.
 * close clears the singleton, so the next getInstance builds a new helper.
 */
package cn.sylatec.postgraduate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;

import cn.sylatec.postgraduate.api.model.Category;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.api.model.Records;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.UserSession;
import cn.sylatec.postgraduate.view.adapter.CategoryExpandableAdapter.CategoryGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordDao {

    /**
     * Kept for later DatabaseManager lookups and for creating the ExamDao.
     */
    private Context context;
    /**
     * Set to null by close, after which getDatabase throws instead of opening.
     */
    private PostgraduateDbHelper dbHelper;

    /**
     * Static and not cleared by close, so one ExamDao outlives a close and is shared by every
     * RecordDao instance.
     */
    private static ExamDao examDao;
    private static RecordDao instance;

    private RecordDao(Context context) {
        this.context = context;
        this.dbHelper = new PostgraduateDbHelper(this.context);
    }
    /**
     * Once an instance exists, the context passed to later calls is ignored and the first context
     * stays in use.
     */
    public static synchronized RecordDao getInstance(Context context) {
        if(instance == null) {
            instance = new RecordDao(context);
        }
        return instance;
    }
    /**
     * Either returns the opened database or throws; it never returns null. After opening, it polls
     * every 10 ms until neither another thread nor the calling thread holds the database lock. The
     * method is synchronized, so callers wait for each other while one of them polls.
     */
    public synchronized SQLiteDatabase getDatabase() throws NullPointerException {
        SQLiteDatabase database = null;
        if(dbHelper != null) {
            database = dbHelper.openDatabase();
            // 等待数据库解锁
            while(database.isDbLockedByOtherThreads() || database.isDbLockedByCurrentThread()){
                try {
                    Thread.sleep(10);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }

        }

        if(database != null) {
            return database;
        } else {
            // Reached after close has set dbHelper to null, since getDatabase does not rebuild the
            // helper.
            throw new SQLiteException("Can NOT find any writable database.");
        }
    }
    /**
     * Closes the database and drops both the helper and the singleton. A caller that kept the old
     * reference gets a SQLiteException from its next getDatabase call.
     */
    public void close()  {
        if(instance != null) {
            dbHelper.closeDatabase();
            dbHelper = null;
            instance = null;
        }
    }
    /**
     * Created lazily on first use. Because the field is static, the DAO built from the first
     * caller's context is returned to later callers as well.
     */
    public ExamDao getQuestionDao() {
        if(examDao == null) {
            examDao = new ExamDao(context);
        }
        return examDao;
    }

    /**
     * Upsert keyed by questionBodyId plus userId when a user id is set. Without one, a row
     * with any userId can match, and only the first match is updated. It returns false only when
     * the update or insert throws.
     */
    public boolean saveRecord(QuestionBody questionBody) {

        SQLiteDatabase db = getDatabase();
        if(db != null) {

            ContentValues cv = new ContentValues();
            // With a blank user id the userId column is left out, so an insert gets the column's
            // default value and an update leaves the stored userId unchanged.
            if(AppUtils.isNotBlank(MiscUtils.getUserId())){
                cv.put("userId",MiscUtils.getUserId());
            }
            cv.put("cateNo", questionBody.cateNo);
            cv.put("questionId", questionBody.questionId);
            cv.put("questionBodyId", questionBody.id);
            cv.put("askCount", questionBody.askCount);
            cv.put("correctCount", questionBody.correctCount);
            // Stored as 1 or 0. The wrong-question queries use askCount and correctCount, not this
            // flag.
            cv.put("answer", questionBody.correct?1:0);
            cv.put("answerIndex", questionBody.answerIndex);
            // Multi-answer choices are stored as the joinIds string, which exportRecordsJson sends
            // out when answerIndex is -1.
            cv.put("answersIndex", MiscUtils.joinIds(questionBody.answerIndexSet));

            String sql = "SELECT id FROM records WHERE questionBodyId = ?";
            String[] args = new String[]{questionBody.id+""};
            if (AppUtils.isNotBlank(MiscUtils.getUserId())){
                sql = sql+ " AND userId = ?";
                args = new String[]{questionBody.id+"", MiscUtils.getUserId()};
            }
            Cursor cursor = db.rawQuery(sql,args);
            try {
                // Only the first matching row is used, even if the query returns several.
                if(cursor.moveToNext()) {
                	int id = cursor.getInt(cursor.getColumnIndex("id"));

                    // Updates by primary key, so only the chosen row changes even when several
                    // rows share the questionBodyId.
                    db.update("records", cv, " id = ? ", new String[]{ id+"" });
                } else {
                    db.insert("records",null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                cursor.close();
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Upsert keyed by questionBodyId, examId and, when a user id exists, userId. The result
     * is always true, including when the write throws.
     */
    public boolean saveExamRecord(QuestionBody questionBody,String question_type) {

        SQLiteDatabase db = getDatabase();
        if(db != null) {

            ContentValues cv = new ContentValues();
            if(AppUtils.isNotBlank(MiscUtils.getUserId())){
                cv.put("userId",MiscUtils.getUserId());
            }
            cv.put("questionId", questionBody.questionId);
            cv.put("questionBodyId", questionBody.id);
            cv.put("answer", questionBody.correct?1:0);
            cv.put("answerIndex", questionBody.answerIndex);
            cv.put("answersIndex", MiscUtils.joinIds(questionBody.answerIndexSet));
            cv.put("examId", questionBody.examId);
            cv.put("question_type", question_type);

            // A count, not a row fetch, decides between update and insert. Any count above zero
            // leads to an update.
            String sql = "SELECT count(id) FROM exam_records WHERE questionBodyId = ? ";
            String [] args ;
            sql = sql +" AND examId = ?";
            if(AppUtils.isNotBlank(MiscUtils.getUserId())){
                sql = sql+" AND userId = ?";

                args = new String[]{questionBody.id+"",questionBody.examId+"" ,MiscUtils.getUserId()};
            }else {
                args = new String[]{questionBody.id+"",questionBody.examId+""};
            }

            Cursor cursor = db.rawQuery(sql, args);
            try {
                int num = 0;
                if(cursor!=null && cursor.moveToNext()){
                    num  = cursor.getInt(0);
                }

                // The update uses the same keys as the count, so every row that matched is
                // rewritten with the same values.
                if(num > 0) {
                    if(AppUtils.isNotBlank(MiscUtils.getUserId())){
                        db.update("exam_records", cv, " questionBodyId = ? AND userId = ? AND examId = ?", new String[]{ questionBody.id
                        +"",MiscUtils.getUserId(),questionBody.examId+""
                        });
                    } else {
                        db.update("exam_records", cv, " questionBodyId = ? AND examId = ?", new String[]{ questionBody.id
                        +"",questionBody.examId+""
                        });
                    }
                } else {
                    // Also reached when the cursor has no row, because num stays 0.
                    db.insert("exam_records",null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                cursor.close();
            }
        } else {
            // Unlike saveRecord, this method reports true on every path.
            return true;
        }

        return true;
    }

    /**
     * examId is assigned even when no row is found. question.done is only ever set to true here,
     * never cleared. The stored 1/0 answer flag and the joinIds string written by saveExamRecord
     * are read back in the same form.
     */
    public void restoreExamRecord(int examId,Question question,QuestionBody questionBody) {

        SQLiteDatabase db = getDatabase();
        if(db != null) {

            String sql = "SELECT * FROM exam_records WHERE questionBodyId = ? ";
            String [] args ;

            sql = sql +" AND examId = ?";
            args = new String[]{questionBody.id+"",examId+""};
            String userId = MiscUtils.getUserId();

            if(AppUtils.isNotBlank(userId)){
                // Rebuilds the whole query so that userId sits between the two other placeholders
                // and lines up with the order of args.
                sql = "SELECT * FROM exam_records WHERE questionBodyId = ? AND userId = ? ";
                sql = sql +" AND examId = ?";
                args = new String[]{questionBody.id+"",userId,examId+""};
            }
            Cursor cursor = db.rawQuery(sql, args);
            questionBody.examId = examId;
            // Only the first matching row is read into the question body. With no row, the fields
            // from earlier use stay as they are.
            if(cursor.moveToNext()){

                question.done = true;
                questionBody.correct = cursor.getInt(cursor.getColumnIndex("answer")) == 1;
                questionBody.answerIndex = cursor.getInt(cursor.getColumnIndex("answerIndex"));

                String str = cursor.getString(cursor.getColumnIndex("answersIndex"));
                // splitIds reverses the joinIds string that saveExamRecord wrote.
                questionBody.answerIndexSet = MiscUtils.splitIds(str);
            }
            cursor.close();
        }
    }

    /**
     * Without a user id there is no WHERE clause, and rows of every user are deleted. execSQL
     * with bind arguments rejects null, hence the empty array.
     */
    public void deleteAllRecords() {

        SQLiteDatabase db = getDatabase();
        if(db != null) {
        	try {
                String sql = "delete from records ";
                Object[] args = new Object[0];
                if(AppUtils.isNotBlank(MiscUtils.getUserId())){
                	sql += " WHERE userId = ?" ;
                	args = new Object[]{MiscUtils.getUserId()};
                }
                // Only the records table is cleared. The exam_records and favorite tables keep
                // their rows.
                db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    
    }
    
    /**
     * With a blank cateNo and no user id, only rows with a null userId are counted. With a
     * cateNo and no user id, rows of all users are counted. LIKE makes "%" and "_" inside cateNo act
     * as wildcards.
     */
    public int countRecords(String cateNo) {
    	
    	Cursor cursor = null;
        int retNum = 0;
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            
            try {
                if(AppUtils.isNotBlank(cateNo)) {
                    String sql = "SELECT count(*) FROM records WHERE cateNo like ? ";
                    // The trailing % turns this into a prefix match: cateNo "0102" counts rows
                    // with cateNo "0102", "010203" and so on.
                    String[] args = new String[]{cateNo + "%"};
                    if (AppUtils.isNotBlank(MiscUtils.getUserId())){
                        sql +=   " AND userId = ?" ;
                        args = new String[]{cateNo + "%", MiscUtils.getUserId()};
                    }
                    cursor = db.rawQuery(sql, args);
                } else {
                    String sql = "SELECT count(*) FROM records " ;
                    // rawQuery accepts null arguments here, because the SQL built on this branch
                    // has a placeholder only when a user id is set.
                    String[] args = null;
                    if (AppUtils.isNotBlank(MiscUtils.getUserId())){
                        sql +=   " WHERE userId = ?" ;
                        args = new String[]{MiscUtils.getUserId()};
                    }else {
                        sql += " WHERE userId is null" ;
                    }
                    cursor = db.rawQuery(sql, args);
                }
                
                // On an exception the count stays 0 and 0 is returned, the same as an empty table.
                if(cursor != null && cursor.moveToNext()) {
                    retNum = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        
        return retNum;
    }
    
    /**
     * Returns a whole-number percent string, truncated by integer division. For example, 2 rows
     * with correctCount > 0 out of 3 rows with askCount > 0 gives 200/3 = 66, so "66%". With no
     * asked rows it returns "0%", and it also returns "0%" when a query throws.
     */
    public String getCorrectRate(String cateNo) {
        
        Cursor correctCursor = null;
        Cursor askedCursor = null;
        int denominator = 0;
        int numerator = 0;
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            
            try {
                // Numerator: rows with at least one correct answer; denominator: rows asked at
                // least once. Both are filtered by cateNo prefix and by user (or by a null userId).
                String filter = "";
                List<String> args = new ArrayList<String>();
                if(AppUtils.isNotBlank(cateNo)) {
                    filter += " AND cateNo like ?";
                    args.add(cateNo+"%");
                }
                if(AppUtils.isNotBlank(MiscUtils.getUserId())){
                	filter += " and userId = ?" ;
                	args.add(MiscUtils.getUserId());
                }else {
                    filter += " and userId is null ";
                }
                // One array serves both queries because they share the same filter text and
                // placeholders in the same order.
                String[] filterArgs = args.toArray(new String[0]);
                correctCursor = db.rawQuery("SELECT count(*) FROM records WHERE correctCount > 0 " + filter, filterArgs);
                askedCursor = db.rawQuery("SELECT count(*) FROM records WHERE askCount > 0" + filter, filterArgs);
                
                numerator = correctCursor.moveToNext() ? correctCursor.getInt(0) : 0;
                denominator = askedCursor.moveToNext() ? askedCursor.getInt(0) : 0;
                
                // Multiplying before dividing keeps the precision. Dividing first would give 0 for
                // any rate under 100%.
                return denominator <= 0 ? "0%" : (numerator*100/denominator+"%");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                correctCursor.close();
                askedCursor.close();
            }
        }
        
        return  "0%";
    }
    
    /**
     * userId is set only for a logged-in session, while reads filter by hasSession or by the
     * user id. Rows from a plain insert can repeat for the same question.
     */
    public void addFavorite(int questionId, String cateNo) {
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            
            ContentValues cv = new ContentValues();
            cv.put("questionId", questionId);
            cv.put("cateNo", cateNo);
            if(UserSession.isLoggedIn()) {
                cv.put("userId", MiscUtils.getUserId());
            }
            
            db.insert("favorite", null, cv);
        }
    }
    
    /**
     * Without a session every favorite row for the question is deleted, whatever its userId. With
     * a session, only the current user's rows are deleted.
     */
    public void removeFavorite(int questionId) {
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            String sql = "questionId = ? ";
            String[] args = new String[]{questionId+""};
            // The user filter here depends on hasSession, not on a non-blank user id.
            if (MiscUtils.hasSession()){
                sql += " AND userId = ?" ;
                args = new String[]{questionId+"", MiscUtils.getUserId()};
            }
            db.delete("favorite", sql
                    , args);
        }
    }
    
    /**
     * True when at least one favorite row matches, so duplicate rows from addFavorite do not
     * change the result.
     */
    public boolean isFavorite(int questionId) {
        boolean isFavorite = false;
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            String sql = "SELECT * FROM favorite WHERE questionId = ? ";
            String[] args = new String[]{questionId+""};
            if (MiscUtils.hasSession()){
                sql +=   " AND userId = ?" ;
                args = new String[]{questionId+"", MiscUtils.getUserId()};
            }
            Cursor cursor = db.rawQuery(sql, args);
            isFavorite = cursor.moveToNext();
            cursor.close();
        }
        
        return isFavorite;
    }
    
    /**
     * Returns favorite categories matched with <code>cateNo</code> or its sub categories.
     */
    public List<CategoryGroup> getFavoriteCategories(String cateNo) {
        
        List<CategoryGroup> categories = new ArrayList<CategoryGroup>();
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            
            try {
            	
                // DISTINCT over a fixed prefix of cateNo folds deeper sub-categories into one
                // child entry per prefix, ordered by cateNo.
                String sql = "SELECT DISTINCT(substr(cateNo,0,8)) FROM favorite WHERE cateNo like ?";
                String[] args = new String[]{cateNo+"%"};
                if (AppUtils.isNotBlank(MiscUtils.getUserId())){
                	sql += " AND userId = ?";
                	args = new String[]{cateNo+"%", MiscUtils.getUserId()};
                }
                sql += " ORDER BY cateNo ASC";
                
                CategoryGroup main = new CategoryGroup();
                main.children = new ArrayList<Category>();
                
                Cursor cursor = db.rawQuery(sql, args);
                while(cursor.moveToNext()) {
                    Category category = new Category();
                    category.cateNo = cursor.getString(0);
                    main.children.add(category); 
                }
                // The group is added only when it has children, so an empty result gives an empty
                // list rather than a group with no children.
                if(main.children.size() > 0) {
                    main.category = new Category();
                    // The parent category carries the requested cateNo as given, while the
                    // children carry the prefixes read from the rows.
                    main.category.cateNo = cateNo;
                    categories.add(main);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return categories;
    }
    
    /**
     * Each favorite row loads its question and bodies from DatabaseManager. Duplicate favorite
     * rows produce duplicate entries. Any exception ends the loop and returns the questions
     * collected so far.
     */
    public List<Question> getFavoriteQuestions(String cateNo) {
        
        List<Question> questions = new ArrayList<Question>();
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            
            try {
            	String sql = "SELECT questionId FROM favorite WHERE cateNo like ? ";
            	String[] args = new String[]{cateNo+"%"};
            	if(AppUtils.isNotBlank(MiscUtils.getUserId())) {
            		sql += " AND userId = ?";
            		args = new String[]{cateNo+"%", MiscUtils.getUserId()};
                }
                Cursor cursor = db.rawQuery(sql, args);
                while(cursor.moveToNext()) {
                    int questionId = cursor.getInt(cursor.getColumnIndex("questionId"));
                    Question question = DatabaseManager.getInstance(context).findQuestion(questionId);
                    question.bodyList = DatabaseManager.getInstance(context).getQuestionBodies(questionId);
                    questions.add(question); 
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return questions;
    }
    
    /**
     * Filters by user only when hasSession is true, while getFavoriteQuestions filters whenever
     * the user id is non-blank.
     */
    public int countFavorites(String cateNo) {
        
        int retNum = 0;
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            
            String sql = "SELECT count(*) FROM favorite WHERE cateNo like ? ";
            String[] args = new String[]{cateNo+"%"};
            if(MiscUtils.hasSession()){
                sql +=   " AND userId = ?" ;
                args = new String[]{cateNo+"%", MiscUtils.getUserId()};
            }
            Cursor cursor = db.rawQuery(sql, args);
            retNum = cursor.moveToNext() ? cursor.getInt(0) : 0;
            cursor.close();
        }
        
        return retNum;
    }
    
    /**
     * Returns wrong question categories matched with <code>cateNo</code> or its sub categories.
     */
    public List<CategoryGroup> getWrongCategories(String cateNo) {
        
        List<CategoryGroup> categories = new ArrayList<CategoryGroup>();
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            
            try {
                
                // A row counts as wrong when wrong answers outnumber correct ones. Asked 5 and
                // correct 2 gives 3 > 2, so it is wrong. Asked 4 and correct 2 gives 2 > 2, so it
                // is not.
                String sql = "SELECT DISTINCT(substr(cateNo,0,8)) FROM records WHERE askCount-correctCount > correctCount AND cateNo like ?";
                String[] args = new String[]{cateNo+"%"};
                if (AppUtils.isNotBlank(MiscUtils.getUserId())) {
                    sql += " AND userId = ?";
                    args = new String[]{cateNo+"%", MiscUtils.getUserId()};
                }
                sql += " ORDER BY cateNo ASC";
                
                CategoryGroup main = new CategoryGroup();
                main.children = new ArrayList<Category>();
                
                Cursor cursor = db.rawQuery(sql, args);
                while(cursor.moveToNext()) {
                    Category category = new Category();
                    category.cateNo = cursor.getString(0);
                    main.children.add(category); 
                }
                if(main.children.size() > 0) {
                    main.category = new Category();
                    main.category.cateNo = cateNo;
                    categories.add(main);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return categories;
    }
    
    /**
     * Uses the same wrong-answer rule as getWrongCategories, and the same per-row lookups and early
     * stop on an exception as getFavoriteQuestions.
     */
    public List<Question> getWrongQuestions(String cateNo) {
        
        List<Question> questions = new ArrayList<Question>();
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            
            try {
            	String sql = "SELECT questionId FROM records WHERE askCount-correctCount > correctCount AND cateNo like ? " ;
            	String[] args = new String[]{cateNo+"%"};
                if(AppUtils.isNotBlank(MiscUtils.getUserId())){
                	sql += " AND userId = ?";
                	args = new String[]{cateNo+"%", MiscUtils.getUserId()};
                }
                Cursor cursor = db.rawQuery(sql, args);
                while(cursor.moveToNext()) {
                    // Records are stored per question body, so a question with several wrong
                    // bodies is added once for each of them.
                    int questionId = cursor.getInt(cursor.getColumnIndex("questionId"));
                    Question question = DatabaseManager.getInstance(context).findQuestion(questionId);
                    question.bodyList = DatabaseManager.getInstance(context).getQuestionBodies(questionId);
                    questions.add(question); 
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return questions;
    }
    
    /**
     * Counts matching record rows, which are question bodies and not distinct questions, and
     * filters by user only when hasSession is true.
     */
    public int countWrongQuestions(String cateNo) {
        
        int retNum = 0;
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            String sql = "SELECT count(*) FROM records WHERE askCount-correctCount > correctCount AND cateNo like ? " ;
            String[] args = new String[]{cateNo+"%"};
            if (MiscUtils.hasSession()){
                sql +=   " AND userId = ?" ;
                args = new String[]{cateNo+"%", MiscUtils.getUserId()};
            }
            Cursor cursor = db.rawQuery(sql, args);
            retNum = cursor.moveToNext() ? cursor.getInt(0) : 0;
            cursor.close();
        }
        
        return retNum;
    }

    /**
     * The ids select rows from the question table of the other database. Every favorite is written
     * with the current user id, even when it is blank. Writes share one transaction, so a
     * failure commits none.
     */
    public void addFavoritesFromQuestions(String questionIds) {
        
        SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
        SQLiteDatabase recordDb = getDatabase();
        if(db != null && recordDb != null) {
            
            ContentValues cv = null;
            
            // toIdList keeps only numeric tokens, so the text placed in IN is digits and commas.
            // The cursor reads the question database, while the writes go to the record database.
            Cursor cursor = db.rawQuery("SELECT cateNo,id FROM question WHERE id IN ( " + toIdList(questionIds) +" ) ", null);
            
            recordDb.beginTransaction();
            
            try {
                
                while(cursor.moveToNext()) {
                    
                    cv = new ContentValues();
                    cv.put("userId", MiscUtils.getUserId());
                    cv.put("cateNo", cursor.getString(cursor.getColumnIndex("cateNo")));
                    cv.put("questionId", cursor.getInt(cursor.getColumnIndex("id")));
                    // replace rather than insert, so a new row that clashes with a unique
                    // constraint on the favorite table replaces the existing row instead of
                    // failing.
                    recordDb.replace("favorite", null, cv);
                }
                
                recordDb.setTransactionSuccessful();
            } finally {
                // If the loop throws before setTransactionSuccessful, endTransaction rolls back
                // every replace made so far.
                recordDb.endTransaction();
                cursor.close();
            }
        }
    }
    
    /**
     * The lock is the lockKey String object itself, so only callers passing the same instance are
     * serialised, and a null lockKey throws NullPointerException. Each value gets cateNo copied
     * from question_body, which changes the caller's ContentValues. If the question database is
     * null, nothing is kept and true is still returned. Only SQLiteDiskIOException is caught.
     */
    public boolean saveRecords(List<ContentValues> values, String lockKey) {
        synchronized (lockKey) {
            SQLiteDatabase db = getDatabase();
            SQLiteDatabase questionDb = DatabaseManager.getInstance(context).getDatabase();
            // Holds only the values whose question body still exists. Values are added only when
            // the question database is available.
            List<ContentValues> valuesList = new ArrayList<ContentValues>();
            try {
                if (null != questionDb) {
                    for (ContentValues cv : values) {
                        Cursor cursor = questionDb.rawQuery("SELECT * FROM question_body WHERE id = ?", new String[]{cv.getAsString("questionBodyId")});
                        if (cursor.moveToNext()) {
                            cv.put("cateNo", cursor.getString(cursor.getColumnIndex("cateNo")));
                            valuesList.add(cv);
                        } else {
                            // 题目已不存在，删除对应记录
                            db.delete("records", " questionBodyId = ? ", new String[]{cv.getAsString("questionBodyId")});
                        }
                        cursor.close();
                    }
                }
                // Runs only after the lookup loop, so all surviving rows are replaced inside one
                // transaction. Deletions made during the lookup have already taken effect outside
                // it.
                db.beginTransaction();
                for (ContentValues cv : valuesList) {
                    db.replace("records", null, cv);
                }
                db.setTransactionSuccessful();
                // Commits, because setTransactionSuccessful was called just before it.
                db.endTransaction();
                return true;
            } catch (SQLiteDiskIOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
    
    /**
     * Builds a JSON array with one object per cateNo: {"cateNo": ..., "records": [...]}. Each
     * record has the short keys n, id, bid, a, c and ai. The numbers in questionIds are matched
     * against questionBodyId, not questionId. An empty set gives "[]", and any exception gives "".
     */
    public String exportRecordsJson(HashSet<String> cateNos, String questionIds) {
        
        SQLiteDatabase db = getDatabase();
        if(db != null) {
            
            try {
                JSONArray categories = new JSONArray();
                String idList = toIdList(questionIds);
                for (String cateNo : cateNos) {
                    String sql = "SELECT * FROM records WHERE questionBodyId IN ( " + idList +" ) AND cateNo like ? ";
                    String[] args = new String[]{cateNo+"%"};
                    if (MiscUtils.hasSession()) {
                        sql += " AND userId = ?";
                        args = new String[]{cateNo+"%", MiscUtils.getUserId()};
                        // Logs the SQL text only in the user-filtered case. The bound values are
                        // not part of the logged text.
                        AppUtils.logTestError(sql);
                    }
                    Cursor cursor = db.rawQuery(sql, args);
                    JSONObject main = new JSONObject();
                    main.put("cateNo", cateNo);
                    JSONArray records = new JSONArray();
                    while(cursor.moveToNext()) {
                        JSONObject record = new JSONObject();
                        record.put("n", cursor.getString(cursor.getColumnIndex("cateNo")));
                        record.put("id", cursor.getInt(cursor.getColumnIndex("questionId")));
                        record.put("bid", cursor.getInt(cursor.getColumnIndex("questionBodyId")));
                        record.put("a", cursor.getInt(cursor.getColumnIndex("askCount")));
                        record.put("c", cursor.getInt(cursor.getColumnIndex("correctCount")));

                        // An answerIndex of -1 makes ai the stored answersIndex string. Any other
                        // value makes ai that integer, so consumers have to accept both types.
                        if(cursor.getInt(cursor.getColumnIndex("answerIndex"))==-1){
                        	 record.put("ai", cursor.getString(cursor.getColumnIndex("answersIndex")));
                        }else{
                        	 record.put("ai", cursor.getInt(cursor.getColumnIndex("answerIndex")));
                        }

                        records.put(record);
                    }
                    main.put("records", records);
                    categories.put(main);
                    cursor.close();
                }
                return categories.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return "";
    }

    /**
     * Builds the numeric list that addFavoritesFromQuestions and exportRecordsJson paste straight
     * into SQL "IN ( ... )" text, so only parsed longs ever reach the query. Blank and non-numeric
     * tokens are dropped: " 12, x,7," becomes "12,7". A null or fully non-numeric input gives "".
     */
    private static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            // Tokens are trimmed before parsing. A value outside the long range throws
            // NumberFormatException and is dropped like any other non-numeric token.
            for (String token : ids.split(",")) {
                try {
                    long id = Long.parseLong(token.trim());
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(id);
                } catch (NumberFormatException e) {
                    // not an id, skip
                }
            }
        }
        return sb.toString();
    }

    /**
     * Converts each Records model to ContentValues and hands the list to saveRecords, so locking
     * on lockKey, the cateNo lookup and the return value all come from that method.
     */
    public boolean saveRecordModels(List<Records> values, String lockKey) {
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (Records cv : values) {
            contentValuesList.add(cv.parseContentValues());
        }
        return saveRecords(contentValuesList, lockKey);
    }

}
