/*
 * Abstract Runnable base holding a task name plus public running and enabled flags; enabled starts
 * true.
 */
package com.velbevik.model;

public abstract class BackgroundTask
  implements Runnable
{
  protected String name;
  public boolean running;
  public boolean enabled = true;
  
  public BackgroundTask(String name)
  {
    this.name = name;
  }
}
