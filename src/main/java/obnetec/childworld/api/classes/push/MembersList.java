/*
 * Wraps a list of Member records, storing and returning the list reference unchanged.
 */
package obnetec.childworld.api.classes.push;

import java.util.List;

public class MembersList {

  private List<Member> Members_List;

  public List<Member> getMembers_List() {
    return Members_List;
  }

  public void setMembers_List(List<Member> members_List) {
    Members_List = members_List;
  }
}
