/*
 * Serializable holder that pairs a title and an icon resource id with an optional list of
 * categories.
 */
package cn.sylatec.postgraduate.api.model;

import java.io.Serializable;
import java.util.List;

public class Test implements Serializable {
	private static final long serialVersionUID = 1446200900328665316L;
	public String title;
	public int iconId;
	public List<Category> categories;

	public Test(String title, int iconId) {
		this.title = title;
		this.iconId = iconId;
		// Without a list, categories stays null, so readers must check it.
		this.categories = null;
	}

	public Test(String title, int iconId, List<Category> categories) {
		this.title = title;
		this.iconId = iconId;
		this.categories = categories;
	}
}
