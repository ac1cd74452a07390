package com.alvavia.sfip.api.thread;

/**
 * Extends Runnable so an implementation can be handed to new Thread as its body.
 */
public interface IBaseThread  extends Runnable {
    /**
    * <br>
    * 功  能：开始退出线程<br>
    * @return 成功：0; 失败：-1; 失败并线程里的方法不再被调用了：-2;
    */
    public int toBeginExit();
    /**
    * <br>
    * 功  能: 退出前的清理工作<br>
    */
    public int onExit();
    /**
    * <br>
    * 功  能：获得此线程的名字<br>
    */
    public String getName();
}
