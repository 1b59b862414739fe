package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.BaseActivity;

public class ActivityServiceTask extends DiagnoseDialog
{
    final BaseActivity activity;

    public ActivityServiceTask(BaseActivity paramBaseActivity, Context paramContext, boolean paramBoolean)
  {
    super(paramContext, paramBoolean);
    this.activity = paramBaseActivity;
  }

  @Override
  protected boolean runDiagnose()
  {
    boolean bool = SdkCore.getInstance().getDiagnoser().upload();
    return bool;
  }
}
