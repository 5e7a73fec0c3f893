/*
 * Models a department tree with parent links, child departments and direct members, and keeps
 * selection flags and member counts consistent across it. computeMemNum fills newCount from the
 * bottom up and must run before isSelected() can report true, since that check compares newCount
 * with selectedMemCount. Selecting a department cascades down to its sub-departments and members,
 * then walks up through the parents to recompute their flags and counts. A single member toggle
 * instead shifts the counts by one along its chain of parents.
 */
package com.ralreno.onloc.locqry.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DepartmentData implements Serializable {
    public String deptid;//部门编号
    public String parentid;//上级部门编号
    public String enter_code;//企业编号
    public String deptname;//部门名称
    public String deptab;//部门名称简要说明
    public String deptseq;
    public String count;
    /**
     * 上级部门的引用
     */
    public DepartmentData parentDept;
    /**
     * 下级部门
     */
    public ArrayList<DepartmentData> depts = new ArrayList<DepartmentData>();
    /**
     * 是否隐身标记
     */
    public String hide = "0";
    /**
     * 部门下，直接属于该部门的成员，不包含下级部门的
     */
    public ArrayList<MemberData> members = new ArrayList<MemberData>();
    /**
     * 是否已选
     */
    public boolean isSelected = false;
    /**
     * 直接属于本部门的成员数
     */
    public int directMemCount;
    /**
     * 含下级部门的成员数总和
     */
    public int newCount;
    /**
     * 已选成员数
     */
    public int selectedMemCount;

    public String op;

    /**
     * Recursive post-order total: each child's count is computed first, then the direct members
     * are added. For example, two members here plus children holding 3 and 4 gives a newCount of
     * 9.
     */
    public int computeMemNum() {
        int memberNum = 0;
        for (DepartmentData d : depts) {
            memberNum += d.computeMemNum();
        }
        newCount = memberNum + members.size();
        return newCount;
    }

    /**
     * 选 取消选本部门，本部门下的子部门和成员，考虑上级部门的选情况
     */
    public void selecT(boolean isSelected) {
        select(isSelected);
        if (parentDept != null) {
            parentDept.updSelectedAndMemCount();
        }
    }

    /**
     * Each member's select also moves the counts of this department and its ancestors by one.
     * updSelectedMemCount then recounts this subtree from scratch, so this department's count ends
     * up exact.
     */
    public void select(boolean isSelected) {
        this.isSelected = isSelected;
        for (DepartmentData d : depts) {
            d.select(isSelected);
        }
        for (MemberData m : members) {
            m.select(isSelected);
        }
        updSelectedMemCount();
    }

    /**
     * Full recount of the subtree: the selected direct members plus each child's freshly recounted
     * total.
     */
    public void updSelectedMemCount() {
        selectedMemCount = 0;
        for (MemberData m : members) {
            if (m.isSelected) {
                selectedMemCount++;
            }
        }
        for (DepartmentData d : depts) {
            d.updSelectedMemCount();
            selectedMemCount += d.selectedMemCount;
        }
    }

    /**
     * 成员选取消，更新全部上级部门是否已选，已选成员计数
     *
     * @param isSelected
     */
    public void updSelectedMemCountByMemSelected(boolean isSelected) {
        if (isSelected) {
            selectedMemCount++;
        } else {
            selectedMemCount--;
        }
        boolean isAll = selectedMemCount == newCount;
        if (parentDept != null) {
            parentDept.updSelectedMemCountByMemSelected(isSelected);
        }
    }

    /**
     * A department is marked selected only when every child department passes isSelected() and
     * every direct member is selected. A department with no children and no members is therefore
     * marked selected. The result then propagates up to the root.
     */
    public void updSelectedAndMemCount() {
        boolean isAll = true;
        for (DepartmentData d : depts) {
            if (!d.isSelected()) {
                isAll = false;
                break;
            }
        }
        if (isAll) {
            for (MemberData m : members) {
                if (!m.isSelected) {
                    isAll = false;
                    break;
                }
            }
            if (isAll) {
                this.isSelected = true;
            } else {
                this.isSelected = false;
            }
        } else {
            this.isSelected = false;
        }
        updSelectedMemCount();
        if (parentDept != null) {
            parentDept.updSelectedAndMemCount();
        }
    }

    /**
     * Also requires that every member of the subtree be counted as selected, so the flag alone is
     * not enough.
     */
    public boolean isSelected() {
        return isSelected && newCount == selectedMemCount;
    }
}
