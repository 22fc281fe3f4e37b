/*
 * Plain holder of user account strings and an autologin flag. UserSession saves and restores its
 * string fields.
 */
package kr.co.dortadex.fringej.model;

public class UserInfo {
    public String email;
    public String nickname;
    public String password;
    public String mid;
	public String usertype;
	public boolean isautologin;
}
