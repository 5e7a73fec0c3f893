/*
 * Holds one enterprise's top-level departments, its members outside any department, and flat lists
 * of all its members and departments for lookups. computeMemNum fills in the member totals of
 * every department tree.
 */
package com.ralreno.onloc.locqry.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Orgnization implements Serializable {

    public long id;
    public int org_Seq;
    public String real_name;
    public String enter_code;//企业编号
    public String enter_name;//企业名称
    public String count;

    public String additional;

    /**
     * 第一级别的部门，可能包含多级子部门
     */
    public ArrayList<DepartmentData> depts = new ArrayList<DepartmentData>();
    /**
     * 该企业下独立员工
     */
    public ArrayList<MemberData> members = new ArrayList<MemberData>();

    /**
     * 该企业下的全部成员
     */
    public ArrayList<MemberData> allMembers = new ArrayList<MemberData>();

    /**
     * 该企业下的全部部门
     */
    public ArrayList<DepartmentData> allDepts = new ArrayList<DepartmentData>();

    public String op;

    /**
     * Visits only the top-level departments; each one recurses into its own children.
     */
    public void computeMemNum() {
        for (DepartmentData d : depts) {
            d.computeMemNum();
        }
    }

    /**
     * Linear search of allMembers by exact mobile, returning the first match or null if none
     * matches. A null mobile throws NullPointerException.
     */
    public MemberData getMemberFromAllMembers(String mobile) {
        for (MemberData member : allMembers) {
            if (mobile.equals(member.mobile)) {
                return member;
            }
        }
        return null;
    }
}
