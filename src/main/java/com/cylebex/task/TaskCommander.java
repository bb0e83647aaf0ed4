/*
 * Runs one Commander job on a worker thread while the calling thread polls every 100 ms in
 * execute. Polling ends when the job ends, when the timer state allows it, or when the poll limit
 * is reached. execute sets state to 1, registers a shutdown hook and starts the thread; run builds
 * a fresh Commander from the stored options and arguments, then removes the hook. finish sets
 * state to 2 once and logs the elapsed time. The path getters return empty strings until run has
 * created the commander.
 */
package com.cylebex.task;

import com.cylebex.Commander;
import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task commander runs in separate thread and is responsible for converting jobs/tasks.
 */


public final class TaskCommander implements Runnable {

  /**
   * State values set here are 1 when execute begins and 2 once finish has run.
   */
  private final void setState(final int state) {
    this.state.set(state);
  }

  private void setRunning(final boolean value) {
    this.running.set(value);
  }

  // status

  private AtomicInteger state = new AtomicInteger(0);

  /**
   * Created in execute before the worker starts; its state 4 is what isFinished checks and what
   * makes execute cancel the commander, while finish sets it to 2.
   */
  private TaskTimer timer = null;

  // commander

  private Thread shutdownHook = null;

  /**
   * Configuration copied into each fresh Commander that run creates.
   */
  private Commander options = null;
  public Commander commander = null;
  /**
   * Starts true, becomes false as run begins, and on normal completion takes the commander's
   * isFinished value.
   */
  public AtomicBoolean running = new AtomicBoolean(true);

  // logging & output

  private long startTime = 0;

  private String[] args = null;
  /**
   * Passed to the commander as its loop count.
   */
  private int attempt = 0;

  public final boolean isFinished() {
    return ((this.timer != null) && (4 == this.timer.getState()));
  }

  /**
   * For example, a startTime of 1500 gives "T-1500: "; before execute it gives "T-0: ".
   */
  public final String logPrefix() {
    return "T-" + Long.toString(this.startTime) + ": ";
  }

  public final boolean hasOutput() {
    if (this.commander == null) return false;
    return FileStringUtils.isNonEmptyFileOrUrl(this.commander.getTarget());
  }

  public final String getOutputPath() {
    return FileStringUtils.nullToEmpty( (this.commander == null)?"":this.commander.getTarget() );
  }

  public final String getSourcePath() {
    return FileStringUtils.nullToEmpty( (this.commander == null)?"":this.commander.getSource() );
  }

  public final String getLogPath() {
    return FileStringUtils.nullToEmpty( (this.commander == null)?"":this.commander.getLogPath() );
  }

  /**
   * Reports the commander's page split mode, or 0 before run has created one.
   */
  public final int getStatusCode() {
    if (this.commander == null) return 0;
    return this.commander.getPageSplitMode();
  }

  @Override
  public final void run() {
    // The order matters: config and loop count must be set before execute, and finish runs before
    // saveLog so the execution-time line lands in the saved log.
    try {
      setRunning(false);

      this.commander = new Commander();
      this.commander.copyConfigFrom(this.options);
      this.commander.setLoopCount(this.attempt);
      this.commander.execute(this.args);

      FileStringUtils.setFilePermission(this.commander.getConfig().targetChmod, this.commander.getConfig().targetPath);

      // finished:

      this.commander.stopTimer();
      this.finish();
      if (this.commander.isCancelled()) this.commander.log("info: task execution aborted");
      this.commander.saveLog();
      this.commander.unregisterShutdownHook();
      setRunning(this.commander.isFinished());
    }
    catch (final Exception e) {
      // Errors are logged with the request id and written to the task log, not rethrown.
      Logger.logErrorTagged("task ERROR: " + e.getMessage(), this.commander.getConfig().rid);
      this.commander.log("task ERROR: " + e.getMessage());
    }

    // remove shutdown hook:

    try {
      // removeShutdownHook throws IllegalStateException once the JVM is already shutting down; in
      // that case cleanup runs instead.
      if (this.shutdownHook != null) { Runtime.getRuntime().removeShutdownHook(this.shutdownHook); }
    }
    catch (final IllegalStateException e) {
      this.cleanup();
    }
    catch (final Exception e) {
      System.out.println(logPrefix() + "ERROR while unregistering shutdown hook: " + e.toString());
    }

    this.shutdownHook = null;

    // This second call is a no-op if the first already set state 2.
    this.finish();
  }

