/*
 * Runs an interactive console session: it checks a user name and password against a fixed list,
 * asks which node environment to use, then walks the user through the menu tree from
 * AsipCliOAMMenu until they leave the home page. Control loops between selectMenu, which prints a
 * level and reads a valid choice, and executeMenu, which either descends into a node that has
 * children or runs a leaf's action and returns the leaf's parent id so that level is shown again.
 * Login sets loginUser, envIndex and envBanner, which later menu output and actions read. main
 * loads logback settings from a config file, starts the session on its own thread with a signal
 * handler, and polls until that thread ends.
 */
package com.alvavia.sfip.management.clioam;

import ch.qos.logback.classic.BasicConfigurator;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.alvavia.sfip.api.thread.AbstractBaseThread;
import com.alvavia.sfip.management.clioam.vo.Menu;
import com.alvavia.sfip.management.conf.sysmaintain.SrvDownload;
import com.alvavia.sfip.management.conf.sysmaintain.SrvExecuteLinuxCMD;
import com.alvavia.sfip.management.conf.sysmaintain.SrvUpload;
import com.alvavia.sfip.module.util.JasyptDecryptEncrypt;
import com.alvavia.sfip.module.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.impl.StaticLoggerBinder;

/**
 * SFIP命令行操作管理,简称CliOAM.
 * 类继承AbstractBaseThread,由SFIP平台管理启动与退出
 */
public class SfipCliOAM extends AbstractBaseThread{
    

    /**
     * Assigned only in main, which does so before the session thread starts; every instance method
     * logs through it.
     */
    private static Logger logger = null;

    /**
     * Set only after a password matches; a name starting with oam hides entry 144 and makes the
     * session start at menu 14.
     */
    private static String loginUser="";

    /**
     * Holds the environment number the user chose (1-based) and is passed as a string to the
     * upload, download and command actions.
     */
    private int envIndex=1;

    private String welcomeText="";

    /**
     * Printed above every menu so the current environment stays visible.
     */
    private String envBanner="";

    private Menu[] menus=null;

    public SfipCliOAM(){
        menus=new AsipCliOAMMenu().getMenu();
    }

    /**
     * Returns 0 on success, -1 for an unknown user name, -2 for a wrong password, -3 when the user
     * picks 0 to quit, and -4 for any exception, for example a non-numeric environment choice that
     * makes parseInt throw.
     */
    private int login(){
        try{
            StringBuffer sbf=new StringBuffer();

            sbf.delete(0,sbf.length());
            sbf.append("\r\n                  ASIP");
            sbf.append("\r\n                      基于ESB架构的应用系统接口平台");
            sbf.append("\r\n");
            sbf.append("\r\n");
            sbf.append("\r\n                                        命令行OAM");
            sbf.append("\r\n                          更多功能请使用BS版OAM");
            sbf.append("\r\n");
            sbf.append("\r\n");
            sbf.append("\r\n    请输入用户名:");
            logger.info(sbf.toString());
            String userName=SystemUtil.readCMDInput();
            // Names are matched ignoring case, so "Operator1" passes here and is lowercased next
            // so the exact-match chain below can find it.
            if(!"operator1".equalsIgnoreCase(userName)
                    && !"operator2".equalsIgnoreCase(userName)
                    && !"operator3".equalsIgnoreCase(userName)
                    && !"oam".equalsIgnoreCase(userName)
                    ){
                return -1;
            }
            userName=userName.toLowerCase(Locale.ROOT);
            logger.info("    请输入密码:");
            String password=SystemUtil.readCMDInput();
            // Each user's password is compared with that user's own fixed value, also ignoring
            // case.
            if("operator1".equals(userName)){
                if(!"PASSWORD_PLACEHOLDER_1".equalsIgnoreCase(password)){
                    return -2;
                }
            }else if("operator2".equals(userName)){
                if(!"PASSWORD_PLACEHOLDER_2".equalsIgnoreCase(password)){
                    return -2;
                }
            }else if("operator3".equals(userName)){
                if(!"PASSWORD_PLACEHOLDER_3".equalsIgnoreCase(password)){
                    return -2;
                }
            }else if("oam".equals(userName)){
                if(!"OAM_PASSWORD_PLACEHOLDER".equalsIgnoreCase(password)){
                    return -2;
                }
            }else{
                return -1;
            }
            // A rejected attempt returns before this line, so loginUser is only set once both
            // checks pass.
            loginUser=userName;


            logger.info("请选择运行环境:");
            SfipManagerOamClient oamClient=new SfipManagerOamClient();
            // The list is numbered from 1 on screen, so screen number n refers to array element
            // n-1.
            String[] asipnodePromptArry=oamClient.getAsipnodePromptArry();
            for(int i=0;i<asipnodePromptArry.length;i++){
                logger.info((i+1)+" :"+asipnodePromptArry[i]);
            }
            logger.info("0: 退出!");
            int index=Integer.parseInt(SystemUtil.readCMDInput());
            // With 3 environments, an input of 4 or -1 is asked for again; a non-number throws and
            // ends login with -4.
            while(index<0 || index>asipnodePromptArry.length){
                logger.info("请选择运行环境!");
                index=Integer.parseInt(SystemUtil.readCMDInput());
            }
            if(index==0){

                return -3;
            }
            envIndex=index;
            welcomeText="\r\n           欢迎登陆SFIP平台CliOAM!\r\n";
            // index-1 turns the 1-based choice back into an array position.
            envBanner="\r\n           "+asipnodePromptArry[index-1]+"\r\n";
            logger.info(welcomeText);
        }catch(Exception ee){
            ee.printStackTrace();
            return -4;
        }//try-catch end
        return 0;
    }

