package com.qq.track;

/**
 * 转化事件：事件名、来源、发生时间（Unix秒）
 */
public class TrackEvent
{
  private final String eventName;
  private final int source;
  private final String unixSeconds;

  public TrackEvent(String eventName, int source, String unixSeconds)
  {
    this.eventName = eventName;
    this.source = source;
    this.unixSeconds = unixSeconds;
  }

  public String getEventName() {
    return this.eventName;
  }

  public int getSource() {
    return this.source;
  }

  public String getUnixSeconds() {
    return this.unixSeconds;
  }

  @Override
  public String toString() {
    return this.eventName + "(source=" + this.source + ", time=" + this.unixSeconds + ")";
  }
}
