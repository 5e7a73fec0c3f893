/*
 * Holds one contact's directory fields plus its selection state. Selecting a member registers it
 * in ContactChooserData under its mobile number, and deselecting removes it. Either way, the
 * selected counts of its department and every ancestor department then change by one. getShowName
 * derives the short label used as avatar text.
 */
package com.ralreno.onloc.locqry.data;

import android.text.TextUtils;

import com.ralreno.onloc.locqry.ContactChooserData;

import java.io.Serializable;

public class MemberData implements Serializable {
    public static final long serialVersionUID = 1L;
    public String empid;//组织机构用户名，登录用户名
    public String enterid;//所属企业编码
    public String name;//聊友完整姓名
    public String office = "";//单位电话

    public String mobile;
    public String home = "";//家庭电话
    public String fax = "";//传真
    public String enter_name = "";//企业名称
    public String enter_code;//企业编号
    public String sex;//性别
    public String email;//邮件
    public String deptab = "";//部门名称简要说明
    public String deptname = "";//部门名称
    public String parentid = "";//部门编号
    public String deptseq = "";//部门序号
    public String empseq = "";//专门用于部门下成员排序
    public String position;//工作职位

    public String op;

    public String deptid;//部门编号

    public String visible = "0";//是否需要显示给他人

    public String hide = "0";//是否需要显示隐身级别的人

    public DepartmentData parentDept;

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    /**
     * 是否已选
     */
    public boolean isSelected = false;

    /**
     * Repeated calls with the same value are not merged: each one adds or removes again in
     * ContactChooserData and moves the parent counts by one more.
     */
    public void select(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected) {
            ContactChooserData.getInstance().addMember(mobile, this);
        } else {
            ContactChooserData.getInstance().removeMember(mobile);
        }
        if (parentDept != null) {
            parentDept.updSelectedMemCountByMemSelected(isSelected);
        }
    }

    public String getShowName() {
        return getShowName(name);
    }

    /**
     * Null or empty input gives "". Names of up to two characters are kept whole, three or four
     * keep the last two, and longer names keep the first two. For example, "ABCD" gives "CD" and
     * "ABCDE" gives "AB".
     */
    public static String getShowName(String memberName) {
        String showName = "";
        if (TextUtils.isEmpty(memberName)) {
            return showName;
        }
        if (memberName.length() > 2) {
            if (memberName.length() <= 4) {
                //三到四位截后两位
                showName = memberName.substring(memberName.length() - 2);
            } else {
                //超四位数截前两位
                showName = memberName.substring(0, 2);
            }
        } else {
            showName = memberName;
        }

        return showName;
    }
}