  /**
   * The state check and synchronized keep the elapsed-time line from being logged twice.
   */
  private synchronized void finish() {
    if (2 == this.state.get()) return;
    this.setState(2);

    if (this.timer != null) this.timer.setState(2);
    if ((this.commander != null) && this.commander.logEnabled) {
      String elapsedTime = (this.timer != null)?this.timer.formatElapsed():"0";
      this.commander.log("task commander execution time: " + elapsedTime + " seconds");
    }
  }

  public final synchronized void cleanup() {
    // Failures while stopping the timer are ignored so the GC request still runs.
    try { if (this.commander != null) this.commander.stopTimer(); } catch (final Exception x) {}
    Runtime.getRuntime().gc(); // collect unreferenced memory
  }

  /**
   * Once true, the poll loop's condition always holds, so the loop exits only through the
   * commander.stopped check.
   */
  private AtomicBoolean aborted = new AtomicBoolean(false);

  public final boolean isAborted() {
    return this.aborted.get();
  }

  /**
   * Blocks the caller until polling ends; any exception is logged, not thrown.
   */
  public final void execute(final String[] args, final int attempt, final int expirationTimeout, final Commander options) {
    this.options = options;
    this.args = args;
    this.attempt = attempt;

    this.setState(1);
    FileStringUtils.sleepRandomized(5, 5);
    this.startTime = FileStringUtils.currentTimeMillis();

    // register the shutdown hook, at some point we may not be able to register one (e.g. server in shutdown process):

    try {
      this.shutdownHook = new CommanderShutdownHook(this);
      // addShutdownHook throws IllegalStateException during JVM shutdown; that case is ignored.
      Runtime.getRuntime().addShutdownHook(this.shutdownHook);
    }
    catch (final IllegalStateException e) {
    }
    catch (final Exception e) {
      this.shutdownHook = null;
      System.out.println(logPrefix() + "ERROR while registering shutdown hook: " + e.toString());
    }

    try {

      // execute:

      this.timer = new TaskTimer(expirationTimeout);
      // The timer always exists, but it is started only for a positive timeout.
      if (expirationTimeout > 0) this.timer.startTimer(); // 0: no time limit

      (new Thread(this)).start();

      // Each unit of expirationTimeout allows ten 100 ms polls, so 30 gives 300 polls, about 30
      // seconds; 0 removes the count limit.
      final int maxTimeout = expirationTimeout * 10;
      int j = 0;
      while ((this.aborted.get() || maxTimeout == 0 || ((++j) < maxTimeout))) {
        // wait for thread finished or killed:
        if (!this.aborted.get()) {
          // With timer state 4 or 2, polling stops once the commander is absent or no longer
          // running.
          if ((4 == this.timer.getState()) || (2 == this.timer.getState())) {
            if ((this.commander == null) || (!this.commander.running)) break;
          }
          // While the commander is running, aborted is set, and later polls take the else branch.
          if ((this.commander != null) && (this.commander.running)) {
            this.aborted.set(true);
          }
        } // not finished yet
        else {
          if (this.aborted.get() && (this.commander != null) && this.commander.stopped) break;
        }
        FileStringUtils.sleepMillis(100);
      }
      // After polling, timer state 4 cancels the commander.
      if (4 == this.timer.getState()) {
        if (this.commander != null) this.commander.cancel(true);
      }
    }
    catch (final Exception e) {
      Logger.logErrorException( "error executing converting task", e );
    }
  }

}
