/*
 * Holds one exam question with its subject, text, explanation and list of body parts, plus a
 * toString that prints every field.
 */
package cn.sylatec.postgraduate.api.model;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

    private static final long serialVersionUID = 7112721633860258368L;

    /**试题ID**/
    public int id;
    /**科目编号**/
    public String cateNo;
    /**科目名称**/
    public String cateName;
    /**题目**/
    public StringBuilder title = new StringBuilder();
    /**解析**/
    public StringBuilder comment = new StringBuilder();
    /**试题类型**/
    public int type;

    public String year;
    /**题目标签**/
    public int tag;
    /**试题题干**/
    public List<QuestionBody> bodyList;

    public String questionType;

    public boolean done;

    @Override
    public String toString() {
        // title and comment start as empty builders, so they print as empty text. bodyList is not
        // initialized here and prints as null until it is set. Its elements print with the default
        // Object.toString, because QuestionBody does not override it.
        StringBuilder sb = new StringBuilder();
        sb.append("Question{").append("id=").append(id)
                .append(", cateNo='").append(cateNo).append('\'')
                .append(", cateName='").append(cateName).append('\'')
                .append(", title=").append(title)
                .append(", comment=").append(comment)
                .append(", type=").append(type)
                .append(", year='").append(year).append('\'')
                .append(", tag=").append(tag)
                .append(", bodyList=").append(bodyList)
                .append(", questionType='").append(questionType).append('\'')
                .append(", done=").append(done)
                .append('}');
        return sb.toString();
    }
}
