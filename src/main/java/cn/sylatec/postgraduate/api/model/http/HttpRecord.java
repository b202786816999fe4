/*
 * Groups answer records under the category number they belong to.
 */
package cn.sylatec.postgraduate.api.model.http;

import cn.sylatec.postgraduate.api.model.Records;

import java.util.List;

/**
 * 记录所有答案的数据结构
 */
public class HttpRecord {
	public String cateNo;

	public List<Records> records;
}
