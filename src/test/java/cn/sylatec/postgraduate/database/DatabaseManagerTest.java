/*
 * Checks DatabaseManager against a sample bank installed fresh before each test. The tests cover
 * reading a question with its bodies, counting and listing categories by cateNo prefix, and
 * running an update script. Each test gets its own copy, so one test's writes never reach another.
 */
package cn.sylatec.postgraduate.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.sylatec.postgraduate.SampleDatabase;
import cn.sylatec.postgraduate.api.model.Category;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.util.MiscUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        Context context = SampleDatabase.install();
        db = DatabaseManager.getInstance(context);
    }

    @Test
    public void readsAQuestionWithItsBodiesDecrypted() {
        // Question 5 is a B-type item: one shared title and three bodies, each with its own answer
        // letter, and the stored text must come back readable.
        Question question = db.findQuestion(5);
        List<QuestionBody> bodies = db.getQuestionBodies(5);

        assertEquals("B", question.questionType);
        assertEquals("（共用备选答案）物质跨膜转运的方式", question.title.toString().trim());
        assertEquals(3, bodies.size());
        assertEquals("O₂和CO₂通过细胞膜的方式是", bodies.get(0).askTitle.toString().trim());
        assertEquals("A", bodies.get(0).answer);
        assertEquals("D", bodies.get(1).answer);
        assertEquals("E", bodies.get(2).answer);
        // Options arrive as one block of text, and splitting it into non-blank lines yields five
        // options, the last being E.
        List<String> options = MiscUtils.splitNonBlankLines(bodies.get(2).options.toString());
        assertEquals(5, options.size());
        assertEquals("E．继发性主动转运", options.get(4).trim());

        // Question 6 is a multiple choice whose answer is the letter set ABD over four options.
        List<QuestionBody> multiple = db.getQuestionBodies(6);
        assertEquals("ABD", multiple.get(0).answer);
        assertEquals(4, MiscUtils.splitNonBlankLines(multiple.get(0).options.toString()).size());
    }

    @Test
    public void countsAndCategoriesFollowTheCateNoPrefix() {
        assertEquals("20170314", db.getVersion());
        // With 3 and the prefix 00201 there are three entries, and feeding the first one's cateNo
        // back with 4 gives two, so the lists nest by cateNo.
        List<Category> subjects = db.getCategories(3, "00201");
        assertEquals(3, subjects.size());
        assertEquals(2, db.getCategories(4, subjects.get(0).cateNo).size());
        assertEquals(12, db.countQuestionsByCateNo("0020101"));
        // There are more bodies than questions under 0020101 (15 against 12), because some
        // questions there carry more than one body.
        assertEquals(15, db.countQuestionBodiesByCateNo("0020101"));
        assertEquals(79, db.countQuestionBodies());
        assertEquals(6, db.countQuestionBodiesWithTag(2));
    }

    @Test
    public void updateScriptKeepsAStatementWholeAcrossLinesAndSemicolons() {
        // The script holds two statements. The first spans a newline and has a semicolon inside a
        // quoted string, and each ends in a doubled semicolon followed by LF or CRLF. The call
        // returns the string "false" here, yet both updates take effect, as the next two
        // assertions show.
        assertEquals("false", db.executeSqlScript("UPDATE category SET name = '生理学; 第一部分'\n"
                + "WHERE cateNo = '0020101';;\r\nUPDATE version SET ver = '20170315';;\n"));
        assertEquals("生理学; 第一部分", db.getCategoryName("0020101"));
        assertEquals("20170315", db.getVersion());
    }
}
