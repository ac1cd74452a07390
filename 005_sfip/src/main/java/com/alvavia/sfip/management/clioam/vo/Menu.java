/*
 * Serializable value object for one menu entry: an id, code, display name, sort position and
 * parent id, plus a list of child entries, so menus can be held as a tree. The parent id and the
 * child list are set independently, and nothing here keeps them consistent or orders children by
 * sortOrder.
 */
package com.alvavia.sfip.management.clioam.vo;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable {

    private int menuId;
    private String menuCode;
    private String menuName;
    private int sortOrder;
    private int parentMenuId;

    /**
     * Holds the same type, so entries can nest to any depth; it stays null until setChildMenus is
     * called.
     */
    private List<Menu> childMenus;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(int parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public List<Menu> getChildMenus() {
        return childMenus;
    }

    public void setChildMenus(List<Menu> childMenus) {
        this.childMenus = childMenus;
    }
}