    private void showMenu(int menuId){
        logger.info(envBanner);
        // -1 stands for the home page, which has no Menu node and lists slots 1 to 4 directly.
        if(menuId==-1){
            logger.info("------【首页菜单】------"+envBanner+"(输入数字回车)");
            for(int i=1;i<=4;i++){
                Menu menu=menus[i];
                logger.info(menu.getMenuId()+": "+menu.getMenuName());
            }
            logger.info("0: 退出");
        }else{
            Menu menu=menus[menuId];
            List<Menu> menuLevel=menu.getChildMenus();
            // A node without children shows its parent's menu instead.
            if(menuLevel==null || menuLevel.size()==0){
                showMenu(menu.getParentMenuId());
                return;
            }else{
                logger.info("------【"+menu.getMenuName()+"】------"+envBanner+"(输入数字回车)");
                for(int i=0;i<menuLevel.size();i++){
                    Menu subMenu=menuLevel.get(i);
                    // Entry 144 is left out of the list for users whose name starts with oam;
                    // selectMenu refuses it as well.
                    if(loginUser.startsWith("oam") && subMenu.getMenuId()==144 ){
                        //oam用户不需要显示此功能
                    }else{
                        logger.info(subMenu.getMenuId()+": "+subMenu.getMenuName());
                    }
                }
                logger.info( "0: 返回上一层");
            }//if end
        }
    }

    /**
     *
     *  请选择菜单内容
     */
    private int selectMenu(int menuId ){
        // Returns the next id for executeMenu: a chosen child's id, the current node's parent id
        // when 0 is entered, or -2 when 0 is entered on the home page, which ends the loop in run.
        showMenu(menuId);
        String selId=SystemUtil.readCMDInput();
        if("0".equals(selId)){
            if(menuId==-1){//根
                return -2;
            }else{
                return menus[menuId].getParentMenuId();
            }
        }//if end

        Menu menu=null;
        if(menuId==-1){
            // For the home page a temporary node with children 1 to 4 is built, so the same check
            // applies as for a real node.
            menu=new Menu();
            List<Menu> menuFirstLevel=new ArrayList<Menu>();
            for(int i=1;i<=4;i++){
                menuFirstLevel.add(menus[i]);
            }
            menu.setChildMenus(menuFirstLevel);
        }else{
            menu=menus[menuId];
        }
        if(menu.getChildMenus()!=null && menu.getChildMenus().size()!=0 ){
            HashMap<String,String> selIds=new HashMap<String,String>();
            for(int i=0;i<menu.getChildMenus().size();i++){
                selIds.put(menu.getChildMenus().get(i).getMenuId()+"", "");
            }//for end
            selIds.put("0", "");

            // Accepted answers are the children's ids as strings plus 0; anything else, or 144
            // from an oam user, is asked for again.
            while(!selIds.containsKey(selId) || (selId.equals("144") && loginUser.startsWith("oam"))){
                logger.info("请选择!");
                selId=SystemUtil.readCMDInput();
            }//while end
        }//if end

        // 0 is checked again because the loop above may have replaced the first input.
        if("0".equals(selId)){
            if(menuId==-1){//根
                return -2;
            }else{
                return menus[menuId].getParentMenuId();
            }
        }
        // For example, entering 143 at menu 14 returns 143, which run passes to executeMenu.
        return Integer.valueOf(selId);
    }

