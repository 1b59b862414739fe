/*
 * Diagnose dialog whose check result is whatever the SdkCore diagnoser's upload call reports.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.BaseActivity;

public class ActivityServiceTask extends DiagnoseDialog
{
    final BaseActivity activity;

    public ActivityServiceTask(BaseActivity activity, Context context, boolean abroad)
  {
    super(context, abroad);
    this.activity = activity;
  }

  @Override
  protected boolean runDiagnose()
  {
    // The upload outcome is returned unchanged as the diagnose result.
    boolean bool = SdkCore.getInstance().getDiagnoser().upload();
    return bool;
  }
}
