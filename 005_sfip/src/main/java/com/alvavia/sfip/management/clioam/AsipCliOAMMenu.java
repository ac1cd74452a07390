/*
 * Builds a fixed three-level menu tree for the command-line OAM and indexes every node by its
 * numeric id in a 500-slot array, so a caller can go straight from an id to its Menu. Top-level
 * modules have ids 1 to 4 and parent id -1; second-level ids are the parent id followed by one
 * digit (11-14 under 1, 21-23 under 2), and the third level under 14 uses 141-145. Each node keeps
 * its children in a list and each child keeps its parent's id, so the tree can be walked down
 * through the lists and up through parentMenuId plus the array. The whole tree is built in the
 * constructor.
 */
package com.alvavia.sfip.management.clioam;

import com.alvavia.sfip.management.clioam.vo.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 菜单初始构造</p>
 */
public class AsipCliOAMMenu{

    // <menuId,menu>
    private Menu[] menusById=null;

    /**
     * Returns the array itself rather than a copy, so changes made by the caller are seen here
     * too; every slot not filled by the constructor holds null.
     */
    public Menu[] getMenu(){
        return menusById;
    }
    /**
     * Replaces the whole index, so later lookups by id read from the array passed in.
     */
    public void setMenu(Menu[] menus){
        this.menusById=menus;
    }

