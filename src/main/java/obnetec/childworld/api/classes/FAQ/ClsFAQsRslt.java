/*
 * Result object extending ClsBase that carries the FAQ entry list, exposed by one getter.
 */
package obnetec.childworld.api.classes.FAQ;

import java.util.List;

import obnetec.childworld.api.classes.ClsBase;

public class ClsFAQsRslt extends ClsBase {

	private List<ClsFAQ> FAQ_List;

	public List<ClsFAQ> getFAQs_List() {
		return FAQ_List;
	}
}