    private int executeMenu(int menuId){
        // -1 is passed straight back, so the next selectMenu shows the home page.
        if(menuId==-1){
            return -1;
        }
        Menu menu=menus[menuId];
        // A node with children returns its own id, so selectMenu shows that node next.
        if(menu!=null && menu.getChildMenus()!=null && menu.getChildMenus().size()!=0){
            return menu.getMenuId();
        }
        // A leaf's action is chosen by its code string; for example, 143 runs SrvExecuteLinuxCMD
        // for environment "1" when envIndex is 1, then returns 14.
        if("systemMaintain_uploadFile".equals(menu.getMenuCode())){
            SrvUpload u=new SrvUpload(envIndex+"");
            u.doUpload();
        }else if("systemMaintain_downloadFile".equals(menu.getMenuCode())){
            SrvDownload d=new SrvDownload(envIndex+"");
            d.doDownload();
        }else if("systemMaintain_executeCMD".equals(menu.getMenuCode())){
            SrvExecuteLinuxCMD e=new SrvExecuteLinuxCMD(envIndex+"");
            e.doExecuteCMD();
        }else if("systemMaintain_JasyptDecryptEncrypt".equals(menu.getMenuCode())){
            try{
                JasyptDecryptEncrypt.execute();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Leaves with no action, such as 21 or 41, only print this message.
            logger.info("对不起!目前仅实现【服务发布】,其它功能暂未实现!!\r\n");
        }
        // Returning the parent id shows the same menu again after the action.
        return menu.getParentMenuId();
    }

    @Override
    public void run(){
        int loginState=0;
        int selectMenuId=0;

        //登录
        loginState=login();
        // Only 0 means success; -4 returns without a message.
        if(loginState<0){
            if(loginState==-1){
                logger.info("用户名错误!!!");
            }else if(loginState==-2){
                logger.info("密码错误");
            }else if(loginState==-3){
                logger.info("放弃操作");
            }
            return;
        }

        // oam users start in menu 14; entering 0 there returns 1, and 0 in module 1 leads to the
        // home page, so they can still reach the other modules.
        if(loginUser.startsWith("oam")){
            selectMenuId=selectMenu(14);
        }else{
            selectMenuId=selectMenu(-1);
        }
        // -2 only comes from entering 0 on the home page.
        while(selectMenuId!=-2){
            selectMenuId=selectMenu(executeMenu(selectMenuId));
        }//while end
    }

    /**
     * 本方法由SFIP平台管理,告知将要停止
     * 本线程所有资源都释放后,速带退出
     */
    public  int onExit(){
        // Only logs and returns 0; nothing else is released here.
        logger.info("CLiOAM退出!");
        return 0;
    }

    /**
     * 本方法由SFIP平台管理,告知将要停止
     * 通知本线程准备停止
     */
    public int toBeginExit(){
        logger.info("CLiOAM开始退出!");
        return 0;
    }

    /**
     * 入口方法
     */
    public static void main(String[] args) {

        final String PRJECT_NAME="SfipCliOAM";
        // Puts appName in the logging MDC so the log settings can use it.
        MDC.put("appName",PRJECT_NAME);
        String configFileSlf4j = "slf4j-sfip-manager-conf.xml";
        // The path inside the source tree is tried first, then ../config; if neither exists, an
        // error is logged with the default configuration and no session starts.
        String path="../../alvavia-sfip-distributions/alvavia-sfip-distribution-standalone/src/main/resources/sfipManagementCenter/config/"+configFileSlf4j ;
        File f=new File(path);
        if(!f.exists()){
            path="../config/"+configFileSlf4j ;
            f=new File(path);
            if(!f.exists()){
                logger = LoggerFactory.getLogger(SfipCliOAM.class.getName());
                logger.error(path+" not exists!");
                return;
            }
        }
        // Resets the logback context and loads the chosen file, then BasicConfigurator adds
        // console output.
        LoggerContext loggerContext = (LoggerContext) StaticLoggerBinder.getSingleton().getLoggerFactory();
        loggerContext.reset();//清除所有配置
        JoranConfigurator joranConfigurator = new JoranConfigurator();
        joranConfigurator.setContext(loggerContext);//将slf4j与logback绑定
        try {
            joranConfigurator.doConfigure(path);
        } catch (JoranException e) {
            e.printStackTrace();
        }
        BasicConfigurator.configure(loggerContext);//输出控制台

        // The context from LoggerFactory is reset and loaded from the same file again.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();//在LOGBACK中获取loggerContext。
        JoranConfigurator configurator = new JoranConfigurator();
        context.reset();//清除所有配置
        configurator.setContext(context);//将slf4j与logback绑定
        try {
            configurator.doConfigure(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The logger is fetched only after configuration, so it uses the settings just loaded.
        logger = LoggerFactory.getLogger(SfipCliOAM.class.getName());

        // SFIP平台管理功能
        SfipCliOAM cliOam=new SfipCliOAM();
        Thread mainThread = new Thread(cliOam);
        // A signal handler is registered for this instance and removed once the session thread
        // ends.
        Thread signalHandler =SystemUtil.captureSignalHandler(cliOam);

        try {
            // 通知主线程执行
            mainThread.start();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // 暂停3秒钟,以便等待主线程处理完成
        try {
            // Waits 3 seconds before polling so the session thread has started.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 以下代码使主线程挂起

        while (true) {

            // Checks every 100 ms and leaves the loop once the session thread has ended, which
            // happens after run returns.
            if (mainThread.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        // 移除信号处理
        SystemUtil.removeSignalHandler(signalHandler);
    }
}
