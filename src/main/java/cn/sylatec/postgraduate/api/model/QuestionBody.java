/*
 * Holds one sub-question of a Question, with its options, answer, ask and correct counts, and the
 * user's current selection.
 */
package cn.sylatec.postgraduate.api.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class QuestionBody implements Serializable {

    private static final long serialVersionUID = 8070975191127705044L;

    public int id;
    public int questionId;
    public String cateNo;
    public String year;
    public StringBuilder askTitle = new StringBuilder();
    public StringBuilder options = new StringBuilder();
    public String answer;
    //做题次数
    public int askCount;
    //正确次数
    public int correctCount;
    //考试ID
    public int examId;

    public boolean correct;

    //用户选中答案
    public int answerIndex = -1;
    /**
     * Starts empty, alongside answerIndex's starting value of -1, so a new body has no selection
     * recorded.
     */
    public Set<Integer> answerIndexSet = new HashSet<>();
}
