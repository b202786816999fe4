package cn.sylatec.postgraduate.api.model;

import cn.sylatec.postgraduate.util.MiscUtils;

import java.io.Serializable;

/**
 * Record of one test attempt; only defaults are set here.
 */
public class Exam implements Serializable {

    private static final long serialVersionUID = 3998458039362434296L;

    /**测试ID**/
    public int id;
    /**试题总数**/
    public int totalNum;
    /**回答题目数量**/
    public int finishNum;
    /**正确题数**/
    public int correctNum;

    public int totalScore;

    public int correctScore;

    /**用时**/
    public String time;

    public String createDate;

    public int status;

    public String title;

    public int type;

    /**
     * Taken from MiscUtils.getUserId() when the object is constructed, not when it is saved.
     */
    public String userId = MiscUtils.getUserId();

    /**试题集合**/
    public StringBuilder questionIds = new StringBuilder();

}
