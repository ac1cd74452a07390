/*
 * Base for a standalone worker that runs itself on its own thread and stops cooperatively. start
 * calls the subclass's init, takes a hook thread from captureSignalHandler and launches the
 * thread. The run body is expected to poll isCanEnd or call sleep. Both end early once an exit is
 * requested, the shared error flag is set, or a properties file reports can.stop.flag=true. onExit
 * resets the state and removes the hook from the runtime's shutdown hooks, after which isEnd
 * reports true.
 */
package com.alvavia.sfip.api.thread;

import com.alvavia.sfip.api.SfipApiContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSfipMagagerStandaloneBaseSubThread extends AbstractBaseThread {
    protected Logger log = LoggerFactory.getLogger(this.getClass().getName());

    private boolean exiting = false;
    private Thread executeThread = null;
    private Thread shutdownHook = null;
    // 0：未启动；1：已启动
    private int status = 0;
    /**
     * Because this flag is static, setting it makes isCanEnd true for every instance of every
     * subclass loaded by the same class loader.
     */
    protected static boolean readyStopForError = false;
    private SfipApiContext sfipApiContext;

    public SfipApiContext getSfipApiContext() {
        return this.sfipApiContext;
    }

    public void setSfipApiContext(SfipApiContext sfipApiContext) {
        this.sfipApiContext = sfipApiContext;
    }

    /**
     * Before start this returns only the class name. Afterwards it returns something like
     * "Thread-3(com.example.Worker)".
     */
    public String getName() {
        if (this.executeThread == null) {
            return this.getClass().getName();
        }
        return this.executeThread.getName() + "(" + this.getClass().getName() + ")";
    }

    public abstract int init();

    public int start() {
        int ret;
        this.log.info("start...");
        // A negative init result is returned as is, before any hook or thread exists. Zero or a
        // positive result goes on to start.
        if ((ret = this.init()) < 0) {
            return ret;
        }
        this.shutdownHook = this.captureSignalHandler(this);
        this.executeThread = new Thread(this);
        this.status = 1;
        this.executeThread.start();
        return 0;
    }

    public int sleep(long timeOutMilliseconds) {
        long beginMilliseconds = System.currentTimeMillis();
        // Polls every 100 ms, so it returns up to about 100 ms after isCanEnd turns true or the
        // timeout elapses. Each poll may reread the properties file. An interrupt is printed and
        // the loop continues.
        while (!this.isCanEnd() && System.currentTimeMillis() - beginMilliseconds < timeOutMilliseconds) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Only raises the flag; the worker stops when its loop next sees isCanEnd return true.
     */
    public int toBeginExit() {
        this.exiting = true;
        return 0;
    }

    public int onExit() {
        this.exiting = false;
        this.status = 0;
        this.executeThread = null;
        try {
            // Errors here, such as the runtime already shutting down, are printed and ignored, so
            // cleanup still completes.
            Runtime.getRuntime().removeShutdownHook(this.shutdownHook);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        this.log.info("onExit() end.");
        return 0;
    }

    public boolean isEnd() {
        // If the state was reset while the thread is still alive, the thread is stopped forcibly.
        // true comes back only when status is 0 and no live thread remains, for example right
        // after onExit nulls executeThread.
        if ((this.status == 0) && (this.executeThread != null) && (this.executeThread.isAlive())) {
            this.log
                    .info("isEnd() now begin executeTh.stop()!" +
                            "because now is status == DidNotStart && " +
                            "executeTh.isAlive().");
            this.executeThread.stop();
        }
        if ((this.status == 0) && (this.executeThread == null || !this.executeThread.isAlive())) {
            return true;
        }
        return false;
    }

    public boolean isCanEnd() {
        if (this.exiting) {
            return true;
        }
        if (readyStopForError) {
            this.log.info("isCanEnd() return true!because readyStopForError is true");
            return true;
        }
        // System properties serve as defaults. When the file exists but lacks can.stop.flag, a
        // system property with that name decides. When the file is missing, the result is false
        // either way.
        Properties prop = new Properties(System.getProperties());
        FileInputStream fis;
        if ((fis = openConfigFile("config/sfipManagerCanEnd.properties")) == null) {
            return false;
        }
        try {
            prop.load(fis);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
            }
        }
        String canEndFlag = null;
        try {
            canEndFlag = prop.getProperty("can.stop.flag", "false");
        } catch (Exception e) {

        }
        // Only a case-insensitive "true" ends the worker. Any other value, or an I/O error while
        // loading, keeps it running.
        if (canEndFlag != null && canEndFlag.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    private static FileInputStream openConfigFile(String pathFileName) {
        // The path is resolved against the working directory. From /app/bin the file read is
        // /app/bin/../config/sfipManagerCanEnd.properties.
        String pathProject = "../";
        FileInputStream fis = null;
        File file;
        file = new File(pathProject, pathFileName);
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        return fis;
    }

}
