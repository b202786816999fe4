/*
 * Builds random practice sets from the question database, steering each set toward questions the
 * user has not seen, then ones mostly answered wrong, then ones mostly answered right, using the
 * per-body answer counts in the records table. selectRandomQuestions splits the requested count
 * across five categories in proportion to their size. It fills each category through fillCategory
 * and fillWithMix, then tops up from the categories in a fixed order when some fall short. Each
 * pick method builds an exclusion list from the page's configured ids plus the picks already made
 * in its own list. getQuestionsWithRecords separately loads a category's questions with their
 * answer counts attached.
 */
package cn.sylatec.postgraduate.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sylatec.postgraduate.Constants;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.api.model.Records;
import cn.sylatec.postgraduate.util.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionSelector {
    private Context context;

    public QuestionSelector (Context context) {
        this.context = context;
    }

    /**
     * synchronized only serializes callers that share this instance. The result can hold more or
     * fewer than count questions, as selectByWeights shows.
     */
    public synchronized List<Question> selectRandomQuestions (int pageType, int count) {
        return selectByWeights(pageType,count);
    }

    /**
     * 按各分类的题目数量确定比例，数量不够时再进行填充。
     * 避免特别少数量的时候某些分类没有数据。
     */
    private List<Question> selectByWeights (int pageType, int count) {
        List<Question> unchoicedQuestions = new ArrayList<>();
        List<Question> errorQuestions = new ArrayList<>();
        List<Question> correctQuestions = new ArrayList<>();
        List<Question> result = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
        db.beginTransaction();
        // countQuestions must be non-zero: every quota divides by it, and zero throws
        // ArithmeticException before any pick.
        int totalCount = DatabaseManager.getInstance(context).countQuestions();
        // Each quota is floor(categorySize * count / total), and the last three categories get one
        // extra. With count 20, total 1000 and sizes 300, 200, 250, 150, 100, the quotas are 6, 4,
        // 6, 4, 3, summing to 23, so the set can exceed count; the loop below only tops up
        // shortfalls. A zero quota adds nothing and reports its category as not exhausted.
        int choice0101Count = (DatabaseManager.getInstance(context).countQuestionsByCateNo(Constants.pageCode0101) * count) / totalCount;
        int choice0102Count = (DatabaseManager.getInstance(context).countQuestionsByCateNo(Constants.pageCode0102) * count) / totalCount;
        int choice0103Count = (DatabaseManager.getInstance(context).countQuestionsByCateNo(Constants.pageCode0103) * count) / totalCount + 1;
        int choice0201Count = (DatabaseManager.getInstance(context).countQuestionsByCateNo(Constants.pageCode0201) * count) / totalCount + 1;
        int choice0202Count = (DatabaseManager.getInstance(context).countQuestionsByCateNo(Constants.pageCode0202) * count) / totalCount + 1;

        boolean isNoMore1 = fillCategory(pageType, Constants.pageCode0101, choice0101Count, db, unchoicedQuestions, errorQuestions, correctQuestions);
        boolean isNoMore2 = fillCategory(pageType, Constants.pageCode0102, choice0102Count, db, unchoicedQuestions, errorQuestions, correctQuestions);
        boolean isNoMore3 = fillCategory(pageType, Constants.pageCode0103, choice0103Count, db, unchoicedQuestions, errorQuestions, correctQuestions);
        boolean isNoMore4 = fillCategory(pageType, Constants.pageCode0201, choice0201Count, db, unchoicedQuestions, errorQuestions, correctQuestions);
        boolean isNoMore5 = fillCategory(pageType, Constants.pageCode0202, choice0202Count, db, unchoicedQuestions, errorQuestions, correctQuestions);
        int foundCount = unchoicedQuestions.size() + errorQuestions.size() + correctQuestions.size();
        // Each pass hands the whole remaining shortfall to the first category not yet marked
        // exhausted, in the same fixed order. A pass that meets the shortfall returns false but
        // also brings foundCount up to count. The loop therefore ends either that way or at the
        // break once all five are exhausted.
        while (foundCount < count) {
            int remain = count - foundCount;
            if (!isNoMore1) {
                isNoMore1 = fillCategory(pageType, Constants.pageCode0101, remain, db, unchoicedQuestions, errorQuestions, correctQuestions);
            } else if (!isNoMore2) {
                isNoMore2 = fillCategory(pageType, Constants.pageCode0102, remain, db, unchoicedQuestions, errorQuestions, correctQuestions);
            } else if (!isNoMore3) {
                isNoMore3 = fillCategory(pageType, Constants.pageCode0103, remain, db, unchoicedQuestions, errorQuestions, correctQuestions);
            } else if (!isNoMore4) {
                isNoMore4 = fillCategory(pageType, Constants.pageCode0201, remain, db, unchoicedQuestions, errorQuestions, correctQuestions);
            } else if (!isNoMore5) {
                isNoMore5 = fillCategory(pageType, Constants.pageCode0202, remain, db, unchoicedQuestions, errorQuestions, correctQuestions);
            } else {
                break;
            }
            foundCount = unchoicedQuestions.size() + errorQuestions.size() + correctQuestions.size();
        }
        // The result is ordered by kind, not by category: all unseen picks, then wrong ones, then
        // right ones, each in the order they were added.
        if (unchoicedQuestions.size() > 0) {
            result.addAll(unchoicedQuestions);
        }
        if (errorQuestions.size() > 0) {
            result.addAll(errorQuestions);

        }
        if (correctQuestions.size() > 0) {
            result.addAll(correctQuestions);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return result;
    }

    /**
     * Returns every question whose cateNo starts with the given text, newest year first. askCount
     * and correctCount are copied onto each body that has a records row, and done is set on its
     * question. Records are matched on only the first seven characters of cateNo, a wider prefix
     * when cateNo is longer. With a session they are limited to the current user; otherwise rows
     * of all users are read. Returns null when the question database is unavailable or an
     * IllegalStateException comes before readQuestions returns. A null cateNo throws.
     */
    public List<Question> getQuestionsWithRecords (String cateNo) {
        List<Question> questions = null;
        SQLiteDatabase recordDb = RecordDao.getInstance(context).getDatabase();
        Map<Integer, Records> records = null;
        Cursor cursor;
        if (recordDb != null) {
            String sql = "SELECT * FROM records WHERE cateNo like ? ";
            String category = cateNo.length() >= 7 ? cateNo.substring(0, 7) : cateNo;
            String[] args = new String[]{category + "%"};
            if(MiscUtils.hasSession()){
                sql += " AND userId = ?";
                args = new String[]{category + "%", String.valueOf(MiscUtils.getUserId())};
            }
            cursor = recordDb.rawQuery(sql
                    , args);

            records = new HashMap<>();
            while (cursor.moveToNext()) {
                Records record = new Records();
                record.questionId = cursor.getInt(cursor.getColumnIndex("questionId"));
                record.questionBodyId = cursor.getInt(cursor.getColumnIndex("questionBodyId"));
                record.askCount = cursor.getInt(cursor.getColumnIndex("askCount"));
                record.correctCount = cursor.getInt(cursor.getColumnIndex("correctCount"));
                record.cateNo = cursor.getString(cursor.getColumnIndex("cateNo"));
                // The map is keyed by body id, so when several rows share a body (one per user,
                // without the session filter) the last row read wins.
                records.put(record.questionBodyId, record);
            }
            cursor.close();
        }
        try {
            SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
            if (db != null) {
                cursor = db.rawQuery("SELECT * FROM question WHERE cateNo like ? "
                        + " ORDER BY year desc,id desc ", new String[]{cateNo + "%"});
                questions = DatabaseManager.getInstance(context).readQuestions(cursor);
                cursor.close();
                if (records != null && records.size() > 0) {
                    for (Question question : questions) {
                        for (QuestionBody body : question.bodyList) {
                            Records record = records.get(body.id);
                            if (record != null) {
                                body.askCount = record.askCount;
                                body.correctCount = record.correctCount;
                                question.done = true;
                            }
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {

        }
        return questions;
    }


    /**
     * Appends one category's picks to the shared lists. Returns true when fewer than count were
     * found, which callers treat as the category being exhausted. The working lists start with
     * the picks made so far, so that a later pass leaves them out; only what this pass adds is
     * counted against count.
     */
    private boolean fillCategory (int pageType, String cateNo, int count, SQLiteDatabase db, List<Question> unchoicedQuestions, List<Question> errorQuestions, List<Question> correctQuestions) {
        List<Question> unchoiceds = new ArrayList<>(unchoicedQuestions);
        List<Question> errors = new ArrayList<>(errorQuestions);
        List<Question> corrects = new ArrayList<>(correctQuestions);
        int found = unchoiceds.size() + errors.size() + corrects.size();
        // The target is picks so far plus count. With 10 already found and count 4, fillWithMix
        // fills toward 14; if it stops at 13, the category reports exhausted. Rounding in
        // fillWithMix can also carry it past the target.
        fillWithMix(pageType, cateNo, found + count, unchoiceds, errors, corrects);
        // fillWithMix only appends, so the tail past the old size is exactly what this pass found.
        if (unchoiceds.size() > unchoicedQuestions.size()) {
            unchoicedQuestions.addAll(unchoiceds.subList(unchoicedQuestions.size(), unchoiceds.size()));
        }
        if (errors.size() > errorQuestions.size()) {
            errorQuestions.addAll(errors.subList(errorQuestions.size(), errors.size()));
        }
        if (corrects.size() > correctQuestions.size()) {
            correctQuestions.addAll(corrects.subList(correctQuestions.size(), corrects.size()));
        }
        return unchoiceds.size() + errors.size() + corrects.size() - found < count;
    }

    /**
     * Repeats until count is reached or all three kinds have come up short at least once. The
     * flags never reset, so a kind that ran dry is still queried but no longer holds the loop
     * open. Each pass splits the remaining need 60/30/10 with Math.rint, which rounds halves to
     * even. Need 6 gives 4, 2 and 1, seven in all; need 4 gives 2, 1 and 0, leaving one for the
     * next pass.
     */
    private void fillWithMix (int pageType, String cateNo, int count, List<Question> unchoicedQuestions, List<Question> errorQuestions, List<Question> correctQuestions) {
        boolean isNoMore1 = false;
        boolean isNoMore2 = false;
        boolean isNoMore3 = false;
        while (unchoicedQuestions.size() + errorQuestions.size() + correctQuestions.size() < count) {
            int needCount2 = count - (unchoicedQuestions.size() + errorQuestions.size() + correctQuestions.size());
            int unchoicedCount = (int) Math.rint(needCount2 * 0.6);
            int errorCount = (int) Math.rint(needCount2 * 0.3);
            int correctCount = (int) Math.rint(needCount2 * 0.1);
            List<Question> unchoiceds2 = pickUnseenQuestions(pageType, cateNo, unchoicedCount, unchoicedQuestions);
            if (unchoiceds2.size() < unchoicedCount) {
                // An unseen shortfall moves three quarters to wrong and one quarter to right: a
                // shortfall of 6 adds rint(4.5)=4 and rint(1.5)=2.
                errorCount += (int) (Math.rint((unchoicedCount - unchoiceds2.size()) * 0.75));
                correctCount += (int) (Math.rint((unchoicedCount - unchoiceds2.size()) * 0.25));
                isNoMore1 = true;
            }
            if (unchoiceds2.size() > 0) {
                unchoicedQuestions.addAll(unchoiceds2);
            }
            List<Question> errors2 = pickWrongQuestions(pageType, cateNo, errorCount, errorQuestions);
            if (errors2.size() < errorCount) {
                isNoMore2 = true;
                // A wrong shortfall moves wholly to right. A right shortfall is not moved, so that
                // pass just ends short.
                correctCount += (errorCount - errors2.size());
            }
            if (errors2.size() > 0) {
                errorQuestions.addAll(errors2);
            }
            List<Question> correcting2 = pickRightQuestions(pageType, cateNo, correctCount, correctQuestions);
            if (correcting2.size() < correctCount) {
                isNoMore3 = true;
            }
            if (correcting2.size() > 0) {
                correctQuestions.addAll(correcting2);
            }
            if (isNoMore1 && isNoMore2 && isNoMore3) {
                break;
            }
        }
    }


    /**
     * Returns up to count random questions in the category that are absent from the page's
     * configured ids and from remainQuestions. It also leaves out every questionId with a records
     * row in the category, for any user, since no userId filter is applied. Any exception while
     * querying returns what was gathered so far, which fillWithMix reads as a shortfall.
     */
    private List<Question> pickUnseenQuestions (int pageType, String cateNo, int count, List<Question> remainQuestions) {
        List<Question> questions = new ArrayList<>();
        String idList = MyApplication.appConfigCache.getIdsForPage(pageType);
        StringBuffer sb = new StringBuffer();
        // Joins the already-picked ids onto the configured list with single commas: configured
        // "4,9," with picks 12 and 15 gives "4,9,12,15". With no picks, only a trailing comma is
        // trimmed.
        for (Question q : remainQuestions) {
            sb.append(q.id);
            sb.append(",");
        }
        if (sb.toString().length() > 2) {
            if (idList.endsWith(",")) {
                idList += sb.toString().substring(0, sb.toString().length() - 1);
            } else if (idList.length() > 0) {
                idList += "," + sb.toString().substring(0, sb.toString().length() - 1);
            } else {
                idList += sb.toString().substring(0, sb.toString().length() - 1);
            }
        } else {
            if (idList.endsWith(",")) {
                idList = idList.substring(0, idList.length() - 1);
            }
        }
        SQLiteDatabase recordDb = RecordDao.getInstance(context).getDatabase();
        if (recordDb != null) {
            Cursor cursor = recordDb.rawQuery("SELECT DISTINCT questionId FROM records WHERE cateNo like ? "
                    , new String[]{cateNo + "%"});
            StringBuffer questionIds = new StringBuffer();
            while (cursor.moveToNext()) {
                int questionId = cursor.getInt(0);
                questionIds.append(questionId).append(",");
            }
            cursor.close();
            if (questionIds.toString().length() > 2) {
                if (TextUtils.isEmpty(idList)) {
                    idList = questionIds.toString().substring(0, questionIds.toString().length() - 1);
                } else {
                    idList += "," + questionIds.toString().substring(0, questionIds.toString().length() - 1);
                }
            }
        }
        try {
            SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
            if (db != null) {
                // The exclusion list is spliced into the SQL text, so every entry between commas
                // has to be valid SQL. Only cateNo and the LIMIT are bound.
                String sql = "SELECT * FROM question WHERE cateNo like ? AND id NOT IN ( "
                        + uniqueIdList(idList) + " ) ";// 排除错题和做对的题
                sql += " ORDER BY RANDOM() LIMIT ?";
                Cursor cursor = db.rawQuery(sql, new String[]{cateNo + "%", count + ""});
                while (cursor.moveToNext()) {
                    Question question = DatabaseManager.getInstance(context).readQuestion(cursor);
                    if (question != null) {
                        question.bodyList = DatabaseManager.getInstance(context)
                                .getQuestionBodies(question.id);
                        questions.add(question);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }


    /**
     * Returns up to count random questions whose records row shows at least as many wrong answers
     * (askCount - correctCount) as right ones. askCount 4 with correctCount 2 qualifies, and so
     * does a row with both at 0. The test is per body row, so a question whose bodies differ can
     * qualify both here and in pickRightQuestions. Questions that findQuestion cannot find are
     * dropped, so fewer than count may come back.
     */
    private List<Question> pickWrongQuestions (int pageType, String cateNo, int count, List<Question> remainQuestions) {
        List<Question> questions = new ArrayList<>();
        String idList = MyApplication.appConfigCache.getIdsForPage(pageType);
        StringBuffer sb = new StringBuffer();
        for (Question q : remainQuestions) {
            sb.append(q.id);
            sb.append(",");
        }
        if (sb.toString().length() > 2) {
            if (idList.endsWith(",")) {
                idList += sb.toString().substring(0, sb.toString().length() - 1);
            } else if (idList.length() > 0) {
                idList += "," + sb.toString().substring(0, sb.toString().length() - 1);
            } else {
                idList += sb.toString().substring(0, sb.toString().length() - 1);
            }
        } else {
            if (idList.endsWith(",")) {
                idList = idList.substring(0, idList.length() - 1);
            }
        }
        SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
        if (db != null) {
            // One row per question: a question with several bodies has a records row for each.
            String sql = "SELECT DISTINCT questionId FROM records WHERE cateNo like ? AND (askCount-correctCount) >= correctCount AND questionId NOT IN ("
                    + uniqueIdList(idList) + ") ";
            // count sits last because LIMIT ? is the last placeholder. When the userId clause is
            // added, the array is rebuilt so the user id lands between them.
            String[] args = new String[]{cateNo + "%", count + ""};
            // Rows are restricted to one user only when the user id is non-empty.
            if (!TextUtils.isEmpty(MiscUtils.getUserId())) {
                // Unlike getQuestionsWithRecords, which tests hasSession, this filter keys on the
                // user id text alone.
                sql += " AND userId = ?";
                args = new String[]{cateNo + "%", MiscUtils.getUserId(), count + ""};
            }
            sql += " ORDER BY RANDOM() LIMIT ?";
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                int questionId = cursor.getInt(cursor.getColumnIndex("questionId"));
                Question question = DatabaseManager.getInstance(context)
                        .findQuestion(questionId);
                if (question != null) {
                    question.bodyList = DatabaseManager.getInstance(context)
                            .getQuestionBodies(questionId);
                    questions.add(question);
                }
            }
            cursor.close();
        }
        return questions;
    }


    /**
     * Works like pickWrongQuestions with the opposite test, wrong answers strictly fewer than
     * right ones. askCount 4 with correctCount 3 qualifies (1 < 3); askCount 4 with correctCount 2
     * does not.
     */
    private List<Question> pickRightQuestions (int pageType, String cateNo, int count, List<Question> remainQuestions) {
        List<Question> questions = new ArrayList<>();
        String idList = MyApplication.appConfigCache.getIdsForPage(pageType);
        StringBuffer sb = new StringBuffer();
        for (Question q : remainQuestions) {
            sb.append(q.id);
            sb.append(",");
        }
        if (sb.toString().length() > 2) {
            if (idList.endsWith(",")) {
                idList += sb.toString().substring(0, sb.toString().length() - 1);
            } else if (idList.length() > 0) {
                idList += "," + sb.toString().substring(0, sb.toString().length() - 1);
            } else {
                // idList is empty here, so assigning and appending give the same text.
                idList = sb.toString().substring(0, sb.toString().length() - 1);
            }
        } else {
            if (idList.endsWith(",")) {
                idList = idList.substring(0, idList.length() - 1);
            }
        }
        SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
        if (db != null) {
            String sql = "SELECT DISTINCT questionId FROM records WHERE cateNo like ? AND (askCount-correctCount) < correctCount AND questionId NOT IN ("
                    + uniqueIdList(idList) + ")";
            String[] args = new String[]{cateNo + "%", count + ""};
            if (!TextUtils.isEmpty(MiscUtils.getUserId())) {
                sql += " AND userId = ?";
                args = new String[]{cateNo + "%", MiscUtils.getUserId(), count + ""};
            }
            sql += " ORDER BY RANDOM() LIMIT ?";
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                int questionId = cursor.getInt(cursor.getColumnIndex("questionId"));
                Question question = DatabaseManager.getInstance(context)
                        .findQuestion(questionId);
                if (question != null) {
                    question.bodyList = DatabaseManager.getInstance(context)
                            .getQuestionBodies(questionId);
                    questions.add(question);
                }
            }
            cursor.close();
        }
        return questions;
    }

    /**
     * Drops duplicate entries by exact text, so " 5" and "5" stay separate, and loses their order,
     * which NOT IN does not need: "3,5,3" becomes "3,5" or "5,3". An empty input gives an empty
     * string.
     */
    private String uniqueIdList (String idList) {
        Set<String> set = new HashSet<>();
        String[] ids = idList.split(",");
        for (String id : ids) {
            set.add(id);
        }
        StringBuilder newIdList = new StringBuilder();
        for (String s : set) {
            newIdList.append(s).append(",");
        }
        return newIdList.toString().endsWith(",") ? newIdList.toString().substring(0, newIdList.toString().lastIndexOf(",")) : newIdList.toString();
    }

}