    public AsipCliOAMMenu(){
        // With 500 slots, any id from 0 to 499 is a valid index; the largest id used below is 145.
        menusById=new Menu[500];

        //第一层,取值范围1-99

        //第二层,取值范围11-99

        List<Menu> secondLevelMenus=new ArrayList<Menu>();

        // Children are inserted at explicit positions 0 to 3, and that list order is the order in
        // which SfipCliOAM prints them.
        Menu asdMenu=new Menu();
        asdMenu.setMenuId(11);
        asdMenu.setMenuCode("servicePublish");
        asdMenu.setMenuName("服务发布");
        asdMenu.setParentMenuId(1);
        secondLevelMenus.add(0, asdMenu);
        menusById[asdMenu.getMenuId()]=asdMenu;

        asdMenu=new Menu();
        asdMenu.setMenuId(12);
        asdMenu.setMenuCode("configSynch");
        asdMenu.setMenuName("配置同步");
        asdMenu.setParentMenuId(1);
        secondLevelMenus.add(1, asdMenu);
        menusById[asdMenu.getMenuId()]=asdMenu;

        asdMenu=new Menu();
        asdMenu.setMenuId(13);
        asdMenu.setMenuCode("clusterManage");
        asdMenu.setMenuName("集群管理");
        asdMenu.setParentMenuId(1);
        secondLevelMenus.add(2, asdMenu);
        menusById[asdMenu.getMenuId()]=asdMenu;

        // Entry 14 gets its children before it is registered, so menusById[14] stays null until it
        // is stored further down.
        asdMenu=new Menu();
        asdMenu.setMenuId(14);
        asdMenu.setMenuCode("systemMaintain");
        asdMenu.setMenuName("系统维护（文件上传、文件下载、执行OS命令、测试）");
        asdMenu.setParentMenuId(1);

        //第三层：
        List<Menu> thirdLevelMenus=new ArrayList<Menu>();
        // Third-level ids append a position digit to the parent id: 141 is the first child of 14.
        Menu qxdjMenu=new Menu();
        qxdjMenu.setMenuId(141);
        qxdjMenu.setMenuCode("systemMaintain_uploadFile");
        qxdjMenu.setMenuName("文件上传");
        qxdjMenu.setParentMenuId(14);
        thirdLevelMenus.add(qxdjMenu);
        menusById[qxdjMenu.getMenuId()]=qxdjMenu;

        qxdjMenu=new Menu();
        qxdjMenu.setMenuId(142);
        qxdjMenu.setMenuCode("systemMaintain_downloadFile");
        qxdjMenu.setMenuName("文件下载");
        qxdjMenu.setParentMenuId(14);
        thirdLevelMenus.add(qxdjMenu);
        menusById[qxdjMenu.getMenuId()]=qxdjMenu;

        qxdjMenu=new Menu();
        qxdjMenu.setMenuId(143);
        qxdjMenu.setMenuCode("systemMaintain_executeCMD");
        qxdjMenu.setMenuName("执行OS命令");
        qxdjMenu.setParentMenuId(14);
        thirdLevelMenus.add(qxdjMenu);
        menusById[qxdjMenu.getMenuId()]=qxdjMenu;

        asdMenu.setChildMenus(thirdLevelMenus);

        // Entry 144 is the one SfipCliOAM hides from, and refuses to, users whose name starts with
        // oam.
        Menu testMenu=new Menu();
        testMenu.setMenuId(144);
        testMenu.setMenuCode("systemMaintain_test");
        testMenu.setMenuName("测试");
        testMenu.setParentMenuId(14);
        thirdLevelMenus.add( testMenu);
        menusById[testMenu.getMenuId()]=testMenu;
        asdMenu.setChildMenus(thirdLevelMenus);

        // The code of entry 145 is what SfipCliOAM matches to run JasyptDecryptEncrypt.
        Menu jasyptMenu=new Menu();
        jasyptMenu.setMenuId(145);
        jasyptMenu.setMenuCode("systemMaintain_JasyptDecryptEncrypt");
        jasyptMenu.setMenuName("报文加密");
        jasyptMenu.setParentMenuId(14);
        thirdLevelMenus.add( jasyptMenu);
        menusById[jasyptMenu.getMenuId()]=jasyptMenu;
        asdMenu.setChildMenus(thirdLevelMenus);
        //第三层-结束



        secondLevelMenus.add(3, asdMenu);
        // Entry 14 is stored only now, after its child list holds all five third-level entries.
        menusById[asdMenu.getMenuId()]=asdMenu;

        // Module 1 is built after its second-level list is complete; parent -1 marks a top-level
        // module, and going back from one leads to the home page.
        Menu asdModuleMenu=new Menu();
        asdModuleMenu.setMenuId(1);
        asdModuleMenu.setMenuCode("configModule");
        asdModuleMenu.setMenuName("配置模块(服务发布、配置同步、集群管理、系统维护)");
        asdModuleMenu.setParentMenuId(-1);
        asdModuleMenu.setChildMenus(secondLevelMenus);
        menusById[asdModuleMenu.getMenuId()]=asdModuleMenu;
        //第二层完毕


        List<Menu> monitorModuleLevelMenus=new ArrayList<Menu>();
        // The children of module 2 (21 to 23) get no child lists, so choosing one runs the
        // not-implemented branch of SfipCliOAM.executeMenu.
        Menu jkglModuleMenu=new Menu();
        jkglModuleMenu.setMenuId(2);
        jkglModuleMenu.setMenuCode("monitorModule");
        jkglModuleMenu.setMenuName("监控模块 ");
        jkglModuleMenu.setParentMenuId(-1);

        Menu jkglMenu=new Menu();
        jkglMenu.setMenuId(21);
        jkglMenu.setMenuCode("poolingManage");
        jkglMenu.setMenuName("轮询管理");
        jkglMenu.setParentMenuId(2);
        monitorModuleLevelMenus.add(0, jkglMenu);
        menusById[jkglMenu.getMenuId()]=jkglMenu;

        jkglMenu=new Menu();
        jkglMenu.setMenuId(22);
        jkglMenu.setMenuCode("listenManage");
        jkglMenu.setMenuName("侦听管理");
        jkglMenu.setParentMenuId(2);
        monitorModuleLevelMenus.add(1, jkglMenu);
        menusById[jkglMenu.getMenuId()]=jkglMenu;

        jkglMenu=new Menu();
        jkglMenu.setMenuId(23);
        jkglMenu.setMenuCode("analysisManage");
        jkglMenu.setMenuName("分析管理");
        jkglMenu.setParentMenuId(2);
        monitorModuleLevelMenus.add(2, jkglMenu);
        menusById[jkglMenu.getMenuId()]=jkglMenu;

        jkglModuleMenu.setChildMenus(monitorModuleLevelMenus);
        // The module is registered after its child list is attached, in the same way as module 1.
        menusById[jkglModuleMenu.getMenuId()]=jkglModuleMenu;

        //第二层完毕
        List<Menu> dealModuleLevelMenus=new ArrayList<Menu>();
        // Module 3 follows the same pattern, with four leaf children 31 to 34.
        Menu chglModuleMenu=new Menu();
        chglModuleMenu.setMenuId(3);
        chglModuleMenu.setMenuCode("dealModule");
        chglModuleMenu.setMenuName("处理模块 ");
        chglModuleMenu.setParentMenuId(-1);

        Menu chglMenu=new Menu();
        chglMenu.setMenuId(31);
        chglMenu.setMenuCode("exceptionManage");
        chglMenu.setMenuName("异常管理");
        chglMenu.setParentMenuId(3);
        dealModuleLevelMenus.add(0, chglMenu);
        menusById[chglMenu.getMenuId()]=chglMenu;

        chglMenu=new Menu();
        chglMenu.setMenuId(32);
        chglMenu.setMenuCode("alarmManage");
        chglMenu.setMenuName("告警管理");
        chglMenu.setParentMenuId(3);
        dealModuleLevelMenus.add(1,chglMenu);
        menusById[chglMenu.getMenuId()]=chglMenu;

        chglMenu=new Menu();
        chglMenu.setMenuId(33);
        chglMenu.setMenuCode("notifyManage");
        chglMenu.setMenuName("通知管理");
        chglMenu.setParentMenuId(3);
        dealModuleLevelMenus.add(2,chglMenu);
        menusById[chglMenu.getMenuId()]=chglMenu;

        chglMenu=new Menu();
        chglMenu.setMenuId(34);
        chglMenu.setMenuCode("mantainManage");
        chglMenu.setMenuName("维护管理");
        chglMenu.setParentMenuId(3);
        dealModuleLevelMenus.add(3,chglMenu);
        menusById[chglMenu.getMenuId()]=chglMenu;

        chglModuleMenu.setChildMenus(dealModuleLevelMenus);
        menusById[chglModuleMenu.getMenuId()]=chglModuleMenu;
        //第二层完毕

        List<Menu> queryModuleMenus=new ArrayList<Menu>();
        // Module 4 follows the same pattern, with four leaf children 41 to 44.
        Menu cxglModuleMenu=new Menu();
        cxglModuleMenu.setMenuId(4);
        cxglModuleMenu.setMenuCode("queryModule");
        cxglModuleMenu.setMenuName("查询模块 ");
        cxglModuleMenu.setParentMenuId(-1);

        Menu cxglMenu=new Menu();
        cxglMenu.setMenuId(41);
        cxglMenu.setMenuCode("systemStateQuery");
        cxglMenu.setMenuName("系统状态查询");
        cxglMenu.setParentMenuId(4);
        queryModuleMenus.add(0, cxglMenu);
        menusById[cxglMenu.getMenuId()]=cxglMenu;

        cxglMenu=new Menu();
        cxglMenu.setMenuId(42);
        cxglMenu.setMenuCode("serviceStateQuery");
        cxglMenu.setMenuName("服务状态查询");
        cxglMenu.setParentMenuId(4);
        queryModuleMenus.add(1,cxglMenu);
        menusById[cxglMenu.getMenuId()]=cxglMenu;

        cxglMenu=new Menu();
        cxglMenu.setMenuId(43);
        cxglMenu.setMenuCode("logQuery");
        cxglMenu.setMenuName("操作日志查询");
        cxglMenu.setParentMenuId(4);
        queryModuleMenus.add(2,cxglMenu);
        menusById[cxglMenu.getMenuId()]=cxglMenu;

        cxglMenu=new Menu();
        cxglMenu.setMenuId(44);
        cxglMenu.setMenuCode("enterpriseInfoTrace");
        cxglMenu.setMenuName("企业消息跟踪");
        cxglMenu.setParentMenuId(4);
        queryModuleMenus.add(3,cxglMenu);
        menusById[cxglMenu.getMenuId()]=cxglMenu;

        cxglModuleMenu.setChildMenus(queryModuleMenus);
        // Slots 1 to 4 now hold the four modules, which SfipCliOAM reads with a fixed 1..4 loop;
        // slot 0 and any id not listed stay null.
        menusById[cxglModuleMenu.getMenuId()]=cxglModuleMenu;
        //第二层完毕

    }
}
