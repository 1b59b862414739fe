package com.qq.track.http;

public interface Callback
{
  void onResponse(Response response);

  void onFailure(Throwable t);
}
